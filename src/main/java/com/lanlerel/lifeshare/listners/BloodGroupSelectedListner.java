/*
 * Single callback that reports a selected position as an int.
 */
package com.lanlerel.lifeshare.listners;

public interface BloodGroupSelectedListner {

    void selectedPosition(int position);
}
