/*
 * Gson mapping of the withdrawal reply with a success flag, an error code and the remaining point
 * total.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The redeem point balance after a withdrawal.
 */
public class WithdrawRedeemPointResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Same key and int type as in the redeem history reply; 0 when absent.
     */
    @SerializedName("total_redeem_point")
    private int totalRedeemPoint;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getTotalRedeemPoint() {
        return totalRedeemPoint;
    }
}
