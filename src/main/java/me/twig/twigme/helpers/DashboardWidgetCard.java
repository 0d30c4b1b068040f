package me.twig.twigme.helpers;

import android.content.Context;

import androidx.cardview.widget.CardView;

import me.twig.twigme.models.DashboardWidgetsModel;

/**
 * A dashboard widget tile: a card that keeps the widget it shows, for its click.
 */
public class DashboardWidgetCard extends CardView {
    private DashboardWidgetsModel.DashboardWidget dashboardWidget;

    public DashboardWidgetCard(Context context) {
        super(context);
    }

    public DashboardWidgetsModel.DashboardWidget getDashboardWidget() {
        return dashboardWidget;
    }

    public void setDashboardWidget(DashboardWidgetsModel.DashboardWidget dashboardWidget) {
        this.dashboardWidget = dashboardWidget;
    }
}
