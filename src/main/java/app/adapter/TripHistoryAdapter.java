/*
 * Shows trip history as one list that mixes trip rows and date header rows. Positions in the given
 * set become headers (view type 1) and all others trip rows (type 0). Both kinds read trips at the
 * same index, so a header shows the date of the trip entry at its own position. Trip rows show
 * driver, cost, time, who cancelled and a photo, and tapping a completed trip opens
 * TripHistoryDetailActivity. Header rows read Today, Yesterday, or a day-with-suffix plus month
 * and year, using formats from the activity's parseContent.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import utils.ApiUrls;
import utils.AppHelper;
import utils.AppLogger;
import utils.DialogUtils;

import com.bumptech.glide.Glide;
import com.cheelax.user.R;
import com.jalnoria.eber.TripHistoryActivity;
import com.jalnoria.eber.TripHistoryDetailActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.parse.ParseContent;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class TripHistoryAdapter extends RecyclerView.Adapter {

    private final TripHistoryActivity activity;
    private final ArrayList<TripHistory> trips;
    private final SimpleDateFormat dateFormat;
    private final AppHelper currencyFormatter;
    /**
     * These are indexes into trips, since getItemCount counts header and trip rows alike as
     * trips.size().
     */
    private final TreeSet<Integer> dateSeparatorPositions;

    public TripHistoryAdapter(TripHistoryActivity activity, ArrayList<TripHistory> trips, TreeSet<Integer> dateSeparatorPositions) {
        this.activity = activity;
        this.trips = trips;
        this.dateSeparatorPositions = dateSeparatorPositions;
        // Day labels are found by comparing strings made with this format, so its pattern decides
        // what counts as the same day.
        dateFormat = activity.parseContent.dateFormat;
        currencyFormatter = AppHelper.getInstance();
    }


    /**
     * Now minus one calendar day, formatted with the same dateFormat so the result compares
     * directly with a trip's date string.
     */
    private String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a trip row; any other value gets the date header layout.
        if (viewType == 0) {
            return new TripHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_history, parent, false));

        } else {
            return new DateSeparatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_date, parent, false));
        }

    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    // positions in the set show a date header instead of a trip
    @Override
    public int getItemViewType(int position) {
        return dateSeparatorPositions.contains(position) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both row kinds read the trip at this index: trip rows for their details, headers for the
        // date.
        TripHistory historyData = trips.get(position);
        String strCurrentDate, strHistoryDate = "";
        Date todayDate = new Date();
        Date historyDate = new Date();
        if (holder instanceof TripHistoryViewHolder) {
            // Each trip is formatted in its own currency code.
            NumberFormat currencyFormat = currencyFormatter.getCurrencyFormat(historyData.getCurrencycode());
            // The no-driver text is shown unless both first and last name are present.
            if (historyData.getFirstName() != null && historyData.getLastName() != null) {
                ((TripHistoryViewHolder) holder).driverNameView.setText(String.format("%s %s", historyData.getFirstName(), historyData.getLastName()));
            } else {
                ((TripHistoryViewHolder) holder).driverNameView.setText(activity.getResources().getString(R.string.text_no_driver));
            }
            ((TripHistoryViewHolder) holder).costView.setText(currencyFormat.format(historyData.getTotal()));
            // If parsing fails, the error is logged and timeView keeps its previous text.
            try {
                historyDate = ParseContent.getInstance().webFormat.parse(historyData.getUserCreateTime());
                if (historyDate != null) {
                    ((TripHistoryViewHolder) holder).timeView.setText(ParseContent.getInstance().dateTimeFormat.format(historyDate));
                }
            } catch (ParseException e) {
                AppLogger.logError(TripHistoryAdapter.class.getSimpleName(), e);
            }
            // The checks run in order user, then provider, with admin as the remaining case, so
            // the user flag wins if both are set. Rows that were not cancelled clear and hide the
            // view, because holders are reused.
            if (historyData.getIsTripCancelled() == 1) {
                if (historyData.getIsTripCancelledByUser() == 1) {
                    ((TripHistoryViewHolder) holder).canceledByView.setText(activity.getResources().getString(R.string.text_you_canceled_by_user));
                    ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.VISIBLE);
                } else if (historyData.getIsTripCancelledByProvider() == 1) {
                    ((TripHistoryViewHolder) holder).canceledByView.setText(activity.getResources().getString(R.string.text_you_canceled_by_provider));
                    ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.VISIBLE);
                } else {
                    ((TripHistoryViewHolder) holder).canceledByView.setText(activity.getResources().getString(R.string.text_you_canceled_by_admin));
                    ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.VISIBLE);
                }
            } else {
                ((TripHistoryViewHolder) holder).canceledByView.setText("");
                ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.GONE);
            }
            // The photo is loaded at 200×200 pixels, with the placeholder shown while loading and
            // on error.
            Glide.with(activity).load(ApiUrls.BASE_IMAGE_URL + historyData.getPicture()).error(R.drawable.ic_profile_placeholder).override(200, 200).placeholder(R.drawable.ic_profile_placeholder).into(((TripHistoryViewHolder) holder).driverPhotoView);

        } else {
            DateSeparatorViewHolder separatorHolder = (DateSeparatorViewHolder) holder;
            strCurrentDate = dateFormat.format(todayDate);
            try {
                historyDate = ParseContent.getInstance().webFormat.parse(historyData.getUserCreateTime());
                if (historyDate != null) {
                    strHistoryDate = dateFormat.format(historyDate);
                }
            } catch (ParseException e) {
                AppLogger.logError(TripHistoryAdapter.class.getSimpleName(), e);
            }
            // Today is checked first, then yesterday, and only then a full date label.
            if (strHistoryDate.equals(strCurrentDate)) {
                separatorHolder.dateView.setText(activity.getString(R.string.text_today));
            } else if (strHistoryDate.equals(getYesterdayDate())) {
                separatorHolder.dateView.setText(activity.getString(R.string.text_yesterday));
            } else if (historyDate != null) {
                // The day number from dayFormat is parsed as an int for the suffix helper and then
                // joined with the month and year.
                String suffix = DialogUtils.getDayWithSuffix(Integer.parseInt(activity.parseContent.dayFormat.format(historyDate)));
                separatorHolder.dateView.setText(String.format("%s %s", suffix, activity.parseContent.monthYearFormat.format(historyDate)));
            }

        }
    }


    /**
     * Sends the trip id, distance unit and currency as "trip_id", "unit" and "currency" extras.
     */
    private void openTripDetail(String requestId, int unit, String currencyCode) {
        final Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", requestId);
        intent.putExtra("unit", unit);
        intent.putExtra("currency", currencyCode);
        activity.startActivity(intent);
    }

    /**
     * Non-static so that clicks can read trips and call openTripDetail.
     */
    private class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView driverNameView, costView, timeView, canceledByView;
        ImageView driverPhotoView;
        LinearLayout historyLayout;

        public TripHistoryViewHolder(View itemView) {
            super(itemView);
            driverNameView = itemView.findViewById(R.id.tvHistoryDriverName);
            costView = itemView.findViewById(R.id.tvHistoryTripCost);
            timeView = itemView.findViewById(R.id.tvHistoryTripTime);
            canceledByView = itemView.findViewById(R.id.tvCanceledBy);
            driverPhotoView = itemView.findViewById(R.id.ivDriverPhotoDialog);
            historyLayout = itemView.findViewById(R.id.llHistory);
            historyLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the llHistory layout has this listener attached, so the id check matches it.
            if (v.getId() == R.id.llHistory) {
                int position = getAbsoluteAdapterPosition();
                // Only trips whose completed flag is 1 open details; taps on other trips do
                // nothing.
                if (trips.get(position).getIsTripCompleted() == 1) {
                    openTripDetail(trips.get(position).getTripId(), trips.get(position).getUnit(), trips.get(position).getCurrency());
                }
            }
        }
    }

    private static class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView;

        public DateSeparatorViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tvDateSeparator);

        }
    }

}
