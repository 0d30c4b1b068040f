package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.twig.crop.Crop;
import me.twig.libs.imageCompress.Luban;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.rte.rteditor.RTToolbar;
import me.twig.rte.rteditor.api.RTApi;
import me.twig.rte.rteditor.api.RTMediaFactoryImpl;
import me.twig.rte.rteditor.api.RTProxyImpl;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.AutoCompleteTextViewClickListener;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomDateTimePicker;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.CustomMovementMethod;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.FormActionButtonPaymentType;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.RealPathUtil;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableInputWidget;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.listeners.RadioGroupOnCheckedChangeListener;
import me.twig.twigme.listeners.TableRowOnClickListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.ActionButtonFormWidgetModel;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetMetadata;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.models.WidgetDependencyModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.receivers.LocationReceiver;
import me.twig.twigme.util.CryptUtils;
import me.twig.twigme.util.DownloadFileFromUrl;
import me.twig.twigme.util.Utils;
import me.twig.twigme.util.colorpicker.ColorPicker;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Activity that shows a popup form for user interaction,
 * built from the input widget data passed in its intent.
 *
 * Screen that builds a form from input widget definitions into the table layout tl. It supports
 * nested forms, tables with totals and balances, card lists, expandable panels, cards and single
 * widgets.
 *
 * Builds form widgets at runtime from type names. Widgets that start another activity are
 * remembered in fields until the result returns.
 *
 * Screen that collects form input and submits it according to the data source's action type.
 * Results go back to the caller through setResult, and the activity then finishes.
 *
 * Form screen that receives the results of the pickers, scanners and helper screens it launches.
 * The selected media is collected in jsonObject for a single file, or in multipleImages for a
 * multi-select.
 *
 * Collects form input and attachments, compresses large images, uploads them, and returns the
 * server reply to the caller via setResult.
 *
 * Fills form widgets from default or auto-saved values, hides and resets widgets by label, and
 * starts the location permission request.
 */
public class InteractionActivity extends BaseActivity {
    private ScrollView sv;
    Toolbar toolbar;
    TextView toolbarTitle;
    android.widget.ProgressBar toolbar_progress_spinner;
    final static String TAG = "INTERACTION";
    /**
     * This screen's own table. The multi-image upload adds its progress row here.
     */
    private TableLayout tl;
    /**
     * Queue of rich text images to download, keyed 0, 1, 2 … in the order they were found.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();
    public static String OPEN_ACTION_URL = "OPEN_ACTION_URL";
    public static String OPEN_ACTION_METHOD = "OPEN_ACTION_METHOD";
    public static String OPEN_ACTION_JSONDATA = "OPEN_ACTION_JSONDATA";
    private APIContext apiContext;//Intent's APIContext
    private String autoSavedData;//Intent's autoSavedData

    private Menu screenMenuBar;

    private Button btnSave;
    private Button btnCancel;
    private Button btnSaveAsDraft;
    private RTToolbar rtToolbar;
    private RTToolbar rtToolbar1;
    private RTToolbar rtToolbar2;
    //RTEditText
    private RTManager mRTManager;
    private TransparentProgressDialog transparentProgressDialog;
    /**
     * Holds the scan widget whose scan is in progress, so the result can be written back to it.
     */
    private ScanWidget currentClickedScanWidget;

    TableRow ContactPickedTableRow;
    TextView ContactPickedTextView;
    /**
     * Emptied, or created on first use, each time a dependent autocomplete loses its selection,
     * and then filled by checkAndResetDependent.
     */
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    ArrayList<View> arrOnClickDeleteChildViews;
    private String clickedCardId;
    /**
     * To be used for file pickers for all widgets, on activity results uses this to identify which widget initialized the action.
     */
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    String curr_context_Usertagid;
    /**
     * Compared with view ids through hashCode() in case 923, and set to null once the matching
     * field is found.
     */
    private String currentContactPickerClickedId;
    /**
     * Used only to exempt a checkbox labelled "Confirm Order" from the must-be-checked rule while
     * an action button is set.
     */
    ActionButtonFormWidget currentPressedActionButton;
    String current_actionUrl;
    CustomInformationDialog customFetchinLocationDialog;
    CustomModalDialog customModalDialog;
    TableRow dummySpaceTableRow;
    EditText edtImgCaption;
    CardView fileUploadCardView;
    TableRow fileUploadTableRow;
    TextView fileUploadTextView;
    TextView fileUploadTextViewSize;
    private View firstView;
    private LocationCaptureWidget getLocationOnSubmitLocationCaptureWidget;
    /**
     * Data source of the form's input widgets
     */
    InputWidgetDataSource inputWidgetDataSource;
    LinearLayout linImgWithCaption;
    private LinearLayout linMultipleImg;
    LocationListener mlocListener;
    LocationManager mlocManager;
    TableRow multipleImageTableRow;
    /**
     * contains the Temporary URI of the image captured from Phone default camera or picked from a file
     */
    private Uri outputFileUri;
    InputWidgetDataSource panelWidgetDataSource;
    ProgressDialog progressDialog;
    private ProgressDialog progressRTEImages;
    LinearLayout rootLayout;
    Activity thisActivity;
    ImageView thumbnailImageView;
    TableRow thumbnailImageViewTableRow;
    String title;
    /**
     * Maps each input view to its properties by key: "required", "pattern", "min_val", "max_val",
     * "label" and "error". A DynamicTableInputWidget entry stands for all of its rows, whose own
     * property maps come from the widget.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * onActivityResult reads only the "FileInput" entry, for its compress, crop and crop size
     * properties.
     */
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>(); // Widget name as key and Map of widget properties and their values as value
    /**
     * Cells of each input table, keyed by table id, used for column totals and row balances.
     */
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    /**
     * When this map is non-empty, clearing an upfront widget calls tableCardUpfrontWidgetChanged.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    /**
     * Compared with view.getId() through hashCode(), to find the button that started an image or
     * file pick.
     */
    String imageButtonId = null;
    /**
     * Shared request body. getAllInputValues fills it, and the multi-image loop overwrites its
     * media_* keys on every pass. Each request sends a toString() snapshot, so later changes do
     * not alter a request that has already been issued.
     */
    final JSONObject jsonObject = new JSONObject();
    /**
     * Read by index 0..size-1 in the upload loop, so keys must be contiguous from 0. A missing key
     * yields null and the loop aborts in the outer catch.
     */
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    int numImages = 0;
    private boolean multipleApirequest = false;
    final int PIC_CROP;
    private boolean resetPasswordScreen;
    /**
     * Rebuilt on every non-multi-image INPUT submit. Keys are assigned from the current size, so
     * they run 0, 1, 2... across all editors.
     */
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    /**
     * The number of finished uploads; compared against the map size to decide when to submit the
     * form.
     */
    int numRTEImagesUpload;
    int numImagesUpoadDownload;
    /**
     * Maps a widget's view id to the JSON object last applied as that auto-complete widget's
     * default, one entry per id.
     */
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;
    /**
     * Latest raw search response per ContactsCompletionView view id.
     */
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping;
    /**
     * Set by a keystroke that queues a search and cleared when the debounced search runs or the
     * text gets too short.
     */
    private boolean isTyping;
    /**
     * Set by a click-started search and cleared by the CustomAutoCompleteTextView search
     * callbacks.
     */
    private boolean isPerforinOnCLickAutoSearch;
    /**
     * Set when any FILETYPE property lists "show_caption".
     */
    private boolean isImageUploadWithCation;
    /**
     * Recomputed on each gallery or file result from the FileInput widget's "compress" property.
     * It is true unless that property is "false".
     */
    private boolean compress;
    private boolean cropPerform;
    private int crop_aspect_ratio_width;
    private int crop_aspect_ratio_height;
    /**
     * isFirstClick is shared by all expandable panels. showShowMoreInTableWidget, together with
     * defaultVisibleRowsForTable, decides how many table rows start visible.
     */
    private boolean isFirstClick, showShowMoreInTableWidget;
    boolean isGetLocationOnSubmit;
    private int defaultVisibleRowsForTable;
    private boolean offlineMode;
    private String openActionUrl;
    private String openActionMethod;
    private String openActionJsondata;
    int smoothScrollToPosition;
    String autoScrollDirection;
    public String initiatedPaymentWithLabel;

    public InteractionActivity() {
        PIC_CROP = 2;
        resetPasswordScreen = false;
        multipleRTEImagesUpload = new HashMap<>();
        numRTEImagesUpload = 0;
        numImagesUpoadDownload = 0;
        autoCompleteTextViewMapping = new HashMap<>();
        multiAutoCompleteTextViewMapping = new HashMap<>();
        isTyping = false;
        isPerforinOnCLickAutoSearch = false;
        isImageUploadWithCation = false;
        compress = true;
        cropPerform = false;
        crop_aspect_ratio_width = 16;
        crop_aspect_ratio_height = 9;
        isFirstClick = true;
        isGetLocationOnSubmit = false;
        showShowMoreInTableWidget = true;
        defaultVisibleRowsForTable = 1000;
        offlineMode = false;
        openActionUrl = "";
        openActionMethod = "";
        openActionJsondata = "";
        smoothScrollToPosition = -1;
        autoScrollDirection = null;
        initiatedPaymentWithLabel = null;
    }

    public Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> getViewWidgetPropertiesMap() {
        return viewWidgetPropertiesMap;
    }


    public RTManager getmRTManager() {
        return mRTManager;
    }

    public void setmRTManager(RTManager mRTManager) {
        this.mRTManager = mRTManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showScanProgress(false);
        DeleteAppTempImagesFile deleteAppTempImagesFile = new DeleteAppTempImagesFile();
        deleteAppTempImagesFile.execute("");
    }

