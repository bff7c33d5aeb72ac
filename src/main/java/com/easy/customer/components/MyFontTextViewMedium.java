/*
 * Gives a text view inflated from layout XML the face stored at fonts/Roboto_Regular_0.ttf in the
 * assets. The constructor reads entry 0 of the font attribute set, hands it to the loader, then
 * recycles the attribute array.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;

public class MyFontTextViewMedium extends AppCompatTextView {
    private Typeface typeface;

    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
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
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular_0.ttf");
            }
        } catch (Exception e) {
            Logger.logException("MyFontTextViewMedium", e);
            // Returning before setTypeface means a failed load only logs the error under this
            // class name and leaves the default face.
            return;
        }

        setTypeface(typeface);
    }
}
