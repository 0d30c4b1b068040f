package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * Runs a card action. Placeholder with only the members that the form's files call, so that they
 * compile; the main screen's work writes the class that runs the actions.
 */
public class ActionsListener implements View.OnClickListener {

    private final InputWidgetDataSource action;

    public ActionsListener(Context context, Activity activity, InputWidgetDataSource action, View view) {
        this.action = action;
    }

    public ActionsListener(Context context, Activity activity, InputWidgetDataSource action, boolean longPress, int position, boolean fromMenu, Object extra) {
        this.action = action;
    }

    public void performAction(View view) {
    }

    @Override
    public void onClick(View view) {
        performAction(view);
    }
}
