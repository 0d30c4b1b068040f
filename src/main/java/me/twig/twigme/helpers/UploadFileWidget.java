/*
 * Provides a file-attachment input: an upload button, a hidden upload spinner and a horizontally
 * scrolling row of file cards. Each attached file is kept as a JSON record in
 * jsonArrayAllFilesData alongside its card in arrAllFileDetailsCards, and the two are paired by a
 * shared numeric id. createFileWidget must run first, because it builds the views that later
 * methods touch. processUpload takes a picked Uri and fills the media_* scratch fields. For images
 * it can ask for a size and compress through Luban. It then posts the file to upload_url, copies
 * it into a local offline folder, or attaches its Base64 content directly, and each successful
 * route ends in createAddViewAndCreateFileData, which builds the card and record and clears the
 * scratch fields. setDefaultValue restores cards from saved JSON, getFileWidgetData serializes the
 * records back, and ImageListener opens a detail dialog whose caption is written back to the
 * matching record.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.twig.libs.imageCompress.Luban;
import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.ImageDetailDialogFragment;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.FileUploadOfflineFilesModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UploadFileWidget extends LinearLayout {

    /**
     * Kept apart from getContext() because later code casts it to Activity and to
     * InteractionActivity, so the widget expects to be built with such a context.
     */
    private Context context = null;

    /**
     * All three are created only by createFileWidget and stay null before it runs.
     */
    private LinearLayout linearLayoutMain, linearLayoutPleaseWait, linearLayoutFileCards;

    private HorizontalScrollView horizontalFileCardsScrollView;

    /**
     * The media_* fields are scratch state for the one file being processed. processUpload or
     * setDefaultValue fills them, createAddViewAndCreateFileData copies them into a card and a
     * record, and resetFileDetailsData then clears them.
     */
    private String media_name;
    private String media_type;
    /**
     * Boxed so it can be null; a null size passed to JSONObject.put leaves the media_size key out
     * of the record.
     */
    private Long media_size;
    private String media_ext;
    private boolean media_compressed = false;
    /**
     * Holds the Base64 file content, the server's file_url, or a file URI of the offline copy,
     * depending on the route the file took.
     */
    private String media;
    /**
     * resetFileDetailsData does not clear this flag, so it keeps its last value until
     * uploadFileToServerFirst, handleOfflineFile or the offline restore path sets it again.
     */
    private boolean media_local = false;
    private String media_caption;
    /**
     * One record per card, in the order the cards were added; null until the first file is
     * attached or after resetView.
     */
    private JSONArray jsonArrayAllFilesData;
    /**
     * Created lazily by addFileDetailsCardView; each card's tag is the same id as its record's
     * "id" field.
     */
    private ArrayList<CardView> arrAllFileDetailsCards;
    /**
     * Last id handed out, so that two files added within the same millisecond still get distinct
     * ids.
     */
    private long lastFileDetailsCardViewElementId = 0;

    /**
     * Public so the host can attach the click handler that starts picking; this class sets no
     * listener on it.
     */
    public Button uploadButton;

    /**
     * When true, each new file is posted to upload_url, or copied locally in offline mode, before
     * a card is added, and the stored media becomes the server URL or file URI.
     */
    private boolean upload_to_api_first = false;
    private String upload_url;
    private String upload_http_method;
    /**
     * JSON object text used as the base request body; the POST fields are added to it.
     */
    private String upload_json_data;

    private boolean isMultiUploadEnabled = false;

    /**
     * Read only by isMaxLimitReached; nothing in this class refuses a file once the limit is met.
     */
    private int maxMultiUpload=10;

    /**
     * Read when the upload button and each delete button are created, so changing it later does
     * not affect views that already exist.
     */
    private boolean isEnable = true;
    /**
     * Horizontal offset captured as each card is added and used by scrollToAddedCard.
     */
    private int smoothScrollToPosition = 0;

    /**
     * Only stored and returned in this class.
     */
    private boolean cameraAllowed = Constants.SHOW_ONLY_CAMERA_IN_IMAGE_FILE_PICKER;

    private boolean fileAllowed = Constants.SHOW_ONLY_FILE_BROWSE_IN_IMAGE_FILE_PICKER;

    /**
     * Offline mode changes three things: files are copied into a local folder instead of uploaded,
     * validation is skipped, and getFileWidgetData wraps its output in an object.
     */
    private boolean offlineMode = false;

    /**
     * Only the one-argument constructor sets this reference.
     */
    private UploadFileWidget selfUploadFileWidget;

    private FragmentManager fragmentManager;

    /**
     * Screen density factor used to turn dp sizes into pixels; it is zero until createFileWidget
     * sets it.
     */
    double pixelDensity;

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public boolean isFileAllowed() {
        return fileAllowed;
    }

    public void setFileAllowed(boolean fileAllowed) {
        this.fileAllowed = fileAllowed;
    }

    public boolean isCameraAllowed() {
        return cameraAllowed;
    }

    public void setCameraAllowed(boolean cameraAllowed) {
        this.cameraAllowed = cameraAllowed;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isMultiUploadEnabled() {
        return isMultiUploadEnabled;
    }

    public void setMultiUploadEnabled(boolean multiUploadEnabled) {
        isMultiUploadEnabled = multiUploadEnabled;
    }

    public int getMaxMultiUpload() {
        return maxMultiUpload;
    }

    public void setMaxMultiUpload(int maxMultiUpload) {
        this.maxMultiUpload = maxMultiUpload;
    }

    public boolean isUpload_to_api_first() {
        return upload_to_api_first;
    }

    public void setUpload_to_api_first(boolean upload_to_api_first) {
        this.upload_to_api_first = upload_to_api_first;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public String getUpload_http_method() {
        return upload_http_method;
    }

    public void setUpload_http_method(String upload_http_method) {
        this.upload_http_method = upload_http_method;
    }

    public String getUpload_json_data() {
        return upload_json_data;
    }

    public void setUpload_json_data(String upload_json_data) {
        this.upload_json_data = upload_json_data;
    }

    public UploadFileWidget getSelfUploadFileWidget() {
        return selfUploadFileWidget;
    }

    public void setSelfUploadFileWidget(UploadFileWidget selfUploadFileWidget) {
        this.selfUploadFileWidget = selfUploadFileWidget;
    }

    /**
     * Used when the widget is built in code: full width, wrap height, centered content.
     */
    public UploadFileWidget(Context context) {

        super(context);

        this.context = context;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.setGravity(Gravity.CENTER);

        selfUploadFileWidget = this;
    }

    /**
     * The inflation constructors set neither layout params, gravity nor selfUploadFileWidget.
     */
    public UploadFileWidget(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
    }

    public UploadFileWidget(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Builds the view tree: the upload button, then the hidden spinner row, then the scrollable
     * card row. Call it once before any method that touches uploadButton or the card row; a second
     * call would add another full set of views.
     */
    public void createFileWidget() {
        pixelDensity = context.getResources().getDisplayMetrics().density;
        linearLayoutMain = new LinearLayout(context);
        linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutMain.setBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000));
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMain.setGravity(Gravity.CENTER);

        uploadButton = new Button(context);

        // isEnable is read only here for the button, so setEnable must be called before this
        // method.
        if(!isEnable()){
            uploadButton.setEnabled(false);
        }

        Drawable drawable;

        drawable = ContextCompat.getDrawable(context, R.drawable.button_primary);

        uploadButton.setBackground(drawable);
        uploadButton.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
        // All four sides use 4 dp; at a density of 2.0 that gives 8 px of margin and padding.
        int padding_top = (int) (4 * pixelDensity);
        int padding_bottom = (int) (4 * pixelDensity);
        int padding_right = (int) (4 * pixelDensity);
        int padding_left = (int) (4 * pixelDensity);

        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding_left, padding_top, padding_right, padding_bottom);
        uploadButton.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        uploadButton.setLayoutParams(layoutParams);
        uploadButton.setAllCaps(false);
        linearLayoutMain.addView(uploadButton);

        linearLayoutPleaseWait = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayoutPleaseWait.setLayoutParams(layoutParams);
        linearLayoutPleaseWait.setBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000));
        linearLayoutPleaseWait.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPleaseWait.setGravity(Gravity.CENTER);
        // Hidden until uploadFileToServerFirst shows it for the length of a request.
        linearLayoutPleaseWait.setVisibility(GONE);

        ProgressBar progressBar = new ProgressBar(context);
        // Tints the indeterminate spinner to the app's primary color and halves its size.
        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), ContextCompat.getColor(context, R.color.appColorPrimary));
        progressBar.setScaleX((float) 0.5);
        progressBar.setScaleY((float) 0.5);
        linearLayoutPleaseWait.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(context.getString(R.string.please_wait_uploading));
        linearLayoutPleaseWait.addView(textView);

        linearLayoutMain.addView(linearLayoutPleaseWait);

        // The scroll view wraps the card row, so many attached files scroll sideways instead of
        // widening the widget.
        horizontalFileCardsScrollView = new HorizontalScrollView(context);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        horizontalFileCardsScrollView.setLayoutParams(layoutParams);

        linearLayoutFileCards = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayoutFileCards.setLayoutParams(layoutParams);
        linearLayoutFileCards.setBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000));
        linearLayoutFileCards.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutFileCards.setGravity(Gravity.CENTER);

        horizontalFileCardsScrollView.addView(linearLayoutFileCards);
        linearLayoutMain.addView(horizontalFileCardsScrollView);

        addView(linearLayoutMain);
    }

    /**
     * uploadButton is null until createFileWidget runs, so both accessors depend on it.
     */
    public void setUploadButtonText(String val) {
        uploadButton.setText(val);
    }

    public String getUploadButtonText() {
        return uploadButton.getText().toString();
    }

    /**
     * Drops every record and removes every card from the row. The id counter and the scratch
     * fields are left unchanged.
     */
    public void resetView() {
        jsonArrayAllFilesData = null;
        if (arrAllFileDetailsCards != null) {
            for (CardView cardView : arrAllFileDetailsCards) {
                linearLayoutFileCards.removeView(cardView);
            }
            arrAllFileDetailsCards.clear();
        }
    }

    /**
     * Accepts either a JSON array of file records, or the offline wrapper object that
     * getFileWidgetData produces in offline mode. The literal text "null" is treated like no
     * value.
     */
    public void setDefaultValue(String media) {
        if (media != null
                && !media.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(media);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The text fields are reset for each entry so keys missing from one entry
                        // do not inherit the previous entry's values. Size and the compressed flag
                        // were already cleared by resetFileDetailsData after the previous card.
                        media_name = "";
                        media_type = "";
                        media_ext = "";
                        this.media = "";
                        media_caption = "";
                        // An entry without media_name is skipped entirely and gets neither a card
                        // nor a record.
                        if (jsonObject.has("media_name")) {
                            if (jsonObject.has("media_name")) {
                                media_name = jsonObject.getString("media_name");
                            }
                            if (jsonObject.has("media_type")) {
                                media_type = jsonObject.getString("media_type");
                            }
                            if (jsonObject.has("media_ext")) {
                                media_ext = jsonObject.getString("media_ext");
                            }
                            if (jsonObject.has("media_size")) {
                                media_size = jsonObject.getLong("media_size");
                            }
                            if (jsonObject.has("media_compressed")) {
                                media_compressed = jsonObject.getBoolean("media_compressed");
                            }
                            if (jsonObject.has("media")) {
                                this.media = jsonObject.getString("media");
                            }
                            if (jsonObject.has("media_caption")) {
                                media_caption = jsonObject.getString("media_caption");
                            }

                            // onLoad true makes the card load media as a URL through Picasso and
                            // suppresses the auto-open, focus and scroll used for new uploads.
                            createAddViewAndCreateFileData(true);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any parse failure lands here, including one partway through the array; cards
                // already added by earlier entries stay in place.
                ex.printStackTrace();

                // Not a plain JSON array: try the offline upload files format
                if (media != null && media.contains("upload_file_element_has_offline_upload_files")
                        && media.contains("upload_file_element_with_offline_upload_files")) {
                    // Gson maps the wrapper into FileUploadOfflineFilesModel, whose list holds one
                    // FileDetails per saved file.
                    FileUploadOfflineFilesModel offlineFilesModel = new Gson()
                            .fromJson(media, FileUploadOfflineFilesModel.class);
                for(FileUploadOfflineFilesModel.FileDetails fileDetails:offlineFilesModel.getUploadFileElementWithOfflineUploadFiles()) {
                    if (fileDetails.getMediaName() != null) {
                        media_name = fileDetails.getMediaName();
                    }
                    if (fileDetails.getMediaType() != null) {
                        media_type = fileDetails.getMediaType();
                    }
                    if (fileDetails.getMediaExt() != null) {
                        media_ext = fileDetails.getMediaExt();
                    }
                    if (fileDetails.getMediaSize() != null) {
                        // The size is stored as a string in this format and must be a decimal
                        // number for Long.parseLong.
                        media_size = Long.parseLong(fileDetails.getMediaSize());
                    }
                    if (fileDetails.getMediaCompressed() != null) {
                        media_compressed = Boolean.parseBoolean(fileDetails.getMediaCompressed());
                    }
                    if (fileDetails.getMedia() != null) {
                        this.media = fileDetails.getMedia();
                    }
                    // Each restored entry sets media_local explicitly, so the flag is carried into
                    // its record. media_caption is not read on this path and stays null.
                    if (fileDetails.isMediaLocal()) {
                        media_local = true;
                    } else {
                        media_local = false;
                    }

                    createAddViewAndCreateFileData(true);
                }
                }
            }
        }
    }

    private ArrayList<HashMap<String, String>> arrImageSize;

    /**
     * Entry point for a picked file. It resolves a name, type, size, extension and filesystem path
     * for the Uri. Images go through the size dialog and compression; other files are read whole
     * and sent along the upload route.
     */
    public void processUpload(Uri uri) {
        try {
            Utils.getFilePathFromUri(context, uri);

            // These values come from the Uri's metadata; the path-based name below replaces
            // media_name when a path is found.
            media_name = Utils.getFileNameFromUri(context, uri);
            media_type = Utils.getFileMimeType(context, uri);
            media_size = Utils.getFileSize(context, uri);
            media_ext = Utils.getExtensionFromFileName(media_name);
            media_caption = "";

            String uriSubstring = uri.toString();

            String path = "";
            if (uriSubstring.toLowerCase().startsWith("file://")) {
                path = new File(URI.create(uriSubstring)).getAbsolutePath();
            } else if (Build.VERSION.SDK_INT < 19) {
                // Work around to convert content://media URIs
                path = RealPathUtil.getRealPathFromURI_API11to18(context, uri);
            } else {
                // Equivalent way to convert content://media URIs using ContentResolver
                path = RealPathUtil.getRealPathFromURI_API19(context, uri);
            }

            // With no resolvable path the file is rejected with a toast, and no card or record is
            // made.
            if(path == null){
                Utils.showToast(context, context.getResources().getString(R.string.notSupportedAndPleaseTryAgain));
                return;
            }

            if (path != null) {
                // Takes the last path segment, for example "/storage/docs/scan.pdf" gives
                // "scan.pdf". The extension falls back to the path only when the Uri gave none.
                String fileNameWithExt = path.substring(path.lastIndexOf('/') + 1);
                media_name = fileNameWithExt;
                if (media_ext == null) {
                    media_ext = Utils.getExtensionFromFileName(path);
                }
            }

            // A name with no dot gets the extension appended, for example "scan" with ext "pdf"
            // becomes "scan.pdf".
            if (!media_name.contains(".")) {
                if (media_ext != null) {
                    media_name += "." + media_ext;
                }
            }

            // These two placeholder names are replaced by a timestamp name ending in .jpg, so
            // attached photos do not all share one name.
            if (media_name.equalsIgnoreCase("temporary_holder.jpg")
                    || media_name.equalsIgnoreCase("temporary_holder_before_crop.jpg")) {
                media_name = Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a") + ".jpg";
            }

            // Image branch. The whole file is Base64-encoded into media before the dialog, because
            // the "Original" choice and the under-limit case attach or upload these bytes
            // unchanged.
            if (path != null && Utils.isImageFile(path, false)) {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                byte[] inputData = org.apache.commons.io.IOUtils.toByteArray(inputStream);
                String encodedString = Base64.encodeToString(inputData, Base64.DEFAULT);
                media = encodedString;

                int imageQualityInt = 0;
                String imageQuality = "";

                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(context);

                // The preference is stored as a string. An unparsable value is overwritten with
                // "200" and read again, so the parse in the catch block sees a valid number.
                try {
                    imageQualityInt = Integer.parseInt(sharedPrefs.getString("mediaImageSize", "200"));
                } catch (Exception e) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("mediaImageSize", "200");
                    editor.commit();

                    imageQualityInt = Integer.parseInt(sharedPrefs.getString("mediaImageSize", "200"));
                }

                // Rebuilt on each call and kept as a field, because the dialog's Proceed handler
                // indexes into it after this method has returned.
                if (arrImageSize == null) {
                    arrImageSize = new ArrayList<>();
                } else {
                    arrImageSize.clear();
                }

                // Labels and values are paired by index; each value must parse as an integer and
                // is a size limit in KB, as compressSingleImage multiplies it by 1024.
                String[] list_values_label = context.getResources().getStringArray(R.array.media_image_size_list_preference);
                String[] list_values = context.getResources().getStringArray(R.array.media_image_size_values_list_preference);

                // Stays -1 when the stored preference matches none of the values, and then the
                // dialog opens with no item checked.
                int selectedIndex = -1;
                for (int i = 0; i < list_values_label.length; i++) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("key", list_values[i]);
                    data.put("label", list_values_label[i]);

                    arrImageSize.add(data);

                    if (imageQualityInt == Integer.parseInt(list_values[i])) {
                        selectedIndex = i;
                    }
                }

                // "Original" is appended last, so its position equals the number of preset labels.
                HashMap<String, String> originalImageSize = new HashMap<>();
                originalImageSize.put("key", "Original");
                originalImageSize.put("label", "Original");

                arrImageSize.add(originalImageSize);

                // Bypass mode skips the dialog and uses a fixed 900 KB limit; "Large" is not
                // "Original", so the compression path runs.
                if (Constants.BY_PASS_COMPRESS_POPUP) {
                    imageQuality = "Large";
                    compressImageFromQuality(path, imageQuality, 900);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.selectImageSize));

                    // Labels are listed in arrImageSize order, so the checked position indexes
                    // straight back into arrImageSize.
                    String[] valueList = new String[arrImageSize.size()];
                    for (int i = 0; i < arrImageSize.size(); i++) {
                        valueList[i] = arrImageSize.get(i).get("label").toString();
                    }

                    // The single-choice list tracks the checked item on its own; the Proceed
                    // handler reads it from the dialog's ListView.
                    builder.setSingleChoiceItems(valueList, selectedIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                        }
                    });

                    // Final copy so the anonymous Proceed handler can capture the path.
                    final String realPath = path;

                    // Back and outside taps are ignored, so only Proceed or Cancel closes the
                    // dialog.
                    builder.setCancelable(false);

                    builder.setPositiveButton(context.getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no size checked, Proceed does what Cancel does
                            if (((AlertDialog) dialog).getListView().getCheckedItemPosition() < 0) {
                                return;
                            }
                            // In single-file mode earlier attachments are removed before the new
                            // one; compressImageFromQuality runs the same removal again.
                            if (!isMultiUploadEnabled) {
                                removeExistingIfNotMultiUpload();
                            }

                            AlertDialog alert = (AlertDialog) dialog;
                            ListView list = alert.getListView();

                            // The chosen key is a KB limit or "Original"; for example key "500"
                            // gives maxFileSize 500, so files over 512000 bytes are compressed.
                            String imageQuality = arrImageSize.get(list.getCheckedItemPosition()).get("key");

                            // "Original" has no numeric size limit
                            int maxFileSize = imageQuality.equalsIgnoreCase("Original") ? 0 : Integer.parseInt(imageQuality);

                            compressImageFromQuality(realPath, imageQuality, maxFileSize);
                        }
                    });

                    builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing but close the dialog
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            } else {

                // Non-image branch: earlier files are removed in single-file mode, then the whole
                // file is read into memory and Base64-encoded without compression.
                if (!isMultiUploadEnabled) {
                    removeExistingIfNotMultiUpload();
                }

                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                byte[] inputData = org.apache.commons.io.IOUtils.toByteArray(inputStream);
                String encodedString = Base64.encodeToString(inputData, Base64.DEFAULT);
                media = encodedString;

                // Three routes: copy to the local folder in offline mode, post to the server, or
                // attach the Base64 directly.
                if (upload_to_api_first) {
                    if(offlineMode){
                        handleOfflineFile(path);
                    }else {
                        uploadFileToServerFirst();
                    }
                } else {
                    createAddViewAndCreateFileData(false);

                    // Only the direct route notifies table cards here; the server route does so in
                    // its success callback.
                    checkForTableCardView();
                }
            }
        } catch (Exception ex) {
            // A null message is passed to showToast for every failure here, including an
            // unreadable stream.
            ex.printStackTrace();
            Utils.showToast(context, null);
        }
    }

    /**
     * Copies the file into the app's offline folder under a unique name and attaches it with media
     * set to the copy's file URI. A missing source file only shows a toast.
     */
    private void handleOfflineFile(String path){
        File file = new File(path);
        if (file.exists()) {
            media_name = file.getName();
            if(media_name.equalsIgnoreCase("temporary_holder.jpg")
                    || media_name.equalsIgnoreCase("temporary_holder_before_crop.jpg")) {
                // Placeholder camera names become a timestamp, and the extension is added back
                // below from the original name.
                media_name = Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a");
            } else {
                media_name = Utils.getFileNameWithoutExtension(file.getName());
            }
            // The millisecond suffix keeps copies distinct, for example "report.pdf" at 1234 ms
            // becomes "report_1234.pdf".
            media_name = media_name.concat("_")
                    .concat(String.valueOf(System.currentTimeMillis()))
                    .concat(".")
                    .concat(Utils.getExtensionFromFileName(file.getName()));
            // This sets media to the copy's URI, or to null when the copy is missing afterwards.
            // If the copy throws, media keeps the value it already had.
            uploadFileToLocalFolderFirst(file, media_name);
            if (media == null) {
                Utils.showToast(getContext(), null);
            } else {
                // The size is taken from the source file, which holds the same bytes as the copy.
                media_size = file.length();
                media_ext = Utils.getExtensionFromFileName(media_name);
                media_local = true;
                createAddViewAndCreateFileData(false);
            }
        }else{
            Utils.showToast(getContext(), null);
        }
    }

    /**
     * Dispatches on the chosen size. Any numeric limit goes to compressSingleImage; "Original"
     * keeps the Base64 already read in processUpload and sends it on the chosen route.
     */
    private void compressImageFromQuality(String path, String imageQuality, int maxFileSize){
        final String realPath = path;
        final int maxSize = maxFileSize;

        if (!isMultiUploadEnabled) {
            removeExistingIfNotMultiUpload();
        }

        if (!imageQuality.equalsIgnoreCase("Original")) {
            compressSingleImage(realPath, maxSize);
        } else {

            try {

                // The "Original" route also marks the record as compressed.
                media_compressed = true;

                if (upload_to_api_first) {
                    if(offlineMode){
                        handleOfflineFile(realPath);
                    }else {
                        uploadFileToServerFirst();
                    }
                } else {
                    createAddViewAndCreateFileData(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears earlier attachments before a new one in single-file mode. Each card is removed from
     * the row and the list, together with the record at the same index, which relies on cards and
     * records being stored in the same order.
     */
    private void removeExistingIfNotMultiUpload() {
        if (arrAllFileDetailsCards != null) {
            for (int i = 0; i < arrAllFileDetailsCards.size(); i++) {
                View childView = arrAllFileDetailsCards.get(i);
                linearLayoutFileCards.removeView(childView);
                arrAllFileDetailsCards.remove(childView);
                jsonArrayAllFilesData = remove(i, jsonArrayAllFilesData);
            }
        }
    }

    /**
     * The card and its data entry share one id, the current time in milliseconds, or one more than
     * the last id when the clock has not moved on since, so ids stay unique. It is kept as
     * the delete button's tag and the card's tag, and as the "id" field of the record, so delete
     * and caption lookups can pair them. The card is built first because addFileDetailsCardView
     * reads the media and media_ext fields directly. The scratch fields are cleared only after
     * both uses.
     */
    private void createAddViewAndCreateFileData(boolean onLoad) {
        Long fileDetailsCardViewElementId = Math.max(System.currentTimeMillis(), lastFileDetailsCardViewElementId + 1);
        lastFileDetailsCardViewElementId = fileDetailsCardViewElementId;

        addFileDetailsCardView(media_name, media_size, media_caption, fileDetailsCardViewElementId, onLoad);

        addFilesDetailsData(media_name, media_size, media_ext, media_type, media_compressed, media, fileDetailsCardViewElementId, media_local, media_caption);

        resetFileDetailsData();

        // Only fresh uploads move focus to the button and scroll the row to the new card; restores
        // skip this so loading saved data does not jump the screen.
        if (!onLoad) {
            uploadButton.requestFocus();
            uploadButton.requestFocusFromTouch();
            scrollToAddedCard();
        }
    }

    /**
     * Builds one card holding a 45 dp thumbnail and a delete button. It reads the media and
     * media_ext fields directly, so it must run before the scratch fields are reset.
     */
    private void addFileDetailsCardView(String fileName, Long fileSize, String caption, Long fileDetailsCardViewElementId, boolean onLoad) {
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // This replaces the params set just above; each card gets a 4 dp margin on every side.
        LayoutParams cardViewLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = (int) (4 * pixelDensity);
        cardViewLinearLayoutParams.setMargins(padding, padding, padding, padding);
        cardView.setLayoutParams(cardViewLinearLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        padding = (int) (0 * pixelDensity);
        layoutParams.setMargins(padding, padding, padding, padding);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The 45 dp square becomes 90 px at a density of 2.0.
        ImageView imageViewAttachmentType = new ImageView(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (45 * pixelDensity), (int) (45 * pixelDensity));
        padding = (int) (0 * pixelDensity);
        layoutParams3.setMargins(padding, padding, padding, padding);
        imageViewAttachmentType.setLayoutParams(layoutParams3);

        linearLayout.addView(imageViewAttachmentType);

        // On the server route or on restore, media is a URL or URI string that Picasso loads. A
        // tap opens ImageListener's detail dialog with a download action, and the last argument
        // marks a card that is not an image.
        if (upload_to_api_first || onLoad) {
            if (Utils.isImageFile(media, false)) {
                Picasso.with(context)
                        .load(media)
                        .into(imageViewAttachmentType);
                imageViewAttachmentType.setOnClickListener(new ImageListener(fragmentManager, (Activity)context, media, caption, makeDownLoadAction(), fileDetailsCardViewElementId, this, false));
            } else {
                Picasso.with(context)
                        .load(R.mipmap.ic_action_description)
                        .into(imageViewAttachmentType);
                imageViewAttachmentType.setOnClickListener(new ImageListener(fragmentManager, (Activity)context, media, caption, makeDownLoadAction(), fileDetailsCardViewElementId, this, true));
            }
            // A new upload opens its detail dialog at once through a simulated tap, so a caption
            // can be entered; restored cards wait for a tap.
            if (!onLoad) {
                imageViewAttachmentType.performClick();
            }
        } else {
            // On the direct route media holds Base64 bytes, which are decoded into a bitmap. These
            // cards get no click listener, so they offer no detail dialog or caption editing.
            if (Utils.isImageFile(media_ext, true)) {
                byte[] decodedByte = Base64.decode(media, 0);
                Bitmap bitMap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                imageViewAttachmentType.setImageBitmap(bitMap);
            } else {
                Picasso.with(context)
                        .load(R.mipmap.ic_action_description)
                        .into(imageViewAttachmentType);
            }
        }

        Button deleteFileDetailsButton = new Button(context);

        // As with the upload button, isEnable is read only when the card is created.
        if(!isEnable()){
            deleteFileDetailsButton.setEnabled(false);
        }

        // Zero minimum sizes let the button shrink to the close icon instead of the default button
        // size.
        deleteFileDetailsButton.setMinHeight(0);
        deleteFileDetailsButton.setMinWidth(0);
        deleteFileDetailsButton.setMinimumHeight(0);
        deleteFileDetailsButton.setMinimumWidth(0);
        deleteFileDetailsButton.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.mipmap.ic_action_close));
        LayoutParams layoutParamsDeleteButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        padding = (int) (2 * pixelDensity);
        layoutParamsDeleteButton.setMargins(padding, padding, padding, padding);
        deleteFileDetailsButton.setPadding((int) (5 * pixelDensity), 0, 0, 0);
        layoutParamsDeleteButton.gravity = Gravity.CENTER;
        deleteFileDetailsButton.setLayoutParams(layoutParamsDeleteButton);
        linearLayout.addView(deleteFileDetailsButton);
        // The id rides on the tag so the listener removes the matching card and record, even after
        // other cards have been removed and indices have shifted.
        deleteFileDetailsButton.setTag(fileDetailsCardViewElementId);
        deleteFileDetailsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFileDetailsCard((Long) v.getTag());
                removeFileData((Long) v.getTag());

                // checkForTableCardView casts the context, so this path needs an
                // InteractionActivity host.
                checkForTableCardView();
            }
        });

        cardView.addView(linearLayout);

        cardView.setTag(fileDetailsCardViewElementId);

        linearLayoutFileCards.addView(cardView);
        // Read right after addView and kept for scrollToAddedCard, which scrolls to it once the
        // row has been laid out.
        smoothScrollToPosition = linearLayoutFileCards.getRight();

        if (arrAllFileDetailsCards == null) {
            arrAllFileDetailsCards = new ArrayList<CardView>();
        }

        arrAllFileDetailsCards.add(cardView);
    }

    /**
     * Builds a 1x1 action grid with one native download action whose data is {"url": media}. It
     * reads the current media field, so it must be called while that field still holds this card's
     * URL.
     */
    private InputWidgetDataSource[][] makeDownLoadAction() {
        InputWidgetDataSource[][] downloadAction = null;
        try {
            InputWidgetDataSource dataSource;
            downloadAction = new InputWidgetDataSource[1][1];
            dataSource = new InputWidgetDataSource();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", media);
            dataSource.setData(jsonObject.toString());
            dataSource.setActionType("NATIVE");
            dataSource.setActionNative("android.intent.action.DOWNLOAD");
            dataSource.setIcon("ic_action_download");
            downloadAction[0][0] = dataSource;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return downloadAction;
    }

    /**
     * Appends one record. org.json drops a key whose value is null, so a file with no type or
     * media has no media_type or media key at all.
     */
    private void addFilesDetailsData(String fileName, Long fileSize, String fileExt, String fileType, boolean fileCompressed, String data, Long fileDetailsCardViewElementId, boolean isLocalFile, String caption) {
        if (jsonArrayAllFilesData == null) {
            jsonArrayAllFilesData = new JSONArray();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("media_name", fileName);
            jsonObject.put("media_ext", fileExt);
            jsonObject.put("media_size", fileSize);
            jsonObject.put("media_type", fileType);
            jsonObject.put("media", data);
            jsonObject.put("media_compressed", fileCompressed);
            jsonObject.put("media_local", isLocalFile);
            // The id links the record to its card for removeFileData and setCaption;
            // getFileWidgetData can strip it on export.
            jsonObject.put("id", fileDetailsCardViewElementId);
            jsonObject.put("media_caption", caption);

            jsonArrayAllFilesData.put(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates scrolling to the host when it is an InteractionActivity and does nothing under any
     * other host.
     */
    private void scrollToBottom() {
        if (context instanceof InteractionActivity) {
            ((InteractionActivity) context).scrollToBottomOfWidget(this, true);
        }
    }

    /**
     * Clears the scratch fields after a card and record are built, so the next file starts from
     * nulls; media_local is left as it was.
     */
    private void resetFileDetailsData() {
        media_name = null;
        media_size = null;
        media_ext = null;
        media_type = null;
        media_compressed = false;
        media = null;
        media_caption = null;
    }


    /**
     * Finds the card whose tag matches the id, removes it from the list and the row, and moves
     * focus back to the upload button.
     */
    private void removeFileDetailsCard(Long fileDetailsCardViewElementId) {
        CardView cardView = null;

        if (arrAllFileDetailsCards != null) {
            for (CardView card : arrAllFileDetailsCards) {
                if ((Long) card.getTag() == fileDetailsCardViewElementId) {
                    cardView = card;
                    break;
                }
            }

            if (cardView != null) {
                arrAllFileDetailsCards.remove(cardView);
                linearLayoutFileCards.removeView(cardView);
                uploadButton.requestFocus();
                uploadButton.requestFocusFromTouch();
            }
        }
    }

    /**
     * Removes at most one record, the first whose "id" equals the given id, by rebuilding the
     * array through remove.
     */
    private void removeFileData(Long id) {
        try {
            if (jsonArrayAllFilesData != null) {
                for (int i = 0; i < jsonArrayAllFilesData.length(); i++) {
                    JSONObject jsonObject = jsonArrayAllFilesData.getJSONObject(i);
                    if (jsonObject.has("id")) {
                        if (jsonObject.getLong("id") == id) {
                            jsonArrayAllFilesData = remove(i, jsonArrayAllFilesData);
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compresses only files larger than maxSize KB; for example maxSize 200 means files over
     * 204800 bytes. Smaller files use the Base64 already in media and go straight on to their
     * route.
     */
    private void compressSingleImage(final String realPath, final int maxSize) {
        try {
            if (new File(realPath).length() > (maxSize * 1024)) {

                // Luban caps the output at maxSize KB and 1080x1920 pixels with gear 4, and
                // produces the result asynchronously as an Observable.
                Luban.get(context)
                        .load(new File(realPath))
                        .setMaxSize(maxSize)
                        .setMaxWidth(1080)
                        .setMaxHeight(1920)
                        .putGear(4)
                        .asObservable()
                        .doOnRequest(new Action1<Long>() {
                            @Override
                            public void call(Long request) {

                                Log.e("TwigMe", "File size before compress=" + Formatter.formatFileSize(context, new File(realPath).length()));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {

                                String compressedFileSize = Formatter.formatFileSize(context, file.length());
                                byte[] inputData;
                                Log.e("TwigMe", "File size after compress=" + compressedFileSize);
                                Log.e("TwigMe", "Cached compressed File path after compress=" + file.getAbsolutePath());

                                // If Luban reports a file that no longer exists, nothing is
                                // attached and no message is shown.
                                if (file.exists()) {

                                    // In offline mode the compressed cache file is copied into the
                                    // offline folder under a name built from the cache file's own
                                    // name, then the cache file is deleted.
                                    if(offlineMode){
                                        handleOfflineFile(file.getAbsolutePath());

                                        if (file.delete()) {
                                            Log.e("TwigMe", "Cached compressed File deleted after used");
                                        }
                                    }else {
                                        // Online: the compressed bytes replace the Base64 read
                                        // earlier, and size and the compressed flag describe the
                                        // smaller file.
                                        try {
                                            inputData = FileUtils.readFileToByteArray(file);

                                            String encodedString = Base64.encodeToString(inputData, Base64.DEFAULT);

                                            byte[] compressedBytes = encodedString.getBytes();
                                            String resizedString = new String(compressedBytes, "UTF-8");
                                            media = resizedString;
                                            media_size = file.length();
                                            media_compressed = true;

                                            if (upload_to_api_first) {
                                                uploadFileToServerFirst();
                                            } else {
                                                createAddViewAndCreateFileData(false);
                                            }

                                            // Deleted only after the card or the upload request
                                            // has taken its bytes into media.
                                            if (file.delete()) {
                                                Log.e("TwigMe", "Cached compressed File deleted after used");
                                            }

                                        } catch (FileNotFoundException ex) {
                                            ex.printStackTrace();
                                            Utils.showToast(context, null);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Utils.showToast(context, null);
                                        }
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An image that can't be compressed adds no card
                                throwable.printStackTrace();
                                Utils.showToast(context, null);
                            }
                        });
            } else {
                // Under-limit files keep their original bytes but are still marked as compressed.
                media_compressed = true;

                if (upload_to_api_first) {
                    if(offlineMode){
                        handleOfflineFile(realPath);
                    }else {
                        uploadFileToServerFirst();
                    }
                } else {
                    createAddViewAndCreateFileData(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showToast(context, null);
        }
    }

    /**
     * Returns true when there are no records and, in offline mode, whatever the records hold.
     * Online, a single record with no media key or blank media makes it false.
     */
    public boolean checkHasValidData() {
        boolean hasValidData = true;
        try {
            if (jsonArrayAllFilesData != null && jsonArrayAllFilesData.length() > 0) {
                for (int i = 0; i < jsonArrayAllFilesData.length(); i++) {
                    JSONObject jsonObject = jsonArrayAllFilesData.getJSONObject(i);
                    if(offlineMode){
                        break;
                    }else {
                        if (!jsonObject.has("media") || (jsonObject.getString("media").trim().length() == 0)) {
                            hasValidData = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showToast(context, null);
        }
        return hasValidData;
    }

    /**
     * Each entry is copied first, so with excludeUniqueIds the "id" and "media_local" removals
     * leave the widget's own data, and later delete and caption lookups by id, as they are.
     */
    public String getFileWidgetData(boolean excludeUniqueIds) {
        String data = null;
        try {
            if (jsonArrayAllFilesData != null && jsonArrayAllFilesData.length() > 0) {
                JSONArray tempJsonArrayAllFilesData = new JSONArray();

                for (int i = 0; i < jsonArrayAllFilesData.length(); i++) {
                    JSONObject tempJsonObject = new JSONObject(jsonArrayAllFilesData.getJSONObject(i).toString());
                    if (excludeUniqueIds) {
                        if (tempJsonObject.has("id")) {
                            tempJsonObject.remove("id");
                        }
                        // media_local is kept in offline exports because setDefaultValue's offline
                        // path reads it back.
                        if(!offlineMode) {
                            tempJsonObject.remove("media_local");
                        }
                    }
                    if (tempJsonObject.has("media_local")) {
                        tempJsonObject.getBoolean("media_local");
                    }
                    tempJsonArrayAllFilesData.put(tempJsonObject);
                }

                if(offlineMode){
                    JSONObject objData = new JSONObject();
                    objData.put("upload_file_element_has_offline_upload_files", true);
                    objData.put("upload_file_element_with_offline_upload_files", tempJsonArrayAllFilesData);
                    // The upload URL and method travel with the offline data so the files can be
                    // sent later.
                    objData.put("upload_Url", upload_url);
                    objData.put("upload_url_method", upload_http_method);
                    data = objData.toString();
                }else {
                    data = tempJsonArrayAllFilesData.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showToast(context, null);
        }
        return data;
    }

    /**
     * Builds one padded img tag per record with media as its src, and an empty string when there
     * are no records. A record without media makes getString throw, and null is returned.
     */
    public String getFileWidgetDataAsHtmlText() {
        String data = "";
        try {
            if (jsonArrayAllFilesData != null && jsonArrayAllFilesData.length() > 0) {
                for (int i = 0; i < jsonArrayAllFilesData.length(); i++) {
                    JSONObject tempJsonObject = jsonArrayAllFilesData.getJSONObject(i);
                    data = data + "&nbsp;&nbsp;<img src=" + '"' + tempJsonObject.getString("media") + "\">&nbsp;&nbsp;";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showToast(context, null);
            return null;
        }
        return data;
    }

    /**
     * Posts the scratch file fields to upload_url. On success the returned file_url replaces media
     * and the card is added; on failure the server's message is shown and no card is made. The
     * scratch fields are read again in the callback, so no other file may be processed while the
     * request is pending.
     */
    private void uploadFileToServerFirst() {
        // Marks the coming record as remote, since media will be the server URL.
        media_local = false;
        try {
            JSONObject objData = null;
            if (upload_json_data != null) {
                objData = new JSONObject(upload_json_data);
            } else {
                objData = new JSONObject();
            }

            // upload_http_method must be set before this runs. The file fields are added only for
            // POST; other methods send just upload_json_data.
            if (upload_http_method.equals("POST")) {
                objData.put("media_type", media_type);
                objData.put("media_ext", media_ext);
                objData.put("media_size", media_size);
                objData.put("media", media);
                objData.put("media_compressed", media_compressed);
            }

            // The spinner shows for the whole request and is hidden in both callbacks.
            linearLayoutPleaseWait.setVisibility(View.VISIBLE);
            TwigmeAPI.fetch(context, upload_url, upload_http_method, objData.toString(), false, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    linearLayoutPleaseWait.setVisibility(View.GONE);
                    try {
                        JSONObject resultObj = new JSONObject(result.getResponseText());
                        if (resultObj.has("data")) {
                            // getString returns the JSON text of a nested object, so "data" may be
                            // an object or a string holding one; file_url is required inside it.
                            JSONObject objNestedData = new JSONObject(resultObj.getString("data"));
                            if(objNestedData.has("file_url")){
                                media = objNestedData.getString("file_url");
                                createAddViewAndCreateFileData(false);
                                checkForTableCardView();
                            }
                        else {
                                Utils.showToast(context, null);
                            }
                        } else {
                            Utils.showToast(context, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.showToast(context, null);
                    }
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    linearLayoutPleaseWait.setVisibility(View.GONE);
                    Utils.showToast(context, "" + result.getFailureMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void uploadFileToLocalFolderFirst(File file, String fileName){
        File imagesFolder = new File(
                getContext().getExternalFilesDir(null).getAbsolutePath()
                + File.separator, "OfflineInteractionImages");
        try {
            // mkdirs creates the folder and any missing parents on first use.
            if (!imagesFolder .exists()) {
                imagesFolder .mkdirs();
            }

            InputStream in = null;
            OutputStream out = null;

            in = new FileInputStream(file.getAbsolutePath());
            out = new FileOutputStream(imagesFolder + File.separator + fileName);

            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }

            final File fileDest = new File(getContext().getExternalFilesDir(null).getAbsolutePath()
                            + File.separator
                            + "OfflineInteractionImages"
                            + File.separator
                            + fileName);

            in.close();

            // write the output file
            out.flush();
            out.close();

            // The existence check, not the copy loop, decides whether media becomes the URI or
            // null.
            if (fileDest.exists()) {
                media = Uri.fromFile(fileDest).toString();
            } else {
                media = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array without the entry at idx, for example [a, b, c] with idx 1 gives [a, c];
     * the input array is left as it was. An idx outside the list makes List.remove throw
     * IndexOutOfBoundsException.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * Keeps only entries that are JSON objects, so any other entries are dropped and the indices
     * after them shift down.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }


    private void scrollToAddedCard() {
        // Posted so the scroll runs after the pending layout pass that places the new card.
        horizontalFileCardsScrollView.post(new Runnable() {
            @Override
            public void run() {
                horizontalFileCardsScrollView.smoothScrollTo(smoothScrollToPosition, 0);
            }
        });
    }

    /**
     * Casts the context without checking it, so the host must be an InteractionActivity. The host
     * is told of a change only when it has table card views.
     */
    private void checkForTableCardView() {
        if (((InteractionActivity) context).getTableCardsViews().size() > 0) {
            ((InteractionActivity) context).tableCardUpfrontWidgetChanged(this);
        }
    }

    /**
     * True when the record count equals maxMultiUpload, for example 10 records with the default
     * limit; with no records it is false.
     */
    public boolean isMaxLimitReached() {
        if (jsonArrayAllFilesData != null && (jsonArrayAllFilesData.length() == maxMultiUpload)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Click handler for a card thumbnail. It opens ImageDetailDialogFragment with the URL,
     * caption, first action row and card id, and writes an edited caption back to the widget's
     * record.
     */
    public static class ImageListener implements View.OnClickListener {
        BroadcastReceiver onImageDownloadListener;
        FragmentManager fragmentManager;
        String url;
        Activity parentActivity;
        InputWidgetDataSource[][] actions;
        Boolean downloadImageAndShowOnClick = false;
        View view;
        int currentUrlIndex;
        Long id;
        String caption;
        UploadFileWidget uploadFileWidget;
        /**
         * True for cards whose media is not an image; it is passed to the dialog as is.
         */
        boolean fileType;

        /**
         * The caption is captured when the card is built and is updated in place when the dialog's
         * Okay button is pressed.
         */
        public ImageListener(FragmentManager fragmentManager, Activity parentActivity, String url, String caption, InputWidgetDataSource[][] actions, Long id, UploadFileWidget uploadFileWidget,boolean fileType) {
            this.fragmentManager = fragmentManager;
            this.url = url;
            this.caption = caption;
            this.actions = actions;
            this.parentActivity = parentActivity;
            this.id = id;
            this.uploadFileWidget = uploadFileWidget;
            this.fileType=fileType;
        }

        public void setCurrentUrlIndex(int currentUrlIndex) {
            this.currentUrlIndex = currentUrlIndex;
        }

        @Override
        public void onClick(final View view) {
            // A null URL is passed to the dialog as an empty string.
            String url = this.url;
            if (url == null) {
                url = "";
            }
            String caption = this.caption;
            if (caption == null) {
                caption = null;
            }
            ImageDetailDialogFragment newFragment = null;
            // Only the first row of the action grid is passed to the dialog; makeDownLoadAction
            // builds exactly one row.
            if (actions != null && actions.length > 0) {
                newFragment = ImageDetailDialogFragment.newInstance(url, caption, actions[0], id,this.fileType);
            } else {
                newFragment = ImageDetailDialogFragment.newInstance(url, caption, null, id,this.fileType);
            }

            // Updates both the widget's record and this listener's copy, so reopening the dialog
            // shows the edited caption.
            newFragment.setOkayButtonPressedListener(new ImageDetailDialogFragment.OnOkayButtonListener() {
                @Override
                public void OnOkayButtonClicked(String caption,Long id) {
                    uploadFileWidget.setCaption(caption,id);
                    ImageListener.this.caption=caption;
                }
            });

            newFragment.setCancelable(true);
            // fragmentManager must have been set on the widget through setFragmentManager before
            // the card was built, since the card's listener takes it then.
            newFragment.show(fragmentManager, "fragment_upload");
        }
    }

    /**
     * Writes the caption into the first record whose "id" equals the given id. The ids are stored
     * as Long by addFilesDetailsData, so equals matches the Long passed in.
     */
    private void setCaption(String mediaCaption,Long id) {
        try {
            if(jsonArrayAllFilesData!=null){
                for(int i=0;i<jsonArrayAllFilesData.length();i++){
                   if(jsonArrayAllFilesData.getJSONObject(i).get("id").equals(id)){
                       jsonArrayAllFilesData.getJSONObject(i).put("media_caption",mediaCaption);
                   break;
                   }
                }
            }
            Log.e("TwigMe",jsonArrayAllFilesData.toString());
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

}
