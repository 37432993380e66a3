/*
 * Shows languages as a checkbox list. Selection lives on each Language object: the constructor
 * seeds it from the given ids, and taps flip it. The current choice is therefore held in the
 * language list itself.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {


    private final List<Language> languages;
    /**
     * These ids are the languages selected at the start. This list is never changed here.
     */
    private final ArrayList<String> selectedIds;

    public LanguageAdapter(List<Language> languages, ArrayList<String> selectedIds) {
        this.languages = languages;
        this.selectedIds = selectedIds;
        // A language is marked selected when its id is in selectedIds. Ids that match no language
        // are ignored, and duplicate ids change nothing.
        for (Language language : languages) language.setSelected(selectedIds.contains(language.getId()));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLanguage((LanguageViewHolder) holder, position);
    }

    private static void toggleSelection(Language language, View v) {
        // A tap flips the Language's own flag, which a rebound row shows.
        language.setSelected(!language.isSelected());
    }

    public void bindLanguage(LanguageViewHolder holder, int position) {
        // Captured by the listener, so a tap flips this row's item. Rebinding the holder replaces
        // the listener.
        final Language language = languages.get(position);
        holder.checkBox.setText(language.getName());
        // Only a click fires this listener, so the setChecked below does not flip the flag during
        // binding.
        holder.checkBox.setOnClickListener(v -> toggleSelection(language, v));
        holder.checkBox.setChecked(language.isSelected());
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }


    protected static class LanguageViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelectLanguage);

        }
    }
}
