/*
 * Shows fare lines, one row per string pair, with element 0 as the label and element 1 as the
 * amount.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;

import java.util.ArrayList;

/**
 * Fare breakdown rows, each a {label, formatted amount} pair from ParseContent.getInvoiceItems.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    /**
     * Each array needs at least two elements; a shorter one throws ArrayIndexOutOfBoundsException
     * when its row is bound.
     */
    private final ArrayList<String[]> items;

    public InvoiceAdapter(ArrayList<String[]> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        // Both strings are shown exactly as given; no formatting happens here.
        holder.labelView.setText(items.get(position)[0]);
        holder.amountView.setText(items.get(position)[1]);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, since it needs nothing from the adapter.
     */
    protected static class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView amountView;

        InvoiceViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.tvInvoiceLabel);
            amountView = view.findViewById(R.id.tvInvoiceAmount);
        }
    }
}
