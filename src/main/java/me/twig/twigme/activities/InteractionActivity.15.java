package me.twig.twigme.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.twig.crop.Crop;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    /**
     * Data source of the form's input widgets
     */
    InputWidgetDataSource inputWidgetDataSource;

    private static TableLayout tl;

    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();

    /**
     * contains the Temporary URI of the image captured from Phone default camera or picked from a file
     */
    private Uri outputFileUri;

    /**
     * To be used for file pickers for all widgets, on activity results uses this to identify which widget initialized the action.
     */
    private UploadFileWidget currClickedUploadFileWidget;

    /**
     * It is used to hold all widgets of this activity with their properties keys to widget instance: e.g.: <br/>
     * <br/>
     * <TextInputEditText,Map< key, WidgetProperties>> <br/>
     * <br/>
     * 
     */
    @SuppressWarnings("CanBeFinal")
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    /**
     * A file manager and/or camera chooser is opened, depending on what the clicked upload widget allows, to pick or capture
     * a file of the given type.
     */
    public void openFilePickerIntent(final String mimeTypes)
    {
        // Determine Uri of camera image to save.

        final String fullDirectoryPath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;

        final File appFileDirectory = new File(fullDirectoryPath);

        if (!appFileDirectory.exists())
        {
            appFileDirectory.mkdir();
        }

        // Create app media directory
        final String twigMeMediaDirectoryPath = fullDirectoryPath.concat(File.separator + "Media");

        final File twigMeMediaDirectory = new File(twigMeMediaDirectoryPath);

        if (!twigMeMediaDirectory.exists())
        {
            twigMeMediaDirectory.mkdir();
        }

        // Create app Images directory
        final String twigMeMediaImageDirectoryPath = twigMeMediaDirectoryPath.concat(File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER);

        final File twigMeMediaImageDirectory = new File(twigMeMediaImageDirectoryPath);

        if (!twigMeMediaImageDirectory.exists())
        {
            twigMeMediaImageDirectory.mkdir();
        }

        // Create Temp files to store File or image being uploaded for processing
        final String localFilePathAndName =
                twigMeMediaImageDirectoryPath.concat(File.separator).concat("temporary_holder_before_crop.jpg");

        final File outputTempfile = new File(localFilePathAndName);

        try
        {
            // Deleting and then recreating the file gives each capture an empty target. An
            // IOException is only logged, and the URI is still built from the path.
            if (outputTempfile.exists())
            {
                outputTempfile.delete();
            } // Delete existing temporary file

            outputTempfile.createNewFile();
        }
        catch (final IOException e)
        {
            Log.e("io", e.getMessage());
        }

        // Kept in a field and saved in onSaveInstanceState, so the capture target survives the
        // activity being recreated while the picker is open.
        this.outputFileUri = Uri.fromFile(outputTempfile);

        Intent fileAndCameraManagers = null;
        Intent getContentIntent, cameraIntent;

        // File Picker Option
        if ((this.currClickedUploadFileWidget == null)
                || (this.currClickedUploadFileWidget != null)
                && ((this.currClickedUploadFileWidget.isFileAllowed())||(!this.currClickedUploadFileWidget.isCameraAllowed()
                    && !this.currClickedUploadFileWidget.isFileAllowed())))
        {
            // Generic content picker Intent
            getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType(mimeTypes);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // Samsung "My Files" file manager
            final Intent generalFileManagerIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            generalFileManagerIntent.putExtra("CONTENT_TYPE", mimeTypes);
            generalFileManagerIntent.addCategory(Intent.CATEGORY_DEFAULT);

            final PackageManager packageManager = getPackageManager();

            // Prefer the file manager when it is installed and offer the content picker next to it
            if (packageManager.resolveActivity(generalFileManagerIntent, 0) != null)
            {
                fileAndCameraManagers = Intent.createChooser(generalFileManagerIntent, "Open file or take picture from camera");
                fileAndCameraManagers.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { getContentIntent });
            }
            else// No such file manager on the phone
            {
                fileAndCameraManagers = Intent.createChooser(getContentIntent, "Open file or take picture from camera");
            }

        }

        // The camera is offered under the same rule: no widget, camera allowed, or neither
        // allowed.
        if ((this.currClickedUploadFileWidget == null)
                || (this.currClickedUploadFileWidget != null)
                && ((this.currClickedUploadFileWidget.isCameraAllowed()) || (!this.currClickedUploadFileWidget.isCameraAllowed()
                    && !this.currClickedUploadFileWidget.isFileAllowed())))
        {
            // CAMERA Option
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Check if no file picker options were loaded
            if (fileAndCameraManagers == null)
            {
                final String fileProviderAuthority = getApplicationContext().getPackageName() + ".provider";
                this.outputFileUri = FileProvider.getUriForFile(InteractionActivity.this, fileProviderAuthority, outputTempfile);

                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.outputFileUri);

                fileAndCameraManagers = Intent.createChooser(cameraIntent, "Take picture from camera");
            }

            // Check if all widgets options are available
            if (this.currClickedUploadFileWidget == null || (this.currClickedUploadFileWidget.isCameraAllowed()
                && this.currClickedUploadFileWidget.isFileAllowed())||(!this.currClickedUploadFileWidget.isCameraAllowed()
                && !this.currClickedUploadFileWidget.isFileAllowed()))
            {
                final List<Intent> cameraIntents = new ArrayList<>();
                final PackageManager cameraPackageManager = getPackageManager();
                final List<ResolveInfo> listCam = cameraPackageManager.queryIntentActivities(cameraIntent, 0);

                // Add every app that can capture an image as an extra option of the chooser
                for (final ResolveInfo res : listCam)
                {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intentAux = new Intent(cameraIntent);
                    intentAux.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intentAux.setPackage(packageName);
                    intentAux.putExtra(MediaStore.EXTRA_OUTPUT, this.outputFileUri);

                    cameraIntents.add(intentAux);
                }

                fileAndCameraManagers.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        }

        try
        {
            // The result comes back with request code 920. When no app can handle the chooser,
            // only a toast is shown.
            this.startActivityForResult(fileAndCameraManagers, 920);
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This will populate the field with JSON Data format
     * 
     * @param jsonData JSON text whose "data" member holds the values of the linked fields
     */
    public void populateFields(final String jsonData)
    {
        try
        {
            // "data" may be a nested object or a string holding JSON. getString yields JSON text
            // for both, which is then parsed.
            final JSONObject jsonDatas = new JSONObject(jsonData);
            final JSONObject data = new JSONObject(jsonDatas.getString("data"));
            String fieldValue;

            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> m : this.viewWidgetPropertiesMap.entrySet())
            {
                Map<String, InputWidgetDataModel.WidgetProperties> map = m.getValue();
                // A "link" property holds a JSON object that maps keys of "data" to the ids of
                // target widgets. Example: link {"city":"w12"} with data {"city":"Pune"} sets
                // "Pune" into the widget whose "id" is "w12".
                final InputWidgetDataModel.WidgetProperties widgetProperties = map.get("link");
                if (widgetProperties != null)
                {
                    String widgetLink = widgetProperties.getValue();
                    final JSONObject jsonObject = new JSONObject(widgetLink);
                    final Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext())
                    {
                        final String keyAux = keys.next();
                        final String key = jsonObject.getString(keyAux);

                        if (data.has(keyAux))
                        {
                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> v : this.viewWidgetPropertiesMap.entrySet())
                            {
                                Map<String, InputWidgetDataModel.WidgetProperties> widget = v.getValue();
                                if (widget.get("id") != null)
                                {
                                    final InputWidgetDataModel.WidgetProperties idValue = widget.get("id");
                                    // Every widget with a matching id receives the value, and each
                                    // target view must be an EditText. Any exception, including a
                                    // failed cast or bad link JSON, stops populating the remaining
                                    // fields.
                                    if (idValue.getValue().toString().equals(key))
                                    {
                                        fieldValue = data.getString(keyAux);
                                        ((EditText) v.getKey()).setText(fieldValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private Menu screenMenuBar;

    private boolean cropPerform;
    private int crop_aspect_ratio_width;
    private int crop_aspect_ratio_height;

    private boolean offlineMode;

    /**
     * Gets the image rotation information from the image metadata.
     * 
     * @param imagePath The path to the image
     * @return the rotation in degrees, 0 if unknown
     */
    public static int neededRotation(final File imagePath)
    {
        int rotation;

        try
        {
            final ExifInterface exif = new ExifInterface(imagePath.getAbsolutePath());

            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotation = 0;
                break;
            }
        }
        catch (final Exception e)
        {
            rotation = 0;

            e.printStackTrace();
        }

        return rotation;
    }

    private void performCrop()
    {
        final String fullDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;

        // Create app media directory
        final String twigMeMediaDirectoryPath = fullDirectoryPath.concat(File.separator + "Media");

        final File twigMeMediaDirectory = new File(twigMeMediaDirectoryPath);

        if (!twigMeMediaDirectory.exists())
        {
            twigMeMediaDirectory.mkdir();
        }

        // Create app Images directory
        final String twigMeMediaImageDirectoryPath = twigMeMediaDirectoryPath.concat(File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER);

        final File twigMeMediaImageDirectory = new File(twigMeMediaImageDirectoryPath);

        if (!twigMeMediaImageDirectory.exists())
        {
            twigMeMediaImageDirectory.mkdir();
        }

        // Create Temp files to store File or image being uploaded for processing
        final String localFilePathAndName = twigMeMediaImageDirectoryPath.concat(File.separator).concat("temporary_holder.jpg");

        final File tmpDir = new File(localFilePathAndName);

        if (!tmpDir.exists())
        {
            tmpDir.mkdir();
        }

        File outputTempfile = new File(localFilePathAndName);

        try
        {
            if (outputTempfile.exists())
            {
                outputTempfile.delete();
            } // Delete existing temporary file

            outputTempfile.createNewFile();
        }
        catch (final IOException e)
        {
            Log.e("io", e.getMessage());
        }

        final Uri croppedFileUri = Uri.fromFile(outputTempfile);

        // By pass crop
        if (Constants.BY_PASS_CROP_IMAGE)
        {

            // Widget is available, then try to upload file
            if (this.currClickedUploadFileWidget != null)
            {
                if (this.outputFileUri != null)
                {
                    this.currClickedUploadFileWidget.processUpload(this.outputFileUri);
                    this.currClickedUploadFileWidget.getBottom();
                }
                else
                {
                    // Without a source URI there is nothing to upload, so only a toast is shown.
                    Utils.showToast(this, null);
                }

                this.currClickedUploadFileWidget = null;
            }
        }
        else if (cropPerform)
        {
            // The crop result comes back with request code 2. The fixed aspect ratio is applied
            // only when cropPerform is set.
            Crop.of(outputFileUri, croppedFileUri).withAspect(crop_aspect_ratio_width, crop_aspect_ratio_height).start(InteractionActivity.this, 2);
        }
        else
        {
            Crop.of(outputFileUri, croppedFileUri).start(InteractionActivity.this, 2);
        }
    }

    /**
     * Apply margin to the input view element.
     * 
     * @param view View: input view element
     */
    public void setMargin(View view)
    {
        // Example: at density 2.0, 8 dp becomes 16 px on every side. The weight 1f shares the row
        // width among the weighted views.
        int margin_screen = 8; // (In dps)

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        final int px = (int) (getResources().getDisplayMetrics().density * margin_screen);
        params.setMargins(px, px, px, px);
        view.setLayoutParams(params);
    }

    /**
     * Apply CardView margin to the input view element.
     * 
     * @param view View: input view element
     * @param upperDps int: upper margin
     * @param lowerDps int: lower margin
     * @param leftDps int: left margin
     * @param rightDps int: right margin
     */
    @SuppressWarnings("SameParameterValue")
    public void setCardMargin(View view, int upperDps, int lowerDps, int leftDps, int rightDps)
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Each dp value is multiplied by the screen density and truncated. Example: 5 dp at
        // density 1.5 gives 7 px.
        final double scale = getResources().getDisplayMetrics().density;
        final int rightPx = (int) (rightDps * scale);
        final int upperPx = (int) (upperDps * scale);
        final int leftPx = (int) (leftDps * scale);
        final int lowerPx = (int) (lowerDps * scale);
        params.setMargins(leftPx, upperPx, rightPx, lowerPx);
        view.setLayoutParams(params);
    }

    /**
     * Initializes the options menu of the screen.
     * 
     * @param menu Menu: Menu element
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The menu is stored before setSaveAsDraftMenu runs, because that method returns early
        // while screenMenuBar is null. It can be called again once the data source is known.
        screenMenuBar = menu; // reference to menu
        this.getMenuInflater().inflate(R.menu.menu_form_okay_cancel, menu);

        // Hide okay menu
        final MenuItem actionOk = menu.findItem(R.id.menu_action_okay);
        actionOk.setVisible(false);

        // Record Audio Configuration Icon
        if (Constants.SHOW_RECORD_MENU_BUTTON)
        {
            final MenuItem actionRecord = menu.findItem(R.id.action_record);

            actionRecord.setVisible(true);

            Utils.tintMenuIcon(this, actionRecord, R.color.md_white_1000);
        }
        
        setSaveAsDraftMenu();

        return true;
    }
    
    private void setSaveAsDraftMenu()
    {
        if(screenMenuBar == null)
        {
            return;
        }
        
        // Save as draft is shown only online, and only when the loaded form allows drafts.
        // Otherwise the item keeps the visibility it has in the menu resource.
        if(!offlineMode && inputWidgetDataSource != null && inputWidgetDataSource.isSaveAsDraft())
        {                
            final MenuItem actionSaveAsDraft = screenMenuBar.findItem(R.id.menu_action_save_as_draft);

            Utils.tintMenuIcon(this, actionSaveAsDraft, R.color.md_white_1000);

            actionSaveAsDraft.setVisible(true);
        }
    }

    // Requests the permissions needed to record audio
    private void startRecordAudio()
    {

        // Storage and audio permissions are requested through PermissionManagerActivity. The
        // outcome comes back with request code 210.
        final Intent permissionIntent = new Intent(InteractionActivity.this, PermissionManagerActivity.class);
        final String[] permissionsList = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
        permissionIntent.putExtra("permissionNames", permissionsList);
        permissionIntent.putExtra("message", getResources().getString(R.string.audioRecordPermission));

        InteractionActivity.this.startActivityForResult(permissionIntent, 210);

    }

    /**
     * This hook is called whenever an item in the options menu is selected.
     * 
     * @param item MenuItem: The item being clicked on
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:{
                onBackPressed();
                break;
            }
            case R.id.action_record:{
                startRecordAudio();
                break;
            }
            case R.id.menu_action_okay:{
                submit();
                break;
            }
            case R.id.menu_action_save_as_draft:{
                saveAsDraft();
                break;
            }
            default: break;
        }

        // The super call is made for every item, including those already handled above.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Called to save the state of the activity before it is killed. Saves the temporary output file URI so it can be restored when
     * the activity is recreated.
     * 
     * @param savedInstanceState the bundle the state is written to
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (this.outputFileUri != null)
        {
            // The key is written only when a target URI exists. This is why restoring checks for
            // the key first.
            savedInstanceState.putString("outputFileUri", this.outputFileUri.toString());
        }
    }

    /**
     * Called to restore the state of the activity after it is killed. Restores the temporary output file URI when the activity is
     * recreated.
     * 
     * @param savedInstanceState the bundle the state is read from
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("outputFileUri"))
        {
            this.outputFileUri = Uri.parse(savedInstanceState.getString("outputFileUri"));
        }
    }

    /**
     * Replaces remote image paths in the rich text editors with the local paths of the downloaded images
     */
    public static void serachAndReplaceRTERmotePath()
    {
        // tl must be assigned before this is called. Only TableRow children are searched, one
        // level deep.
        for (int j = 0; j < tl.getChildCount(); j++)
        {
            View textCorrelationView = tl.getChildAt(j);
            if (!(textCorrelationView instanceof TableRow))
                continue;

            TableRow newrow = (TableRow) tl.getChildAt(j);
            for (int i = 0; i < newrow.getChildCount(); i++)
            {
                View tCV = newrow.getChildAt(i);
                if (tCV instanceof RTEditText)
                {
                    boolean valueLoaded = false;
                    String newHtml = "";
                    // Entries are looked up by the indexes 0 to size-1, so the map's keys are
                    // expected to run without gaps from 0. A missing key yields null, and that
                    // entry is skipped by the empty catch below.
                    for (int k = 0; k < multipleRTEImagesDownload.size(); k++)
                    {
                        JSONObject newJsonObject = multipleRTEImagesDownload.get(k);
                        try
                        {
                            // The stored id is compared as text with the view id, so "rte_id" must
                            // hold the id as a string. An Integer value never matches.
                            if (newJsonObject.get("rte_id").equals(String.valueOf(tCV.getId())))
                            {
                                // The first matching entry supplies the base HTML. Each later
                                // entry for the same editor replaces its remote path in the HTML
                                // built so far, so all of an editor's images end up in one string.
                                if (newHtml.equals(""))
                                    newHtml = newJsonObject.getString("media_value");
                                String newRemotemediaPath = newJsonObject.getString("media_local_path");
                                newHtml = newHtml.replace(newJsonObject.getString("media_remote_path"), newRemotemediaPath);
                                valueLoaded = true;
                            }
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                    if (valueLoaded)
                        ((RTEditText) tCV).setRichTextEditing(true, newHtml);
                }
            }
        }
    }

    public Bitmap compressImage1(String imageUri)
    {
        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null. Only options.outWidth and outHeight are
        // filled.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max width and height values of the compressed image are taken from the "mediaImageSize" preference, 800x600 by default

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultSize = sharedPref.getString("mediaImageSize", "800-600");

        String[] splitStr = defaultSize.split("-");
        float maxWidth = 800.0f;
        float maxHeight = 600.0f;
        // The preference must be "width-height". Any other number of parts keeps 800x600. A part
        // that is not a number makes Float.valueOf throw NumberFormatException.
        if (splitStr.length == 2)
        {
            maxWidth = Float.valueOf(splitStr[0]);
            maxHeight = Float.valueOf(splitStr[1]);
        }

        // Example with the 800x600 limit: a 3000x4000 portrait has ratio 0.75, below 1.33. It is
        // scaled by 600/4000 = 0.15 to 450x600. A 4000x3000 image matches the limit ratio exactly
        // and becomes 800x600.
        float imgRatio = (float) actualWidth / actualHeight;

        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth)
        {
            if (imgRatio < maxRatio)
            {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            }
            else if (imgRatio > maxRatio)
            {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            }
            else
            {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];

        try
        {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        }
        catch (OutOfMemoryError exception)
        {
            exception.printStackTrace();

        }
        try
        {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError exception)
        {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the size of the subsampled bitmap.
        // These ratios therefore stretch it to exactly actualWidth x actualHeight. Example:
        // 4000x3000 sampled by 5 gives 800x600, so both ratios are 1.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the target's centre, together with drawing the bitmap centred on that
        // point, keeps the image filling the canvas.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try
        {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // EXIF orientation 6, 3 and 8 are the standard rotate-90, rotate-180 and rotate-270
            // values. Any other value, including the default 0, leaves the matrix as identity.
            if (orientation == 6)
            {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3)
            {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 8)
            {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // This runs even without a rotation and then yields an unrotated copy. An IOException
            // from reading the EXIF data returns the unrotated scaled bitmap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return scaledBitmap;

    }

    private String getRealPathFromURI(String contentUri)
    {
        Uri contentUri1 = Uri.parse(contentUri);
        // When the resolver returns no cursor, the URI's own path is used. Otherwise the DATA
        // column of the first row is taken as the file path.
        Cursor cursor = this.getContentResolver().query(contentUri1, null, null, null, null);
        if (cursor == null)
        {
            return contentUri1.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requestHeight || width > requestWidth)
        {
            // Rounded ratios, with the smaller one chosen, keep both decoded sides near or above
            // the requested size. Example: 4000x3000 requested as 800x600 gives 5 and 5, so 5.
            final int heightRatio = Math.round((float) height / (float) requestHeight);
            final int widthRatio = Math.round((float) width / (float) requestWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        // The sample size keeps growing until the decoded pixel count is at most twice the
        // requested one. Example: 12,000,000 / 25 = 480,000, which is within the 960,000 cap, so 5
        // stays.
        final float totalReqPixelsCap = requestWidth * requestHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
        {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public String getFilename()
    {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        // The file name is the current time in milliseconds, so it is unique only if calls land in
        // different milliseconds.
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");

    }

}
