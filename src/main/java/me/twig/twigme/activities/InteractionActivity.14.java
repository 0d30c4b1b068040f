package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.RealPathUtil;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.DownloadFileFromUrl;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen that receives the results of the pickers, scanners and helper screens it launches.
 * The selected media is collected in jsonObject for a single file, or in multipleImages for a
 * multi-select.
 */
public class InteractionActivity extends BaseActivity {
    Activity thisActivity;
    private Uri outputFileUri;
    /**
     * Used to find a widget's view again, by view id or by its "id" or "label" property, after a
     * result returns.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>(); // View as key and Map of widget properties and their values as value
    /**
     * onActivityResult reads only the "FileInput" entry, for its compress, crop and crop size
     * properties.
     */
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>(); // Widget name as key and Map of widget properties and their values as value
    /**
     * A static field, so every instance of this activity adds rows to the same table.
     */
    private static TableLayout tl;
    private APIContext apiContext;
    /**
     * Compared with view.getId() through hashCode(), to find the button that started an image or
     * file pick.
     */
    String imageButtonId = null;
    private UploadFileWidget currClickedUploadFileWidget;
    private ScanWidget currentClickedScanWidget;
    /**
     * Compared with view ids through hashCode() in case 923, and set to null once the matching
     * field is found.
     */
    private String currentContactPickerClickedId;

    ImageView thumbnailImageView;
    TableRow thumbnailImageViewTableRow;

    LinearLayout linImgWithCaption;
    EditText edtImgCaption;

