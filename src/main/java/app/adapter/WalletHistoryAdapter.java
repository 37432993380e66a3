/*
 * Lists wallet transactions with the date and time of each entry, its id, a text for the entry's
 * cause, and the amount signed and colored by direction. Parsing and formatting use shared
 * formatters from the ParseContent singleton. The created-at string is read as UTC and then shown
 * through separate date and time formats. If that parse throws, the error is logged and the id,
 * cause and amount are not set for that row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parse.ParseContent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {
    /**
     * Raw list whose elements are cast to WalletHistory. It must be non-null, because getItemCount
     * calls size() on it directly.
     */
    private final ArrayList walletHistories;
    private final Context context;

    public WalletHistoryAdapter(Context context, ArrayList walletHistories) {
        this.walletHistories = walletHistories;
        this.context = context;
    }

    @NonNull
    @Override
    public WalletHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHistoryViewHolder holder, int position) {
        bindHistory(holder, position);
    }

    public void bindHistory(WalletHistoryViewHolder holder, int position) {
        WalletHistory history = (WalletHistory) walletHistories.get(position);
        try {

            // This sets the timezone on the shared singleton formatter before parsing, so every
            // later use of webFormat elsewhere also reads times as UTC.
            ParseContent.getInstance().webFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = ParseContent.getInstance().webFormat.parse(history.getCreatedAt());
            if (date != null) {
                holder.dateText.setText(ParseContent.getInstance().dateFormat.format(date));
                holder.timeText.setText(ParseContent.getInstance().timeFormat.format(date));
            }
            // The id label followed by a space and the entry's unique id.
            holder.withdrawalIdText.setText(String
                    .format("%s %s", context.getString(R.string.text_id),
                            history.getUniqueId()));
            holder.stateText.setText(getCommentText(history.getWalletCommentId()));
            // Status 1 is a credit: green color, a "+" prefix and the destination currency code.
            // Status 2 is a debit: deduct color, a "-" prefix and the source currency code. Any
            // other status leaves the amount view untouched.
            switch (history.getWalletStatus()) {
                case 1:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    // For example, an added amount of 25 with currency "EUR" shows as "+", then
                    // the decimalFormat output for 25, then " EUR".
                    holder.amountText.setText(String.format("+%s %s",ParseContent.getInstance().decimalFormat.format(
                            history.getAddedWallet()), history.getToCurrencyCode()));
                    break;
                case 2:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amountText.setText(String.format("-%s %s", ParseContent.getInstance().decimalFormat.format(
                            history.getAddedWallet()), history.getFromCurrencyCode()));
                    break;
            }

        } catch (ParseException e) {
            // Only ParseException is caught. The lines after the parse are skipped for this row.
            AppLogger.logError(WalletHistoryAdapter.class.getName(), e);
        }
    }

    @Override
    public int getItemCount() {
        return walletHistories.size();
    }

    /**
     * Maps comment ids 1, 2, 3, 4, 8 and 9 to their strings. Any other id, for example 5, yields
     * "NA". The order of the cases does not matter.
     */
    private String getCommentText(int commentId) {
        String comment;
        switch (commentId) {
            case 1:
                comment = context.getResources().getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 4:
                comment = context.getString(R.string.text_wallet_status_amount_used_in_trip);
                break;
            case 2:
                comment = context.getResources().getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                comment = context.getResources().getString(R.string.text_wallet_status_added_by_referral);
                break;
            case 8:
                comment = context.getResources().getString(R.string.text_wallet_status_amount_send_by_friend);
                break;
            case 9:
                comment = context.getResources().getString(R.string.text_wallet_status_amount_send_to_friend);
                break;
            default:
                comment = "NA";
        }
        return comment;
    }

    /**
     * Holds the row's id, amount, date, state and time text views and the status color view.
     */
    protected static class WalletHistoryViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView withdrawalIdText;
        MyAppTitleFontTextView amountText;
        MyFontTextView dateText;
        MyAppTitleFontTextView stateText;
        MyFontTextView timeText;
        View statusIcon;

        WalletHistoryViewHolder(View view) {
            super(view);
            withdrawalIdText = view.findViewById(R.id.tvWithdrawalID);
            amountText = view.findViewById(R.id.tvTransactionAmount);
            dateText = view.findViewById(R.id.tvTransactionDate);
            stateText = view.findViewById(R.id.tvTransactionState);
            timeText = view.findViewById(R.id.tvTransactionTime);
            statusIcon = view.findViewById(R.id.ivWalletStatus);
        }
    }
}
