/*
 * Lets the user pick a country from a list that narrows as text is typed into a search field. The
 * constructor binds the list to an adapter over the given countries. onCreate, which runs when the
 * dialog is first shown, wires the search field to the adapter's filter and sends taps on rows to
 * onCountrySelected.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.CountryListAdapter;

import com.easy.customer.models.datamodels.Country;

import java.util.ArrayList;

import production.easy.customer.R;

import app.listener.RecyclerClickListener;
import app.listener.RecyclerTouchListener;

public abstract class CountryCodeDialog extends Dialog {
    private final RecyclerView countryRecycler;
    private final MyFontEdittextView searchEdit;
    private final CountryListAdapter adapter;
    /**
     * Kept so onCreate can build the touch listener after the constructor has returned.
     */
    private final Context context;

    public CountryCodeDialog(Context context, final ArrayList<Country> countries) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_country_code);
        countryRecycler = findViewById(R.id.rcvCountryCode);
        searchEdit = findViewById(R.id.etCountrySearch);
        countryRecycler.setLayoutManager(new LinearLayoutManager(context));

        adapter = new CountryListAdapter(countries);
        countryRecycler.setAdapter(adapter);
        this.context = context;

        // The window is stretched to the screen width and given a transparent background, so only
        // the layout's own background shows.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(lp);
    }

    /**
     * position is matched against the list passed with it, which comes from adapter.getCountries()
     * at tap time, not from the list given to the constructor.
     */
    public abstract void onCountrySelected(int position, ArrayList<Country> countries);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
                // donothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1
                    , int i2) {
                if (adapter != null) {
                    // Each text change re-runs the adapter's filter with the whole field text, not
                    // just the characters that changed.
                    adapter.getFilter().filter(charSequence);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // donothing
            }
        });
        countryRecycler.addOnItemTouchListener(new RecyclerTouchListener(context, countryRecycler,
                new RecyclerClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Picking a country does not close the dialog; the implementation decides
                        // whether to dismiss it.
                        onCountrySelected(position, adapter.getCountries());
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }
}
