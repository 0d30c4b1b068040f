package me.twig.twigme.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The metadata of a form's action button, as the server sends it: its type ("UPDATE" or
 * "PAYMENT"), whether it submits the form, and for a payment the gateway set-up and the request
 * that gets an order id.
 */
public class ActionButtonFormWidgetModel {

    @SerializedName("type")
    private String type;

    @SerializedName("submitButton")
    private boolean submitButton;

    @SerializedName("paymentConfig")
    private ActionButtonPaymentConfig paymentConfig;

    @SerializedName("apiDetails")
    private ActionButtonApiDetails actionButtonApiDetails;

    public String getType() {
        return type;
    }

    public boolean isSubmitButton() {
        return submitButton;
    }

    public ActionButtonPaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    public ActionButtonApiDetails getActionButtonApiDetails() {
        return actionButtonApiDetails;
    }

    /**
     * The payment gateway and the labels of the form fields that hold the order id, the payment
     * id and the amount.
     */
    public static class ActionButtonPaymentConfig {

        @SerializedName("type")
        private String type;

        @SerializedName("gatewayID")
        private String gatewayID;

        @SerializedName("fieldMap")
        private FieldMap fieldMap;

        public String getType() {
            return type;
        }

        public String getGatewayID() {
            return gatewayID;
        }

        public FieldMap getFieldMap() {
            return fieldMap;
        }
    }

    /**
     * Labels of the form fields that a payment reads and fills.
     */
    public static class FieldMap {

        @SerializedName("orderId")
        private String orderId;

        @SerializedName("paymentId")
        private String paymentId;

        @SerializedName("amount")
        private String amount;

        public String getOrderId() {
            return orderId;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public String getAmount() {
            return amount;
        }
    }

    /**
     * The request an action button sends.
     */
    public static class ActionButtonApiDetails {

        @SerializedName("url")
        private String url;

        @SerializedName("method")
        private String method;

        @SerializedName("jsonData")
        private JsonObject jsonData;

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public JsonObject getJsonData() {
            return jsonData;
        }
    }
}