    // Removes the temporary rich text editor images in the background
    class DeleteAppTempImagesFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            deleteDirectory(new File(InteractionActivity.this.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "images" + File.separator + "RTETemp"));
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String results) {
        }
    }

    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputWidgetDataSource != null && inputWidgetDataSource.actionUrl != null) {
            AutoSaveInteractionLocal.startAsyncTask();
            AutoSaveInteractionLocal.stopAutoSave();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inputWidgetDataSource != null && inputWidgetDataSource.actionUrl != null) {
            AutoSaveInteractionLocal.startAutoSave(this, getAutoSaveUrl());
        } else {
            Log.e("TwigMe", "Interaction Data Auto Saved: NOT STARTED : inputWidgetDataSource or actionUrl is null");
        }
    }

    private String getAutoSaveUrl() {
        String url = inputWidgetDataSource.actionUrl;
        url += Uri.parse(url).getQueryParameterNames().size() > 0 ? "&" : "?";
        url += Utils.makeUserContextUrlParameter(curr_context_Usertagid);
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setTheme(R.style.ThemeLight);
        setContentView(R.layout.activity_interaction);

        setFinishOnTouchOutside(false);

        rootLayout = (LinearLayout) findViewById(R.id.interaction_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbar_progress_spinner = (android.widget.ProgressBar) findViewById(R.id.progress_spinner);

        ActionBar actionbar = getSupportActionBar();

        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSaveAsDraft = (Button) findViewById(R.id.btnSaveAsDraft);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);
        showScanProgress(false);

        offlineMode = getIntent().getBooleanExtra("saveOffline", false);
        autoSavedData = getIntent().getStringExtra("autoSavedData");
        apiContext = getIntent().hasExtra("apiContext") ? ((APIContext) getIntent().getSerializableExtra("apiContext")) : null;

        try {
            inputWidgetDataSource = new Gson().fromJson(Utils.ungzip(getIntent().getExtras().getByteArray("INPUT_WIDGETS")), InputWidgetDataSource.class);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(getApplicationContext(), null);
            return;
        }
        if (!offlineMode) {
            if (inputWidgetDataSource.isSaveAsDraft()) {
                setSaveAsDraftMenu();
                btnSaveAsDraft.setVisibility(View.GONE);
                btnSaveAsDraft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAsDraft();
                    }
                });
            }
        }

        //Get the current user id which is using the application at present.
        curr_context_Usertagid = getIntent().getStringExtra("CONTEXT_DATA_Usertagid");

        if (this.inputWidgetDataSource.actionUrl != null) {
            SyncDataModel syncDataModel = AutoSaveInteractionLocal.getExistingInteraction(this, getAutoSaveUrl());
            if (syncDataModel != null) {
                autoSavedData = syncDataModel.getJsonData();
                Log.e("TwigMe", "Existing auto saved data=" + (autoSavedData != null ? autoSavedData : ""));
            }
        }

        openActionUrl = getIntent().getStringExtra(OPEN_ACTION_URL);
        openActionMethod = getIntent().getStringExtra(OPEN_ACTION_METHOD);
        openActionJsondata = getIntent().getStringExtra(OPEN_ACTION_JSONDATA);

        if (inputWidgetDataSource != null && inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length > 0) {

            toolbarTitle.setText(inputWidgetDataSource.title);

            if (inputWidgetDataSource.getSubmitTitle() != null) btnSave.setText(inputWidgetDataSource.getSubmitTitle());
            if (inputWidgetDataSource.isShowCancel()) {
                btnCancel.setVisibility(View.VISIBLE);
                if (inputWidgetDataSource.getCancelTitle() != null) btnCancel.setText(inputWidgetDataSource.getCancelTitle());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }

            if (!inputWidgetDataSource.isBackDisable() && actionbar != null) actionbar.setDisplayHomeAsUpEnabled(true);
            clickedCardId = String.valueOf(getIntent().getIntExtra("cardID", 0));
            //TableLayout start
            tl = new TableLayout(InteractionActivity.this);
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tl.setLayoutParams(tableParams);

            // Set a weight to the table
            tl.setWeightSum(1);
            RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
            mRTManager = new RTManager(rtApi, savedInstanceState);

            ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container_twig);
            rtToolbar = (RTToolbar) findViewById(R.id.rte_toolbar);
            if (rtToolbar != null) {
                mRTManager.registerToolbar(toolbarContainer, rtToolbar);
            }

            //Generate widgets present on screen
            generateAndAddwidgetsOnScreen(inputWidgetDataSource);
            //TableLayout end
            sv = (ScrollView) findViewById(R.id.wrapper_scroll_view);
            sv.addView(tl);
        }
    }

    /**
     * Builds one view per input of the data source into tl and records each view's properties by
     * view and by widget name. It also queues images found in rich text defaults for download. A
     * null or empty data source adds nothing.
     */
    private void generateAndAddwidgetsOnScreen(InputWidgetDataSource dataSource) {
        // start with an empty queue of rich text images to download
        multipleRTEImagesDownload = new HashMap<>();
        if (dataSource != null && dataSource.inputs != null && dataSource.inputs.length > 0) {

            // set once an image of a rich text editor has been queued for download
            boolean hasRTEImages = false;

            inputWidgetLoop:
            for (int i = 0; i < dataSource.inputs.length; i++) {
                TableRow tr = new TableRow(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                tr.setLayoutParams(params);

                InputWidgetDataModel inputModel = dataSource.inputs[i];

                WidgetProperties[] widgetProperties = inputModel.getProperties();
                // Properties are keyed by name, so if a name repeats, the last one in the array
                // wins.
                Map<String, WidgetProperties> propertyNameMap = new HashMap<>();
                for (WidgetProperties widgetProperty : widgetProperties) {
                    propertyNameMap.put(widgetProperty.getName(), widgetProperty);
                }

                if (inputModel.getWidget().equals("NestedForm")) {
                    final DynamicTableInputWidget dynamicTableInputWidget = new DynamicTableInputWidget(this, thisActivity);
                    // Four times the pixel density. At density 2.0 this gives 8 px top and bottom.
                    int margin8 = (int) (Utils.getPixelDensity(thisActivity) * 4);
                    TableLayout.LayoutParams deletParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    deletParams.setMargins(0, margin8, 0, margin8);
                    dynamicTableInputWidget.setLayoutParams(deletParams);
                    boolean hidden = hasPropertyOfWidget(widgetProperties, "hidden", true);
                    if (hidden) {
                        dynamicTableInputWidget.setVisibility(View.GONE);
                    }

                    // Autosaved rows are restored only for visible nested forms, and only when a
                    // row set is stored under this widget's id.
                    if (autoSavedData != null && !hidden) {
                        //check autosaved data and has key store as id than fill information saved to it
                        String id = getPropertyOfWidget(widgetProperties, "id");
                        boolean checkKeyExist = checkKeyExistInAutoSavedData(autoSavedData, id, -1);
                        if (checkKeyExist) {
                            String existingAutoSave = getExistInAutoSavedDataForWidget(autoSavedData, id);
                            if (existingAutoSave != null) {
                                Gson gson = new Gson();
                                DynamicTableRowsModel[] rows = gson.fromJson(existingAutoSave, DynamicTableRowsModel[].class);
                                dynamicTableInputWidget.setAutoSavedTableRowsModel(rows);
                            }
                        }
                    }

                    // CardListDetails is read from the metadata JSON as a string. A parse error is
                    // only printed and leaves it null, which is then passed on below.
                    String cardListDetailsString = getPropertyOfWidget(widgetProperties, "metadata");
                    String cardListDetailsFinal = null;
                    if (cardListDetailsString != null) {
                        try {
                            JSONObject jObj = new JSONObject(cardListDetailsString);
                            if (jObj.has("CardListDetails")) {
                                cardListDetailsFinal = jObj.getString("CardListDetails");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A null value is passed when the metadata lacks CardListDetails or fails to
                    // parse.
                    dynamicTableInputWidget.setCardListDetails(cardListDetailsFinal);
                    dynamicTableInputWidget.setAutoSavedData(this.autoSavedData);
                    dynamicTableInputWidget.setWidgetId(getPropertyOfWidget(widgetProperties, "id"));
                    dynamicTableInputWidget.setTableTitle(getPropertyOfWidget(widgetProperties, "label"));
                    dynamicTableInputWidget.setParentFormMetaID(getPropertyOfWidget(widgetProperties, "formElementID"));
                    dynamicTableInputWidget.setOfflineMode(offlineMode);

                    String dynamicTableRowsApiModel = getPropertyOfWidget(widgetProperties, "api_details");
                    if (dynamicTableRowsApiModel != null) {
                        Gson gson = new Gson();
                        DynamicTableApiModel dynamicTableApiModel = gson.fromJson(dynamicTableRowsApiModel, DynamicTableApiModel.class);
                        dynamicTableInputWidget.setDynamicTableApiModel(dynamicTableApiModel);
                    }

                    // The table is built only when api_details parsed to a model. Without it the
                    // widget is added with no rows started here.
                    if (dynamicTableInputWidget.getDynamicTableApiModel() != null) {
                        dynamicTableInputWidget.startCreatingDynamicTable();
                    }

                    viewWidgetPropertiesMap.put(dynamicTableInputWidget, propertyNameMap);
                    // This map is keyed by widget type name, so each later widget of the same type
                    // replaces the earlier entry. Lookups by view go through
                    // viewWidgetPropertiesMap instead.
                    widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);
                    tl.addView(dynamicTableInputWidget);

                } else if (inputModel.getWidget().equals("TableInputWidget")) {

                    // Everything up to tl.addView is inside this try. Any parse or cast failure
                    // drops this table and moves on to the next input.
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        TableInputWidget tableInputWidget = new TableInputWidget(thisActivity);
                        TableLayout mainDetailsTL = new TableLayout(thisActivity);
                        mainDetailsTL.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        mainDetailsTL.setWeightSum(1f);
                        // With FOCUS_BEFORE_DESCENDANTS and focusable set, the table takes focus
                        // before any of its cells. A cell's keyboard does not open on its own when
                        // the table is shown.
                        mainDetailsTL.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        mainDetailsTL.setFocusable(true);
                        mainDetailsTL.setFocusableInTouchMode(true);

                        boolean hidden = hasPropertyOfWidget(widgetProperties, "hidden", true);
                        if (hidden) {
                            tableInputWidget.setVisibility(View.GONE);
                        }

                        // When cardListDetails is present, the table is shown as a card list
                        // instead of rows.
                        if (hasPropertyOfWidget(widgetProperties, "cardListDetails", false)) {
                            String cardListDetailsString = getPropertyOfWidget(widgetProperties, "cardListDetails");
                            Gson gson = new Gson();
                            TableRowAsCardDetailsModel tableRowAsCardDetailsModel = gson.fromJson(cardListDetailsString, TableRowAsCardDetailsModel.class);

                            // A card list needs at least one non-empty title, subtitle or
                            // description column array, or a non-null tags value. Otherwise it
                            // logs, shows a toast and adds nothing for this input.
                            if (tableRowAsCardDetailsModel == null || !((tableRowAsCardDetailsModel.getTitleCols() != null && tableRowAsCardDetailsModel.getTitleCols().length > 0) || (tableRowAsCardDetailsModel.getSubtitleCols() != null && tableRowAsCardDetailsModel.getSubtitleCols().length > 0) || (tableRowAsCardDetailsModel.getDesc() != null && tableRowAsCardDetailsModel.getDesc().length > 0) || tableRowAsCardDetailsModel.getTags() != null)) {
                                Log.e("TwigMe", "cardListDetails is null");
                                Utils.showToast(this, null);
                            } else {
                                String tableData = getPropertyOfWidget(widgetProperties, "TableData");
                                // Without TableData no card list can be built, so this input adds
                                // nothing beyond the toast.
                                if (tableData != null) {
                                    startMakingCardListFromTable(inputModel.getWidget(), widgetProperties, tableData, tableRowAsCardDetailsModel, hidden);
                                } else {
                                    Log.e("TwigMe", "tableData is null");
                                    Utils.showToast(this, null);
                                }
                            }
                            // the card list takes the place of the table, so the table widget is not added
                            continue inputWidgetLoop;
                        } else {

                            boolean showTotal = false;
                            boolean showBalance = false;
                            // Set from the first row that has a length, normally the header. Later
                            // rows do not change it, so a row with more cells does not widen the
                            // balance or total columns.
                            int totalColumns = 0;    //to store columns in table for row for Balance computing
                            for (WidgetProperties widgetProperty : widgetProperties) {

                                // Property names are upper-cased first, so "showTotal" and
                                // "SHOWTOTAL" match the same branch.
                                String propertyName = widgetProperty.getName().toUpperCase();
                                String valueString = widgetProperty.getValue();
                                String[] valueArray = widgetProperty.getValues();

                                if (propertyName.equals("SHOWTOTAL")) {
                                    // Only the exact lowercase string "true" turns the total on. A
                                    // null value here would throw and drop the table in the catch
                                    // below.
                                    if (valueString.equals("true")) {
                                        showTotal = true;
                                    }
                                } else if (propertyName.equals("SHOWBALANCE")) {
                                    if (valueString.equals("true")) {
                                        showBalance = true;
                                    }
                                } else if (propertyName.equals("TABLEDATA")) {
                                    // Each cell gets weight 1, so cells in a row share the width
                                    // equally. The 2 dp margin is converted to pixels with the
                                    // screen density.
                                    TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                    textViewParams.setMargins((int) (2 * densityScale), (int) (2 * densityScale), (int) (2 * densityScale), (int) (2 * densityScale));

                                    // The table id is the current time in milliseconds. Two tables
                                    // built within the same millisecond share an id, and the later
                                    // views list replaces the earlier one in tableViews.
                                    String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());

                                    // A JSONException from malformed table data reaches the outer
                                    // catch. The whole table widget is then left off the screen,
                                    // because tl.addView comes later in the same try.
                                    JSONArray rowsApiJSONArray = new JSONArray(valueString);

                                    ArrayList<View> views = new ArrayList<>();
                                    int indexOfLastRow = rowsApiJSONArray.length() - 1;

                                    for (int rowPosition = 0; rowPosition < rowsApiJSONArray.length(); rowPosition++) {

                                        JSONArray dataArray = rowsApiJSONArray.getJSONArray(rowPosition);
                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.CENTER);
                                        itemTablerow.setWeightSum(1.0f);

                                        // The first JSON row is treated as the header and painted
                                        // in the app's primary colour.
                                        if (rowPosition == 0) {
                                            itemTablerow.setBackgroundColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                                        }

                                        // Only a zero value is replaced, so an empty header row
                                        // lets the next row set the column count.
                                        if (totalColumns == 0) {
                                            totalColumns = dataArray.length();
                                        }

                                        for (int colIndex = 0; colIndex < dataArray.length(); colIndex++) {

                                            String jsonColString = dataArray.getJSONObject(colIndex).toString();
                                            Gson colGsonObj = new Gson();
                                            InputWidgetDataModel colinputModel = colGsonObj.fromJson(dataArray.getJSONObject(colIndex).toString(), InputWidgetDataModel.class);

                                            Map<String, WidgetProperties> colPropertyNameMap = new HashMap<>();
                                            WidgetProperties[] colWidgetProperties = colinputModel.getProperties();

                                            for (WidgetProperties colWidgetProperty : colWidgetProperties) {
                                                colPropertyNameMap.put(colWidgetProperty.getName(), colWidgetProperty);
                                            }

                                            String colWidgetName = colinputModel.getWidget();

                                            final View colView = getDynamicView(colWidgetName, colWidgetProperties);

                                            if (colView != null) {
                                                // Only CustomEditText cells get a row, column and
                                                // table id and join the views list. Other cell types
                                                // take no part in totals or balances.
                                                if (colView instanceof CustomEditText) {

                                                    ((CustomEditText) colView).setRow(rowPosition);
                                                    ((CustomEditText) colView).setColumn(colIndex);
                                                    ((CustomEditText) colView).setParentTableId(tableId);
                                                    views.add(((CustomEditText) colView));

                                                    // A watcher is attached only when a total or balance
                                                    // is shown. Plain tables then do no recalculation on
                                                    // each keystroke.
                                                    if (showBalance || showTotal) {
                                                        ((CustomEditText) colView).addTextChangedListener(new MyTextWatcher((CustomEditText) colView, showBalance, showTotal, totalColumns) {
                                                            @Override
                                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                            }

                                                            @Override
                                                            public void afterTextChanged(Editable s) {

                                                                // An edit changes its column total, so that total is
                                                                // recomputed. With balances shown, the edited row's
                                                                // balance changes, so the balance column's total is
                                                                // recomputed after it.
                                                                if (s == null) return;
                                                                if (isShowTotal()) {
                                                                    calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getmCustomEditText().getColumn());
                                                                }
                                                                if (isShowBalance()) {

                                                                    calculateBalanceOfRow(getmCustomEditText().getParentTableId(), getmCustomEditText().getRow());
                                                                    calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getBalanceColumnIndex());
                                                                }
                                                            }
                                                        });
                                                    }

                                                }

                                                applyProperties(itemTablerow, colView, colWidgetProperties, tableInputWidget, -1, null, true);

                                                // Rich text cells must be registered with the
                                                // manager before their default HTML is set below.
                                                if ("android.widget.RichTextEditor".equals(colinputModel.getWidget())) {
                                                    mRTManager.registerEditor((RTEditText) colView, true);
                                                    String value = getPropertyOfWidget(colWidgetProperties, "default");
                                                    if (value != null) {
                                                        // This flag stays 0 when no image source is found,
                                                        // and only then is the default text set on the
                                                        // editor. If one or more images were queued, the
                                                        // editor is left without the text at this point.
                                                        int temp_for_images = 0;
                                                        try {
                                                            // queue every image source of the HTML for download
                                                            Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                            Matcher matcher = pattern.matcher(value);
                                                            while (matcher.find()) {
                                                                String image_src = matcher.group();
                                                                JSONObject jsonObject = new JSONObject();
                                                                jsonObject.put("rte_id", String.valueOf(colView.getId()));
                                                                jsonObject.put("media_remote_path", image_src);
                                                                jsonObject.put("media_local_path", "");
                                                                jsonObject.put("media_value", value);
                                                                // The key is the map size before the put, so keys
                                                                // run 0, 1, 2 … in the order images are found. A
                                                                // third image found gets key 2. This holds only
                                                                // because the map is cleared at the start of the
                                                                // method and nothing is removed during it.
                                                                multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                temp_for_images = 1;
                                                                hasRTEImages = true;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (temp_for_images == 0)
                                                            ((RTEditText) colView).setRichTextEditing(true, value);
                                                    }
                                                }

                                                // SuperSpinner views are neither recorded in the
                                                // property maps nor added to the row here.
                                                if (!(colView instanceof SuperSpinner)) {
                                                    viewWidgetPropertiesMap.put(colView, colPropertyNameMap);
                                                    widgetToWidgetPropertiesMap.put(colinputModel.getWidget(), colPropertyNameMap);
                                                    // Each cell is wrapped in a layout made for its row
                                                    // position before it joins the table row.
                                                    itemTablerow.addView(createAndAddLinearLayout(colView, rowPosition));
                                                }
                                            }
                                        }

                                        // The balance cell is appended after the data cells. Its
                                        // column index equals totalColumns, so with 3 data columns
                                        // (0 to 2) the balance sits at column 3.
                                        if (showBalance) {

                                            // Balance cells are built from the table's own
                                            // properties, not from a column's properties.
                                            final View balanceColView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                            if (balanceColView != null) {

                                                // Only the header row gets the balance label. Data
                                                // row cells start empty, and their values come from
                                                // calculateBalanceOfRow.
                                                if (rowPosition == 0) {
                                                    ((TextView) balanceColView).setText(thisActivity.getResources().getString(R.string.tableInputBalanceText));
                                                }

                                                ((TextView) balanceColView).setTypeface(Typeface.DEFAULT_BOLD);
                                                ((TextView) balanceColView).setGravity(Gravity.CENTER);
                                                ((CustomTextView) balanceColView).setRow(rowPosition);
                                                ((CustomTextView) balanceColView).setColumn(totalColumns);
                                                ((CustomTextView) balanceColView).setParentTableId(tableId);
                                                ((CustomTextView) balanceColView).setBalanceType(true);

                                                itemTablerow.addView(balanceColView);

                                                views.add(balanceColView);
                                            }
                                        }

                                        // Hiding applies only when the show-more option is on.
                                        // Otherwise every row stays visible and no "more" row is
                                        // added.
                                        if (showShowMoreInTableWidget) {
                                            // Row 0 is the header, so rows 1 to
                                            // defaultVisibleRowsForTable stay visible. With a
                                            // default of 3, rows 0 to 3 show and row 4 onward
                                            // starts GONE.
                                            if (rowPosition >= defaultVisibleRowsForTable + 1) {
                                                itemTablerow.setVisibility(View.GONE);
                                            }
                                        }
                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The total row comes after all data rows and before the
                                    // "more" row.
                                    if (showTotal) {

                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.CENTER);
                                        itemTablerow.setWeightSum(1.0f);

                                        // without a balance column the last column index is one less
                                        if (!showBalance) {
                                            if (totalColumns > 0) {
                                                totalColumns--;
                                            } else {
                                                // This branch is reached only when totalColumns is
                                                // already 0. It keeps the bound non-negative, so an
                                                // empty first row still yields one total cell.
                                                totalColumns = 0;
                                            }
                                        }

                                        // The loop runs over indices 0 to totalColumns inclusive.
                                        // With 3 data columns and a balance column, totalColumns
                                        // is 3, giving 4 cells (3 data plus balance). Without
                                        // balance it was reduced to 2, giving 3 cells. Cell 0
                                        // carries the "Total" label.
                                        for (int colIndex = 0; colIndex <= totalColumns; colIndex++) {

                                            final View totalColView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                            if (totalColView != null) {

                                                if (colIndex == 0) {
                                                    ((TextView) totalColView).setText(thisActivity.getResources().getString(R.string.tableInputTotalText));
                                                }
                                                ((TextView) totalColView).setTypeface(Typeface.DEFAULT_BOLD);
                                                ((TextView) totalColView).setGravity(Gravity.CENTER);
                                                ((CustomTextView) totalColView).setRow(rowsApiJSONArray.length());
                                                ((CustomTextView) totalColView).setColumn(colIndex);
                                                ((CustomTextView) totalColView).setParentTableId(tableId);
                                                ((CustomTextView) totalColView).setTotalType(true);

                                                itemTablerow.addView(totalColView);

                                                views.add(totalColView);
                                            }
                                        }

                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The "more" row is added only when at least one data row was
                                    // hidden above. With 6 rows (last index 5) and a default of 3,
                                    // rows 4 and 5 are hidden, so it is added. With 4 rows (last
                                    // index 3) it is not.
                                    if (showShowMoreInTableWidget && indexOfLastRow > defaultVisibleRowsForTable) {

                                        TableRow itemTablerow = new TableRow(this.thisActivity);
                                        itemTablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        itemTablerow.setGravity(Gravity.LEFT);
                                        itemTablerow.setWeightSum(1.0f);

                                        final View moreView = getDynamicView("me.twig.twigme.helpers.CustomTextView", widgetProperties);

                                        if (moreView != null) {
                                            // This replaces the 2 dp margins set on the same
                                            // params object above with 5 dp, before the "more"
                                            // text uses it.
                                            textViewParams.setMargins((int) (5 * densityScale), (int) (5 * densityScale), (int) (5 * densityScale), (int) (5 * densityScale));
                                            ((TextView) moreView).setLayoutParams(textViewParams);
                                            ((TextView) moreView).setText(thisActivity.getResources().getString(R.string.more));
                                            ((TextView) moreView).setTypeface(Typeface.DEFAULT_BOLD);
                                            ((TextView) moreView).setGravity(Gravity.LEFT);
                                            ((TextView) moreView).setTextSize(2, 15);
                                            ((TextView) moreView).setTextColor(ContextCompat.getColor(this, R.color.md_red_500));

                                            itemTablerow.addView(moreView);

                                            views.add(moreView);
                                        }

                                        itemTablerow.setOnClickListener(new TableRowOnClickListener(InteractionActivity.this, this.thisActivity, mainDetailsTL, new TableRowOnClickListener.TableRowClicked() {
                                            @Override
                                            public void onTableRowClicked(TableLayout tableLayout, View itemView) {

                                                // show the next hidden row; hide the "more" row once the last one is shown
                                                if (tableLayout != null) {
                                                    for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                                        if (tableLayout.getChildAt(i) instanceof TableRow) {
                                                            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
                                                            if (tableRow.getVisibility() == View.GONE) {
                                                                tableRow.setVisibility(View.VISIBLE);
                                                                // The "more" row is the last child added to the
                                                                // table, so childCount - 2 is the child just before
                                                                // it. Each click reveals the first GONE row only,
                                                                // then stops.
                                                                if (i == tableLayout.getChildCount() - 2) {
                                                                    itemView.setVisibility(View.GONE);
                                                                }
                                                                break;
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }));

                                        mainDetailsTL.addView(itemTablerow);
                                    }

                                    // The calculate methods look up cells by this table id. The
                                    // list must therefore be stored before the initial balances
                                    // and totals are computed below.
                                    tableViews.put(tableId, views);
                                    if (showBalance || showTotal) {
                                        if (showBalance) {
                                            // Row 0 is the header, so initial balances are
                                            // computed for data rows 1 to indexOfLastRow only. A
                                            // table with only a header computes none.
                                            for (int rowIndex = 1; rowIndex <= indexOfLastRow; rowIndex++) {
                                                calculateBalanceOfRow(tableId, rowIndex);
                                            }
                                        }
                                        if (showTotal) {
                                            // Column 0 holds the "Total" label, so sums start at
                                            // column 1. When a balance column exists, totalColumns
                                            // equals its index, so the balance column is summed
                                            // too.
                                            for (int colIndex = 1; colIndex <= totalColumns; colIndex++) {
                                                calculateTotalOfColumn(tableId, colIndex);
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        tableInputWidget.addView(mainDetailsTL);

                        // firstView is set only when this table is the very first input.
                        if (i == 0) {
                            firstView = tableInputWidget;
                        }

                        tl.addView(tableInputWidget);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (inputModel.getWidget().equals("android.widget.ExpandablePanel")) {
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        final ExpandableLinearLayout expandableLayout = new ExpandableLinearLayout(thisActivity);
                        // The expand and collapse animation lasts 200 units as set through the
                        // library.
                        expandableLayout.setDuration(200);
                        expandableLayout.setOrientation(LinearLayout.VERTICAL);
                        TableLayout.LayoutParams expandableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        expandableLayoutParams.setMargins(0, 0, 0, (int) (10 * densityScale));
                        expandableLayout.setLayoutParams(expandableLayoutParams);

                        int margin1 = (int) (4 * densityScale);
                        int margin2 = (int) (8 * densityScale);
                        TableLayout linearView = new TableLayout(this);
                        TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(margin1, 0, margin1, margin1);
                        linearView.setLayoutParams(params2);
                        linearView.setPadding(margin2, margin2, margin2, margin2);
                        linearView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        // setElevation exists only from API 21, so older devices get no shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            linearView.setElevation(8);
                        }

                        final Button button = new Button(thisActivity);
                        button.setBackgroundResource(R.drawable.button_borders_primary);
                        button.setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        button.setAllCaps(false);

                        for (WidgetProperties widgetProperty : widgetProperties) {

                            String propertyName = widgetProperty.getName().toUpperCase();
                            String valueString = widgetProperty.getValue();
                            String[] valueArray = widgetProperty.getValues();

                            if (propertyName.equals("PANELTITLE")) {
                                // The down arrow marks a closed panel. The listener below switches
                                // it to an up arrow before opening and back before closing.
                                button.setText(Html.fromHtml(valueString) + "   " + "▼");
                                button.setGravity(Gravity.LEFT);
                                button.setGravity(Gravity.CENTER_VERTICAL);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        // isFirstClick is one field shared by every panel. Only
                                        // the first panel clicked after it is set gets the extra
                                        // initLayout before toggling.
                                        if (isFirstClick) {
                                            expandableLayout.initLayout();
                                            isFirstClick = false;
                                        }
                                        expandableLayout.toggle();
                                        expandableLayout.initLayout();
                                        expandableLayout.requestFocus();
                                    }
                                });

                                expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                                    @Override
                                    public void onPreOpen() {
                                        button.setText(Html.fromHtml(valueString) + "   " + "▲");
                                    }

                                    @Override
                                    public void onPreClose() {
                                        button.setText(Html.fromHtml(valueString) + "   " + "▼");
                                    }
                                });

                                // The title button goes into tl as soon as PANELTITLE is read, so
                                // it sits above the panel added at the end of this branch.
                                tl.addView(button);

                            } else if (propertyName.equals("ICON")) {

                                // getIdentifier returns 0 when no mipmap has this name, so the
                                // icon is then skipped.
                                int icon = getResources().getIdentifier(valueString, "mipmap", getPackageName());

                                if (icon != 0) { // Drawable found
                                    button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                                    // The padding is 15 raw pixels, not scaled by density.
                                    button.setCompoundDrawablePadding(15);
                                    // The button is removed first so addView does not fail on a
                                    // child that already has tl as parent. Re-adding also moves it
                                    // to the end of tl.
                                    tl.removeView(button);
                                    tl.addView(button);
                                }

                            } else if (propertyName.equals("HIDDEN")) {
                                button.setVisibility(View.GONE);
                            } else if (propertyName.equals("PANELWIDGETS")) {

                                // Each panel widget is its own JSON object, deserialized into an
                                // input model.
                                JSONArray dataArray = new JSONArray(valueString);

                                for (int j = 0; j < dataArray.length(); j++) {

                                    String jsonString = dataArray.getJSONObject(j).toString();
                                    Gson gson = new Gson();
                                    InputWidgetDataModel inputModel1 = gson.fromJson(jsonString, InputWidgetDataModel.class);

                                    Map<String, WidgetProperties> propertyNameMap1 = new HashMap<>();
                                    WidgetProperties[] panelWidgetProperties = inputModel1.getProperties();

                                    for (WidgetProperties widgetProperty1 : panelWidgetProperties) {
                                        propertyNameMap1.put(widgetProperty1.getName(), widgetProperty1);
                                    }

                                    String widgetName = inputModel1.getWidget();

                                    View view = getDynamicView(widgetName, panelWidgetProperties);

                                    if (view != null) {

                                        applyProperties(linearView, view, panelWidgetProperties, expandableLayout, -1, null, true);

                                        if ("android.widget.RichTextEditor".equals(inputModel1.getWidget())) {

                                            mRTManager.registerEditor((RTEditText) view, true);

                                            for (WidgetProperties widgetProperty1 : panelWidgetProperties) {
                                                String panelPropertyName = widgetProperty1.getName().toUpperCase();

                                                // Only the DEFAULT property matters here. It carries
                                                // the initial HTML for the panel's rich text editor.
                                                switch (panelPropertyName) {
                                                    case "DEFAULT":
                                                        if (view instanceof RTEditText) {
                                                            int temp_for_images = 0;
                                                            try {
                                                                // queue every image source of the HTML for download
                                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                                Matcher matcher = pattern.matcher(widgetProperty1.getValue());
                                                                while (matcher.find()) {
                                                                    String image_src = matcher.group();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                                    jsonObject.put("media_remote_path", image_src);
                                                                    jsonObject.put("media_local_path", "");
                                                                    jsonObject.put("media_value", widgetProperty1.getValue());
                                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                    temp_for_images = 1;
                                                                    hasRTEImages = true;
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (temp_for_images == 0)
                                                                ((RTEditText) view).setRichTextEditing(true, widgetProperty1.getValue());
                                                        }
                                                        break;
                                                }

                                            }


                                        }

                                        if (!(view instanceof SuperSpinner)) {
                                            viewWidgetPropertiesMap.put(view, propertyNameMap1);
                                            widgetToWidgetPropertiesMap.put(inputModel1.getWidget(), propertyNameMap1);
                                            linearView.addView(view);
                                        }

                                    } else {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel1.getWidget());
                                    }
                                }

                            }
                        }

                        expandableLayout.addView(linearView);

                        if (i == 0) {
                            firstView = expandableLayout;
                        }

                        // The panel starts GONE and is added after its title button, so only the
                        // button shows at first.
                        expandableLayout.setVisibility(View.GONE);

                        tl.addView(expandableLayout);
                    } catch (Exception ex) {
                        // On failure the panel is not added, but a title button already added to
                        // tl stays there.
                        Log.e("INTERACTION", ex.toString());
                    }
                } else if (inputModel.getWidget().equals("android.widget.CardView")) {
                    try {
                        final double densityScale = getResources().getDisplayMetrics().density;
                        final CardView cardView = new CardView(thisActivity);
                        int margin4 = (int) (4 * densityScale);
                        TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(margin4, margin4, margin4, (int) (8 * densityScale));
                        cardView.setLayoutParams(params1);

                        TableLayout linearView = new TableLayout(this);
                        TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(margin4, margin4, margin4, margin4);
                        linearView.setLayoutParams(params2);

                        for (WidgetProperties widgetProperty : widgetProperties) {

                            String propertyName = widgetProperty.getName().toUpperCase();
                            String valueString = widgetProperty.getValue();
                            String[] valueArray = widgetProperty.getValues();

                            // The property name is matched as spelled. Color.parseColor throws on
                            // an unknown colour string, and the card then falls back to white.
                            if (propertyName.equals("BACKGROUDCOLOR")) {

                                try {
                                    linearView.setBackgroundColor(Color.parseColor(valueString));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
                                }
                            } else if (propertyName.equals("HIDDEN")) {
                                cardView.setVisibility(View.GONE);
                            } else if (propertyName.equals("CARDWIDGETS")) {

                                // Each card widget is its own JSON object, deserialized into an
                                // input model.
                                JSONArray dataArray = new JSONArray(valueString);

                                for (int j = 0; j < dataArray.length(); j++) {

                                    String jsonString = dataArray.getJSONObject(j).toString();
                                    Gson gson = new Gson();
                                    InputWidgetDataModel inputModel1 = gson.fromJson(jsonString, InputWidgetDataModel.class);
                                    Map<String, WidgetProperties> propertyNameMap1 = new HashMap<>();
                                    WidgetProperties[] cardWidgetProperties = inputModel1.getProperties();

                                    for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                        propertyNameMap1.put(widgetProperty1.getName(), widgetProperty1);
                                    }

                                    String widgetName = inputModel1.getWidget();

                                    View view = getDynamicView(widgetName, cardWidgetProperties);

                                    if (view != null) {

                                        applyProperties(linearView, view, cardWidgetProperties, cardView, -1, null, true);

                                        if ("android.widget.RichTextEditor".equals(inputModel1.getWidget())) {

                                            mRTManager.registerEditor((RTEditText) view, true);

                                            for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                                String cardPropertyName = widgetProperty1.getName().toUpperCase();

                                                switch (cardPropertyName) {
                                                    case "DEFAULT":
                                                        if (view instanceof RTEditText) {
                                                            int temp_for_images = 0;
                                                            try {
                                                                // queue every image source of the HTML for download
                                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                                Matcher matcher = pattern.matcher(widgetProperty1.getValue());
                                                                while (matcher.find()) {
                                                                    String image_src = matcher.group();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                                    jsonObject.put("media_remote_path", image_src);
                                                                    jsonObject.put("media_local_path", "");
                                                                    jsonObject.put("media_value", widgetProperty1.getValue());
                                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                                    temp_for_images = 1;
                                                                    hasRTEImages = true;
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (temp_for_images == 0)
                                                                ((RTEditText) view).setRichTextEditing(true, widgetProperty1.getValue());
                                                        }
                                                        break;
                                                }

                                            }
                                        }

                                        // currentLL is the horizontal group of the current widget,
                                        // or null when the widget is not grouped.
                                        LinearLayout currentLL = null;
                                        boolean isInBetweenHorizontalLL = false;
                                        for (WidgetProperties widgetProperty1 : cardWidgetProperties) {
                                            String groupPropertyName = widgetProperty1.getName().toUpperCase();
                                            String groupValue = widgetProperty1.getValue();
                                            String[] groupValues = widgetProperty1.getValues();

                                            switch (groupPropertyName) {
                                                case "ID":
                                                    // The widget id becomes the view tag, so
                                                    // SHOW_REMAINING_WIDGETS can find widgets through
                                                    // findViewWithTag.
                                                    view.setTag(groupValue);
                                                    break;
                                                case "HORIZONTALGROUP":
                                                    // A horizontal group is looked up by its tag inside
                                                    // this card. Widgets naming the same group share one
                                                    // horizontal row.
                                                    currentLL = (LinearLayout) linearView.findViewWithTag(groupValue);
                                                    if (currentLL == null) {
                                                        currentLL = new LinearLayout(this);
                                                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                                        currentLL.setLayoutParams(params3);
                                                        currentLL.setOrientation(LinearLayout.HORIZONTAL);
                                                        currentLL.setWeightSum(1.0f);

                                                        currentLL.setTag(groupValue);
                                                        // This flag is set only when the group is new. The
                                                        // group is then added to the card once, together
                                                        // with its first widget.
                                                        isInBetweenHorizontalLL = true;
                                                    }

                                                    break;
                                                case "SHOW_REMAINING_WIDGETS":
                                                    final String[] tempValues = groupValues;
                                                    final View clickedView = view;
                                                    final TableLayout tempLinearView = linearView;

                                                    // toggles the widgets whose tags are listed in the property values
                                                    view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // The tag starts as the widget id or null, never
                                                            // "expanded", so the first click always shows the
                                                            // listed widgets. Later clicks alternate between
                                                            // hiding and showing them.
                                                            if (clickedView.getTag() != null && clickedView.getTag().toString().equals("expanded")) {

                                                                for (int i = 0; i < tempValues.length; i++) {

                                                                    if (tempLinearView.findViewWithTag(tempValues[i]) != null) {
                                                                        tempLinearView.findViewWithTag(tempValues[i]).setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                clickedView.setTag("collapsed");

                                                            } else {

                                                                for (int i = 0; i < tempValues.length; i++) {

                                                                    if (tempLinearView.findViewWithTag(tempValues[i]) != null) {
                                                                        tempLinearView.findViewWithTag(tempValues[i]).setVisibility(View.VISIBLE);
                                                                    }

                                                                }

                                                                clickedView.setTag("expanded");
                                                            }

                                                        }
                                                    });

                                                    break;
                                                case "SHOW_ON_CLICK":
                                                    // Such widgets start hidden and appear only when a
                                                    // SHOW_REMAINING_WIDGETS click lists their tag.
                                                    view.setVisibility(View.GONE);
                                                    break;
                                            }
                                        }

                                        // Grouped widgets get weight 1 each and wrap their
                                        // content, so the group's width is shared among them.
                                        if (isInBetweenHorizontalLL) {
                                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            params3.weight = 1.0f;
                                            view.setLayoutParams(params3);
                                            currentLL.addView(view);
                                            linearView.addView(currentLL);
                                        } else {
                                            // For an existing group the widget joins it directly,
                                            // since the group is already in the card.
                                            if (currentLL != null) {
                                                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                params3.weight = 1.0f;
                                                view.setLayoutParams(params3);
                                                currentLL.addView(view);
                                            } else {
                                                linearView.addView(view);
                                            }
                                        }

                                        if (!(view instanceof SuperSpinner)) {
                                            viewWidgetPropertiesMap.put(view, propertyNameMap1);
                                            widgetToWidgetPropertiesMap.put(inputModel1.getWidget(), propertyNameMap1);
                                        }

                                    } else {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel1.getWidget());
                                    }
                                }

                                // The card is registered only inside the CARDWIDGETS branch, so a
                                // card without that property is added to tl but not recorded in
                                // the maps.
                                viewWidgetPropertiesMap.put(cardView, propertyNameMap);
                                widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);
                            }
                        }

                        cardView.addView(linearView);

                        if (i == 0) {
                            firstView = cardView;
                        }

                        tl.addView(cardView);
                    } catch (Exception ex) {
                        Log.e("INTERACTION", ex.toString());
                    }
                } else {

                    // Any other widget type is built as a single view placed in its own table row.
                    final View view = getDynamicView(inputModel.getWidget(), widgetProperties);

                    if (view != null) {

                        applyProperties(tl, view, widgetProperties, tr, -1, null, true);

                        if ("android.widget.RichTextEditor".equals(inputModel.getWidget())) {
                            mRTManager.registerEditor((RTEditText) view, true);

                            for (WidgetProperties widgetProperty : widgetProperties) {

                                String propertyName = widgetProperty.getName().toUpperCase();
                                String valueString = widgetProperty.getValue();
                                String[] valueArray = widgetProperty.getValues();

                                switch (propertyName) {
                                    case "DEFAULT":
                                        if (view instanceof RTEditText) {
                                            int temp_for_images = 0;
                                            try {
                                                // queue every image source of the HTML for download
                                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                                Matcher matcher = pattern.matcher(valueString);
                                                while (matcher.find()) {
                                                    String image_src = matcher.group();
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("rte_id", String.valueOf(view.getId()));
                                                    jsonObject.put("media_remote_path", image_src);
                                                    jsonObject.put("media_local_path", "");
                                                    jsonObject.put("media_value", valueString);
                                                    multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), jsonObject);
                                                    temp_for_images = 1;
                                                    hasRTEImages = true;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (temp_for_images == 0)
                                                ((RTEditText) view).setRichTextEditing(true, valueString);
                                        }
                                        break;
                                }

                            }
                        }

                        if (!(view instanceof SuperSpinner)) {
                            viewWidgetPropertiesMap.put(view, propertyNameMap);
                            widgetToWidgetPropertiesMap.put(inputModel.getWidget(), propertyNameMap);

                            //For rating bar create a linear layout
                            if (view instanceof RatingBar) {
                                LinearLayout lay = new LinearLayout(this);
                                TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                                lay.setLayoutParams(params1);
                                lay.addView(view);

                                tr.addView(lay);
                            } else {
                                tr.addView(view);
                            }

                        }

                    } else {
                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + inputModel.getWidget());
                    }

                    // The row counts as the first view even when no view could be built for it.
                    if (i == 0) {
                        firstView = tr;
                    }

                    tl.addView(tr);
                }
            }

            // Initial dependencies run only after every widget is built and recorded in the
            // property maps they read.
            checkAndPerformInitialDepedency(dataSource);

            // Images are handled only after all inputs are processed, so the queue holds every
            // image of the screen. Without storage permission, the permission screen is shown
            // first.
            if (hasRTEImages) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                    intent.putExtra("permissionNames", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    intent.putExtra("message", "Storage access is required on device.");
                    intent.putExtra("type", "RTEDownload");
                    // request code of the storage permission for the rich text image download
                    startActivityForResult(intent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                } else {
                    new DownloadRTEImageFileFromUrl(this).execute("");
                }
            }
        }

    }

	/**
	 * Wraps a view in a bordered table cell. When rowCount is 0, a TextView is styled as a header:
	 * white, bold and centered.
	 */
	public LinearLayout createAndAddLinearLayout(View currentTextView, int rowCount) {
        LinearLayout linearLayout = new LinearLayout(InteractionActivity.this);
        int gravity = Gravity.CENTER;
        linearLayout.setGravity(gravity);
        linearLayout.setMinimumWidth((int) (Utils.getPixelDensity(InteractionActivity.this) * 150));
        if(rowCount == 0) {
            linearLayout.setMinimumHeight((int) (Utils.getPixelDensity(InteractionActivity.this) * 30));
            if(currentTextView instanceof TextView) {
				((TextView) currentTextView).setTextColor(ContextCompat.getColor(InteractionActivity.this, R.color.md_white_1000));
				((TextView) currentTextView).setGravity(gravity);
				((TextView) currentTextView).setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams((int) (Utils.getPixelDensity(InteractionActivity.this) * 200), ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // 0.0f times density is always 0, so cells have no margins.
        int margins = (int) (Utils.getPixelDensity(InteractionActivity.this) * 0.0f);
        layoutParams.setMargins(margins, margins, margins, margins);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The 0.5dp stroke is truncated to whole pixels: density 3 gives 1 px, density 1 gives 0.
        gradientDrawable.setStroke((int) (Utils.getPixelDensity(InteractionActivity.this) * 0.5), ContextCompat.getColor(InteractionActivity.this, R.color.md_grey_800));
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(currentTextView);
        return linearLayout;
    }

    /**
     * Builds one card per data row. Each element of optionsData is a JSON array of widget objects,
     * one per column. Row 0 is the header row: it only supplies column labels and never adds a
     * card. Any exception stops the build, and cards already added to tl stay.
     */
    private void startMakingCardListFromTable(final String widgetName, InputWidgetDataModel.WidgetProperties[] properties, String optionsData, TableRowAsCardDetailsModel tableRowAsCardDetailsModel, boolean isModal) {
        try {
			JSONArray tableCols = new JSONArray(optionsData);
			ArrayList<View> viewArr = new ArrayList<>();
			ArrayList<String> widgetsArr = new ArrayList<>();
			ArrayList<String> headerArr = new ArrayList<>();
			String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());
			for (int rowCount = 0; rowCount < tableCols.length(); rowCount++) {
				Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesTmpMap = new HashMap<>();
				String cardID = String.valueOf(Calendar.getInstance().getTimeInMillis());
				JSONArray tableRow = tableCols.getJSONArray(rowCount);
				final TableRowAsCardWidget tableRowAsCardWidget = new TableRowAsCardWidget(this);
				TableLayout.LayoutParams tableRowAsCardWidgetLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tableRowAsCardWidget.setLayoutParams(tableRowAsCardWidgetLayoutParams);
				tableRowAsCardWidget.setUseCompatPadding(true);
				tableRowAsCardWidget.setPreventCornerOverlap(true);
				tableRowAsCardWidget.setMaxCardElevation(4 * Utils.getPixelDensity(InteractionActivity.this));
				tableRowAsCardWidget.setCardElevation(4 * Utils.getPixelDensity(InteractionActivity.this));
				tableRowAsCardWidget.setRadius(6f * Utils.getPixelDensity(InteractionActivity.this));
				// Modal cards are built and registered but added hidden.
				if(isModal) {
					tableRowAsCardWidget.setVisibility(View.GONE);
				}
				ArrayList<View> viewTmpArr = new ArrayList<>();
				ArrayList<String> widgetTmpArr = new ArrayList<>();
				ArrayList<InputWidgetDataModel.WidgetProperties[]> widgetPropsTmpArr = new ArrayList<>();
				String parentInteractionWidgetId = null;
				for (int columnCount = 0; columnCount < tableRow.length(); columnCount++) {
					Gson gson = new Gson();
					InputWidgetDataModel inputWidgetDataModel = gson.fromJson(tableRow.getJSONObject(columnCount).toString(), InputWidgetDataModel.class);
					InputWidgetDataModel.WidgetProperties[] widgetProperties = inputWidgetDataModel.getProperties();
					Map<String, InputWidgetDataModel.WidgetProperties> propertyMap1 = new HashMap<>();
					for(InputWidgetDataModel.WidgetProperties widgetProperty: widgetProperties) {
						propertyMap1.put(widgetProperty.getName(), widgetProperty);
					}
					// This is overwritten for every column, so after the loop it holds the last
					// column's value, which may be null.
					parentInteractionWidgetId = getPropertyOfWidget(widgetProperties, "onClickParentId");
					View tmpWidgetView = getDynamicView(inputWidgetDataModel.getWidget(), widgetProperties);
					// For data rows, headerArr.get(columnCount) assumes the header row produced a
					// label for every column index. A shorter header row throws and ends the whole
					// build.
					if (rowCount != 0 && tmpWidgetView instanceof CheckBox) {
						if(getPropertyOfWidget(widgetProperties, "text") == null || getPropertyOfWidget(widgetProperties, "text").trim().length() == 0) {
							InputWidgetDataModel.WidgetProperties widgetProperty = new InputWidgetDataModel().new WidgetProperties();
							widgetProperty.setName("text");
							widgetProperty.setValue(headerArr.get(columnCount));
							propertyMap1.put("text", widgetProperty);
							// The array is rebuilt from a HashMap, so property order no longer
							// follows the JSON order.
							widgetProperties = propertyMap1.values().toArray(new InputWidgetDataModel.WidgetProperties[propertyMap1.size()]);
						}
					} else if (rowCount != 0 && tmpWidgetView instanceof UploadFileWidget) {
						if(propertyMap1.get("text") != null) {
							InputWidgetDataModel.WidgetProperties widgetProperty = propertyMap1.get("text");
							// This changes the shared property object in place, so
							// widgetProperties already sees the header text without being rebuilt.
							// Upload widgets always take the header as their text, even when they
							// had their own.
							widgetProperty.setValue(headerArr.get(columnCount));
							propertyMap1.put("text", widgetProperty);
						} else {
							InputWidgetDataModel.WidgetProperties widgetProperty = new InputWidgetDataModel().new WidgetProperties();
							widgetProperty.setName("text");
							widgetProperty.setValue(headerArr.get(columnCount));
							propertyMap1.put("text", widgetProperty);
							widgetProperties = propertyMap1.values().toArray(new InputWidgetDataModel.WidgetProperties[propertyMap1.size()]);
						}
					}
					if (tmpWidgetView != null) {
						viewTmpArr.add(tmpWidgetView);
						widgetTmpArr.add(inputWidgetDataModel.getWidget());
						widgetPropsTmpArr.add(widgetProperties);
						applyProperties(tableRowAsCardWidget, tmpWidgetView, widgetProperties, tableRowAsCardWidget, -1, null, true);
						// Spinners are not entered in either property map.
						if(!(tmpWidgetView instanceof SuperSpinner)) {
							Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = propertyMap1;
							viewWidgetPropertiesTmpMap.put(tmpWidgetView, propertyMap);
							viewWidgetPropertiesMap.put(tmpWidgetView, propertyMap);
							// This is keyed by widget type, so a later widget of the same type
							// replaces the earlier entry.
							widgetToWidgetPropertiesMap.put(inputWidgetDataModel.getWidget(), propertyMap);
						}
						if ("android.widget.RichTextEditor".equals((inputWidgetDataModel.getWidget()))) {
							mRTManager.registerEditor((RTEditText) tmpWidgetView, true);
							String rteValue = getPropertyOfWidget(widgetProperties, "default");
							if (rteValue != null) {
								// Images in the value are queued for download; without images the value is set directly
								boolean localFound = false;
								try {
									Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
									Matcher m = p.matcher(rteValue);
									while (m.find()) {
										String src = m.group();
										JSONObject lclObj = new JSONObject();
										lclObj.put("rte_id", String.valueOf(tmpWidgetView.getId()));
										lclObj.put("media_remote_path", src);
										lclObj.put("media_local_path", "");
										lclObj.put("media_value", rteValue);
										// Keys are the current map size, so entries are numbered
										// 0, 1, 2 in order as long as none are removed. The map is
										// static, so numbering continues across activity
										// instances. Each image gets its own entry carrying the
										// full HTML value, so two images give two entries with the
										// same media_value.
										multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), lclObj);
										localFound = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!localFound) {
									((RTEditText) tmpWidgetView).setRichTextEditing(true, rteValue);
								}
							}
						}
						// A header widget without a "label" aborts the whole table before any card
						// is added. Maps filled by earlier columns keep their entries.
						if (rowCount == 0) {
							String headerText = getPropertyOfWidget(widgetProperties, "label");
							if (headerText ==null) {
								Log.e("TwigMe", "Header is null");
								Utils.showToast(this, "Issue: Found table header null");
								return;
							} else {
								headerArr.add(headerText);
							}
						}
					}
				}
				// These now refer only to the current row's views and widget names.
				viewArr = viewTmpArr;
				widgetsArr = widgetTmpArr;
				if(rowCount == 0) {
					// Every card in this table gets this same headerArr list instance.
					tableHeaderMap.put(tableId, headerArr);
					tableCardDetailsMap.put(tableId, tableRowAsCardDetailsModel);
				} else {
					String tableCardTitleValues = null, tableCardSubtitleValues = null;
					if((tableRowAsCardDetailsModel.getTitleCols() != null) && tableRowAsCardDetailsModel.getTitleCols().length > 0)
						tableCardTitleValues = getTableCardPlaceHolderValue(viewArr, tableRowAsCardDetailsModel.getTitleCols(), headerArr);
					if((tableRowAsCardDetailsModel.getSubtitleCols() != null) && tableRowAsCardDetailsModel.getSubtitleCols().length > 0)
						tableCardSubtitleValues = getTableCardPlaceHolderValue(viewArr, tableRowAsCardDetailsModel.getSubtitleCols(), headerArr);
					String desc = null;
					if((tableRowAsCardDetailsModel.getDesc() != null) && (tableRowAsCardDetailsModel.getDesc().length > 0)) {
						desc = getTableCardPlaceHolderValue(viewArr, tableRowAsCardDetailsModel.getDesc(), headerArr);
					}
					ArrayList<LabelsModel> tags = null;
					if ((tableRowAsCardDetailsModel.getTags() != null) && (tableRowAsCardDetailsModel.getTags().length > 0)) {
						tags = getTableCardTagsHolderValue(viewArr, tableRowAsCardDetailsModel.getTags(), headerArr);
					}
					ArrayList<View> upfrontWidgets = null;
					if ((tableRowAsCardDetailsModel.getUpFrontWidgetsCols() != null) && (tableRowAsCardDetailsModel.getUpFrontWidgetsCols().length > 0)) {
						upfrontWidgets = getTableCardUpfrontView(viewArr, tableRowAsCardDetailsModel.getUpFrontWidgetsCols());
					}
					if(upfrontWidgets != null && upfrontWidgets.size() > 0) {
						setOnValueChangeListener(upfrontWidgets);
					}
					tableRowAsCardWidget.setTableId(tableId);
					tableRowAsCardWidget.setCardId(cardID);
					tableRowAsCardWidget.setupLayout(null);
					tableRowAsCardWidget.setColWidgets(viewArr);
					tableRowAsCardWidget.setColWidgetsNames(widgetsArr);
					tableRowAsCardWidget.setHeaderArr(headerArr);
					tableRowAsCardWidget.setValues(tableCardTitleValues, tableCardSubtitleValues, desc, tags, upfrontWidgets);
					tableCardsViews.put(cardID, tableRowAsCardWidget);
					if(tableRowAsCardDetailsModel.isClickThrough()) {
						// The handler reads widgets and IDs from the clicked view rather than from
						// loop variables, so each card opens with its own row's data.
						tableRowAsCardWidget.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									TableRowAsCardWidget selectedTableCardView = (TableRowAsCardWidget) view;
									InputWidgetDataSource inputWidgetDataSource = makeInputWidgetDataSourceFromTableCard(selectedTableCardView.getColWidgets(), selectedTableCardView.getColWidgetsNames(), null, selectedTableCardView.getHeaderArr(), selectedTableCardView.getCardId(), selectedTableCardView.getTableId(), true);
									if (inputWidgetDataSource != null && inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length > 0) {
										Intent intent1 = new Intent(InteractionActivity.this, InteractionActivity.class);
										intent1.putExtra("INPUT_WIDGETS", Utils.gzip(new Gson().toJson(inputWidgetDataSource)));
										intent1.putExtra("saveOffline", offlineMode);
										intent1.putExtra("cardID", clickedCardId);
										intent1.putExtra("autoSavedData", autoSavedData);
										if (apiContext != null)
											intent1.putExtra("apiContext", apiContext);
										// The result of the nested screen comes back under request
										// code 933.
										startActivityForResult(intent1, Constants.REQUEST_INTERACTION_FROM_INTERACTION);
										overridePendingTransition(R.anim.enter, R.anim.exit);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									Utils.showToast(InteractionActivity.this, null);
								}
							}
						});
					}
					// The card's properties are the table widget's own properties without
					// TableData, plus the last column's onClickParentId when it has one.
					Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = new HashMap<>();
					for(InputWidgetDataModel.WidgetProperties widgetProperty: properties) {
						if(!widgetProperty.getName().equals("TableData")) {
							propertyMap.put(widgetProperty.getName(), widgetProperty);
						}
					}
					if(parentInteractionWidgetId != null) {
						InputWidgetDataModel.WidgetProperties widgetProperty = new InputWidgetDataModel().new WidgetProperties();
						widgetProperty.setName("onClickParentId");
						widgetProperty.setValue(parentInteractionWidgetId);
						propertyMap.put(widgetProperty.getName(), widgetProperty);
					}
					viewWidgetPropertiesMap.put(tableRowAsCardWidget, propertyMap);
					// Every data row writes under the same widgetName, so the last row's map
					// remains.
					widgetToWidgetPropertiesMap.put(widgetName, propertyMap);
					tl.addView(tableRowAsCardWidget);
				}
			}
        } catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    public InputWidgetDataSource makeInputWidgetDataSourceFromTableCard(ArrayList<View> colWidgets, ArrayList<String> colClasses, ArrayList<InputWidgetDataModel.WidgetProperties[]> colProperties, ArrayList<String> inputValues, String tableRowId, String trc, boolean useViewMap) {
        int size = 0;
        // Pre-counts the length of the inputs array. Example: columns [TextView, CheckBox,
        // EditText] give 1 + 1 + 2 = 4 slots.
        for (int k = 0; k < colWidgets.size(); k++) {
            View widget = colWidgets.get(k);
            if (widget.getClass().equals(TextView.class) || widget instanceof CheckBox || widget instanceof UploadFileWidget) {
                size += 1;
            } else {
                size += 2; //If it's not a plain TextView, CheckBox or UploadFileWidget there are 2 entries: 1 for LABEL and second for widget itself.
            }
        }

        InputWidgetDataSource inputWidgetDataSource = null;
        InputWidgetDataSource finalWidgetDataSource = null;
        InputWidgetDataModel.WidgetProperties[] widgetProperties = null;
        int inputsIndex = 0;
        for (int i = 0; i < colWidgets.size(); i++) {
            View allWidget = colWidgets.get(i);
            Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesHashMap = null;
            // If the widget is not a key in the map, widgetProperties stays null for this column.
            if (useViewMap) {
                widgetProperties = null;

                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                    View view = entry.getKey();
                    if (view == allWidget) //allWidget and view are same objects
                    {
                        stringWidgetPropertiesHashMap = viewWidgetPropertiesMap.get(view);
                        // A HashMap gives its values in no fixed order, so the order of this
                        // properties array is not fixed either.
                        widgetProperties = stringWidgetPropertiesHashMap.values().toArray(new InputWidgetDataModel.WidgetProperties[stringWidgetPropertiesHashMap.size()]);
                    }
                }
            } else
                widgetProperties = colProperties.get(i);


            // Created on the first column only, so an empty column list returns null.
            if (inputWidgetDataSource == null) {
                inputWidgetDataSource = new InputWidgetDataSource();
                inputWidgetDataSource.setTitle(getResources().getString(R.string.please_fill_details));
                inputWidgetDataSource.setActionType("INPUT");
                inputWidgetDataSource.setSubmitType("INTERACTION_TO_INTERACTION");
                inputWidgetDataSource.setTableId(trc);
                inputWidgetDataSource.setTableCardId(tableRowId);
                // Only the colProperties path marks the source as coming from
                // DynamicTableInputWidget.
                if (!useViewMap) {
                    inputWidgetDataSource.setFromTableType(DynamicTableInputWidget.class.getName());
                }
                // The array length is fixed here, and the loop fills every slot in column order,
                // labels before their widgets.
                InputWidgetDataModel[] inputs = new InputWidgetDataModel[size];
                inputWidgetDataSource.setInputs(inputs);
            }
            String hiddeProperty = getPropertyOfWidget(widgetProperties, "hidden");
            boolean isHiddenWidget = false;
            if (hiddeProperty != null && hiddeProperty.equalsIgnoreCase("true")) {
                isHiddenWidget = true;
            }

            if (allWidget instanceof CheckBox || allWidget instanceof UploadFileWidget) {
                InputWidgetDataModel widgetDataModel = new InputWidgetDataModel();
                widgetDataModel = new InputWidgetDataModel();
                widgetDataModel.setWidget(colClasses.get(i));
                widgetDataModel.setProperties(widgetProperties);
                inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
            } else {
                InputWidgetDataModel widgetDataModel = new InputWidgetDataModel();
                // This exact-class test has to match the counting loop above. A plain TextView
                // gets one slot. Any subclass, such as an EditText, gets a label slot plus its own
                // slot. If the two loops disagree, the inputs array either keeps null slots or
                // overflows.
                if (!allWidget.getClass().equals(TextView.class)) {
                    widgetDataModel.setWidget("android.widget.TextView");
                    InputWidgetDataModel.WidgetProperties[] labelProps;
                    // A hidden column also gets a hidden label, so labelProps holds two entries.
                    if (isHiddenWidget) {
                        labelProps = new InputWidgetDataModel.WidgetProperties[2];
                    } else {
                        labelProps = new InputWidgetDataModel.WidgetProperties[1];
                    }
                    InputWidgetDataModel.WidgetProperties textLabelTextProp = (new InputWidgetDataModel()).new WidgetProperties();
                    textLabelTextProp.setName("text");
                    // inputValues is read by column index, so it must be at least as long as
                    // colWidgets.
                    textLabelTextProp.setValue(inputValues.get(i));
                    labelProps[0] = textLabelTextProp;
                    if (isHiddenWidget) {
                        InputWidgetDataModel.WidgetProperties textLabelHiddenProp = (new InputWidgetDataModel()).new WidgetProperties();
                        textLabelHiddenProp.setName("hidden");
                        textLabelHiddenProp.setValue("true");
                        labelProps[1] = textLabelHiddenProp;
                    }
                    widgetDataModel.setProperties(labelProps);
                    inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
                }

                //Take the current text from the widget
                if (allWidget.getClass().equals(CustomEditText.class)){
                    // Only an exact CustomEditText has its current text copied into the
                    // properties. Other widgets keep their properties as stored.
                    widgetProperties = setPropertyOfWidget(widgetProperties, "text", getValueFromWidget(allWidget, false));
                }
                widgetDataModel = new InputWidgetDataModel();
                widgetDataModel.setWidget(colClasses.get(i));
                widgetDataModel.setProperties(widgetProperties);
                inputWidgetDataSource.getInputs()[inputsIndex++] = widgetDataModel;
            }
        }
        finalWidgetDataSource = inputWidgetDataSource;
        return finalWidgetDataSource;
    }

    /**
     * Column numbers are 1-based. The result joins "Header: value" pairs with "<br>". Example:
     * cols {1,3} with headers [Name, Age, City] give "Name: x<br>City: y". A null value becomes
     * empty text, and an empty column array returns null.
     */
    public String getTableCardPlaceHolderValue(ArrayList<View> viewArrayList, int[] placeHolderCols,ArrayList<String> columnHeaders){
        String placeholderValue = null;
        for(int pl:placeHolderCols){
            String tempCol = getValueFromWidget(viewArrayList.get(pl-1),true);
            if(placeholderValue == null){
                placeholderValue = "";
                placeholderValue = placeholderValue.concat(columnHeaders.get(pl-1)).concat(": ").concat(tempCol != null ? tempCol : "");
            }else{
                placeholderValue = placeholderValue.concat("<br>").concat(columnHeaders.get(pl-1)).concat(": ").concat(tempCol != null ? tempCol : "");
            }
        }
        return placeholderValue;
    }

    /**
     * Column numbers are 1-based. A column of -1 aborts the whole call and returns null, even if
     * some tags were already built. Null values are skipped, and null is returned when no tag is
     * made.
     */
    public ArrayList<LabelsModel> getTableCardTagsHolderValue(ArrayList<View> viewArrayList, TableRowAsCardDetailsModel.TableCardTags[] tableCardTags,ArrayList<String> columnHeaders){
        ArrayList<LabelsModel> tagsNames = null;
        for(TableRowAsCardDetailsModel.TableCardTags tableCardTag:tableCardTags){
            if(tableCardTag.getColumn() == -1){
                Log.e("TwigMe","Not able to make tags on on table row card as column value is null");
                return null;
            }
            String tempCol = getValueFromWidget(viewArrayList.get(tableCardTag.getColumn()-1),true);
            View allWidget = viewArrayList.get(tableCardTag.getColumn()-1);
            if( tempCol != null){
                if(tagsNames == null){
                    tagsNames = new ArrayList<>();
                }
                LabelsModel labelsModel = new LabelsModel();
                if(allWidget instanceof CheckBox){
                    // Relies on getValueFromWidget with useForView true giving the localized yes.
                    // A checked box is tagged with its column header, and an unchecked one gets no
                    // tag.
                    if(tempCol.equals(getResources().getString(R.string.yes))){
                        labelsModel.setTitle(columnHeaders.get(tableCardTag.getColumn()-1));
                    }else{
                        continue;
                    }
                }else{
                    labelsModel.setTitle(tempCol);
                }
                // When colour rules exist but none matches the value, the tag is left out
                // entirely.
                if( tableCardTag.getColorDetails() != null && tableCardTag.getColorDetails().length>0 ){
                    String colorHex=getLabelColor(tableCardTag.getColorDetails(),tempCol);
                    if(colorHex == null)
                    {
                        continue;
                    }
                    labelsModel.setLabelColor(colorHex);
                }
                tagsNames.add(labelsModel);
            }
        }
        return tagsNames;
    }

    /**
     * Column numbers are 1-based. An empty array returns null, not an empty list.
     */
    public ArrayList<View> getTableCardUpfrontView(ArrayList<View> viewArrayList, int[] upfrontCols){
        ArrayList<View> tempArrayList = null;
        for(int uv:upfrontCols){
            if(tempArrayList == null){
                tempArrayList = new ArrayList<>();
            }
            tempArrayList.add(viewArrayList.get(uv-1));
        }
        return tempArrayList;
    }

    /**
     * With useForView true this returns text for display, such as the localized yes/no. With false
     * it returns the value sent on submit. CheckBox is itself a TextView, so its branch and the
     * other specific branches must stay ahead of the generic TextView branch. Unmatched widget
     * types return null.
     */
    public String getValueFromWidget(View allWidget, boolean useForView) {
        String inputIteValue = null;
        if (allWidget instanceof CheckBox) {
            if(useForView){
                inputIteValue = ((CheckBox) allWidget).isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            }else{
                inputIteValue = ((CheckBox) allWidget).isChecked() ? "true" : "false";
            }
        } else if (allWidget instanceof RadioGroup) {
            // -1 means no button is selected, so the value stays null.
            int selectedId = ((RadioGroup) allWidget).getCheckedRadioButtonId();
            if (selectedId != -1) {
                RadioButton radioButton = (RadioButton) ((RadioGroup) allWidget).findViewById(selectedId);
                inputIteValue = radioButton.getText().toString();
            }
        } else if (allWidget instanceof LocalAutoComplete) {
            if (((LocalAutoComplete) allWidget).getSearchSuggestionModel() != null &&
                    ((LocalAutoComplete) allWidget).getSearchSuggestionModel().getReturnObject() != null) {
                inputIteValue = (((LocalAutoComplete) allWidget).getSearchSuggestionModel().getDisplayText());
            }
        } else if (allWidget instanceof SuperSpinner) {
            if (((SuperSpinner) allWidget).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) allWidget).getSelectedItem()).getDisplay_text() != null) {
                inputIteValue = ((SuperSpinnerModel) ((SuperSpinner) allWidget).getSelectedItem()).getDisplay_text();
            }
        } else if (allWidget instanceof DateTimePicker) {
            inputIteValue = ((DateTimePicker) allWidget).getText().toString();
        } else if (allWidget instanceof DatePicker) {
            int day = ((DatePicker) allWidget).getDayOfMonth();
            String dayStr;
            // DatePicker months are zero-based, hence the +1. Example: day 5 with getMonth() 2
            // gives "05-03-" followed by the year.
            int month = ((DatePicker) allWidget).getMonth();
            String monthStr;
            int year = ((DatePicker) allWidget).getYear();
            if (day < 10) {
                dayStr = "0" + Integer.toString(day);
            } else {
                dayStr = Integer.toString(day);
            }
            if (month + 1 < 10) {
                monthStr = "0" + Integer.toString(month + 1);
            } else {
                monthStr = Integer.toString(month + 1);
            }
            inputIteValue = dayStr + "-" + monthStr + "-" + Integer.toString(year);
        } else if (allWidget instanceof TimePicker) {
            // Hours run 0 to 23 and seconds are always "00". Example: 9:05 gives "09:05:00".
            int hour = ((TimePicker) allWidget).getCurrentHour();
            String hourStr;
            int mins = ((TimePicker) allWidget).getCurrentMinute();
            String minStr;
            String secondStr = "00";
            if (hour < 10) {
                hourStr = "0" + Integer.toString(hour);
            } else {
                hourStr = Integer.toString(hour);
            }
            if (mins < 10) {
                minStr = "0" + Integer.toString(mins);
            } else {
                minStr = Integer.toString(mins);
            }
            inputIteValue = hourStr + ":" + minStr + ":" + secondStr;
        } else if (allWidget instanceof CustomProgressSlider) {
            inputIteValue = (((CustomProgressSlider) allWidget).getValue());

        } else if (allWidget instanceof CustomAutoCompleteTextView) {
            if ((((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel() != null)) {
                if(useForView){
                    inputIteValue = (((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getTitle());
                }else{
                    try {
                        // The submit value is a JSON object with "select" and "title".
                        // updateTableRowWidget reads the same keys back. If building it fails, the
                        // value stays null.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("select", ((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getSelect());
                        jsonObject.put("title", ((CustomAutoCompleteTextView) allWidget).getSearchSuggestionModel().getTitle());
                        inputIteValue = jsonObject.toString();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        } else if (allWidget instanceof RatingBar) {
            String rateValue = "";
            // Whole ratings drop the fraction, so 4.0 gives "4" and 3.5 gives "3.5".
            if ((((RatingBar) allWidget).getRating()) % 1 == 0) {
                rateValue = String.valueOf((int) (((RatingBar) allWidget).getRating()));
            } else {
                rateValue = Float.toString((((RatingBar) allWidget).getRating()));
            }
            inputIteValue = (rateValue);
        } else if (allWidget instanceof ScanWidget) {
            inputIteValue = ((ScanWidget) allWidget).getScannedValue();
        } else if (allWidget instanceof UploadFileWidget) {
            if(useForView){
                inputIteValue = (((UploadFileWidget) allWidget).getFileWidgetDataAsHtmlText());
            }else{
                inputIteValue = (((UploadFileWidget) allWidget).getFileWidgetData(false));
            }
        } else if (allWidget instanceof LocationCaptureWidget) {
            if(useForView){
                // For display only presence counts: null or blank data shows the localized no, and
                // anything else shows yes.
                if(((LocationCaptureWidget) allWidget).getLocationTrackWidgetData() == null || ( ((LocationCaptureWidget) allWidget).getLocationTrackWidgetData() != null && ((LocationCaptureWidget) allWidget).getLocationTrackWidgetData().trim().length() <= 0)){
                    inputIteValue = (getResources().getString(R.string.no));
                }else{
                    inputIteValue = (getResources().getString(R.string.yes));
                }
            }else{
                inputIteValue = (((LocationCaptureWidget) allWidget).getLocationTrackWidgetData());
            }
        } else if (allWidget instanceof TextView) {
            inputIteValue = (((TextView) allWidget).getText().toString());
        } else if (allWidget instanceof RTEditText) {
            inputIteValue = (((RTEditText) allWidget).getText().toString());
        } else if (allWidget instanceof EditText) {
            inputIteValue = (((EditText) allWidget).getText().toString());
        } else if (allWidget instanceof FormSearchWidget) {
            if(useForView){
                inputIteValue = ((FormSearchWidget) allWidget).getFormSearchWidgetValueForView();
            }else{
                JSONArray jsonArray = ((FormSearchWidget) allWidget).getFormSearchWidgetData();
                if (jsonArray != null) {
                    inputIteValue = (jsonArray.toString());
                }
            }
        }
        return inputIteValue;
    }

    private String getLabelColor(TableRowAsCardDetailsModel.TableTagsColorDetails[] tableTagsColorDetails, String value) {
        for (TableRowAsCardDetailsModel.TableTagsColorDetails tableTagsColorDetail : tableTagsColorDetails) {
            // Values match after trimming and ignoring case, and the first match wins. A matching
            // entry with no colour returns null, which makes the caller drop the tag.
            if (tableTagsColorDetail.getValue() != null && tableTagsColorDetail.getValue().trim().equalsIgnoreCase(value)) {
                return tableTagsColorDetail.getColor() != null ? tableTagsColorDetail.getColor().trim() : null;
            }
        }
        return null;
    }
    /**
     * Applies submitted values, given as a JSON object keyed by input key, back to the card's
     * column widgets. It then redraws the card and scrolls to it. It does nothing while no table
     * card has been registered.
     */
    private void updateWidgetsAndTableCard(String fbInpuValues,String trcId, String tableRowId){
        if(tableCardsViews.size()>0){
            TableRowAsCardWidget tableRowAsCardWidget = (TableRowAsCardWidget)tableCardsViews.get(tableRowId);
            ArrayList<String> columnHeaders = tableHeaderMap.get(trcId);
            TableRowAsCardDetailsModel tableRowDetails = tableCardDetailsMap.get(trcId);
            for(int i=0;i<tableRowAsCardWidget.getColWidgets().size();i++) {
                View widggetView = (View) tableRowAsCardWidget.getColWidgets().get(i);
                JSONObject jsonObject;
                try {
                    // The JSON is parsed again for every column. If parsing fails, that column
                    // keeps its old value and the loop goes on.
                    jsonObject = new JSONObject(fbInpuValues);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String widgetId = iterator.next();
                        String widgetChildValue = jsonObject.getString(widgetId);
                        // Widget ids are the hash codes of the input keys
                        if (widgetId.hashCode() == widggetView.getId()) {
                            updateTableRowWidget(widggetView, widgetChildValue);
                            updateViewWidgetProperties(widggetView, widgetChildValue, null);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateTableCardView(tableRowAsCardWidget,tableRowAsCardWidget.getColWidgets(),columnHeaders,tableRowDetails);
            // The top is kept in a field, not a local, because the posted Runnable reads it when
            // it runs. A later call before then overwrites it. Posting lets the scroll run after
            // the updated card has been laid out.
            smoothScrollToPosition = tableRowAsCardWidget.getTop();
            sv.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll to starting of table row card after input.
                    sv.smoothScrollTo(0, smoothScrollToPosition);
                }
            });
        }
    }

    /**
     * Sets a widget from a submitted value. It is the reverse of getValueFromWidget with
     * useForView false, so the formats must stay in step.
     */
    public void updateTableRowWidget(View allWidget, String widgetChildValue){
        if (allWidget instanceof CheckBox) {
            // Only the exact text "true" checks the box. Anything else, null included, unchecks
            // it.
            if("true".equals(widgetChildValue)){
                ((CheckBox) allWidget).setChecked(true);
            }else{
                (((CheckBox) allWidget)).setChecked(false);
            }
        } else if (allWidget instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) allWidget;
            int count = radioGroup.getChildCount();
            ArrayList<RadioButton> listOfRadioButtons = new ArrayList<RadioButton>();
            for (int j = 0; j < count; j++) {
                View o = radioGroup.getChildAt(j);
                if (o instanceof RadioButton) {
                    RadioButton rb = (RadioButton) o;
                    // Buttons whose text equals the value are checked. If none match, the current
                    // selection stays.
                    if (rb.getText().equals(widgetChildValue)) {
                        radioGroup.check(o.getId());
                    }
                }
            }
        } else if (allWidget instanceof LocalAutoComplete) {
            LocalAutoComplete localAutoComplete = (LocalAutoComplete) allWidget;
            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) localAutoComplete.getAdapter();
            if (adapter != null) {
                for (SearchSuggestionModel swm : adapter.getAllItems()) {
                    // If no suggestion's return object matches, the widget is left as it was.
                    if (swm.getReturnObject().equals(widgetChildValue)) {
                        localAutoComplete.setText(swm.getDisplayText());
                        localAutoComplete.setAfterTextChange(false);
                        localAutoComplete.setSearchSuggestionModel(swm);
                        break;
                    }
                }
            }
        } else if (allWidget instanceof ScanWidget) {
            ScanWidget scanWidget = (ScanWidget) allWidget;
            scanWidget.setDefaultValue(widgetChildValue);
            scanWidget.setScanValueText(widgetChildValue);
        } else if (allWidget instanceof UploadFileWidget) {
            UploadFileWidget uploadFileWidget = (UploadFileWidget) allWidget;
            uploadFileWidget.resetView();
            uploadFileWidget.setDefaultValue(widgetChildValue);
        } else if (allWidget instanceof LocationCaptureWidget) {
            // org.json returns the text "null" for a JSON null, so that text is treated the same
            // as a real null and clears the captured location.
            if(widgetChildValue == null || (widgetChildValue!=null && widgetChildValue.equals("null"))){
                ((LocationCaptureWidget) allWidget).setFormLocationCaptureModel(null);
            }
            LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) allWidget;
            locationCaptureWidget.setDefaultValue(widgetChildValue);
        } else if (allWidget instanceof DateTimePicker) {
            // Stored as yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy HH:mm:ss.
            Calendar c = Calendar.getInstance();
            TimeZone tz = c.getTimeZone();
            ((DateTimePicker) allWidget).setText(Utils.convertDateTimeLocal(widgetChildValue, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
        } else if (allWidget instanceof DatePickerCustom) {
            // Blank or null input clears the field instead of being converted.
            if (widgetChildValue != null && widgetChildValue.trim().length() > 0) {
                ((DatePickerCustom) allWidget).setText(Utils.convertDateTime(widgetChildValue, "yyyy-MM-dd", "dd-MM-yyyy"));
            } else {
                ((DatePickerCustom) allWidget).setText("");
            }
        } else if (allWidget instanceof TimePickerCustom) {
            ((TimePickerCustom) allWidget).setText(widgetChildValue);
        } else if (allWidget instanceof CustomProgressSlider) {

            ((CustomProgressSlider) allWidget).getProgressSeekBar().setProgress(Integer.parseInt(widgetChildValue));
        } else if (allWidget instanceof CustomAutoCompleteTextView) {
            try {
                // Expects the JSON written by getValueFromWidget with "title" and "select". Bad
                // JSON or a missing key clears both the text and the suggestion model.
                JSONObject jsonObject = new JSONObject(widgetChildValue);
                ((CustomAutoCompleteTextView) allWidget).setPerformInitialAutoSearch(false);
                ((CustomAutoCompleteTextView) allWidget).setText(jsonObject.getString("title"));
                SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(jsonObject.getString("title"), "", "null", jsonObject.getString("select"));
                ((CustomAutoCompleteTextView) allWidget).setSearchSuggestionModel(searchSuggestionModel);
            } catch (Exception e){
                ((CustomAutoCompleteTextView) allWidget).setText("");
                ((CustomAutoCompleteTextView) allWidget).setSearchSuggestionModel(null);
                e.printStackTrace();
            }
        } else if (allWidget instanceof RatingBar) {
            ((RatingBar) allWidget).setRating(Float.parseFloat(widgetChildValue));
        } else if (allWidget instanceof RTEditText) {
            ((RTEditText) allWidget).setRichTextEditing(true, widgetChildValue);
        } else if (allWidget instanceof TextView) {
            ((TextView) allWidget).setText(widgetChildValue);
        } else if (allWidget instanceof EditText) {
            ((EditText) allWidget).setText(widgetChildValue);
        }else if (allWidget instanceof FormSearchWidget) {
            FormSearchWidget formSearchWidget = (FormSearchWidget) allWidget;
            formSearchWidget.createDefaultChipsFromDefaultValues(widgetChildValue);
        }
    }

    /**
     * This method will update the view widget properties.
     *
     * @param viewWidget view of the widget that has changed
     * @param newValue new value passed to the widget
     * @param widgetProperties widget properties which needs to be changed. If it is sent as null then the properties stored for the view are used
     */
    public void updateViewWidgetProperties(final View viewWidget, final String newValue, Map<String, WidgetProperties> widgetProperties) {

        // A null argument falls back to the properties stored for this view, so the view must
        // already be registered in viewWidgetPropertiesMap.
        if(widgetProperties == null){
            widgetProperties = viewWidgetPropertiesMap.get(viewWidget);
        }

        // The missing "default" entry is added into whichever map is in use, so the caller's map
        // or the stored map gains it permanently. A table column's property array can therefore
        // grow by one entry after its first change.
        if(widgetProperties.get("default") == null){
            WidgetProperties widgetProperties1 = new InputWidgetDataModel().new WidgetProperties();
            widgetProperties1.setName("default");
            widgetProperties.put(widgetProperties1.getName(), widgetProperties1);
        }

        for (Entry<String, WidgetProperties> properties : widgetProperties.entrySet()) {
            WidgetProperties property = properties.getValue();
            if (properties.getKey().equalsIgnoreCase("default")) {
                if (viewWidget instanceof CustomAutoCompleteTextView) {
                    try {
                        // The new value is read as JSON. If it is not JSON, or if it has "select"
                        // but no "title", the catch below stores the raw value unchanged.
                        JSONObject selectedDataObject = new JSONObject(newValue);
                        if (selectedDataObject.has("select")) {
                            // Only select and title are kept. imgurl is the literal string "null"
                            // and subtitle is empty, so any other fields of the selected item are
                            // dropped.
                            JSONObject selectedItem = new JSONObject();
                            selectedItem.put("select", selectedDataObject.getString("select"));
                            selectedItem.put("title", selectedDataObject.getString("title"));
                            selectedItem.put("imgurl", "null");
                            selectedItem.put("subtitle", "");
                            property.setValue(selectedItem.toString());
                        } else {
                            property.setValue(newValue);
                        }

                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                            property.setValue(newValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (viewWidget instanceof LocalAutoComplete) { //For local autocomplete set the display text of the matching suggestion
                    LocalAutoComplete autoComplete = (LocalAutoComplete) viewWidget;
                    if (autoComplete.getSearchSuggestionModel() != null && autoComplete.getSearchSuggestionModel().getReturnObject() != null) {
                        AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoComplete.getAdapter();
                        if (adapter != null) {
                            // The return object is matched exactly against the new value. If no
                            // suggestion matches, or the widget has no suggestion model or
                            // adapter, the stored value is left as it was.
                            for (SearchSuggestionModel suggestion : adapter.getAllItems()) {
                                if (suggestion.getReturnObject().equals(newValue)) {
                                    property.setValue(suggestion.getDisplayText());
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    property.setValue(newValue);
                }
            } else if (properties.getKey().equalsIgnoreCase("text")) {
                // A "text" property follows the new value only for EditText widgets. For any other
                // widget it is left as it was.
                if(viewWidget instanceof EditText){
                    property.setValue(newValue);
                }
            }
        }
    }
    /**
     * Finds the card whose column widgets include viewWidget, compared by identity. It refreshes
     * that card's summary and stores the widget's new value. Only the first matching card is
     * handled.
     */
    public void tableCardUpfrontWidgetChanged(final View viewWidget) {

        topFor: for (Entry<String, View> tableCardUpfrontEntry : tableCardsViews.entrySet()) {
            String cardId = tableCardUpfrontEntry.getKey();
            TableRowAsCardWidget cardWidget = (TableRowAsCardWidget) tableCardUpfrontEntry.getValue();
            for (View widget : cardWidget.getColWidgets()) {
                if (viewWidget == widget) {
                    // The card is fetched again from tableCardsViews by its own card id, and its
                    // column list and property arrays are the ones updated.
                    TableRowAsCardWidget cardWidgetActual = (TableRowAsCardWidget) tableCardsViews.get(cardWidget.getCardId());
                    ArrayList<String> headerArr = tableHeaderMap.get(cardWidget.getTableId());
                    if (headerArr == null) {
                        headerArr = cardWidget.getHeaderArr();
                    }

                    //Get From the list cached
                    TableRowAsCardDetailsModel tableCardDetailsModel = tableCardDetailsMap.get(cardWidget.getTableId());
                    // With no cached details model for the table, this column's properties come
                    // from the card's property array. They are copied into a map, updated, and
                    // written back at the same column index.
                    if (tableCardDetailsModel == null) {
                        tableCardDetailsModel = cardWidget.getTableRowAsCardDetailsModel();
                        for (int counter = 0; counter < cardWidgetActual.getColWidgets().size(); counter++) {
                            View cardWidgetCol = cardWidgetActual.getColWidgets().get(counter);
                            if (cardWidgetCol == viewWidget) {
                                WidgetProperties[] cardWidgetProperty = cardWidgetActual.getTableWidgetPropertiesArr().get(counter);
                                Map<String, WidgetProperties> updatedWidgetProperties = new HashMap<>();
                                for (WidgetProperties property : cardWidgetProperty) {
                                    updatedWidgetProperties.put(property.getName(), property);
                                }
                                updateTableCardView(cardWidgetActual, cardWidgetActual.getColWidgets(), headerArr, tableCardDetailsModel);
                                updateViewWidgetProperties(viewWidget, getValueFromWidget(viewWidget, false), updatedWidgetProperties);
                                // The rebuilt array follows the HashMap's iteration order, not the
                                // original property order.
                                cardWidgetActual.getTableWidgetPropertiesArr().set(counter, updatedWidgetProperties.values().toArray(new WidgetProperties[updatedWidgetProperties.size()]));
                                break topFor;
                            }
                        }
                    }else{
                        updateTableCardView(cardWidgetActual, cardWidgetActual.getColWidgets(), headerArr, tableCardDetailsModel);
                        // Passing null makes the update use the properties stored in
                        // viewWidgetPropertiesMap for this widget.
                        updateViewWidgetProperties(viewWidget, getValueFromWidget(viewWidget, false), null);
                    }
                    break topFor;
                }
            }
        }


    }

    /**
     * Each card part (title, subtitle, description, tags, upfront widgets) is built only when its
     * column list is non-null and non-empty. Otherwise null is passed for that part.
     */
    public void updateTableCardView(TableRowAsCardWidget cardWidgetActual, ArrayList<View> colWidgets, ArrayList<String> headerArr, TableRowAsCardDetailsModel tableCardDetailsModel) {
        String titleList = null, subTitleList = null, descText = null;
        if (tableCardDetailsModel.getTitleCols() != null && tableCardDetailsModel.getTitleCols().length > 0) {
            titleList = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getTitleCols(), headerArr);
        }
        if (tableCardDetailsModel.getSubtitleCols() != null && tableCardDetailsModel.getSubtitleCols().length > 0) {
            subTitleList = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getSubtitleCols(), headerArr);
        }
        if (tableCardDetailsModel.getDesc() != null && tableCardDetailsModel.getDesc().length > 0) {
            descText = getTableCardPlaceHolderValue(colWidgets, tableCardDetailsModel.getDesc(), headerArr);
        }
        cardWidgetActual.setValues(titleList, subTitleList, descText,
                tableCardDetailsModel.getTags() != null && tableCardDetailsModel.getTags().length > 0
                        ? getTableCardTagsHolderValue(colWidgets, tableCardDetailsModel.getTags(), headerArr) : null,
                tableCardDetailsModel.getUpFrontWidgetsCols() != null && tableCardDetailsModel.getUpFrontWidgetsCols().length > 0
                        ? getTableCardUpfrontView(colWidgets, tableCardDetailsModel.getUpFrontWidgetsCols()) : null);
    }

    /**
     * Method which will set onchange listener for all widgets
     */
    public void setOnValueChangeListener(ArrayList<View> views) {

        for(View view: views){
            Map<String, WidgetProperties> properties = viewWidgetPropertiesMap.get(view);
            // Radio groups and check boxes get a change listener only when they have no
            // "onClickURL" property. Rating bars get one regardless.
            if(properties == null || properties.get("onClickURL") == null){
                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                }else if( view instanceof CheckBox ) {
                    setOnCheckChangeListener(view, null, null);
                }
            }

            if(view instanceof RatingBar ) {
                setOnRatingChangeListener((RatingBar)view);
            }else if( view instanceof RatingBar ) {
                setOnRatingChangeListener((RatingBar)view);
            }

        }
    }

    /**
     * This method calculates the balance in the row and changes the value
     *
     * @param tableId string id of the table
     * @param rowIndex index of the row
     */
    private void calculateBalanceOfRow(String tableId, int rowIndex) {

        if (tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if (views == null) {
                return;
            }
            double balance = 0;
            CustomTextView balanceView = null;
            for (View widget : views) {
                if (widget instanceof CustomEditText) {
                    CustomEditText editText = (CustomEditText) widget;
                    if (editText.getRow() == rowIndex) {
                        try {
                            String strValue = editText.getText().toString();
                            if (strValue.length() > 0 && Utils.checkIsNumber(strValue)) {
                                try {
                                    // Integer parsing is tried first. Values with a fraction fail
                                    // it and are parsed again as a double below.
                                    int intValue = Integer.parseInt(strValue);
                                    if (intValue == -1) {
                                        continue;
                                    }
                                    if (balance == 0) {
                                        balance += intValue;
                                    } else {
                                        balance -= intValue;
                                    }
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                    try {
                                        // A trailing decimal point, as left while the user is
                                        // still typing "12.", gets a "0" appended before parsing.
                                        if (strValue.substring(strValue.length() - 1).equals(".")) {
                                            strValue += "0";

                                        }
                                        double doubleValue = Double.parseDouble(strValue);
                                        if (doubleValue == -1) {
                                            continue;
                                        }
                                        if (balance == 0) {
                                            balance += doubleValue;
                                        } else {
                                            balance -= doubleValue;
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (widget instanceof CustomTextView) {
                    CustomTextView currentBalance = (CustomTextView) widget;
                    if (currentBalance.isBalanceType() && currentBalance.getRow() == rowIndex) {
                        // If several balance-type text views share the row, the last one in list
                        // order receives the result.
                        balanceView = currentBalance;
                    }
                }
            }
            if (balanceView != null) {
                // A zero balance shows "0" in green. Any other result shows in red.
                if (balance == 0) {
                    balanceView.setText("0");
                    balanceView.setTextColor(thisActivity.getResources().getColor(R.color.md_green_700));
                } else {
                    // The result is rounded to 2 decimal places with half-even rounding, and
                    // trailing zeros are stripped, so 2.50 shows as "2.5".
                    BigDecimal balanceIntValue = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    balanceView.setText(balanceIntValue.stripTrailingZeros().toPlainString());
                    balanceView.setTextColor(thisActivity.getResources().getColor(R.color.md_red_500));
                }
            }
        }
    }

    /**
     * Sums every edit text and every non-total text view in the column, and writes the sum into
     * the column's total-type text view. For example, 10, 2.5 and 7 show as "19.5". Unlike the row
     * balance, -1 values are included, and no colour is set.
     */
    private void calculateTotalOfColumn(String tableId, int columnIndex) {

        if (tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if (views == null) {
                return;
            }
            double balance = 0;
            CustomTextView balanceView = null;
            for (View widget : views) {

                // Widgets outside the column keep an empty string, which the length check below
                // skips.
                String strValue = "";

                if (widget instanceof CustomEditText) {
                    CustomEditText editText = (CustomEditText) widget;
                    if (editText.getColumn() == columnIndex) {
                        strValue = editText.getText().toString();

                    }
                } else if (widget instanceof CustomTextView) {
                    CustomTextView currentBalance = (CustomTextView) widget;
                    if (currentBalance.isTotalType() && currentBalance.getColumn() == columnIndex) {
                        balanceView = currentBalance;
                    } else if (currentBalance.getColumn() == columnIndex) {
                        strValue = currentBalance.getText().toString();
                    }
                }

                try {
                    if (strValue.length() > 0 && Utils.checkIsNumber(strValue)) {
                        try {
                            int intValue = Integer.parseInt(strValue);
                            balance += intValue;
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            try {
                                if (strValue.substring(strValue.length() - 1).equals(".")) {
                                    strValue += "0";

                                }
                                double doubleValue = Double.parseDouble(strValue);
                                balance += doubleValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (balanceView != null) {
                if (balance == 0) {
                    balanceView.setText("0");
                } else {
                    BigDecimal balanceIntValue = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    balanceView.setText(balanceIntValue.stripTrailingZeros().toPlainString());
                }
            }
        }
    }

    /**
     * For a SuperSpinner with a non-null DEFAULT value, the default is applied as a dependency id.
     * The metadata entry in its LIST whose display text equals the default is then clicked.
     * initializePerformed stops the scan before any further input once such a click has happened.
     */
    private void checkAndPerformInitialDepedency(InputWidgetDataSource inputWidgetDataSource) {

        boolean initializePerformed = false;
        for (int counterWidget = 0; counterWidget < inputWidgetDataSource.inputs.length; counterWidget++) {
            if(initializePerformed){
                break;
            }
            InputWidgetDataModel widgetModel = inputWidgetDataSource.inputs[counterWidget];
            WidgetProperties[] properties = widgetModel.getProperties();

                                                    /*This is for super spinner*/
            if (widgetModel.getWidget().equals("android.widget.SuperSpinner")) {
                //Need to get the id
                View widget = null;
                for (WidgetProperties property : properties) {
                    String propertyName = property.getName();
                    if (propertyName != null && propertyName.toUpperCase().equalsIgnoreCase("ID")) {
                        String propertyValue = property.getValue();
                        // The widget is looked up by its id property, with the key matched
                        // case-sensitively as "id".
                        widget = getViewFromProperty("id", propertyValue, false);
                        break;
                    }
                }
                                                    /*
                                                        This is to get the default value
                                                     */
                if (widget != null) {
                    for (WidgetProperties property : properties) {
                        String propertyName = property.getName();
                        propertyName = propertyName.toUpperCase();
                        String propertyValue = property.getValue();
                        property.getValues();
                        property.getMetadata();
                        if (propertyName.equalsIgnoreCase("DEFAULT")) {
                            if (propertyValue == null) {
                                //blank do nothing
                            } else {//we need to perform the dependency here

                                if (getWidgetDependency() != null) {
                                    //Need to perform widget dependency if any
                                    String depId = propertyValue;
                                    performWidgetDependency(depId, widget, false);
                                }

                                /*Need to get the list metadata*/
                                for(WidgetProperties property2: properties){
                                    String propertyName2 = property2.getName().toUpperCase();
                                    if(propertyName2.equalsIgnoreCase("LIST")){
                                        WidgetMetadata[] localAutoCompleteMetadata = property2.getMetadata();
                                        // The counter counts every metadata entry, including those
                                        // without a dep_id, so it is used as the adapter position
                                        // of the matching entry.
                                        int counterOfValue = 0;
                                        for (WidgetMetadata localAutoCompleteData : localAutoCompleteMetadata) {
                                            String depId = localAutoCompleteData.getDep_id();
                                            if (depId != null && localAutoCompleteData.getDisplayText().equals(propertyValue)) {
                                                // The widget is cast to LocalAutoComplete, so a
                                                // SuperSpinner input must be backed by one.
                                                final LocalAutoComplete autoComplete = (LocalAutoComplete) widget;
                                                final AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoComplete.getAdapter();
                                                performLocalAutoCompleteClick(autoComplete, adapter, counterOfValue);
                                                initializePerformed = true;
                                                break;
                                            }
                                            counterOfValue++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Gets the view which is widget like - has property name of widget and property value of widget
     * With requireId set, only a widget that also has a non-blank id property is returned
     * @param propertyName property name for the widget
     * @param propertyValue property value for the widget
     * @param requireId this requires the widget to have an id or not
     * @return view of the widget, or null if none matches
     *
     */
    public View getViewFromProperty(String propertyName, String propertyValue, boolean requireId){
        // Property values are compared with equals on their string form. When several views match,
        // which one is returned depends on HashMap iteration order.
        for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View key = entry.getKey();
            Map<String, WidgetProperties> properties = entry.getValue();
            if (properties.get(propertyName) != null) {
                if(properties.get(propertyName).getValue().toString().equals(propertyValue)){
                    if(requireId){
                        WidgetProperties[] widgetPropertiesArr = properties.values().toArray(new WidgetProperties[properties.size()]);
                        String idName = getPropertyOfWidget(widgetPropertiesArr, "id");
                        if(idName != null && idName.trim().length() > 0){
                            return key;
                        }
                    }else{
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the views which is widget like - has property name of widget and property value of widget
     * @param propertyName property name for the widget
     * @param propertyValue property value for the widget
     * @return array list of the widgets
     *
     */
    private ArrayList<View> getViewsFromProperty(String propertyName, String propertyValue){
        ArrayList<View> views = null;
        for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View key = entry.getKey();
            Map<String, WidgetProperties> properties = entry.getValue();
            if (properties.get(propertyName) != null) {
                if(properties.get(propertyName).getValue().toString().equals(propertyValue)){
                    if(views == null){
                        views = new ArrayList<>();
                    }
                    views.add(key);
                }
            }
        }
        return views;
    }

    @Override
    public void onBackPressed() {
        // When back is disabled the press is ignored entirely. On the reset-password screen the
        // activity closes without asking for confirmation.
        if(!inputWidgetDataSource.isBackDisable()){
            Utils.hideKeyboard(this);
            if(resetPasswordScreen){
                finish();
            }else{
                new AlertDialog.Builder(thisActivity)
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.areYouSureGoBack))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                                // The transition override is applied right after finish, so the
                                // exit uses these animations.
                                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                            }

                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        })
                        .show();
            }
        }
    }

    /**
     * transparentProgressDialog must be created before this is called. Callers on different
     * threads are serialised on the activity's monitor.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show)
            transparentProgressDialog.show();
        else
            transparentProgressDialog.dismiss();
    }

    public synchronized void showScanProgress(boolean show){
        showScanProgressDialog(show);
    }

    // Builds the view for a form widget from its type name and properties; returns null on failure.
    public View getDynamicView(String viewType, final InputWidgetDataModel.WidgetProperties[] widgetProperties){
        View customView = null;

        try{
            // The mapped "android.widget.Button" already contains a dot, so it skips the prefixing
            // below and is built by reflection.
            if (viewType.equals("FileInput"))
                viewType = "android.widget.Button";

            if (viewType.equals("IdentityInput"))
                viewType = "android.widget.Button";

            if (viewType.equals("ISBNIdentityInput"))
                viewType = "android.widget.Button";

            // Only the fully qualified name reaches this branch. A bare "RatingBar" is prefixed
            // later and is built by reflection with the default style instead.
            if(viewType.equals("android.widget.RatingBar"))
            {
                // The indicator style gives the small star look. setIsIndicator(false) then lets
                // the user set a rating again.
                RatingBar ratingBar =  new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
                ratingBar.setIsIndicator(false);
                return ratingBar;

            }
            if (viewType.equals("AssetPickerInput")) {
                AssetPickerView assetPickerView = new AssetPickerView(getApplicationContext(), this.thisActivity);
                assetPickerView.initView();
                return assetPickerView;
            }
            if (viewType.equals("ProgressSlideBar")) {
                CustomProgressSlider customProgressSlider = new CustomProgressSlider(this);
                // A read-only slider is disabled before its values are set.
                if (hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true)) {
                    customProgressSlider.setEnable(false);
                }
                // These are the values kept when a property is missing or fails to parse.
                int minVal = 1, maxVal = 100, increment = 1, defaultVal = -1;
                // All four values are parsed in one try block, so the first bad number stops the
                // rest. For example, MIN_VAL "5" with MAX_VAL "abc" gives min 5, max 100, step 1
                // and default -1.
                try {
                    String value = getPropertyOfWidget(widgetProperties,"MIN_VAL");
                    minVal = value != null ? Integer.parseInt(value) : 1;
                    value = getPropertyOfWidget(widgetProperties,"MAX_VAL");
                    maxVal = value != null ? Integer.parseInt(value) : 100;
                    value = getPropertyOfWidget(widgetProperties,"STEP");
                    increment = value != null ? Integer.parseInt(value) : 1;
                    value = getPropertyOfWidget(widgetProperties, "DEFAULT");
                    defaultVal =  value != null ? Integer.parseInt(value) : -1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // All settings are applied before createProgressSliderWidget(), which is called
                // last.
                customProgressSlider.setMin(minVal);
                customProgressSlider.setMax(maxVal);
                customProgressSlider.setStep(increment);
                customProgressSlider.setDefaultValue(defaultVal);
                customProgressSlider.createProgressSliderWidget();
                return customProgressSlider;
            }
            //ACTION_BUTTON
            else if (viewType.equals("ACTION_BUTTON")) {
                // Density is truncated to an int. At 2.75 this gives 2, so the minimum height is
                // 80 px, not 110.
                int dp = (int) Utils.getPixelDensity(this);
                final ActionButtonFormWidget card = new ActionButtonFormWidget(this, this);
                card.setPadding((int) (4 * Utils.getPixelDensity(this)), (int) (2 * Utils.getPixelDensity(this)), (int) (4 * Utils.getPixelDensity(this)), (int) (2 * Utils.getPixelDensity(this)));
                card.setClickable(true);
                card.setFocusable(true);
                card.setCardBackgroundColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                card.setForeground(Utils.getSelectedItemDrawable(this));
                card.setMinimumHeight(40 * dp);
                card.setMaxCardElevation(dp * 3);
                card.setCardElevation(dp * 3);
                card.setRadius(4 * dp);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card passes its own model, so one listener instance serves any
                        // action button.
                        handleActionButtonClick((ActionButtonFormWidget) v, ((ActionButtonFormWidget) v).getActionButtonFormWidgetModel());
                    }
                });
                 card.startCreatingWidget();
                 return card;
            }

            else if (viewType.equals("android.widget.FormSearchView")) {
                FormSearchWidget formSearchWidget = new FormSearchWidget(this);
                formSearchWidget.setParentActivity(this);
                formSearchWidget.setLabel(getPropertyOfWidget(widgetProperties, "label"));
                formSearchWidget.setMetaData(getPropertyOfWidget(widgetProperties, "MetaData"));
                // The widget is enabled unless READ_ONLY is true.
                formSearchWidget.setEnable(hasPropertyOfWidget(widgetProperties, "READ_ONLY", true) == false);
                formSearchWidget.createFormSearchWidget();
                return formSearchWidget;
            }
            else if (viewType.equals("android.widget.AutoCompleteTextView")) {
                final CustomAutoCompleteTextView customAutoCompleteTextView = new CustomAutoCompleteTextView(this);
                customAutoCompleteTextView.setSingleLine(true);

                // The close icon is used unless TYPING is set to false. Only then does the
                // drop-down arrow appear.
                if ((hasPropertyOfWidget(widgetProperties, "TYPING", false) == false) || (hasPropertyOfWidget(widgetProperties, "TYPING", true)))
                    customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                else
                    customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_arrow_drop_down, 0);

                customAutoCompleteTextView.setDrawableClickListener(new CustomAutoCompleteTextView.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // When typing is not allowed, the right icon opens the list.
                                // Otherwise it clears the text.
                                if (customAutoCompleteTextView.isTypingAllowed() == false) {
                                    customAutoCompleteTextView.performClick();
                                } else {
                                    if (customAutoCompleteTextView.getText().toString().length() > 0)
                                        customAutoCompleteTextView.setText("");
                                }
                                // tableCardsViews is checked at click time, so table cards added
                                // after this view was built are still notified.
                                if (tableCardsViews.size() > 0)
                                    tableCardUpfrontWidgetChanged(customAutoCompleteTextView);
                                break;

                            default:
                                break;
                        }
                    }
                });
                return customAutoCompleteTextView;
            }
            else if (viewType.equals("android.widget.WidgetSearch")) {
                final CustomEditText editTextSearch = new CustomEditText(this);
                editTextSearch.setSingleLine(true);

                editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                editTextSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (editTextSearch.getText().toString().length() > 0)
                                    editTextSearch.setText("");
                                break;
                            default:
                                break;
                        }
                    }
                });
                editTextSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This runs on every keystroke. It also runs when the close icon clears
                        // the field, because setText fires onTextChanged.
                        searchAndShowWidget(editTextSearch, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                return editTextSearch;
            }
            else if (viewType.equals("MultiChoiceListView"))
                viewType = "me.twig.twigme.helpers.MultiChoiceListView";

            else if (viewType.equals("UploadFileWidget"))
                viewType = "me.twig.twigme.helpers.UploadFileWidget";

            else if (viewType.equals("GPS"))
                viewType = "me.twig.twigme.helpers.LocationCaptureWidget";

            else if (viewType.equals("SCAN"))
                viewType =  "me.twig.twigme.helpers.ScanInteractionWidget";

            else if (viewType.equals("ResetPasswordInput")) {
                // This branch also flags the whole activity as the reset password screen. Nothing
                // here clears the flag.
                this.resetPasswordScreen = true;
                viewType = "android.widget.Button";
            }
            else if (!viewType.contains("."))
                viewType = "android.widget." + viewType;

            // Bare names have already been prefixed with "android.widget." by this point. So
            // "RichTextEditor", "SuperSpinner", "EditText" and the like are matched below in their
            // prefixed form.
            if (viewType.equals("android.widget.RichTextEditor"))
                viewType = "me.twig.rte.rteditor.RTEditText";

            // This is returned directly and does not use the reflective constructor path.
            if (viewType.equals("android.widget.SuperSpinner"))
                return new LocalAutoComplete(this);

            if (viewType.equals("android.widget.ContactPickerEditText"))
                viewType = "me.twig.twigme.helpers.CustomEditText";

            if (viewType.equals("android.widget.ContactsCompletionView"))
                viewType =  "me.twig.twigme.helpers.ContactsCompletionView";

            // This type is mapped to a name above but built here directly, so it never goes
            // through reflection.
            if (viewType.equals("me.twig.twigme.helpers.MultiChoiceListView")) {
                MultiChoiceListLayout layout = new MultiChoiceListLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                return layout;
            }

            if (viewType.equals("me.twig.twigme.helpers.ScanInteractionWidget")) {
                boolean enable = hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true) == false;
                ScanWidget scanWidget = new ScanWidget(this);
                scanWidget.setEnable(enable);
                scanWidget.setDefaultValue(getPropertyOfWidget(widgetProperties, "DEFAULT"));
                scanWidget.startCreatingWidget();
                // Read-only scan widgets get no click listener at all.
                if (enable) {
                    scanWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the last tapped scan widget is remembered. The scan result
                            // arrives in onActivityResult under request code 913.
                            currentClickedScanWidget = (ScanWidget) view;
                            Intent scanIntent = new Intent(InteractionActivity.this, ScanQRIdentityActivity.class);
                            scanIntent.putExtra("scanAllTypesOfCodes", true);
                            startActivityForResult(scanIntent, Constants.REQUEST_USER_IDENTITY_QR);
                        }
                    });
                }
                return scanWidget;
            }

            if (viewType.equals("me.twig.twigme.helpers.UploadFileWidget")) {
                boolean enable = !hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true);
                final UploadFileWidget uploadFileWidget = new UploadFileWidget(this);
                // The widget gets the activity's fragment manager and current offline flag before
                // it is built.
                uploadFileWidget.setFragmentManager(getSupportFragmentManager());
                uploadFileWidget.setOfflineMode(offlineMode);
                uploadFileWidget.setEnable(enable);
                uploadFileWidget.createFileWidget();

                uploadFileWidget.uploadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // In multi-upload mode a full widget refuses new files before any
                        // permission or picker step.
                        if (uploadFileWidget.isMultiUploadEnabled() && uploadFileWidget.isMaxLimitReached()) {
                            Utils.showToast(InteractionActivity.this, "Not allowed. Max limit reached!");
                            return;
                        }
                        // The widget is stored before the permission check. The file picker result
                        // and the permission screen result (request 206) can then both find it.
                        // Only the last clicked upload widget is held.
                        currClickedUploadFileWidget = uploadFileWidget;
                        int storagePermissionCheck = ContextCompat.checkSelfPermission(InteractionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int cameraPermissionCheck = ContextCompat.checkSelfPermission(InteractionActivity.this, Manifest.permission.CAMERA);
                        // Both camera and storage must be granted. If either is missing, the user
                        // is sent to the permission screen, not the picker.
                        if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED && cameraPermissionCheck == PackageManager.PERMISSION_GRANTED)
                            openFilePickerIntent("*/*");
                        else {
                            Intent intent = new Intent(InteractionActivity.this, PermissionManagerActivity.class);
                            intent.putExtra("permissionNames", new String[] {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            intent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                            intent.putExtra("type", "file/*");
                            startActivityForResult(intent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                        }
                    }
                });
                return uploadFileWidget;
            }

            if (viewType.equals("me.twig.twigme.helpers.LocationCaptureWidget")) {
                boolean enable = hasPropertyOfWidget(widgetProperties,  "READ_ONLY", true) == false;
                // isGetLocationOnSubmit is an activity field and is never reset here. Once one GPS
                // widget sets it, every GPS widget built later is also flagged and hidden.
                if (hasPropertyOfWidget(widgetProperties, "GetLocationOnSubmit", true)) {
                    this.isGetLocationOnSubmit = true;
                }
                final LocationCaptureWidget locationCaptureWidget = new LocationCaptureWidget(this);
                locationCaptureWidget.setGetLocationOnSubmit(isGetLocationOnSubmit);
                locationCaptureWidget.setEnable(enable);
                locationCaptureWidget.createLocationCaptureWidget();

                locationCaptureWidget.locationCaptureBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The widget is remembered before the location check so a later callback
                        // can write into it.
                        currLocationCaptureWidget = locationCaptureWidget;
                        canTrackLocation();
                    }
                });

                // The widget stays hidden and only this one reference is kept. A later widget with
                // the same flag replaces it.
                if (isGetLocationOnSubmit) {
                    getLocationOnSubmitLocationCaptureWidget = locationCaptureWidget;
                    locationCaptureWidget.setVisibility(View.GONE);
                }
                return locationCaptureWidget;
            }

            // implementing android.widget.TimePicker start
            if (viewType.equals("android.widget.TimePicker")) {
                final TimePickerCustom timePickerCustom = new TimePickerCustom(this);
                // Not focusable, no key listener and no long click mean the text can only come
                // from the picker dialog or be cleared by the icon.
                timePickerCustom.setFocusable(false);
                timePickerCustom.setClickable(true);
                timePickerCustom.setSingleLine(true);
                timePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                timePickerCustom.setKeyListener(null);
                timePickerCustom.setLongClickable(false);

                timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                timePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // A disabled field ignores the icon. A filled field is cleared,
                                // and an empty one opens the picker.
                                if (timePickerCustom.isEnabled()) {
                                    timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                                    if (timePickerCustom.getText().toString().length() > 0) {
                                        timePickerCustom.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(timePickerCustom);
                                    } else {
                                        showTimePickerDialog(thisActivity, timePickerCustom);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                timePickerCustom.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showTimePickerDialog(thisActivity, timePickerCustom);
                    }
                });

                // Focus also opens the dialog, in case the field gains focus without a tap.
                timePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showTimePickerDialog(thisActivity, timePickerCustom);
                        }
                    }
                });

                return timePickerCustom;
            }
            // implementing android.widget.TimePicker end

            // implementing android.widget.DatePicker start
            if (viewType.equals("android.widget.DatePicker")) {
                final DatePickerCustom datePickerCustom = new DatePickerCustom(thisActivity);
                datePickerCustom.setFocusable(false);
                datePickerCustom.setClickable(true);
                datePickerCustom.setSingleLine(true);
                datePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                datePickerCustom.setKeyListener(null);
                datePickerCustom.setLongClickable(false);

                datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
                datePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (datePickerCustom.isEnabled()) {
                                    // The event icon is set again after the tap, so the field
                                    // keeps its date icon.
                                    datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
                                    if (datePickerCustom.getText().toString().length() > 0) {
                                        datePickerCustom.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(datePickerCustom);
                                    } else {
                                        showDatePickerDialog(thisActivity, datePickerCustom);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                datePickerCustom.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showDatePickerDialog(thisActivity, datePickerCustom);
                    }
                });

                datePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showDatePickerDialog(thisActivity, datePickerCustom);
                        }
                    }
                });

                return datePickerCustom;
            }
            // implementing android.widget.DatePicker end

            // implementing android.widget.DateTimePicker start
            if (viewType.equals("android.widget.DateTimePicker")) {
                final DateTimePicker dateTimePicker = new DateTimePicker(thisActivity);
                dateTimePicker.setFocusable(false);
                dateTimePicker.setClickable(true);
                dateTimePicker.setSingleLine(true);
                dateTimePicker.setInputType(InputType.TYPE_CLASS_DATETIME);
                dateTimePicker.setKeyListener(null);
                dateTimePicker.setLongClickable(false);

                dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                dateTimePicker.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if (dateTimePicker.isEnabled()) {
                                    // This field shows the same clock icon as the time picker.
                                    dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                                    if (dateTimePicker.getText().toString().length() > 0) {
                                        dateTimePicker.setText("");
                                        if (tableCardsViews.size() > 0)
                                            tableCardUpfrontWidgetChanged(dateTimePicker);
                                    } else {
                                        showDateTimePickerDialog(thisActivity, dateTimePicker);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                dateTimePicker.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showDateTimePickerDialog(thisActivity, dateTimePicker);
                    }
                });

                dateTimePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                        }
                    }
                });

                return dateTimePicker;
            }
            // implementing android.widget.DateTimePicker end

            // implementing android.widget.ColorPicker start
            if (viewType.equals("android.widget.ColorPicker"))
            {
                // No drawable listener is set, so the icon cannot clear the colour. The value only
                // comes from the dialog.
                final CustomEditText editText = new CustomEditText(thisActivity);
                editText.setFocusable(false);
                editText.setClickable(true);
                editText.setSingleLine(true);
                editText.setKeyListener(null);

                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_change_color, 0);

                editText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        showColorPickerDialog(thisActivity, editText);
                    }
                });

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showColorPickerDialog(thisActivity, editText);
                        }
                    }
                });

                return editText;
            }
            // implementing android.widget.ColorPicker end

            if (viewType.equals("android.widget.EditText"))
                viewType = "me.twig.twigme.helpers.CustomEditText";

            // Reflection is the fallback for every type not handled above. The name must resolve
            // to a View subclass with a public constructor taking only a Context. An unknown
            // class, a missing constructor or a non-View class throws, and the catch below returns
            // null.
            Class<?> classDefinition = Class.forName(viewType);
            customView = (View) classDefinition.getConstructor(Context.class).newInstance(this);
        }
        catch (Exception e){
            Log.e("INTERACTION", e.toString());
            return customView;
        }
        return customView;

    }

	/**
	 * Does nothing if the field has no tag. An empty search restores default visibility instead of
	 * filtering.
	 */
	private void searchAndShowWidget(CustomEditText autoCompleteRelation, String search) {
		if(autoCompleteRelation.getTag() == null) return;
		clearScrollView(autoCompleteRelation);
		if(search.length() != 0){
			String tag = autoCompleteRelation.getTag().toString();
			for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> map: this.viewWidgetPropertiesMap.entrySet()) {
				View view = map.getKey();
				// This skips the search field itself, found by sharing its tag, so the search
				// never hides its own input.
				if(view.getTag()!= null && view.getTag().toString().equals(tag)) { //this is auto complete widget
					continue;
				}
				Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = map.getValue();
				InputWidgetDataModel.WidgetProperties widgetProperties = propertyMap.get("hidden");
				if(widgetProperties != null){
					// "hidden" is matched case-insensitively. Hidden widgets are never touched
					// here, so they keep whatever visibility they already had.
					if(widgetProperties.getValue() != null && widgetProperties.getValue().equalsIgnoreCase("true")){
						continue;
					}
				}
				// show only widgets whose "search" property contains the search text
				widgetProperties = propertyMap.get("search");
				// The match is a case-insensitive substring test. Widgets with no "search" value
				// are hidden while a search is active.
				if(widgetProperties != null && widgetProperties.getValue() != null && widgetProperties.getValue().toLowerCase().contains(search.toLowerCase()) ){
					view.setVisibility(View.VISIBLE);
				}
				else {
					view.setVisibility(View.GONE);
				}
			}
		}
		else{
			showDefaultScrollViewWidgets(autoCompleteRelation);
		}
	}
	/**
	 * Expects a non-null tag on the field; searchAndShowWidget checks this before calling.
	 */
	private void showDefaultScrollViewWidgets(CustomEditText autoCompleteRelation) {
		String tag = autoCompleteRelation.getTag().toString();
		for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> map: this.viewWidgetPropertiesMap.entrySet()) {
			View view = map.getKey();
			if(view.getTag() != null && view.getTag().toString().equals(tag)) { //this is auto complete widget
				continue;
			}
			Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = map.getValue();
			//hidden widgets are skipped; widgets without show_on_click are shown, the others hidden
			InputWidgetDataModel.WidgetProperties widgetPropertyHidden = propertyMap.get("hidden");
			if(widgetPropertyHidden != null){
				if(widgetPropertyHidden.getValue() != null && widgetPropertyHidden.getValue().equalsIgnoreCase("true")){
					continue;
				}
			}
			widgetPropertyHidden = propertyMap.get("show_on_click");
			// Only the presence of show_on_click matters. Any non-null value, even "false", keeps
			// the widget hidden by default.
			if(widgetPropertyHidden == null || widgetPropertyHidden.getValue() == null)
				view.setVisibility(View.VISIBLE);
			else view.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides every widget except the search field and those marked hidden.
	 */
	private void clearScrollView(CustomEditText autoCompleteRelation) {
		String tag = autoCompleteRelation.getTag().toString();
		for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> map: this.viewWidgetPropertiesMap.entrySet()) {
			View view = map.getKey();
			if(view.getTag()!= null && view.getTag().toString().equals(tag)) { //this is auto complete widget
				continue;
			}
			Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = map.getValue();
			InputWidgetDataModel.WidgetProperties widgetPropertyHidden = propertyMap.get("hidden");
			if(widgetPropertyHidden != null){
				if(widgetPropertyHidden.getValue() != null && widgetPropertyHidden.getValue().equalsIgnoreCase("true")){
					continue;
				}
			}
			view.setVisibility(View.GONE);
		}
	}
	private void showTimePickerDialog(Context context, final TimePickerCustom timePickerCustom) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		calendar.setTime(date);

		TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				Boolean hoursApm = calendar.get(Calendar.AM_PM) == Calendar.PM;
				if(hoursApm){
					selectedHour = selectedHour >= 12 ? selectedHour - 12 : selectedHour + 12;
				}
				calendar.set(Calendar.HOUR,selectedHour);
				calendar.set(Calendar.MINUTE,selectedMinute);
				calendar.set(Calendar.SECOND,0);
				// Seconds are zeroed, so picking 9:05 gives "09:05:00".
				String timeStr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
				timePickerCustom.setText(timeStr);
				timePickerCustom.setError(null);
				timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
				// Table cards are only notified when any are registered.
				if(tableCardsViews.size() > 0) {
					tableCardUpfrontWidgetChanged(timePickerCustom);
				}
			}
		}, hour, minutes, true);//Yes 24 hour time
		// The dialog is its own positive-button listener, so OK reaches onTimeSet. Cancel has a
		// null listener and only dismisses.
		mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), mTimePicker);
		mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener)null);
		// Existing text presets the picker; otherwise it opens at the current hour and minute.
		if(timePickerCustom.getText().length() > 0) mTimePicker.updateTime(Utils.getHourFromTimeString(timePickerCustom.getText().toString()), Utils.getMinutesFromTimeString(timePickerCustom.getText().toString()));
        mTimePicker.show();
	}
	private void showDatePickerDialog(Context context, final DatePickerCustom datePickerCustom) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(date);
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				// DatePicker months are zero-based like Calendar, so they pass through unchanged.
				// For example, day 7 with month index 2 is written as "07-03-" plus the year.
				calendar.set(year,month,day);
				String dateString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
				datePickerCustom.setText(dateString);
				datePickerCustom.setError(null);
				datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
				if(tableCardsViews.size() > 0) {
					tableCardUpfrontWidgetChanged(datePickerCustom);
				}


			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), datePickerDialog);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener)null);
		if(datePickerCustom.getText().length() > 0) {
			// The field holds dd-MM-yyyy, but the Utils getters read yyyy-MM-dd, so the text is
			// converted before the dialog is preset.
			String convertedDateString = Utils.convertDateTime(datePickerCustom.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
			datePickerDialog.updateDate(Utils.getYearFromDateString(convertedDateString), Utils.getMonthFromDateString(convertedDateString), Utils.getDayFromDateString(convertedDateString) );
		}
        datePickerDialog.show();
	}
	private void showDateTimePickerDialog(Context context, final DateTimePicker dateTimePicker) {
		final CustomDateTimePicker dtPicker = new CustomDateTimePicker(this, new CustomDateTimePicker.ICustomDateTimeListener() {
			@Override
			public void onSet(Dialog dialog, Calendar calendarSelected,
							  Date dateSelected, int year, String monthFullName,
							  String monthShortName, int monthNumber, int date,
							  String weekDayFullName, String weekDayShortName,
							  int hour24, int hour12, int min, int sec, String AM_PM) {
				// The text is dd-MM-yyyy HH:mm:ss with seconds always 00. This matches the pattern
				// used to parse it back.
				String finalDate = CustomDateTimePicker.pad(date) + "-" + CustomDateTimePicker.pad(monthNumber) + "-" + year +" "+ 
		                 CustomDateTimePicker.pad(hour24) + ":" + CustomDateTimePicker.pad(min) + ":00";
		        dateTimePicker.setText(finalDate);
				dateTimePicker.setError(null);
				dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
				Calendar.getInstance().getTimeZone();
				Utils.convertDateTimeLocal(Utils.convertDateTimeUTC(finalDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

				if(tableCardsViews.size() > 0) {
					tableCardUpfrontWidgetChanged(dateTimePicker);
				}
			}

			@Override
			public void onCancel() {
				//cancel pressed

			}

		});
		// 24-hour mode goes with using hour24 in the stored text.
		dtPicker.set24HourFormat(true);
		//set date from the text, or to current date/time
		if(dateTimePicker.getText().length() > 0) {
			 // The text is parsed with the same pattern it was written in; an empty field starts
			 // at the current date and time.
			 dtPicker.setDate(Utils.convertDateStringToDate(dateTimePicker.getText().toString(), "dd-MM-yyyy HH:mm:ss"));
		}
		else dtPicker.setDate(Calendar.getInstance());
		//show dialog
		dtPicker.showDialog();
	}
	private void showColorPickerDialog(final Context context ,final EditText editText) {

		ColorPicker colorPicker = new ColorPicker(thisActivity);
		colorPicker.show();
		colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
			@Override
			public void onChooseColor(int position, int color, String alpha) {
				// Masking keeps only the low 24 bits, which drops alpha, and %06X pads to six
				// upper-case digits. For example, 0x80FF0080 becomes "FF0080".
				String colorHex = String.format("%06X", color & 0xFFFFFF);
				String colorOutput = "#" + alpha + colorHex;
				String hexString = "#" + colorHex;
				// Accepts "#" followed by exactly three or six hex digits.
				Pattern shortHexPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
				boolean isHexColor = shortHexPattern.matcher(hexString).matches();
				if(isHexColor)
					editText.setText(hexString);
				else
					Utils.showToast(context,"Oops! Something went wrong! Please select color");
			}
		});

	}

    /**
     * Applies the server-sent properties to one widget view, in list order, so a later property
     * can undo an earlier one. rowIndex and widgetId select the auto-saved value for repeated
     * rows. forBetweenScreen lets the DEFAULT property take saved data. btnSave,
     * toolbar_progress_spinner, thisActivity, inputWidgetDataSource and both autocomplete maps
     * must be set before this is called.
     */
    public void applyProperties(View parentLayout, View view, final InputWidgetDataModel.WidgetProperties[] widgetProperties, View containerLayout, final int rowIndex, String widgetId, boolean forBetweenScreen) {
        // dp is the screen density scale. At density 2.0 a 3 dp margin becomes 6 px.
        double dp = getResources().getDisplayMetrics().density;

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));

        // Rating bars keep their own layout params. The WIDTH property gives them wrap-content
        // params instead.
        boolean isRatingBar = view instanceof RatingBar;
        if (!isRatingBar)
            view.setLayoutParams(params);

        boolean isEditText = view instanceof EditText;
        // Edit texts get their base style before any property runs, so HINT, NUMBERTYPE, MULTILINE
        // and INPUTTYPEPASSWORD can replace the input type set here.
        if (isEditText) {
            EditText et = (EditText) view;
            et.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            et.setSingleLine(false);
            et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            et.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
            if (parentLayout instanceof TableLayout) {
                // params is the same object already set on the view above. In a TableLayout it
                // keeps only a 10 dp bottom margin.
                params.setMargins(0, 0, 0, (int) (10 * dp));
            }
            et.setLayoutParams(params);
            et.setPadding((int) (6 * dp), 0, (int) (6 * dp), 0);
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            et.setBackground(ContextCompat.getDrawable(this,R.drawable.edit_text_box_interaction_light_round));
            et.setLinksClickable(true);
            et.setAutoLinkMask(Linkify.WEB_URLS);
            et.setMovementMethod(CustomMovementMethod.getInstance());
            Linkify.addLinks(et, Linkify.WEB_URLS);
        } else if (view instanceof ActionButtonFormWidget) {
            TableRow.LayoutParams paramsT = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
            // The density is cut to an int before scaling. At density 2.625 the margin is 8 * 2 =
            // 16 px, not 21.
            int raw = (int) (8 * Utils.getPixelDensity(this));
            paramsT.setMargins(raw, raw, raw, raw);
            view.setLayoutParams(paramsT);
        }
        boolean defaultApplied = false;
        for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
            // Property names are matched ignoring case by upper-casing them against the case
            // labels.
            final String propertyKey = property.getName().toUpperCase();
            final String value = property.getValue();
            final String[] values = property.getValues();
            final InputWidgetDataModel.WidgetMetadata[] metadatas = property.getMetadata();
            switch (propertyKey) {
                case "HINT":
                    // The literal string "null" counts as no hint.
                    if (value != null && (!value.equalsIgnoreCase("null"))) {
                        if (isEditText) ((EditText) view).setHint(value);
                        if (view instanceof ContactsCompletionView) ((ContactsCompletionView) view).setHint(value);
                        if (view instanceof CustomAutoCompleteTextView) ((CustomAutoCompleteTextView) view).setHint(value);
                    }
                    break;
                // INPUTTYPE is accepted and has no effect.
                case "INPUTTYPE":
                    break;
                case "INPUTTYPEPASSWORD":
                        if (isEditText) ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
                case "TEXTALIGN":
                    // TEXTALIGN accepts "center" and "right", ignoring case. Anything else,
                    // including null, aligns left.
                    int gravity = Gravity.LEFT;
                    if (value != null && value.equalsIgnoreCase("center")) {
                        gravity = Gravity.CENTER;
                    } else if (value != null && value.equalsIgnoreCase("right")) {
                        gravity = Gravity.RIGHT;
                    } else {
                        gravity = Gravity.LEFT;
                    }
                    if (view instanceof TextView) ((TextView) view).setGravity(gravity);
                    else if (isEditText) ((EditText) view).setGravity(gravity);
                    break;
                case "TEXT_SIZE":
                    try {
                        // TEXT_SIZE is a whole number of sp. A value that does not parse is logged
                        // and skipped.
                        if (view instanceof TextView) ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "TEXT_BOLD":
                    if (view instanceof TextView)
                        ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
                    break;
                case "TEXT_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.ITALIC);
                    break;
                case "TEXT_BOLD_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD_ITALIC);
                    break;
                case "TEXT_UNDERLINE":
                    ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    break;
                case "TEXT_COLOR":
                    // TEXT_COLOR uses the last six characters as RRGGBB, so "FF336699" becomes
                    // "#336699" and any alpha prefix is dropped. Values shorter than six
                    // characters are ignored.
                    if (value.length() >= 6) {
                        int colorValue = Color.parseColor("#" + value.substring(value.length() - 6));
                        ((TextView) view).setTextColor(colorValue);
                    }
                    break;
                case "LABEL":
                    if (view instanceof ActionButtonFormWidget) ((ActionButtonFormWidget) view).setTitle(value);
                    else if (view instanceof ScanWidget)
                        ((ScanWidget) view).setScanButtonText(value);
                    else if (isEditText && (value != null) && (value.equals("Total Weight (in KG)") || value.equals("Delivery Charges") || value.equals("Final Bill Amount"))) {
                        ((EditText) view).setEnabled(false);
                    }
                    break;
                case "TEXT":
                    if (isEditText) {
                            ((EditText) view).setText(value);
                    } else if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        String type = value;
                        String updatedType = "";
                        // Text views show the value after Utils.getValueFromHtml, and link
                        // movement is turned on so links in it can be tapped. A null value shows
                        // as empty.
                        updatedType = type != null ? Utils.getValueFromHtml(type) : "";
                        textView.setText(updatedType);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (view instanceof CheckBox) {
                        ((CheckBox) view).setText(value);
                    } else if (view instanceof Button) {
                        ((Button) view).setText(value);
                    } else if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUploadButtonText(value);
                    } else if (view instanceof ScanWidget) {
                        ((ScanWidget) view).setScanButtonText(value);
                    } else if (view instanceof LocationCaptureWidget) {
                        ((LocationCaptureWidget) view).setSaveLocationButtonText(value);
                    }
                    break;
                case "CALENDAR":
                    // CALENDAR shows the calendar only for "true", ignoring case. Any other value,
                    // including null, hides it.
                    if (view instanceof DatePicker) ((DatePicker) view).setCalendarViewShown(Boolean.parseBoolean(value));
                    break;
                case "TYPING":
                    if (view instanceof LocalAutoComplete) {
                        // TYPING allows typing only for "true", ignoring case. Any other value,
                        // including null, turns typing off.
                        try {
                            ((LocalAutoComplete) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    } else if (view instanceof CustomAutoCompleteTextView) {
                        try {
                            ((CustomAutoCompleteTextView) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    }
                    break;
                case "FILETYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_borders_primary);
                        Button buttonSelected = (Button) view;
                        buttonSelected.setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        buttonSelected.setAllCaps(false);
                        buttonSelected.setGravity(Gravity.LEFT);
                        buttonSelected.setGravity(Gravity.CENTER_VERTICAL);
                        for (int i = 0; i < values.length; i++) {
                            if (values[i].equals("show_caption")) {
                                isImageUploadWithCation = true;
                                break;
                            }
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // At tap time the button takes the hash of its widget id as its
                                // view id, the same scheme the ID property uses.
                                view.setId(values[1].hashCode());
                                if (values[0].equals("image/*")) {
                                    // imageButtonId records which widget started the request.
                                    // Image picks use request code 201 and pass the id as an
                                    // extra.
                                    imageButtonId = values[1];
                                    Intent permIntent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    permIntent.putExtra("permissionNames",
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    permIntent.putExtra("message", "Camera and Storage access is required to take photos and store them on device.");
                                    permIntent.putExtra("type", values[0]);
                                    permIntent.putExtra("id", values[1]);
                                    startActivityForResult(permIntent, Constants.PERMISSION_REQUEST_CAMERA);
                                } else if (values[0].equals("file/*")) {
                                    // File picks use request code 206 and pass no id extra, so
                                    // imageButtonId is the only record of the widget.
                                    imageButtonId = values[1];
                                    Intent permIntent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    permIntent.putExtra("permissionNames",
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    permIntent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                                    permIntent.putExtra("type", values[0]);
                                    startActivityForResult(permIntent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                                }
                            }
                        });
                    }
                    break;
                case "IDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent scanIdentityActivity = new Intent(thisActivity, ScanBluetoothIdentityActivity.class);
                                // values[0] is passed on as the "id" extra. The identity scan
                                // returns on request code 912.
                                scanIdentityActivity.putExtra("id", values[0]);
                                startActivityForResult(scanIdentityActivity, Constants.REQUEST_USER_IDENTITY);
                            }
                        });
                    }
                    break;
                case "ISBNTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent ScanBarCodeActivity = new Intent(thisActivity, GetBarcodeActivity.class);
                                // values[0] is passed on as the "id" extra. The barcode scan
                                // returns on request code 917.
                                ScanBarCodeActivity.putExtra("id", values[0]);
                                startActivityForResult(ScanBarCodeActivity, Constants.REQUEST_ISBN_IDENTITY);
                            }
                        });
                    }
                    break;
                case "CONTACTTYPE":
                    if (view instanceof CustomEditText) {
                        // The view id is the hash of the contact property's value, and the same
                        // value is kept for the result on request code 208.
                        view.setId(value.hashCode());
                        CustomEditText et = (CustomEditText) view;
                        et.setSingleLine(true);
                        et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_contact_phone, 0);
                        et.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                            @Override
                            public void onClick(DrawablePosition target) {
                                switch (target) {
                                    case RIGHT:
                                        currentContactPickerClickedId = value;
                                        Intent permIntent = new Intent(thisActivity, PermissionManagerActivity.class);
                                        permIntent.putExtra("permissionNames", new String[]{Manifest.permission.READ_CONTACTS});
                                        permIntent.putExtra("message", "Phone contact access required to read contacts");
                                        startActivityForResult(permIntent, Constants.PERMISSION_REQUEST_READ_CONTACTS);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    break;
                case "RESETPASSWORDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitPasswordReset();
                            }
                        });
                    }
                    break;
                case "ONCLICKURL":
                    if (view instanceof RadioGroup) {
                        // Only radio groups and check boxes get an ONCLICKURL listener here.
                        // Autocomplete widgets read the URL while building their suggestions.
                        setOnRadioChangeListener(view, value, widgetProperties);
                    } else if (view instanceof CheckBox) {
                        setOnCheckChangeListener(view, value, widgetProperties);
                    }
                    break;
                case "HIDDEN":
                    // HIDDEN hides the widget whatever its value. The show-default pass at the end
                    // can make it visible again.
                    view.setVisibility(View.GONE);
                    break;
                case "ATTRIBUTES":
                    if (view instanceof UploadFileWidget) {
                        // ATTRIBUTES is a JSON object, and both keys are optional. Empty text is
                        // skipped, and JSON that does not parse is logged and ignored.
                        if (value == null || value.trim().length() == 0) break;
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.has("UploadThroughCameraOnly")) {
                                ((UploadFileWidget) view).setCameraAllowed(jsonObject.getBoolean("UploadThroughCameraOnly"));
                            }
                            if (jsonObject.has("UploadThroughFileOnly")) {
                                ((UploadFileWidget) view).setFileAllowed(jsonObject.getBoolean("UploadThroughFileOnly"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "READ_ONLY":
                    // Only the exact lowercase "true" makes a widget read-only.
                    if (value.equals("true")) {
                        if (view instanceof CustomAutoCompleteTextView) {
                            ((CustomAutoCompleteTextView) view).setEnabled(false);
                            ((CustomAutoCompleteTextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ((CustomAutoCompleteTextView) view).setDrawableClickListener(null);
                        } else if (view instanceof LocalAutoComplete) {
                            ((LocalAutoComplete) view).setEnabled(false);
                        } else if (isEditText) {
                            String text = getPropertyOfWidget(widgetProperties, "text");
                            final String pattern = getPropertyOfWidget(widgetProperties, "PATTERN");
                            // A read-only field whose PATTERN contains "[0-9]" becomes a
                            // tap-to-dial field. It stays enabled so the click still fires, it
                            // cannot take focus or long presses, and it is shown at half opacity.
                            if (pattern != null && pattern.contains("[0-9]")) {
                                EditText editText = (EditText) view;
                                editText.setFocusable(false);
                                editText.setLongClickable(false);
                                editText.setEnabled(true);
                                editText.setAlpha(0.5f);
                                editText.setTextColor(ContextCompat.getColor(this, R.color.md_blue_800));
                                editText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EditText t = (EditText) v;
                                        t.getText().toString().trim();
                                        // The current text, trimmed, is handed to the dialer.
                                        // ACTION_DIAL only opens the dialer, so no call permission
                                        // is needed.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + t.getText().toString().trim()));
                                        startActivity(intent);
                                    }
                                });
                            } else if (null != text && Patterns.WEB_URL.matcher(text).matches()) {
                                EditText editText = (EditText) view;
                                editText.setFocusable(false);
                                editText.setClickable(true);
                                editText.setLongClickable(false);
                                editText.setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                            } else {
                                // Disabled edit texts get their colour set to black after being
                                // disabled, overriding the disabled text colour.
                                EditText editText = (EditText) view;
                                editText.setEnabled(false);
                                editText.setTextColor(ContextCompat.getColor(this, R.color.md_black_1000));
                            }
                        } else if (isRatingBar) {
                            ((RatingBar) view).setEnabled(false);
                        } else if (view instanceof CheckBox) {
                            ((CheckBox) view).setEnabled(false);
                        } else if (view instanceof DatePicker) {
                            ((DatePicker) view).setEnabled(false);
                        } else if (view instanceof TimePicker) {
                            ((TimePicker) view).setEnabled(false);
                        } else if (view instanceof RadioGroup) {
                            ((RadioGroup) view).setEnabled(false);
                        } else if (view instanceof ContactsCompletionView) {
                            ((ContactsCompletionView) view).setEnabled(false);
                        } else if (view instanceof ScanWidget) {
                            ((ScanWidget) view).setEnable(false);
                        } else if (view instanceof UploadFileWidget) {
                            ((UploadFileWidget) view).setEnable(false);
                        } else if (view instanceof LocationCaptureWidget) {
                            ((LocationCaptureWidget) view).setEnable(false);
                        } else if (view instanceof MultiChoiceListLayout) {
                            ((MultiChoiceListLayout) view).setEnabled(false);
                        } else if (view instanceof FormSearchWidget) {
                            ((FormSearchWidget) view).setEnable(false);
                        }
                    }
                    break;
                case "LIST":
                    //Handle LocalAutoComplete TextView population here
                    if (view instanceof LocalAutoComplete) {
                        // Suggestions come from the metadata entries. If any entry has a dep_id,
                        // the field is marked as having dependants.
                        String onclickUrl = hasOnClickURL(widgetProperties);
                        String id = getIdOfWidget(widgetProperties);
                        List<SearchSuggestionModel> searchSuggestionModelList = new ArrayList<>();
                        boolean hasDependency = false;
                        for (InputWidgetDataModel.WidgetMetadata metadata : metadatas) {
                            if(metadata.getDep_id() != null){
                                hasDependency = true;
                            }
                            metadata.getOn_dep_id();
                            SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(metadata.getDisplayText(), metadata.getReturnObject(), metadata.getDep_id(), metadata.getOn_dep_id(), onclickUrl,id, true);
                            searchSuggestionModelList.add(searchSuggestionModel);
                        }
                        LocalAutoComplete customAutoCompleteTextView = ((LocalAutoComplete) view);
                        customAutoCompleteTextView.setHasDependency(hasDependency);
                        customAutoCompleteTextView.setAdapter(new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModelList));
                        customAutoCompleteTextView.setThreshold(0);
                        customAutoCompleteTextView.setSingleLine();
                        String selectValue = null;
                        // For a widget that is not hidden, an auto-saved value takes precedence
                        // over any DEFAULT property.
                        if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                            if ((checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), -1))) {
                                selectValue = getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), rowIndex, widgetId);
                            }
                        }
                        // The saved or default value must equal a suggestion's display text,
                        // ignoring case. With no match the field stays empty.
                        if(selectValue != null){
                            for(int i=0; i < searchSuggestionModelList.size(); i++){
                                if(searchSuggestionModelList.get(i).getDisplayText().equalsIgnoreCase(selectValue)){
                                    // The text watcher is attached further down, so this setText
                                    // does not clear the selection. The flag set next makes the
                                    // first later text change count as programmatic.
                                    customAutoCompleteTextView.setText(searchSuggestionModelList.get(i).getDisplayText());
                                    customAutoCompleteTextView.setAfterTextChange(false);
                                    customAutoCompleteTextView.setSearchSuggestionModel(searchSuggestionModelList.get(i));
                                    customAutoCompleteTextView.dismissDropDown();
                                    customAutoCompleteTextView.clearFocus();
                                    break;
                                }
                            }
                        } else {
                            // Every DEFAULT property is tried in order, and a later match
                            // overwrites an earlier one.
                            for (InputWidgetDataModel.WidgetProperties localProperty : widgetProperties) {
                                String localPropertyKey = localProperty.getName().toUpperCase();
                                if (localPropertyKey.equalsIgnoreCase("DEFAULT")) {
                                    String defaultValueSelect = localProperty.getValue();
                                    for (int i = 0; i < searchSuggestionModelList.size(); i++) {
                                        if (searchSuggestionModelList.get(i).getDisplayText().equalsIgnoreCase(defaultValueSelect)) {
                                            customAutoCompleteTextView.setText(searchSuggestionModelList.get(i).getDisplayText());
                                            customAutoCompleteTextView.setAfterTextChange(false);
                                            customAutoCompleteTextView.setSearchSuggestionModel(searchSuggestionModelList.get(i));
                                            customAutoCompleteTextView.dismissDropDown();
                                            customAutoCompleteTextView.clearFocus();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                if (parent.getAdapter() != null) {
                                    Utils.hideKeyboard(InteractionActivity.this);
                                    // A show-more row expands the list in place. It clears the
                                    // current selection and keeps the dropdown open instead of
                                    // choosing a value.
                                    if (((AutoCompleteTextViewAdapter) parent.getAdapter()).getItem(position).isShowMore()) {
                                        LocalAutoComplete customAutoComplete = (LocalAutoComplete) itemView;
                                        customAutoComplete.setEnableDismissDropDown(false);
                                        ((LocalAutoComplete) view).setAfterTextChange(false);
                                        customAutoComplete.setSearchSuggestionModel(null);
                                        ((AutoCompleteTextViewAdapter) parent.getAdapter()).showMore(((AutoCompleteTextViewAdapter) parent.getAdapter()).getItem(position), position);
                                    } else {
                                        performLocalAutoCompleteClick((LocalAutoComplete) itemView, (AutoCompleteTextViewAdapter) parent.getAdapter(), position);
                                        ((LocalAutoComplete) itemView).setSelection(((LocalAutoComplete) itemView).getText().length());
                                        // Table-card views are refreshed only when some exist.
                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(itemView);
                                        }
                                    }
                                }
                            }
                        };
                        customAutoCompleteTextView.setOnItemClickListener(new AutoCompleteTextViewClickListener(customAutoCompleteTextView, onItemClickListener));
                        customAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                ((LocalAutoComplete) view).setEnableDismissDropDown(true);
                                // A non-empty change while the after-text-change flag is false
                                // counts as programmatic: it is skipped once and the flag is
                                // re-armed, so the selection stays in place. A change while the
                                // flag is true, or any change that empties the field, counts as a
                                // user edit. That edit clears the selection and the error.
                                if (((LocalAutoComplete) view).getAfterTextChange() || s.toString().length() <= 0) {
                                    // Dependent widgets are reset only when this field has
                                    // dependants and had a selection. The shared dependant list is
                                    // emptied, or created on first use, before
                                    // checkAndResetDependent fills it again.
                                    if (((LocalAutoComplete) view).isHasDependency() && ((LocalAutoComplete) view).getSearchSuggestionModel() != null) {
                                        if(InteractionActivity.this.arrDepedentLocalAutoCompletes == null){
                                            InteractionActivity.this.arrDepedentLocalAutoCompletes = new ArrayList<>();
                                        } else {
                                            InteractionActivity.this.arrDepedentLocalAutoCompletes.clear();
                                        }
                                        checkAndResetDependent(((LocalAutoComplete) view).getSearchSuggestionModel());
                                    }
                                    ((LocalAutoComplete) view).setSearchSuggestionModel(null);
                                    ((LocalAutoComplete) view).setError(null);
                                } else {
                                    ((LocalAutoComplete) view).setAfterTextChange(true);
                                }
                            }
                        });
                    } else if (view instanceof SuperSpinner) {
                        // The configured view is hidden, and a new SuperSpinner inside a bordered
                        // layout takes its place in the parent. Everything later has to address
                        // the new spinner, not the original view.
                        String onclickUrl = hasOnClickURL(widgetProperties);
                        String id = getIdOfWidget(widgetProperties);
                        List<SuperSpinnerModel> searchSuggestionModelList = new ArrayList<>();
                        boolean hasDependency = false;
                        for (InputWidgetDataModel.WidgetMetadata metadata : metadatas) {
                            if (metadata.getDep_id() != null) {
                                hasDependency = true;
                            }
                            metadata.getOn_dep_id();
                            SuperSpinnerModel searchSuggestionModel = new SuperSpinnerModel(metadata.getDisplayText(), metadata.getReturnObject(), metadata.getDep_id(), metadata.getOn_dep_id(), onclickUrl, id);
                            searchSuggestionModelList.add(searchSuggestionModel);
                        }
                        SuperSpinner spinner = new SuperSpinner(this);
                        CustomSuperSpinnerAdapter adapter = new CustomSuperSpinnerAdapter(this, R.layout.super_spinner_rows, searchSuggestionModelList);
                        spinner.setAdapter(adapter);
                        // The density is cut to an int before multiplying. At density 2.625 the
                        // minimum width is 100 * 2 = 200 px, while the margins below use (int)(2 *
                        // 2.625) = 5 px.
                        spinner.setMinimumWidth(100*((int) dp));
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,35*((int) dp)));

                        LinearLayout layout = new LinearLayout(this);
                        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsL.setMargins((int) (2 * dp), (int) (2 * dp), (int) (30 * dp), (int) (2 * dp));
                        layout.setLayoutParams(paramsL);
                        layout.setBackground(ContextCompat.getDrawable(this,R.drawable.form_linear_layout_border_shadow));
                        layout.addView(spinner);
                        LinearLayout mainlayout = new LinearLayout(this);
                        mainlayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        mainlayout.addView(layout);
                        // The new spinner is attached only when the parent is a TableLayout, where
                        // it gets a fresh row, or a TableRow.
                        if (parentLayout instanceof TableLayout) {
                            TableRow row = new TableRow(this);
                            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            row.addView(mainlayout);
                            ((TableLayout) parentLayout).addView(row);
                        } else if (parentLayout instanceof TableRow) {
                            ((TableRow) parentLayout).addView(mainlayout);
                        }
                        view.setVisibility(View.GONE);
                        final String currentUrl = onclickUrl;

                        // The selection listener is attached only when some item has a dependency
                        // or the widget has an ONCLICKURL.
                        if (hasDependency || currentUrl != null) {
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getDep_id() != null) {
                                        // A null tag or "0" marks a selection event to swallow,
                                        // such as the one a Spinner fires for its initial position
                                        // after layout. The first such event sets the tag to "1"
                                        // and returns. Later selections run the dependency and URL
                                        // handlers.
                                        if (((SuperSpinner) parent).getTag() != null && !((SuperSpinner) parent).getTag().toString().equals("0")) {
                                            if (parent.getAdapter() != null && ((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getDep_id() != null) {
                                                handleDependency(((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getDep_id());
                                            }
                                        } else {
                                            ((SuperSpinner) parent).setTag("1");
                                            // This return also skips the URL handling below, so a
                                            // swallowed event triggers neither the dependency nor
                                            // the URL.
                                            return;
                                        }
                                    }
                                    if (((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getOn_click_url() != null) {
                                        if (((SuperSpinner) parent).getTag() != null && !((SuperSpinner) parent).getTag().toString().equals("0")) {
                                            handleOnClickURL(((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getOn_click_url(), ((CustomSuperSpinnerAdapter) parent.getAdapter()).getItem(position).getParent_id(), parent);
                                        } else {
                                            ((SuperSpinner) parent).setTag("1");
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                        Map<String, InputWidgetDataModel.WidgetProperties> localMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties localProperty : widgetProperties) {
                            localMap.put(localProperty.getName(), localProperty);
                            String localPropertyKey = localProperty.getName().toUpperCase();
                            if (localPropertyKey.equalsIgnoreCase("DEFAULT")) {
                                String defaultValueSelect = localProperty.getValue();
                                for (int i = 0; i < spinner.getCount(); i++) {
                                    if (spinner.getItemAtPosition(i) != null && ((SuperSpinnerModel) spinner.getItemAtPosition(i)).getDisplay_text().equalsIgnoreCase(defaultValueSelect)) {
                                            // The tag is set to "1" before selecting the default,
                                            // so the callback for that default selection is not
                                            // swallowed and runs its dependency or URL.
                                            spinner.setTag("1");
                                            spinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            } else if (localPropertyKey.equalsIgnoreCase("HIDDEN")) {
                                spinner.setVisibility(View.GONE);
                            } else if (localPropertyKey.equalsIgnoreCase("READ_ONLY")) {
                                spinner.setEnabled(false);
                            }
                        }
                        // The property map is moved from the original view to the new spinner, so
                        // later lookups through viewWidgetPropertiesMap find the widget that is
                        // actually visible.
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(spinner, localMap);
                    } else if (view instanceof Spinner) {
                        // A plain Spinner is rebuilt from values the same way as above. It gets no
                        // selection listener.
                        Spinner spinner = new Spinner(this);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values);
                        spinner.setAdapter(adapter);
                        spinner.setMinimumWidth(100 * ((int) dp));
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * ((int) dp)));
                        LinearLayout layout = new LinearLayout(this);
                        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsL.setMargins((int) (2 * dp), (int) (2 * dp), (int) (30 * dp), (int) (2 * dp));
                        layout.setLayoutParams(paramsL);
                        layout.setBackground(ContextCompat.getDrawable(this, R.drawable.form_linear_layout_border_shadow));
                        layout.addView(spinner);
                        LinearLayout mainlayout = new LinearLayout(this);
                        mainlayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        mainlayout.addView(layout);
                        if (parentLayout instanceof TableLayout) {
                            TableRow row = new TableRow(this);
                            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            row.addView(mainlayout);
                            ((TableLayout) parentLayout).addView(row);
                        } else if (parentLayout instanceof TableRow) {
                            ((TableRow) parentLayout).addView(mainlayout);
                        }
                        view.setVisibility(View.GONE);
                        Map<String, InputWidgetDataModel.WidgetProperties> localMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties localProperty : widgetProperties) {
                            localMap.put(localProperty.getName(), localProperty);
                            String localPropertyKey = localProperty.getName().toUpperCase();
                            if (localPropertyKey.equalsIgnoreCase("DEFAULT")) {
                                String defaultValueSelect = localProperty.getValue();
                                for (int i = 0; i < spinner.getCount(); i++) {
                                    // DEFAULT matches the item text ignoring case, and the first
                                    // match wins.
                                    if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(defaultValueSelect)) {
                                        spinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                        // The property map is re-keyed to the new spinner, as in the SuperSpinner
                        // branch.
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(spinner, localMap);
                    }else if (view instanceof AssetPickerView) {
                        AssetPickerView assetPickerView = ((AssetPickerView) view);
                        assetPickerView.setAssetArr(values);
                        assetPickerView.setAssetBtnOnClickListener();
                        assetPickerView.setDefaultValue(value);
                    } else if (view instanceof MultiChoiceListLayout) {
                        // One check box is added per metadata entry, tagged with its return
                        // object. A box starts checked when its return object exactly equals an
                        // entry in values. With null values none start checked.
                        List<CheckBox> checkBoxList = new ArrayList<>();
                        for (InputWidgetDataModel.WidgetMetadata metadata : metadatas) {
                            CheckBox checkBox = new CheckBox(this);
                            checkBox.setText(metadata.getDisplayText());
                            checkBox.setTag(metadata.getReturnObject());

                            if (values != null) {
                                for (int i = 0; i < values.length; i++) {
                                    if ((metadata.getReturnObject()).equals(values[i])) {
                                        checkBox.setChecked(true);
                                        break;
                                    }
                                }
                            }
                            ((MultiChoiceListLayout) view).addView(checkBox);
                        }
                    }
                    break;
                case "DEFAULT":
                    // The auto-saved value replaces the configured default only when building
                    // between screens, the widget is not hidden and a saved key exists for
                    // rowIndex. Otherwise the configured value is used.
                    if (forBetweenScreen && autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                        if ((checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), rowIndex))) {
                            setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), rowIndex, widgetId), widgetProperties);
                        } else {
                            setWidgetToDefaulValues(view, value, widgetProperties);
                        }
                    } else {
                        setWidgetToDefaulValues(view, value, widgetProperties);
                    }
                    defaultApplied = true;
                    break;
                case "NUMBERTYPE":
                    if (isEditText) {
                        // NUMBERTYPE replaces the base input type and drops the multi-line and
                        // capitalisation flags. "DECIMAL", ignoring case, also allows a fraction.
                        if (value != null && value.equalsIgnoreCase("DECIMAL")) {
                            ((EditText) view).setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        } else {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    }
                    break;
                case "MULTILINE":
                    if (isEditText) {
                        // Any value other than "true", ignoring case, forces a single line.
                        if (value != null && value.equalsIgnoreCase("true")) {
                            EditText et = (EditText) view;
                            et.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            et.setSingleLine(false);
                            et.setMaxLines(Integer.MAX_VALUE);
                        } else {
                            ((EditText) view).setSingleLine(true);
                        }
                    }
                    break;
                case "ICON":
                    if (view instanceof Button) {
                        // ICON names a mipmap resource. An unknown name resolves to 0 and leaves
                        // the button without an icon.
                        int drawableImageId = getResources().getIdentifier(value, "mipmap", getPackageName());
                        if (drawableImageId != 0) {
                            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(drawableImageId, 0, 0, 0);
                            ((Button) view).setCompoundDrawablePadding(15);
                        }
                    }
                    break;
                case "BUTTONS":
                    if (view instanceof RadioGroup) {
                        // One radio button is added per value, in order. Repeated values each get
                        // their own button.
                        for (String valueR : values) {
                            RadioButton rdbtn = new RadioButton(this);
                            rdbtn.setText(valueR);
                            ((RadioGroup) view).addView(rdbtn);
                        }
                        // Disabling a RadioGroup does not disable its buttons, so each child is
                        // disabled here.
                        if (hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                            for (int i = 0; i < ((RadioGroup) view).getChildCount(); i++) {
                                ((RadioGroup) view).getChildAt(i).setEnabled(false);
                            }
                        }
                    }
                    break;
                case "METADATA":
                    if (view instanceof ActionButtonFormWidget) {
                        // A submit-type action button hides the screen's own save button, so
                        // btnSave must exist before this runs.
                        final ActionButtonFormWidgetModel actionButtonFormWidgetModel = new Gson().fromJson(value, ActionButtonFormWidgetModel.class);
                        ((ActionButtonFormWidget) view).setActionButtonFormWidgetModel(actionButtonFormWidgetModel);
                        if (actionButtonFormWidgetModel != null && actionButtonFormWidgetModel.isSubmitButton()) {
                            btnSave.setVisibility(View.GONE);
                        }
                    } else if (view instanceof ContactsCompletionView) {
                        ((ContactsCompletionView) view).setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        ((ContactsCompletionView) view).setTextSize(19);
                        ((ContactsCompletionView) view).allowDuplicates(false);
                        ((ContactsCompletionView) view).allowCollapse(false);
                        try {
                            // The metadata JSON needs url, method and jsondata. If any key is
                            // missing, the parse throws and none of the listeners below are
                            // attached.
                            JSONObject jsonObjectMetadata = new JSONObject(value);
                            ((ContactsCompletionView) view).setUrl(jsonObjectMetadata.getString("url"));
                            ((ContactsCompletionView) view).setMethod(jsonObjectMetadata.getString("method"));
                            ((ContactsCompletionView) view).setJsonData(jsonObjectMetadata.getJSONObject("jsondata"));
                            // The Handler binds to the looper of the thread that runs
                            // applyProperties, so the runnable and its UI updates run on that same
                            // thread.
                            final Handler handler = new Handler();
                            final Runnable runnableCode = new Runnable() {
                                @Override
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((ContactsCompletionView) view).getJsonData();
                                    if (((ContactsCompletionView) view).getSendOtherWidgetsValue() != null && ((ContactsCompletionView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            // AdditionalGroupIds is replaced on each search with
                                            // the other widgets' current values and is left out
                                            // when they give no arrayOfValues.
                                            JSONObject groupNames = getSelectedInputValues(((ContactsCompletionView) view).getSendOtherWidgetsValue(), false);
                                            if (jsonObject.has("AdditionalGroupIds")) {
                                                jsonObject.remove("AdditionalGroupIds");
                                            }
                                            if (groupNames.has("arrayOfValues")) {
                                                jsonObject.put("AdditionalGroupIds", groupNames.getJSONArray("arrayOfValues"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String data = null;
                                    String url = ((ContactsCompletionView) view).getUrl();
                                    String method = ((ContactsCompletionView) view).getMethod() != null ? ((ContactsCompletionView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    try {
                                        // searchQuery is joined with "?" when the URL has no query
                                        // yet and with "&" otherwise. For example, "/search"
                                        // becomes "/search?searchQuery=ab", and "/search?x=1"
                                        // becomes "/search?x=1&searchQuery=ab".
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=");
                                            url = url.concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        } else {
                                            url = url.concat("&searchQuery=");
                                            url = url.concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        }
                                        // With POST the whole request object also goes in the
                                        // body. With any other method only the URL carries the
                                        // query.
                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, url, method, data, true, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            try {
                                                final List<SearchSuggestionModel> searchSuggestionModelList = new ArrayList<>();
                                                // The response must hold data.elements, and each
                                                // element must have title, subtitle, imgurl and
                                                // select. A missing key throws before the adapter is
                                                // replaced, so the previous suggestions stay. The
                                                // progress bar is still hidden afterwards.
                                                final JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                                JSONArray elements = jsonObjectData.getJSONArray("elements");
                                                for (int i = 0; i < elements.length(); i++) {
                                                    JSONObject gradeList = elements.getJSONObject(i);
                                                    String title = gradeList.getString("title");
                                                    String subtitle = gradeList.getString("subtitle");
                                                    String imgUrl = gradeList.getString("imgurl");
                                                    String select = gradeList.getString("select");
                                                    searchSuggestionModelList.add(new SearchSuggestionModel(title, subtitle, imgUrl, select));
                                                }
                                                if (multiAutoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    multiAutoCompleteTextViewMapping.remove(view.getId());
                                                }
                                                // multiAutoCompleteTextViewMapping must exist before
                                                // the first response arrives. Each view id keeps
                                                // only its latest raw response.
                                                multiAutoCompleteTextViewMapping.put(view.getId(), jsonObject);
                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModelList);
                                                ((ContactsCompletionView) view).setAdapter(adapter);
                                                ((ContactsCompletionView) view).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                                                if (!((ContactsCompletionView) view).isPopupShowing()) {
                                                    ((ContactsCompletionView) view).showDropDown();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };
                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {

                                ((ContactsCompletionView) view).addTextChangedListener(new MyTextWatcher((ContactsCompletionView) view) {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String enteredSearchQuery = s.toString();
                                        handler.removeCallbacks(runnableCode);
                                        // Only the part after the last comma is searched, and only
                                        // when it has at least two characters. For "Alice, Bo" the
                                        // reversed text is "oB ,ecilA", it is cut at the comma to
                                        // "oB ", and reversing and trimming it back gives "Bo".
                                        if (enteredSearchQuery.trim().length() > 1) {
                                            // Keep only the text typed after the last comma
                                            StringBuilder reversed = new StringBuilder(enteredSearchQuery).reverse();
                                            enteredSearchQuery = (reversed.toString().trim());
                                            int indexOfComma = (enteredSearchQuery.indexOf(","));
                                            if (indexOfComma != -1) {
                                                enteredSearchQuery = enteredSearchQuery.substring(0, indexOfComma);
                                            }
                                            // A fragment of one character is left reversed, but it
                                            // then fails the length check below, so no search
                                            // starts.
                                            if (enteredSearchQuery.length() > 1) {
                                                enteredSearchQuery = new StringBuilder(enteredSearchQuery).reverse().toString();
                                                enteredSearchQuery = enteredSearchQuery.trim();
                                            }
                                            handler.removeCallbacks(runnableCode);
                                            if (enteredSearchQuery.trim().length() > 1) {
                                                try {
                                                    JSONObject jsonObject;
                                                    if (getContactsCompletionParentView().getJsonData() != null) {
                                                        jsonObject = getContactsCompletionParentView().getJsonData();
                                                    } else {
                                                        jsonObject = new JSONObject();
                                                    }
                                                    jsonObject.put("searchQuery", enteredSearchQuery);
                                                    getContactsCompletionParentView().setJsonData(jsonObject);
                                                    // Searches are debounced: each keystroke removes the
                                                    // pending runnable and posts it again 1000 ms later.
                                                    // Only a pause of one second reaches the server.
                                                    handler.postDelayed(runnableCode, 1000);
                                                    if (!isTyping)
                                                        isTyping = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            ((ContactsCompletionView) view).setHint("");
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }
                                });
                            }

                            // When the field gains focus while empty, an empty query is searched
                            // after 1000 ms.
                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            if ((((ContactsCompletionView) v).getText().toString().trim().length() == 0)) {
                                                try {
                                                    JSONObject jsonObject;
                                                    if (((ContactsCompletionView) v).getJsonData() != null) {
                                                        jsonObject = ((ContactsCompletionView) v).getJsonData();
                                                    } else {
                                                        jsonObject = new JSONObject();
                                                    }
                                                    jsonObject.put("searchQuery", "");
                                                    ((ContactsCompletionView) v).setJsonData(jsonObject);
                                                    handler.postDelayed(runnableCode, 1000);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if ((((ContactsCompletionView) v).getText().toString().trim().length() == 0)) {
                                            // isPerforinOnCLickAutoSearch stops repeated taps from
                                            // queueing more searches while one is pending.
                                            if (!isPerforinOnCLickAutoSearch) {
                                                try {
                                                    isPerforinOnCLickAutoSearch = true;
                                                    try {
                                                        JSONObject jsonObject;
                                                        if (((ContactsCompletionView) v).getJsonData() != null) {
                                                            jsonObject = ((ContactsCompletionView) v).getJsonData();
                                                        } else {
                                                            jsonObject = new JSONObject();
                                                        }
                                                        jsonObject.put("searchQuery", "");
                                                        ((ContactsCompletionView) v).setJsonData(jsonObject);
                                                        handler.postDelayed(runnableCode, 1000);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.e("TwigMe", "JSON syntax error");
                            e.printStackTrace();
                        }
                    } else if (view instanceof CustomAutoCompleteTextView) {
                        ((CustomAutoCompleteTextView) view).setThreshold(1);
                        try {
                            JSONObject jsonObjectMetadata = new JSONObject(value);
                            final APILocalHelper apiLocalHelper = new APILocalHelper();
                            ((CustomAutoCompleteTextView) view).setUrl(jsonObjectMetadata.getString("url"));
                            ((CustomAutoCompleteTextView) view).setMethod(jsonObjectMetadata.getString("method"));
                            ((CustomAutoCompleteTextView) view).setJsonData(jsonObjectMetadata.getJSONObject("jsondata"));


                            for (InputWidgetDataModel.WidgetProperties localProperty : widgetProperties) {
                                final String localPropertyKey = localProperty.getName().toUpperCase();
                                final String localValue = localProperty.getValue();
                                final String[] localValues = localProperty.getValues();
                                final InputWidgetDataModel.WidgetMetadata[] localMetadatas = localProperty.getMetadata();

                                // ID and ONCLICKURL are read from the same property list into the
                                // helper. The order of properties does not matter here.
                                if (localPropertyKey.equalsIgnoreCase("ID")) {
                                    apiLocalHelper.setOnClickId(localValue);
                                }

                                if (localPropertyKey.equalsIgnoreCase("ONCLICKURL")) {
                                    apiLocalHelper.setOnClickUrl(localValue);
                                }
                            }

                            final Handler handler = new Handler();
                            final Runnable runnableCode = new Runnable() {
                                @Override
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((CustomAutoCompleteTextView) view).getJsonData();
                                    if (((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue() != null && ((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            JSONObject groupNames = getSelectedInputValues(((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue(), true);
                                            // Merge the request data with the values of the other widgets
                                            JSONObject mergedObject = new JSONObject();
                                            // The request keys and the other widgets' values go
                                            // into a new object, so the view's stored jsonData is
                                            // not changed by the merge. On a key clash the other
                                            // widget's value wins because it is written last.
                                            Iterator i1 = jsonObject.keys();
                                            Iterator i2 = groupNames.keys();
                                            String current;
                                            while (i1.hasNext()) {
                                                current = (String) i1.next();
                                                mergedObject.put(current, jsonObject.get(current));
                                            }
                                            while (i2.hasNext()) {
                                                current = (String) i2.next();
                                                mergedObject.put(current, groupNames.get(current));
                                            }
                                            jsonObject = mergedObject;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String data = null;
                                    String url = ((CustomAutoCompleteTextView) view).getUrl();
                                    String method = ((CustomAutoCompleteTextView) view).getMethod() != null ? ((CustomAutoCompleteTextView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    try {
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=");
                                            url = url.concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            // sendAll is sent as "&sendAll=true" whenever the key
                                            // is present, whatever its stored value.
                                            if (jsonObject.has("sendAll")) {
                                                url = url.concat("&sendAll=true");
                                            }
                                        } else {
                                            url = url.concat("&searchQuery=");
                                            url = url.concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            if (jsonObject.has("sendAll")) {
                                                url = url.concat("&sendAll=true");
                                            }
                                        }
                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, -1L, url, method, data, true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            try {
                                                isPerforinOnCLickAutoSearch = false;
                                                final List<SearchSuggestionModel> searchSuggestionModelList = new ArrayList<>();
                                                final JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                                JSONArray elements = jsonObjectData.getJSONArray("elements");
                                                for (int i = 0; i < elements.length(); i++) {
                                                    JSONObject gradeList = elements.getJSONObject(i);
                                                    String title = gradeList.getString("title");
                                                    String subtitle = gradeList.getString("subtitle");
                                                    String imgUrl = gradeList.getString("imgurl");
                                                    String select = gradeList.getString("select");
                                                    // The helper sent with the request comes back on the
                                                    // result. Each suggestion then carries the widget's
                                                    // ONCLICKURL and ID, and a tap on it can call
                                                    // handleOnClickURL.
                                                    searchSuggestionModelList.add(result.getApiLocalHelper() != null ? new SearchSuggestionModel(title, subtitle, imgUrl, select, result.getApiLocalHelper().getOnClickUrl(), result.getApiLocalHelper().getOnClickId()) : new SearchSuggestionModel(title, subtitle, imgUrl, select));
                                                }
                                                if (autoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    autoCompleteTextViewMapping.remove(view.getId());
                                                }
                                                // autoCompleteTextViewMapping must exist before the
                                                // first response arrives. It keeps the latest raw
                                                // response per view id.
                                                autoCompleteTextViewMapping.put(view.getId(), jsonObject);
                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModelList);
                                                ((CustomAutoCompleteTextView) view).setAdapter(adapter);
                                                if (!((CustomAutoCompleteTextView) view).isPopupShowing()) {
                                                    ((CustomAutoCompleteTextView) view).showDropDown();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            isPerforinOnCLickAutoSearch = false;
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };
                            ((CustomAutoCompleteTextView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    ((CustomAutoCompleteTextView) view).setError(null);
                                    if (parent.getAdapter() != null) {
                                        SearchSuggestionModel selectedSuggesionModel = ((SearchSuggestionModel) parent.getAdapter().getItem(position));
                                        // The tag holds the chosen suggestion's select key. Typing
                                        // sets it back to null, so a non-null tag means a
                                        // suggestion is currently chosen.
                                        String selectIdKey = selectedSuggesionModel.getSelect();
                                        ((CustomAutoCompleteTextView) view).setTag(selectIdKey);
                                        ((CustomAutoCompleteTextView) view).setSearchSuggestionModel(selectedSuggesionModel);
                                        if (selectedSuggesionModel.getOnClickUrl() != null && selectedSuggesionModel.getOnClickId() != null) {
                                            handleOnClickURL(selectedSuggesionModel.getOnClickUrl(), selectedSuggesionModel.getOnClickId(), itemView);
                                        }
                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(view);
                                        }
                                    }
                                    // A pending debounced search is cancelled once a suggestion is
                                    // picked.
                                    handler.removeCallbacks(runnableCode);
                                }
                            });

                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                                ((CustomAutoCompleteTextView) view).addTextChangedListener(new MyTextWatcher((CustomAutoCompleteTextView) view) {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        getParentView().setError(null);
                                        // The first text change after setup is swallowed: it only
                                        // sets the flag, and it does not clear the selection or
                                        // start a search.
                                        if (getParentView().isPerformInitialAutoSearch()) {
                                            getParentView().setSearchSuggestionModel(null);
                                        } else {
                                            getParentView().setPerformInitialAutoSearch(true);
                                            return;
                                        }
                                        // A text change caused by picking a suggestion must not
                                        // start a new search.
                                        if (getParentView().isPerformingCompletion()) {
                                            return;
                                        }
                                        String enteredSearchQuery = s.toString();
                                        handler.removeCallbacks(runnableCode);
                                        if (enteredSearchQuery.trim().length() > 1) {
                                            try {
                                                JSONObject jsonObject;
                                                if (getParentView().getJsonData() != null) {
                                                    jsonObject = getParentView().getJsonData();
                                                } else {
                                                    jsonObject = new JSONObject();
                                                }
                                                jsonObject.put("searchQuery", enteredSearchQuery);
                                                getParentView().setJsonData(jsonObject);
                                                handler.postDelayed(runnableCode, 1000);
                                                if (!isTyping)
                                                    isTyping = true;
                                                // The tag is cleared on any typed change, so old
                                                // select keys do not outlive an edit.
                                                getParentView().setTag(null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {

                                            getParentView().setTag(null);
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            try {
                                                JSONObject jsonObject;
                                                if (((CustomAutoCompleteTextView) v).getJsonData() != null) {
                                                    jsonObject = ((CustomAutoCompleteTextView) v).getJsonData();
                                                } else {
                                                    jsonObject = new JSONObject();
                                                }
                                                jsonObject.put("searchQuery", "");
                                                // When typing is not allowed, focus and click
                                                // searches ask for the full list through sendAll.
                                                if (!((CustomAutoCompleteTextView) v).isTypingAllowed())
                                                    jsonObject.put("sendAll", true);
                                                ((CustomAutoCompleteTextView) v).setJsonData(jsonObject);
                                                // Focus and click searches start after 100 ms rather
                                                // than the 1000 ms used for typing.
                                                handler.postDelayed(runnableCode, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!isPerforinOnCLickAutoSearch) {
                                            try {
                                                isPerforinOnCLickAutoSearch = true;
                                                try {
                                                    JSONObject jsonObject;
                                                    if (((CustomAutoCompleteTextView) v).getJsonData() != null) {
                                                        jsonObject = ((CustomAutoCompleteTextView) v).getJsonData();
                                                    } else {
                                                        jsonObject = new JSONObject();
                                                    }
                                                    jsonObject.put("searchQuery", "");
                                                    if (!((CustomAutoCompleteTextView) v).isTypingAllowed())
                                                        jsonObject.put("sendAll", true);
                                                    ((CustomAutoCompleteTextView) v).setJsonData(jsonObject);
                                                    handler.postDelayed(runnableCode, 100);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.e("TwigMe", "JSON syntax error");
                            e.printStackTrace();
                        }
                    }

                    break;
                case "WIDTH":
                    // WIDTH gives a rating bar wrap-content size with 3 dp margins, whatever the
                    // value.
                    if (isRatingBar) {
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parms.setMargins((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));
                        ((RatingBar) view).setLayoutParams(parms);
                    }
                    break;
                case "MAX":
                    // MAX must be a whole number. It sets both the star count and the maximum
                    // rating.
                    if (isRatingBar) {
                        ((RatingBar) view).setMax(Integer.parseInt(value));
                        ((RatingBar) view).setNumStars(Integer.parseInt(value));
                    }
                    break;
                case "ID":
                    if (view instanceof RTEditText) ((RTEditText) view).setSingleLine(false);
                    // The view id is the hash of the widget's id string, so two widgets with the
                    // same id string get the same view id. Custom edit texts also keep the raw
                    // string as their tag.
                    view.setId(value.hashCode());
                    if (view instanceof CustomEditText) {
                        ((CustomEditText) view).setTag(value);
                    }
                    break;
                case "SEND_WIDGETS_VALUE":
                    // SEND_WIDGETS_VALUE lists the widgets whose current values are added to each
                    // search request.
                    if (view instanceof CustomAutoCompleteTextView) ((CustomAutoCompleteTextView) view).setSendOtherWidgetsValue(values);
                    else if (view instanceof ContactsCompletionView) ((ContactsCompletionView) view).setSendOtherWidgetsValue(values);
                    break;
                case "BACKGROUDCOLOR":
                    if (view instanceof MultiChoiceListLayout) {
                        try {
                            ((MultiChoiceListLayout) view).setBackgroundColor(Color.parseColor(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "SELECTALL":
                    if (view instanceof CheckBox) {
                        CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged afterOnCheckBoxChanged = new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {
                            @Override
                            public void afterOnCheckChanged(String onclickurl, String[] ids, View view, boolean isChecked) {
                                // SELECTALL values list the check boxes switched together with
                                // this one.
                                handleSelectAll(ids, isChecked);
                            }
                            @Override
                            public void afterOnCheckChanged(String onclickurl, String id, View view, boolean isChecked) { }
                        };
                        CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener = new CheckBoxOnCheckedChangeListener(this, thisActivity, values, view, afterOnCheckBoxChanged);
                        ((CheckBox) view).setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                    }
                    break;
                case "MULTI_UPLOAD_ENABLED":
                    // Only the exact lowercase "true" turns multi-upload on.
                    if (view instanceof UploadFileWidget && "true".equals(value)) {
                        ((UploadFileWidget) view).setMultiUploadEnabled(true);
                    }
                    break;
                case "MAX_MULTI_UPLOAD":
                    if (view instanceof UploadFileWidget) {
                        try {
                            ((UploadFileWidget) view).setMaxMultiUpload(Integer.parseInt(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "UPLOAD_TO_API_FIRST":
                    if (view instanceof UploadFileWidget && "true".equals(value)) {
                        ((UploadFileWidget) view).setUpload_to_api_first(true);
                    }
                    break;
                case "UPLOAD_URL":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_url(value);
                    }
                    break;
                case "UPLOAD_HTTP_METHOD":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_http_method(value);
                    }
                    break;
                case "UPLOAD_JSON_DATA":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_json_data(value);
                    }
                    break;
                case "WIDGET_HELP":
                    if (view instanceof CustomEditText) {
                        // With blank help text no info icon is added.
                        if (value == null || value.trim().length() == 0) break;
                        ((CustomEditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_info_outline, 0);
                        ((CustomEditText) view).setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                            @Override
                            public void onClick(DrawablePosition target) {
                                switch (target) {
                                    case RIGHT:
                                        CustomInformationDialog customInformationDialog = new CustomInformationDialog(InteractionActivity.this, value);
                                        customInformationDialog.setCancelable(true);
                                        WindowManager.LayoutParams lpWindow = customInformationDialog.getWindow().getAttributes();
                                        // The help dialog dims the screen behind it to 75 %.
                                        lpWindow.dimAmount = 0.75f;
                                        customInformationDialog.getWindow().setAttributes(lpWindow);
                                        customInformationDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                        customInformationDialog.show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    break;
            }
        }
        // When no DEFAULT property ran, the auto-saved value for this row is applied anyway,
        // whatever forBetweenScreen is. defaultApplied stops the value from being applied twice.
        if (!defaultApplied) {
            if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                if ((checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), rowIndex))) {
                    if(getPropertyOfWidget(widgetProperties, "id") != null && getPropertyOfWidget(widgetProperties, "id").equals("288878")) {
                        Log.e("TwigMe", "INside");
                    }
                    setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), rowIndex, widgetId), widgetProperties);
                }
            }
        }

        // Show or hide the widget depending on whether its label is in the show-by-default list
        if (inputWidgetDataSource.getInteractionAttributes() != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault.size() > 0) {
            boolean shouldShowDefault = false;
            if (containerLayout instanceof ExpandableLinearLayout) {
                // Widgets inside an ExpandableLinearLayout leave here, so they keep their
                // visibility and get none of the listeners below.
                return;
            }
            for (String widgetLabelToShowDefault : inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault) {
                if (widgetLabelToShowDefault == null) continue;
                // A widget without a label is never in the list and ends up hidden.
                String label = getPropertyOfWidget(widgetProperties, "label");//If label is not present then ignore it
                if (label == null) continue;
                if (widgetLabelToShowDefault.equals(label)) {
                    shouldShowDefault = true;
                    break;
                }
            }
            if (shouldShowDefault) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
            // With a non-empty show-default list, radio groups, check boxes and rating bars get
            // change listeners with no URL.
            if (view instanceof RadioGroup) {
                setOnRadioChangeListener(view, null, null);
            } else if (view instanceof CheckBox) {
                setOnCheckChangeListener(view, null, null);
            } else if (isRatingBar) {
                setOnRatingChangeListener(((RatingBar) view));
            }
        }
    }

    private void setOnRadioChangeListener(View view, final String id,
                                          InputWidgetDataModel.WidgetProperties[] widgetPropertiesArray) {

        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(widgetPropertiesArray), id, view, new RadioGroupOnCheckedChangeListener.AfterOnRadioCheckChanged() {
            @Override
            public void afterOnCheckChanged(String parentId, String actionButtonToAction, View changedView, int radioIndex) {

                if (actionButtonToAction != null) {
                    handleOnClickURL(actionButtonToAction, parentId, changedView);
                }
                // An empty map means no table card views are tracked, so the upfront update is
                // skipped.
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(changedView);
                if (getWidgetDependency() != null) {
                    // The dependency is evaluated on the group this listener was registered on.
                    int radioButtonID = ((RadioGroup) view).getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) ((RadioGroup) view)
                            .findViewById(radioButtonID);
                    // The dependency value is the checked button's label text, not its index.
                    performWidgetDependency(radioButton.getText().toString(), view, false);
                }
            }
        });

        ((RadioGroup) view).setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void setOnCheckChangeListener(View view, final String id,
                                          InputWidgetDataModel.WidgetProperties[] widgetPropertiesArray) {


        CheckBoxOnCheckedChangeListener onCheckedChangeListener = new CheckBoxOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(widgetPropertiesArray), id, view, new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {


            @Override
            public void afterOnCheckChanged(String parentId, String actionButtonToOpen, View view, boolean selectedCheckBoxIndex) {

                if (actionButtonToOpen != null) {
                    handleOnClickURL(actionButtonToOpen, parentId, view);
                }
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);
                if (getWidgetDependency() != null) {
                    // The boolean becomes "true" or "false", which is what dependency values for a
                    // checkbox are compared against.
                    performWidgetDependency(String.valueOf(selectedCheckBoxIndex), view, false);
                }
            }

            @Override
            public void afterOnCheckChanged(String parentId, String[] actionButtonToOpen, View view, boolean selectedCheckBoxIndex) {

            }
        });

        ((CheckBox) view).setOnCheckedChangeListener(onCheckedChangeListener);

    }

    private void setOnRatingChangeListener(RatingBar ratingBar) {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(ratingBar);
                if (getWidgetDependency() != null) {
                    // The rating is passed as float text, so 4 stars becomes "4.0" and 3.5 stays
                    // "3.5"; dependency values must use that form.
                    performWidgetDependency(String.valueOf(rating), ratingBar, false);
                }
            }
        });
    }

    private void submitPasswordReset() {

        Utils.hideKeyboard(this);

        // The reset runs only from OK; dismissing the dialog sends nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitActionPasswordReset();
                }
            });

            alertDialog.show();
        } else {
            submitActionPasswordReset();
        }
    }

    private void submitActionPasswordReset() {

        switch (inputWidgetDataSource.actionType) {

            // Only the "INPUT" action type is handled; any other type does nothing.
            case "INPUT":
                // Reset Password

                if (isInputValid()) {

                    //here we update JSONObject if widget is type
                    //EditView
                    getAllInputValues(false);

                    showScanProgress(true);
                    // The body is serialized here, so getAllInputValues must run before this call.
                    TwigmeAPI.fetch_for_dummy_user(InteractionActivity.this, inputWidgetDataSource.actionUrl, inputWidgetDataSource.method,
                            jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {

                                @Override
                                public void success(TwigmeAPI.CallResult result) {

                                    Intent intent = new Intent();
                                    intent.putExtra("result", result.getResponseText());

                                    String responseText = result.getResponseText();

                                    boolean bRefresh = false;
                                    try {
                                        // This local parses the response and hides the jsonObject
                                        // field, which still holds the request body.
                                        JSONObject jsonObject = new JSONObject(responseText);

                                        if (jsonObject.has("refresh"))
                                            bRefresh = jsonObject.getBoolean("refresh");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Any successful response leads to SplashActivity, even when
                                    // the response is not JSON, and this screen is finished so
                                    // Back does not return to it.
                                    Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void failure(TwigmeAPI.CallResult result) {
                                    // Hiding progress on failure lets the user edit and submit
                                    // again.
                                    showScanProgress(false);
                                    // Concatenating with "" turns a null failure message into the
                                    // text "null" instead of passing null on.
                                    Utils.showToast(thisActivity, result.getFailureMessage() + "");
                                    Log.i("Interaction", result.getFailureMessage() + "");
                                }
                            });
                } else {
                    String validationErrorMessage = getInputValidationErrorMessage();
                    // Messages longer than 300 characters are cut to the first 299, so a
                    // 350-character message shows characters 0 to 298; a message of exactly 300 is
                    // shown whole.
                    if (validationErrorMessage.length() > 300) {
                        Utils.showToast(this, validationErrorMessage.substring(0, 299));
                    } else {
                        Utils.showToast(this, validationErrorMessage);
                    }
                    showScanProgress(false);

                }

                break;
        }
    }

    private void openImageIntent(String imageType, String fieldId) {
        // Determine Uri of camera image to save.


        final File root = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + Constants.APP_NAME + File.separator);
        // mkdirs also returns false when the directory already exists, so a false result is only
        // logged and the path is used either way.
        boolean ret = root.mkdirs();
        if (ret == false) {
            Log.i("INTERACTION", "Unable to create directory. Either it exists or no SD card or no permissions.");
        }
        final String fname = Utils.getUniqueImageFilename("jpg");
        final File sdImageMainDirectory = new File(root, fname);
        // Kept on the activity because the camera writes to this file after this method returns.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera app, so each shows as its own entry in the chooser and
        // all of them write to the same outputFileUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(imageType);
        // EXTRA_ALLOW_MULTIPLE exists only from API 18, so older devices get single selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        chooserIntent.putExtra("id", fieldId);
        // The result comes back through onActivityResult with request code 911, and the handler
        // has to check that same value.
        startActivityForResult(chooserIntent, 911);
    }

    /**
     * Finishes the current activity.
     *
     * @param v view on which click is performed
     */
    public void finishActivity(View v) {
        finish();
    }

    private void saveAsDraft() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.areYouSureSaveDraft));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Draft saving uses the same submitAction path as submit and differs only in the
                // first argument.
                submitAction(true, false);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    public void submit() {

        Utils.hideKeyboard(this);

        // The submission runs only from OK; dismissing the dialog sends nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitAction(false, false);

                }
            });

            alertDialog.show();
        } else {
            submitAction(false, false);
        }
    }

    /**
     * isDraft skips input validation and adds "&draft=1", but only when a context user tag is set.
     * refetchSameScreen matters only on the plain INPUT submit without RTE images.
     */
    public void submitAction(boolean isDraft, final boolean refetchSameScreen) {

        // Reset from the data source on each call so that repeated submits do not stack
        // users/draft parameters.
        current_actionUrl = inputWidgetDataSource.actionUrl;

        if (curr_context_Usertagid != null) {

            try {

                JSONObject contxtUserJsonObject = new JSONObject();
                contxtUserJsonObject.put("selected", curr_context_Usertagid);


                Uri parsedUri = Uri.parse(current_actionUrl);

                Set<String> arg = parsedUri.getQueryParameterNames();

                // Picks "?" or "&" depending on whether the URL already has a query. For example,
                // "/form" becomes "/form?users={"selected":"T1"}", while "/form?a=1" gets
                // "&users=..." instead. The JSON is appended as-is.
                if (arg.size() == 0) {

                    current_actionUrl = current_actionUrl.concat("?users=").concat(contxtUserJsonObject.toString());

                } else {

                    current_actionUrl = current_actionUrl.concat("&users=").concat(contxtUserJsonObject.toString());
                }


                // Always uses "&", which is valid because users= has just been appended.
                if(isDraft){
                    current_actionUrl = current_actionUrl.concat("&draft=1");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        // Only these three action types are handled; any other value does nothing. FETCH does
        // nothing here either.
        switch (inputWidgetDataSource.actionType) {

            case "FETCH": {
                break;
            }
            case "INPUT_FETCH": {
                if (!isDraft && !isInputValid()) {
                    String errorMessage = getInputValidationErrorMessage();
                    // Long messages are cut to their first 299 characters. For example, a
                    // 450-character message shows characters 0 through 298.
                    if (errorMessage.length() > 300)
                        Utils.showToast(this, errorMessage.substring(0, 299));
                    else
                        Utils.showToast(this, errorMessage);
                } else {

                    showScanProgress(true);
                    // Must run before the request because jsonObject.toString() is taken as the
                    // body.
                    getAllInputValues(false);
                    TwigmeAPI.fetch(this, current_actionUrl, "POST", jsonObject.toString(),
                            false, new TwigmeAPI.IAPICallback() {
                                @Override
                                public void success(TwigmeAPI.CallResult callResult) {
                                    Intent intent = new Intent();
                                    // Returns the data source's URL, not current_actionUrl, so the
                                    // caller never sees the added users/draft parameters.
                                    intent.putExtra("url", inputWidgetDataSource.actionUrl);
                                    intent.putExtra("method", "POST");
                                    intent.putExtra("jsondata", jsonObject.toString());
                                    intent.putExtra("result", callResult.getResponseText());
                                    // The flag is set only when the response is JSON with both
                                    // "url" and "method". A parse failure just leaves it out.
                                    if (inputWidgetDataSource.isSubmitFetch()) {
                                        try {
                                            JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                            if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                intent.putExtra("submitFetch", true);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void failure(TwigmeAPI.CallResult callResult) {
                                    showScanProgress(false);
                                    // A timeout, when the constant enables it, is reported as
                                    // "request received" rather than as an error.
                                    if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && callResult.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
                                        showReqestReceivedPopUp();
                                    } else {
                                        Utils.showToast(thisActivity, ""
                                                + callResult.getFailureMessage());
                                    }
                                }
                            });
                }
                break;
            }
            case "INPUT": {
                if (!isDraft && !isInputValid()) {
                        String errorMessage = getInputValidationErrorMessage();
                        if (errorMessage.length() > 300)
                            Utils.showToast(this, errorMessage.substring(0, 299));
                        else
                            Utils.showToast(this, errorMessage);
                        // Unlike INPUT_FETCH, this path also hides any progress indicator after a
                        // validation failure.
                        showScanProgress(false);

                } else {

                    if (isGetLocationOnSubmit) {

                        // If location has not been captured yet, this triggers capture and stops.
                        // Nothing is sent until submitAction runs again.
                        if (getLocationOnSubmitLocationCaptureWidget != null && !getLocationOnSubmitLocationCaptureWidget.isLocationGotOnFormSubmit()) {
                            getLocationOnSubmitLocationCaptureWidget.locationCaptureBtn.performClick();
                            return;
                        }
                    }
                    getAllInputValues(false);


                    // One request per image. Each one carries the full form body plus that image's
                    // media fields.
                    if (multipleApirequest == true) {


                        try {

                            final TextView tv = new TextView(this);
                            tv.setText("Uploading 1 of " + multipleImages.size() + " images");
                            TableRow row = new TableRow(this);
                            row.setLayoutParams(new TableRow.LayoutParams());
                            row.addView(tv);
                            tl.addView(row);


                            // Counts successful uploads only. The activity finishes when this
                            // reaches the image count.
                            numImagesUpoadDownload = 0;
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setTitle("Uploading Images");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(numImagesUpoadDownload);
                            progressDialog.setMax(multipleImages.size());
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The user cannot dismiss the dialog. It closes only on the last
                            // success or on any failure.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            for (int i = 0; i < multipleImages.size(); i++) {

                                numImages = i;

                                JSONObject imageJson = multipleImages.get(i);


                                // A caption is sent only when captions are enabled. Otherwise no
                                // media_caption key is set in this loop.
                                if (isImageUploadWithCation) {
                                    jsonObject.put("media_caption", imageJson.get("media_caption"));
                                }

                                jsonObject.put("media_type", imageJson.get("media_type"));
                                jsonObject.put("media_ext", imageJson.get("media_ext"));
                                jsonObject.put("media_size", imageJson.get("media_size"));
                                String s = imageJson.get("media").toString();
                                // For ASCII content such as Base64 text, this byte round trip
                                // leaves the string unchanged.
                                jsonObject.put("media", new String(s.getBytes(), "UTF-8"));


                                jsonObject.put("media_compressed", imageJson.get("media_compressed"));

                                // The body is serialized at this point, so this request keeps
                                // image i's fields even after the next pass overwrites them.
                                TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult callResult) {


                                        // A single failed upload means this count never reaches
                                        // the total, so the activity stays open after that
                                        // failure.
                                        numImagesUpoadDownload++;

                                        progressDialog.setProgress(numImagesUpoadDownload);


                                        // every image has been uploaded
                                        if (numImagesUpoadDownload == multipleImages.size()) {

                                            progressDialog.dismiss();
                                            Intent intent = new Intent();

                                            // Only the response to the request that completes the
                                            // count is returned.
                                            intent.putExtra("result", callResult.getResponseText());
                                            if (inputWidgetDataSource.isSubmitFetch()) {
                                                try {
                                                    JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                                    if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                        intent.putExtra("submitFetch", true);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            // Shows numImages + 1, and numImages is whatever the
                                            // loop last stored in it.
                                            String text = "Uploading " + (numImages + 1) + " of " + multipleImages.size() + " images.";
                                            tv.setText(text);
                                        }
                                    }


                                    @Override
                                    public void failure(TwigmeAPI.CallResult callResult) {

                                        Utils.showToast(thisActivity, "" + callResult.getFailureMessage());


                                        Log.i("Interaction", callResult.getFailureMessage() + "");

                                        // Requests that were already issued are not cancelled, and
                                        // their success callbacks still update the count.
                                        progressDialog.dismiss();
                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.e("INTERACTION", e.getMessage()+"");
                        }


                    } else {


                        multipleRTEImagesUpload = new HashMap<>();


                        boolean isRTEImageAvailable = false;


                        // HashMap iteration order is unspecified, so the image order across
                        // editors does not follow the layout.
                        Set set = viewWidgetPropertiesMap.entrySet();
                        Iterator iterator = set.iterator();

                        while (iterator.hasNext()) {

                            String absolutePath = null;
                            RTImage rteImage1;
                            Map.Entry mapEntry = (Map.Entry) iterator.next();

                            View view = (View) mapEntry.getKey();

                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = (Map<String, InputWidgetDataModel.WidgetProperties>) mapEntry.getValue();

                            if (view instanceof RTEditText) {

                                try {

                                    RTText plainText = ((RTEditText) view).getRichText(RTFormat.HTML);
                                    // Fetches the text again in the format just obtained (HTML),
                                    // and the cast requires an RTHtml back in order to list its
                                    // images.
                                    RTHtml rtHtml1 = (RTHtml) ((RTEditText) view).getRichText(plainText.getFormat());

                                    List<RTImage> imageList = rtHtml1.getImages();

                                    // Editors without images leave isRTEImageAvailable unchanged.
                                    if (imageList.size() > 0) {

                                        for (int i = 0; i < imageList.size(); i++) {

                                            try {

                                                rteImage1 = imageList.get(i);
                                                absolutePath = rteImage1.getFilePath(RTFormat.HTML);


                                                // A file that cannot be decoded gives null. compress
                                                // then throws, and the inner catch skips only that
                                                // image.
                                                Bitmap bm = BitmapFactory.decodeFile(absolutePath);


                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();


                                                // Every image is re-encoded as JPEG at quality 100,
                                                // whatever its source format.
                                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);


                                                byte[] imageBytes = baos.toByteArray();

                                                // Base64.DEFAULT wraps its output with line breaks.
                                                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                                String str = encodedImage;
                                                String encodedImage1 = new String(str.getBytes(), "UTF-8");


                                                JSONObject imageJson = new JSONObject();
                                                imageJson.put("media_type", "image/*");
                                                imageJson.put("media_ext", rteImage1.getFileExtension());
                                                imageJson.put("media_size", rteImage1.getSize());

                                                imageJson.put("media", encodedImage1);

                                                imageJson.put("media_local_path", rteImage1.getFilePath(RTFormat.HTML));
                                                // Left empty here because no remote path exists yet
                                                // at this stage.
                                                imageJson.put("media_remote_path", "");
                                                imageJson.put("media_name", rteImage1.getFileName());
                                                // Ties the image to its editor. If the "id" property
                                                // is missing, this throws and the image is skipped.
                                                imageJson.put("rte_id", widgetPropertiesMap.get("id").getValue().toString());


                                                multipleRTEImagesUpload.put(multipleRTEImagesUpload.size(), imageJson);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Set once images have reached the map. When every one of
                                        // them failed, none did, and the form is sent directly.
                                        isRTEImageAvailable = multipleRTEImagesUpload.size() > 0;

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // With no RTE images the form is sent directly. Otherwise
                        // compressAndUploadRTEImages takes over.
                        if (!isRTEImageAvailable) {

                            // Runs again after the RTE scan, so jsonObject holds the current field
                            // values.
                            getAllInputValues(false);

                            showScanProgress(true);

                            if(inputWidgetDataSource.getSubmitType() != null) {
                                // Hands the collected values back to the caller without any
                                // network request.
                                if (inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("tableId", inputWidgetDataSource.getTableId());
                                    intent.putExtra("tableCardId", inputWidgetDataSource.getTableCardId());
                                    intent.putExtra("fromTableType", inputWidgetDataSource.getFromTableType());
                                    intent.putExtra("result", jsonObject.toString());

                                    Log.e("TwigMe", jsonObject != null ? jsonObject.toString() : "result is null");

                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                            }


                            // Offline submits are stored locally and sent later by the sync
                            // service. The activity finishes without waiting.
                            if (offlineMode && clickedCardId != null) {
                                OfflineDbHelper offlineDbHelper = null;
                                try {
                                    offlineDbHelper = new OfflineDbHelper(InteractionActivity.this);
                                    offlineDbHelper.open();
                                    offlineDbHelper.setOfflineCardInteractionData(clickedCardId, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString());
                                    offlineDbHelper.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block closes the helper even when storing
                                    // throws.
                                    if (offlineDbHelper != null)
                                        offlineDbHelper.close();

                                }

                                Utils.showToast(this, getResources().getString(R.string.formSubmittedInOfflineMode));
                                Utils.startCardInteractionDataSynService(getApplicationContext());


                                Intent i = new Intent();
                                i.putExtra("offlineMode", offlineMode);
                                i.putExtra("clickedCardId", clickedCardId);
                                i.putExtra("tableRowID", inputWidgetDataSource.getTableId());

                                if (apiContext != null)
                                    i.putExtra("apiContext", apiContext);
                                Log.e("TwigMe", jsonObject != null ? jsonObject.toString() : "result is null");

                                setResult(RESULT_OK, i);
                                finish();
                                return;
                            }


                            // Toasts from the helper are switched off; failure() reports errors
                            // instead.
                            final APILocalHelper apiLocalHelper = new APILocalHelper();
                            apiLocalHelper.setShowToastMessage(false);
                            TwigmeAPI.fetch(this, System.currentTimeMillis(), current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(),
                                    false, apiLocalHelper, new TwigmeAPI.IAPICallback() {

                                        @Override
                                        public void success(TwigmeAPI.CallResult callResult) {
                                            // The autosaved draft is discarded only once the
                                            // server has accepted the submit.
                                            AutoSaveInteractionLocal.stopAutoSave();
                                            AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());

                                            String response = callResult.getResponseText();
                                            boolean refreshOnSubmit = false;
                                            String cardId = null;
                                            try {
                                                // This local jsonObject shadows the request-body
                                                // field. A parse failure leaves refresh false and
                                                // cardId null.
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.has("refresh"))
                                                    refreshOnSubmit = jsonObject.getBoolean("refresh");

                                                if (jsonObject.has("cardid")) {
                                                    cardId = jsonObject.getString("cardid");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            boolean finalRefreshOnSubmit = refreshOnSubmit;
                                            if (refetchSameScreen) {
                                                // Reloads the same form; cardId may be null if the
                                                // response had none.
                                                refetchAndShowSameForm(cardId);
                                            } else {
                                                // In do-not-wait mode the activity has already
                                                // finished below, so the response is ignored.
                                                if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                    return;
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("result", callResult.getResponseText());
                                                    intent.putExtra("refresh", finalRefreshOnSubmit);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(callResult.getResponseText());
                                                        if(jsonObject.has("data")) {
                                                            if (jsonObject.getJSONObject("data").has("otp_verify")) {
                                                                intent.putExtra("otp_verify", jsonObject.getJSONObject("data").getString("otp_verify"));

                                                            }

                                                            // A modal popup keeps the activity open, and no
                                                            // result is set.
                                                            if (jsonObject.getJSONObject("data").has("modalPopup")) {
                                                                customModalDialog = new CustomModalDialog(InteractionActivity.this,jsonObject.getJSONObject("data").getString("modalPopup"));
                                                                customModalDialog.setCancelable(false);

                                                                WindowManager.LayoutParams lpWindow = customModalDialog.getWindow().getAttributes();
                                                                lpWindow.dimAmount = 0.75f;
                                                                customModalDialog.getWindow().setAttributes(lpWindow);
                                                                customModalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                                                customModalDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                                                                customModalDialog.show();
                                                                showScanProgress(false);
                                                                return;
                                                            }
                                                        }

                                                        if (inputWidgetDataSource.isSubmitFetch()) {
                                                            try {
                                                                JSONObject submitFetchJson = new JSONObject(callResult.getResponseText());
                                                                if (submitFetchJson.has("url") && submitFetchJson.has("method"))
                                                                    intent.putExtra("submitFetch", true);

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        setResult(RESULT_OK, intent);
                                                        finish();

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Utils.showToast(getApplicationContext(), null);
                                                    }
                                                }
                                            }
                                            showScanProgress(false);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult callResult) {
                                            showScanProgress(false);
                                            Log.i("Interaction", callResult.getFailureMessage() + "");
                                            if (refetchSameScreen) {
                                                Utils.showToast(thisActivity, ""
                                                        + callResult.getFailureMessage());
                                            } else {
                                                if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && callResult.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {

                                                    // A timeout is treated as a submit the server
                                                    // probably received, so the autosaved draft is
                                                    // dropped as well.
                                                    AutoSaveInteractionLocal.stopAutoSave();
                                                    AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());


                                                    if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                        //Nothing to do...
                                                    } else {
                                                        showReqestReceivedPopUp();
                                                    }
                                                } else {

                                                    if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                                        //Nothing to do...
                                                    } else {
                                                        Utils.showToast(thisActivity, ""
                                                                + callResult.getFailureMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );

                            // Do-not-wait finishes right after issuing the request. It returns an
                            // empty result with refresh set to true, and the callbacks return
                            // early when the response arrives.
                            if (!refetchSameScreen) {


                                //Do Not Wait For Response
                                if (apiContext != null && apiContext.isSubmitFormAndDoNotWait()) {
                                    if (apiContext.getSubmitFormAndDoNotWaitMessage() != null) {
                                        Utils.showToast(this, apiContext.getSubmitFormAndDoNotWaitMessage());
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "");
                                    intent.putExtra("refresh", true);

                                    // apiContext is passed back only when the caller is meant to
                                    // step back two screens.
                                    if (apiContext.isOnFormSubmitGetTwoScreenBack())
                                        intent.putExtra("apiContext", apiContext);

                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        } else {
                            // Uploads the images collected in multipleRTEImagesUpload instead of
                            // sending the form here.
                            compressAndUploadRTEImages();
                        }
                    }
                }


                break;
            }

        }
    }

    /**
     * Show confirmation popup
     */
    private void showReqestReceivedPopUp() {
        // The dialog cannot be dismissed by back or an outside touch. OK is the only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.requestReceived));
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes the activity once the user has acknowledged the request.
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the nested object for a dotted "position" path. Only the first two segments are read
     * at each level, and the text after the first dot goes to the recursive call. For
     * "address.city", the view's value is written into parent's "city" child, which is created if
     * absent, and returned under "city" in the object stored at parent's "address", or in a new
     * object. Returns null if a JSONException occurs.
     */
    public JSONObject getPositionJsonObject(String value, JSONObject parent, View view, Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap, boolean isFromDataTable) {
        try {
            if (value.contains(".")) {
                String[] splitValue = value.split("\\.");
                JSONObject childObject;
                if(parent.has(splitValue[1])) {
                    childObject = parent.getJSONObject(splitValue[1]);
                } else {
                    childObject = new JSONObject();
                }
                JSONObject retObj = getPositionJsonObject(value.substring(value.indexOf(".") + 1), childObject, view, stringWidgetPropertiesMap, isFromDataTable);
                JSONObject jsonObject;
                if(parent.has(splitValue[0])) {
                    jsonObject = parent.getJSONObject(splitValue[0]);
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(splitValue[1], retObj);
                return jsonObject;
            } else {
                // Only reached for a segment without a dot, where the value is finally written.
                if(parent == null) {
                    parent = new JSONObject();
                }
                setValue(view, stringWidgetPropertiesMap, parent, isFromDataTable);
                return parent;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get all the input values in json format.
     */
    private JSONObject getAllInputValues(boolean isFromDataTable) {
        // jsonObject is a field, so keys from earlier calls stay and only the same keys are
        // overwritten.
        try {
            // Current local time is formatted, then converted to UTC with the same pattern for
            // input and output.
            jsonObject.put("submitDateFromApp", Utils.convertDateTimeUTC(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                    new Date()), "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss"));

            // "saveOffline" is only ever set to true here. It is not written when offline mode is
            // off.
            if (offlineMode) {
                jsonObject.put("saveOffline", true);
            }

            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                View keyView = entry.getKey();
                Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap = entry.getValue();
                // For INTERACTION_TO_INTERACTION submits, autocomplete views write at the top
                // level and their "position" is ignored.
                if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && keyView instanceof CustomAutoCompleteTextView) {
                    setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                } else {
                    getInputValuesForView(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getInputValuesForView(View keyView, Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap, JSONObject jsonObject, boolean isFromDataTable) {
        try {
            InputWidgetDataModel.WidgetProperties widgetPropertiesModel = stringWidgetPropertiesMap.get("position");
            if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && keyView instanceof CustomAutoCompleteTextView) {
                setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
            } else {
                if (widgetPropertiesModel != null && widgetPropertiesModel.getValue() != null) {
                    String value = widgetPropertiesModel.getValue();
                    if (value.contains(".")) {
                        String firstPart = value.substring(0, value.indexOf("."));
                        JSONObject parentJsonObject;
                        if (jsonObject.has(firstPart)) {
                            parentJsonObject = jsonObject.getJSONObject(firstPart);
                        } else {
                            parentJsonObject = new JSONObject();
                        }

                        JSONObject parentObject = getPositionJsonObject(value, parentJsonObject, keyView, stringWidgetPropertiesMap, isFromDataTable);

                        // Copies the keys already stored under firstPart into the rebuilt object,
                        // so values written earlier by other views with the same prefix are kept.
                        Iterator<String> keys = parentJsonObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                parentObject.put(key, parentJsonObject.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        jsonObject.put(firstPart, parentObject);
                    } else {
                        // Without a dot the value goes into an object stored under the position
                        // key itself. An existing object is reused, so several views with the same
                        // position share it.
                        JSONObject parentJsonObject = null;
                        if (jsonObject.has(value)) {
                            parentJsonObject = jsonObject.getJSONObject(value);
                        }

                        if (parentJsonObject == null) {
                            parentJsonObject = new JSONObject();
                        }

                        setValue(keyView, stringWidgetPropertiesMap, parentJsonObject, isFromDataTable);
                        jsonObject.put(value, parentJsonObject);
                    }
                } else {
                    // Views with no "position" property write straight into the top-level object.
                    setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and whatever was filled in up to that point is returned.
            Log.i("JSONEXCEPTION", e.toString());
        }
        return jsonObject;
    }

    /**
     * Builds a fresh object from only the views whose "id" matches one of inputIds. Ids are the
     * outer loop, so a repeated id processes its views again. Nested paths always pass false for
     * isFromDataTable.
     */
    public JSONObject getSelectedInputValues(String[] inputIds, boolean isFromDataTable) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            for (String inputId : inputIds) {
                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                    View keyView = entry.getKey();
                    Map<String, InputWidgetDataModel.WidgetProperties> stringWidgetPropertiesMap = entry.getValue();
                    // Views without an "id" property are never selected.
                    if (stringWidgetPropertiesMap.get("id") != null && stringWidgetPropertiesMap.get("id").getValue().equals(inputId)) {
                        InputWidgetDataModel.WidgetProperties widgetPropertiesModel = stringWidgetPropertiesMap.get("position");

                        if (widgetPropertiesModel != null && widgetPropertiesModel.getValue() != null) {
                            String value = widgetPropertiesModel.getValue();
                            if (value.contains(".")) {
                                String firstPart = value.substring(0, value.indexOf("."));
                                JSONObject parentJsonObject;
                                if (jsonObject.has(firstPart)) {
                                    parentJsonObject = jsonObject.getJSONObject(firstPart);
                                } else {
                                    parentJsonObject = new JSONObject();
                                }

                                JSONObject parentObject = getPositionJsonObject(value, parentJsonObject, keyView, stringWidgetPropertiesMap, false);

                                Iterator<String> keys = parentJsonObject.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    try {
                                        parentObject.put(key, parentJsonObject.get(key));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                jsonObject.put(firstPart, parentObject);
                            } else {
                                JSONObject parentJsonObject = null;
                                if (jsonObject.has(value)) {
                                    parentJsonObject = jsonObject.getJSONObject(value);
                                }

                                if (parentJsonObject == null) {
                                    parentJsonObject = new JSONObject();
                                }

                                // Outside a data table, a ContactsCompletionView adds the
                                // getSelect value of each selected token to the shared array. The
                                // position key still receives an object, which may be empty.
                                if (isFromDataTable) {
                                    setValue(keyView, stringWidgetPropertiesMap, parentJsonObject, false);
                                } else {
                                    if (keyView instanceof ContactsCompletionView) {
                                        String tokenizedItems = ((ContactsCompletionView) keyView).getText().toString().trim();
                                        List<SearchSuggestionModel> list = ((ContactsCompletionView) keyView).getObjects();
                                        try {
                                            for (SearchSuggestionModel searchSuggestionModel : list) {
                                                jsonArray.put(searchSuggestionModel.getSelect());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                jsonObject.put(value, parentJsonObject);
                            }
                        } else {
                            // With no position, only data-table calls write the view's value into
                            // the top level.
                            if (isFromDataTable) {
                                setValue(keyView, stringWidgetPropertiesMap, jsonObject, isFromDataTable);
                            } else {
                                if (keyView instanceof ContactsCompletionView) {
                                    String tokenizedItems = ((ContactsCompletionView) keyView).getText().toString().trim();
                                    List<SearchSuggestionModel> list = ((ContactsCompletionView) keyView).getObjects();
                                    try {
                                        for (SearchSuggestionModel searchSuggestionModel : list) {
                                            jsonArray.put(searchSuggestionModel.getSelect());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("JSONEXCEPTION", e.toString());
        }
        // Any "arrayOfValues" written by a view is dropped. The key is present only when at least
        // one token was collected.
        if (jsonObject.has("arrayOfValues")) {
            jsonObject.remove("arrayOfValues");
        }
        if (jsonArray.length() > 0) {
            try {
                jsonObject.put("arrayOfValues", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Writes one widget's value into the given jsonObject argument, which hides the field of the
     * same name. isLocaldata selects the form kept on the device (display text, JSON as strings)
     * over the form sent on submit (return values, typed numbers). Branches are tested in order,
     * so a view matching several types takes the first branch. Any exception is logged by the
     * outer catch and can leave the id unwritten.
     */
    public void setValue(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap, JSONObject jsonObject, boolean isLocaldata) {
        try {
            String id = widgetPropertiesMap.get("id").getValue();

            if (view instanceof RTEditText) {
                String text = ((RTEditText) view).getText(RTFormat.HTML).toString();
                RTText rtText = ((RTEditText) view).getRichText(RTFormat.HTML);
                RTHtml localRThtml = (RTHtml) ((RTEditText) view).getRichText(rtText.getFormat());

                if (localRThtml.getImages().size() > 0) {
                    // Keys are read as 0..size-1, so this map must be keyed by consecutive indices
                    // from 0. Only entries whose rte_id matches this editor swap a local image
                    // path for its uploaded remote path in the HTML.
                    for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
                        JSONObject imageObj = multipleRTEImagesUpload.get(i);
                        if (id != null && id.equals(imageObj.get("rte_id"))) {
                            text = text.replace(imageObj.getString("media_local_path"), imageObj.getString("media_remote_path"));
                        }
                    }

                }

                jsonObject.put(id, text);

            } else if (view instanceof ActionButtonFormWidget) {
                jsonObject.put(id, ((ActionButtonFormWidget) view).isWidgetValue());
            } else if (view instanceof DynamicTableInputWidget) {
                JSONArray dataForSave = ((DynamicTableInputWidget) view).getDynamicTableInputWidgetDataForSave(isLocaldata);
                if (dataForSave != null) {
                    jsonObject.put(id, dataForSave);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof ScanWidget) {

                String scannedValue = ((ScanWidget) view).getScannedValue();
                if (scannedValue != null) {
                    jsonObject.put(id, scannedValue);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof UploadFileWidget) {

                // The argument is the negation of isLocaldata, so this widget receives true when
                // the value is being submitted.
                String widgetData = ((UploadFileWidget) view).getFileWidgetData(!isLocaldata);
                if (widgetData != null) {
                    jsonObject.put(id, widgetData);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof LocationCaptureWidget) {

                String widgetData = ((LocationCaptureWidget) view).getLocationTrackWidgetData();
                if (widgetData != null) {
                    jsonObject.put(id, widgetData);
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof FormSearchWidget) {
                JSONArray widgetData = ((FormSearchWidget) view).getFormSearchWidgetData();
                if (widgetData != null) {
                    // Locally the array is stored as its JSON text; on submit it is stored as a
                    // nested array.
                    if (isLocaldata) {
                        jsonObject.put(id, widgetData.toString());
                    } else {
                        jsonObject.put(id, widgetData);
                    }

                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof ContactsCompletionView) {
                /** Create JSONObject and add display object and return object */

                int key = id.hashCode();
                String displayValue = ((ContactsCompletionView) view).getText().toString().trim();
                List<SearchSuggestionModel> autocompleteObject = ((ContactsCompletionView) view).getObjects();
                JSONObject multiAutoCompleteObject = new JSONObject();

                try {
                    JSONObject mappedAutoCompleteObject = multiAutoCompleteTextViewMapping.get(key);

                    for (SearchSuggestionModel searchSuggestionModel : autocompleteObject) {
                        String returnVal = searchSuggestionModel.getSelect();

                        multiAutoCompleteObject.put(returnVal, returnVal);
                    }

                    jsonObject.put(id, multiAutoCompleteObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (view instanceof MultiChoiceListLayout) {

                // Each checked box is matched to list metadata by its tag equal to the return
                // object. Unchecked boxes and non-CheckBox children add nothing, so an empty array
                // means no selection.
                InputWidgetDataModel.WidgetMetadata widgetMetadata[] = widgetPropertiesMap.get("list").getMetadata();
                MultiChoiceListLayout localMultiChoiceListLayout = (MultiChoiceListLayout) view;
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < localMultiChoiceListLayout.getChildCount(); i++) {
                    if (localMultiChoiceListLayout.getChildAt(i) instanceof CheckBox) {
                        CheckBox cb = (CheckBox) localMultiChoiceListLayout.getChildAt(i);
                        if (cb.isChecked()) {
                            for (InputWidgetDataModel.WidgetMetadata metadata : widgetMetadata) {
                                if (cb.getTag() != null && metadata.getReturnObject().equals(cb.getTag())) {

                                    // The same int, then double, then string order as the other
                                    // numeric fields. The first matching metadata wins.
                                    if (Utils.checkIsNumber(metadata.getReturnObject())) {
                                        int intValue = Utils.checkIsInteger(metadata.getReturnObject());
                                        if (intValue != -1) {
                                            jsonArray.put(intValue);
                                        } else {
                                            double doubleVal = Utils.checkIsDouble(metadata.getReturnObject());
                                            if (doubleVal != -1) {
                                                jsonArray.put(doubleVal);
                                            } else {
                                                jsonArray.put(metadata.getReturnObject());
                                            }
                                        }
                                    } else {
                                        jsonArray.put(metadata.getReturnObject());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                jsonObject.put(id, jsonArray);

            } else if (view instanceof DateTimePicker) {

                // Empty pickers store "" rather than JSON null. The displayed dd-MM-yyyy HH:mm:ss
                // text is converted to UTC in yyyy-MM-dd HH:mm:ss.
                if (((DateTimePicker) view).getText().toString().length() > 0) {
                    jsonObject.put(id, Utils.convertDateTimeUTC(((DateTimePicker) view).getText().toString(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                } else {
                    jsonObject.put(id, "");
                }

            } else if (view instanceof DatePickerCustom) {

                if (((DatePickerCustom) view).getText().toString().length() > 0) {
                    // Same as above but date only, with no UTC conversion.
                    jsonObject.put(id, Utils.convertDateTime(((DatePickerCustom) view).getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                } else {
                    jsonObject.put(id, "");
                }

            } else if (view instanceof LocalAutoComplete) {
                if (((LocalAutoComplete) view).getSearchSuggestionModel() != null && ((LocalAutoComplete) view).getSearchSuggestionModel().getReturnObject() != null) {
                    try {
                        // Local saves keep the display text so it can be shown again; submits send
                        // the return object.
                        if (isLocaldata) {
                            jsonObject.put(id, ((LocalAutoComplete) view).getSearchSuggestionModel().getDisplayText());
                        } else {
                            jsonObject.put(id, ((LocalAutoComplete) view).getSearchSuggestionModel().getReturnObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }

            } else if (view instanceof CustomAutoCompleteTextView) {
                int key = id.hashCode();
                String displayValue = "";

                // With no submit type, a chosen suggestion and a submit rather than a local save,
                // the selected value is stored directly and the mapping below is never consulted.
                if (inputWidgetDataSource.getSubmitType() == null
                        && ((CustomAutoCompleteTextView) view).getSearchSuggestionModel() != null && !isLocaldata) {
                    jsonObject.put(id, ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                    return;
                }

                // The tag holds the selected suggestion's select value. It is compared with each
                // candidate's select, not with the visible text.
                if (((CustomAutoCompleteTextView) view).getTag() != null) {
                    displayValue = ((CustomAutoCompleteTextView) view).getTag().toString().trim();
                }


                try {

                    // Mappings are keyed by the hash of the widget id, so two ids with the same
                    // hash share one entry.
                    JSONObject mappedObject = autoCompleteTextViewMapping.get(key);

                    if (mappedObject != null) {
                        if (mappedObject.has("data")) {

                            JSONObject dataObj = mappedObject.getJSONObject("data");
                            JSONArray dataArr = dataObj.getJSONArray("elements");

                            // An empty element list means there is nothing to match against, so
                            // the trimmed typed text is stored as is.
                            if (dataArr.length() == 0) {
                                String returnVal = ((CustomAutoCompleteTextView) view).getText().toString().trim();
                                jsonObject.put(id, returnVal);
                                return;
                            }

                            boolean isObjectFound = false;

                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject arrValue = dataArr.getJSONObject(i);
                                String display = arrValue.getString("select").trim();
                                String displayTitle = arrValue.getString("title").trim();
                                String subTitle = null;
                                if (arrValue.getString("subtitle") != null) {
                                    subTitle = arrValue.getString("subtitle").trim();
                                }
                                String subImgUrl = null;
                                if (arrValue.getString("imgurl") != null) {
                                    subImgUrl = arrValue.getString("imgurl").trim();
                                }

                                if (displayValue.equals(display)) {
                                    // Precedence reads as (submit type is
                                    // INTERACTION_TO_INTERACTION) || isLocaldata, so local saves
                                    // always keep the full suggestion as a JSON string.
                                    if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") || isLocaldata) {
                                        JSONObject localJSONObject = new JSONObject();
                                        localJSONObject.put("select", display);
                                        localJSONObject.put("title", displayTitle);

                                        if (subTitle != null) {
                                            localJSONObject.put("subtitle", subTitle);
                                        }

                                        if (subImgUrl != null) {
                                            localJSONObject.put("imgurl", subImgUrl);
                                        }

                                        jsonObject.put(id, localJSONObject.toString());
                                    } else {
                                        jsonObject.put(id, display);
                                    }
                                    isObjectFound = true;
                                    break;
                                }
                            }

                            // A tag that matches no element is stored as JSON null rather than as
                            // the typed text.
                            if (!isObjectFound) {
                                jsonObject.remove(id);
                                jsonObject.put(id, JSONObject.NULL);
                            }

                        } else if (mappedObject.has("select")) {
                            String display = mappedObject.getString("select").trim();
                            // A single mapped object counts only if its select equals the tag;
                            // otherwise the value is JSON null.
                            if (displayValue.equals(display)) {
                                if (isLocaldata) {
                                    jsonObject.put(id, mappedObject.toString());
                                } else {
                                    jsonObject.put(id, display);
                                }
                            } else {
                                jsonObject.remove(id);
                                jsonObject.put(id, JSONObject.NULL);
                            }
                        }
                    } else {
                        // Without a mapping, a chosen suggestion is used if there is one;
                        // otherwise the trimmed free text is stored.
                        if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel() != null) {
                            if (isLocaldata) {
                                JSONObject localJSONObject = new JSONObject();
                                localJSONObject.put("select", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                                localJSONObject.put("title", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getTitle());
                                if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSubtitle() != null)
                                    localJSONObject.put("subtitle", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSubtitle());
                                if (((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getImgurl() != null)
                                    localJSONObject.put("imgurl", ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getImgurl());

                                jsonObject.put(id, localJSONObject.toString());
                            } else {
                                jsonObject.put(id, ((CustomAutoCompleteTextView) view).getSearchSuggestionModel().getSelect());
                            }
                        } else {
                            String returnVal = ((CustomAutoCompleteTextView) view).getText().toString().trim();
                            jsonObject.put(id, returnVal);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (view instanceof DateTimePicker) {

                jsonObject.put(id, Utils.convertDateTimeUTC(((DateTimePicker) view).getText().toString(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));

            } else if (view instanceof EditText) {

                // 129 is InputType TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD
                // (128). Such fields are stored only as their SHA-512 hash and are not trimmed
                // first, so leading or trailing spaces change the hash.
                if (((EditText) view).getInputType() == 129) {
                    String sha512String = CryptUtils.encryptSHA512(((EditText) view).getText().toString());
                    jsonObject.put(id, sha512String);
                } else {
                    String value = ((EditText) view).getText().toString().trim();

                    if (isLocaldata) {
                        jsonObject.put(id, value);
                    } else {
                        // Numeric typing applies only on submit and only when the widget has a
                        // NUMBERTYPE property; local saves keep the text as typed after trimming.
                        InputWidgetDataModel.WidgetProperties prop = widgetPropertiesMap.get("NUMBERTYPE");
                        if (prop != null) {

                            if (Utils.checkIsNumber(value)) {
                                // A result of -1 from checkIsInteger is taken to mean "not an
                                // integer", so the order is int, then double, then the raw trimmed
                                // string.
                                int intValue = Utils.checkIsInteger(value);
                                if (intValue != -1) {
                                    jsonObject.put(id, intValue);
                                } else {
                                    double doubleVal = Utils.checkIsDouble(value);
                                    if (doubleVal != -1) {
                                        jsonObject.put(id, doubleVal);
                                    } else {
                                        jsonObject.put(id, value);
                                    }
                                }
                            } else {
                                jsonObject.put(id, value);
                            }
                        } else {
                            jsonObject.put(id, value);
                        }
                    }
                }
            } else if (view instanceof CheckBox) {
                // Checkbox and rating values are stored as strings, for example "true" and "3.5",
                // not as JSON booleans or numbers.
                jsonObject.put(id, Boolean.toString(((CheckBox) view).isChecked()));

            } else if (view instanceof RatingBar) {
                jsonObject.put(id, Float.toString(((RatingBar) view).getRating()));

            } else if (view instanceof DatePicker) {
                DatePicker picker = (DatePicker) view;
                // getMonth is zero-based, so 1 is added. Day 7 with month index 2 gives "07-03-"
                // followed by the year, in dd-MM-yyyy order.
                String inputDate = (picker.getDayOfMonth() < 10 ? "0" + Integer.toString(picker.getDayOfMonth()) : Integer.toString(picker.getDayOfMonth()))
                        + "-"
                        + ((picker.getMonth() + 1) < 10 ? "0" + Integer.toString(picker.getMonth() + 1) : Integer.toString(picker.getMonth() + 1))
                        + "-"
                        + (Integer.toString(picker.getYear()));
                jsonObject.put(id, inputDate);

            } else if (view instanceof RadioGroup) {
                int radioButtonID = ((RadioGroup) view).getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) ((RadioGroup) view).findViewById(radioButtonID);
                CharSequence selectedAnswer = radioButton.getText();
                jsonObject.put(id, selectedAnswer);
            } else if (view instanceof SuperSpinner) {

                if (((SuperSpinner) view).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) view).getSelectedItem()).getReturn_obj() != null) {
                    String returnVal = ((SuperSpinnerModel) ((SuperSpinner) view).getSelectedItem()).getReturn_obj();
                    // The return object is typed as a number, then as a boolean, then left as a
                    // string. Boolean text is matched ignoring case after trimming, so " True "
                    // stores true.
                    if (Utils.checkIsNumber(returnVal)) {
                        int intValue = Utils.checkIsInteger(returnVal);
                        if (intValue != -1) {
                            jsonObject.put(id, intValue);
                        } else {
                            double doubleVal = Utils.checkIsDouble(returnVal);
                            if (doubleVal != -1) {
                                jsonObject.put(id, doubleVal);
                            } else {
                                jsonObject.put(id, returnVal);
                            }
                        }
                    } else {
                        if (Utils.checkIsBoolean(returnVal)) {

                            if (returnVal != null && returnVal.trim().equalsIgnoreCase("true")) {
                                jsonObject.put(id, true);
                            } else {
                                jsonObject.put(id, false);
                            }
                        } else {
                            jsonObject.put(id, returnVal);
                        }
                    }
                } else {
                    jsonObject.put(id, JSONObject.NULL);
                }
            } else if (view instanceof Spinner) {
                jsonObject.put(id, ((Spinner) view).getSelectedItem().toString());
            } else if (view instanceof TimePicker) {
                TimePicker picker = (TimePicker) view;
                // Hour and minute are zero-padded and seconds are always "00"; 9:05 gives
                // "09:05:00".
                String time = (picker.getCurrentHour() < 10 ? "0" + Integer.toString(picker.getCurrentHour()) : Integer.toString(picker.getCurrentHour()))
                        + ":"
                        + (picker.getCurrentMinute() < 10 ? "0" + Integer.toString(picker.getCurrentMinute()) : Integer.toString(picker.getCurrentMinute()))
                        + ":"
                        + "00";
                jsonObject.put(id, time);
            } else if (view instanceof AssetPickerView) {
                jsonObject.put(id, ((AssetPickerView) view).getCurrentSelectedImageName());
            } else if (view instanceof CustomProgressSlider) {
                jsonObject.put(id, ((CustomProgressSlider) view).getValue());
            } else if (view instanceof TextView && view.getClass() == TextView.class) {
                if (id != null) {
                    jsonObject.put(id, ((TextView) view).getText().toString());
                }

            }
        } catch (Exception ex) {
            Log.i("JSONEXCEPTION", ex.toString());
        }
    }

    /**
     * Returns false at the first invalid widget. HashMap order is unspecified, so which widget
     * fails first is not fixed.
     */
    @SuppressWarnings("unchecked")
    public boolean isInputValid() {

        boolean isInputValid = true;

        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View view = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry.getValue();

            if (view instanceof DynamicTableInputWidget) {

                List<DynamicTableInputWidget.TableRowsWidgetsAndOperation> rowsViews = ((DynamicTableInputWidget) view).getTableRowsWidgetsAndOperationArrLst();

                for (DynamicTableInputWidget.TableRowsWidgetsAndOperation entry1 : rowsViews) {
                    // deleted rows are not validated
                    if (entry1.getOperationType().equals("DELETE")) {
                        continue;
                    }
                    // Row views and row properties are parallel lists, with the view at index i
                    // described by the properties at index i.
                    for (int i = 0; i < entry1.getRowViews().size(); i++) {
                        isInputValid = isWidgetValid((View) entry1.getRowViews().get(i),
                                (Map<String, InputWidgetDataModel.WidgetProperties>) entry1.getRowWidgetProperties().get(i));
                        if (!isInputValid)
                            return isInputValid;
                    }
                }
            } else {
                isInputValid = isWidgetValid(view, widgetPropertiesMap);
            }

            if (!isInputValid)
                return isInputValid;

        }

        return isInputValid;
    }

    // Checks whether the input widgets on a form hold valid values, and builds the messages
    // that describe each input error.

    /**
     * Returns false on the first failed rule and sets no error text, apart from clearing an
     * EditText's old error. Messages are built separately by
     * getInputValidationErrorMessageForEachView.
     */
    public boolean isWidgetValid(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {

        // reset errors
        boolean isEditText = view instanceof EditText;
        // Clear any error left from an earlier pass so a now-valid field stops showing it.
        if (isEditText) {
            ((EditText) view).setError(null);
        }

        // A field counts as required unless "required" is exactly "false", so a missing property
        // means required here. The emptiness checks further down run only when "required" is
        // exactly "true".
        boolean required = !(widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"));
        // An optional autocomplete with no pattern may stay empty. Text typed without picking a
        // suggestion is rejected.
        if (view instanceof LocalAutoComplete && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            LocalAutoComplete editText = (LocalAutoComplete) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                return false;
            }
        }

        if (view instanceof CustomAutoCompleteTextView && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            CustomAutoCompleteTextView editText = (CustomAutoCompleteTextView) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                return false;
            }
        }

        // Runs whether or not the upload is required.
        if (view instanceof UploadFileWidget && !((UploadFileWidget) view).checkHasValidData()) {
            return false;
        }

        if (widgetProperties.get("pattern") != null) {
            String pattern = widgetProperties.get("pattern").getValue();

            // A rich-text editor with a pattern is accepted at once, skipping the required and
            // range checks below.
            if (view instanceof RTEditText) {
                return true;
            } else if (isEditText && (required ||
                    ((EditText) view).getText().toString().length() > 0 && !required)
                    && !Pattern.matches(pattern, ((EditText) view).getText().toString())) {
                return false;
            }
        }

        // Emptiness checks run only when "required" is exactly "true". A CheckBox must be checked,
        // except one labelled "Confirm Order" while an action button is set.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true")) {
            // A required autocomplete fails without a chosen suggestion, even when its text is
            // empty.
            if (view instanceof LocalAutoComplete && ((LocalAutoComplete) view).getSearchSuggestionModel() == null) {
                // invalid value
                return false;
            } else if (view instanceof CustomAutoCompleteTextView) {
                CustomAutoCompleteTextView editText = (CustomAutoCompleteTextView) view;
                if (editText.getSearchSuggestionModel() == null) {
                    // invalid value
                    return false;
                }
            } else if (isEditText) {
                if (((EditText) view).getText().toString().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof RatingBar) {
                // The cast truncates, so a 0.5 rating counts as no rating.
                if ((int) ((RatingBar) view).getRating() == 0) {
                    return false;
                }
            } else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null) {
                    return false;
                }
            } else if (view instanceof LocationCaptureWidget) {
                LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) view;
                // A widget set to fetch the location on submit counts as filled before any
                // location is captured.
                if (!locationCaptureWidget.isGetLocationOnSubmit() && locationCaptureWidget.getLocationTrackWidgetData() == null) {
                    return false;
                }
            } else if (view instanceof FormSearchWidget) {
                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                // Clears the inner text view's error, which the message builder sets.
                formSearchWidget.getFormSearchTextView().setError(null);
                if (formSearchWidget.getFormSearchWidgetData() == null) {
                    return false;
                }
            } else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    return false;
                }
            } else if (view instanceof TimePicker) {
                // Hour 0 is treated as unset, so a time in the midnight hour fails.
                if (((TimePicker) view).getCurrentHour() == 0) {
                    return false;
                }
            } else if (view instanceof CheckBox && (currentPressedActionButton == null || !((CheckBox) view).getText().toString().equals("Confirm Order")) && !((CheckBox) view).isChecked()) {
                // invalid value
                return false;
            }
        }

        // Bounds are inclusive. With min 1 and max 10, 10 passes and 10.5 fails. Text that is not
        // a number skips the range check.
        if (widgetProperties.get("min_val") != null || widgetProperties.get("max_val") != null) {
            if (isEditText) {
                String value = ((EditText) view).getText().toString().trim();
                if (Utils.checkIsNumber(value)) {
                    double enteredVal = Double.parseDouble(value);
                    try {
                        // The 0.0 defaults are never compared, because each branch checks which
                        // bounds exist.
                        double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0;
                        double maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;

                        if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") != null && (enteredVal < minVal || enteredVal > maxVal)) {
                            return false;
                        } else if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") == null && enteredVal < minVal) {
                            return false;
                        } else if (widgetProperties.get("min_val") == null && widgetProperties.get("max_val") != null && enteredVal > maxVal) {
                            return false;
                        }

                    } catch (Exception ex) {
                        // A bound that cannot be parsed does not fail the widget. A toast is shown
                        // and the method goes on to return true.
                        ex.printStackTrace();
                        Utils.showToast(this, null);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Joins the messages of every registered view, each with a leading newline. An empty result
     * means no errors. HashMap order is unspecified, so message order and the first card scrolled
     * to need not follow form order.
     */
    public String getInputValidationErrorMessage() {
        String errorMessage = "";
        boolean isScrolledToError = false;
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View entryView = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

            if (entryView instanceof DynamicTableInputWidget) {
                DynamicTableInputWidget dynamicTableInputWidget = (DynamicTableInputWidget) entryView;
                int cardIndex = 0;
                for (DynamicTableInputWidget.TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation : dynamicTableInputWidget.getTableRowsWidgetsAndOperationArrLst()) {
                    // Rows marked DELETE are neither validated nor counted, so cardIndex counts
                    // only the remaining rows.
                    if (tableRowsWidgetsAndOperation.getOperationType().equals("DELETE")) {
                        continue;
                    }
                    boolean isErrorCaught = false;
                    // Row views and row property maps are read by the same index, so both lists
                    // must stay in step.
                    for (int i = 0; i < tableRowsWidgetsAndOperation.getRowViews().size(); i++) {
                        View currentRowView = (View) tableRowsWidgetsAndOperation.getRowViews().get(i);
                        Map<String, InputWidgetDataModel.WidgetProperties> rowItemProperties = (Map<String, InputWidgetDataModel.WidgetProperties>) tableRowsWidgetsAndOperation.getRowWidgetProperties().get(i);
                        String errorMessageResponse = getInputValidationErrorMessageForEachView(currentRowView, rowItemProperties);
                        if (errorMessageResponse != null && errorMessageResponse.length() > 0) {
                            isErrorCaught = true;
                            errorMessage += "\n" + errorMessageResponse;
                        }
                    }
                    // Every card is recoloured on each pass, so a fixed row turns back to white.
                    if (isErrorCaught) {
                        ((DynamicTableInputWidget) dynamicTableInputWidget).setCardColor(cardIndex, ContextCompat.getColor(
                                this, R.color.md_red_400));
                        // Scroll only to the first card with an error.
                        if (!isScrolledToError) {
                            // Taken now, while getTop() on entryView is read only when the posted
                            // task runs.
                            int countTop = ((DynamicTableInputWidget) dynamicTableInputWidget).getCardPositionFromTopOfParent(cardIndex);
                            if (sv != null) {
                                // Posting defers the scroll to the UI thread's queue, after
                                // pending layout. It is skipped when sv is null.
                                sv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sv.smoothScrollTo(0, entryView.getTop() + countTop);
                                    }
                                });
                            }
                            isScrolledToError = true;
                        }
                    } else {
                        ((DynamicTableInputWidget) dynamicTableInputWidget).setCardColor(cardIndex, ContextCompat.getColor(
                                this, R.color.md_white_1000));
                    }
                    cardIndex++;
                }
            } else {
                String errorMessageResponse = getInputValidationErrorMessageForEachView(entryView, widgetProperties);
                if (errorMessageResponse != null && errorMessageResponse.length() > 0) {
                    errorMessage += "\n" + errorMessageResponse;
                }
            }
        }
        return errorMessage;
    }

    /**
     * Returns "" when the view passes. Each message is wrapped in newlines and added only if its
     * text is not already in this result. As a side effect, it sets or clears inline errors on the
     * view.
     */
    public String getInputValidationErrorMessageForEachView(View view, Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {
        String errorMessage = "";
        if (view instanceof LocalAutoComplete && (
                widgetProperties.get("required") == null
                        || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
        ) && widgetProperties.get("pattern") == null) {
            LocalAutoComplete editText = (LocalAutoComplete) view;
            if (editText.getSearchSuggestionModel() == null && editText.getText().toString().trim().length() > 0) {
                Object labelObj = null;
                if (widgetProperties.get("label") != null) {
                    labelObj = widgetProperties.get("label").getValue();
                }
                String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                editText.setError(errorMsg);
                if (!"".contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }
        if (view instanceof CustomAutoCompleteTextView) {
            CustomAutoCompleteTextView customAutoComplete = (CustomAutoCompleteTextView) view;
            // Clear first so an error from an earlier pass goes away once the value is fixed.
            customAutoComplete.setError(null);
            if((
                    widgetProperties.get("required") == null
                            || widgetProperties.get("required") != null && !widgetProperties.get("required").getValue().toString().equals("true")
            ) && widgetProperties.get("pattern") == null && customAutoComplete.getSearchSuggestionModel() == null && customAutoComplete.getText().toString().trim().length() > 0) {
                Object labelObj = "";
                if (widgetProperties.get("label") != null) {
                    labelObj = widgetProperties.get("label").getValue();
                }
                String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                customAutoComplete.setError(errorMsg);
                if (!errorMessage.contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }

        if (view instanceof UploadFileWidget) {
            UploadFileWidget fileUpload = (UploadFileWidget) view;
            if (!fileUpload.checkHasValidData()) {
                // Names the upload by its button text. The message is produced whether or not
                // "error" is set.
                String errorMsg = getResources().getString(R.string.invalid_file_upload_value, fileUpload.getUploadButtonText());
                if (!errorMessage.contains(errorMsg)) {
                    errorMessage += "\n" + errorMsg + "\n";
                }
            }
        }

        // Every check below needs an "error" property. Without it, only the autocomplete and
        // upload messages above can be produced.
        if (widgetProperties.get("error") != null) {
            if (view instanceof LocalAutoComplete) {
                LocalAutoComplete editText = (LocalAutoComplete) view;
                // Unlike the check above, length is not trimmed here, so whitespace-only text
                // counts as typed text.
                if (editText.getSearchSuggestionModel() == null && editText.getText().toString().length() > 0) {
                    Object labelObj = null;
                    if (widgetProperties.get("label") != null) {
                        labelObj = widgetProperties.get("label").getValue();
                    }
                    String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                    editText.setError(errorMsg);
                    if (!errorMessage.contains(errorMsg)) {
                        errorMessage += "\n" + errorMsg + "\n";
                    }
                } else if (editText.getSearchSuggestionModel() == null) {
                    editText.setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            }
            if (view instanceof CustomAutoCompleteTextView) {
                CustomAutoCompleteTextView customAutoComplete = (CustomAutoCompleteTextView) view;
                // Clears whatever the block above set, so the error shown comes from this block
                // only.
                customAutoComplete.setError(null);
                if (customAutoComplete.getSearchSuggestionModel() == null && customAutoComplete.getText().toString().length() > 0) {
                    Object labelObj = "";
                    if (widgetProperties.get("label") != null) {
                        labelObj = widgetProperties.get("label").getValue();
                    }
                    String errorMsg = getResources().getString(R.string.invalid_auto_complete_value, labelObj == null ? "" : labelObj);
                    customAutoComplete.setError(errorMsg);
                    if (!errorMessage.contains(errorMsg)) {
                        errorMessage += "\n" + errorMsg + "\n";
                    }
                } else if (customAutoComplete.getSearchSuggestionModel() == null) {
                    customAutoComplete.setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof EditText) {
                ((EditText) view).setError(null);
                // Same default as isWidgetValid: required unless "required" is exactly "false".
                boolean isRequired = !(widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"));
                if (widgetProperties.get("pattern") != null && (isRequired ||
                        ((EditText) view).getText().toString().length() > 0 && !isRequired)
                        && !Pattern.matches(widgetProperties.get("pattern").getValue(), ((EditText) view).getText().toString())) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                }

                // Emptiness is reported only when "required" is exactly "true".
                if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true") && view instanceof EditText
                        && ((EditText) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                }

                if (widgetProperties.get("min_val") != null || widgetProperties.get("max_val") != null) {
                    if (view instanceof EditText) {
                        String value = ((EditText) view).getText().toString().trim();
                        // Non-numeric text skips the range check. A malformed bound shows a toast
                        // and adds no message.
                        if (Utils.checkIsNumber(value)) {
                            double enteredVal = Double.parseDouble(value);
                            try {
                                double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0;
                                double maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                                boolean valid = true;
                                if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") != null && (enteredVal < minVal || enteredVal > maxVal)) {
                                    valid = false;
                                } else if (widgetProperties.get("min_val") != null && widgetProperties.get("max_val") == null && enteredVal < minVal) {
                                    valid = false;
                                } else if (widgetProperties.get("min_val") == null && widgetProperties.get("max_val") != null && enteredVal > maxVal) {
                                    valid = false;
                                }
                                if (!valid) {
                                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                                    }
                                    ((EditText) view).setError(widgetProperties.get("error").getValue().toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utils.showToast(this, null);
                            }
                        }
                    }
                }
            } else if (view instanceof RatingBar) {
                if ((int) ((RatingBar) view).getRating() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof LocationCaptureWidget) {
                LocationCaptureWidget locationCaptureWidget = (LocationCaptureWidget) view;
                if (!locationCaptureWidget.isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof FormSearchWidget) {
                FormSearchWidget formSearchWidget = (FormSearchWidget) view;
                if (formSearchWidget.getFormSearchWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                        // The inline error is set only when the message is newly added to this
                        // result.
                        formSearchWidget.getFormSearchTextView().setError(widgetProperties.get("error").getValue().toString());
                    }
                }
            } else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof TimePicker) {
                if (((TimePicker) view).getCurrentHour() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    }
                }
            } else if (view instanceof CheckBox && (currentPressedActionButton == null || !((CheckBox) view).getText().toString().equals("Confirm Order")) && !((CheckBox) view).isChecked()) {
                // Exempts the "Confirm Order" checkbox only while an action button is set. Any
                // other unchecked checkbox with an "error" property is reported.
                if (!errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
        }
        return errorMessage;
    }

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
                                    // With no size checked, Proceed does what Cancel does
                                    if (lw.getCheckedItemPosition() < 0) {
                                        clearDataOnCompressPopupCancel();
                                        return;
                                    }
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

                case Constants.PERMISSION_REQUEST_CAMERA:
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

                case Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK:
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

                case Constants.PERMISSION_REQUEST_READ_CONTACTS:
//                Contact Picker
                    if (data.getBooleanExtra("result", false)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, Constants.REQUEST_CONTACTS_READ);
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

                case Constants.REQUEST_LOCATION_SAVE_SETTINGS:
                    // Back from the location settings
                    if (resultCode == RESULT_CANCELED) {
                        // Tracking restarts if either the GPS or the network provider is now on.
                        boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGPSEnabled || isNetworkEnabled)
                            initLocationTrack();
                    }
                    break;

                case Constants.PERMISSION_REQUEST_LOCATION_SAVE:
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
                            if (widgetPropertiesMap.get("cropPerform") != null && "true".equals(widgetPropertiesMap.get("cropPerform").getValue().toString())) {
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
                    // No returned URI or clips, or an ACTION_IMAGE_CAPTURE action, is treated as
                    // a camera capture and goes to performCrop.
                    if (data != null && (data.getData() != null || data.getClipData() != null)) {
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
                            // Only this selection's images are kept
                            multipleImages.clear();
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
                                        // With no size checked, Proceed does what Cancel does
                                        if (lw.getCheckedItemPosition() < 0) {
                                            clearDataOnCompressPopupCancel();
                                            return;
                                        }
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
                                        // With no size checked, Proceed does what Cancel does
                                        if (lw.getCheckedItemPosition() < 0) {
                                            clearDataOnCompressPopupCancel();
                                            return;
                                        }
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
                                // never show together, and the form is sent with the single image.
                                if (multipleImageTableRow != null && linMultipleImg != null && linMultipleImg.getChildCount() > 0) {
                                    multipleApirequest = false;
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


                case Constants.REQUEST_USER_IDENTITY:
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

                case Constants.REQUEST_USER_IDENTITY_QR:
//                Scanned value for the scan widget
                    if (resultCode == RESULT_OK) {
                        String scannedValue = data.getStringExtra("scannedValue");
                        // The value is applied only when a scan widget was remembered at launch.
                        if (currentClickedScanWidget != null)
                            currentClickedScanWidget.setScanValueText(scannedValue);
                    }
                    break;

                case Constants.REQUEST_ISBN_IDENTITY:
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

                case Constants.REQUEST_INTERACTION_FROM_INTERACTION:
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


                case Constants.REQUEST_RESULT_RAZOR_PAY_SUCCESS:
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

                case Constants.REQUEST_RESULT_FILE_PICK:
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
                                                // With no size checked, Proceed does what Cancel does
                                                if (lw.getCheckedItemPosition() < 0) {
                                                    clearDataOnCompressPopupCancel();
                                                    return;
                                                }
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

                case Constants.REQUEST_CONTACTS_READ:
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
            this.startActivityForResult(fileAndCameraManagers, Constants.REQUEST_RESULT_FILE_PICK);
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
    public void serachAndReplaceRTERmotePath()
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
        // Cleared so that a later compression cannot match files against the cancelled selection,
        // and the form is no longer sent as a multi-image upload.
        multipleApirequest = false;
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

    /**
     * Clears every LocalAutoComplete whose list entries depend on the given model's dep_id, then
     * repeats for the model each cleared widget held, so a whole chain of dependents is emptied.
     * The model's dep_id must be non-null. Each widget's model is set to null before the recursive
     * call, so a widget is never cleared twice and a dependency cycle ends.
     */
    private void checkAndResetDependent(SearchSuggestionModel searchSuggestionModel) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            if (uiElementView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        // A widget with several entries for the same dep_id is added to
                        // arrDepedentLocalAutoCompletes once per match, but it is only reset on
                        // the first match because its model is null after that.
                        if (searchSuggestionModel.getDep_id().equals(metaData.getOn_dep_id())) {
                            arrDepedentLocalAutoCompletes.add((LocalAutoComplete) uiElementView);
                            LocalAutoComplete localAutoComplete = (LocalAutoComplete) uiElementView;
                            if (localAutoComplete.isHasDependency() && localAutoComplete.getSearchSuggestionModel() != null) {
                                SearchSuggestionModel searchSuggestionModel1 = localAutoComplete.getSearchSuggestionModel();
                                localAutoComplete.setAdapter(null);
                                localAutoComplete.setText("");
                                localAutoComplete.setSearchSuggestionModel(null);

                                checkAndResetDependent(searchSuggestionModel1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads every dependent SuperSpinner and LocalAutoComplete with the list entries whose
     * on_dep_id equals dep_id. dep_id must be non-null. A widget with no matching entries keeps
     * its current items.
     */
    private void handleDependency(String dep_id) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            if (uiElementView instanceof SuperSpinner) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    List<SuperSpinnerModel> searchSuggestionModels = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        if (dep_id.equals(metaData.getOn_dep_id())) {
                            SuperSpinnerModel searchSuggestionModel = new SuperSpinnerModel(metaData.getDisplayText(), metaData.getReturnObject(),
                                    metaData.getDep_id(), metaData.getOn_dep_id(), onClickURLValue, widgetId);
                            searchSuggestionModels.add(searchSuggestionModel);
                        }
                    }
                    if (searchSuggestionModels.size() > 0) {
                        SuperSpinner superSpinner = (SuperSpinner) uiElementView;
                        // The tag "1" marks a spinner whose adapter was replaced here.
                        superSpinner.setTag("1");
                        superSpinner.setAdapter(new CustomSuperSpinnerAdapter(this,
                                R.layout.super_spinner_rows, searchSuggestionModels));
                    }
                }
            } else if (uiElementView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();

                InputWidgetDataModel.WidgetProperties listProperty = widgetProperties.get("list");
                if (listProperty != null && listProperty.getMetadata() != null && listProperty.getMetadata().length > 0) {

                    InputWidgetDataModel.WidgetProperties onClickURLProperty = widgetProperties.get("onclickurl");
                    String onClickURLValue = onClickURLProperty != null ? onClickURLProperty.getValue() : null;

                    InputWidgetDataModel.WidgetProperties idProperty = widgetProperties.get("id");
                    String widgetId = idProperty != null ? idProperty.getValue() : null;

                    List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata metaData : listProperty.getMetadata()) {
                        if (dep_id.equals(metaData.getOn_dep_id())) {
                            SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(metaData.getDisplayText(), metaData.getReturnObject(),
                                    metaData.getDep_id(), metaData.getOn_dep_id(), onClickURLValue, widgetId, true);
                            searchSuggestionModels.add(searchSuggestionModel);
                        }
                    }
                    if (searchSuggestionModels.size() > 0) {
                        AutoCompleteTextViewAdapter autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line,
                                android.R.id.text1, searchSuggestionModels);
                        LocalAutoComplete localAutoComplete = (LocalAutoComplete) uiElementView;
                        localAutoComplete.setAdapter(autoCompleteTextViewAdapter);
                        if(localAutoComplete.isPopupShowing())
                            localAutoComplete.dismissDropDown();
                        // Selecting item 0 at once runs the same path as a user pick, so that
                        // item's own dep_id reaches handleDependency again and the next level of
                        // dependents is filled in the same pass.
                        performLocalAutoCompleteClick(localAutoComplete, autoCompleteTextViewAdapter, 0);
                    }
                }
            }
        }
    }

    /**
     * POSTs every current input value to onClickURL and replaces the widgets earlier added under
     * parentId with the ones in the response. With a null URL or parentId, nothing is sent and
     * only a toast is shown.
     */
    private void handleOnClickURL(String onClickURL, String parentId, final View parent) {
        try {
            if (onClickURL != null && parentId != null) {
                showScanProgress(true);

                TwigmeAPI.fetch(this.getApplicationContext(), onClickURL,
                        "POST", getAllInputValues(false).toString(), false, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                autoScrollDirection = null;
                                try {
                                    // The response is read twice: once as raw JSON just for
                                    // autoScrollDirection, once through Gson for the widgets. A
                                    // parse failure here only means no auto scroll.
                                    JSONObject responseJsonObject = new JSONObject(result.getResponseText());
                                    if (responseJsonObject.has("autoScrollDirection"))
                                        autoScrollDirection = responseJsonObject.getString("autoScrollDirection");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                showScanProgress(false);
                                // Old children are removed before the duplicate check, so a
                                // returned widget that replaces one of them is not dropped as
                                // already present.
                                removeExistingOnClickDependantWidgets(parentId);
                                InputWidgetDataSource inputWidgetDataSource = new Gson().fromJson(result.getResponseText(), InputWidgetDataSource.class);
                                inputWidgetDataSource = checkDuplicateWidgetsAfterOnClick(inputWidgetDataSource);
                                generateAndAddwidgetsOnScreen(inputWidgetDataSource);
                                if (autoScrollDirection != null)
                                    addDummyWidgetSpaceForScroll();
                                if(inputWidgetDataSource != null && inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length > 0) {
                                    // Posted so the scroll runs after layout, when getTop and
                                    // getBottom of the new views hold real values. TOP and BOTTOM
                                    // match in any case. Any other value, or no firstView, scrolls
                                    // to the bottom of the clicked widget.
                                    sv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (firstView != null && autoScrollDirection != null) {
                                                if (autoScrollDirection.toUpperCase().equals("TOP"))
                                                    sv.smoothScrollTo(0, firstView.getTop());
                                                else if (autoScrollDirection.toUpperCase().equals("BOTTOM"))
                                                    sv.smoothScrollTo(0, firstView.getBottom());
                                                else
                                                    sv.smoothScrollTo(0, parent.getBottom());
                                            }
                                            else
                                                sv.smoothScrollTo(0, parent.getBottom());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                toolbar_progress_spinner.setVisibility(View.GONE);
                                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                showScanProgress(false);
                            }
                        });
            } else {
                Utils.showToast(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one spacer row and removes it before adding it again, so it always sits after the
     * newest widgets.
     */
    private void addDummyWidgetSpaceForScroll() {
        if(dummySpaceTableRow != null) {
            tl.removeView(dummySpaceTableRow);
        } else {
            dummySpaceTableRow = new TableRow(this);
        }
        dummySpaceTableRow.setLayoutParams(new TableRow.LayoutParams());
        TextView tv = new TextView(this);
        tv.setLayoutParams(new TableRow
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.getPixelDensity(this) * 500)));
        dummySpaceTableRow.addView(tv);
        tl.addView(dummySpaceTableRow);
    }

    /**
     * Drops incoming widgets whose formElementId matches a widget already on screen. Widgets
     * without a formElementId are always kept. Null or empty inputs are returned unchanged, but
     * the source itself must be non-null.
     */
    private InputWidgetDataSource checkDuplicateWidgetsAfterOnClick(InputWidgetDataSource inputWidgetDataSource) {
        if (inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length != 0) {
            List<InputWidgetDataModel> inputWidgetDataModels = new ArrayList<>();
            for (int pointer = 0; pointer < inputWidgetDataSource.inputs.length; pointer++) {
                InputWidgetDataModel current = inputWidgetDataSource.inputs[pointer];
                String formElementIdOfCurrent = getPropertyOfWidget(current.getProperties(), "formElementId");
                if (formElementIdOfCurrent != null) {
                    boolean alreadyExists = false;
                    for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry : viewWidgetPropertiesMap.entrySet()) {
                        View currentView = viewWidgetPropertiesEntry.getKey();
                        Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();
                        String existingFormElementId = getPropertyOfWidget(widgetProperties.values().toArray(new InputWidgetDataModel.WidgetProperties[widgetProperties.size()]), "formElementId");
                        if (existingFormElementId != null && existingFormElementId.equals(formElementIdOfCurrent)) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists)
                        inputWidgetDataModels.add(current);
                } else {
                    inputWidgetDataModels.add(current);
                }
            }
            inputWidgetDataSource.setInputs(inputWidgetDataModels.toArray(new InputWidgetDataModel[inputWidgetDataModels.size()]));
        }
        return inputWidgetDataSource;
    }

    /**
     * Views are collected first and removed afterwards, because removing entries from
     * viewWidgetPropertiesMap while iterating it would throw ConcurrentModificationException.
     */
    private void removeExistingOnClickDependantWidgets(String uuid) {
        if (arrOnClickDeleteChildViews == null)
            arrOnClickDeleteChildViews = new ArrayList<>();
        else
            arrOnClickDeleteChildViews.clear();
        generateChildrenOfOnClickParent(uuid);
        for (int i = 0; i < arrOnClickDeleteChildViews.size(); i++) {
            View viewToDelete = arrOnClickDeleteChildViews.get(i);
            viewWidgetPropertiesMap.remove(viewToDelete);
            // Spinners sit inside a wrapper view, and the wrapper is removed from its own parent.
            // If the view has no such wrapper the exception is caught and only the view itself is
            // removed below.
            if (viewToDelete instanceof Spinner || viewToDelete instanceof SuperSpinner) {
                try {
                    ViewGroup viewToRemove = (ViewGroup) viewToDelete.getParent();
                    ((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (viewToDelete.getParent() != null)
                ((ViewGroup) (viewToDelete.getParent())).removeView(viewToDelete);
        }
    }

    /**
     * Adds to arrOnClickDeleteChildViews every widget whose onClickParentId equals uuid, and
     * recurses only into children that have their own onClickURL. Map keys are matched with exact
     * case here, unlike getPropertyOfWidget.
     */
    private void generateChildrenOfOnClickParent(String uuid) {
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntry :
                viewWidgetPropertiesMap.entrySet()) {
            View uiElementView = viewWidgetPropertiesEntry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = viewWidgetPropertiesEntry.getValue();
            InputWidgetDataModel.WidgetProperties widgetParentId = widgetProperties.get("onClickParentId");
            if(widgetParentId != null && widgetParentId.getValue() != null && uuid.equals(widgetParentId.getValue())) {
                arrOnClickDeleteChildViews.add(uiElementView);
                InputWidgetDataModel.WidgetProperties onClickURL = widgetProperties.get("onClickURL");
                if(onClickURL != null && onClickURL.getValue() != null) {
                    InputWidgetDataModel.WidgetProperties widgetId = widgetProperties.get("id");
                    // A widget whose id equals its own parent id is not recursed into, so it
                    // cannot loop on itself.
                    if (widgetId != null && widgetId.getValue() != null && !uuid.equalsIgnoreCase(widgetId.getValue())) {
                        generateChildrenOfOnClickParent(widgetId.getValue());
                    }
                }
            }
        }
    }

    /**
     * tagged means the view sits directly in a TableRow, so the scroll goes to the bottom of that
     * row, not of the view.
     */
    public void scrollToBottomOfWidget(final View view, final boolean tagged) {
        if(sv != null) {
            sv.post(new Runnable() {
                @Override
                public void run() {
                    if(tagged) {
                        sv.smoothScrollTo(0, ((TableRow) view.getParent()).getBottom());
                    } else
                        sv.smoothScrollTo(0, view.getBottom());
                }
            });
        }
    }

    /**
     * Returns the URL value, not a flag; null when no property is named onclickurl in any case.
     */
    private String hasOnClickURL(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            if (currentProperty.getName().toUpperCase().equalsIgnoreCase("ONCLICKURL")) {
                return currentProperty.getValue();
            }
        }
        return null;
    }

    private String getIdOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr) {
        if (widgetPropertiesArr != null) {
            for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
                if (currentProperty.getName().toUpperCase().equalsIgnoreCase("ID")) {
                    return currentProperty.getValue();
                }
            }
        }
        return null;
    }

    /**
     * With isBoolean, the result is true only for a value equal to "true" in any case. Otherwise
     * the presence of the name is enough.
     */
    private boolean hasPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr, String propertyName, boolean isBoolean) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            String name = currentProperty.getName().toUpperCase();
            if(name != null && name.equalsIgnoreCase(propertyName)) {
                if (isBoolean)
                    return !currentProperty.getValue().toUpperCase().equals("TRUE") ? false : true;
                else
                    return true;
            }
        }
        return false;
    }

    /**
     * Names match in any case, and the first matching property wins.
     */
    public String getPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetPropertiesArr, String propertyName) {
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetPropertiesArr) {
            String name = currentProperty.getName().toUpperCase();
            if (name != null && name.equalsIgnoreCase(propertyName)) {
                return currentProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Changes the value in place on every property whose name matches, so the caller's array sees
     * the change too. The result is keyed by name, so properties sharing a name collapse to the
     * last one, and its order follows the HashMap, not the input.
     */
    public InputWidgetDataModel.WidgetProperties[] setPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetProperties, String propertyName, String value) {
        Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties1 = new HashMap<>();
        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetProperties) {
            widgetProperties1.put(currentProperty.getName(), currentProperty);
        }

        boolean alreadyExists = false;

        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetProperties) {
            String name = currentProperty.getName();
            if (name != null && name.toUpperCase().equalsIgnoreCase(propertyName)) {
                currentProperty.setValue(value);

                alreadyExists = true;
            }
        }

        // With no match, the new value is stored under the name "default", not under propertyName.
        if (!alreadyExists) {
            InputWidgetDataModel x = new InputWidgetDataModel();
            InputWidgetDataModel.WidgetProperties properties = x.new WidgetProperties();
            properties.setName("default");
            properties.setValue(value);
            widgetProperties1.put(properties.getName(), properties);
        }

        return widgetProperties1.values().toArray(new InputWidgetDataModel.WidgetProperties[widgetProperties1.size()]);
    }

    /**
     * A picked item is handled by the first that applies: its dep_id fills dependent widgets, else
     * its on_click_url loads child widgets, else the label-based show and hide rules run.
     */
    private void performLocalAutoCompleteClick(LocalAutoComplete localAutoComplete, AutoCompleteTextViewAdapter autoCompleteTextViewAdapter, int pos) {

        // Set the Text to the clicked item text
        localAutoComplete.setEnableDismissDropDown(true);
        localAutoComplete.setText(autoCompleteTextViewAdapter.getItem(pos).getDisplayText());
        localAutoComplete.setSearchSuggestionModel(autoCompleteTextViewAdapter.getItem(pos));
        localAutoComplete.dismissDropDown();
        if (autoCompleteTextViewAdapter.getItem(pos).getDep_id() != null) {
            if (autoCompleteTextViewAdapter != null && autoCompleteTextViewAdapter.getItem(pos).getDep_id() != null)
                handleDependency(autoCompleteTextViewAdapter.getItem(pos).getDep_id());
        } else if (autoCompleteTextViewAdapter.getItem(pos).getOn_click_url() != null) {
            handleOnClickURL(autoCompleteTextViewAdapter.getItem(pos).getOn_click_url(),
                    autoCompleteTextViewAdapter.getItem(pos).getParent_id(), localAutoComplete);
        } else if (getWidgetDependency() != null)
            performWidgetDependency(autoCompleteTextViewAdapter.getItem(pos).getDisplayText(), localAutoComplete, false);
    }

    /**
     * Rules are looked up by label and selected text joined with a colon, e.g. label "Size" and
     * selection "Large" give the key "Size:Large". Hiding runs before showing, so a widget in both
     * lists ends up shown unless isReset is set.
     */
    private void performWidgetDependency(final String selectedText, final View view, final boolean isReset) {
        Map<String, WidgetDependencyModel.ElementShowHide> dependencies = getWidgetDependency();
        String labelValue = getPropertyOfWidget(getViewWidgetProperties(view), "label");
        if (labelValue != null && selectedText != null) {
            WidgetDependencyModel.ElementShowHide dependency = dependencies.get(labelValue.concat(":").concat(selectedText));

            if (dependency != null && dependency.hideWidgets != null && dependency.hideWidgets.size() > 0) {
                for (final String currentDependency : dependency.hideWidgets) {
                    changeWidgetVisibility(currentDependency, false);
                }
            }

            // On reset the widgets to show are hidden as well
            if (dependency != null && dependency.showWidets != null && dependency.showWidets.size() > 0) {
                for (final String currentDependency : dependency.showWidets) {
                    if (isReset) {
                        changeWidgetVisibility(currentDependency, false);
                    } else
                        changeWidgetVisibility(currentDependency, true);
                }
            }
        }
    }

    /**
     * The view must be a key of viewWidgetPropertiesMap.
     */
    private InputWidgetDataModel.WidgetProperties[] getViewWidgetProperties(View view) {
        Map<String, InputWidgetDataModel.WidgetProperties> currentWidgetMap = viewWidgetPropertiesMap.get(view);
        return currentWidgetMap.values().toArray(new InputWidgetDataModel.WidgetProperties[currentWidgetMap.size()]);
    }

    /**
     * Returns null when the interaction attributes, the widget dependency or its map is absent, so
     * callers must handle null.
     */
    private Map<String, WidgetDependencyModel.ElementShowHide> getWidgetDependency() {
        if (this.inputWidgetDataSource.getInteractionAttributes() != null &&
                this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency() != null &&
                this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap() != null) {
            return this.inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap();
        }

        return null;
    }

    /**
     * Returns the top-level value stored under widgetName: a string as is, or an array as its JSON
     * text, e.g. [{"a":1}] becomes the string "[{\"a\":1}]". Any other type, a missing key or
     * unparsable input gives null; parse errors are logged, not thrown.
     */
    private String getExistInAutoSavedDataForWidget(String autoSavedData, String widgetName) {
        String defaultValue = null;
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                if (widgetKey.equals(widgetName)) {
                    // Only strings are taken here; a number or boolean under the key falls through
                    // to the array check and ends as null.
                    defaultValue = jsonAutoSaveDataObject.get(widgetKey) instanceof String ? (String) jsonAutoSaveDataObject.get(widgetKey) : null;

                    if (defaultValue != null) {
                        return defaultValue;
                    } else {
                        try {
                            JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                            if (jsonArrAutoSavedDataObject != null) {
                                defaultValue = jsonArrAutoSavedDataObject.toString();
                                return defaultValue;
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * True when widgetName is a top-level key, or a key inside the RequestBody of the entry at
     * index position in any top-level array.
     */
    private boolean checkKeyExistInAutoSavedData(String autoSavedData, String widgetName, int position) {
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                if (widgetKey.equals(widgetName)) {
                    return true;
                } else {
                    // Look for the key inside nested (embedded form) entries
                    try {
                        JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                        if (jsonArrAutoSavedDataObject != null) {
                            for (int i = 0; i < jsonArrAutoSavedDataObject.length(); i++) {
                                // Only the entry for this embedded form row is inspected, so the
                                // same widget name in other rows does not count.
                                if (i == position) {
                                    // An entry without RequestBody is skipped; a non-object entry
                                    // throws, is logged, and the rest of that array is abandoned
                                    // while the outer keys continue.
                                    JSONObject jsonObject = jsonArrAutoSavedDataObject.getJSONObject(i).has("RequestBody") ? ((JSONObject) jsonArrAutoSavedDataObject.getJSONObject(i).getJSONObject("RequestBody")) : null;
                                    if (jsonObject != null) {
                                        Iterator<String> iterNestedAutoSaveObject = jsonObject.keys();

                                        while (iterNestedAutoSaveObject.hasNext()) {
                                            String nestedWidgetKey = iterNestedAutoSaveObject.next();
                                            if (nestedWidgetKey.equals(widgetName)) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A top-level string under widgetName wins. Otherwise nested array entries are searched, first
     * by FormSubmissionID and, failing that match, by row index.
     */
    private String getDefaultValueFromAutoSavedData(String autoSavedData, String widgetName, int position, String formSubmissionIdInAutoSavedData) {
        try {
            JSONObject jsonAutoSaveDataObject = new JSONObject(autoSavedData);
            @SuppressWarnings("unchecked") Iterator<String> iterAutoSaveObject = jsonAutoSaveDataObject.keys();

            while (iterAutoSaveObject.hasNext()) {
                String widgetKey = iterAutoSaveObject.next();
                // A non-string value under the widget's own name is not returned, and that entry
                // is not searched as an array; the loop moves on to later keys.
                if (widgetKey.equals(widgetName)) {
                    String defaultValue = jsonAutoSaveDataObject.get(widgetKey) instanceof String ? (String) jsonAutoSaveDataObject.get(widgetKey) : null;
                    if (defaultValue != null) {
                        return defaultValue;
                    }
                } else {
                    // Look for the value inside nested (embedded form) entries
                    try {
                        JSONArray jsonArrAutoSavedDataObject = jsonAutoSaveDataObject.get(widgetKey) instanceof JSONArray ? (JSONArray) jsonAutoSaveDataObject.get(widgetKey) : null;
                        if (jsonArrAutoSavedDataObject != null) {
                            for (int i = 0; i < jsonArrAutoSavedDataObject.length(); i++) {

                                // An entry whose FormSubmissionID equals the given id is searched
                                // whatever its index. equals compares the stored object, so an id
                                // saved as a JSON number never equals the string.
                                if (jsonArrAutoSavedDataObject.getJSONObject(i).has("FormSubmissionID") && jsonArrAutoSavedDataObject.getJSONObject(i).get("FormSubmissionID").equals(formSubmissionIdInAutoSavedData)) {
                                    String defaultValue = searchWidgetValueInNestedForm(widgetName, jsonArrAutoSavedDataObject.getJSONObject(i));
                                    if (defaultValue != null) {
                                        return defaultValue;
                                    }
                                } else if (i == position) {
                                    String defaultValue = searchWidgetValueInNestedForm(widgetName, jsonArrAutoSavedDataObject.getJSONObject(i));
                                    if (defaultValue != null) {
                                        return defaultValue;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the RequestBody value under widgetName as text: strings as is; Integer, Double or
     * Float through String.valueOf, e.g. 4.5 gives "4.5". Long, boolean, arrays and missing keys
     * give null.
     */
    private String searchWidgetValueInNestedForm(String widgetName, JSONObject jsonAutoSavedDataObject) {
        try {
            JSONObject jsonObject = jsonAutoSavedDataObject.has("RequestBody") ? ((JSONObject) jsonAutoSavedDataObject.getJSONObject("RequestBody")) : null;
            if (jsonObject != null) {
                @SuppressWarnings("unchecked") Iterator<String> iterNestedAutoSaveObject = jsonObject.keys();

                while (iterNestedAutoSaveObject.hasNext()) {
                    String nestedWidgetKey = iterNestedAutoSaveObject.next();
                    if (nestedWidgetKey.equals(widgetName)) {
                        if (jsonObject.get(nestedWidgetKey) instanceof String) {
                            return (String) jsonObject.get(nestedWidgetKey);
                        } else if (jsonObject.get(nestedWidgetKey) instanceof Integer || jsonObject.get(nestedWidgetKey) instanceof Double || jsonObject.get(nestedWidgetKey) instanceof Float) {
                            return String.valueOf(jsonObject.get(nestedWidgetKey));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes currentDefaultValue into the widget according to its type; a null or blank value
     * usually clears it. Custom widgets that extend EditText must be tested before the EditText
     * branch, which would otherwise take them.
     */
    public void setWidgetToDefaulValues(View widget, String currentDefaultValue, InputWidgetDataModel.WidgetProperties[] properties) {
        if (widget instanceof RTEditText) {
            // rich text editors are left unchanged
        } else if (widget instanceof ContactsCompletionView) {
            try {
                if (currentDefaultValue != null) {

                    ((ContactsCompletionView) widget).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                    // Expects a JSON array of objects with title, subtitle, imgurl and select. A
                    // missing key throws, is logged, and tokens added before it stay.
                    JSONArray jsonArr = new JSONArray(currentDefaultValue);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject value = jsonArr.getJSONObject(i);
                        SearchSuggestionModel model = new SearchSuggestionModel(value.getString("title"), value.getString("subtitle"), value.getString("imgurl"), value.getString("select"));
                        ((ContactsCompletionView) widget).addObject(model);
                    }

                } else {
                    ((ContactsCompletionView) widget).setText("");
                }
            } catch (Exception jsonRx) {
                Log.e("TwigMe", "JSON syntax error");
                jsonRx.printStackTrace();
            }

        } else if (widget instanceof CustomAutoCompleteTextView) {
            try {
                if (currentDefaultValue != null) {

                    ((CustomAutoCompleteTextView) widget).setPerformInitialAutoSearch(false);
                    // Expects one JSON object with the same four keys; the adapter then holds only
                    // this one suggestion.
                    JSONObject defaultvalue = new JSONObject(currentDefaultValue);

                    SearchSuggestionModel model = new SearchSuggestionModel(defaultvalue.getString("title"), defaultvalue.getString("subtitle"), defaultvalue.getString("imgurl"), defaultvalue.getString("select"));

                    ArrayList<SearchSuggestionModel> adapterDefaultValues = new ArrayList<>();

                    adapterDefaultValues.add(model);
                    AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line,
                            android.R.id.text1, adapterDefaultValues);

                    ((CustomAutoCompleteTextView) widget).setAdapter(adapter);

                    if (autoCompleteTextViewMapping.containsKey(widget.getId())) {
                        autoCompleteTextViewMapping.remove(widget.getId());
                    }

                    // The stored object is looked up later by the widget's id, so the id must stay
                    // the same across resets.
                    autoCompleteTextViewMapping.put(widget.getId(), defaultvalue);
                    ((CustomAutoCompleteTextView) widget).setSearchSuggestionModel(model);
                    ((CustomAutoCompleteTextView) widget).setText(model.getTitle());
                    ((CustomAutoCompleteTextView) widget).setTag(model.getSelect());

                    // Read-only widgets have their suggestion drop-down closed after the text is
                    // set.
                    if (hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                        ((CustomAutoCompleteTextView) widget).dismissDropDown();
                    }

                } else {
                    ((CustomAutoCompleteTextView) widget).setSearchSuggestionModel(null);
                    ((CustomAutoCompleteTextView) widget).setText("");
                }
            } catch (Exception jsonRx) {
                Log.e("TwigMe", "JSON syntax error while setting default value in auto search widget");
                jsonRx.printStackTrace();
            }

        } else if (widget instanceof DateTimePicker) {

            // Editable pickers get the close icon even when the value is empty; read-only ones
            // keep their current icon.
            if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                ((DateTimePicker) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
            }

            Calendar.getInstance().getTimeZone();
            // Stored as yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy HH:mm:ss after conversion to
            // local time.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((DateTimePicker) widget).setText(Utils.convertDateTimeLocal(currentDefaultValue, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
            } else {
                ((DateTimePicker) widget).setText("");
            }
        } else if (widget instanceof DatePickerCustom) {

            // Date only, with no local-time conversion: yyyy-MM-dd is shown as dd-MM-yyyy. An
            // empty value restores the calendar icon.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((DatePickerCustom) widget).setText(Utils.convertDateTime(currentDefaultValue, "yyyy-MM-dd", "dd-MM-yyyy"));
                if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                    ((DatePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((DatePickerCustom) widget).setText("");
                ((DatePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
            }
        } else if (widget instanceof TimePickerCustom) {

            // The time text is shown exactly as stored, with no format conversion.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((TimePickerCustom) widget).setText(currentDefaultValue);
                if (!hasPropertyOfWidget(properties, "READ_ONLY", true)) {
                    ((TimePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((TimePickerCustom) widget).setText("");
                ((TimePickerCustom) widget).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
            }

        } else if (widget instanceof LocalAutoComplete) {
            // A null value leaves the widget untouched. Otherwise the value is matched
            // case-insensitively against the display texts of the "list" property, and a value
            // with no match also leaves it untouched.
            if (currentDefaultValue != null) {
                for (InputWidgetDataModel.WidgetProperties prop : properties) {

                    String propName = prop.getName().toUpperCase();
                    if (propName != null && propName.equalsIgnoreCase("list")) {
                        InputWidgetDataModel.WidgetMetadata[] matadataList = prop.getMetadata();

                        List<SearchSuggestionModel> searchList = new ArrayList<SearchSuggestionModel>();
                        for (InputWidgetDataModel.WidgetMetadata meta : matadataList) {
                            searchList.add(new SearchSuggestionModel(meta.getDisplayText(), meta.getReturnObject()));
                        }

                        for (int i = 0; i < searchList.size(); i++) {
                            if (searchList.get(i).getDisplayText().equalsIgnoreCase(currentDefaultValue)) {
                                ((LocalAutoComplete) widget).setSearchSuggestionModel(searchList.get(i));
                                ((LocalAutoComplete) widget).setText(searchList.get(i).getDisplayText());
                                break;
                            }
                        }
                        // Only the first "list" property is used.
                        break;
                    }
                }


            }
        } else if (widget instanceof EditText) {
            if (currentDefaultValue != null) {
                ((EditText) widget).setText(currentDefaultValue);
            } else {
                ((EditText) widget).setText("");
            }
        } else if (widget instanceof RatingBar) {

            // The value must parse as a float; blank resets the rating to 0. Step size is 0.5 in
            // both cases.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((RatingBar) widget).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) widget).setRating(Float.parseFloat(currentDefaultValue));
            } else {
                ((RatingBar) widget).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) widget).setRating((float) 0.0);
            }
        } else if (widget instanceof CheckBox) {
            // Boolean.parseBoolean returns true only for "true" in any case and never throws, so
            // any other text unchecks the box.
            if (currentDefaultValue == null || currentDefaultValue.trim().length() <= 0) {
                ((CheckBox) widget).setChecked(false);
            } else {
                try {
                    ((CheckBox) widget).setChecked(Boolean.parseBoolean(currentDefaultValue));
                } catch (Exception e) {

                    e.printStackTrace();
                    ((CheckBox) widget).setChecked(false);
                }
            }
        } else if (widget instanceof DatePicker) {
            // DatePicker.updateDate takes a zero-based month, so the month helper's result is
            // passed on as that.
            int day = Utils.getDayFromDateString(currentDefaultValue);
            int month = Utils.getMonthFromDateString(currentDefaultValue);
            int year = Utils.getYearFromDateString(currentDefaultValue);

            ((DatePicker) widget).updateDate(year, month, day);
        } else if (widget instanceof TimePicker) {
            int hour = 0;
            int minute = 0;

            hour = Utils.getHourFromTimeString(currentDefaultValue);
            minute = Utils.getMinutesFromTimeString(currentDefaultValue);

            ((TimePicker) widget).setCurrentHour(hour);
            ((TimePicker) widget).setCurrentMinute(minute);
        } else if (widget instanceof RadioGroup) {
            RadioGroup parentRadioGroup = (RadioGroup) widget;
            int radioButtonCount = parentRadioGroup.getChildCount();
            List<View> radioGroupList = new ArrayList<View>();
            for (int i = 0; i < radioButtonCount; i++) {
                View childView = parentRadioGroup.getChildAt(i);
                if (childView instanceof RadioButton) {
                    // A button is checked only when its text equals the value exactly. A blank
                    // value unchecks every button one by one.
                    if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                        if (((RadioButton) childView).getText().equals(currentDefaultValue)) {
                            parentRadioGroup.check(childView.getId());
                        }
                    } else {
                        ((RadioButton) childView).setChecked(false);
                    }
                }

            }
        } else if (widget instanceof ScanWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((ScanWidget) widget).setDefaultValue(currentDefaultValue);
                ((ScanWidget) widget).setScanValueText(currentDefaultValue);
            } else {
                ((ScanWidget) widget).setDefaultValue(null);
                ((ScanWidget) widget).setScanValueText(null);
            }
        } else if (widget instanceof UploadFileWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((UploadFileWidget) widget).setDefaultValue(currentDefaultValue);
            } else {
                ((UploadFileWidget) widget).resetView();
            }
        } else if (widget instanceof LocationCaptureWidget) {
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                ((LocationCaptureWidget) widget).setDefaultValue(currentDefaultValue);
            } else {
                ((LocationCaptureWidget) widget).setDefaultValue(currentDefaultValue);
                ((LocationCaptureWidget) widget).setFormLocationCaptureModel(null);
            }
        } else if (widget instanceof FormSearchWidget) {
            ((FormSearchWidget) widget).createDefaultChipsFromDefaultValues(currentDefaultValue);
        } else if (widget instanceof CustomProgressSlider) {
            // The value must be an integer string; blank sets progress to -1.
            if (currentDefaultValue != null && currentDefaultValue.trim().length() > 0) {
                int defaultValue = Integer.parseInt(currentDefaultValue);
                ((CustomProgressSlider) widget).setProgressSeekBarProgress(defaultValue);
            } else {
                ((CustomProgressSlider) widget).setProgressSeekBarProgress(-1);
            }
        }
    }

    private JSONObject getValuesOfOtherSelectedWidgets(String[] otherSelectedWidgets) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String otherWidget : otherSelectedWidgets) {

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Applies to every view whose label property equals widgetLabelValue. Hiding a widget resets
     * it to its "default" property, then runs its dependencies with the value it held before the
     * reset, so widgets that depend on it are updated too.
     */
    private void changeWidgetVisibility(String widgetLabelValue, boolean show) {

        ArrayList<View> childElements = getViewsFromProperty("label", widgetLabelValue);

        if (childElements != null) {

            for (View childWidget : childElements) {

                if (show) {
                    childWidget.setVisibility(View.VISIBLE);
                } else {
                    childWidget.setVisibility(View.GONE);
                    InputWidgetDataModel.WidgetProperties[] properties = getViewWidgetProperties(childWidget);
                    // Read before the reset, because after setWidgetToDefaulValues the widget
                    // holds only the default.
                    String currValue = getValueFromWidget(childWidget, false);
                    String defaultValue = getPropertyOfWidget(properties, "default");

                    setWidgetToDefaulValues(childWidget, defaultValue, properties);
                    performWidgetDependency(currValue, childWidget, true);

                }
            }
        }
    }

    private void checkAndResetCurrentFilePickerWidget() {
        if (currClickedUploadFileWidget != null) {
            currClickedUploadFileWidget = null;
        }

    }

    /**
     * Sets each checkbox found by selectAllId to isChecked. Ids with no view or with a
     * non-checkbox view are skipped, and null ids do nothing.
     */
    private void handleSelectAll(String[] selectAllIds, boolean isChecked) {
        if (selectAllIds != null) {
            for (String selectAllId : selectAllIds) {
                View childElements = getViewFromProperty("selectAllId", selectAllId, false);
                if (childElements instanceof CheckBox) {
                    ((CheckBox) childElements).setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Creates the location manager and listener, then asks PermissionManagerActivity for fine
     * location. The answer comes back with request code 209, which the result handler must match.
     */
    public void canTrackLocation() {
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new LocationReceiver(this);


        Intent fineLocationIntent = new Intent(thisActivity, PermissionManagerActivity.class);
        String[] permissionNames = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        fineLocationIntent.putExtra("permissionNames", permissionNames);
        fineLocationIntent.putExtra("message", getApplicationContext().getResources().getString(R.string.locationAccessForSaveLocation));
        startActivityForResult(fineLocationIntent, Constants.PERMISSION_REQUEST_LOCATION_SAVE);

    }

	/**
	 * If both the GPS and network providers are off, the user is offered the location settings
	 * screen with request code REQUEST_LOCATION_SAVE_SETTINGS. Otherwise the current capture
	 * widget, if any, is asked for a fix.
	 */
	public void initLocationTrack() {
		boolean gps_enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		boolean network_enabled = mlocManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		if ( !gps_enabled && !network_enabled ) {

			new AlertDialog.Builder( thisActivity )
					.setTitle( title )
					.setMessage( getApplicationContext().getResources().getString( R.string.EnsureYourGPSIsTurnedOn ) )
					.setPositiveButton( getApplicationContext().getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {
						@Override public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
							paramDialogInterface.cancel();
							startActivityForResult( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), Constants.REQUEST_LOCATION_SAVE_SETTINGS );
						}
					} )
					.setNegativeButton( getApplicationContext().getResources().getString( R.string.cancel ), new DialogInterface.OnClickListener() {
						@Override public void onClick( DialogInterface paramDialogInterface, int paramInt ) {
							paramDialogInterface.cancel();
						}
					} )
					.show()
					.setTitle( title );

		} else {
			if ( currLocationCaptureWidget != null ) {
				currLocationCaptureWidget.getCurrentLocation();
			}
		}
	}

	public Map<String, View> getTableCardsViews() {
		return tableCardsViews;
	}

	public void setTableCardsViews( Map<String, View> tableCardsViews ) {
		this.tableCardsViews = tableCardsViews;
	}

	public void showFetchingLocationPopup() {
		customFetchinLocationDialog = new CustomInformationDialog( this, "<center><strong><br>" + getString( R.string.fetching_current_location ) + "</strong></center>" );
		customFetchinLocationDialog.setCancelable( true );
		WindowManager.LayoutParams lWindowParams = customFetchinLocationDialog.getWindow().getAttributes();
		lWindowParams.dimAmount = 0.75f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		customFetchinLocationDialog.getWindow().setAttributes( lWindowParams );
		customFetchinLocationDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		customFetchinLocationDialog.show();
	}

	/**
	 * The form is submitted whether or not the fetching dialog was still showing.
	 */
	public void dismissFetchingLocationDialogAndSubmitForm() {
		if ( customFetchinLocationDialog != null && customFetchinLocationDialog.isShowing() )
			customFetchinLocationDialog.dismiss();
		submitAction( false, false );
	}


	/**
	 * Each constructor sets only its own view, so the getters for the other views return null. The
	 * balance and total flags default to false and the column index to 0.
	 */
	public abstract class MyTextWatcher implements TextWatcher {
		private ContactsCompletionView mcontactsCompletionView;
		private CustomAutoCompleteTextView mCustomAutoCompleteTextView;
		private CustomEditText mCustomEditText;
		private boolean mShowBalance = false;
		private boolean mShowTotal = false;
		private int mBalanceColumnIndex = 0;

		public MyTextWatcher( ContactsCompletionView mcontactsCompletionView ) {
			this.mcontactsCompletionView = mcontactsCompletionView;
		}

		public MyTextWatcher( CustomAutoCompleteTextView mCustomAutoCompleteTextView ) {
			this.mCustomAutoCompleteTextView = mCustomAutoCompleteTextView;
		}

		public MyTextWatcher( CustomEditText mCustomEditText, boolean mShowBalance, boolean mShowTotal, int balanceColumnIndex ) {
			this.mCustomEditText = mCustomEditText;
			this.mShowBalance = mShowBalance;
			this.mShowTotal = mShowTotal;
			this.mBalanceColumnIndex = balanceColumnIndex;
		}

		public int getBalanceColumnIndex() {
			return this.mBalanceColumnIndex;
		}

		public boolean isShowBalance() {
			return this.mShowBalance;
		}

		public boolean isShowTotal() {
			return this.mShowTotal;
		}

		public CustomAutoCompleteTextView getParentView() {
			return this.mCustomAutoCompleteTextView;
		}

		public ContactsCompletionView getContactsCompletionParentView() {
			return this.mcontactsCompletionView;
		}

		public CustomEditText getmCustomEditText() {
			return this.mCustomEditText;
		}


	}

	public class DownloadRTEImageFileFromUrl extends AsyncTask<String, String, String> {
		boolean success = false;
		Activity parentActivity;

		public DownloadRTEImageFileFromUrl( Activity activity ) {
			this.parentActivity = activity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The counter restarts at zero for each run. The dialog's maximum is the number of
			// images queued when the run starts.
			numImagesUpoadDownload = 0;
			progressDialog = new ProgressDialog( parentActivity );
			progressDialog.setTitle( "Downloading Images" );
			progressDialog.setMessage( "Please wait..." );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setIndeterminate( false );
			progressDialog.setProgress( numImagesUpoadDownload );
			progressDialog.setMax( multipleRTEImagesDownload.size() );
			progressDialog.setCanceledOnTouchOutside( false );
			// The user cannot dismiss this dialog. It closes only in onPostExecute, after the loop
			// has ended or failed.
			progressDialog.setCancelable( false );
			progressDialog.show();
		}

		@Override
		protected String doInBackground( String... f_url ) {
			int count;
			HttpURLConnection con = null;
			// This reads keys 0 to size()-1, so the map must hold consecutive integer keys
			// starting at 0. A missing key gives a null object, the catch below ends the whole
			// run, and the error toast is shown.
			for ( int i = 0; i < multipleRTEImagesDownload.size(); i++ ) {
				InputStream input = null;
				OutputStream output = null;
				try {
					JSONObject mediaObject = multipleRTEImagesDownload.get( i );
					String media_remote_path = mediaObject.getString( "media_remote_path" );
					URL url = new URL( media_remote_path );
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout( 30 * 1000 );
					con.connect();

					con.getContentLength();

					input = new BufferedInputStream( con.getInputStream(), 8192 );
					File OLIJWorkerDir = Environment.getExternalStorageDirectory();
					final String packageName = getApplicationContext().getPackageName();
					// This has the same images/RTETemp layout under the app's files folder that
					// DeleteAppTempImagesFile deletes.
					final String picDirectory = "Android" + File.separator + "data" + File.separator + packageName + File.separator + "files" + File.separator + "images" + File.separator + "RTETemp";
					File inventoryDirPath = new File( OLIJWorkerDir.getAbsolutePath() + File.separator + picDirectory );
					// mkdirs also returns false when the folder already exists, so this is only
					// logged and writing goes ahead.
					if ( !inventoryDirPath.mkdirs() ) {
						Log.i( "TwigMe", "Unable to create directory. Either it exists or no SD card or no permissions." );
					}
					final String fileExtension = Utils.getFileExtensionFromUrl( media_remote_path );
					// The name is a random number in 0..2147483647, an underscore, the current
					// time in milliseconds and the URL's extension, for example
					// "83421_1700000000123.png". Two images in one run would only collide if both
					// parts matched.
					final String fileName = Long.toString( Math.round( Math.random() * 2147483647 ) ) + "_" + Calendar.getInstance().getTimeInMillis() + "." + fileExtension;
					final File imageFile = new File( inventoryDirPath, fileName );
					output = new FileOutputStream( imageFile );
					byte data[] = new byte[1024];

					while ( ( count = input.read( data ) ) != -1 ) {
						output.write( data, 0, count );
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();

					numImagesUpoadDownload++;

					// updating progress bar
					publishProgress( "" + numImagesUpoadDownload );
					mediaObject.put( "media_local_path", imageFile.getAbsoluteFile() );
					// The object gains media_local_path and is stored back under the same key.
					// serachAndReplaceRTERmotePath runs only after every entry has been updated.
					multipleRTEImagesDownload.put( i, mediaObject );
					// This is set per image, so after the loop it is true only if every image was
					// saved. An empty map skips the loop, leaves it false and ends in the error
					// toast.
					success = true;
				} catch ( Exception e ) {
					e.printStackTrace();
					success = false;
					return null;
				} finally {
					// This runs even when the catch returns early, so each image's streams and
					// connection are released.
					try { if ( output != null ) output.close(); } catch ( Exception ignored ) {}
					try { if ( input != null ) input.close(); } catch ( Exception ignored ) {}
					if ( con != null )
						con.disconnect();
				}
			}
			return null;
		}

		protected void onProgressUpdate( String... progress ) {
			progressDialog.setProgress( numImagesUpoadDownload );
		}

		@Override
		protected void onPostExecute( String file_url ) {
			progressDialog.dismiss();
			if ( success ) {
				serachAndReplaceRTERmotePath();
			} else {
				Utils.showToast( parentActivity, "Error in downloading file(s). Go back and come to this screen again!" );
			}
		}

	}


	private void refetchAndShowSameForm( String formId ) {
		showScanProgress( true );
		final Activity parentActivity = this;
		String url = openActionUrl;
		String method = openActionMethod;
		String jsonData = openActionJsondata;
		// A newly created form is reopened through its edit URL
		if ( formId != null && inputWidgetDataSource.getTitle() != null && inputWidgetDataSource.getTitle().equals( "New" ) ) {
			url = TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL.replace( "###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID ).replace( "###FORM_ID###", formId );
			method = "GET";
			jsonData = null;
		}

		TwigmeAPI.fetch( parentActivity, url, method, jsonData, false, new TwigmeAPI.IAPICallback() {
			@Override
			public void success( TwigmeAPI.CallResult result ) {

				if ( formId != null && inputWidgetDataSource.getTitle() != null && inputWidgetDataSource.getTitle().equals( "New" ) ) {
					openActionUrl = TwigmeAPI.MASTER_FORM_SUBMISSIONS_EDIT_URL.replace( "###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID );
					openActionUrl = openActionUrl.replace( "###FORM_ID###", formId );
					openActionMethod = "GET";
					openActionJsondata = null;
				}

				try {
					String responseString = result.getResponseText();
					JSONObject responseJSON = new JSONObject( responseString );

					if ( responseJSON.has( "data" ) ) {
						JSONObject data = responseJSON.getJSONObject( "data" );
						if ( data.has( "ondemand_action" ) ) {
							Gson gson = new Gson();
							InputWidgetDataSource[] widgetSources = gson.fromJson( data.getString( "ondemand_action" ), InputWidgetDataSource[].class );
							if ( widgetSources != null && widgetSources.length > 0 ) {
								inputWidgetDataSource = widgetSources[ 0 ];

								// Every map that refers to the old widgets is emptied before the
								// rebuild so that no lookup returns a view from the replaced form.
								// The two autocomplete maps must already be non-null here.
								viewWidgetPropertiesMap.clear();
								widgetToWidgetPropertiesMap.clear();
								tableViews.clear();
								tableCardsViews.clear();
								tableHeaderMap.clear();
								tableCardDetailsMap.clear();
								autoCompleteTextViewMapping.clear();
								multiAutoCompleteTextViewMapping.clear();
								autoSavedData = null;
							
								// A new TableLayout is created for this activity and put in the
								// emptied scroll view before the widgets are generated.
								sv.removeAllViews();
								tl = new TableLayout( InteractionActivity.this );
								sv.addView( tl );
								generateAndAddwidgetsOnScreen( inputWidgetDataSource );
								
								// A payment started before the refetch resumes on the rebuilt
								// form's button with the same label. The label is cleared first so
								// the payment is handled only once. That view must be an
								// ActionButtonFormWidget.
								if ( initiatedPaymentWithLabel != null ) {
									View paymentActionButton = getViewFromProperty( "label", initiatedPaymentWithLabel, true );
									initiatedPaymentWithLabel = null;
									new FormActionButtonPaymentType( InteractionActivity.this, (ActionButtonFormWidget) paymentActionButton ).handlePaymentActionType();
								}
							}
						}
					}

					// The spinner is hidden here only when parsing and the rebuild finish without
					// an exception.
					showScanProgress( false );
				} catch ( Exception ex ) {
					ex.printStackTrace();
					Utils.showToast( parentActivity, null );
				}
			}

			@Override
			public void failure( TwigmeAPI.CallResult result ) {
				showScanProgress( false );
				Utils.showToast( parentActivity, getString( R.string.errorInReopeningScreen ) );
			}
		} );
	}

	public void showToolBarProgressBar( boolean show ) {
		if ( show ) {
			toolbar_progress_spinner.setVisibility( View.VISIBLE );
		} else {
			toolbar_progress_spinner.setVisibility( View.GONE );
		}
	}

	/**
	 * A null model, a null type and an unknown type each show their own toast and do nothing else.
	 */
	private void handleActionButtonClick( ActionButtonFormWidget parentActionButton, ActionButtonFormWidgetModel actionButton ) {

		if ( actionButton == null ) {

			Utils.showToast( this, getString( R.string.invalidActionButtonConfig ) );
			return;
		}
		if ( actionButton.getType() == null )
			Utils.showToast( this, getString( R.string.invalidActionType ) );
		else {
			switch ( actionButton.getType() ) {
				case "UPDATE":
					handleUpdateActionType( parentActionButton );
					break;

				case "PAYMENT":
					FormActionButtonPaymentType mPaymentHelper = new FormActionButtonPaymentType( this, parentActionButton );
					mPaymentHelper.submitAndRefetchFormAndProceedPayment();
					break;

				default:
					Utils.showToast( this, getString( R.string.unknownActionTypeName ) );
			}
		}

	}

	private void handleUpdateActionType( ActionButtonFormWidget actionButton ) {
		// This holds the pressed button only while its submit runs and is cleared afterwards.
		currentPressedActionButton = actionButton;
		// This Action button represents submit of the screen

		if ( actionButton.getActionButtonFormWidgetModel().isSubmitButton() ) {
			submitAction( false, false );
		} else {
			// The button reads true only while this submit runs, so only this submission records
			// the button as pressed.
			actionButton.setWidgetValue( true );
			submitAction( false, true );
			// Reset the value of actionButton
			actionButton.setWidgetValue( false );
		}
		currentPressedActionButton = null;
	}

	/**
	 * This returns the collected input as a JSON string. It returns null when nothing is collected
	 * or collection throws.
	 */
	public String autoSaveData() {
		try {
			JSONObject input_dataJsonObject = getAllInputValues( true );
			return ( input_dataJsonObject != null ) ? input_dataJsonObject.toString() : null;
		} catch ( Exception ex ) {
			ex.printStackTrace();
			Log.e( "TwigMe", "Auto saved failed" );
		}
		return null;
	}
}
