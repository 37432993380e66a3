/*
 * One Gson-mapped class serves several card and payment replies, so a reply fills only the keys it
 * sends and the rest keep Java defaults: false, 0, 0.0 or null. Callers pick the fields that match
 * the call they made. Nothing here checks which set is present, and each getter just returns its
 * field as parsed.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;

import java.util.List;

/**
 * Cards, gateways and wallet, or the result of a charge (see the payment flows).
 */
public class CardsResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    /**
     * error_code, error and error_message are separate keys; a reply may fill any of them, and
     * absent ones stay 0 or null.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error")
    private String error;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("required_param")
    private String requiredParam;
    @SerializedName("reference")
    private String reference;
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;
    @SerializedName("payment_method")
    private String paymentMethod;
    /**
     * client_secret, html_form and authorization_url are independent strings; each stays null
     * unless the reply includes that key.
     */
    @SerializedName("client_secret")
    private String clientSecret;
    @SerializedName("html_form")
    private String htmlForm;
    @SerializedName("authorization_url")
    private String authorizationUrl;
    /**
     * Both lists are null, not empty, when the reply carries no card or payment_gateway array.
     */
    @SerializedName("card")
    private List<Card> card;
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;
    /**
     * Parsed as a double, so a missing wallet key reads 0.0, the same value as a zero balance.
     */
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    /**
     * Kept as the raw int the server sends, not converted to a boolean.
     */
    @SerializedName("is_use_wallet")
    private int isUseWallet;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequiredParam() {
        return requiredParam;
    }

    public String getReference() {
        return reference;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getHtmlForm() {
        return htmlForm;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public List<Card> getCard() {
        return card;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public int getIsUseWallet() {
        return isUseWallet;
    }
}
