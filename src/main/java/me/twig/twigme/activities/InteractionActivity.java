package me.twig.twigme.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import com.google.gson.Gson;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import me.twig.rte.rteditor.RTManager;
import me.twig.rte.rteditor.RTToolbar;
import me.twig.rte.rteditor.api.RTApi;
import me.twig.rte.rteditor.api.RTMediaFactoryImpl;
import me.twig.rte.rteditor.api.RTProxyImpl;
import me.twig.twigme.R;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

/**
 * Activity that shows a popup form for user interaction,
 * built from the input widget data passed in its intent.
 */
public class InteractionActivity extends BaseActivity {
    private ScrollView sv;
    Toolbar toolbar;
    TextView toolbarTitle;
    android.widget.ProgressBar toolbar_progress_spinner;
    final static String TAG = "INTERACTION";
    private static TableLayout tl;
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
    private RTManager mRTManager;
    private TransparentProgressDialog transparentProgressDialog;
    private ScanWidget currentClickedScanWidget;

    TableRow ContactPickedTableRow;
    TextView ContactPickedTextView;
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    ArrayList<View> arrOnClickDeleteChildViews;
    private String clickedCardId;
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    String curr_context_Usertagid;
    private String currentContactPickerClickedId;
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
    InputWidgetDataSource inputWidgetDataSource;
    LinearLayout linImgWithCaption;
    private LinearLayout linMultipleImg;
    LocationListener mlocListener;
    LocationManager mlocManager;
    TableRow multipleImageTableRow;
    private Uri outputFileUri;
    InputWidgetDataSource panelWidgetDataSource;
    ProgressDialog progressDialog;
    private ProgressDialog progressRTEImages;
    LinearLayout rootLayout;
    Activity thisActivity;
    ImageView thumbnailImageView;
    TableRow thumbnailImageViewTableRow;
    String title;
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    String imageButtonId = null;
    final JSONObject jsonObject = new JSONObject();
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    int numImages = 0;
    private boolean multipleApirequest = false;
    final int PIC_CROP;
    private boolean resetPasswordScreen;
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    int numRTEImagesUpload;
    int numImagesUpoadDownload;
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping;
    private boolean isTyping;
    private boolean isPerforinOnCLickAutoSearch;
    private boolean isImageUploadWithCation;
    private boolean compress;
    private boolean cropPerform;
    private int crop_aspect_ratio_width;
    private int crop_aspect_ratio_height;
    private boolean isFirstClick;
    boolean isGetLocationOnSubmit;
    private boolean showShowMoreInTableWidget;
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

}
