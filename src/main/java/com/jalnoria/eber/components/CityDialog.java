/*
 * Shows a searchable list of cities in a full-width, title-less dialog and reports the tapped row
 * to a subclass. The constructor binds a CityAdapter over the given list. onCreate then wires
 * typing in the search field to the adapter's filter and row taps to onCitySelected, so neither
 * listener exists before the dialog is first created.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CityAdapter;

import com.cheelax.user.R;

import java.util.ArrayList;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

public abstract class CityDialog extends Dialog {

    private final MyFontEdittextView searchInput;
    private final RecyclerView cityList;
    private final CityAdapter cityAdapter;
    private final Context context;

    public CityDialog(Context context, ArrayList citiesList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The country-code layout is reused and only its title and hint are replaced, so the view
        // ids must stay those of dialog_country_code.
        setContentView(R.layout.dialog_country_code);
        cityList = findViewById(R.id.rcvCountryCode);
        searchInput = findViewById(R.id.etCountrySearch);
        MyAppTitleFontTextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(context.getString(R.string.text_select_city));
        searchInput.setHint(context.getString(R.string.text_select_city));
        cityList.setLayoutManager(new LinearLayoutManager(context));
        cityAdapter = new CityAdapter(citiesList);
        cityList.setAdapter(cityAdapter);
        this.context = context;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setAttributes(lp);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cityAdapter != null) {
                    // The full current text is passed on each change, including an empty one after
                    // the field is cleared.
                    cityAdapter.getFilter().filter(charSequence);
                }
            }
        });
        cityList.addOnItemTouchListener(new RecyclerTouchListener(context, cityList, new ItemClickListener() {

            public void onItemClick(View view, int position) {
                // The list passed is whatever the adapter returns at tap time, not the constructor
                // argument, so position should only index into that list.
                onCitySelected(position, cityAdapter.getCities());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Called on every tap. The dialog does not dismiss itself, so the implementation decides when
     * to close it.
     */
    public abstract void onCitySelected(int position, ArrayList citiesList);
}
