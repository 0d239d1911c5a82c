package com.lanlerel.lifeshare.Common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Method to set fonts on UI
 */

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);

        if (typeface == null) {
            try {
                //create the typeface from assets
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                return null;
            }
            //and cache it for later use
            fontCache.put(fontname, typeface);
        }
        return typeface;
    }
}
