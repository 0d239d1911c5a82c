package com.lanlerel.lifeshare.Utils.imageprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding of image files scaled down to a size.
 */
public class ScalingUtilities {

    /**
     * FIT: the whole image fits into the box.
     */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes the file at the path, sampled down to fit about the box.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.max(options.outWidth / dstWidth, options.outHeight / dstHeight));
        return BitmapFactory.decodeFile(path, options);
    }
}
