/*
 * Gson mapping of a user-search reply for fare splitting, with a success flag, an error code and
 * the found user.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

/**
 * A user found to share the fare with.
 */
public class SearchUseForPaymentSplitResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * The found user is parsed into a SplitPaymentRequest; null when search_user_detail is absent.
     */
    @SerializedName("search_user_detail")
    private SplitPaymentRequest searchUserDetail;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SplitPaymentRequest getSearchUserDetail() {
        return searchUserDetail;
    }
}
