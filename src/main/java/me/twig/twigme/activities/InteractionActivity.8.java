package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.core.content.ContextCompat;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import com.tokenautocomplete.TokenCompleteTextView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.ActionButtonFormWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.AutoCompleteTextViewClickListener;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomMovementMethod;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.ActionButtonFormWidgetModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

    /**
     * Emptied, or created on first use, each time a dependent autocomplete loses its selection,
     * and then filled by checkAndResetDependent.
     */
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    private String autoSavedData;
    private Button btnSave;
    /**
     * Widget id of the contact field whose picker was opened last.
     */
    private String currentContactPickerClickedId;
    InputWidgetDataSource inputWidgetDataSource;
    Activity thisActivity;
    ProgressBar toolbar_progress_spinner;

    /**
     * Maps each widget view to its properties by name. Spinner widgets are re-keyed to the spinner
     * built in place of the original view.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    private Map<String, View> tableCardsViews = new HashMap<>();
    /**
     * Widget id of the last upload button tapped.
     */
    String imageButtonId = null;
    final JSONObject jsonObject = new JSONObject();
    /**
     * Latest raw search response per CustomAutoCompleteTextView view id.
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
            int raw = 8 * (int) Utils.getPixelDensity(this);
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
                                    startActivityForResult(permIntent, 201);
                                } else if (values[0].equals("file/*")) {
                                    // File picks use request code 206 and pass no id extra, so
                                    // imageButtonId is the only record of the widget.
                                    imageButtonId = values[1];
                                    Intent permIntent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    permIntent.putExtra("permissionNames",
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    permIntent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                                    permIntent.putExtra("type", values[0]);
                                    startActivityForResult(permIntent, 206);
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
                                Intent scanIdentityActivity = new Intent(thisActivity, ScanIdentityActivity.class);
                                // values[0] is passed on as the "id" extra. The identity scan
                                // returns on request code 912.
                                scanIdentityActivity.putExtra("id", values[0]);
                                startActivityForResult(scanIdentityActivity, 912);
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
                                startActivityForResult(ScanBarCodeActivity, 917);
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
                                        startActivityForResult(permIntent, 208);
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
                            et.setMaxLines(1);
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
                                                    handler.postDelayed(runnableCode, 1000);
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
}
