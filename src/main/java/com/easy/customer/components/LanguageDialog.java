/*
 * Shows the language names from a string array in a list and reports a tap as that name together
 * with the code at the same position in a parallel array. The two arrays must list languages in
 * the same order, because the code is found only by position. Like the other dialogs here, it is
 * title-less, full width and has a transparent background.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import production.easy.customer.R;

/**
 * Lists the languages of R.array.language_name. A tap reports that name with the code at the same
 * index of R.array.language_code; the callback decides whether to dismiss.
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_language);

        final String[] names = context.getResources().getStringArray(R.array.language_name);
        final String[] codes = context.getResources().getStringArray(R.array.language_code);
        ListView languageList = findViewById(R.id.lvLanguage);
        languageList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The list position indexes both arrays, so language_code needs at least as many entries
        // as language_name for every row to have a code.
        languageList.setOnItemClickListener((parent, view, position, id) -> onSelect(names[position], codes[position]));

        // Full width and transparent, the same window setup the other dialogs in this package use.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onSelect(String languageName, String code);
}
