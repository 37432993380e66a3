/*
 * Fills item_wallet_history rows with redeem point entries. Each entry's server timestamp is
 * parsed once and shown as separate date and time texts. Its comment id picks the state label, and
 * its wallet status picks the color of the status mark and the amount, as well as the sign before
 * the points.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parse.ParseContent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Redeem point history in the wallet history row: date, time, id, a comment and signed points.
 */
public class RedeemHistoryAdapter extends RecyclerView.Adapter<RedeemHistoryAdapter.RedeemViewHolder> {
    /**
     * Elements are cast to WalletHistory when bound.
     */
    private final ArrayList histories;
    private final Context context;

    public RedeemHistoryAdapter(Context context, ArrayList histories) {
        this.context = context;
        this.histories = histories;
    }

    @NonNull
    @Override
    public RedeemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false);
        return new RedeemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RedeemViewHolder holder, int position) {
        WalletHistory history = (WalletHistory) histories.get(position);
        // On a parse failure neither the date nor the time text is set here, and the error is only
        // logged.
        try {
            Date date = ParseContent.getInstance().webFormat.parse(history.getCreatedAt());
            if (date != null) {
                holder.dateText.setText(ParseContent.getInstance().dateFormat.format(date));
                holder.timeText.setText(ParseContent.getInstance().timeFormat.format(date));
            }
        } catch (ParseException e) {
            AppLogger.logError(RedeemHistoryAdapter.class.getSimpleName(), e);
        }
        // The id line is the text_id label followed by a space and the entry's unique id.
        holder.idText.setText(String.format("%s %s", context.getString(R.string.text_id), history.getUniqueId()));
        // Only comment ids 4 (trip) and 6 (withdrawn) have labels; every other id shows the
        // literal NA.
        switch (history.getWalletCommentId()) {
            case 4:
                holder.stateText.setText(context.getString(R.string.text_redeem_status_trip));
                break;
            case 6:
                holder.stateText.setText(context.getString(R.string.text_redeem_status_withdrawn));
                break;
            default:
                holder.stateText.setText("NA");
        }
        // Status 1 adds points, status 2 takes them away.
        boolean added = history.getWalletStatus() == 1;
        // Every status other than 1 counts as a deduction, so one check picks both the color and
        // the sign. For example, status 2 gives the deduct color and a minus sign.
        int color = ResourcesCompat.getColor(context.getResources(),
                added ? R.color.color_app_wallet_added : R.color.color_app_wallet_deduct, null);
        holder.statusIcon.setBackgroundColor(color);
        holder.amountText.setTextColor(color);
        // The points are truncated to an int before being put into text_points, so an added value
        // of 12.9 with status 1 shows as "+" followed by text_points for 12.
        holder.amountText.setText((added ? "+" : "-")
                + context.getString(R.string.text_points, (int) history.getAddedWallet()));
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    /**
     * Holds the views of one wallet-history row, looked up once per inflated row.
     */
    protected static class RedeemViewHolder extends RecyclerView.ViewHolder {
        TextView idText, amountText, dateText, stateText, timeText;
        View statusIcon;

        RedeemViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.tvWithdrawalID);
            amountText = view.findViewById(R.id.tvTransactionAmount);
            dateText = view.findViewById(R.id.tvTransactionDate);
            stateText = view.findViewById(R.id.tvTransactionState);
            timeText = view.findViewById(R.id.tvTransactionTime);
            statusIcon = view.findViewById(R.id.ivWalletStatus);
        }
    }
}
