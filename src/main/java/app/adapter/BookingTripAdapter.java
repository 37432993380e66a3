/*
 * Lists scheduled trips as rows with pickup date, time and source address. It sends cancel and
 * detail taps to a subclass as onCancel and onDetail, with the row's position at tap time.
 * bindTrip parses the server start time, shifts it by the trip time zone's offset, and formats it
 * with three formatters set to UTC, so the shifted clock reads as the trip's local time.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.parse.ParseContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BookingTripAdapter extends RecyclerView.Adapter {

    private final ArrayList<Trip> trips;
    /**
     * All rows share these three formatters, and bindTrip sets their time zone on every bind.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat dayFormat;

    public BookingTripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
        // Produces text such as "3:05 PM". dayFormat gives the unpadded day number, which bindTrip
        // then parses as an int.
        timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    @Override
    public BookingTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookingTripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrip((BookingTripViewHolder) holder, position);
    }

    /**
     * The position is read when the tap happens, so it stays correct after rows move.
     */
    private void onCancelClick(BookingTripAdapter.BookingTripViewHolder holder, View v) {
        onCancel(holder.getAbsoluteAdapterPosition());
    }

    private void onDetailClick(BookingTripAdapter.BookingTripViewHolder holder, View v) {
        onDetail(holder.getAbsoluteAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }


    public void bindTrip(BookingTripAdapter.BookingTripViewHolder holder, int position) {
        String month, date, time, message;
        Date serverDate;
        TimeZone serverTimeZone;
        try {
            serverDate = ParseContent.getInstance().webFormat.parse(trips.get(position).getServerStartTimeForSchedule());
            // An unrecognised zone id yields GMT in Java, which makes the shift zero.
            serverTimeZone = TimeZone.getTimeZone(trips.get(position).getTimezone());
            // When parsing gives null, the date and time views are left as they were.
            if (serverDate  != null) {
                // shift into the trip's time zone, then format as UTC
                serverDate.setTime(serverDate.getTime() + serverTimeZone.getOffset(serverDate.getTime()));
                // Example: 10:00 UTC in a zone at +5:30 becomes 15:30, which the UTC formatter
                // prints as "3:30 PM". getOffset takes daylight saving at that instant into
                // account.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                message = dayFormat.format(serverDate);
                // The day number, for example 21, goes to DialogUtils.getDayWithSuffix, and the
                // result is placed before the month and year.
                date = DialogUtils.getDayWithSuffix(Integer.parseInt(message));
                month = monthFormat.format(serverDate);
                time = timeFormat.format(serverDate);
                holder.dateView.setText(String.format("%s %s", date, month));
                holder.timeView.setText(time);
            }

            // The address and both click listeners are set only when parsing does not throw. A
            // ParseException jumps straight to the log call.
            holder.addressView.setText(trips.get(position).getSourceAddress());
            holder.cancelButton.setOnClickListener(v -> onCancelClick(holder, v));
            holder.detailLayout.setOnClickListener(v -> onDetailClick(holder, v));
        } catch (ParseException e) {
            AppLogger.logError(BookingTripAdapter.class.getSimpleName(), e);
        }
    }

    public abstract void onCancel(int position);

    public abstract void onDetail(int position);

    protected static class BookingTripViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView, addressView, timeView;
        ImageView cancelButton;
        LinearLayout detailLayout;

        public BookingTripViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tvBookingDate);
            addressView = itemView.findViewById(R.id.tvBookingAddress);
            timeView = itemView.findViewById(R.id.tvBookingTime);
            cancelButton = itemView.findViewById(R.id.btnTripCancel);
            detailLayout = itemView.findViewById(R.id.llTripDetail);

        }
    }
}
