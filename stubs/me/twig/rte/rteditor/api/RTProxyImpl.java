// Stand-in for the rich text editor library (android-rteditor): the screen that hosts the
// editors.
package me.twig.rte.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {
    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
