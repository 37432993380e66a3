/*
 * Shows a list of reason strings as radio buttons and reports the chosen one through the abstract
 * onReasonSelected. bindReason sets each row's text and click listener. When the list holds
 * exactly one entry, it checks that button and reports it during binding. Click handling remembers
 * the last clicked button and unchecks it when another row is clicked, so the rows act as one
 * single-choice group even though each button lives in its own view holder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;

import java.util.List;

public abstract class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.ReasonViewHolder> {
    /**
     * Raw list whose elements are cast to String in bindReason. A null list gives a count of zero.
     */
    private final List strings;
    /**
     * NO_POSITION means nothing has been clicked yet, which onReasonClicked tests.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * The radio button from the latest click, which the next click on a different button unchecks.
     */
    private RadioButton mRadioButtonSelected = null;

    public CancelReasonAdapter(List strings) {
        this.strings = strings;
    }

    @Override
    public int getItemCount() {
        return strings == null ? 0 : strings.size();
    }

    @NonNull
    @Override
    public CancelReasonAdapter.ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_reason, parent, false);
        return new ReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CancelReasonAdapter.ReasonViewHolder holder, int position) {
        bindReason(holder, position);
    }

    public void bindReason(ReasonViewHolder holder, int position) {
        String text = (String) strings.get(position);
        // With only one reason, the button is checked and reported on every bind, so the caller
        // gets a selection without any click.
        if (strings.size() == 1) {
            holder.radioButton.setChecked(true);
            onReasonSelected(holder.getAbsoluteAdapterPosition(), text);
        }
        holder.radioButton.setText(text);
        holder.radioButton.setOnClickListener(v -> onReasonClicked(holder, text, v));
    }

    // Keeps only the most recently clicked radio button checked.
    private void onReasonClicked(ReasonViewHolder holder, String text, View v) {

        // Reports only when the click left the button checked.
        if (holder.radioButton.isChecked()) {
            onReasonSelected(holder.getAbsoluteAdapterPosition(), text);
        }

        if (selectedPosition == RecyclerView.NO_POSITION) {
            mRadioButtonSelected = holder.radioButton;
            selectedPosition = holder.getAbsoluteAdapterPosition();

        } else {
            // The reference comparison stops a repeated click on the same button from unchecking
            // itself.
            if (mRadioButtonSelected != null && mRadioButtonSelected != holder.radioButton) {
                mRadioButtonSelected.setChecked(false);
            }
        }
        // Records this click as the current selection that the next click compares against.
        selectedPosition = holder.getAbsoluteAdapterPosition();
        mRadioButtonSelected = holder.radioButton;
    }

    public abstract void onReasonSelected(int position, String text);

    /**
     * Holds the row's rbReason radio button.
     */
    protected static class ReasonViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rbReason);
        }
    }
}
