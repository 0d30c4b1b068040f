/*
 * Runs a payment flow started from a form action button whose payment config names the form fields
 * for order ID, payment ID and amount. handlePaymentActionType reads those fields and picks a step
 * from which ones are filled in. With neither ID it asks the button's API for a new order ID; with
 * only an order ID it starts the payment action; with both it reports the payment as made and may
 * submit the form. submitAndRefetchFormAndProceedPayment instead clears the order ID and submits
 * the form while the button's value is set to true. Both methods act only when the config type is
 * "RAZOR_PAY" and all three field names are present.
 */
package me.twig.twigme.helpers;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.listeners.ActionsListener;
import me.twig.twigme.models.ActionButtonFormWidgetModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

public class FormActionButtonPaymentType {
    ActionButtonFormWidget actionButtonFormWidget;
    InteractionActivity interactionActivity;

    public FormActionButtonPaymentType(InteractionActivity interactionActivity, ActionButtonFormWidget actionButtonFormWidget) {
        this.interactionActivity = interactionActivity;
        this.actionButtonFormWidget = actionButtonFormWidget;
    }

    /**
     * Records the button title in the activity's initiatedPaymentWithLabel before submitting. The
     * widget value is true only for the duration of submitAction and is reset to false straight
     * after, so later reads of the button see it as unset.
     */
    public void submitAndRefetchFormAndProceedPayment() {
        ActionButtonFormWidgetModel.ActionButtonPaymentConfig paymentConfig = actionButtonFormWidget.getActionButtonFormWidgetModel().getPaymentConfig();

        if (paymentConfig.getType().equals("RAZOR_PAY") && paymentConfig.getFieldMap() != null && paymentConfig.getFieldMap().getOrderId() != null &&
                paymentConfig.getFieldMap().getPaymentId() != null && paymentConfig.getFieldMap().getAmount() != null) {
            // Fields are found by label, using the label names from the config's field map.
            View orderIdView = interactionActivity.getViewFromProperty("label", paymentConfig.getFieldMap().getOrderId(), true);

            // Only an EditText is cleared; any other widget type keeps its value.
            if (orderIdView instanceof EditText) {
                // Clear old order_id
                ((EditText) orderIdView).setText("");
            }

            interactionActivity.initiatedPaymentWithLabel = actionButtonFormWidget.getTitle();
            actionButtonFormWidget.setWidgetValue(true);
            interactionActivity.submitAction(false, true);
            actionButtonFormWidget.setWidgetValue(false);
        }
    }

    public void handlePaymentActionType() {
        ActionButtonFormWidgetModel.ActionButtonPaymentConfig paymentConfig = actionButtonFormWidget.getActionButtonFormWidgetModel().getPaymentConfig();

        if (paymentConfig.getType().equals("RAZOR_PAY") && paymentConfig.getFieldMap() != null && paymentConfig.getFieldMap().getOrderId() != null &&
                paymentConfig.getFieldMap().getPaymentId() != null && paymentConfig.getFieldMap().getAmount() != null) {
            View orderIdView = interactionActivity.getViewFromProperty("label", paymentConfig.getFieldMap().getOrderId(), true);
            String orderIdValue = interactionActivity.getValueFromWidget(orderIdView, false);

            View paymentIdView = interactionActivity.getViewFromProperty("label", paymentConfig.getFieldMap().getPaymentId(), true);
            String paymentIdValue = interactionActivity.getValueFromWidget(paymentIdView, false);

            // Both ID fields must be EditText, because the order ID fetched later is written into
            // the order field as text. Otherwise only a toast is shown and the amount is never
            // read.
            if (orderIdView instanceof EditText && paymentIdView instanceof EditText) {
                View amountView = interactionActivity.getViewFromProperty("label", paymentConfig.getFieldMap().getAmount(), true);
                String amountValue = interactionActivity.getValueFromWidget(amountView, false);

                // The amount field must parse as a number. It is sent in the currency's smallest
                // unit, rounded to the nearest unit: "12.5" becomes "1250".
                double amountValueInDouble;
                try {
                    amountValueInDouble = Double.parseDouble(amountValue);
                } catch (NumberFormatException | NullPointerException e) {
                    Utils.showToast(interactionActivity, interactionActivity.getString(R.string.msg_invalid_value));
                    return;
                }
                String valueWhichWillBeSentToApi = String.valueOf(Math.round(amountValueInDouble * 100));

                // The branch depends on which IDs are non-blank, and whitespace-only text counts
                // as blank. A payment ID with no order ID matches none of the three branches, so
                // the call then does nothing.
                if ((orderIdValue == null || orderIdValue.trim().length() == 0) && (paymentIdValue == null || paymentIdValue.trim().length() == 0)) {
                    getRazorPayOrderIdFromServer(orderIdView, paymentIdView, paymentConfig.getGatewayID(), actionButtonFormWidget.getActionButtonFormWidgetModel().getActionButtonApiDetails(),
                            valueWhichWillBeSentToApi, amountValue, paymentConfig.getFieldMap().getPaymentId());
                } else if ((orderIdValue != null && orderIdValue.trim().length() > 0) && (paymentIdValue == null || paymentIdValue.trim().length() == 0)) {
                    createRazorPayAction(paymentConfig.getGatewayID(), orderIdValue, valueWhichWillBeSentToApi, amountValue, paymentConfig.getFieldMap().getPaymentId());
                } else if ((orderIdValue != null && orderIdValue.trim().length() > 0) && (paymentIdValue != null && paymentIdValue.trim().length() > 0)) {
                    Utils.showToast(interactionActivity, interactionActivity.getString(R.string.yourPaymentAlreadyMade));
                    Utils.showToast(interactionActivity, interactionActivity.getString(R.string.yourPaymentIdIs, paymentIdValue));

                    // When both IDs are present no new payment starts. The form is submitted only
                    // if the button is configured as a submit button.
                    if (actionButtonFormWidget.getActionButtonFormWidgetModel().isSubmitButton()) {
                        interactionActivity.submitAction(false, false);
                    }
                }
            } else {
                Utils.showToast(interactionActivity, interactionActivity.getString(R.string.orderIdAndPaymentIdFieldShouldBeOfTypeEditText));
            }
        }
    }

