/*
 * Builds a dialog with no visible frame whose content is one vertical column: the given image
 * above a white text line. The constructor sets up the window and both views once.
 * setProgressMessage can change the text before or after the dialog is shown, and show() attaches
 * a fresh spin each time the dialog appears.
 */
package me.twig.twigme.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress dialog with no frame: the given image spins in the middle of the screen, with an
 * optional message under it.
 */
public class TransparentProgressDialog extends Dialog {
    private final ImageView imageView;
    private final TextView messageView;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the horizontal position is set here; the vertical place stays the window's default.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        // The transparent window background is what removes the frame, so only the image and the
        // text are seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTitle(null);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setImageResource(resourceIdOfImage);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // The text starts hidden so that an empty line takes no space until a message is set.
        messageView.setVisibility(View.GONE);
        layout.addView(messageView);
        addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setProgressMessage(String message) {
        messageView.setText(message);
        // Null or "" hides the line again; any other text shows it.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is half the image's own width and height, so it turns about its centre. With
        // the lines below that is one full turn every 1000 ms at even speed, repeating without
        // end. Each call builds a new animation, so each show starts again from 0 degrees.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);
    }
}
