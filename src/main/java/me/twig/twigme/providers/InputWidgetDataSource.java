/*
 * Describes one interactive action or input widget as read from JSON. Gson fills each field from
 * the key in its annotation, and the field initializers stand whenever a key is absent. The
 * getters and setters read or replace those values with no checks or copying. The type nests
 * inside itself through the actions key, so one action can carry sub-actions to any depth, and it
 * refers to card, input, attribute, search and API-context models. Because it implements
 * Serializable, Java serialization writes the whole object graph, which needs every referenced
 * object to be serializable as well.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InteractionAttributesModel;
import me.twig.twigme.models.SearchActionModel;

/**
 * No constructor is declared, so the implicit no-argument one runs when Gson builds an instance.
 * That keeps the initializers below, such as withBorder true and wid -1, in place for keys the
 * JSON leaves out.
 */
public class InputWidgetDataSource implements Serializable {

    /**
     * Private fields like this one are reachable from outside only through their accessors. Gson
     * still sets them by reflection during parsing.
     */
    @SerializedName("askForConfirmation")
    private boolean askForConfirmation;

    @SerializedName("confirmationMessage")
    private String confirmationMessage;

    /**
     * Has the same type as the enclosing class, so nested actions are parsed recursively. The
     * field stays null when the key is missing. getInputWidgetDataSources returns this array
     * itself, so a caller that changes its elements changes this object.
     */
    @SerializedName("actions")
    private InputWidgetDataSource[] inputWidgetDataSources;

    /**
     * Public, so it can be written directly as well as through setAutorun. Both paths change the
     * same field.
     */
    @SerializedName("autorun")
    public boolean autorun;

    @SerializedName("saveAsDraft")
    public boolean saveAsDraft;

    @SerializedName("icon")
    public String icon;

    /**
     * Carries no annotation. Under Gson's default naming it is bound to a key spelled exactly like
     * the field, and it pairs with nextValue.
     */
    public String nextIcon;

    @SerializedName("title")
    public String title;

    @SerializedName("actionType")
    public String actionType;

    @SerializedName("actionNative")
    public String actionNative;

    @SerializedName("actionUrl")
    public String actionUrl;

    @SerializedName("method")
    public String method;

    @SerializedName("toggleTitle")
    public String toggleTitle;

    @SerializedName("toggleIcon")
    public String toggleIcon;

    @SerializedName("position")
    public String position;

    @SerializedName("scantitle")
    public String scanTitle;

    /**
     * Declared as String, so the JSON must carry a string at this key. An object or array value
     * makes Gson fail the whole parse.
     */
    @SerializedName("data")
    public String data;

    /**
     * Input definitions for the widget; null when the key is absent. getInputs hands back this
     * array without copying it.
     */
    @SerializedName("inputs")
    public InputWidgetDataModel[] inputs;

    /**
     * Unannotated like nextIcon. Both isNextValue and getNextValue return this one field, so the
     * two always agree.
     */
    public boolean nextValue;

    /**
     * targetJsondata, targetActionUrl and targetMethod are three separate raw strings. This class
     * neither parses nor links them.
     */
    @SerializedName("targetJsondata")
    public String targetJsondata;

    @SerializedName("targetActionUrl")
    public String targetActionUrl;

    @SerializedName("targetMethod")
    public String targetMethod;

    /**
     * openActionUrl, openActionMethod and openActionJsondata form a second URL, method and body
     * group, kept apart from the target group above.
     */
    @SerializedName("openActionUrl")
    public String openActionUrl;

    @SerializedName("openActionMethod")
    public String openActionMethod;

    @SerializedName("openActionJsondata")
    public String openActionJsondata;

    /**
     * Starts false, as do the other explicitly false flags below, so an absent key reads as false
     * through its getter.
     */
    @SerializedName("longPressSendDateTime")
    private boolean longPressSendDateTime = false;

    @SerializedName("bgColor")
    private String bgColor;

    /**
     * Starts true, so JSON that omits withBorder still reads as true through getWithBorder. Only
     * an explicit false turns it off.
     */
    @SerializedName("withBorder")
    private boolean withBorder = true;