    /**
     * Shows progress, then sends the button's API request with the amount added to its data block.
     * On success it expects data.order_id in the JSON reply. The order ID is written into the form
     * field before the payment action starts, so a later tap with that field filled goes straight
     * to the payment step instead of fetching a new order.
     */
    private void getRazorPayOrderIdFromServer(View orderIdView, View paymentIdView, String keyId, ActionButtonFormWidgetModel.ActionButtonApiDetails actionButtonApiDetails, String valueWhichWillBeSentToApi, String amountValue, String paymentIdFiledName) {
        interactionActivity.showScanProgress(true);
        String jsonData = getOrderIdJsonData(actionButtonApiDetails.getJsonData(), valueWhichWillBeSentToApi);

        TwigmeAPI.fetch(interactionActivity, actionButtonApiDetails.getUrl(), actionButtonApiDetails.getMethod(), jsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                // Progress is hidden first so that it also ends when parsing the reply throws.
                try {
                    interactionActivity.showScanProgress(false);
                    JSONObject jsonObject = new JSONObject(callResult.getResponseText());

                    if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("order_id")) {
                        setOrderIdInFormOrderIdField(orderIdView, jsonObject.getJSONObject("data").getString("order_id"));
                        createRazorPayAction(keyId, jsonObject.getJSONObject("data").getString("order_id"), valueWhichWillBeSentToApi, amountValue, paymentIdFiledName);
                    } else {
                        Utils.showToast(interactionActivity, interactionActivity.getString(R.string.orderIdNotReceivedFromServer));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(interactionActivity, interactionActivity.getString(R.string.orderIdNotReceivedFromServer));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                interactionActivity.showScanProgress(false);
                Utils.showToast(interactionActivity, interactionActivity.getString(R.string.errorInReopeningScreen));
            }
        });
    }

    /**
     * Puts the amount in smallest units as "amount" inside the "data" object of the configured
     * request body and returns the whole body as a string. For amount "1250" and body {"data":{}}
     * it returns {"data":{"amount":"1250"}}. The Gson object is changed in place, so each call
     * overwrites the previous amount. With no "data" member, or on an exception, it returns null.
     */
    private String getOrderIdJsonData(JsonObject objectFromJsonString, String valueWhichWillBeSentToApi) {
        try {
            if (objectFromJsonString.has("data")) {
                objectFromJsonString.getAsJsonObject("data").addProperty("amount", valueWhichWillBeSentToApi);
                return objectFromJsonString.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setOrderIdInFormOrderIdField(View orderIdView, String orderId) {
        if (orderIdView instanceof EditText) {
            ((EditText) orderIdView).setText(orderId);
        }
    }

    /**
     * Writes only into an EditText; any other view is left unchanged.
     */
    private void setPaymentIdInFormPaymentIdField(View paymentIdView, String paymentId) {
        if (paymentIdView instanceof EditText) {
            ((EditText) paymentIdView).setText(paymentId);
        }
    }

    /**
     * Packs the gateway key, order ID, currency INR, the amount in smallest units and the amount
     * as entered (for display) into JSON, then hands it to an ActionsListener as a RAZORPAY
     * action. The data source also carries the button's submit flag, the payment ID field name and
     * the return-only-payment-ID setting. Any exception is only printed.
     */
    private void createRazorPayAction(String keyId, String orderIdValue, String valueWhichWillBeSentToApi, String amountValue, String paymentIdFiledName) {
        try {
            JSONObject razorPayJsonObject = new JSONObject();
            razorPayJsonObject.put("keyId", keyId);
            razorPayJsonObject.put("order_id", orderIdValue);
            razorPayJsonObject.put("currency", "INR");
            razorPayJsonObject.put("amount", valueWhichWillBeSentToApi);
            razorPayJsonObject.put("displayAmount", amountValue);

            InputWidgetDataSource razorPayInputWidgetDataSource = new InputWidgetDataSource();
            razorPayInputWidgetDataSource.setActionType("RAZORPAY");
            razorPayInputWidgetDataSource.setData(razorPayJsonObject.toString());

            razorPayInputWidgetDataSource.setSubmitFormAfterPayment(actionButtonFormWidget.getActionButtonFormWidgetModel().isSubmitButton());
            razorPayInputWidgetDataSource.setReturnOnlyPaymentId(true);
            razorPayInputWidgetDataSource.setPaymentIdFieldName(paymentIdFiledName);

            ActionsListener actionsListener = new ActionsListener(interactionActivity, interactionActivity, razorPayInputWidgetDataSource, false, -1, false, null);
            actionsListener.performAction(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
