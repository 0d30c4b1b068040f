// Stand-in for the rich text editor library (android-rteditor): what the editors need from the
// app (its context, the screen and where images are kept).
package me.twig.rte.rteditor.api;

import android.content.Context;

public class RTApi {
    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Context getContext() {
        return context;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
