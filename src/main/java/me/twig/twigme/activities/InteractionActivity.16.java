package me.twig.twigme.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import me.twig.libs.imageCompress.Luban;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Collects form input and attachments, compresses large images, uploads them, and returns the
 * server reply to the caller via setResult.
 */
public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;
    String current_actionUrl;
    Activity thisActivity;
    /**
     * Static, so a single table is shared by every instance of this activity.
     */
    private static TableLayout tl;
    private LinearLayout linMultipleImg;
    CustomModalDialog customModalDialog;
    final JSONObject jsonObject = new JSONObject();
    /**
     * Selected images keyed by position, starting at 0; the compress loop looks entries up by
     * index.
     */
    HashMap<Integer,JSONObject> multipleImages = new HashMap<>();
    TableRow thumbnailImageViewTableRow, fileUploadTableRow;
    TextView fileUploadTextView, fileUploadTextViewSize;
    CardView fileUploadCardView;
    String curr_context_Usertagid;
    /**
     * The number of finished uploads; compared against the map size to decide when to submit the
     * form.
     */
    int numRTEImagesUpload;
    /**
     * Rich-text images keyed by position 0..n-1; each entry is updated in place with media data
     * and remote path.
     */
    HashMap<Integer,JSONObject> multipleRTEImagesUpload;
    private ProgressDialog progressRTEImages;
    ProgressDialog progressDialog;

    private void compressAndUploadRTEImages()
    {
        List<File> files = new ArrayList<File>(); // input files
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int maxSizeIm = 200;
        try{
            // The preference is stored as a string. A non-numeric value is overwritten with "200"
            // and re-read, so the fallback always ends at 200.
            maxSizeIm = Integer.parseInt(sharedPref.getString("mediaImageSize","200"));
        }catch (Exception e)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("mediaImageSize", "200");
            editor.commit();
            maxSizeIm = Integer.parseInt(sharedPref.getString("mediaImageSize","200"));
        }

        // The keys of multipleRTEImagesUpload are read as 0..size()-1. A gap in the keys makes get
        // return null, and the resulting exception is caught and logged per entry.
        for(int pos = 0; pos < multipleRTEImagesUpload.size();pos++)
        {
            try{
                JSONObject jsonObject = multipleRTEImagesUpload.get(pos);
                String filePath = jsonObject.getString("media_local_path");
                File sizeCheck = new File(filePath);
                long imageSize = sizeCheck.length();
                // This is the threshold in bytes; for example, 200 KB gives 200 * 1024 = 204800.
                // Only files above it are queued for compression.
                long imageSizeCompressLimit = maxSizeIm*1024;

                if(imageSize > imageSizeCompressLimit){
                    files.add(new File(filePath));
                }
            }catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }

        // If no file exceeds the limit, the upload starts at once with the existing entries.
        if(files.size() > 0) {
            Luban.get(this)
                    .load(files)   // 传人要压缩的图片列表
                    .setMaxSize(maxSizeIm)
                    .putGear(4)
                    .asListObservable()
                    .doOnRequest(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            for (File file : files) {
                                Log.e("TwigMe", file.getPath());
                                Log.e("TwigMe", Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                try {
                                    String media_name_compressed = FilenameUtils.getName(file.getAbsolutePath());
                                    if(media_name_compressed != null)
                                    {
                                        // match the compressed file back to its entry by file name
                                        for(int pos = 0; pos < multipleRTEImagesUpload.size();pos++) {
                                            JSONObject jsonObject = multipleRTEImagesUpload.get(pos);
                                            String newMediaName = jsonObject.getString("media_name");
                                            // Matching is case-insensitive on the file name, so
                                            // the compressed output must keep the source entry's
                                            // media_name. The break stops at the first match, so
                                            // only the first of several entries with the same name
                                            // is updated.
                                            if (newMediaName.equalsIgnoreCase(media_name_compressed)) {
                                                try {
                                                    byte[] readFileToByteArray = FileUtils.readFileToByteArray(file);
                                                    String encodeData = Base64.encodeToString(readFileToByteArray, Base64.DEFAULT);
                                                    // Base64 output is ASCII, so this UTF-8 round trip
                                                    // yields the same text. Base64.DEFAULT inserts line
                                                    // breaks into the encoded data.
                                                    jsonObject.put("media", new String(encodeData.getBytes(), "UTF-8"));
                                                    jsonObject.put("media_size", file.length());
                                                    jsonObject.put("media_compressed", false);
                                                    multipleRTEImagesUpload.put(pos, jsonObject);

                                                    // The cached compressed copy is deleted once its
                                                    // bytes are in the entry.
                                                    if (file.delete()) {
                                                        Log.e("TwigMe", "Cached compressed File deleted after used");
                                                    }
                                                    break;
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                    break;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The upload runs once, after every compressed file has been handled,
                            // on the main thread.
                            saveRTEImages();
                        }
                    });
        }else{
            saveRTEImages();
        }
    }

    private void saveRTEImages()
    {
        // The progress bar counts finished uploads out of the total number of entries.
        numRTEImagesUpload = 0;
        progressRTEImages = new ProgressDialog(this);
        progressRTEImages.setTitle("Uploading Images");
        progressRTEImages.setMessage("Please wait...");
        progressRTEImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressRTEImages.setIndeterminate(false);
        progressRTEImages.setProgress(numRTEImagesUpload);
        progressRTEImages.setMax(multipleRTEImagesUpload.size());
        progressRTEImages.setCanceledOnTouchOutside(false);
        progressRTEImages.setCancelable(false);
        progressRTEImages.show();

        // One POST is issued per entry, all without waiting for each other. Their callbacks share
        // numRTEImagesUpload.
        for(int pos = 0; pos < multipleRTEImagesUpload.size();pos++) {
            try {
                final String url = Constants.IMAGE_UPLOAD_URL;
                final JSONObject jsonObject = multipleRTEImagesUpload.get(pos);
                JSONObject j = new JSONObject();
                // JSONObject.get throws if a key is absent. An entry without "media" (for example,
                // one never compressed) lands in the catch below, which dismisses the progress
                // dialog.
                j.put("media_type", jsonObject.get("media_type"));
                j.put("media_ext", jsonObject.get("media_ext"));
                j.put("media_size", jsonObject.get("media_size"));
                j.put("media", jsonObject.get("media"));
                j.put("media_local_path", jsonObject.get("media_local_path"));
                j.put("media_name", jsonObject.get("media_name"));
                j.put("rte_id", jsonObject.get("rte_id"));
                final String method = "POST";
                final String postData = j.toString();
                TwigmeAPI.fetch(getApplicationContext(), url, method, postData, false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult callResult) {
                        try {
                            // The counter is incremented before the response is parsed, so an
                            // upload whose reply cannot be parsed still counts toward completion.
                            numRTEImagesUpload++;
                            progressRTEImages.setProgress(numRTEImagesUpload);
                            JSONObject jsonObject1 = new JSONObject(callResult.getResponseText());
                            String mediaRemotePath = jsonObject1.getString("s3URL");
                            String mediaLocalPath = jsonObject1.getString("media_local_path");
                            String rte_id = jsonObject1.getString("rte_id");
                            for(int i = 0;i < multipleRTEImagesUpload.size();i++)
                            {
                                JSONObject jsonObjectRTE = multipleRTEImagesUpload.get(i);
                                // The response must echo rte_id and media_local_path to find its
                                // entry. The stored rte_id must be a String, because String.equals
                                // returns false for any other type.
                                if(rte_id.equals(jsonObjectRTE.get("rte_id")) && mediaLocalPath.equals(jsonObjectRTE.get("media_local_path")))
                                {
                                    jsonObjectRTE.put("media_remote_path",mediaRemotePath);
                                    multipleRTEImagesUpload.put(i,jsonObjectRTE);
                                }
                            }

                            // all images uploaded: submit the form
                            if(numRTEImagesUpload == multipleRTEImagesUpload.size())
                            {
                                progressRTEImages.dismiss();

                                getAllInputValues(false);
                                // InteractionActivity.this.jsonObject is the form body. The local
                                // jsonObject in the upload loop holds a single image.
                                TwigmeAPI.fetch(getApplicationContext(), current_actionUrl, inputWidgetDataSource.method, InteractionActivity.this.jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult callResult) {
                                        Intent data = new Intent();
                                        data.putExtra("result", callResult.getResponseText());
                                        // submitFetch is flagged only when the reply has both url
                                        // and method. A reply that is not JSON still returns
                                        // RESULT_OK with the raw text.
                                        if(inputWidgetDataSource.isSubmitFetch()){
                                            try {
                                                JSONObject result = new JSONObject(callResult.getResponseText());
                                                if(result.has("url") && result.has("method")){
                                                    data.putExtra("submitFetch",true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }

                                    @Override
                                    public void failure(TwigmeAPI.CallResult callResult) {
                                        //Every inner failure will be handled here
                                        Utils.showToast(thisActivity, "" + callResult.getFailureMessage());
                                        Log.i("Interaction", "" + callResult.getFailureMessage());
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            Utils.showToast(getApplicationContext(), "Please try again");
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult callResult) {
                        //Every inner failure will be handled here
                        Utils.showToast(getApplicationContext(), "" + callResult.getFailureMessage());
                        // Dismissing here hides progress while the other uploads may still be
                        // running.
                        progressRTEImages.dismiss();
                    }
                });
            } catch (final Exception ex) {
                Log.e("INTERACTION", "" + ex.getMessage());
                progressRTEImages.dismiss();
            }
        }
    }

    private void compressSingleImage(String filePath,int maxSize)
    {
        try {
                final String imgPath = filePath;
                long imageSize = new File(imgPath).length();
                long imageSizeCompressLimit = maxSize*1024;
                // Compression runs asynchronously, bounded to 600x800. Its result is written into
                // jsonObject after this method has already returned.
                if(imageSize > imageSizeCompressLimit){

                    Luban.get(this)
                        .load(new File(imgPath))
                        .setMaxSize(maxSize)
                        .setMaxWidth(600)
                        .setMaxHeight(800)
                        .putGear(4)
                        .asObservable()
                        .doOnRequest(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                Log.e("TwigMe", "File size before compress=" + Formatter.formatFileSize(InteractionActivity.this, new File(imgPath).length()));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                Log.e("TwigMe", "File size after compress=" + Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                Log.e("TwigMe","Cached compressed File path after compress="+file.getAbsolutePath());
                                // Only an existing output file is encoded; otherwise jsonObject
                                // keeps no media from this call.
                                if(file.exists())
                                {
                                    try {
                                        byte[] readFileToByteArray = FileUtils.readFileToByteArray(file);
                                        String encodeData = Base64.encodeToString(readFileToByteArray,Base64.DEFAULT);
                                        jsonObject.put("media",new String(encodeData.getBytes(), "UTF-8"));
                                        jsonObject.put("media_size", file.length());
                                        jsonObject.put("media_compressed", true);
                                        // The cached compressed copy is removed after its bytes
                                        // are stored in jsonObject.
                                        if(file.delete()) {
                                            Log.e("TwigMe", "Cached compressed File deleted after used");
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                }else{
                // A file at or under the limit is marked compressed without being read or encoded
                // here.
                Log.e("TwigMe", "File already in compressed format=" + Formatter.formatFileSize(InteractionActivity.this, new File(imgPath).length()));
                jsonObject.put("media_compressed", true);
                }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void compressMultipleImages(List<File> filesArray,int maxSize)
    {
        // An empty list shows no dialog and changes nothing.
        if(filesArray.size() > 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            Luban.get(this)
                    .load(filesArray)   // 传人要压缩的图片列表
                    .setMaxSize(maxSize)
                    .putGear(4)
                    .asListObservable()
                    .doOnRequest(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            for (File file : files) {
                                Log.e("TwigMe", file.getPath());
                                Log.e("TwigMe", Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                try {
                                    String media_name_multiple = FilenameUtils.getName(file.getAbsolutePath());
                                    if(media_name_multiple != null)
                                    {
                                        // match the compressed file back to its entry by file name
                                        for(int pos = 0; pos < multipleImages.size();pos++) {
                                            JSONObject jsonObject = multipleImages.get(pos);
                                            // Entries in multipleImages are matched on
                                            // media_name_multiple, not media_name. Their keys must
                                            // run 0..size()-1.
                                            String newMediaName = jsonObject.getString("media_name_multiple");
                                            if (newMediaName.equalsIgnoreCase(media_name_multiple)) {
                                                try {
                                                    byte[] readFileToByteArray = FileUtils.readFileToByteArray(file);
                                                    String encodeData = Base64.encodeToString(readFileToByteArray, Base64.DEFAULT);
                                                    jsonObject.put("media", new String(encodeData.getBytes(), "UTF-8"));
                                                    jsonObject.put("media_size", file.length());
                                                    jsonObject.put("media_compressed", true);
                                                    multipleImages.put(pos, jsonObject);

                                                    // As above, the temporary compressed file is removed
                                                    // after encoding.
                                                    if (file.delete()) {
                                                        Log.e("TwigMe", "Cached compressed File deleted after used");
                                                    }
                                                    break;
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                    break;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog closes only after the whole compressed list has been
                            // processed.
                            InteractionActivity.this.progressDialog.dismiss();
                        }
                    });
        }
    }

    private void clearDataOnCompressPopupCancel()
    {
        // Without a table there is nothing to reset, and jsonObject keeps its media fields.
        if(tl == null)
            return;
        // Removing every media field means the next submit carries no stale attachment.
        if(jsonObject != null) {
            if (jsonObject.has("media"))
                jsonObject.remove("media");

            if (jsonObject.has("media_size"))
                jsonObject.remove("media_size");

            if (jsonObject.has("media_compressed"))
                jsonObject.remove("media_compressed");

            if (jsonObject.has("media_type"))
                jsonObject.remove("media_type");

            if (jsonObject.has("media_ext"))
                jsonObject.remove("media_ext");

            if (jsonObject.has("media_caption"))
                jsonObject.remove("media_caption");

            if (jsonObject.has("media_local_path"))
                jsonObject.remove("media_local_path");

            if (jsonObject.has("media_remote_path"))
                jsonObject.remove("media_remote_path");

            if (jsonObject.has("media_name"))
                jsonObject.remove("media_name");

            if (jsonObject.has("rte_id"))
                jsonObject.remove("rte_id");
        }

        if(thumbnailImageViewTableRow != null)
        {
            thumbnailImageViewTableRow.removeAllViews();
        }

        if(linMultipleImg != null)
        {
            linMultipleImg.removeAllViews();
        }
        // Cleared so that a later compression cannot match files against the cancelled selection.
        if(multipleImages != null) {
            if (multipleImages.size() > 0) {
                multipleImages.clear();
            }
        }
        if(fileUploadTableRow != null && fileUploadTextView != null) {
            fileUploadTableRow.removeView(fileUploadTextView);
        }
        if(fileUploadCardView != null) {
            if(fileUploadTextView != null)
                fileUploadCardView.removeView(fileUploadTextView);
            if(fileUploadTextViewSize != null)
                fileUploadCardView.removeView(fileUploadTextViewSize);
        }

    }

    public void executeAPI(String current_actionUrl, String method, String postData, String detail_parent_widget_id)
    {
        // This appends users={"selected":<id>} unencoded. It uses "?" when the URL has no query
        // parameters, otherwise "&"; for example, a/b becomes a/b?users={"selected":"7"}. Only the
        // parameter changes, not the current_actionUrl field.
        if(curr_context_Usertagid != null){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("selected",curr_context_Usertagid);
                Uri uri = Uri.parse(current_actionUrl);
                Set<String> queryNames = uri.getQueryParameterNames();
                if(queryNames.size() == 0){
                    current_actionUrl = current_actionUrl.concat("?users=").concat(jsonObject.toString());
                }else{
                    current_actionUrl = current_actionUrl.concat("&users=").concat(jsonObject.toString());
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        showScanProgress(true);
        TwigmeAPI.fetch(thisActivity, current_actionUrl, method, postData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                showScanProgress(false);
                Intent data = new Intent();
                data.putExtra("result", callResult.getResponseText());
                if(inputWidgetDataSource.isSubmitFetch()){
                    try {
                        JSONObject result = new JSONObject(callResult.getResponseText());
                        if(result.has("url") && result.has("method")){
                            data.putExtra("submitFetch",true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                //Every inner failure will be handled here
                showScanProgress(false);
                // When enabled, a connection timeout shows the request-received popup instead of
                // the failure message.
                if(Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && callResult.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
                    showReqestReceivedPopUp();
                }else{
                    Utils.showToast(thisActivity, "" + callResult.getFailureMessage());
                }
            }
        });
    }

    public void closeCustomPopup() {
        // Dismissing is skipped when the dialog was never created or is already hidden.
        if (customModalDialog != null && customModalDialog.isShowing()){
            customModalDialog.dismiss();
        }
    }
}
