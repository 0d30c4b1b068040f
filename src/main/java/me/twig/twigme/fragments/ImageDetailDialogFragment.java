/*
 * Shows one image in a full-width dialog with an editable caption and an optional row of action
 * buttons, and reports the edited caption back to the caller. newInstance packs the url, caption,
 * id, file-type flag and the actions (as Gson JSON) into the argument bundle, and onCreate unpacks
 * them into fields. onViewCreated then binds the views, builds the action buttons, starts the
 * image load and wires the click handlers. setOkayButtonPressedListener must be called before the
 * user can press okay, because the okay handler calls the listener directly.
 */
package me.twig.twigme.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.twig.twigme.R;
import me.twig.twigme.listeners.ActionsListener;
import me.twig.twigme.providers.InputWidgetDataSource;

public class ImageDetailDialogFragment extends DialogFragment {

    /**
     * Argument-bundle keys shared by newInstance and onCreate; the actions JSON uses the literal
     * key "actions" in both places, so renaming only one side drops the actions.
     */
    private static final String IMAGE_URL = "image_url";
    private static final String IMAGE_CAPTION = "image_data_caption";
    private static final String FILE_TYPE = "file_type";
    private static final String IMAGE_ID = "image_id";
    private String mImageUrl;
    private String mImageCaptionString;
    private Long mId;
    /**
     * When true, the bundled description icon is shown instead of loading mImageUrl, and the
     * progress bar stays hidden.
     */
    private boolean mFileType;
    private ImageView mImageView;
    private LinearLayout lin_actions_and_caption;
    private ScrollView lin_img_caption;
    private TextView txt_img_caption;
    private ProgressBar progress_bar;
    Button okay;
    Button cancel;
    /**
     * Receives the trimmed caption and mId when okay is pressed; it is set only through
     * setOkayButtonPressedListener.
     */
    private OnOkayButtonListener onOkayButtonListener;
    private EditText edt_image_caption;
    /**
     * Stays null when no actions were passed, in which case onViewCreated hides the whole
     * actions-and-caption container instead of building buttons.
     */
    private InputWidgetDataSource[] actions  = null;
    int position = -1;

    public void setOkayButtonPressedListener(OnOkayButtonListener listener){
        onOkayButtonListener = listener;
        return;
    }

    /**
     * Runs once the dialog window exists and stretches it to the full screen width while letting
     * its height follow the content; getDialog returns null when the fragment is embedded rather
     * than shown as a dialog, hence the check.
     */
    @Override
    public void onStart(){
        super.onStart();

        Dialog dialog = getDialog();

        // safety check
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Image Factory
     *
     * @param imageUrl The url of the image to load
     * @param caption  The optional caption of the image
     * @param actions  list of icons
     * @param id       used to track images
     * @param fileType boolean value indicates the type of file
     * @return A new instance of fragment ImageDetailDialogFragment.
     */

    public static ImageDetailDialogFragment newInstance(String imageUrl, String caption,
                                                        InputWidgetDataSource[] actions, Long id,
                                                        boolean fileType) {
        // The actions array travels as a JSON string and is parsed back in onCreate; a null array
        // leaves the key out, so onCreate keeps actions null. The id is stored with putLong, which
        // unboxes it, so it must not be null.
        ImageDetailDialogFragment fragment = new ImageDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putString(IMAGE_CAPTION, caption);
        args.putLong(IMAGE_ID, id);
        args.putBoolean(FILE_TYPE, fileType);
        if (actions != null) {
            args.putString("actions", new Gson().toJson(actions));
        }
        fragment.setArguments(args);
        return fragment;
    }

    public ImageDetailDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value falls back to null or false when no arguments were set, for example when the
        // fragment is created through the empty constructor.
        mImageUrl = (getArguments() != null) ? getArguments().getString(IMAGE_URL) : null;
        mImageCaptionString = (getArguments() != null) ? getArguments().getString(IMAGE_CAPTION) : null;
        mId = (getArguments() != null) ? getArguments().getLong(IMAGE_ID) : null;
        mFileType = (getArguments() != null) ? getArguments().getBoolean(FILE_TYPE) : false;
        String json = (getArguments() != null) ? getArguments().getString("actions") : null;
        if (json != null) {
            actions = new Gson().fromJson(json, InputWidgetDataSource[].class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_dialog_detail, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);;
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        lin_actions_and_caption = (LinearLayout) view.findViewById(R.id.lin_actions_and_caption);
        lin_img_caption = (ScrollView) view.findViewById(R.id.lin_img_caption);
        txt_img_caption = (TextView) view.findViewById(R.id.txt_img_caption);

        edt_image_caption = (EditText) view.findViewById(R.id.edt_image_caption);
        okay = (Button) view.findViewById(R.id.okay);
        cancel = (Button) view.findViewById(R.id.cancel);

        if (actions != null) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.actions_ll);
            setActions(actions, ll);
        } else {
            lin_actions_and_caption.setVisibility(View.GONE);
        }

