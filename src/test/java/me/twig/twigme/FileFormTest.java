/*
 * Drives the form screen's file, photo, rich-text and audio widgets under Robolectric, answering
 * each activity the form starts for a result by hand in place of the device's permission screen,
 * pickers and crop screen. Static helpers build a picked file in the cache (picked, noise), answer
 * the permission request (grant) and the picker (pick), and walk the upload widget's view tree
 * (cards, caption). The usual order is click a widget, then grant with the permission request
 * code, then pick with the picker's code, because each helper takes the next started
 * activity-for-result from the form's shadow and asserts its code. Saved submissions come back
 * through the server's edit route (reopen), or through a card action with an injected default
 * (openWith).
 */
package me.twig.twigme;

import static me.twig.twigme.FormTest.answer;
import static me.twig.twigme.FormTest.idle;
import static me.twig.twigme.FormTest.openForm;
import static me.twig.twigme.FormTest.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.PermissionManagerActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.util.Utils;

/**
 * Files, photos, rich text and downloads in form 112 of stubs/server's data. The device's
 * pickers are Robolectric's: the test hands back the picked file through the activity result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileFormTest extends AppTest {

    /** A file in the app's cache, as a picker would hand it back: an image when the name ends .png. */
    static Uri picked(String name, int size) throws Exception {
        // The file goes into the app's cache directory, so a second call with the same name in one
        // test overwrites the first file.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a .png name gets real image content: a size x size bitmap compressed
            // losslessly, so picked("shelf.png", 400) is a 400 x 400 PNG whose byte length is not
            // 400.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Any other name gets size zero bytes, so picked("report.pdf", 3000) is exactly
                // 3000 bytes, which the offline test checks against the kept copy; a .jpg made
                // this way holds no decodable image.
                out.write(new byte[size]);
            }
        }
        // A file Uri is what the picker helpers place in the result data, either as the intent's
        // data or as clip items.
        return Uri.fromFile(file);
    }

    /** Runs the permission screen that the form started for this request, granting, and hands back its result. */
    static void grant(InteractionActivity form, int requestCode) {
        // Takes the oldest start not yet consumed, so grant must run before the picker's pick, in
        // the order the form started them.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // The grants are in place before the permission screen runs, so it can finish at once with
        // a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The permission screen is launched with the form's own request intent, and its result
        // intent goes back to the form as RESULT_OK.
        Activity permissions = launch(PermissionManagerActivity.class, asked.intent);
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(permissions).getResultIntent());
    }

    /** Hands the picked content back to the picker the form started with this request code. */
    static void pick(InteractionActivity form, int requestCode, Intent data) {
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, data);
        // Idling the main looper lets the form finish handling the result (size dialog, card, crop
        // start) before the caller asserts.
        idle();
    }

    /**
     * The upload widget's first child is a LinearLayout whose third child is a horizontal scroll
     * view; its inner LinearLayout holds one child per file card, and the later casts follow the
     * same path.
     */
    static int cards(UploadFileWidget upload) {
        return ((LinearLayout) ((android.widget.HorizontalScrollView) ((LinearLayout) upload.getChildAt(0)).getChildAt(2)).getChildAt(0)).getChildCount();
    }

    @Test
    public void attachesFilesUploadedFirstAndShowsThemAgainOnEdit() throws Exception {
        InteractionActivity form = openForm("112");
        UploadFileWidget upload = widget(form, "attachments");
        upload.uploadButton.performClick();
        grant(form, 206);
        // The PDF has no size dialog; waitUntil covers its asynchronous upload before the card
        // appears.
        pick(form, 920, new Intent().setData(picked("report.pdf", 3000)));
        waitUntil(() -> cards(upload) == 1);
        // The first upload opens the file's detail dialog, and the caption typed there belongs to
        // report.pdf.
        caption(form, "Quote");
        upload.uploadButton.performClick();
        pick(form, 920, new Intent().setData(picked("shelf.png", 400)));
        // A picked image asks for a size first; the positive answer accepts the dialog's preset
        // choice.
        assertEquals(app().getString(R.string.selectImageSize), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> cards(upload) == 2);
        upload.uploadButton.performClick();
        // With two files attached a third click is refused with this toast instead of starting a
        // picker.
        assertEquals("Not allowed. Max limit reached!", ShadowToast.getTextOfLatestToast());

        // With false the value is a JSON array, one object per file in the order they were picked.
        String value = upload.getFileWidgetData(false);
        JSONArray files = new JSONArray(value);
        assertEquals("report.pdf", files.getJSONObject(0).getString("media_name"));
        assertEquals("Quote", files.getJSONObject(0).getString("media_caption"));
        // The image's media is already a server URL (the second upload, f2), so files are uploaded
        // before the form is sent.
        assertTrue(files.getJSONObject(1).getString("media").matches("http://.*/v17/files/f2/file.png"));

        // Sent, then the stored submission opened again through the server's edit: the files and their captions.
        String shown = upload.getFileWidgetData(true);
        // Sending must succeed before the submission s1 exists to be reopened.
        click(form, R.id.btnSave);
        assertEquals("Submission s1 received", new JSONObject(FormTest.result(form)).getString("message"));
        UploadFileWidget again = widget(reopen("s1"), "attachments");
        assertEquals(2, cards(again));
        // The displayed data after the round trip equals what was displayed before sending, so
        // names, captions and URLs all survive.
        assertEquals(shown, again.getFileWidgetData(true));

        // Deleting the second file removes its own record, though both came back at one moment.
        ViewGroup second = (ViewGroup) ((ViewGroup) ((LinearLayout) ((android.widget.HorizontalScrollView) ((LinearLayout) again.getChildAt(0)).getChildAt(2)).getChildAt(0)).getChildAt(1)).getChildAt(0);
        // The last child of the second card's inner group is its delete control.
        second.getChildAt(second.getChildCount() - 1).performClick();
        JSONArray left = new JSONArray(again.getFileWidgetData(false));
        assertEquals("1 report.pdf", left.length() + " " + left.getJSONObject(0).getString("media_name"));
    }

    @Test
    public void offlineKeepsTheFileOnTheDeviceUntilSent() throws Exception {
        // Granting up front means no permission screen starts, so the first started
        // activity-for-result is the picker itself.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormTest.signInThroughApi();
        // Opened offline with no default value, as a fresh offline form.
        InteractionActivity form = openWith("112", "attachments", null, true);
        UploadFileWidget upload = widget(form, "attachments");
        upload.uploadButton.performClick();
        pick(form, 920, new Intent().setData(picked("report.pdf", 3000)));
        assertEquals(1, cards(upload));
        // Offline, picking a file sends no upload request to the server.
        assertEquals(0, server.hits("/v17/business/1001/files"));
        String value = upload.getFileWidgetData(false);
        // The offline value is an object, not an array: files kept on the device are listed under
        // upload_file_element_with_offline_upload_files.
        JSONObject kept = new JSONObject(value).getJSONArray("upload_file_element_with_offline_upload_files").getJSONObject(0);
        // The kept copy has all 3000 bytes of the picked file.
        assertEquals(3000, new File(Uri.parse(kept.getString("media")).getPath()).length());
        // The copy is stored in an OfflineInteractionImages folder under a new name beginning
        // "report_".
        assertTrue(kept.getString("media").contains("/OfflineInteractionImages/report_"));
        // Feeding the same value back as the widget's default restores the one card, so an offline
        // value can reopen the widget.
        assertEquals(1, cards(widget(openWith("112", "attachments", value, true), "attachments")));
    }

    /** Types a caption into the file's detail dialog and confirms it. */
    static void caption(InteractionActivity form, String text) {
        // The detail dialog must already be showing under this fragment tag, as it is once an
        // upload has finished.
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("fragment_upload");
        ((EditText) dialog.getView().findViewById(R.id.edt_image_caption)).setText(text);
        dialog.getView().findViewById(R.id.okay).performClick();
        // Idling lets the confirmed caption reach the widget before its data is read.
        idle();
    }

    /** Opens a stored submission as its card's action does: the form as the server's edit route fills it. */
    static InteractionActivity reopen(String submissionId) throws Exception {
        // The edit route returns the stored submission as an action with its inputs filled, and
        // the first action is passed gzipped as a card would pass it.
        String action = new JSONObject(FormTest.http("GET", "/v17/business/1001/submissions/" + submissionId + "/edit", null))
                .getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).toString();
        return launch(InteractionActivity.class, new Intent(app(), InteractionActivity.class)
                .putExtra("INPUT_WIDGETS", Utils.gzip(action)).putExtra("cardID", 7));
    }

    /** Opens the server's form as a card action does, with a widget's default set to the given value. */
    static InteractionActivity openWith(String formId, String widgetId, String value, boolean offline) throws Exception {
        // The form's action comes from the same interaction route that openForm uses.
        JSONObject action = new JSONObject(FormTest.http("GET", "/v17/business/1001/forms/" + formId + "/interaction", null))
                .getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0);
        JSONArray inputs = action.getJSONArray("inputs");
        for (int i = 0; i < inputs.length(); i++) {
            JSONArray properties = inputs.getJSONObject(i).getJSONArray("properties");
            // Matches on the serialised properties containing "value":"<widgetId>", so any input
            // with a property of that value gets the default; a null value adds nothing.
            if (value != null && properties.toString().contains("\"value\":\"" + widgetId + "\"")) {
                properties.put(new JSONObject().put("name", "default").put("value", value));
            }
        }
        // saveOffline follows the argument, so the same form can open online or offline.
        return launch(InteractionActivity.class, new Intent(app(), InteractionActivity.class)
                .putExtra("INPUT_WIDGETS", Utils.gzip(action.toString())).putExtra("cardID", 7).putExtra("saveOffline", offline));
    }

    @Test
    public void takesAFormPhotoCroppedUprightAndSizedAsChosen() throws Exception {
        InteractionActivity form = openForm("112");
        ((View) widget(form, "photo")).performClick();
        // The photo widget asks for permissions under a different request code from the file
        // widget.
        grant(form, 201);
        pick(form, 911, new Intent().setData(picked("site.png", 300)));
        // The crop screen: it writes the cropped photo (an 800 x 600 camera shot turned by EXIF) to the output.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // After the pick the form starts a crop screen with request code 2 and an aspectX of 4.
        assertEquals(2, crop.requestCode);
        assertEquals(4, crop.intent.getIntExtra("aspectX", 0));
        // The crop screen is not run; the test writes the cropped photo itself to the EXTRA_OUTPUT
        // path the form gave.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        noise(cropped, 800, 600);
        ExifInterface exif = new ExifInterface(cropped.getAbsolutePath());
        // Orientation ROTATE_90 is written into the file, so the form has to turn the pixels
        // itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data; the form reads the output file it named.
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getAbsolutePath(), bounds);
        // The stored file is 600 wide, the former height, so the 90-degree turn was applied to the
        // pixels.
        assertEquals(600, bounds.outWidth);

        // Small (100 KB): the photo is compressed to fit.
        JSONObject values = ReflectionHelpers.getField(form, "jsonObject");
        // The noise JPEG is larger than 100 KB, so choosing the small size forces compression.
        assertTrue(cropped.length() > 100 * 1024);
        // The first item of the size list is checked before the positive answer.
        ShadowAlertDialog.getLatestAlertDialog().getListView().setItemChecked(0, true);
        answer(DialogInterface.BUTTON_POSITIVE);
        // jsonObject is the form's private map of values, read by reflection; media_compressed
        // turning true marks the end of the asynchronous compression.
        waitUntil(() -> values.optBoolean("media_compressed"));
        assertEquals("image/jpg", values.getString("media_type"));
        assertTrue(values.getLong("media_size") <= 100 * 1024);
        // The photo button's text gains the tick suffix once a photo is attached.
        assertTrue(((Button) widget(form, "photo")).getText().toString().endsWith(app().getString(R.string.tick)));
    }

    /** Picks two photos at once through the form's photo button. */
    static void pickTwoPhotos(InteractionActivity form) throws Exception {
        ((View) widget(form, "photo")).performClick();
        grant(form, 201);
        Intent data = new Intent();
        // A ClipData with two items is a multiple selection; the intent has no single data Uri.
        data.setClipData(ClipData.newRawUri("photos", picked("a.png", 50)));
        data.getClipData().addItem(new ClipData.Item(picked("b.png", 60)));
        pick(form, 911, data);
    }

    @Test
    public void picksSeveralPhotosAtOnce() throws Exception {
        InteractionActivity form = openForm("112");
        // Another form is opened over this one and closed again.
        openForm("103").finish();
        pickTwoPhotos(form);
        // multipleImages is keyed by position in the selection, so key 1 is the second clip item,
        // b.png.
        Map<Integer, JSONObject> photos = ReflectionHelpers.getField(form, "multipleImages");
        assertTrue(photos.get(1).getString("media_name_multiple").endsWith("/b.png"));
        // The row that shows the photos belongs to this form's window, not to form 103, which was
        // opened and finished in between.
        assertEquals(form.getWindow().getDecorView(), ReflectionHelpers.<View>getField(form, "multipleImageTableRow").getRootView());

        // A second selection of fewer photos takes the place of the first.
        ((View) widget(form, "photo")).performClick();
        grant(form, 201);
        Intent again = new Intent();
        again.setClipData(ClipData.newRawUri("photos", picked("c.png", 70)));
        pick(form, 911, again);
        // The single new photo replaces both earlier ones rather than being added.
        assertEquals(1, photos.size());
        // A multiple selection starts no crop screen or any other activity.
        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void anImageWithNoSizeCheckedOrThatCannotBeCompressedAddsNothing() throws Exception {
        // The stored preference is set before the form opens; with it, a positive answer with no
        // size checked adds no card.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("mediaImageSize", "300").commit();
        InteractionActivity form = openForm("112");
        UploadFileWidget upload = widget(form, "attachments");
        upload.uploadButton.performClick();
        grant(form, 206);
        pick(form, 920, new Intent().setData(picked("shelf.png", 400)));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Compression runs at once, so its failure arrives within the answer; one that nothing
        // handles would end the app, and here ends the test.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
        try {
            upload.uploadButton.performClick();
            // 200 KB of zero bytes under a .jpg name cannot be decoded, so its compression fails.
            pick(form, 920, new Intent().setData(picked("broken.jpg", 200 * 1024)));
            ShadowAlertDialog.getLatestAlertDialog().getListView().setItemChecked(0, true);
            answer(DialogInterface.BUTTON_POSITIVE);
        } finally {
            // Hooks and handler are reset in finally so later tests get the usual IO scheduler and
            // handler even when an assertion is thrown.
            RxJavaHooks.reset();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // Neither the unchecked size nor the failed compression left a card.
        assertEquals(0, cards(upload));
        pickTwoPhotos(form);
        // A two-photo selection answered this way keeps no photos either.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ReflectionHelpers.<Map<Integer, JSONObject>>getField(form, "multipleImages").isEmpty());
        // With nothing attached the form still sends.
        click(form, R.id.btnSave);
        assertEquals("Submission s1 received", new JSONObject(FormTest.result(form)).getString("message"));
    }

    @Test
    public void uploadsRichTextImagesBeforeTheFormAndDownloadsThemToEdit() throws Exception {
        InteractionActivity form = openForm("112");
        // The img src is a local file path, as the editor holds it before upload.
        String local = picked("shelf.png", 80).getPath();
        ((RTEditText) widget(form, "notes")).setRichTextEditing(true, "Shelf <img src=\"" + local + "\">");
        // Saving uploads the embedded image first and rewrites the notes value to the server's
        // file URL.
        click(form, R.id.btnSave);
        JSONObject values = ReflectionHelpers.getField(form, "jsonObject");
        waitUntil(() -> values.optString("notes").contains("/v17/files/f1/shelf.png"));
        assertTrue(!values.getString("notes").contains(local));

        // Sent, then edited again: the remote image is downloaded and shown from its local copy.
        assertEquals("Submission s1 received", new JSONObject(FormTest.result(form)).getString("message"));
        // Storage permission lets the reopened editor save the downloaded image.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RTEditText notes = widget(reopen("s1"), "notes");
        // The download is asynchronous, so this waits until the editor's HTML holds one image.
        waitUntil(() -> ((RTHtml) notes.getRichText(RTFormat.HTML)).getImages().size() == 1);
        // The image's local copy has content, so the download wrote bytes.
        assertTrue(new File(((RTHtml) notes.getRichText(RTFormat.HTML)).getImages().get(0).getFilePath(RTFormat.HTML)).length() > 0);
    }

    @Test
    public void sendsTheFormWhenNoRichTextImageCanBeRead() throws Exception {
        InteractionActivity form = openForm("112");
        ((RTEditText) widget(form, "notes")).setRichTextEditing(true, "Shelf <img src=\"" + picked("broken.jpg", 10).getPath() + "\">");
        // An unreadable 10-byte image in the rich text does not stop the send.
        click(form, R.id.btnSave);
        assertEquals("Submission s1 received", new JSONObject(FormTest.result(form)).getString("message"));
    }

    @Test
    public void downloadsASubmittedFileFromItsCardAndOpensIt() throws Exception {
        FormTest.signInThroughApi();
        // The helper returns the ACTION_VIEW intent the form started for the downloaded file.
        Intent view = downloadThroughSavedFileCard();
        assertEquals("application/pdf", view.getType());
        // The intent's content Uri is opened through the content resolver, as a viewer app would
        // open it.
        try (InputStream in = app().getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-1.4", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    /**
     * Saves a form 112 submission with an uploaded PDF, reopens it, taps the file's card and, in its
     * detail, the download icon (after Cancel and OK), grants storage, and returns the intent that
     * opens the downloaded file.
     */
    static Intent downloadThroughSavedFileCard() throws Exception {
        // The file is uploaded straight through the API, and the reply's file_url becomes the
        // attachment's media.
        String url = new JSONObject(FormTest.http("POST", "/v17/business/1001/files", "{\"media\":\"JVBERi0xLjQ=\",\"media_ext\":\"pdf\"}"))
                .getJSONObject("data").getString("file_url");
        // The submission's attachments value is a JSON array serialised to a string, the same
        // shape the upload widget submits.
        String id = new JSONObject(FormTest.http("POST", "/v17/business/1001/forms/112/submissions", new JSONObject().put("attachments",
                new JSONArray().put(new JSONObject().put("media", url).put("media_name", "plan.pdf").put("media_ext", "pdf")).toString()).toString()))
                .getString("cardid");
        InteractionActivity form = reopen(id);
        UploadFileWidget upload = widget(form, "attachments");
        LinearLayout files = (LinearLayout) ((android.widget.HorizontalScrollView) ((LinearLayout) upload.getChildAt(0)).getChildAt(2)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) files.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        DialogFragment detail = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("fragment_upload");
        ((ViewGroup) detail.getView().findViewById(R.id.actions_ll)).getChildAt(2).performClick();
        grant(form, 206);
        // A one-element array lets the lambda keep the intent it took.
        Intent[] started = new Intent[1];
        // Each poll consumes one started activity, skipping any that are not ACTION_VIEW until the
        // view intent appears.
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        return started[0];
    }

    @Test
    public void recordsAudioFromTheMenu() throws Exception {
        // The static flag shows the record menu item; it is restored in finally because static
        // state outlives the test.
        Constants.SHOW_RECORD_MENU_BUTTON = true;
        try {
            InteractionActivity form = openForm("112");
            assertTrue(ReflectionHelpers.<Menu>getField(form, "screenMenuBar").findItem(R.id.action_record).isVisible());
            shadowOf(form).clickMenuItem(R.id.action_record);
            // The recorder asks for permissions under its own request code before recording
            // starts.
            grant(form, 210);
            idle();
            // orElseThrow fails the test unless some view's text starts with two digits, three
            // word characters and four digits, each followed by an underscore.
            texts(form).stream().filter(t -> t.matches("\\d\\d_\\w{3}_\\d{4}_.*")).findFirst().orElseThrow();
            FormTest.byText(form, app().getString(android.R.string.ok)).performClick();
            // The audio folder under the app's external files directory exists after the recording
            // is confirmed.
            assertTrue(new File(app().getExternalFilesDir(null), Constants.TWIGME_MEDIA_AUDIO_FOLDER).isDirectory());
        } finally {
            Constants.SHOW_RECORD_MENU_BUTTON = false;
        }
    }

    /** Writes a JPEG of random pixels, which compresses badly. */
    static void noise(File file, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // A fixed seed gives the same pixels on each run, so the file size is stable.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is forced opaque; nextInt(0xffffff) gives colours from 0 to 0xfffffe.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Random pixels at JPEG quality 100 give an 800 x 600 file over 100 KB, which the
            // photo test needs.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
