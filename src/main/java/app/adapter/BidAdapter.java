/*
 * Shows driver bids as RecyclerView rows with the driver's photo, name, rating, bid price and a
 * countdown to the bid's end time. bindBid fills a row and starts a CountDownTimer held by that
 * row's BidViewHolder. Accepting, rejecting, rebinding or recycling the row cancels the timer.
 * When the countdown runs out, or the end time is already past, the row calls onReject, so a
 * subclass gets the same callback for a user reject and for an expiry.
 */
package app.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import utils.ApiUrls;
import utils.AppHelper;

import com.bumptech.glide.Glide;
import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.models.datamodels.Bids;
import com.jalnoria.eber.parse.ParseContent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public abstract class BidAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: getItemCount and bindBid read this list directly, so they see any change
     * the owner makes to it.
     */
    private final List<Bids> bids;
    /**
     * Supplies webFormat, which parses each bid's end time in bindBid.
     */
    private final ParseContent parser;
    /**
     * Used for Glide loads and for the bidding-price label string.
     */
    private final Context context;

    public BidAdapter(Context context, List<Bids> bids) {
        this.context = context;
        this.bids = bids;
        parser = ParseContent.getInstance();
    }

    @Override
    public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new BidViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates BidViewHolder.
        bindBid((BidViewHolder) holder, position);

    }

    /**
     * Cancelling first stops a later expiry from also calling onReject for a bid that was just
     * accepted.
     */
    private void onAcceptClick(BidAdapter.BidViewHolder holder, int position, Bids bidData, View v) {
        holder.cancelTimer();
        onAccept(position, bidData);
    }

    /**
     * Cancelling first means a manual reject is not followed by a second onReject when the
     * countdown finishes.
     */
    private void onRejectClick(BidAdapter.BidViewHolder holder, int position, Bids bidData, View v) {
        holder.cancelTimer();
        onReject(position, bidData);
    }

    @Override
    public int getItemCount() {
        return bids.size();
    }

    public void bindBid(BidAdapter.BidViewHolder holder, int position) {
        final Bids bidData = bids.get(position);
        String name, price, rating;
        NumberFormat currencyFormat;

        // The same placeholder is shown while loading, on a load error and when the model is null.
        Glide.with(context).load(ApiUrls.BASE_IMAGE_URL + bidData.getPicture()).error(R.drawable.ic_profile_placeholder).placeholder(R.drawable.ic_profile_placeholder).fallback(R.drawable.ic_profile_placeholder).into(holder.profileImage);
        name = String.format("%s %s", bidData.getFirstName(), bidData.getLastName());
        rating = ParseContent.getInstance().ratingFormat.format(bidData.getRate());
        // Each bid is formatted in its own currency, so rows may show different currencies.
        currencyFormat = AppHelper.getInstance().getCurrencyFormat(bidData.getCurrency());
        price = String.format("%s : %s", context.getString(R.string.text_bidding_price), currencyFormat.format(bidData.getAskBidPrice()));

        holder.nameView.setText(name);
        holder.ratingView.setText(rating);
        holder.bidPriceView.setText(price);

        // The position is read at click time, as onFinish reads the holder's current position.
        holder.acceptButton.setOnClickListener(v -> onAcceptClick(holder, holder.getAbsoluteAdapterPosition(), bidData, v));
        holder.rejectButton.setOnClickListener(v -> onRejectClick(holder, holder.getAbsoluteAdapterPosition(), bidData, v));

        try {
            // The previous bid's timer is stopped before this row starts a new one, because
            // holders are reused for other positions.
            holder.cancelTimer();
            // Example: an end time 45 seconds after now gives total 45000, and the countdown
            // starts at about "45s". If parsing throws, the catch leaves the row with no timer and
            // no reject.
            Date date = parser.webFormat.parse(bidData.getBidEndAt());
            Date now = new Date();
            // A null parse result counts as zero, so startTimer rejects the bid at once.
            long total = date != null ? date.getTime() - now.getTime() : 0;
            holder.startTimer(total, bidData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a recycled row's countdown so it cannot keep updating the view or fire onReject after
     * the row leaves the screen.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((BidViewHolder) holder).cancelTimer();
    }

    public abstract void onAccept(int position, Bids bidData);

    /**
     * Called for a tap on reject and also for an expiry, with the position the holder has at that
     * moment.
     */
    public abstract void onReject(int position, Bids bidData);


    /**
     * Non-static so that the timer callbacks can reach the adapter's onReject.
     */
    public class BidViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        MyFontTextViewMedium nameView;
        MyFontTextView bidPriceView, ratingView, timerView;
        MyFontButton acceptButton, rejectButton;
        /**
         * Null until the first positive startTimer; each later start replaces it.
         */
        CountDownTimer countDownTimer;

        public BidViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.ivProfileImage);
            nameView = itemView.findViewById(R.id.tvDriverName);
            bidPriceView = itemView.findViewById(R.id.tvBidPrice);
            ratingView = itemView.findViewById(R.id.tvRatting);
            acceptButton = itemView.findViewById(R.id.btnAccept);
            rejectButton = itemView.findViewById(R.id.btnReject);
            timerView = itemView.findViewById(R.id.tvTimer);
        }

        public void startTimer(long total, Bids bidData) {
            try {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (total > 0) {
                    // Ticks every 1000 ms until total runs out.
                    countDownTimer = new CountDownTimer(total, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates: 12400 ms left shows "12s".
                            timerView.setText(String.format("%s%s", (int) (millisUntilFinished / 1000), "s"));
                        }

                        @Override
                        public void onFinish() {
                            // Clears the countdown text before reporting the expiry.
                            timerView.setText(null);
                            onReject(getAbsoluteAdapterPosition(), bidData);
                        }
                    }.start();
                }

                // an expired bid is rejected right away
                if (total <= 0) {
                    onReject(getAbsoluteAdapterPosition(), bidData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void cancelTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }
}