    /**
     * Starts true. getVisibility reports true unless the JSON sends false or setVisibility changes
     * it.
     */
    @SerializedName("visibility")
    private boolean visibility = true;

    @SerializedName("callOnCardClick")
    private String callOnCardClick;

    @SerializedName("helpInformation")
    private String helpInformation;

    /**
     * Starts true, so isSubmitFetch returns true when the key is missing.
     */
    @SerializedName("submitFetch")
    private boolean submitFetch = true;

    /**
     * The JSON key is isShowInDayView while the field and accessors use showInDayView. Renaming
     * the field keeps parsing intact only if the annotation string still holds the key.
     */
    @SerializedName("isShowInDayView")
    private boolean showInDayView = false;

    @SerializedName("toggleSendOnlyData")
    private boolean toggleSendOnlyData = false;

    @SerializedName("fetchOnSamePage")
    private boolean fetchOnSamePage = false;

    /**
     * The JSON key saveOffline fills offlineMode, which is public and also has isOfflineMode and
     * setOfflineMode.
     */
    @SerializedName("saveOffline")
    public boolean offlineMode = false;

    /**
     * The snake-case key label_color maps to labelColor.
     */
    @SerializedName("label_color")
    private String labelColor;

    /**
     * The attributes key maps to interactionAttributes; null when absent.
     */
    @SerializedName("attributes")
    public InteractionAttributesModel interactionAttributes;

    @SerializedName("tableId")
    public String tableId;

    @SerializedName("tableCardId")
    public String tableCardId;

    /**
     * A primitive int, so an absent cardID reads as 0 through getClickedCardId. A non-numeric JSON
     * value makes Gson throw during parsing.
     */
    @SerializedName("cardID")
    public int clickedCardId;

    /**
     * Package-private, so classes in this package can reach it directly as well as through
     * getCardModel and setCardModel.
     */
    @SerializedName("cardDetails")
    CardModel cardModel;

    /**
     * Starts at -1 rather than 0, so an absent wid reads as -1 through getWid.
     */
    @SerializedName("wid")
    private int wid = -1;

    @SerializedName("submitTitle")
    private String submitTitle;

    @SerializedName("cancelTitle")
    private String cancelTitle;

    @SerializedName("payData")
    private String payData;

    /**
     * Package-private like cardModel, and also exposed through getApiContext and setApiContext.
     */
    @SerializedName("apiContext")
    APIContext apiContext;

    @SerializedName("geoFenceData")
    private String geoFenceData;

    @SerializedName("submitType")
    public String submitType;

    /**
     * Nested search model; stays null when the key is missing.
     */
    @SerializedName("searchData")
    private SearchActionModel searchData;

    @SerializedName("sendTimeZone")
    private boolean sendTimeZone;

    /**
     * The snake-case key and field are exposed as getDoNotStoreInHistory and
     * setDoNotStoreInHistory.
     */
    @SerializedName("do_not_store_in_history")
    private boolean do_not_store_in_history;

    /**
     * Starts false. The field is public and also has accessors, so direct writes skip
     * setReturnOnlyPaymentId.
     */
    @SerializedName("returnOnlyPaymentId")
    public boolean returnOnlyPaymentId = false;

    public boolean isReturnOnlyPaymentId() {
        return returnOnlyPaymentId;
    }

    public void setReturnOnlyPaymentId(boolean returnOnlyPaymentId) {
        this.returnOnlyPaymentId = returnOnlyPaymentId;
    }

    /**
     * Starts true, so without the key isSubmitFormAfterPayment reports true.
     */
    @SerializedName("submitFormAfterPayment")
    public boolean submitFormAfterPayment = true;

    public boolean isSubmitFormAfterPayment() {
        return submitFormAfterPayment;
    }

    public void setSubmitFormAfterPayment(boolean submitFormAfterPayment) {
        this.submitFormAfterPayment = submitFormAfterPayment;
    }

    /**
     * Null when the key is absent, since no initializer is given.
     */
    @SerializedName("paymentIdFieldName")
    public String paymentIdFieldName;

    public String getPaymentIdFieldName() {
        return paymentIdFieldName;
    }

    public void setPaymentIdFieldName(String paymentIdFieldName) {
        this.paymentIdFieldName = paymentIdFieldName;
    }

