/*
 * Binds emergency contacts to item_emergency_contact rows, each showing the name, the phone number
 * and an always-share-ride switch. The holder takes taps on the delete icon and on the switch and
 * passes the row's current position to onDeleteContact or onShareRideDetailChanged. The subclass
 * then changes the list and notifies the adapter.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

import java.util.List;

/**
 * Emergency contacts with a delete icon and an always-share-ride switch. Subclasses decide what
 * deleting or switching the contact at a position does.
 */
public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {

    /**
     * Kept by reference, so a subclass that edits or removes entries of this same list must call
     * the notify methods itself for rows to update.
     */
    private final List<EmergencyContact> contacts;

    public EmergencyContactAdapter(List<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        EmergencyContact contact = contacts.get(position);
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhone());
        // The flag is an int, and only the value 1 turns the switch on; 0 or any other value shows
        // it off.
        holder.shareSwitch.setChecked(contact.getIsAlwaysShareRideDetail() == 1);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public abstract void onDeleteContact(int position);

    public abstract void onShareRideDetailChanged(int position, boolean isSwitchOn);

    /**
     * Not static, so its click handler can reach the enclosing adapter's abstract callbacks.
     */
    protected class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView phoneView;
        ImageView deleteButton;
        SwitchCompat shareSwitch;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvContactName);
            phoneView = itemView.findViewById(R.id.tvContactNumber);
            deleteButton = itemView.findViewById(R.id.ivDeleteContact);
            shareSwitch = itemView.findViewById(R.id.switchShareRideDetail);
            deleteButton.setOnClickListener(this);
            // A click, not a checked-change listener, so binding a row never reports a change.
            shareSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // One listener serves both views, and the tapped view's id picks the callback.
            if (v.getId() == R.id.ivDeleteContact) {
                // The position is read at tap time, so it stays right after rows above have moved;
                // while the row is being removed it can be RecyclerView.NO_POSITION and is passed
                // on unchanged.
                onDeleteContact(getAbsoluteAdapterPosition());
            } else if (v.getId() == R.id.switchShareRideDetail) {
                // A switch toggles itself before its click listener runs, so isChecked() is
                // already the state the user has just chosen.
                onShareRideDetailChanged(getAbsoluteAdapterPosition(), shareSwitch.isChecked());
            }
        }
    }
}
