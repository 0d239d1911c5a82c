/*
 * A Button subclass whose constructors each read a font choice from the CustomButton styleable
 * attributes and apply a Cabin typeface fetched through FontCache. applyCustomFont reads the
 * attribute, and selectTypeface maps that string to an asset path, falling back to the regular
 * face.
 */
package com.lanlerel.lifeshare.Common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanlerel.lifeshare.R;

/**
 * Custom Buttons
 */

public class CustomButton extends Button {

    /**
     * Namespace used to read the standard android:textStyle attribute straight from the raw
     * AttributeSet.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomButton(Context context) {
        super(context);
        // Passes null attributes, so textStyle below defaults to NORMAL.
        applyCustomFont(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Index 0 below is the first attribute of this styleable, and the array must be recycled
        // after use.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);

        // getString gives null when the layout sets no font, and selectTypeface treats that as
        // regular.
        String fontFiles = a.getString(0);
        int textStyle = attrs != null ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL) : Typeface.NORMAL;

        Typeface customFont = selectTypeface(context, fontFiles, textStyle);
        setTypeface(customFont);
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontFile, int textStyle) {
        if (fontFile != null) {

            // Matching is exact against string resources, so a value equal to R.string.cabin_Bold
            // yields CabinBold.ttf, while any unmatched value falls through to CabinRegular.ttf.
            if (fontFile.contentEquals(context.getString(R.string.cabin_Medium)))
                return FontCache.getTypeface("Font/CabinMedium.ttf", context);

            else if (fontFile.contentEquals(context.getString(R.string.cabin_Bold)))
                return FontCache.getTypeface("Font/CabinBold.ttf", context);

            else if (fontFile.contentEquals(context.getString(R.string.cabin_BoldItalic)))
                return FontCache.getTypeface("Font/CabinBoldItalic.ttf", context);

            else if (fontFile.contentEquals(context.getString(R.string.cabin_Semi_Bold)))
                return FontCache.getTypeface("Font/CabinSemiBold.ttf", context);

            else if (fontFile.contentEquals(context.getString(R.string.cabin_Regular)))
                return FontCache.getTypeface("Font/CabinRegular.ttf", context);

            else
                return FontCache.getTypeface("Font/CabinRegular.ttf", context);
        } else {
            return FontCache.getTypeface("Font/CabinRegular.ttf", context);
        }
    }
}