    @SerializedName("fromTableType")
    public String fromTableType;

    public String getFromTableType() {
        return fromTableType;
    }

    public void setFromTableType(String fromTableType) {
        this.fromTableType = fromTableType;
    }

    /**
     * Has no annotation and starts false. Under Gson's default naming a key spelled like the field
     * would set it.
     */
    private boolean checkAndInsertOfflineCardInteraction = false;

    public boolean isCheckAndInsertOfflineCardInteraction() {
        return checkAndInsertOfflineCardInteraction;
    }

    public void setCheckAndInsertOfflineCardInteraction(boolean checkAndInsertOfflineCardInteraction) {
        this.checkAndInsertOfflineCardInteraction = checkAndInsertOfflineCardInteraction;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public APIContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(APIContext apiContext) {
        this.apiContext = apiContext;
    }

    public CardModel getCardModel() {
        return cardModel;
    }

    public void setCardModel(CardModel cardModel) {
        this.cardModel = cardModel;
    }

    public int getClickedCardId() {
        return clickedCardId;
    }

    public void setClickedCardId(int clickedCardId) {
        this.clickedCardId = clickedCardId;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public InteractionAttributesModel getInteractionAttributes() {
        return interactionAttributes;
    }

    public void setInteractionAttributes(InteractionAttributesModel interactionAttributes) {
        this.interactionAttributes = interactionAttributes;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableCardId() {
        return tableCardId;
    }

    public void setTableCardId(String tableCardId) {
        this.tableCardId = tableCardId;
    }

    /**
     * Declared among the accessors, but still bound to the disable key. It starts as the implicit
     * false.
     */
    @SerializedName("disable")
    private boolean disable;

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isLongPressSendDateTime() {
        return longPressSendDateTime;
    }

    public void setLongPressSendDateTime(boolean longPressSendDateTime) {
        this.longPressSendDateTime = longPressSendDateTime;
    }

    public boolean isFetchOnSamePage() {
        return fetchOnSamePage;
    }

    public void setFetchOnSamePage(boolean fetchOnSamePage) {
        this.fetchOnSamePage = fetchOnSamePage;
    }

    public boolean isToggleSendOnlyData() {
        return toggleSendOnlyData;
    }

    public void setToggleSendOnlyData(boolean toggleSendOnlyData) {
        this.toggleSendOnlyData = toggleSendOnlyData;
    }

    public boolean isShowInDayView() {
        return showInDayView;
    }

    public void setShowInDayView(boolean showInDayView) {
        this.showInDayView = showInDayView;
    }

    public boolean isSubmitFetch() {
        return submitFetch;
    }

    public void setSubmitFetch(boolean submitFetch) {
        this.submitFetch = submitFetch;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }


    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * The key disableBack maps to backDisable, which starts false.
     */
    @SerializedName("disableBack")
    private boolean backDisable = false;

    public boolean isBackDisable() {
        return backDisable;
    }

    public void setBackDisable(boolean backDisable) {
        this.backDisable = backDisable;
    }

    public String getSubmitTitle() {
        return submitTitle;
    }

    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    /**
     * Starts false, so isShowCancel reports false unless the JSON sends true.
     */
    @SerializedName("showCancel")
    private boolean showCancel = false;

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public String getGeoFenceData() {
        return geoFenceData;
    }

    public void setGeoFenceData(String geoFenceData) {
        this.geoFenceData = geoFenceData;
    }

    /**
     * Uses the get prefix rather than is, like getWithBorder, getSendTimeZone and
     * getDoNotStoreInHistory. Callers must look these up by those exact names.
     */
    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean getWithBorder() {
        return withBorder;
    }

    public void setWithBorder(boolean withBorder) {
        this.withBorder = withBorder;
    }

    public String getCallOnCardClick() {
        return callOnCardClick;
    }

    public void setCallOnCardClick(String callOnCardClick) {
        this.callOnCardClick = callOnCardClick;
    }

    public String getHelpInformation() {
        return helpInformation;
    }

    public void setHelpInformation(String helpInformation) {
        this.helpInformation = helpInformation;
    }

    public SearchActionModel getSearchData() {
        return searchData;
    }

    public void setSearchData(SearchActionModel searchData) {
        this.searchData = searchData;
    }

    /**
     * Returns the implicit false when the JSON leaves sendTimeZone out.
     */
    public boolean getSendTimeZone() {
        return sendTimeZone;
    }

    public void setSendTimeZone(boolean sendTimeZone) {
        this.sendTimeZone = sendTimeZone;
    }

    public boolean getDoNotStoreInHistory() {
        return do_not_store_in_history;
    }

    public void setDoNotStoreInHistory(boolean do_not_store_in_history) {
        this.do_not_store_in_history = do_not_store_in_history;
    }

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public void setConfirmationMessage(String confirmationMessage) {
        this.confirmationMessage = confirmationMessage;
    }

    public boolean isAskForConfirmation() {
        return askForConfirmation;
    }

    public void setAskForConfirmation(boolean askForConfirmation) {
        this.askForConfirmation = askForConfirmation;
    }

    /**
     * Returns the nested action array without copying; null when the actions key was absent.
     */
    public InputWidgetDataSource[] getInputWidgetDataSources() {
        return inputWidgetDataSources;
    }

    /**
     * Stores the given reference as is. Passing null clears the nested actions.
     */
    public void setInputWidgetDataSources(InputWidgetDataSource[] inputWidgetDataSources) {
        this.inputWidgetDataSources = inputWidgetDataSources;
    }

    /**
     * Returns the same field as getNextValue further down.
     */
    public boolean isNextValue() {
        return nextValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionNative() {
        return actionNative;
    }

    public void setActionNative(String actionNative) {
        this.actionNative = actionNative;
    }

    public String getToggleTitle() {
        return toggleTitle;
    }

    public void setToggleTitle(String toggleTitle) {
        this.toggleTitle = toggleTitle;
    }

    public String getToggleIcon() {
        return toggleIcon;
    }

    public void setToggleIcon(String toggleIcon) {
        this.toggleIcon = toggleIcon;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getScanTitle() {
        return scanTitle;
    }

    public void setScanTitle(String scanTitle) {
        this.scanTitle = scanTitle;
    }

    public InputWidgetDataModel[] getInputs() {
        return inputs;
    }

    public void setInputs(InputWidgetDataModel[] inputs) {
        this.inputs = inputs;
    }

    public boolean isAutorun() {
        return autorun;
    }

    public void setAutorun(boolean autorun) {
        this.autorun = autorun;
    }

    public String getNextIcon() {
        return nextIcon;
    }

    /**
     * Duplicates isNextValue; both read nextValue.
     */
    public boolean getNextValue() {
        return nextValue;
    }

    public void setNextValue(boolean nextValue) {
        this.nextValue = nextValue;
    }

    /**
     * Replaces nextIcon with no check; null is accepted.
     */
    public void setNextIcon(String nextIcon) {
        this.nextIcon = nextIcon;
    }

    public String getTargetActionUrl() {
        return targetActionUrl;
    }

    public void setTargetActionUrl(String targetActionUrl) {
        this.targetActionUrl = targetActionUrl;
    }

    public String getTargetMethod() {
        return targetMethod;
    }

    public void setTargetMethod(String targetMethod) {
        this.targetMethod = targetMethod;
    }

    public String getTargetJsondata() {
        return targetJsondata;
    }

    public void setTargetJsondata(String targetJsondata) {
        this.targetJsondata = targetJsondata;
    }

    public boolean isSaveAsDraft() {
        return saveAsDraft;
    }

    public void setSaveAsDraft(boolean saveAsDraft) {
        this.saveAsDraft = saveAsDraft;
    }

    public String getOpenActionUrl() {
        return openActionUrl;
    }

    public void setOpenActionUrl(String openActionUrl) {
        this.openActionUrl = openActionUrl;
    }

    public String getOpenActionMethod() {
        return openActionMethod;
    }

    public void setOpenActionMethod(String openActionMethod) {
        this.openActionMethod = openActionMethod;
    }

    public String getOpenActionJsondata() {
        return openActionJsondata;
    }

    public void setOpenActionJsondata(String openActionJsondata) {
        this.openActionJsondata = openActionJsondata;
    }

}
