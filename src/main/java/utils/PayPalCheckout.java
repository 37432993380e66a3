package utils;

import android.app.Application;
import android.content.Context;

import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.config.Environment;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.order.Amount;
import com.paypal.checkout.order.OrderRequest;
import com.paypal.checkout.order.PurchaseUnit;

import java.util.Collections;

/**
 * One PayPal payment of a given amount through the PayPal checkout SDK. The order is only
 * approved here; the app sends the order and payer ids to the server, which completes it. An
 * SDK error reaches the listener as a cancel.
 */
public class PayPalCheckout {
    private final Application application;
    private final CurrencyCode currencyCode;
    private PayPalApprovalListener approvalListener;

    private PayPalCheckout(Application application, CurrencyCode currencyCode) {
        this.application = application;
        this.currencyCode = currencyCode;
    }

    public static PayPalCheckout create(Application application, Context context, CurrencyCode currencyCode) {
        return new PayPalCheckout(application, currencyCode);
    }

    /**
     * Configures the SDK with the client id from the admin settings.
     */
    public void initialize() {
        com.paypal.checkout.PayPalCheckout.setConfig(new CheckoutConfig(application,
                PreferenceHelper.getInstance(application).getPaypalClientId(), Environment.SANDBOX, currencyCode,
                UserAction.PAY_NOW, application.getPackageName() + "://paypalpay"));
    }

    public void setApprovalListener(PayPalApprovalListener approvalListener) {
        this.approvalListener = approvalListener;
    }

    /**
     * The amount is the decimal text PayPal expects, for example "12.5".
     */
    public void startCheckout(String amount) {
        Amount orderAmount = new Amount.Builder().currencyCode(currencyCode).value(amount).build();
        OrderRequest order = new OrderRequest.Builder().intent(OrderIntent.CAPTURE)
                .purchaseUnitList(Collections.singletonList(new PurchaseUnit.Builder().amount(orderAmount).build())).build();
        com.paypal.checkout.PayPalCheckout.start(actions -> actions.create(order, orderId -> {
                }),
                approval -> {
                    if (approvalListener != null) {
                        approvalListener.onApprove(approval.getData());
                    }
                }, null, this::onCancel, errorInfo -> onCancel());
    }

    private void onCancel() {
        if (approvalListener != null) {
            approvalListener.onCancel();
        }
    }

    public interface PayPalApprovalListener {
        void onApprove(ApprovalData approvalData);

        void onCancel();
    }
}
