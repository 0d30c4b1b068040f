/*
 * Carries one card from a card page response to the screens that draw it, and to ActionsListener,
 * which reads its id. Server fields come in through Gson, matched by field name or by the
 * @SerializedName key, and the page can change many of them later through setters. The fields
 * after the javadoc are display state. The three nested classes hold the "cardMeta", "cardHeader"
 * and "cardFooter" objects and are Serializable, so they travel with the card.
 * offlineUnSyncDataOnCard is transient and is dropped whenever the card is serialized.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * A card of a card page, as the server sends it (Gson; a key the JSON omits leaves its field at
 * its default), with the display state the page sets on it. Kept in intents and offline copies,
 * so every field the server sends is Serializable.
 */
public class CardModel implements Serializable {
    /**
     * Strings such as this one stay null when the JSON leaves out the key; nothing here gives them
     * a default.
     */
    private String tagId;
    private String cardType;
    private String title;
    private String titleIcon;
    private String subTitle;
    /**
     * showContent, showHeader and isBusiness are strings, not booleans, so an absent key reads as
     * null rather than false.
     */
    private String showContent;
    private String content;
    private String youTubeUrl;
    private String youTubeThumbnailUrl;
    private String videoUrl;
    /**
     * The three image arrays are filled independently; nothing in this class keeps
     * imageThumbsUrls, imageUrls and imageCaptions the same length.
     */
    private String[] imageThumbsUrls;
    private String[] imageUrls;
    private String url;
    private String method;
    private String cardsJsonUrl;
    private String showHeader;
    private String backgroundImageUrl;
    private String latLong;
    private String address;
    private String[] imageCaptions;
    /**
     * The JSON key "actions" fills this array, while the field and its getter keep the longer
     * name. Each element is an action of the kind ActionsListener runs.
     */
    @SerializedName("actions")
    private InputWidgetDataSource[] inputWidgetDataSources;
    /**
     * imageActions, groupActions, upperGroupActions, lowerGroupActions and verticalActions are
     * separate arrays, each null when its key is absent.
     */
    private InputWidgetDataSource[] imageActions;
    private boolean shifted;
    private String validity;
    private boolean fullWidthCard;
    private String cardIcon;
    private String cardColor;
    private String ctUrl;
    private String ctMethod;
    private String ctJsonData;
    private String margin;
    private String jsonData;
    private String isBusiness;
    private String data;
    /**
     * Read from the "cardHeader" object; null when the card has none.
     */
    @SerializedName("cardHeader")
    private CardHeaderModel cardHeaderModel;
    @SerializedName("cardFooter")
    private CardFooterModel cardFooterModel;
    private String carouselPlaceHolderMessage;
    /**
     * Numbers that are absent from the JSON read as 0, so this count and the two percentages below
     * start at 0 unless the server or the page sets them.
     */
    private int carouselCardNumberOfVisibleColumns;
    private int cardPercentageWidth;
    private int cardPercentageHeight;
    private InputWidgetDataSource[] groupActions;
    private String layoutType;
    private LabelsModel[] labels;
    private String qrData;
    private String commentsSection;
    private int locTracCheckLastNPoints;
    private String sections;
    private String moreContent;
    private InputWidgetDataSource[] upperGroupActions;
    private InputWidgetDataSource[] lowerGroupActions;
    private boolean textCardHorizontal;
    private String lIndicatorColor;
    /**
     * Gson reads this from a key spelled exactly like the field, and its getter and setter keep
     * the same spelling.
     */
    private String toplndicatorColor;
    private String titleSize;
    private String chartData;
    private String cardInteraction;
    private InputWidgetDataSource[] verticalActions;
    private boolean verticalActionsCardType;
    private int vActionsDefVisible;
    private boolean expandCollapseType;
    private boolean cardExpand;
    private String timeLineActive;
    private boolean showMoreLessLowerCards;
    private String wfMetaData;
    private int cardInTabTableIndex;
    /**
     * The JSON key "saveOffline" fills this; isSaveCardOffline and setSaveCardOffline read and
     * write it.
     */
    @SerializedName("saveOffline")
    private boolean saveCardOffline;
    /**
     * ActionsListener.openForm sends this as the form's "cardID" extra when the card is known. An
     * absent key leaves 0, and 0 is then what the form gets.
     */
    private int cardId;
    private boolean titleOnlyCard;
    private int wid;
    /**
     * The "cardMeta" object. There is no setter, so only Gson or deserialization fills it.
     */
    @SerializedName("cardMeta")
    private CardMetaModel cardMetaModel;
    /**
     * These five values are read from the card object itself. CardMetaModel holds fields with the
     * same names from "cardMeta", and the two sets are filled separately, so they can differ.
     */
    private String startDate;
    private String endDate;
    private String status;
    private String statusColor;
    private boolean critical;
    private String extraData;
    private String titleSubtitleAlign;
    /**
     * What the page sets on each card for showing it; none of it comes from the server.
     */
    private boolean isShowActions;
    private int columns;
    private boolean samePage;
    private boolean retainState;
    private boolean workflowTaskView;
    private boolean workflowTaskSubmissionView;
    /**
     * Starts true, unlike every other flag here. The no-argument constructor runs this initializer
     * before Gson sets fields, so it stays true when nothing sets it.
     */
    private boolean workflowTaskSubmissionViewAndShowEditAction = true;
    private boolean inTimeLineView;
    private boolean reduceChartCardHeight;
    /**
     * Starts at -1, both through Gson and through the long constructor, and stays -1 until the
     * page calls setTabPageNumber.
     */
    private int tabPageNumber = -1;
    private boolean flatLayout;
    private boolean showFlatLayoutWithBorder;
    /**
     * Both Java serialization and Gson skip transient fields, so a card that comes back from an
     * intent or from JSON has this null and it must be set again.
     */
    private transient SyncDataModel offlineUnSyncDataOnCard;