        Picasso picasso = Picasso.with(getActivity());
        // File-type entries show a fixed local icon, so no spinner is needed; other entries load
        // mImageUrl through Picasso with the spinner visible until the load finishes.
        if (mFileType) {
            progress_bar.setVisibility(View.GONE);
            picasso.load(R.mipmap.ic_action_description).into(mImageView);
        } else {
            progress_bar.setVisibility(View.VISIBLE);
            // Both callbacks hide the spinner, so a failed load leaves an empty image rather than
            // an endless spinner.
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

        // On focus, the cursor is placed after the current caption text.
        edt_image_caption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    edt_image_caption.setSelection(edt_image_caption.getText().length());
                }
            }
        });

        // A given caption prefills the edit field; otherwise the caption scroll area is hidden.
        if (mImageCaptionString != null) {
            edt_image_caption.setText(mImageCaptionString);
        } else {
                lin_img_caption.setVisibility(View.GONE);
            }



        // Tapping the image toggles the overlay: when visible, it slides down by its own height
        // (120 px for a 120 px tall overlay) while fading out over 500 ms, then becomes GONE; when
        // hidden, it is made VISIBLE as the reverse animation starts and slides back to
        // translation 0 at full opacity.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lin_actions_and_caption.getVisibility() == View.VISIBLE) {
                    lin_actions_and_caption.animate().translationY(lin_actions_and_caption.getHeight()).alpha(0.0f)
                            .setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE is set only after the animation ends so the slide and fade stay
                            // visible; setting it earlier would make the overlay vanish at once.
                            lin_actions_and_caption.setVisibility(View.GONE);
                        }
                    });
                } else {
                    lin_actions_and_caption.animate().translationY(0.0f).alpha(1.0f).setDuration(500).setListener(new
                                                                                                                          AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The overlay must be VISIBLE when the animation starts, since a GONE
                            // view is not drawn and the slide-in would not be seen.
                            lin_actions_and_caption.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is trimmed before it is reported, so "  sunset " arrives as "sunset"
                // and a caption of only spaces arrives empty; the dialog closes after the listener
                // returns.
                onOkayButtonListener.OnOkayButtonClicked(edt_image_caption.getText().toString().trim(), mId);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Builds one Button per action and appends it to linearLayout in array order. An icon name
     * that resolves to a mipmap gives a 24 dp square icon button with 8 dp margins. An icon name
     * with no such resource (getIdentifier returns 0) falls back to the title as 14 sp text, and
     * no icon gives the title as 15 sp text. Every button gets an ActionsListener holding its
     * action and the button itself.
     */
    private void setActions(final InputWidgetDataSource[] actions, LinearLayout linearLayout) {
        for (final InputWidgetDataSource inputWidgetData : actions) {
            Button textViewIcon = new Button(getActivity());
            if (inputWidgetData.icon != null) {
                if (inputWidgetData.toggleIcon != null) {
                    // The toggle icon is handed to setNextIcon on the same object that the
                    // button's ActionsListener later receives.
                    inputWidgetData.setNextIcon(inputWidgetData.toggleIcon);
                }
                int id = getActivity().getResources().getIdentifier(inputWidgetData.icon, "mipmap", getActivity().getPackageName());
                if (id != 0) {
                    textViewIcon.setBackground(ContextCompat.getDrawable(getActivity(), id));
                    // Both the TextView minimums and the View minimums are zeroed so a Button's
                    // default minimum size cannot stretch it past the 24 dp box set below.
                    textViewIcon.setMinHeight(0);
                    textViewIcon.setMinWidth(0);
                    textViewIcon.setMinimumHeight(0);
                    textViewIcon.setMinimumWidth(0);
                    textViewIcon.setPadding(5, 5, 5, 5);
                    // reset width and height
                    double scale = getActivity().getResources().getDisplayMetrics().density;
                    // Sizes are dp converted to pixels: at density 2.0 the icon is 48 px square
                    // with 16 px margins, and at 1.5 it is 36 px with 12 px; the cast drops any
                    // fraction.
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

    /**
     * Callback through which the dialog returns its result: the trimmed caption text and the id
     * given to newInstance.
     */
    public interface OnOkayButtonListener {
        public void OnOkayButtonClicked(String dialogString, Long id);
    }


}
