/*
 * Gives a button inflated from layout XML the face stored at fonts/Roboto_Regular_0.ttf in the
 * assets, applied during construction after the font attribute set is read and before its array is
 * recycled.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.res.StyleableIds;

public class MyFontButton extends AppCompatButton {
    private Typeface typeface;

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(context, attrs);
    }

    private void readFontAttribute(Context cx, AttributeSet attrs) {
        TypedArray attributeArray = cx.obtainStyledAttributes(attrs, StyleableIds.fontAttributes);
        String fontName = attributeArray.getString(0);
        loadTypeface(cx, fontName);
        // Recycling comes after loading, and loadTypeface catches any Exception itself, so this
        // line is still reached when the asset fails to load.
        attributeArray.recycle();
    }


    private void loadTypeface(Context context, String typefaceName) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular_0.ttf");
            }
        } catch (Exception e) {
            Logger.logException("MyFontButton", e);
            return;
        }

        setTypeface(typeface);
    }


}