    /**
     * Gson builds cards through this constructor, which is what lets the initializers of the
     * display fields take effect.
     */
    public CardModel() {
    }

    /**
     * Sets the first twenty fields, in the order they are declared, from its arguments. Every
     * other field keeps its default, including true for
     * workflowTaskSubmissionViewAndShowEditAction and -1 for tabPageNumber.
     */
    public CardModel(String tagId, String cardType, String title, String titleIcon, String subTitle, String showContent, String content, String youTubeUrl, String youTubeThumbnailUrl, String videoUrl, String[] imageThumbsUrls, String[] imageUrls, String url, String method, String cardsJsonUrl, String showHeader, String backgroundImageUrl, String latLong, String address, String[] imageCaptions) {
        this.tagId = tagId;
        this.cardType = cardType;
        this.title = title;
        this.titleIcon = titleIcon;
        this.subTitle = subTitle;
        this.showContent = showContent;
        this.content = content;
        this.youTubeUrl = youTubeUrl;
        this.youTubeThumbnailUrl = youTubeThumbnailUrl;
        this.videoUrl = videoUrl;
        this.imageThumbsUrls = imageThumbsUrls;
        this.imageUrls = imageUrls;
        this.url = url;
        this.method = method;
        this.cardsJsonUrl = cardsJsonUrl;
        this.showHeader = showHeader;
        this.backgroundImageUrl = backgroundImageUrl;
        this.latLong = latLong;
        this.address = address;
        this.imageCaptions = imageCaptions;
    }

