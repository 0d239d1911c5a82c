package com.lanlerel.lifeshare;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {

    /**
     * Holds permission constants.
     */
    public static final class permission {

		public static final String C2D_MESSAGE = "com.lanlerel.lifeshare.permission.C2D_MESSAGE";
    }
}
