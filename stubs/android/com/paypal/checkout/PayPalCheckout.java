// Stand-in for the PayPal checkout SDK (not served here). It places no order and nobody approves:
// every checkout comes back cancelled (unpaid) on the main thread, as when the buyer closes PayPal.
package com.paypal.checkout;

import android.os.Handler;
import android.os.Looper;

import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.order.OrderRequest;

public final class PayPalCheckout {

    private PayPalCheckout() {
    }

    public static void setConfig(CheckoutConfig config) {
    }

    public static void start(CreateOrder createOrder, OnApprove onApprove, OnShippingChange onShippingChange,
                             OnCancel onCancel, OnError onError) {
        new Handler(Looper.getMainLooper()).post(onCancel::onCancel);
    }

    public interface CreateOrder {
        void create(CreateOrderActions actions);
    }

    public interface CreateOrderActions {
        void create(OrderRequest order, OnOrderCreated onOrderCreated);
    }

    public interface OnOrderCreated {
        void onCreated(String orderId);
    }

    public interface OnApprove {
        void onApprove(Approval approval);
    }

    public interface Approval {
        ApprovalData getData();
    }

    public interface OnShippingChange {
    }

    public interface OnCancel {
        void onCancel();
    }

    public interface OnError {
        void onError(ErrorInfo errorInfo);
    }

    public interface ErrorInfo {
    }
}