    /**
     * tagId has no setter; only the long constructor, Gson or deserialization fills it.
     */
    public String getTagId() {
        return tagId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public String getYouTubeThumbnailUrl() {
        return youTubeThumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Array getters return the stored array itself, not a copy, so writing into it changes this
     * card.
     */
    public String[] getImageThumbsUrls() {
        return imageThumbsUrls;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCardsJsonUrl() {
        return cardsJsonUrl;
    }

    public String getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(String showHeader) {
        this.showHeader = showHeader;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getAddress() {
        return address;
    }

    public String[] getImageCaptions() {
        return imageCaptions;
    }

    public InputWidgetDataSource[] getInputWidgetDataSources() {
        return inputWidgetDataSources;
    }

    /**
     * Array setters store the given array as it is, so a later change to the caller's array shows
     * in the card.
     */
    public void setInputWidgetDataSources(InputWidgetDataSource[] inputWidgetDataSources) {
        this.inputWidgetDataSources = inputWidgetDataSources;
    }

    public InputWidgetDataSource[] getImageActions() {
        return imageActions;
    }

    public void setImageActions(InputWidgetDataSource[] imageActions) {
        this.imageActions = imageActions;
    }

    public boolean isShifted() {
        return shifted;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public boolean isFullWidthCard() {
        return fullWidthCard;
    }

    public void setFullWidthCard(boolean fullWidthCard) {
        this.fullWidthCard = fullWidthCard;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public void setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
    }

    public String getCardColor() {
        return cardColor;
    }

    public void setCardColor(String cardColor) {
        this.cardColor = cardColor;
    }

    public String getCtUrl() {
        return ctUrl;
    }

    public void setCtUrl(String ctUrl) {
        this.ctUrl = ctUrl;
    }

    public String getCtMethod() {
        return ctMethod;
    }

    public void setCtMethod(String ctMethod) {
        this.ctMethod = ctMethod;
    }

    public String getCtJsonData() {
        return ctJsonData;
    }

    public void setCtJsonData(String ctJsonData) {
        this.ctJsonData = ctJsonData;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    public void setIsBusiness(String isBusiness) {
        this.isBusiness = isBusiness;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public CardHeaderModel getCardHeaderModel() {
        return cardHeaderModel;
    }

    public void setCardHeaderModel(CardHeaderModel cardHeaderModel) {
        this.cardHeaderModel = cardHeaderModel;
    }

    public CardFooterModel getCardFooterModel() {
        return cardFooterModel;
    }

    public void setCardFooterModel(CardFooterModel cardFooterModel) {
        this.cardFooterModel = cardFooterModel;
    }

    public String getCarouselPlaceHolderMessage() {
        return carouselPlaceHolderMessage;
    }

    public void setCarouselPlaceHolderMessage(String carouselPlaceHolderMessage) {
        this.carouselPlaceHolderMessage = carouselPlaceHolderMessage;
    }

    public int getCarouselCardNumberOfVisibleColumns() {
        return carouselCardNumberOfVisibleColumns;
    }

    public void setCarouselCardNumberOfVisibleColumns(int carouselCardNumberOfVisibleColumns) {
        this.carouselCardNumberOfVisibleColumns = carouselCardNumberOfVisibleColumns;
    }

    public int getCardPercentageWidth() {
        return cardPercentageWidth;
    }

    public void setCardPercentageWidth(int cardPercentageWidth) {
        this.cardPercentageWidth = cardPercentageWidth;
    }

    public int getCardPercentageHeight() {
        return cardPercentageHeight;
    }

    public void setCardPercentageHeight(int cardPercentageHeight) {
        this.cardPercentageHeight = cardPercentageHeight;
    }

    public InputWidgetDataSource[] getGroupActions() {
        return groupActions;
    }

    public void setGroupActions(InputWidgetDataSource[] groupActions) {
        this.groupActions = groupActions;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public LabelsModel[] getLabels() {
        return labels;
    }

    public void setLabels(LabelsModel[] labels) {
        this.labels = labels;
    }

    public String getQrData() {
        return qrData;
    }

    public void setQrData(String qrData) {
        this.qrData = qrData;
    }

    public String getCommentsSection() {
        return commentsSection;
    }

    public void setCommentsSection(String commentsSection) {
        this.commentsSection = commentsSection;
    }

    public int getLocTracCheckLastNPoints() {
        return locTracCheckLastNPoints;
    }

    public void setLocTracCheckLastNPoints(int locTracCheckLastNPoints) {
        this.locTracCheckLastNPoints = locTracCheckLastNPoints;
    }

    public String getSections() {
        return sections;
    }

    public void setSections(String sections) {
        this.sections = sections;
    }

    public String getMoreContent() {
        return moreContent;
    }

    public void setMoreContent(String moreContent) {
        this.moreContent = moreContent;
    }

    public InputWidgetDataSource[] getUpperGroupActions() {
        return upperGroupActions;
    }

    public void setUpperGroupActions(InputWidgetDataSource[] upperGroupActions) {
        this.upperGroupActions = upperGroupActions;
    }

    public InputWidgetDataSource[] getLowerGroupActions() {
        return lowerGroupActions;
    }

    public void setLowerGroupActions(InputWidgetDataSource[] lowerGroupActions) {
        this.lowerGroupActions = lowerGroupActions;
    }

    public boolean isTextCardHorizontal() {
        return textCardHorizontal;
    }

    public void setTextCardHorizontal(boolean textCardHorizontal) {
        this.textCardHorizontal = textCardHorizontal;
    }

    public String getlIndicatorColor() {
        return lIndicatorColor;
    }

    public void setlIndicatorColor(String lIndicatorColor) {
        this.lIndicatorColor = lIndicatorColor;
    }

    public String getToplndicatorColor() {
        return toplndicatorColor;
    }

    public void setToplndicatorColor(String toplndicatorColor) {
        this.toplndicatorColor = toplndicatorColor;
    }

    public String getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(String titleSize) {
        this.titleSize = titleSize;
    }

    public String getChartData() {
        return chartData;
    }

    public void setChartData(String chartData) {
        this.chartData = chartData;
    }

    public String getCardInteraction() {
        return cardInteraction;
    }

    public void setCardInteraction(String cardInteraction) {
        this.cardInteraction = cardInteraction;
    }

    public InputWidgetDataSource[] getVerticalActions() {
        return verticalActions;
    }

    public void setVerticalActions(InputWidgetDataSource[] verticalActions) {
        this.verticalActions = verticalActions;
    }

    public boolean isVerticalActionsCardType() {
        return verticalActionsCardType;
    }

    public void setVerticalActionsCardType(boolean verticalActionsCardType) {
        this.verticalActionsCardType = verticalActionsCardType;
    }

    public int getvActionsDefVisible() {
        return vActionsDefVisible;
    }

    public void setvActionsDefVisible(int vActionsDefVisible) {
        this.vActionsDefVisible = vActionsDefVisible;
    }

    public boolean isExpandCollapseType() {
        return expandCollapseType;
    }

    public void setExpandCollapseType(boolean expandCollapseType) {
        this.expandCollapseType = expandCollapseType;
    }

    public boolean isCardExpand() {
        return cardExpand;
    }

    public void setCardExpand(boolean cardExpand) {
        this.cardExpand = cardExpand;
    }

    public String getTimeLineActive() {
        return timeLineActive;
    }

    public void setTimeLineActive(String timeLineActive) {
        this.timeLineActive = timeLineActive;
    }

    public boolean isShowMoreLessLowerCards() {
        return showMoreLessLowerCards;
    }

    public void setShowMoreLessLowerCards(boolean showMoreLessLowerCards) {
        this.showMoreLessLowerCards = showMoreLessLowerCards;
    }

    public String getWfMetaData() {
        return wfMetaData;
    }

    public void setWfMetaData(String wfMetaData) {
        this.wfMetaData = wfMetaData;
    }

    public int getCardInTabTableIndex() {
        return cardInTabTableIndex;
    }

    public void setCardInTabTableIndex(int cardInTabTableIndex) {
        this.cardInTabTableIndex = cardInTabTableIndex;
    }

    public boolean isSaveCardOffline() {
        return saveCardOffline;
    }

    public void setSaveCardOffline(boolean saveCardOffline) {
        this.saveCardOffline = saveCardOffline;
    }

    /**
     * Returns the id set by Gson or by setCardId, and 0 when neither has set one.
     */
    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public boolean isTitleOnlyCard() {
        return titleOnlyCard;
    }

    public void setTitleOnlyCard(boolean titleOnlyCard) {
        this.titleOnlyCard = titleOnlyCard;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public CardMetaModel getCardMetaModel() {
        return cardMetaModel;
    }

    /**
     * Reads the top-level "startDate", not the one in cardMeta; getCardMetaModel().getStartDate()
     * gives that one.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    /**
     * The top-level "critical" flag, false when absent, which is kept apart from
     * CardMetaModel.isCritical().
     */
    public boolean isCritical() {
        return critical;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setTitleSubtitleAlign(String titleSubtitleAlign) {
        this.titleSubtitleAlign = titleSubtitleAlign;
    }

    /**
     * The getter drops the "is" of the field's name, while the setter keeps it as
     * setIsShowActions.
     */
    public boolean isShowActions() {
        return isShowActions;
    }

    public void setIsShowActions(boolean isShowActions) {
        this.isShowActions = isShowActions;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSamePage(boolean samePage) {
        this.samePage = samePage;
    }

    public void setRetainState(boolean retainState) {
        this.retainState = retainState;
    }

    public boolean isWorkflowTaskView() {
        return workflowTaskView;
    }

    public void setWorkflowTaskView(boolean workflowTaskView) {
        this.workflowTaskView = workflowTaskView;
    }

    public boolean isWorkflowTaskSubmissionView() {
        return workflowTaskSubmissionView;
    }

    public void setWorkflowTaskSubmissionView(boolean workflowTaskSubmissionView) {
        this.workflowTaskSubmissionView = workflowTaskSubmissionView;
    }

    /**
     * True unless something has set it to false, because of the initializer on the field.
     */
    public boolean isWorkflowTaskSubmissionViewAndShowEditAction() {
        return workflowTaskSubmissionViewAndShowEditAction;
    }

    public void setWorkflowTaskSubmissionViewAndShowEditAction(boolean workflowTaskSubmissionViewAndShowEditAction) {
        this.workflowTaskSubmissionViewAndShowEditAction = workflowTaskSubmissionViewAndShowEditAction;
    }

    public void setInTimeLineView(boolean inTimeLineView) {
        this.inTimeLineView = inTimeLineView;
    }

    public void setReduceChartCardHeight(boolean reduceChartCardHeight) {
        this.reduceChartCardHeight = reduceChartCardHeight;
    }

    public void setTabPageNumber(int tabPageNumber) {
        this.tabPageNumber = tabPageNumber;
    }

    public boolean isFlatLayout() {
        return flatLayout;
    }

    public void setFlatLayout(boolean flatLayout) {
        this.flatLayout = flatLayout;
    }

    public boolean isShowFlatLayoutWithBorder() {
        return showFlatLayoutWithBorder;
    }

    public void setShowFlatLayoutWithBorder(boolean showFlatLayoutWithBorder) {
        this.showFlatLayoutWithBorder = showFlatLayoutWithBorder;
    }

    /**
     * Null after any trip through an intent or through Gson, since the field is transient; callers
     * must handle null.
     */
    public SyncDataModel getOfflineUnSyncDataOnCard() {
        return offlineUnSyncDataOnCard;
    }

    public void setOfflineUnSyncDataOnCard(SyncDataModel offlineUnSyncDataOnCard) {
        this.offlineUnSyncDataOnCard = offlineUnSyncDataOnCard;
    }

    /**
     * A workflow card's schedule and state ("cardMeta"), which the Gantt view and the task tabs
     * read.
     */
    public static class CardMetaModel implements Serializable {
        /**
         * Dates and status are kept as the strings the server sends; nothing here parses or checks
         * them.
         */
        private String startDate;
        private String endDate;
        private String status;
        /**
         * Also a string, so a value such as "40" is not turned into a number here.
         */
        private String percentCompleted;
        /**
         * False when the "cardMeta" object leaves out the key.
         */
        private boolean critical;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStatus() {
            return status;
        }

        public String getPercentCompleted() {
            return percentCompleted;
        }

        public boolean isCritical() {
            return critical;
        }
    }

    /**
     * The header line above a card's body ("cardHeader").
     */
    public static class CardHeaderModel implements Serializable {
        /**
         * Both are null when "cardHeader" omits them; a card with no "cardHeader" at all has a
         * null header object instead.
         */
        private String title;
        private String subTitle;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /**
     * The footer line below a card's body ("cardFooter").
     */
    public static class CardFooterModel implements Serializable {
        /**
         * Null when the "cardFooter" object omits it.
         */
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
