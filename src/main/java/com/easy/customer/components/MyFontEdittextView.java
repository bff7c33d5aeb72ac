/*
 * Sets up a material text input field inflated from XML with the face at
 * fonts/Roboto_Regular_0.ttf and with optional compound drawables taken from layout attributes.
 * The constructor applies the font first, then reads the drawable attribute set and places up to
 * four drawables around the text, recycling each attribute array after use.
 */
package com.easy.customer.components;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.res.StyleableIds;

public class MyFontEdittextView extends TextInputEditText {
    private Typeface typeface;

    public MyFontEdittextView(Context context, AttributeSet attrs) {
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
    private void loadTypeface(Context context, String typefaceName) {
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular_0.ttf");
            }
        } catch (Exception e) {
            // On failure the view keeps its default face, and the constructor still goes on to
            // apply the drawables.
            Logger.logException("MyFontEdittextView", e);
            return;
        }

        setTypeface(typeface);
    }
    void applyDrawables(Context cx, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = cx.obtainStyledAttributes(attrs, StyleableIds.drawableAttributes);
            Drawable start = attributeArray.getDrawable(1);
            Drawable end = attributeArray.getDrawable(2);
            // Indices 0 to 3 hold bottom, start, end and top; they are reordered into the start,
            // top, end, bottom order the setter takes, and an absent attribute yields null,
            // leaving that side empty.
            Drawable bottom = attributeArray.getDrawable(0);
            Drawable top = attributeArray.getDrawable(3);
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
            attributeArray.recycle();
        }
    }
}
