/*
 * Gson mapping of the settings reply, which has no success flag or error code of its own.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

/**
 * Admin settings and the user's pending split payment request, if any.
 */
public class SettingsDetailsResponse {
    @SerializedName("admin_settings")
    private AdminSettings adminSettings;
    /**
     * Null whenever the split_payment_request key is absent or JSON null, so callers must check
     * before use.
     */
    @SerializedName("split_payment_request")
    private SplitPaymentRequest splitPaymentRequest;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public SplitPaymentRequest getSplitPaymentRequest() {
        return splitPaymentRequest;
    }
}
