/*
 * Gives a text view inflated from layout XML the face stored at fonts/Roboto_Regular_0.ttf in the
 * assets. It reads entry 0 of the font attribute set during construction and recycles the array
 * after the face is applied.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;

public class MyTitleFontTextView extends AppCompatTextView {
    private Typeface typeface;

    public MyTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(context, attrs);
    }
    private void readFontAttribute(Context cx, AttributeSet attrs) {
        TypedArray attributeArray = cx.obtainStyledAttributes(attrs, StyleableIds.fontAttributes);
        String fontName = attributeArray.getString(0);
        loadTypeface(cx, fontName);
        attributeArray.recycle();
    }
    private void loadTypeface(Context context, String typefaceName) {

        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular_0.ttf");
            }
        } catch (Exception e) {
            Logger.logException("MyTitleFontTextView", e);
            return;
        }

        // This is reached only after a successful load, because the catch block returns first.
        setTypeface(typeface);
    }


}
