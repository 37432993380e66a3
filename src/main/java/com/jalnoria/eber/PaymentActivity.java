/*
 * Shows the user's wallet balance, saved cards and payment gateway, and lets them top up the
 * wallet, pick a default card, delete cards, switch wallet use on or off, and send wallet money to
 * another user. onCreate binds the views, builds the card list and the gateway spinner, and calls
 * loadPaymentData. loadPaymentData refills the shared cards and paymentGateways lists, and the
 * first gateway's id then decides which top-up route submitWalletAmount takes. A top-up goes
 * through requestPayment, which either finishes in one call, hands off to Stripe confirmation
 * (reported back through onActivityResult and sendPaymentIntentToServer), or opens a web payment
 * activity whose result triggers a reload. A per-user socket event is also listened to for payment
 * results from the server.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.ApiConfig;
import utils.AppLogger;
import utils.DialogUtils;
import utils.PayPalCheckout;
import utils.SocketHelper;

import com.cheelax.user.R;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.components.SendMoneyDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import app.adapter.CardAdapter;
import app.adapter.PaymentGatewayAdapter;
import app.feedback.FeedbackFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends BaseActivity {

  /**
   * btnSkip's label switches to the continue text once cards are shown, and the button is hidden
   * when the screen is opened from the drawer or an invoice.
   */
  private MyFontButton btnSkip,btnAddCard,btnWalletHistory;
  private MyTitleFontTextView noItemTextView;
  private MyAppTitleFontTextView creditCardTitle;
  private MyFontTextView tvWalletAmount,tvSubmitWalletAmount;
  private LinearLayout llSubmitWalletAmount;
  private MyFontEdittextView etWalletAmount;
  private RecyclerView cardRecyclerView;
  private CardAdapter cardAdapter;
  private LinearLayoutManager linearLayoutManager;
  /**
   * Backing list handed to CardAdapter; loadPaymentData clears and refills this same instance so
   * the adapter keeps its reference.
   */
  private ArrayList<Card> cards;
  private Spinner spinnerPaymentGateway;
  /**
   * Filled from the server in loadPaymentData; top-up routing, card deletion and default-card
   * requests read only the entry at index 0, while the add-card click walks the whole list.
   */
  private ArrayList<PaymentGateway> paymentGateways;
  private PaymentGatewayAdapter gatewayAdapter;
  private SwitchCompat walletSwitch;
  /**
   * Set only by selectCard; when non-null, submitWalletAmount uses the card-based gateway ids (10,
   * 11, 13), and when null it uses the card-less ones (12, 14, 15).
   */
  private Card selectedCard;
  /**
   * Read inside setDefaultCard's callback to mark the new default, so every caller assigns it
   * before calling setDefaultCard.
   */
  private int selectedCardPosition = 0;
  /**
   * Both flags come from intent extras in onCreate and decide the title, whether the skip button
   * shows, and whether back closes the screen or opens the exit dialog.
   */
  private boolean isClickInsideDrawer;
  private boolean isFromInvoice = false;
  /**
   * Created only when loadPaymentData sees gateway type 14; until then it stays null and a top-up
   * with gateway id 14 starts no checkout.
   */
  private PayPalCheckout payPalCheckout;
  /**
   * Last balance the server reported; the send-money dialog rejects any amount above it.
   */
  private double walletCurrentBalance=0;
  /**
   * Kept so a second tap cannot stack a second dialog, and so sendWalletMoney can dismiss it after
   * a successful transfer.
   */
  private SendMoneyDialog walletSendDialog;




  /**
   * Tells the server a top-up has finished: called with the Stripe PaymentIntent id after a
   * succeeded confirmation, or with null after PayPal approval. With null, org.json's put leaves
   * the payment_intent_id key out of the body.
   */
  private void sendPaymentIntentToServer(@Nullable String piId) {
    DialogUtils.showProgressDialog(this);
    String tagId = "ViewPaymentActivity";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 10);
      jsonObject.put("payment_intent_id", piId);
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("token", preferences.getSessionToken());
      // For gateway id 14 the amount is read from etWalletAmount at this point.
      // setWalletInputVisible(false) hides the field without clearing it, so the text typed before
      // checkout is still there.
      if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId()==14){
        jsonObject.put("payment_gateway_type", 14);
        jsonObject.put("wallet", etWalletAmount.getText().toString());
        jsonObject.put("last_four", "paypal");
      }

      // Uses the default client rather than the payment base URL used by requestPayment and the
      // card calls.
      Call<AddWalletResponse> addPaymentIntentToServerCall =
          ApiClient.getClient().create(ApiService.class).addWalletAmount(ApiClient.makeJSONRequestBody(jsonObject));
      addPaymentIntentToServerCall
          .enqueue(new Callback<AddWalletResponse>() {

            @Override
            public void onResponse(@NotNull Call<AddWalletResponse> call,
                @NotNull Response<AddWalletResponse> response) {
              DialogUtils.hideProgressDialog();
              if (parseContent.isSuccessful(response)) {
                // The balance updates when the server succeeds, and the send-money button also needs
                // wallet transfer to be allowed; otherwise the error-code toast is shown.
                if (response.body().isSuccess()) {
                  walletCurrentBalance=response.body().getWallet();
                  tvWalletAmount.setText(String.format("%s %s",
                      parseContent.decimalTwoDigitFormat.format(response.body().getWallet()),
                      response.body().getWalletCurrencyCode()));
                  // Hides the amount input again and shows the refreshed balance text.
                  setWalletInputVisible(false);
                  if (response.body().getWallet()>0 && preferences.isWalletTransferAllowed()){
                    setActionButton(getString(R.string.text_send_money),view -> showSendMoneyDialog());
                  }
                  DialogUtils.showMessageToast(response.body().getMessage(), PaymentActivity.this);
                }else {
                  DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                }

              }
            }

            @Override
            public void onFailure(@NotNull Call<AddWalletResponse> call,
                @NotNull Throwable t) {
              AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
              DialogUtils.hideProgressDialog();
              DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
            }
          });
    } catch (JSONException e) {
      AppLogger.logError(tagId, e);
    }
  }

  /**
   * Asks the payment server to start a wallet top-up of walletAmount through gateway paymentMode;
   * the mode and the fields in the response decide the next step. Every caller in this document
   * passes isRetry as false.
   */
  private void requestPayment(final double walletAmount, final int paymentMode, final boolean isRetry){
    DialogUtils.showProgressDialog(this);
    String tagId = "ViewPaymentActivity";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 10);
      jsonObject.put("amount", walletAmount);
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("token", preferences.getSessionToken());
      jsonObject.put("payment_gateway_type",paymentMode);
      jsonObject.put("is_for_retry",isRetry);

      // The reply is parsed as CardsResponse because it carries wallet, client secret, html form
      // and authorization URL fields in one model.
      Call<CardsResponse> cardsResponseCall= ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(
          ApiService.class).getStripePaymentIntentWallet(ApiClient.makeJSONRequestBody(jsonObject));

      cardsResponseCall.enqueue(new Callback<CardsResponse>() {
        @Override
        public void onResponse(Call<CardsResponse> call,
                               Response<CardsResponse> response) {
          if (parseContent.isSuccessful(response)) {
            if (response.body().isSuccess()){
              // Id 10 confirms the returned payment method with its client secret through Stripe.
              // The progress dialog stays up here and is hidden in the Stripe result callback in
              // onActivityResult, or replaced by the one sendPaymentIntentToServer shows.
              if (paymentMode== 10 ){
                ConfirmPaymentIntentParams confirmParams =
                    ConfirmPaymentIntentParams.createWithPaymentMethodId(response.body().getPaymentMethod(),
                        response.body().getClientSecret());
                stripe.confirmPayment(PaymentActivity.this, confirmParams);
              }else if (paymentMode==11){
                DialogUtils.hideProgressDialog();
                walletCurrentBalance=response.body().getWallet();
                tvWalletAmount.setText(String.format("%s %s",
                    parseContent.decimalTwoDigitFormat.format(response.body().getWallet()),
                    response.body().getWalletCurrencyCode()));
                setWalletInputVisible(false);
                DialogUtils.showMessageToast(response.body().getMessage(), PaymentActivity.this);

              }else if (paymentMode==12 && !TextUtils.isEmpty(response.body().getHtmlForm())){
                DialogUtils.hideProgressDialog();
                Intent intent =new Intent(PaymentActivity.this,PayStackPaymentActivity.class);
                intent.putExtra("payu_html",response.body().getHtmlForm());
                startActivityForResult(intent, 334);
              }else if (paymentMode==13 && !TextUtils.isEmpty(response.body().getAuthorizationUrl())){
                DialogUtils.hideProgressDialog();

                Intent intent =new Intent(PaymentActivity.this,PayStackPaymentActivity.class);
                intent.putExtra("authorization_url",response.body().getAuthorizationUrl());
                PaymentActivity.this.startActivityForResult(intent, 335);
              }else if (paymentMode==15 && !TextUtils.isEmpty(response.body().getHtmlForm())){
                DialogUtils.hideProgressDialog();
                Intent intent =new Intent(PaymentActivity.this,PayStackPaymentActivity.class);
                intent.putExtra("payu_html",response.body().getHtmlForm());
                startActivityForResult(intent, 336);
              }else {
                DialogUtils.hideProgressDialog();
                DialogUtils.showToast(getString(R.string.something_went_wrong), PaymentActivity.this);
              }
            }else{
              // On failure, a named required parameter takes priority: the user fills it in
              // VerifyPaymentDialog and addWalletWithParams resends. Otherwise the first non-empty
              // text among error and errorMessage is shown, and only when both are empty is the
              // error code mapped to a toast.
              DialogUtils.hideProgressDialog();
              if (TextUtils.isEmpty(response.body().getRequiredParam())){
                if (!TextUtils.isEmpty(response.body().getError())){
                  DialogUtils.showToast(response.body().getError(),PaymentActivity.this);
                }else if (!TextUtils.isEmpty(response.body().getErrorMessage())){
                  DialogUtils.showToast(response.body().getErrorMessage(),PaymentActivity.this);
                }else {
                  DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                }
              }else{
                showRequiredParamDialog(response.body().getRequiredParam(),
                    response.body().getReference());
              }
            }
          }
        }

        @Override
        public void onFailure(Call<CardsResponse> call, Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(tagId, e);
    }
  }


  /**
   * Request 33 comes from AddCardActivity or the gateway card-add flow; only a RESULT_OK reload
   * follows, and a cancelled add changes nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode==33 && resultCode==RESULT_OK){
      loadPaymentData();
    }else if((requestCode == 334 || requestCode == 336)){
      if(resultCode == RESULT_OK) {
        DialogUtils.showToast(getString(R.string.message_code_91), this);
        setWalletInputVisible(false);
        loadPaymentData();
      }else{
        DialogUtils.showToast(getString(R.string.error_payment_cancel), this);
      }
    }
    // Every result, whatever its request code, is also passed to Stripe once stripe exists, so a
    // confirmation started in requestPayment ends up in this callback.
    if (stripe != null) {

      stripe.onPaymentResult(requestCode, data,
          new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(@NotNull PaymentIntentResult result) {
              PaymentIntent paymentIntent = result.getIntent();
              StripeIntent.Status status = paymentIntent.getStatus();
              // Only a succeeded intent is reported to the server; the dialog is not hidden here
              // because sendPaymentIntentToServer shows its own and hides it on reply.
              if (status == StripeIntent.Status.Succeeded) {
                sendPaymentIntentToServer(paymentIntent.getId());
              } else if (status == StripeIntent.Status.Canceled) {
                DialogUtils.hideProgressDialog();
                DialogUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
              }else if (status == StripeIntent.Status.Processing) {
                DialogUtils.hideProgressDialog();
                DialogUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
              } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                DialogUtils.hideProgressDialog();
                DialogUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
              }
            }

            @Override
            public void onError(@NotNull Exception e) {
              // A Stripe error hides the dialog left up by requestPayment and shows the exception
              // message.
              DialogUtils.hideProgressDialog();
              DialogUtils.showToast(e.getMessage(),PaymentActivity.this);
            }
          });
    }
  }






  /**
   * cardPosition is the adapter index captured when the delete dialog was confirmed; the callback
   * uses the same index after the network round trip.
   */
  private void deleteCard(int cardPosition) {
    DialogUtils.showProgressDialog(PaymentActivity.this);
    String tagId = "ViewPaymentActivity";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 10);
      jsonObject.put("card_id", cards.get(cardPosition).getId());
      jsonObject.put("token", preferences.getSessionToken());
      jsonObject.put("user_id", preferences.getUserId());
      // The first gateway's id tells the server which gateway holds the card; with no gateways the
      // key is omitted.
      if (!paymentGateways.isEmpty()){
        jsonObject.put("payment_gateway_type", paymentGateways.get(0).getId());
      }
      Call<IsSuccessResponse> removeCardCall =
          ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class).deleteCard(ApiClient.makeJSONRequestBody(jsonObject));
      removeCardCall.enqueue(new Callback<IsSuccessResponse>() {

        @Override
        public void onResponse(@NotNull Call<IsSuccessResponse> call,
                               @NotNull Response<IsSuccessResponse> response) {
          // The default flag is read before removal because the item is gone afterwards. Example:
          // cards [A (default), B], delete 0 leaves [B], selectedCardPosition becomes 0, and B is
          // sent to setDefaultCard.
          boolean isDefaultCard = false;
          if (parseContent.isSuccessful(response)) {
            if (response.body().isSuccess()) {
              isDefaultCard =
                  cards.get(cardPosition).getIsDefault() == 1;
              cards.remove(cardPosition);
              cardAdapter.notifyItemRemoved(cardPosition);
              // With the last card removed this shows the empty-list text instead of the recycler.
              setCardListVisible(!cards.isEmpty());
              if (isDefaultCard && !cards.isEmpty()) {
                selectedCardPosition = 0;
                setDefaultCard(cards.get(selectedCardPosition).getId());
              }
            }else if(response.body().getErrorCode()==464){
              showPaymentPendingDialog();
            } else {
              DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
            }
          }
          // Hidden after every response, successful or not; onFailure hides it on its own.
          DialogUtils.hideProgressDialog();
        }

        @Override
        public void onFailure(@NotNull Call<IsSuccessResponse> call,
                              @NotNull Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(tagId, e);
    }
  }

  /**
   * Reloads cards, gateways, wallet balance, wallet-use flag and gateway-specific UI from the
   * payment server; called at start, after adding a card, after web top-ups, after socket success
   * events and after sending money.
   */
  private void loadPaymentData() {
    DialogUtils.showProgressDialog(this);
    String tagId = "ViewPaymentActivity";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 10);
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("token", preferences.getSessionToken());
      Call<CardsResponse> cardResponseCall =
          ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class).getCards(ApiClient.makeJSONRequestBody(jsonObject));
      cardResponseCall.enqueue(new Callback<CardsResponse>() {

        @Override
        public void onResponse(@NotNull Call<CardsResponse> call,
                               @NotNull Response<CardsResponse> response) {

          if (parseContent.isSuccessful(response)) {
            if (Objects.requireNonNull(response.body()).isSuccess()) {
              // Cleared and refilled in place so cardAdapter and gatewayAdapter keep pointing at
              // the same lists.
              cards.clear();
              cards.addAll(response.body().getCard());
              paymentGateways.clear();
              paymentGateways.addAll(response.body().getPaymentGateway());
              gatewayAdapter.notifyDataSetChanged();
              String walletint =
                  parseContent.decimalTwoDigitFormat.format(response.body().getWallet()) + " " + response.body()
                      .getWalletCurrencyCode();
              tvWalletAmount.setText(walletint);
              walletCurrentBalance=response.body().getWallet();
              // The send-money action appears only when the balance is positive and the user's
              // preferences allow wallet transfers.
              if (response.body().getWallet()>0 && preferences.isWalletTransferAllowed()){
                setActionButton(getResources().getString(R.string.text_send_money), view -> showSendMoneyDialog());
              }
              // Reflects the server flag; a user tap on the switch then goes to setUseWallet
              // through onClick.
              walletSwitch.setChecked(response.body().getIsUseWallet() == 1);
              int cardSize = cards.size();
              if (cardSize > 0) {
                setCardListVisible(true);
                // The first card flagged default becomes selectedCard, and selectCard also redraws
                // the list; the loop stops at that first match.
                for (int i = 0; i < cardSize; i++) {
                  if (1 == cards.get(i).getIsDefault()) {
                    selectCard(i);
                    break;
                  }
                }
              } else {
                setCardListVisible(false);
              }
              // Types 12, 14 and 15 hide the card title and add-card button because their top-ups
              // run in the no-card branch of submitWalletAmount.
              if (response.body().getPaymentGatewayType() == 12
               ||  response.body().getPaymentGatewayType()== 15){
                creditCardTitle.setVisibility(View.GONE);
                btnAddCard.setVisibility(View.GONE);

              } else if (response.body().getPaymentGatewayType()==14){
                creditCardTitle.setVisibility(View.GONE);
                btnAddCard.setVisibility(View.GONE);

                // Resolve the wallet currency; the checkout itself is set up with USD
                CurrencyCode currencyCode=CurrencyCode.AUD;
                CurrencyCode[] currencyCodes=CurrencyCode.values();
                boolean isExists=false;
                for (int i = 0; i < currencyCodes.length; i++) {
                  if (currencyCodes[i].equals(response.body().getWalletCurrencyCode())){
                    isExists=true;
                    break;
                  }
                }
                if (!isExists){
                  currencyCode=CurrencyCode.AUD;
                }else {
                  currencyCode = CurrencyCode.valueOf(response.body().getWalletCurrencyCode());
                }
                // A new checkout object is created and initialised on each reload that reports
                // type 14, replacing any earlier one.
                payPalCheckout = PayPalCheckout
                    .create(getApplication(), PaymentActivity.this, CurrencyCode.USD);
                payPalCheckout.initialize();

              }
            }

          }
          // Runs after both success and unsuccessful responses, so the dialog never outlives a
          // completed reply.
          DialogUtils.hideProgressDialog();
        }

        @Override
        public void onFailure(@NotNull Call<CardsResponse> call,
                              @NotNull Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(tagId, e);
    }
  }

  /**
   * Card adding for gateway ids 11 and 13: fetches an authorization URL and opens it in the web
   * payment activity under request 33, so a successful return reloads cards exactly like
   * AddCardActivity. The body is sent as a map rather than a JSON request body.
   */
  private void startGatewayCardAdd(int gatewayType) {
    DialogUtils.showProgressDialog(this);
    ApiService api =
        ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class);
    HashMap<String, Object> request = new HashMap<>();
    request.put("user_id", preferences.getUserId());
    request.put("token", preferences.getSessionToken());
    request.put("payment_gateway_type", gatewayType);
    request.put("type", 10);

    Call<CardsResponse> tokenRequestCall = api.getCardAuthorizationUrl(request);
    tokenRequestCall.enqueue(new Callback<CardsResponse>() {
      @Override
      public void onResponse(@NotNull Call<CardsResponse> call,
                             Response<CardsResponse> response) {
        DialogUtils.hideProgressDialog();
        // An unsuccessful reply only hides the dialog; nothing else is shown to the user.
        if (response.isSuccessful() && Objects.requireNonNull(response.body()).isSuccess()) {
          Intent intent = new Intent(PaymentActivity.this, PayStackPaymentActivity.class);
          intent.putExtra("authorization_url", response.body().getAuthorizationUrl());
          startActivityForResult(intent, 33);
        }
      }

      @Override
      public void onFailure(@NotNull Call<CardsResponse> call, @NotNull Throwable t) {
        AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
        DialogUtils.hideProgressDialog();
        DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
      }
    });
  }

  /**
   * Opens the wallet history screen with a slide-in transition.
   */
  private void openWalletHistory(){
    startActivity(new Intent(this, WalletHistoryActivity.class));
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * The submit control has two states: the first tap shows the amount input, the second submits.
   * On submit, the input and keyboard are hidden before validation, so an invalid amount needs
   * another tap to re-open the field.
   */
  private void submitWalletAmount(){
    if (llSubmitWalletAmount.getVisibility()==View.VISIBLE){
      setWalletInputVisible(false);
      toggleKeyboard();

      try {
        // With a selected card the first gateway must be 10, 11 or 13; any other id does nothing
        // in this branch. The empty and "0" check guards only this branch.
        if (selectedCard!=null) {
          if (!TextUtils.isEmpty(etWalletAmount.getText().toString()) && !TextUtils.equals(etWalletAmount.getText().toString(), "0")) {
            if (!paymentGateways.isEmpty()){
              if (paymentGateways.get(0).getId()== 10){
                // requestPayment's id-10 path calls stripe.confirmPayment, so it is only entered
                // when stripe exists; otherwise a dialog explains the problem.
                if (stripe!=null){
                  requestPayment(Double.parseDouble(etWalletAmount.getText().toString()),10,false);

                }else{
                  new MessageDialog(this, getString(R.string.msg_error_stripe)) {
                    @Override
                    public void onConfirm() {
                      dismiss();
                    }
                  }.show();
                }

              }else if (paymentGateways.get(0).getId()== 11){
                requestPayment(Double.parseDouble(etWalletAmount.getText().toString()),11,false);

              }else if (paymentGateways.get(0).getId()== 13){
                requestPayment(Double.parseDouble(etWalletAmount.getText().toString()),13,false);

              }
            }
          } else {
            DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
          }
        }else{
          // Without a selected card, ids 12 and 15 go to requestPayment and 14 goes to PayPal
          // checkout; any other id, or no gateway at all, asks the user to add a card.
          if (!paymentGateways.isEmpty()){
            if (paymentGateways.get(0).getId()== 12){
              requestPayment(Double.parseDouble(etWalletAmount.getText().toString()),12,false);

            }else if (paymentGateways.get(0).getId()== 14){
              if (payPalCheckout!=null){
                // A fresh approval listener is set on each submit; approval reports to the server
                // with a null intent id, and sendPaymentIntentToServer then adds the amount itself
                // because the first gateway is 14.
                payPalCheckout.setApprovalListener(new PayPalCheckout.PayPalApprovalListener() {
                  @Override
                  public void onApprove(ApprovalData data) {
                    sendPaymentIntentToServer(null);
                  }

                  @Override
                  public void onCancel() {
                    DialogUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                  }
                });
                // The amount is passed as typed text, so no parse happens on this route.
                payPalCheckout.startCheckout(etWalletAmount.getText().toString());
              }
            }else if (paymentGateways.get(0).getId()== 15){
              requestPayment(Double.parseDouble(etWalletAmount.getText().toString()),15,false);

            } else{
              DialogUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), this);

            }
          }else{
            DialogUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), this);
          }


        }
      }catch (NumberFormatException e){
        DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
      }


    }else{
      setWalletInputVisible(true);
    }


  }

  @Override
  public void onNetworkChanged(boolean isDisconnecting) {
    if (isDisconnecting) {
      dismissInternetDialog();
    } else {
      showNoInternetDialog();
    }
  }

  /**
   * The trip callbacks registered in onResume need no action on this screen.
   */
  @Override
  public void onTripApproved() {

  }

  @Override
  public void onTripDeclined() {

  }

  /**
   * Binds CardAdapter to the shared cards list. Deleting is refused while currentTrip reports a
   * trip number; otherwise a confirmation dialog comes first.
   */
  private void setupCardRecycler() {
    linearLayoutManager=new LinearLayoutManager(this);
    cardRecyclerView = findViewById(R.id.card_recycler_view);
    cardRecyclerView.setHasFixedSize(true);
    cardRecyclerView.setLayoutManager(linearLayoutManager);
    cardAdapter = new CardAdapter(this, cards) {
      @Override
      public void onDeleteClicked(final int position) {
        if (currentTrip.getTripNumber()!=null){
          DialogUtils.showToast(getResources().getString(R.string.error_delete_card),PaymentActivity.this);
        }else {
          confirmDeleteCard(position);
        }
      }

      @Override
      public void onCardSelected(final int position) {
        // Stored before setDefaultCard because that method's callback marks the card at
        // selectedCardPosition.
        selectedCardPosition = position;
        setDefaultCard(cards.get(selectedCardPosition).getId());
      }
    };
    cardRecyclerView.setAdapter(cardAdapter);
  }

  /**
   * Creates the gateway list that loadPaymentData later clears, so it has to run before the first
   * loadPaymentData call and before any click reads paymentGateways.
   */
  private void setupGatewaySpinner() {
    paymentGateways = new ArrayList<>();
    gatewayAdapter = new PaymentGatewayAdapter(PaymentActivity.this, paymentGateways);
    spinnerPaymentGateway.setAdapter(gatewayAdapter);
  }

  /**
   * Handles a socket payload whose first argument is a JSONObject. A true payment_status with
   * action 2 or 1 shows the server's msg when present, or else reloads (action 1 also confirms
   * success); other actions are ignored. Example: {"payment_status":true,"action":1} with no msg
   * reloads and shows the message_code_91 toast.
   */
  private void handlePaymentEvent(final Object[] args, String eventName) {
    JSONObject data = (JSONObject) args[0];
    AppLogger.logDebug(tag, eventName + "--> on -->" + data);

    try {
      if (data.has("payment_status") && data.getBoolean("payment_status")) {
        if (data.has("action") && data.getInt("action") == 2) {
          if (data.has("msg") && !TextUtils.isEmpty(data.getString("msg"))) {
            DialogUtils.showToast(data.getString("msg"), PaymentActivity.this);
          } else {
            loadPaymentData();
          }
        } else if (data.has("action") && data.getInt("action") == 1) {
          if (data.has("msg") && !TextUtils.isEmpty(data.getString("msg"))) {
            DialogUtils.showToast(data.getString("msg"), PaymentActivity.this);
          } else {
            loadPaymentData();
            DialogUtils.showToast(getString(R.string.message_code_91), PaymentActivity.this);
          }
        }
      } else {
        DialogUtils.hideProgressDialog();
        DialogUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Handling is posted to the UI thread because it touches views, toasts and dialogs.
   */
  private void onPaymentEvent(final String eventName,final Object[] args) {
    runOnUiThread(() -> handlePaymentEvent(args, eventName));
  }

  /**
   * Returns early while a send dialog is already showing. Amounts must be above zero and no higher
   * than walletCurrentBalance; with a balance of 25.50, 30 gives the insufficient-funds toast and
   * 20 calls sendWalletMoney(20.0, id).
   */
  private void showSendMoneyDialog() {
    if (walletSendDialog!=null && walletSendDialog.isShowing()){
      return;
    }
    walletSendDialog=new SendMoneyDialog(this) {
      @Override
      public void onCancelClicked() {
        walletSendDialog.dismiss();
      }

      @Override
      public void onSendClicked(String strAmount, String id) {
        if (Double.parseDouble(strAmount)>0){
          if (Double.parseDouble(strAmount)<=walletCurrentBalance){
            sendWalletMoney(Double.parseDouble(strAmount),id);
          }else{
            DialogUtils.showToast(getResources().getString(R.string.msg_insufficient_wallet_amount),PaymentActivity.this);
          }
        }else{
          DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid),PaymentActivity.this);
        }

      }
    };
    walletSendDialog.show();
  }

  /**
   * deleteCard runs only after the user confirms; the dialog is dismissed right after the request
   * is enqueued.
   */
  private void confirmDeleteCard(final int cardPosition){
    new TwoButtonDialog(PaymentActivity.this,getResources().getString(R.string.text_delete_card), getResources().getString(R.string.msg_are_you_sure),getResources().getString(R.string.text_ok),getResources().getString(R.string.text_cancel)){

      @Override
      public void onNegativeClick() {
        dismiss();
      }

      @Override
      public void onPositiveClick() {
        deleteCard(cardPosition);
        dismiss();
      }
    }.show();
  }

  /**
   * Shown for error code 464 on delete; the positive button dismisses and then calls
   * sendEmailToAdmin.
   */
  private void showPaymentPendingDialog(){
    new TwoButtonDialog(PaymentActivity.this,getResources().getString(R.string.text_payment_pending), getResources().getString(R.string.error_code_464),getResources().getString(R.string.text_email),getResources().getString(R.string.text_cancel)){

      @Override
      public void onNegativeClick() {
        dismiss();
      }

      @Override
      public void onPositiveClick() {
        dismiss();
        sendEmailToAdmin();
      }
    }.show();
  }

  /**
   * The fields the user enters go to addWalletWithParams, which can open this dialog again if the
   * server asks for another parameter.
   */
  private void showRequiredParamDialog(String param, String reference){
    new VerifyPaymentDialog(PaymentActivity.this,param,reference){
      @Override
      public void onSubmit(HashMap params) {
        dismiss();
        addWalletWithParams(params);
      }
    }.show();
  }

  /**
   * Connects the shared socket when needed; off before on removes any earlier handler for the same
   * event name, so opening the screen again does not stack duplicate handlers.
   */
  private void listenForPaymentEvents(String eventname) {
    SocketHelper socketHelper = SocketHelper.getInstance();
    if (!socketHelper.isConnected()) {
      socketHelper.connect();
    }
    AppLogger.logDebug(tag, eventname+"--> listen -->" + eventname);
    socketHelper.getSocket().off(eventname);
    socketHelper.getSocket().on(eventname,args -> onPaymentEvent(eventname,args));

  }

  /**
   * Marks cardId as the default on the server; on success all local flags are cleared and only the
   * card at selectedCardPosition is set, so exactly one card is flagged locally.
   */
  private void setDefaultCard(String cardId) {
    DialogUtils.showProgressDialog(PaymentActivity.this);
    String tagId = "ViewPaymentActivity";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 10);
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("card_id", cardId);
      if (!paymentGateways.isEmpty()){
        jsonObject.put("payment_gateway_type",paymentGateways.get(0).getId());
      }

      jsonObject.put("token", preferences.getSessionToken());
      Call<IsSuccessResponse> isSuccessResponseCall =
          ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class)
              .selectCard(ApiClient.makeJSONRequestBody(jsonObject));
      isSuccessResponseCall.enqueue(new Callback<IsSuccessResponse>() {

        @Override
        public void onResponse(@NotNull Call<IsSuccessResponse> call,
                               @NotNull Response<IsSuccessResponse> response) {
          if (parseContent.isSuccessful(response)) {
            if (response.body().isSuccess()) {
              for (Card card : cards) {
                card.setIsDefault(0);
              }
              cards.get(selectedCardPosition).setIsDefault(1);
              selectCard(selectedCardPosition);
              // When opened from an invoice, picking a card is the whole task, so the screen
              // closes once the server accepts it.
              if (isFromInvoice){
                onBackPressed();
              }
            } else {
              DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
            }
          }
          DialogUtils.hideProgressDialog();
        }

        @Override
        public void onFailure(@NotNull Call<IsSuccessResponse> call,
                              @NotNull Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(tagId, e);
    }
  }

  /**
   * notifyDataSetChanged redraws every row, so both the old and the new default card repaint.
   */
  private void selectCard(int selectedCardPos) {
    selectedCard = cards.get(selectedCardPos);
    cardAdapter.notifyDataSetChanged();
  }

  /**
   * Transfers amount to friendId through the default client with type 1. On success the dialog
   * closes and loadPaymentData refreshes the balance; on a server error the dialog stays open so
   * the user can correct the input.
   */
  private void sendWalletMoney(double amount,String friendId){
    DialogUtils.showProgressDialog(this);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 1);
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("friend_id", friendId);
      jsonObject.put("amount", amount);
      ApiClient.getClient().create(ApiService.class).transferWalletAmount(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
          if (parseContent.isSuccessful(response) && response.body().isSuccess()) {
            walletSendDialog.dismiss();
            DialogUtils.showToast(getString(R.string.send_successfully),PaymentActivity.this);
            loadPaymentData();
          } else if (parseContent.isSuccessful(response)) {
            DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
          }
          DialogUtils.hideProgressDialog();
        }
        @Override
        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }


      });
    } catch (JSONException e) {
      AppLogger.logError("ViewPaymentActivity", e);
    }
  }

  /**
   * Adds the session fields to the map collected by VerifyPaymentDialog, changing that map in
   * place, and always tags the request with gateway type 11. A reply can again name a required
   * parameter, which repeats the dialog.
   */
  private void addWalletWithParams(HashMap params) {
    DialogUtils.showProgressDialog(this);
    params.put("user_id", preferences.getUserId());
    params.put("token", preferences.getSessionToken());
    params.put("type", 10);
    params.put("payment_gateway_type", 11);
    ApiClient.getClient(ApiConfig.PAYMENT_BASE_URL).create(ApiService.class).sendWalletRequiredParams(params)
        .enqueue(new Callback<CardsResponse>() {
          @Override
          public void onResponse(Call<CardsResponse> call,
                                 @NotNull Response<CardsResponse> response) {

            DialogUtils.hideProgressDialog();
            if (ParseContent.getInstance().isSuccessful(response)) {
              if (response.body().isSuccess()) {
                walletCurrentBalance=response.body().getWallet();
                tvWalletAmount.setText(String.format("%s %s",
                    parseContent.decimalTwoDigitFormat.format(response.body().getWallet()),
                    response.body().getWalletCurrencyCode()));
                setWalletInputVisible(false);
                DialogUtils.showMessageToast(response.body().getMessage(), PaymentActivity.this);
              } else {
                if (TextUtils.isEmpty(response.body().getRequiredParam())){
                  if (!TextUtils.isEmpty(response.body().getError())){
                    DialogUtils.showToast(response.body().getError(),PaymentActivity.this);
                  }else if (!TextUtils.isEmpty(response.body().getErrorMessage())){
                    DialogUtils.showToast(response.body().getErrorMessage(),PaymentActivity.this);
                  }else {
                    DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                  }
                }else{
                  showRequiredParamDialog(response.body().getRequiredParam(),
                      response.body().getReference());
                }
              }
            }

          }

          @Override
          public void onFailure(Call<CardsResponse> call,
                                Throwable t) {
            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
            DialogUtils.hideProgressDialog();
            DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
          }
        });
  }

  /**
   * Saves the wallet-use choice; success shows nothing and only a server error is reported through
   * its code.
   */
  private void setUseWallet(int useWallet) {
    DialogUtils.showProgressDialog(this);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("user_id", preferences.getUserId());
      jsonObject.put("token", preferences.getSessionToken());
      jsonObject.put("is_use_wallet", useWallet);
      ApiClient.getClient().create(ApiService.class).changeWalletStatus(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call,
                               Response<IsSuccessResponse> response) {
          DialogUtils.hideProgressDialog();
          if (parseContent.isSuccessful(response)) {
            if (!response.body().isSuccess()) {
              DialogUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
            }
          }
        }
        @Override
        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
          AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
          DialogUtils.hideProgressDialog();
          DialogUtils.showHttpErrorToast(PaymentActivity.this, 0, t.getMessage());
        }
      });
    } catch (JSONException e) {
      AppLogger.logError("ViewPaymentActivity", e);
    }
  }

  /**
   * Removes every handler for this event name on the shared socket.
   */
  private void stopListeningPayment(String emitUserId) {
    SocketHelper.getInstance().getSocket().off(emitUserId);
  }

  /**
   * The skip button's label changes to continue when cards appear; hiding the list leaves the
   * label as it is.
   */
  private void setCardListVisible(boolean isVisible){
    if (isVisible){
      noItemTextView.setVisibility(View.GONE);
      cardRecyclerView.setVisibility(View.VISIBLE);
      btnSkip.setText(getResources().getString(R.string.text_continue_or_next));

    }else {
      noItemTextView.setVisibility(View.VISIBLE);
      cardRecyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Showing clears and focuses the field; hiding keeps the typed text, which the PayPal path reads
   * after checkout.
   */
  private void setWalletInputVisible(boolean isVisible){
    if (isVisible){
      llSubmitWalletAmount.setVisibility(View.VISIBLE);
      etWalletAmount.getText().clear();
      etWalletAmount.requestFocus();
      tvWalletAmount.setVisibility(View.GONE);
      tvSubmitWalletAmount.setText(R.string.text_submit);
    }else{
      llSubmitWalletAmount.setVisibility(View.GONE);
      tvWalletAmount.setVisibility(View.VISIBLE);
      tvSubmitWalletAmount.setText(R.string.text_add);
    }
  }

  @Override
  public void onToolbarAction() {
    onBackPressed();
  }

  /**
   * Back first closes an open amount input; otherwise it leaves normally when opened from the
   * drawer or an invoice, and in any other case asks through the exit dialog.
   */
  @Override
  public void onBackPressed() {
    if (llSubmitWalletAmount.getVisibility()==View.VISIBLE){
      setWalletInputVisible(false);
    }else if (isClickInsideDrawer || isFromInvoice) {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    } else {
      showExitDialog(this);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btnWalletHistory) {
      openWalletHistory();
    } else if (id == R.id.btnSkipPayment) {
      // Skipping goes to the main screen when the documents upload status is 1, otherwise to the
      // documents screen.
      if (preferences.getDocumentsUploadStatus() == 1) {
        openMainDrawerActivity();
      } else {
        openDocumentActivity(false);
      }
    } else if (id == R.id.tvSubmitWalletAmount) {
      submitWalletAmount();
    } else if (id == R.id.switchWalletUsed) {
      if (walletSwitch.isChecked()) {
        setUseWallet(1);
      } else {
        setUseWallet(0);
      }
    } else if (id == R.id.btnAddCard) {
      if (!paymentGateways.isEmpty()){
        for(PaymentGateway gateway:paymentGateways){
          if (gateway.getId()==10){
            startActivityForResult(new Intent(this, AddCardActivity.class),
                33);
            break;
          }else if (gateway.getId()==11){
            startGatewayCardAdd(11);
            break;
          }else if (gateway.getId()==13){
            startGatewayCardAdd(13);
            break;
          }
        }
      }
    }
  }

  /**
   * Steps run in a fixed order: cards exists before setupCardRecycler hands it to the adapter, and
   * setupGatewaySpinner creates paymentGateways before loadPaymentData's callback clears it.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment);
    setupToolbar();
    setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);
    btnSkip = findViewById(R.id.btnSkipPayment);
    btnSkip.setOnClickListener(this);
    noItemTextView = findViewById(R.id.tvNoItem);
    creditCardTitle = findViewById(R.id.tvCreditCard);
    btnAddCard = findViewById(R.id.btnAddCard);
    btnAddCard.setOnClickListener(this);
    tvWalletAmount = findViewById(R.id.tvWalletAmount);
    tvSubmitWalletAmount = findViewById(R.id.tvSubmitWalletAmount);
    tvSubmitWalletAmount.setOnClickListener(this);
    llSubmitWalletAmount = findViewById(R.id.llSubmitWalletAmount);
    etWalletAmount = findViewById(R.id.etWalletAmount);
    walletSwitch = (SwitchCompat) findViewById(R.id.switchWalletUsed);
    spinnerPaymentGateway = findViewById(R.id.spinnerPaymentGateWay);
    btnWalletHistory = findViewById(R.id.btnWalletHistory);
    btnWalletHistory.setOnClickListener(this);
    walletSwitch.setOnClickListener(this);
    cards = new ArrayList<>();
    if (getIntent() != null) {
      isClickInsideDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
      isFromInvoice = getIntent().getExtras().getBoolean("is_from_invoice");
      if (isClickInsideDrawer || isFromInvoice) {
        setTitleText(getResources().getString(R.string.text_payments));
        btnSkip.setVisibility(View.GONE);
      }
    }
    actionButton.setTextColor(getResources().getColor(R.color.color_app_button));
    setupCardRecycler();
    setupGatewaySpinner();
    loadPaymentData();
    // The event name is built the same way in onDestroy, so the handler removed there is the one
    // added here.
    String walletEmitterString = "'paytabs_" + preferences.getUserId() + "'";

    listenForPaymentEvents(walletEmitterString);
    // Stripe is set up only when a key is stored; without it, gateway id 10 top-ups show the
    // msg_error_stripe dialog.
    if(!TextUtils.isEmpty(preferences.getStripeKey())) {
      initStripe();
    }

  }

  /**
   * Removes the socket handler so payment events stop reaching this activity once it is destroyed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    String walletEmitterString = "'paytabs_" + preferences.getUserId() + "'";
    stopListeningPayment(walletEmitterString);
  }

  /**
   * Registers this activity as trip and network listener each time it comes to the front.
   */
  @Override
  protected void onResume() {
    super.onResume();
    setTripListener(this);
    setNetworkListener(this);
  }
}
