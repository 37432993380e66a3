/*
 * Read-only holder that Gson fills from a notification's "_id", "message" and "created_at" keys.
 * It exposes getters only.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A notification sent to all users.
 */
public class MassNotification {
    @SerializedName("_id")
    private String id;
    @SerializedName("message")
    private String message;
    /**
     * Kept as the raw string the server sends; nothing here parses it into a date.
     */
    @SerializedName("created_at")
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
