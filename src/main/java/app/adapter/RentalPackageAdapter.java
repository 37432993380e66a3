/*
 * Lists rental packages with a base price, the included minutes and distance, and extra-charge
 * text, and keeps a single selection. A row tap clears every package's selected flag, marks the
 * tapped one and rebinds all rows so the radio buttons follow. getSelectedPosition reports the
 * tapped index. context and currencyFormatter are set in onCreateViewHolder, which runs before any
 * bind, and bindRental depends on that order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import utils.AppHelper;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.CityTypeRental;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RentalPackageAdapter extends RecyclerView.Adapter {


    private final ArrayList<CityTypeRental> rentals;
    /**
     * Stays NO_POSITION until the user taps a row.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row is created.
     */
    private Context context;
    private AppHelper currencyFormatter;

    public RentalPackageAdapter(ArrayList<CityTypeRental> rentals) {
        this.rentals = rentals;
        // Clears flags left on these shared objects, so no row starts out checked.
        resetSelection();
    }

    /**
     * Only the per-item flags change here; selectedPosition is left alone.
     */
    private void resetSelection() {
        for (CityTypeRental rentalRequest : rentals) {
            rentalRequest.setSelected(false);
        }
    }


    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        currencyFormatter = AppHelper.getInstance();
        return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_packages, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindRental((PackageViewHolder) holder, position);

    }

    /**
     * Clearing before selecting keeps at most one package flagged. The position is read when the
     * tap happens.
     */
    private void onItemClick(PackageViewHolder holder, View v) {
        resetSelection();
        selectPosition(holder.getAbsoluteAdapterPosition());
    }

    private void selectPosition(int position) {
        rentals.get(position).setSelected(true);
        selectedPosition = position;
        // A full rebind is used because two rows change: the previously checked one and the new
        // one.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return rentals == null ? 0 : rentals.size();
    }

    public void bindRental(PackageViewHolder holder, int position) {
        String price, unitPrice, info, extraCharge;
        CityTypeRental rental = rentals.get(position);
        // Every row uses the current trip's currency, not a currency per rental.
        NumberFormat currencyFormat = currencyFormatter.getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());

        price = currencyFormat.format(rental.getBasePrice());
        // Joins the included time and distance with " & ", each followed by its unit string, such
        // as minutes and then the distance unit for the trip's unit setting.
        unitPrice = ParseContent.getInstance().decimalFormat.format(rental.getBasePriceTime()) + context.getResources().getString(R.string.text_unit_min) + " & " + ParseContent.getInstance().decimalFormat.format(rental.getBasePriceDistance()) + DialogUtils.getDistanceUnit(context, CurrentTrip.getInstance().getUnit());
        extraCharge = currencyFormat.format(rental.getPriceForTotalTime()) + context.getResources().getString(R.string.text_unit_per_min);
        info = currencyFormat.format(rental.getPricePerUnitDistance()) + "/" + DialogUtils.getDistanceUnit(context, CurrentTrip.getInstance().getUnit());
        // info and extraCharge fill the message's two format arguments in that order.
        info = context.getResources().getString(R.string.msg_for_extra_charge, info, extraCharge);

        holder.nameView.setText(rental.getTypeName());
        holder.priceView.setText(price);
        holder.unitPriceView.setText(unitPrice);
        holder.infoView.setText(info);
        // The radio button mirrors the model flag; it is not the source of the selection.
        holder.radioButton.setChecked(rental.isSelected());

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    protected static class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, priceView, unitPriceView, infoView;
        RadioButton radioButton;

        PackageViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvPackageName);
            priceView = v.findViewById(R.id.tvPackagePrice);
            unitPriceView = v.findViewById(R.id.tvPackageUnitPrice);
            infoView = v.findViewById(R.id.tvPackageInfo);
            radioButton = v.findViewById(R.id.cbSelectedPackages);
            // Not clickable, so a tap on it reaches the row's click listener, and the button only
            // shows the flag.
            radioButton.setClickable(false);
        }
    }
}
