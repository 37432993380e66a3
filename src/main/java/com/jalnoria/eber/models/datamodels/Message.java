package com.jalnoria.eber.models.datamodels;

/**
 * A chat message in the Realtime Database; type 10 is sent by the user, 11 by the provider.
 */
public class Message {
    private String id;
    private String message;
    private String time;
    private int type;
    private boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type, boolean isRead) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.is_read = isRead;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isIs_read() {
        return is_read;
    }
}
