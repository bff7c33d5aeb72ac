/*
 * Gives a text view inflated from layout XML a bold Roboto face read from the app's assets. The
 * constructor reads entry 0 of the font attribute set, passes it to the loader, then recycles the
 * attribute array.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;

public class MyAppTitleFontTextView extends AppCompatTextView {
    private Typeface typeface;

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(context, attrs);
    }
    private void readFontAttribute(Context cx, AttributeSet attrs) {
        TypedArray attributeArray = cx.obtainStyledAttributes(attrs, StyleableIds.fontAttributes);
        String fontName = attributeArray.getString(0);
        loadTypeface(cx, fontName);
        attributeArray.recycle();
    }

    // Function to load typeface
    private void loadTypeface(Context context, String typefaceName) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Bold.ttf");
            }
        } catch (Exception e) {
            Logger.logException("MyAppTitleFontTextView", e);
            // Returning here skips setTypeface, so a missing asset leaves the face from the
            // superclass in place instead of failing inflation.
            return;
        }

        setTypeface(typeface);
    }
}
