/*
 * Gson mapping of the reply listing cancellation reasons, with a success flag and error code read
 * through getters.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cancellation reasons to choose from.
 */
public class CancellationReasonResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Null, not an empty list, when the reply omits reasons.
     */
    @SerializedName("reasons")
    private List<String> reasons;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getReasons() {
        return reasons;
    }
}
