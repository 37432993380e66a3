/*
 * Builds Language items from the two resource arrays, pairing them by index. The stored language
 * code is passed to the adapter as the one selected id. A row tap reports the array entries at the
 * tapped position. The dialog does not dismiss itself after a choice.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanguageAdapter;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.Language;

import java.util.ArrayList;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import utils.PreferenceHelper;

/**
 * The languages of the parallel arrays language_name and language_code, the current one checked.
 * Tapping a row reports its name and code.
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_language);
        String[] names = context.getResources().getStringArray(R.array.language_name);
        String[] codes = context.getResources().getStringArray(R.array.language_code);
        ArrayList<Language> languages = new ArrayList<>();
        // The loop runs over codes, so names must have at least as many entries, or names[i]
        // throws.
        for (int i = 0; i < codes.length; i++) {
            Language language = new Language();
            language.setId(codes[i]);
            language.setName(names[i]);
            languages.add(language);
        }
        // A one-element list holding the current code; the adapter decides which row to check from
        // it.
        ArrayList<String> selectedIds = new ArrayList<>();
        selectedIds.add(PreferenceHelper.getInstance(context).getLanguageCode());
        RecyclerView languageList = findViewById(R.id.rcvLanguage);
        languageList.setLayoutManager(new LinearLayoutManager(context));
        languageList.setAdapter(new LanguageAdapter(languages, selectedIds));
        languageList.addOnItemTouchListener(new RecyclerTouchListener(context, languageList, new ItemClickListener() {
            public void onItemClick(View view, int position) {
                // The position indexes the arrays directly, which works because the rows keep the
                // arrays' order.
                onLanguageSelected(names[position], codes[position]);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