    private LinearLayout linMultipleImg;
    TableRow multipleImageTableRow;
    LinearLayout rootLayout;
    private String autoSavedData;
    /**
     * Final so that dialog and text-watcher callbacks can write into it. It holds media,
     * media_type, media_ext, media_size and the caption fields for the single selected file.
     */
    final JSONObject jsonObject = new JSONObject();
    /**
     * Keyed by the index of the image in the multi-select clip data.
     */
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    private boolean multipleApirequest = false;
    private boolean isImageUploadWithCation;
    /**
     * Recomputed on each gallery or file result from the FileInput widget's "compress" property.
     * It is true unless that property is "false".
     */
    private boolean compress;
    private boolean cropPerform;
    private int crop_aspect_ratio_width;
    private int crop_aspect_ratio_height;
    TextView fileUploadTextView, fileUploadTextViewSize;
    CardView fileUploadCardView;
    LocationManager mlocManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case 2: {
                    // Camera capture result
                    if (resultCode == RESULT_CANCELED) {
                        // A cancelled capture resets the current file-picker widget. Any other
                        // non-OK result code returns without that reset.
                        checkAndResetCurrentFilePickerWidget();
                        return;
                    }
                    if (resultCode != RESULT_OK)
                        return;

                    String mediaFolderPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME).concat(File.separator + "Media");
                    File mediaFolder = new File(mediaFolderPath);
                    if (!mediaFolder.exists()) {
                        // mkdir creates one level only, so the Media folder has to exist before
                        // the image folder inside it is created. The order of these two blocks
                        // matters.
                        mediaFolder.mkdir();
                    }
                    String imageFolderPath = mediaFolderPath.concat(File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER);
                    File imageFolder = new File(imageFolderPath);
                    if (!imageFolder.exists()) {
                        imageFolder.mkdir();
                    }
                    // Every capture is read back from this one fixed path under <external
                    // storage>/<APP_NAME>/Media/<image folder>.
                    final String imagePath = imageFolderPath.concat(File.separator).concat("temporary_holder.jpg");
                    File imageFile = new File(imagePath);
                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    // When an upload-file widget started the capture, it takes the URI and does
                    // all further handling. The widget reference is cleared and the method
                    // returns, so the form-level thumbnail and jsonObject below are left
                    // untouched.
                    if (currClickedUploadFileWidget != null) {
                        if (imageUri != null) {
                            currClickedUploadFileWidget.processUpload(imageUri);
                            currClickedUploadFileWidget.getBottom();
                        } else {
                            Utils.showToast(this, null);
                        }
                        currClickedUploadFileWidget = null;
                        return;
                    }
                    if (!imageFile.exists()) {
                        imageFile.mkdir();
                    }
                    Log.e("TwigMe", "Image rotation needed: " + neededRotation(new File(imagePath)));
                    // The previous thumbnail and file-name card are detached so only the latest
                    // selection is shown.
                    if (thumbnailImageView != null) {
                        thumbnailImageViewTableRow.removeView(thumbnailImageView);
                    }
                    if (fileUploadTextView != null) {
                        fileUploadCardView.removeView(fileUploadTextView);
                        fileUploadCardView.removeView(fileUploadTextViewSize);
                    }
                    int rotationAngle = neededRotation(new File(imagePath));
                    // The rotated image overwrites the same file as JPEG at quality 85. The byte
                    // read and the thumbnail decode below both come after this, so they see the
                    // upright image.
                    if (rotationAngle > 0) {
                        // Store the captured image upright
                        Bitmap original = BitmapFactory.decodeFile(imagePath);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                        try {
                            FileOutputStream out = new FileOutputStream(imagePath);
                            rotated.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        int imageSize;
                        // mediaImageSize is stored as a string. A value that does not parse is
                        // overwritten with "200" and read again, so imageSize always ends up a
                        // number. The same fallback is repeated in cases 911 and 920.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        try {
                            imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                        } catch (Exception e) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("mediaImageSize", "200");
                            editor.commit();
                            imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                        }
                        // The bytes are read only after any rotation has been written, so the
                        // payload matches the preview.
                        byte[] bites = FileUtils.readFileToByteArray(new File(imagePath));
                        // The dialog items come from two parallel resource arrays, labels and
                        // numeric sizes, plus a trailing "Original" entry. checkedItem marks the
                        // entry whose size equals the preference, and stays -1 when none match.
                        if (compress) {
                            ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<HashMap<String, String>>();
                            String[] name = getResources().getStringArray(R.array.media_image_size_list_preference);
                            String[] value = getResources().getStringArray(R.array.media_image_size_values_list_preference);
                            int checkedItem = -1;
                            for (int i = 0; i < name.length; i++) {
                                HashMap<String, String> tempMap = new HashMap<String, String>();
                                tempMap.put("key", value[i]);
                                tempMap.put("label", name[i]);
                                arrImageSize.add(tempMap);

                                if (imageSize == Integer.parseInt(value[i]))
                                    checkedItem = i;
                            }
                            HashMap<String, String> tempMap = new HashMap<String, String>();
                            tempMap.put("key", "Original");
                            tempMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                            arrImageSize.add(tempMap);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));
                            String[] arrItems = new String[arrImageSize.size()];
                            for (int i = 0; i < arrImageSize.size(); i++) {
                                arrItems[i] = arrImageSize.get(i).get("label").toString();
                            }
                            builder.setSingleChoiceItems(arrItems, checkedItem, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // The dialog cannot be dismissed by back or outside touch, so it ends
                            // only through Proceed or Cancel.
                            builder.setCancelable(false);
                            builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    // Choosing "Original" skips recompression and only sets
                                    // media_compressed. Any other choice passes its numeric key,
                                    // read as a size, to compressSingleImage.
                                    if (!arrImageSize.get(lw.getCheckedItemPosition()).get("key").equalsIgnoreCase("Original"))
                                        compressSingleImage(imagePath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                    else {
                                        try {
                                            jsonObject.put("media_compressed", true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    clearDataOnCompressPopupCancel();
                                }
                            });
                            // show() returns at once and the dialog is non-modal for this code, so
                            // the lines below always store the uncompressed bytes in jsonObject
                            // first. Any compression chosen in the dialog happens later, from the
                            // Proceed button callback.
                            builder.show();
                        }
                        // Base64.DEFAULT wraps the output with line breaks. media_size is the raw
                        // byte count, not the encoded length. For example, 3000 bytes give
                        // media_size "3000" and about 4000 Base64 characters plus newlines.
                        String base64 = Base64.encodeToString(bites, Base64.DEFAULT);
                        String size = Long.toString(bites.length);
                        // The type and extension are fixed to JPEG in this capture path, whatever
                        // the camera produced.
                        jsonObject.put("media_type", "image/jpg");
                        jsonObject.put("media_ext", "jpg");
                        jsonObject.put("media_size", size);
                        // Base64 text is plain ASCII, so this round trip through UTF-8 yields the
                        // same characters.
                        jsonObject.put("media", new String(base64.getBytes(), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The preview is a 500 x 500 centre crop of the image file, decoded as
                    // ARGB_8888.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options), 500, 500);
                    // The ImageView and its row are created once and reused for later captures.
                    // The old view was detached from the row above, before the new image is set.
                    if (thumbnailImageView == null) {
                        thumbnailImageViewTableRow = new TableRow(this);
                        thumbnailImageView = new ImageView(this);
                    }
                    setMargin(thumbnailImageView);
                    thumbnailImageView.setImageBitmap(thumbnail);
                    thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    thumbnailImageViewTableRow.setGravity(Gravity.CENTER);
                    // Removing the row and adding it again moves it to the bottom of the table.
                    // Adding a row that already has a parent would throw, so the remove must come
                    // first.
                    thumbnailImageViewTableRow.addView(thumbnailImageView);
                    tl.removeView(thumbnailImageViewTableRow);
                    tl.addView(thumbnailImageViewTableRow);
                    if (thumbnailImageView == null)
                        return;

                    // The button that started the pick is found by comparing its view id with
                    // imageButtonId.hashCode(). It gets the primary background, white text and a
                    // trailing tick. Any existing tick is stripped first, so "Photo" becomes
                    // "Photo" plus a space and one tick, even after repeated picks.
                    for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                        View view = entry.getKey();

                        if (view != null && imageButtonId != null && view.getId() == imageButtonId.hashCode()) {
                            view.setBackgroundResource(R.drawable.button_primary);
                            if (view instanceof Button) {
                                ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                ((Button) view).setText(text);
                            }
                        }
                    }
                    break;
                }

                case 201:
                    if (resultCode == RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    } else if (resultCode == RESULT_OK) {
                        // Only a true "result" extra goes on to open the image intent, with the
                        // type and id passed back. false, or a cancel, resets the current
                        // file-picker widget.
                        boolean result = data.getBooleanExtra("result", false);
                        if (result) {
                            String type = data.getStringExtra("type");
                            String id = data.getStringExtra("id");
                            openImageIntent(type, id);
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    }
                    break;

                case 206:
                    if (resultCode == RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    } else if (resultCode == RESULT_OK) {
                        boolean result = data.getBooleanExtra("result", false);
                        if (result) {
                            // There are three routes. A type of "RTEDownload" downloads a
                            // rich-text image, a "downloadFile" extra downloads the given url to
                            // fileName, and anything else opens a file picker for every MIME type.
                            if (data.hasExtra("type") && data.getStringExtra("type").equals("RTEDownload")) {
                                new DownloadRTEImageFileFromUrl(this).execute("");
                            } else if (data.hasExtra("downloadFile")) {
                                new DownloadFileFromUrl(thisActivity).execute(data.getStringExtra("url"), data.getStringExtra("fileName"));
                            } else {
                                openFilePickerIntent("*/*");
                            }
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    }
                    break;

                case 208:
//                Contact Picker
                    if (data.getBooleanExtra("result", false)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 923);
                    }
                    break;

                case 210:
//                Record Audio
                    if (resultCode == RESULT_OK && data.getBooleanExtra("result", false)) {
                        // The recording is named from the current date and time in the pattern
                        // day_month_year_hour_minute_second_am/pm.
                        Utils.recordAudio(this, Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a"), rootLayout, false);
                    }
                    break;

                case 932:
                    // Back from the location settings
                    if (resultCode == RESULT_CANCELED) {
                        // Tracking restarts if either the GPS or the network provider is now on.
                        boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGPSEnabled || isNetworkEnabled)
                            initLocationTrack();
                    }
                    break;

                case 209:
                    // Permission request from enabling location
                    if (resultCode == RESULT_OK && data.getBooleanExtra("result", false))
                        initLocationTrack();
                    break;

                case 911: {
                    if (resultCode != RESULT_OK)
                        return;

                    // The caption text is cleared before the views are removed, so an attached
                    // caption watcher stores an empty caption rather than the old one.
                    if (linImgWithCaption != null) {
                        if (isImageUploadWithCation) {
                            edtImgCaption.setText("");
                        }
                        linImgWithCaption.removeAllViews();
                        thumbnailImageViewTableRow.removeView(linImgWithCaption);
                    }

                    int imageSize;
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    try {
                        imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                    } catch (Exception e) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("mediaImageSize", "200");
                        editor.commit();
                        imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                    }
                    // compress starts at true on every result, and only a FileInput "compress"
                    // property of "false" turns it off.
                    compress = true;
                    for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> entry : widgetToWidgetPropertiesMap.entrySet()) {
                        if (entry.getKey().equals("FileInput")) {
                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();
                            if (widgetPropertiesMap.get("compress") != null && "false".equals(widgetPropertiesMap.get("compress").getValue().toString())) {
                                compress = false;
                            }
                            if (widgetPropertiesMap.get("cropPerform") != null && "true".equals(widgetPropertiesMap.get("performCrop").getValue().toString())) {
                                cropPerform = true;
                            }
                            try {
                                // The crop size is read only when cropping is on and both
                                // properties exist. A non-numeric value is logged and leaves the
                                // previous ratio in place.
                                if (cropPerform && widgetPropertiesMap.get("cropWidth") != null && widgetPropertiesMap.get("cropHeight") != null) {
                                    crop_aspect_ratio_width = Integer.parseInt(widgetPropertiesMap.get("cropWidth").getValue().toString());
                                    crop_aspect_ratio_height = Integer.parseInt(widgetPropertiesMap.get("cropHeight").getValue().toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    boolean actionCamera;
                    // No returned URI, or an ACTION_IMAGE_CAPTURE action, is treated as a camera
                    // capture and goes to performCrop.
                    if (data != null && data.getData() != null) {
                        String imageAction = data.getAction();
                        actionCamera = imageAction != null && imageAction.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    } else {
                        actionCamera = true;
                    }

                    String task = null;
                    if (actionCamera) {
                        performCrop();
                    } else {
                        Uri _uri;
                        _uri = data.getData();
                        if (_uri == null) {
                            // Several images were picked
                            List<File> mFileList = new ArrayList<>();
                            multipleApirequest = true;
                            ClipData clipData = data.getClipData();
                            // A null getData() with a non-null intent means several images came
                            // back as ClipData, one bitmap slot per item.
                            Bitmap[] bitmaps = new Bitmap[clipData.getItemCount()];

                            // The previous multi-image row is torn down and the container rebuilt,
                            // so only the latest multi-selection shows.
                            if (multipleImageTableRow != null && linMultipleImg != null && linMultipleImg.getChildCount() > 0) {
                                linMultipleImg.removeAllViews();
                                multipleImageTableRow.removeAllViews();
                                tl.removeView(multipleImageTableRow);
                            }
                            linMultipleImg = new LinearLayout(this);
                            linMultipleImg.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                            linMultipleImg.setOrientation(LinearLayout.VERTICAL);
                            linMultipleImg.setGravity(Gravity.CENTER);

                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                String mediaName = "";
                                try {
                                    bitmaps[i] = MediaStore.Images.Media.getBitmap(this.getContentResolver(), clipData.getItemAt(i).getUri());
                                    // Each preview is a centre crop to an imageSize square. The
                                    // default 200 gives 200 x 200.
                                    bitmaps[i] = ThumbnailUtils.extractThumbnail(bitmaps[i], imageSize, imageSize);
                                    String mPath = clipData.getItemAt(i).getUri().toString();
                                    if (mPath.toLowerCase().startsWith("file://")) {
                                        mPath = new File(URI.create(mPath)).getAbsolutePath();
                                        task = mPath;
                                    } else if (Build.VERSION.SDK_INT < 19) {
                                        task = RealPathUtil.getRealPathFromURI_API11to18(this, clipData.getItemAt(i).getUri());
                                    } else
                                        task = RealPathUtil.getRealPathFromURI_API19(this, clipData.getItemAt(i).getUri());

                                    // One unresolvable item aborts the whole batch with a toast.
                                    // The container is attached to the table only after the loop,
                                    // so nothing from this batch is shown.
                                    if (task != null) {
                                        String type, extension, size;

                                        ContentResolver cR = this.getContentResolver();
                                        InputStream input = cR.openInputStream(clipData.getItemAt(i).getUri());

                                        Cursor returnCursor = getContentResolver().query(clipData.getItemAt(i).getUri(), null, null, null, null);
                                        // The provider's display name gives the name and
                                        // extension, with "jpeg" as the fallback. Without a
                                        // cursor, the URI path is used and the helper's extension
                                        // is kept as it is.
                                        if (returnCursor != null) {
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                            returnCursor.moveToFirst();
                                            mediaName = returnCursor.getString(nameIndex);
                                            extension = Utils.getExtensionFromFileName(mediaName);
                                            if (extension == null)
                                                extension = "jpeg";
                                            returnCursor.close();
                                        } else {
                                            mediaName = clipData.getItemAt(i).getUri().getPath();
                                            extension = Utils.getExtensionFromFileName(mediaName);
                                        }
                                        // Get the file's MIME type
                                        type = cR.getType(clipData.getItemAt(i).getUri());

                                        byte[] bites;
                                        // With no input stream, size and bytes stay null for this
                                        // item.
                                        if (input != null) {
                                            bites = IOUtils.toByteArray(input);
                                            size = Long.toString(bites.length);
                                        } else {
                                            size = null;
                                            bites = null;
                                        }

                                        bitmaps[i] = Bitmap.createBitmap(bitmaps[i], 0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight(), null, true);
                                        ImageView thumbnailImageViewMultiple = new ImageView(this);
                                        setMargin(thumbnailImageViewMultiple);
                                        thumbnailImageViewMultiple.setImageBitmap(bitmaps[i]);
                                        LinearLayout ll = new LinearLayout(this);
                                        ll.setOrientation(LinearLayout.VERTICAL);
                                        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        ll.setGravity(Gravity.CENTER);
                                        ll.addView(thumbnailImageViewMultiple);
                                        final JSONObject jsonObjectMultipleImage = new JSONObject();
                                        // The caption field gets a generated id that is stored as
                                        // media_id, so its watcher can find this image's entry.
                                        // Captions are limited to 512 characters.
                                        if (isImageUploadWithCation) {
                                            final EditText edtImgCaptionTemp = new EditText(this);
                                            edtImgCaptionTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            edtImgCaptionTemp.setHint("Enter image caption");
                                            edtImgCaptionTemp.setFilters(new InputFilter[] {new InputFilter.LengthFilter(512)});
                                            edtImgCaptionTemp.setId(View.generateViewId());
                                            ll.addView(edtImgCaptionTemp);
                                            jsonObjectMultipleImage.put("media_id", edtImgCaptionTemp.getId());
                                            edtImgCaptionTemp.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    try {
                                                        // The watcher walks keys 0 to size()-1 of
                                                        // multipleImages and stops at the first entry whose
                                                        // media_id equals this EditText's generated id. It
                                                        // relies on entries being stored under their clip
                                                        // index. The local jsonObject here hides the
                                                        // activity field, so only the multipleImages entry
                                                        // is changed.
                                                        for (int k = 0; k < multipleImages.size(); k++) {
                                                            JSONObject jsonObject = multipleImages.get(k);
                                                            if (jsonObject.get("media_id").equals(edtImgCaptionTemp.getId())) {
                                                                jsonObject.put("media_caption", edtImgCaptionTemp.getText().toString());
                                                                multipleImages.put(k, jsonObject);
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        linMultipleImg.addView(ll);

                                        String mediaBitmap = Base64.encodeToString(bites, Base64.DEFAULT);

                                        // The caption starts empty and is replaced by the watcher
                                        // as the user types.
                                        jsonObjectMultipleImage.put("media_caption","");
                                        jsonObjectMultipleImage.put("media_type", type);
                                        jsonObjectMultipleImage.put("media_ext", extension);
                                        jsonObjectMultipleImage.put("media_size", size);
                                        jsonObjectMultipleImage.put("media", new String(mediaBitmap.getBytes(), "UTF-8"));
                                        jsonObjectMultipleImage.put("media_name_multiple", mediaName);
                                        // imageSize is read as kilobytes here. With the default of
                                        // 200, only files over 200 * 1024 = 204800 bytes are
                                        // queued for compression. Smaller files are marked
                                        // media_compressed at once and are never offered to
                                        // compressMultipleImages.
                                        if (new File(task).length() > imageSize * 1024) {
                                            mFileList.add(new File(task));
                                        } else {
                                            Log.e("TwigMe", "File already in compressed format=" + Formatter.formatFileSize(this, new File(task).length()));
                                            jsonObjectMultipleImage.put("media_compressed", true);
                                        }
                                        // Stored under the clip index i, which is the key range
                                        // the caption watcher walks.
                                        multipleImages.put(i, jsonObjectMultipleImage);
                                    } else {
                                        Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The row is built after the loop, so an early return above leaves no
                            // partial row in the table.
                            multipleImageTableRow = new TableRow(this);
                            multipleImageTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                            multipleImageTableRow.addView(linMultipleImg);
                            tl.addView(multipleImageTableRow);

                            if (compress) {
                                // Captured by the Proceed listener. Only the files over the size
                                // threshold are compressed.
                                final List<File> finalMFileList = mFileList;
                                ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<HashMap<String, String>>();
                                String[] name = getResources().getStringArray(R.array.media_image_size_list_preference);
                                String[] value = getResources().getStringArray(R.array.media_image_size_values_list_preference);
                                int checkedItem = -1;
                                for (int i = 0; i < name.length; i++) {
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    tempMap.put("key", value[i]);
                                    tempMap.put("label", name[i]);
                                    arrImageSize.add(tempMap);

                                    if (imageSize == Integer.parseInt(value[i]))
                                        checkedItem = i;
                                }
                                HashMap<String, String> tempMap = new HashMap<String, String>();
                                tempMap.put("key", "Original");
                                tempMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                arrImageSize.add(tempMap);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));
                                String[] arrItems = new String[arrImageSize.size()];
                                for (int i = 0; i < arrImageSize.size(); i++) {
                                    arrItems[i] = arrImageSize.get(i).get("label").toString();
                                }
                                builder.setSingleChoiceItems(arrItems, checkedItem, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        if (!arrImageSize.get(lw.getCheckedItemPosition()).get("key").equalsIgnoreCase("Original"))
                                            compressMultipleImages(finalMFileList, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                        else {
                                            try {
                                                jsonObject.put("media_compressed", true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        clearDataOnCompressPopupCancel();
                                    }
                                });
                                builder.show();
                            }

                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                                View view = entry.getKey();

                                if (imageButtonId != null && view.getId() == imageButtonId.hashCode()) {
                                    view.setBackgroundResource(R.drawable.button_primary);
                                    if (view instanceof Button) {
                                        ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) view).setText(text);
                                    }
                                }
                            }
                            // Returning here skips the shared button marking after the switch,
                            // since it was already done just above.
                            return;
                        }

                        String path;
                        String mPath = _uri.toString();
                        if (mPath.toLowerCase().startsWith("file://")) {
                            path = new File(URI.create(mPath)).getAbsolutePath();
                            _uri = Uri.fromFile(new File(path));
                        } else if (Build.VERSION.SDK_INT < 19)
                            path = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
                        else
                            path = RealPathUtil.getRealPathFromURI_API19(this, data.getData());

                        // An unresolvable path stops here with a toast, before anything is stored.
                        if (path == null) {
                            Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                            return;
                        }
                        if (cropPerform) {
                            // With cropping on, the picked file becomes the crop input. The size
                            // dialog and the jsonObject fields below are not reached on this path.
                            outputFileUri = Uri.fromFile(new File(path));
                            performCrop();
                        } else {
                            if (compress) {
                                final String finalMPath = path;
                                ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<HashMap<String, String>>();
                                String[] name = getResources().getStringArray(R.array.media_image_size_list_preference);
                                String[] value = getResources().getStringArray(R.array.media_image_size_values_list_preference);
                                int checkedItem = -1;
                                for (int i = 0; i < name.length; i++) {
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    tempMap.put("key", value[i]);
                                    tempMap.put("label", name[i]);
                                    arrImageSize.add(tempMap);

                                    if (imageSize == Integer.parseInt(value[i]))
                                        checkedItem = i;
                                }
                                HashMap<String, String> tempMap = new HashMap<String, String>();
                                tempMap.put("key", "Original");
                                tempMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                arrImageSize.add(tempMap);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));
                                String[] arrItems = new String[arrImageSize.size()];
                                for (int i = 0; i < arrImageSize.size(); i++) {
                                    arrItems[i] = arrImageSize.get(i).get("label").toString();
                                }
                                builder.setSingleChoiceItems(arrItems, checkedItem, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        if (!arrImageSize.get(lw.getCheckedItemPosition()).get("key").equalsIgnoreCase("Original"))
                                            compressSingleImage(finalMPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                        else {
                                            try {
                                                jsonObject.put("media_compressed", true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        clearDataOnCompressPopupCancel();
                                    }
                                });
                                builder.show();
                            }

                            String mediaName = "";
                            String type = null, base64 = null, extension = null, size = null;
                            Bitmap bitmap = null;
                            try {
                                // The decoded image is cut to an imageSize square, and the 500 x
                                // 500 preview at the bottom is made from that square.
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), _uri);
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize);
                                ContentResolver cR = getContentResolver();
                                InputStream input = cR.openInputStream(_uri);

                                Cursor returnCursor = getContentResolver().query(_uri, null, null, null, null);
                                if (returnCursor != null) {
                                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                    returnCursor.moveToFirst();
                                    mediaName = returnCursor.getString(nameIndex);
                                    if (mediaName != null)
                                        extension = Utils.getExtensionFromFileName(mediaName);
                                    returnCursor.close();
                                } else {
                                    mediaName = _uri.getPath();
                                    extension = Utils.getExtensionFromFileName(mediaName);
                                }
                                // The extension falls back to "jpeg". A type the provider does not
                                // know falls back to Utils.getMimeType.
                                extension = (extension == null) ? "jpeg" : extension;
                                type = cR.getType(_uri);
                                if (type == null)
                                    type = Utils.getMimeType(getApplicationContext(), _uri);

                                byte[] bites = IOUtils.toByteArray(input);
                                size = Long.toString(bites.length);
                                base64 = Base64.encodeToString(bites, Base64.DEFAULT);
                            } catch (FileNotFoundException e) {
                                Log.i("TwigMe", e.toString());
                            }

                            if (bitmap != null) {
                                // A single pick replaces any multi-image row, so the two previews
                                // never show together.
                                if (multipleImageTableRow != null && linMultipleImg != null && linMultipleImg.getChildCount() > 0) {
                                    linMultipleImg.removeAllViews();
                                    multipleImageTableRow.removeAllViews();
                                    tl.removeView(multipleImageTableRow);
                                }
                                if (thumbnailImageView != null) {
                                    thumbnailImageViewTableRow.removeView(thumbnailImageView);
                                }
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);
                                // The caption container, its row and the caption field are created
                                // once. The row is added to the table only then, and later picks
                                // refill the same container.
                                if (linImgWithCaption == null) {
                                    thumbnailImageViewTableRow = new TableRow(this);
                                    linImgWithCaption = new LinearLayout(this);
                                    linImgWithCaption.setOrientation(LinearLayout.VERTICAL);
                                    linImgWithCaption.setGravity(Gravity.CENTER);
                                    thumbnailImageView = new ImageView(this);
                                    edtImgCaption = new EditText(this);
                                    thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams());
                                    tl.addView(thumbnailImageViewTableRow);
                                }
                                setMargin(linImgWithCaption);
                                thumbnailImageView.setImageBitmap(thumbnail);
                                linImgWithCaption.addView(thumbnailImageView);
                                if (isImageUploadWithCation) {
                                    jsonObject.put("media_id", edtImgCaption.getId());
                                    edtImgCaption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    edtImgCaption.setHint("Enter image caption");
                                    edtImgCaption.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                                    setMargin(edtImgCaption);
                                    linImgWithCaption.addView(edtImgCaption);
                                    edtImgCaption.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            try {
                                                jsonObject.put("media_caption", edtImgCaption.getText());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                thumbnailImageViewTableRow.addView(linImgWithCaption);

                                jsonObject.put("media_name", mediaName);
                                // With org.json, putting a null value removes the key. This clears
                                // any caption left from an earlier pick, and the caption watcher
                                // adds the key back only when the user types.
                                jsonObject.put("media_caption", null);
                                jsonObject.put("media_type", type);
                                jsonObject.put("media_ext", extension);
                                jsonObject.put("media_size", size);
                                jsonObject.put("media", new String(base64.getBytes(), "UTF-8"));
                            }
                        }
                    }

                    // Marks the launching button for the camera, crop and single-image paths, but
                    // only once a thumbnail view exists.
                    if (thumbnailImageView != null) {
                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                            View view = entry.getKey();

                            if (imageButtonId != null && view.getId() == imageButtonId.hashCode()) {
                                view.setBackgroundResource(R.drawable.button_primary);
                                if (view instanceof Button) {
                                    ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                    String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                    ((Button) view).setText(text);
                                }
                            }
                        }
                    }
                    break;
                }


                case 912:
                    if (resultCode == RESULT_OK) {
                        String data1 = data.getStringExtra("zviceid");
                        String id = data.getStringExtra("id");
                        // The tag value is stored under the key given by the "id" extra. A null
                        // value removes that key.
                        jsonObject.put(id, data1);

                        if (data1 != null) {
                            TextView textView = new TextView(this);
                            textView.setText("Tag ID: " + data1);
                            TableRow tr = new TableRow(this);

                            tr.setLayoutParams(new TableRow.LayoutParams());
                            tr.addView(textView);
                            tl.addView(tr);

                            // A button whose "id" property matches the returned id is marked with
                            // the tick style.
                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                                Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();

                                if (widgetPropertiesMap.get("id") != null && widgetPropertiesMap.get("id").getValue().toString().equals(id)) {
                                    View view = entry.getKey();
                                    view.setBackgroundResource(R.drawable.button_primary);
                                    if (view instanceof Button) {
                                        ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) view).setText(text);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 913:
//                Scanned value for the scan widget
                    if (resultCode == RESULT_OK) {
                        String scannedValue = data.getStringExtra("scannedValue");
                        // The value is applied only when a scan widget was remembered at launch.
                        if (currentClickedScanWidget != null)
                            currentClickedScanWidget.setScanValueText(scannedValue);
                    }
                    break;

                case 917:
//                isbn scanner

                    if (resultCode == RESULT_OK) {
                        String isbn = data.getStringExtra("scanresult");
                        final String id = data.getStringExtra("id");
                        // The scanned code is appended to ISBN_SEARCH_URL. The callback runs
                        // later, so the fields and cover row fill in after this method has
                        // returned.
                        String url = Constants.ISBN_SEARCH_URL + isbn;
                        TwigmeAPI.fetch(thisActivity, url, "GET", null, false, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                // Fields are filled from the response first. A cover row is added
                                // only when a cover URL is found.
                                populateFields(result.getResponseText());
                                String imageURL = Utils.getImageUrlOfTheBook(result.getResponseText());
                                if (imageURL != null) {
                                    ImageView imgView = new ImageView(thisActivity);
                                    setMargin(imgView);

                                    Picasso.with(thisActivity)
                                            .load(imageURL)
                                            .into(imgView);

                                    TableRow tr = new TableRow(thisActivity);

                                    tr.setLayoutParams(new TableRow.LayoutParams());
                                    tr.addView(imgView);
                                    tl.addView(tr);
                                }

                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                                    Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();

                                    if (widgetPropertiesMap.get("id") != null && widgetPropertiesMap.get("id").getValue().toString().equals(id)) {
                                        View view = entry.getKey();
                                        view.setBackgroundResource(R.drawable.button_primary);
                                        if (view instanceof Button) {
                                            ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) view).setText(text);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                Log.i("INTERACTION", "" + result.getFailureMessage());
                            }
                        });
                    }
                    break;

                case 933:
//                Table card result
                    if (resultCode == RESULT_OK) {
                        String value;
                        if (data.hasExtra("result"))
                            value = data.getStringExtra("result");
                        else
                            value = null;
                        String widgetId;
                        if (data.hasExtra("tableId"))
                            widgetId = data.getStringExtra("tableId");
                        else
                            widgetId = null;
                        String rowId;
                        if (data.hasExtra("tableCardId"))
                            rowId = data.getStringExtra("tableCardId");
                        else
                            rowId = null;
                        String fromTableType = null;
                        if (data.hasExtra("fromTableType"))
                            fromTableType = data.getStringExtra("fromTableType");
                        // All three extras are required; if one is missing, a toast is shown
                        // instead. With no fromTableType the activity updates its own widgets. The
                        // DynamicTableInputWidget class name routes the update to the widget whose
                        // "id" property matches. Other types are ignored.
                        if (value != null && widgetId != null && rowId != null) {
                            if (fromTableType == null) {
                                updateWidgetsAndTableCard(value, widgetId, rowId);
                            } else if (fromTableType.equals(DynamicTableInputWidget.class.getName())) {
                                View view = getViewFromProperty("id", widgetId, false);
                                if (view != null && view instanceof DynamicTableInputWidget) {
                                    ((DynamicTableInputWidget) view).updateWidgetsAndTableCard(value, rowId);
                                }
                            }
                        } else {
                            Utils.showToast(this, null);
                        }
                        // The saved snapshot is refreshed after every OK table result, even when
                        // extras were missing.
                        autoSavedData = getAllInputValues(true).toString();
                    }
                    break;


                case 929:
//                Payment
                    if (resultCode == RESULT_OK) {
                        String transactionID = data.getStringExtra("result");
                        String payment_id_field_name = data.getStringExtra("paymentIdFieldName");
                        boolean submitFormAfterPayment = data.getBooleanExtra("submitFormAfterPayment", false);
                        // The payment id field is looked up by its label. Nothing happens unless
                        // that label belongs to an EditText.
                        View view1 = getViewFromProperty("label", payment_id_field_name, true);
                        if (view1 instanceof EditText) {
                            ((EditText) view1).setText(transactionID);
                            // A checkbox labelled "Transaction Completed Successfully" is ticked
                            // when present.
                            View view = getViewFromProperty("label", "Transaction Completed Successfully", true);
                            if (view != null && view instanceof CheckBox)
                                ((CheckBox) view).setChecked(true);
                            if (submitFormAfterPayment) {
                                // The API context is created on first use. Its flags are set
                                // before submitAction so the submit sees them.
                                if (apiContext == null) {
                                    apiContext = new APIContext();
                                }
                                apiContext.setSubmitFormAndDoNotWait(true);
                                apiContext.setOnFormSubmitGetTwoScreenBack(true);
                                submitAction(false, false);
                            }
                        }
                    }
                    break;

                case 920:
//                File picker result
                    if (resultCode == RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    } else if (resultCode == RESULT_OK) {
                        Uri selectedFileUri = null;
                        if (data != null) {
                            selectedFileUri = data.getData();
                        }
                        // A result with no URI goes to performCrop, as in the camera branch of
                        // case 911.
                        if (data == null || data.getData() == null) {
                            performCrop();
                            return;
                        }
                        if (selectedFileUri == null) {
                            return;
                        }

                        // An upload-file widget that started the pick takes the URI and is then
                        // cleared, and no form-level fields are filled.
                        if (currClickedUploadFileWidget != null) {
                            currClickedUploadFileWidget.processUpload(selectedFileUri);
                            currClickedUploadFileWidget.getBottom();
                            currClickedUploadFileWidget = null;
                        } else {
                            String filePath = "", mediaName = "";
                            String type = null, base64 = null, extension = null;
                            long mediaSize = 0;
                            InputStream input = null;

                            try {
                                Utils.getFilePathFromUri(thisActivity, selectedFileUri);
                                int imageSize = 0;
                                mediaName = Utils.getFileNameFromUri(thisActivity, selectedFileUri);
                                type = Utils.getFileMimeType(thisActivity, selectedFileUri);
                                mediaSize = Utils.getFileSize(thisActivity, selectedFileUri);
                                extension = Utils.getExtensionFromFileName(mediaName);
                                String mPath = selectedFileUri.toString();
                                if (mPath.toLowerCase().startsWith("file://")) {
                                    filePath = new File(URI.create(mPath)).getAbsolutePath();

                                } else if (Build.VERSION.SDK_INT < 19)
                                    filePath = RealPathUtil.getRealPathFromURI_API11to18(this, selectedFileUri);
                                else
                                    filePath = RealPathUtil.getRealPathFromURI_API19(this, selectedFileUri);

                                // An image with no resolvable path is rejected. Other file types
                                // go on without a path and keep the helper's name.
                                if (filePath == null && Utils.isImageFile(extension, true)) {
                                    Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                    return;
                                }

                                if (filePath != null) {
                                    // With a path, the name becomes its last segment, and the
                                    // extension is taken from the path when the helper found none.
                                    mediaName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    if (extension == null) {
                                        extension = Utils.getExtensionFromFileName(filePath);
                                    }
                                }

                                // A name without a dot gets the extension appended, so "report"
                                // with "pdf" becomes "report.pdf".
                                if (!mediaName.contains(".") && extension != null) {
                                    mediaName = mediaName.concat(".").concat(extension);
                                }

                                // Only image files go through the compress check and size dialog.
                                // Every file's bytes are still read and encoded here.
                                if (filePath != null && Utils.isImageFile(filePath, false)) {
                                    input = this.getContentResolver().openInputStream(selectedFileUri);
                                    byte[] bites = IOUtils.toByteArray(input);
                                    base64 = Base64.encodeToString(bites, Base64.DEFAULT);
                                    compress = true;
                                    for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> entry : widgetToWidgetPropertiesMap.entrySet()) {
                                        if (entry.getKey().equals("FileInput")) {
                                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();
                                            if (widgetPropertiesMap.get("compress") != null && "false".equals(widgetPropertiesMap.get("compress").getValue().toString()))
                                                compress = false;
                                        }
                                    }
                                    if (compress) {
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                                        try {
                                            imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                                        } catch (Exception e) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("mediaImageSize", "200");
                                            editor.commit();
                                            imageSize = Integer.parseInt(sharedPreferences.getString("mediaImageSize", "200"));
                                        }
                                        final String finalMPath = filePath;
                                        ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<HashMap<String, String>>();
                                        String[] name = getResources().getStringArray(R.array.media_image_size_list_preference);
                                        String[] value = getResources().getStringArray(R.array.media_image_size_values_list_preference);
                                        int checkedItem = -1;
                                        for (int i = 0; i < name.length; i++) {
                                            HashMap<String, String> tempMap = new HashMap<String, String>();
                                            tempMap.put("key", value[i]);
                                            tempMap.put("label", name[i]);
                                            arrImageSize.add(tempMap);

                                            if (imageSize == Integer.parseInt(value[i]))
                                                checkedItem = i;
                                        }
                                        HashMap<String, String> tempMap = new HashMap<String, String>();
                                        tempMap.put("key", "Original");
                                        tempMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                        arrImageSize.add(tempMap);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));
                                        String[] arrItems = new String[arrImageSize.size()];
                                        for (int i = 0; i < arrImageSize.size(); i++) {
                                            arrItems[i] = arrImageSize.get(i).get("label").toString();
                                        }
                                        builder.setSingleChoiceItems(arrItems, checkedItem, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ListView lw = ((AlertDialog) dialog).getListView();
                                                if (!arrImageSize.get(lw.getCheckedItemPosition()).get("key").equalsIgnoreCase("Original"))
                                                    compressSingleImage(finalMPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                else {
                                                    try {
                                                        jsonObject.put("media_compressed", true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                clearDataOnCompressPopupCancel();
                                            }
                                        });
                                        builder.show();
                                    }
                                } else {
                                    input = this.getContentResolver().openInputStream(selectedFileUri);
                                    byte[] bites = IOUtils.toByteArray(input);
                                    base64 = Base64.encodeToString(bites, Base64.DEFAULT);
                                }

                                jsonObject.put("media_name", mediaName);
                                jsonObject.put("media_type", type);
                                jsonObject.put("media_ext", extension);
                                // media_size is stored as a number here, while the image branches
                                // store it as a string.
                                jsonObject.put("media_size", mediaSize);
                                try {
                                    jsonObject.put("media", new String(base64.getBytes(), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("utf8", "conversion", e);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.showToast(getApplicationContext(), null);
                                return;
                            }

                            try {
                                // The file card replaces an image preview, and the old texts are
                                // detached before they are added again.
                                if (thumbnailImageView != null) {
                                    thumbnailImageViewTableRow.removeView(thumbnailImageView);
                                }
                                if (fileUploadTextView != null) {
                                    fileUploadCardView.removeView(fileUploadTextView);
                                    fileUploadCardView.removeView(fileUploadTextViewSize);
                                }
                                // The card and its texts are created and added to the table once,
                                // and reused for later picks.
                                if (fileUploadTextView == null) {
                                    fileUploadCardView = new CardView(this);
                                    fileUploadTextView = new TextView(this);
                                    fileUploadTextViewSize = new TextView(this);
                                    fileUploadCardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    tl.addView(fileUploadCardView);
                                }
                                setMargin(fileUploadTextView);
                                setMargin(fileUploadTextViewSize);
                                fileUploadTextView.setText(mediaName);
                                fileUploadTextView.setTextSize(16);
                                // A CardView lays its children on top of each other. The leading
                                // line break pushes the size text one line below the file name so
                                // the two do not overlap.
                                fileUploadTextViewSize.setText(Html.fromHtml("<br>" + Formatter.formatFileSize(this, mediaSize)));
                                fileUploadTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.black));
                                fileUploadCardView.addView(fileUploadTextView);
                                fileUploadCardView.addView(fileUploadTextViewSize);
                                // The marquee scrolls only while the view is selected and on a
                                // single line.
                                fileUploadTextView.setSelected(true);
                                fileUploadTextView.setSingleLine(true);
                                fileUploadTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                fileUploadCardView.setCardBackgroundColor(ContextCompat.getColor(thisActivity, R.color.material_drawer_selected));
                                setCardMargin(fileUploadCardView, 20, 10, 5, 5);

                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                                    View view = entry.getKey();

                                    if (imageButtonId != null && view.getId() == imageButtonId.hashCode()) {
                                        view.setBackgroundResource(R.drawable.button_primary);
                                        if (view instanceof Button) {
                                            ((Button) view).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String text = ((Button) view).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) view).setText(text);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.showToast(getApplicationContext(), null);
                            }
                        }
                    }
                    break;

                case 923:
                    if (resultCode == RESULT_OK) {
                        String contacttype = "ALL";
                        View view = null;

                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                            View entryView = entry.getKey();

                            // Only the first view whose id matches is considered, and the loop
                            // stops there. A CustomEditText is cleared, and its contacttype
                            // property is read upper-case, with ALL as the default.
                            if (currentContactPickerClickedId != null && entryView.getId() == currentContactPickerClickedId.hashCode()) {
                                if (entryView instanceof CustomEditText) {
                                    ((CustomEditText) entryView).setText("");
                                    ((CustomEditText) entryView).setSelection(((CustomEditText) entryView).getText().length());
                                    ((CustomEditText) entryView).requestFocus();
                                    this.currentContactPickerClickedId = null;
                                    contacttype = entry.getValue().get("contacttype") != null ? entry.getValue().get("contacttype").getValue().toUpperCase() : contacttype;
                                    view = entryView;
                                }
                                break;
                            }
                        }

                        Uri contactData = data.getData();
                        // Only contacts flagged with a phone number are read for the ALL and PHONE
                        // types. EMAIL reads email addresses whether or not a phone is flagged.
                        Cursor c = managedQuery(contactData, null, null, null, null);
                        List<String> emailList = new ArrayList<>();

                        while (c.moveToNext()) {
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            if (Integer.parseInt(hasPhone) == 1) {
                                // The prefix test lets any value starting with ALL, PHONE or EMAIL
                                // select that mode.
                                if (contacttype.startsWith("ALL")) {
                                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                    while (phones.moveToNext()) {
                                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (number.trim().length() != 0)
                                            emailList.add(number.replaceAll("\\s+", ""));
                                    }
                                    phones.close();
                                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                    while (emails.moveToNext()) {
                                        String emailToCheck = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                        if (emailToCheck.trim().length() != 0)
                                            emailList.add(emailToCheck);
                                    }
                                    emails.close();
                                } else if (contacttype.startsWith("PHONE")) {
                                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                    while (phones.moveToNext()) {
                                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (number.trim().length() != 0)
                                            emailList.add(number.replaceAll("\\s+", ""));
                                    }
                                    phones.close();
                                } else if (contacttype.startsWith("EMAIL")) {
                                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                    while (emails.moveToNext()) {
                                        String emailToCheck = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                        if (emailToCheck.trim().length() != 0)
                                            emailList.add(emailToCheck);
                                    }
                                    emails.close();
                                }
                            } else if (contacttype.startsWith("EMAIL")) {
                                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                while (emails.moveToNext()) {
                                    String emailToCheck = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    if (emailToCheck.trim().length() != 0)
                                        emailList.add(emailToCheck);
                                }
                                emails.close();
                            }
                        }

                        // The set removes duplicates, and the list order after it is not defined.
                        HashSet<String> hs = new HashSet<>();
                        hs.addAll(emailList);
                        emailList.clear();
                        emailList.addAll(hs);

                        // With no entries, a toast for the contact type is followed by a prompt to
                        // enter the value manually. One entry fills the field directly, and
                        // several open a chooser.
                        if (emailList.size() == 0) {
                            if (contacttype.startsWith("ALL"))
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone or email");
                            else if (contacttype.startsWith("PHONE"))
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone");
                            else if (contacttype.startsWith("EMAIL"))
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any email");

                            Utils.showToast(getApplicationContext(), "Please enter manually");
                        } else if (emailList.size() == 1) {
                            if (view != null && view instanceof CustomEditText) {
                                ((CustomEditText) view).setText(emailList.get(0));
                                ((CustomEditText) view).setSelection(((CustomEditText) view).getText().length());
                                ((CustomEditText) view).requestFocus();
                                this.currentContactPickerClickedId = null;
                            }
                        } else if (emailList.size() > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Please select");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
                            for (int i = 0; i < emailList.size(); i++)
                                arrayAdapter.add(emailList.get(i));

                            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            final View finalView = view;
                            // The chosen entry fills the field captured before the dialog opened.
                            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String strName = arrayAdapter.getItem(which);
                                    if (finalView != null && finalView instanceof CustomEditText) {
                                        ((CustomEditText) finalView).setText(strName);
                                        ((CustomEditText) finalView).setSelection(((CustomEditText) finalView).getText().length());
                                        ((CustomEditText) finalView).requestFocus();
                                        currentContactPickerClickedId = null;
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                    break;

            }
        } catch (JSONException e) {
            Log.i("INTERACTION", "JSONException in onActivityResult : " + e.getMessage());
        } catch (IOException e) {
            Log.i("INTERACTION", "IOException in onActivityResult : " + e.getMessage());
        }
    }

}
