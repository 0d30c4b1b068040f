// Stand-in for the maker's image crop library (me.twig.crop): builds a crop request for an
// image and hands it to the device's crop screen (Android's "com.android.camera.action.CROP"
// intent), which writes the cropped image to the output URI and answers the request code.
package me.twig.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {
    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop withAspect(int x, int y) {
        cropIntent.putExtra("aspectX", x);
        cropIntent.putExtra("aspectY", y);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(cropIntent, requestCode);
    }
}
