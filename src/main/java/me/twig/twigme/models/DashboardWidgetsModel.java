package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * The widget tiles of a dashboard report ("widgets" of a list response), and whether the report
 * shows only them.
 */
public class DashboardWidgetsModel {
    @SerializedName("showOnlyWidgets")
    private boolean showOnlyWidgets;

    @SerializedName("widgets")
    private DashboardWidget[] dashboardWidgets;

    public boolean isShowOnlyWidgets() {
        return showOnlyWidgets;
    }

    public DashboardWidget[] getDashboardWidgets() {
        return dashboardWidgets;
    }

    /**
     * A tile: its texts, colour and image, and by its type (TABLE_CHART, MY_TASKS, MY_PROJECTS,
     * FORM_INTERACTION, FORM_SUBMISSIONS) the page it opens; the form ones name their form in
     * params.
     */
    public static class DashboardWidget {
        @SerializedName("title")
        private String title;

        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("type")
        private String type;

        @SerializedName("color")
        private String color;

        @SerializedName("image")
        private String image;

        @SerializedName("params")
        private WidgetParams params;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public WidgetParams getParams() {
            return params;
        }
    }

    public static class WidgetParams {
        @SerializedName("formId")
        private String formId;

        public String getFormId() {
            return formId;
        }
    }
}
