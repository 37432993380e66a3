/*
 * Gson mapping of a notifications reply with a success flag, an error code and a list of
 * MassNotification items.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.MassNotification;

import java.util.List;

/**
 * Notifications sent to all users.
 */
public class NotificationResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Null rather than an empty list when the reply has no notifications key.
     */
    @SerializedName("notifications")
    private List<MassNotification> notifications;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<MassNotification> getNotifications() {
        return notifications;
    }
}
