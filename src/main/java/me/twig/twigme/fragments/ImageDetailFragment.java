/*
 * Shows one image as a page with a read-only caption and an optional row of action buttons.
 * newInstance stores the url, caption and the actions (as Gson JSON) in the argument bundle, and
 * onCreate unpacks them. onCreateView binds the views and builds the action buttons.
 * onActivityCreated loads the image, fills the caption and wires the tap that slides the
 * caption-and-actions overlay in and out; the image is loaded only when the hosting activity is
 * ImageDetailActivity.
 */
package me.twig.twigme.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.twig.twigme.R;
import me.twig.twigme.activities.ImageDetailActivity;
import me.twig.twigme.listeners.ActionsListener;
import me.twig.twigme.providers.InputWidgetDataSource;

public class ImageDetailFragment extends Fragment{

    /**
     * Argument key for the image url; the actions JSON uses the literal key "actions" in both
     * newInstance and onCreate.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private static final String IMAGE_DATA_CAPTION = "";
    private String mImageUrl;
    private String mImageCaptionString;
    private ImageView mImageView;
    private LinearLayout lin_actions_and_caption;
    private ScrollView lin_img_caption;
    private TextView txt_img_caption;
    private ProgressBar progress_bar;
    /**
     * Null when no actions were passed; then no buttons are built, and the overlay survives only
     * if a caption exists.
     */
    private InputWidgetDataSource[] actions  = null;

    /**
     * Factory method to generate a new instance of the fragment given an image url.
     *
     * @param imageUrl     The image url to load
     * @return A new instance of fragment ImageDetailFragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String caption,
                                                  InputWidgetDataSource[] actions) {
        final ImageDetailFragment f= new ImageDetailFragment();
        final Bundle args= new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putString(IMAGE_DATA_CAPTION, caption);
        if (actions != null) {
            args.putString("actions", new Gson().toJson(actions));
        }
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields fall back to null when no arguments were set.
        mImageUrl= (getArguments() != null) ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        mImageCaptionString = (getArguments() != null) ? getArguments().getString(IMAGE_DATA_CAPTION) : null;
        String json = (getArguments() != null) ? getArguments().getString("actions") : null;
        if (json != null) {
            actions = new Gson().fromJson(json, InputWidgetDataSource[].class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v= inflater.inflate(R.layout.fragment_image_detail, container, false);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mImageView= (ImageView) v.findViewById(R.id.imageView);
        lin_actions_and_caption = (LinearLayout) v.findViewById(R.id.lin_actions_and_caption);
        lin_img_caption = (ScrollView) v.findViewById(R.id.lin_img_caption);
        txt_img_caption = (TextView) v.findViewById(R.id.txt_img_caption);

        // The overlay is removed only when there are neither actions nor a caption; a caption
        // alone keeps it so the text can be shown.
        if (actions != null) {
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.actions_ll);
            setActions(actions, ll);
        } else {
            if (mImageCaptionString == null) {
                lin_actions_and_caption.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load the image only when hosted by ImageDetailActivity
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            Picasso picasso = Picasso.with(getActivity());
            // A url equal to the literal "ic_action_description" selects the bundled icon without
            // a spinner; any other value is loaded through Picasso with the spinner shown.
            // mImageUrl must be non-null here because equals is called on it.
            if (mImageUrl.equals("ic_action_description")) {
                progress_bar.setVisibility(View.GONE);
                picasso.load(R.mipmap.ic_action_description).into(mImageView);
            } else {
                progress_bar.setVisibility(View.VISIBLE);
                // Both outcomes hide the spinner, so a failed load does not leave it running.
                picasso.load(mImageUrl).into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress_bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress_bar.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The caption is shown as plain text in the scroll area; without one, that area is hidden
        // while the overlay may still hold action buttons.
        if (mImageCaptionString != null) {
            lin_img_caption.setVisibility(View.VISIBLE);
            txt_img_caption.setText(mImageCaptionString);
        } else {
            lin_img_caption.setVisibility(View.GONE);
        }


        // Tapping the image hides a visible overlay by sliding it down its own height while fading
        // out over 500 ms and marking it GONE at the end. A hidden overlay is instead made VISIBLE
        // at animation start and slid back to 0 at full opacity.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lin_actions_and_caption.getVisibility() == View.VISIBLE) {
                    lin_actions_and_caption.animate().translationY(lin_actions_and_caption.getHeight()).alpha(0.0f)
                            .setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE waits for the end of the animation so the slide-out is seen.
                            lin_actions_and_caption.setVisibility(View.GONE);
                        }
                    });
                } else {
                    lin_actions_and_caption.animate().translationY(0.0f).alpha(1.0f).setDuration(500)

                            .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // Set at the start because a GONE view is not drawn during the
                            // slide-in.
                            lin_actions_and_caption.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one Button per action, appended in array order, as in the dialog variant. A
     * resolvable mipmap icon gives a 24 dp square button with 8 dp margins (48 px and 16 px at
     * density 2.0), an unresolvable icon name gives its title at 14 sp, and no icon gives its
     * title at 15 sp. Each button gets an ActionsListener for its action.
     */
    private void setActions(final InputWidgetDataSource[] actions, LinearLayout linearLayout) {
        for (final InputWidgetDataSource inputWidgetData : actions) {
            Button textViewIcon = new Button(getActivity());
            if (inputWidgetData.icon != null) {
                if (inputWidgetData.toggleIcon != null) {
                    // setNextIcon receives the toggle icon on the same object that is passed to
                    // the button's ActionsListener.
                    inputWidgetData.setNextIcon(inputWidgetData.toggleIcon);
                }
                int id = getActivity().getResources().getIdentifier(inputWidgetData.icon, "mipmap", getActivity().getPackageName());
                if (id != 0) {
                    textViewIcon.setBackground(ContextCompat.getDrawable(getActivity(), id));
                    // Zeroing both sets of minimums stops the Button's default minimum size from
                    // overriding the 24 dp box.
                    textViewIcon.setMinHeight(0);
                    textViewIcon.setMinWidth(0);
                    textViewIcon.setMinimumHeight(0);
                    textViewIcon.setMinimumWidth(0);
                    textViewIcon.setPadding(5, 5, 5, 5);
                    // reset width and height
                    double scale = getActivity().getResources().getDisplayMetrics().density;
                    int widthAndHeight = (int) (   24.0 * scale);
                    int margin = (int) (8.0 * scale);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
                    params.setMargins(margin, margin, margin, margin);
                    textViewIcon.setLayoutParams(params);
                    textViewIcon.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    textViewIcon.setText(inputWidgetData.title);
                    textViewIcon.setTextSize(14);
                    textViewIcon.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    textViewIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.md_deep_orange_400));
                }
            } else {
                textViewIcon.setText(inputWidgetData.title);
                textViewIcon.setTextSize(15);
                textViewIcon.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                textViewIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.md_deep_orange_400));
            }
            linearLayout.addView(textViewIcon);
            textViewIcon.setOnClickListener(new ActionsListener(getContext(), getActivity(), inputWidgetData, textViewIcon));
        }
    }
}
