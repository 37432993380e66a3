/*
 * Shows the users in a split payment: an avatar loaded with Glide, the full name, the phone number
 * with its country code, and a status line. The request status chooses the status label, its
 * color, and whether the action icon is a cross or an add button. When a currency code is
 * supplied, the status text is overwritten with the user's total in that currency and the action
 * icon is hidden. Taps on the action icon and the status text are forwarded with the row position
 * to the abstract onActionClick and onStatusClick.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import utils.ApiUrls;

import com.bumptech.glide.Glide;
import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.parse.ParseContent;

import java.util.ArrayList;

public abstract class SplitPaymentAdapter extends RecyclerView.Adapter<SplitPaymentAdapter.SplitPaymentViewHolder> {
    /**
     * Raw list whose elements are cast to SplitPaymentRequest. It must be non-null, because
     * getItemCount calls size() on it directly.
     */
    private final ArrayList splitPaymentRequests;
    private final Context context;
    /**
     * When null, rows show request status. When non-null, they show each user's total in this
     * currency.
     */
    private final String currencyCode;

    public SplitPaymentAdapter(Context context, ArrayList splitPaymentRequests, String currencyCode) {
        this.context = context;
        this.splitPaymentRequests = splitPaymentRequests;
        this.currencyCode = currencyCode;
    }

    public void bindRequest(SplitPaymentViewHolder holder, int position) {
        SplitPaymentRequest request = (SplitPaymentRequest) splitPaymentRequests.get(position);
        // The image URL is the base image URL followed by the picture path. The default user
        // drawable is shown while loading and on failure, and the image is sized to 200 by 200.
        Glide.with(context).load(ApiUrls.BASE_IMAGE_URL + request.getPicture())
                .error(R.drawable.ic_default_user_2)
                .override(200, 200)
                .placeholder(R.drawable.ic_default_user_2)
                .into(holder.userImage);

        holder.nameText.setText(String.format("%s %s", request.getFirstName(), request.getLastName()));
        // For example, code "+1" and phone "5550100" are shown as "+1 5550100".
        holder.phoneText.setText(String.format("%s %s", request.getCountryPhoneCode(), request.getPhone()));

        // Any status of 0 or above shows the status text and a cross icon. A negative status hides
        // the text and shows the add icon.
        if (request.getStatus() >= 0) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cross_balck_icon));

        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_black_btn));
        }
        // Status 0 shows waiting, 1 shows accepted and 2 shows resend, each in its own color.
        if (request.getStatus() == 0) {

            holder.statusText.setText(context.getString(R.string.text_waiting));
            holder.statusText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_button, null));
        } else if (request.getStatus() == 1) {

            holder.statusText.setText(context.getString(R.string.text_accepted));
            holder.statusText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
        } else if (request.getStatus() == 2) {

            holder.statusText.setText(context.getString(R.string.text_resend));
            holder.statusText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_red, null));
        }

        // This runs after the status branches, so it replaces their text and color. The status
        // view's visibility still comes from the status check, so a negative status keeps the
        // amount hidden.
        if (currencyCode != null) {
            String total=ParseContent.getInstance().decimalFormat.format(request.getTotal());
            holder.statusText.setText(String.format("%s %s", currencyCode, total));
            holder.statusText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_black, null));
            // In amount mode the row offers no action.
            holder.actionIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public SplitPaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SplitPaymentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false));
    }

    @Override
    public int getItemCount() {
        return splitPaymentRequests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SplitPaymentViewHolder holder, int position) {
        bindRequest(holder, position);
    }

    public abstract void onStatusClick(int position);

    public abstract void onActionClick(int position);

    /**
     * Non-static so its handlers can call the adapter's abstract callbacks.
     */
    protected class SplitPaymentViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        ImageView actionIcon;
        TextView nameText;
        TextView phoneText;
        TextView statusText;


        public SplitPaymentViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.ivUserImage);
            actionIcon = itemView.findViewById(R.id.ivAction);
            nameText = itemView.findViewById(R.id.tvUserName);
            phoneText = itemView.findViewById(R.id.tvPhoneNumber);
            statusText = itemView.findViewById(R.id.tvStatus);
            // The handlers read the adapter position when tapped rather than at bind time, so a
            // recycled holder reports its current row.
            actionIcon.setOnClickListener(this::onActionClicked);
            statusText.setOnClickListener(this::onStatusClicked);
        }

        private void onActionClicked(View view) {
            onActionClick(getAbsoluteAdapterPosition());
        }

        private void onStatusClicked(View view) {
            onStatusClick(getAbsoluteAdapterPosition());
        }
    }


}
