/*
 * Lists mass notifications, one row for each, showing the message and the time it was created. The
 * server timestamp is parsed with ParseContent's webFormat and shown again with its
 * dateTimeFormat. A timestamp that fails to parse is logged, and the date is left blank.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.MassNotification;
import com.jalnoria.eber.parse.ParseContent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notifications sent to all users, each with its message and the time it was sent.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * A raw list whose elements are cast to MassNotification on bind.
     */
    private final ArrayList notifications;
    private final Context context;

    public NotificationAdapter(Context context, ArrayList notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        MassNotification notification = (MassNotification) notifications.get(position);
        holder.messageView.setText(notification.getMessage());
        // Cleared first because rows are recycled; otherwise a failed parse would leave the
        // previous notification's date on the reused row.
        holder.dateView.setText("");
        try {
            Date date = ParseContent.getInstance().webFormat.parse(notification.getCreatedAt());
            // A null parse result also leaves the date blank.
            if (date != null) {
                holder.dateView.setText(ParseContent.getInstance().dateTimeFormat.format(date));
            }
        } catch (ParseException e) {
            // Only ParseException is caught here.
            AppLogger.logError(NotificationAdapter.class.getSimpleName(), e);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    protected static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView messageView;
        TextView dateView;

        NotificationViewHolder(View view) {
            super(view);
            messageView = view.findViewById(R.id.tvNotificationMessage);
            dateView = view.findViewById(R.id.tvNotificationDate);
        }
    }
}
