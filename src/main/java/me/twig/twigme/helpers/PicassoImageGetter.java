/*
 * Hands Html an empty LevelListDrawable right away for each image source and lets Picasso fill it
 * later; when the bitmap arrives the drawable takes the image and its size, and the text is set
 * again so the line is laid out anew. A failed load leaves the placeholder empty.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the images of HTML text with Picasso; each shows in the TextView once it has loaded.
 */
public class PicassoImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public PicassoImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Its bounds start empty, so the image takes no space in the text until it loads.
        final LevelListDrawable holder = new LevelListDrawable();
        Picasso.with(context).load(source).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                holder.setLevel(1);
                // Setting the same text makes the TextView measure the image spans again with the
                // new bounds.
                textView.setText(textView.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        return holder;
    }
}
