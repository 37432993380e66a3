/*
 * Read-only ledger row that Gson fills with the entry's time, id, comment code, credit or debit
 * status, amount and the currency codes on both sides of the entry.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet (or redeem point) ledger row: status 1 credit, 2 debit.
 */
public class WalletHistory {
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * A numeric code kept as received; this class does not map it to any text.
     */
    @SerializedName("wallet_comment_id")
    private int walletCommentId;
    @SerializedName("wallet_status")
    private int walletStatus;
    /**
     * The amount for this entry as a double. Whether it adds or subtracts is given by
     * walletStatus, not by its sign here.
     */
    @SerializedName("added_wallet")
    private double addedWallet;
    /**
     * The source and target currency codes are stored separately, and no conversion happens in
     * this class.
     */
    @SerializedName("from_currency_code")
    private String fromCurrencyCode;
    @SerializedName("to_currency_code")
    private String toCurrencyCode;

    public String getCreatedAt() {
        return createdAt;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }
}
