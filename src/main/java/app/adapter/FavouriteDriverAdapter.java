/*
 * Binds favourite drivers to item_favourite_driver rows, each with the full name and a photo
 * loaded by Glide from ApiUrls.BASE_IMAGE_URL plus the driver's picture path. setRemoveEnabled
 * shows or hides the remove icon on every row by rebinding them all. A tap on the icon passes the
 * row's position to the subclass's onRemoveClick.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import utils.ApiUrls;

import com.bumptech.glide.Glide;
import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;

import java.util.ArrayList;

/**
 * Drivers with photo and name, each with a remove icon. Subclasses decide what removing the
 * driver at a position does.
 */
public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<FavouriteDriverAdapter.DriverViewHolder> {

    /**
     * A raw list whose elements are cast to FavouriteDriver when bound, so an element of any other
     * type throws ClassCastException at bind time.
     */
    private final ArrayList drivers;
    /**
     * Starts true, so remove icons show until a caller turns them off.
     */
    private boolean removeEnabled = true;

    public FavouriteDriverAdapter(ArrayList drivers) {
        this.drivers = drivers;
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
        // Every row is rebound because the flag is read only in onBindViewHolder.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
        return new DriverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DriverViewHolder holder, int position) {
        FavouriteDriver driver = (FavouriteDriver) drivers.get(position);
        holder.nameView.setText(String.format("%s %s", driver.getFirstName(), driver.getLastName()));
        // The default user drawable shows while the photo loads and stays if the load fails.
        Glide.with(holder.itemView.getContext()).load(ApiUrls.BASE_IMAGE_URL + driver.getPicture())
                .error(R.drawable.ic_default_user_2).placeholder(R.drawable.ic_default_user_2).into(holder.photoView);
        // GONE rather than INVISIBLE, so the icon takes no room when removing is off.
        holder.removeButton.setVisibility(removeEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    public abstract void onRemoveClick(int position);

    protected class DriverViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView nameView;
        ImageView removeButton;

        public DriverViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivDriverPhoto);
            nameView = itemView.findViewById(R.id.tvDriverName);
            removeButton = itemView.findViewById(R.id.ivRemoveFavourite);
            // The position is read when the icon is tapped, not when the row is bound, so it
            // follows rows that have moved since.
            removeButton.setOnClickListener(v -> onRemoveClick(getAbsoluteAdapterPosition()));
        }
    }
}
