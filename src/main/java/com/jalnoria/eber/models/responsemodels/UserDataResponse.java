/*
 * Gson mapping of the user reply with a success flag, an error code and the UserData object.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.UserData;

/**
 * The signed-in user.
 */
public class UserDataResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Null when the user key is absent.
     */
    @SerializedName("user")
    private UserData user;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public UserData getUser() {
        return user;
    }
}
