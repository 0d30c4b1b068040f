// Stand-in for the rich text editor library (android-rteditor): where the editors keep image
// files, in the app's external or internal files folder.
package me.twig.rte.rteditor.api;

import android.content.Context;

import java.io.File;

public class RTMediaFactoryImpl {
    private final File folder;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        File base = externalStorage ? context.getExternalFilesDir(null) : null;
        folder = new File(base != null ? base : context.getFilesDir(), "images");
    }

    public File getImageFolder() {
        return folder;
    }
}
