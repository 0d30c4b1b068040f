package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Tells the form when a check box changes: either a box with an on-click URL (with the id of its
 * widget), or a "select all" box with the ids of the boxes it switches.
 */
public class CheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public interface AfterOnCheckBoxChanged {
        void afterOnCheckChanged(String onclickurl, String[] ids, View view, boolean isChecked);

        void afterOnCheckChanged(String parentId, String onclickurl, View view, boolean isChecked);
    }

    private final String parentId;
    private final String onClickUrl;
    private final String[] ids;
    private final View view;
    private final AfterOnCheckBoxChanged afterOnCheckBoxChanged;

    /**
     * A "select all" box that switches the boxes with these ids.
     */
    public CheckBoxOnCheckedChangeListener(Context context, Activity activity, String[] ids, View view, AfterOnCheckBoxChanged afterOnCheckBoxChanged) {
        this.parentId = null;
        this.onClickUrl = null;
        this.ids = ids;
        this.view = view;
        this.afterOnCheckBoxChanged = afterOnCheckBoxChanged;
    }

    /**
     * A box of the widget parentId whose change posts the form to onClickUrl.
     */
    public CheckBoxOnCheckedChangeListener(Context context, Activity activity, String parentId, String onClickUrl, View view, AfterOnCheckBoxChanged afterOnCheckBoxChanged) {
        this.parentId = parentId;
        this.onClickUrl = onClickUrl;
        this.ids = null;
        this.view = view;
        this.afterOnCheckBoxChanged = afterOnCheckBoxChanged;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (ids != null) {
            afterOnCheckBoxChanged.afterOnCheckChanged(onClickUrl, ids, view, isChecked);
        } else {
            afterOnCheckBoxChanged.afterOnCheckChanged(parentId, onClickUrl, view, isChecked);
        }
    }
}
