package me.twig.twigme.helpers;

/**
 * What a caller hands to TwigmeAPI.fetch with a request and gets back with its CallResult: the
 * click that started it and how to treat the reply. Unless told otherwise, TwigmeAPI shows a
 * failure's message as a toast.
 */
public class APILocalHelper {
    private boolean autoRefresh;
    private boolean showToastMessage = true;
    private String horizontalFilterClickUrl;
    private String onClickUrl;
    private String onClickId;

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isShowToastMessage() {
        return showToastMessage;
    }

    public void setShowToastMessage(boolean showToastMessage) {
        this.showToastMessage = showToastMessage;
    }

    public String getHorizontalFilterClickUrl() {
        return horizontalFilterClickUrl;
    }

    public void setHorizontalFilterClickUrl(String horizontalFilterClickUrl) {
        this.horizontalFilterClickUrl = horizontalFilterClickUrl;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public void setOnClickUrl(String onClickUrl) {
        this.onClickUrl = onClickUrl;
    }

    public String getOnClickId() {
        return onClickId;
    }

    public void setOnClickId(String onClickId) {
        this.onClickId = onClickId;
    }
}
