/*
 * Shows vehicle types from one of two lists, chosen by the activity's current trip price type:
 * type 2 uses the alternate list and any other value uses the main list. Binding loads the type
 * image and name, then styles the row as selected (medium text and a thicker dark divider) or as
 * unselected. With the filter enabled, only rows whose own price type is 1 keep their normal size.
 * The others are hidden and collapsed to zero size. getItemCount and bindVehicleType both choose
 * the list again from shared activity state, so after the trip's price type changes, the adapter
 * has to be told its data changed, or the count and the bound list can disagree.
 */
package app.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import utils.ApiUrls;

import com.bumptech.glide.Glide;
import com.cheelax.user.R;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.TypeDetails;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleTypeViewHolder> {

    private final MainDrawerActivity activity;
    private final ArrayList<CityType> alternateVehicles;
    private final ArrayList<CityType> vehicles;
    /**
     * Changed only through setFilterEnabled and read during binding, so it affects rows only when
     * they are bound again.
     */
    private boolean filterEnabled;

    public VehicleTypeAdapter(MainDrawerActivity activity,
            ArrayList<CityType> vehicles, ArrayList<CityType> alternateVehicles) {
        this.activity = activity;
        this.vehicles = vehicles;
        this.alternateVehicles = alternateVehicles;
    }

    public void bindVehicleType(VehicleTypeViewHolder holder, int position) {
        // The same choice getItemCount makes, so positions index the list that was counted.
        ArrayList<CityType> shownVehicles = activity.currentTrip.getVehiclePriceType() == 2
                ? alternateVehicles : vehicles;
        CityType cityType = shownVehicles.get(position);
        TypeDetails typeDetails = cityType.getTypeDetails();
        Glide.with(activity).
                load( ApiUrls.BASE_IMAGE_URL + typeDetails.getTypeImageUrl()
                    ).
                error(R.drawable.ic_default_user_2).
                into(holder.vehicleImage);
        holder.typeName.setText(typeDetails.getTypename());
        ViewGroup.LayoutParams layoutParams = holder.dividerView.getLayoutParams();

        // The selection flag comes from the alternate list for price type 2 and from the main list
        // for types 0 and 1. For any other type, for example 3, the row gets unselected styling
        // even if its isSelected is true.
        if (activity.currentTrip.getVehiclePriceType() == 2
                && alternateVehicles.get(position).isSelected) {

            // setTextAppearance(int) exists only from API 23. Older devices use the overload that
            // takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeName.setTextAppearance(R.style.TextAppearanceMedium);

            } else {
                holder.typeName.setTextAppearance(activity, R.style.TextAppearanceMedium);
            }
            holder.dividerView.setBackgroundColor(
                    ResourcesCompat.getColor(activity.getResources(),
                            R.color.color_app_theme_dark,
                            null));
            // The selected divider uses the 2dp height dimension. The unselected branch uses the
            // 1dp one.
            layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);

        } else if ((activity.currentTrip.getVehiclePriceType() == 0
                || activity.currentTrip.getVehiclePriceType() == 1)
                && vehicles.get(position).isSelected) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeName.setTextAppearance(R.style.TextAppearanceMedium);

            } else {
                holder.typeName.setTextAppearance(activity, R.style.TextAppearanceMedium);
            }
            holder.dividerView.setBackgroundColor(
                    ResourcesCompat.getColor(activity.getResources(),
                            R.color.color_app_theme_dark,
                            null));
            layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeName.setTextAppearance(R.style.TextAppearanceSmall);

            } else {
                holder.typeName.setTextAppearance(activity, R.style.TextAppearanceSmall);
            }
            holder.dividerView.setBackgroundColor(
                    ResourcesCompat.getColor(activity.getResources(),
                            R.color.color_app_divider_horizontal,
                            null));
            layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_1dp);
        }
        // With the filter on, each row keeps or collapses depending on its own price type rather
        // than the trip's.
        if (filterEnabled) {
            if (shownVehicles.get(position).getVehiclePriceType() == 1) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
                holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
            } else {
                holder.itemView.setVisibility(View.GONE);
                // Setting width and height to zero along with GONE keeps hidden rows from taking
                // space in the list.
                holder.itemView.getLayoutParams().width = 0;
                holder.itemView.getLayoutParams().height = 0;
            }
        } else {
            // Restores visibility and size for every row, which a recycled holder collapsed by an
            // earlier filtered bind needs.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
            holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
        }
    }

    @NonNull
    @Override
    public VehicleTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_vehicle, parent, false);
        return new VehicleTypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        ArrayList<CityType> shownVehicles = activity.currentTrip.getVehiclePriceType() == 2
                ? alternateVehicles
                : vehicles;
        return shownVehicles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleTypeViewHolder holder, int position) {
        bindVehicleType(holder, position);
    }

    /**
     * Only stores the flag. Rows update when they are bound again.
     */
    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Holds the row's vehicle image, type name and selection divider views.
     */
    public static class VehicleTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView vehicleImage;
        MyFontTextView typeName;
        View dividerView;

        public VehicleTypeViewHolder(View view) {
            super(view);
            vehicleImage = view.findViewById(R.id.ivVehicle);
            typeName = view.findViewById(R.id.tvVehicleTypeFancy);
            dividerView = view.findViewById(R.id.viewSelectDiv);
        }
    }
}
