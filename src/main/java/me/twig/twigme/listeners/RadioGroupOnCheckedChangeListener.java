/*
 * Turns a radio group's checked view id into the chosen child's position, and passes it to the
 * form's callback together with the widget id, the on-click URL and the view given at
 * construction.
 */
package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Tells the form which button of a radio group was chosen, with the group's widget id and
 * on-click URL.
 */
public class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    public interface AfterOnRadioCheckChanged {
        void afterOnCheckChanged(String parentId, String onclickurl, View changedView, int radioIndex);
    }

    private final String parentId;
    private final String onClickUrl;
    private final View view;
    private final AfterOnRadioCheckChanged afterOnRadioCheckChanged;

    public RadioGroupOnCheckedChangeListener(Context context, Activity activity, String parentId, String onClickUrl, View view, AfterOnRadioCheckChanged afterOnRadioCheckChanged) {
        this.parentId = parentId;
        this.onClickUrl = onClickUrl;
        this.view = view;
        this.afterOnRadioCheckChanged = afterOnRadioCheckChanged;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index counts every child of the group, so the third child gives 2. When the check is
        // cleared the id is -1, findViewById returns null and indexOfChild gives -1.
        afterOnRadioCheckChanged.afterOnCheckChanged(parentId, onClickUrl, view, group.indexOfChild(group.findViewById(checkedId)));
    }
}
