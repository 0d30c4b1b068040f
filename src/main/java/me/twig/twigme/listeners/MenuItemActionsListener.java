package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * Runs a page action that the top bar shows as a menu item, as ActionsListener runs it.
 */
public class MenuItemActionsListener implements MenuItem.OnMenuItemClickListener {
    private final Context context;
    private final Activity activity;
    private final InputWidgetDataSource action;

    public MenuItemActionsListener(Context context, Activity activity, InputWidgetDataSource action) {
        this.context = context;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        new ActionsListener(context, activity, action, false, -1, false, null).performAction(null);
        return true;
    }
}
