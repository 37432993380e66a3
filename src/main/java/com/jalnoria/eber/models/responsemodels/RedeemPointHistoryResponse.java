/*
 * Gson mapping of the redeem-point reply; each field mirrors one JSON key and each getter returns
 * it as parsed, with absent keys left at false, 0 or null.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.WalletHistory;

import java.util.List;

/**
 * The redeem point ledger, balance, point value and withdrawal minimum.
 */
public class RedeemPointHistoryResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;
    /**
     * Points are whole ints here, while the point value below arrives as a string, so callers must
     * parse it before any arithmetic.
     */
    @SerializedName("total_redeem_point")
    private int totalRedeemPoint;
    @SerializedName("user_redeem_point_value")
    private String userRedeemPointValue;
    /**
     * Reads 0 if the key is missing.
     */
    @SerializedName("user_minimum_point_require_for_withdrawal")
    private int userMinimumPointRequireForWithdrawal;

    public boolean isSuccess() {
        return success;
    }

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }

    public int getTotalRedeemPoint() {
        return totalRedeemPoint;
    }

    public String getUserRedeemPointValue() {
        return userRedeemPointValue;
    }

    public int getUserMinimumPointRequireForWithdrawal() {
        return userMinimumPointRequireForWithdrawal;
    }
}
