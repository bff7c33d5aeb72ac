/*
 * Sets up a plain text view inflated from XML with the face at fonts/Roboto_Regular_0.ttf and with
 * optional compound drawables from layout attributes. The constructor first applies the font,
 * then, only when attributes are present, reads the drawable attribute set and attaches the
 * drawables at their natural size; each attribute array is recycled once its values are read.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;

public class MyFontTextView extends AppCompatTextView {
    private Typeface typeface;

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(context, attrs);
        applyDrawables(context, attrs);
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
            Logger.logException("MyFontTextView", e);
            return;
        }

        setTypeface(typeface);
    }

    void applyDrawables(Context cx, AttributeSet attrs) {
        // With no attributes this step is skipped and the compound drawables are left unchanged.
        if (attrs != null) {
            TypedArray attributeArray = cx.obtainStyledAttributes(attrs, StyleableIds.drawableAttributes);
            Drawable start = attributeArray.getDrawable(1);
            Drawable end = attributeArray.getDrawable(2);
            Drawable bottom = attributeArray.getDrawable(0);
            Drawable top = attributeArray.getDrawable(3);
            // Relative sides follow layout direction: start is the left edge in left-to-right
            // layouts and the right edge in right-to-left ones.
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
            attributeArray.recycle();
        }
    }
}
