/*
 * Lets the user pick a country from a searchable list in a dialog. Everything is wired in the
 * constructor. The content is set through TwoButtonDialog.setContent, and the title and hint get
 * the select-country text. A CountryCodeAdapter is bound to the RecyclerView, search keystrokes go
 * to its filter, and row taps are forwarded to onSelect. No field keeps the views, because the
 * anonymous listeners capture the locals they need.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountryCodeAdapter;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

/**
 * Country-code picker with a name search. onSelect gets the position in the list the adapter
 * holds at the time of the tap, which is the filtered one after a search.
 */
public abstract class CountryCodeDialog extends Dialog {

    public CountryCodeDialog(Context context, ArrayList<Country> countries) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_country_code);
        RecyclerView countryList = findViewById(R.id.rcvCountryCode);
        MyFontEdittextView searchInput = findViewById(R.id.etCountrySearch);
        MyAppTitleFontTextView titleView = findViewById(R.id.tvDialogTitle);
        titleView.setText(context.getString(R.string.text_select_country));
        searchInput.setHint(context.getString(R.string.text_select_country));
        CountryCodeAdapter countryAdapter = new CountryCodeAdapter(countries);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        countryList.setAdapter(countryAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The full current text is passed on each change, including an empty one after the
                // field is cleared.
                countryAdapter.getFilter().filter(charSequence);
            }
        });
        countryList.addOnItemTouchListener(new RecyclerTouchListener(context, countryList, new ItemClickListener() {
            public void onItemClick(View view, int position) {
                onSelect(position, countryAdapter.getCountries());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Called on every tap without dismissing, so the implementation closes the dialog.
     */
    public abstract void onSelect(int position, ArrayList<Country> countryList);
}
