/*
 * Builds a card that displays one table row: a coloured strip on the left, then a column holding
 * title and subtitle on the left and a description on the right, an area for up-front input
 * widgets, a divider, a horizontally scrolling row of coloured tags, and optionally a centred add
 * button. setupLayout must run before setValues, because setValues clears and fills the containers
 * that setupLayout creates; called first, it would hit null fields. The row's ids, headers and
 * column widgets are only held through getters and setters, except that setValues uses colWidgets
 * and headerArr to pair each up-front widget with its column header. Labels are rendered from HTML
 * by createLabel, and tags by createTags with makeDrawable.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.util.Utils;

public class TableRowAsCardWidget extends CardView {

    /* Related UI */
    private Context context = null;
    private boolean isEnable = true;
    /**
     * These three strings are compared with equals in createLabel to pick margins, text size and
     * weight; they only need to differ from each other.
     */
    private String titleType= "titleType";
    private String subTitleType= "subTitleType";
    private String descType= "descType";
    /**
     * Right-aligned vertical holder for the description column; it sits to the right of the
     * weighted title/subtitle column.
     */
    LinearLayout linearLayoutDeleteButtonAndDesc;
    //end related


    private LinearLayout linearLayoutMain, linearLayoutLeftColor, linearLayoutSideMainDetails,
            linearLayoutTitleSubtitleDesc, linearLayoutTags, linearLayoutDesc, linearLayoutUpFrontWidgets,
            linearLayoutTitleSubtitle;
    private HorizontalScrollView tagsHorizontalScrollView;
    private View hrLine;

    TableRowAsCardDetailsModel tableRowAsCardDetailsModel;
    String autoSavedData, operationType, tableId, cardId;
    ArrayList<String> headerArr;
    ArrayList<InputWidgetDataModel.WidgetProperties[]> tableWidgetPropertiesArr;
    /**
     * Positions here line up with headerArr: getHeaderArrColumnIndex finds a widget's index in
     * this list, and setValues reads the header at that same index.
     */
    ArrayList<View> colWidgets;
    ArrayList<String> colWidgetsNames;
    /**
     * Set at the start of setupLayout and used as the scale for margins, e.g. at 2.0 a margin of 4
     * becomes 8 px.
     */
    double pixelDensity;

    /**
     * No constructor builds any child views; the card stays empty until setupLayout is called.
     */
    public TableRowAsCardWidget(Context context) {
        super(context);
        this.context = context;
    }

    public TableRowAsCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TableRowAsCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TableRowAsCardDetailsModel getTableRowAsCardDetailsModel() {
        return tableRowAsCardDetailsModel;
    }

    public void setTableRowAsCardDetailsModel(TableRowAsCardDetailsModel tableRowAsCardDetailsModel) {
        this.tableRowAsCardDetailsModel = tableRowAsCardDetailsModel;
    }


    public String getAutoSavedData() {
        return autoSavedData;
    }

    public void setAutoSavedData(String autoSavedData) {
        this.autoSavedData = autoSavedData;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public ArrayList<String> getHeaderArr() {
        return headerArr;
    }

    /**
     * Read by index in setValues, so it must have at least as many entries as colWidgets, in the
     * same order.
     */
    public void setHeaderArr(ArrayList<String> headerArr) {
        this.headerArr = headerArr;
    }

    public ArrayList<InputWidgetDataModel.WidgetProperties[]> getTableWidgetPropertiesArr() {
        return tableWidgetPropertiesArr;
    }

    public void setTableWidgetPropertiesArr(ArrayList<InputWidgetDataModel.WidgetProperties[]> tableWidgetPropertiesArr) {
        this.tableWidgetPropertiesArr = tableWidgetPropertiesArr;
    }

    public ArrayList<View> getColWidgets() {
        return colWidgets;
    }

    /**
     * setValues matches up-front widgets against this list by reference, so it must hold the very
     * View instances later passed as upFrontWidgets.
     */
    public void setColWidgets(ArrayList<View> colWidgets) {
        this.colWidgets = colWidgets;
    }

    public ArrayList<String> getColWidgetsNames() {
        return colWidgetsNames;
    }

    public void setColWidgetsNames(ArrayList<String> colWidgetsNames) {
        this.colWidgetsNames = colWidgetsNames;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    //update existing layout of cardview
    public void setupLayout(CustomButtonView customButtonView) {
        // Each call builds a complete new view tree and appends it to the card, so a second call
        // would stack a second tree under the first.
        pixelDensity = context.getResources().getDisplayMetrics().density;
        setForeground(Utils.getSelectedItemDrawable(context));

        //main layout
        linearLayoutMain = new LinearLayout(context);
        // Unqualified LayoutParams resolves to the FrameLayout params inherited by CardView, which
        // is the parent of this layout.
        linearLayoutMain.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutMain.setBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000));
        linearLayoutMain.setOrientation(LinearLayout.HORIZONTAL);

        //left color section
        linearLayoutLeftColor = new LinearLayout(context);
        // The strip is 10 times the factor returned by Utils.getPixelDensity wide and spans the
        // full row height, filled with the theme's appColorPrimary attribute.
        linearLayoutLeftColor.setLayoutParams(new LinearLayout.LayoutParams((int) (Utils.getPixelDensity(context) * 10), ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutLeftColor.setBackgroundColor(Utils.getAttributeColor(getContext(), R.attr.appColorPrimary));
        linearLayoutMain.addView(linearLayoutLeftColor);

        //right side details
        linearLayoutSideMainDetails = new LinearLayout(context);
        linearLayoutSideMainDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutSideMainDetails.setOrientation(LinearLayout.VERTICAL);

        //title, sub title, desc container
        linearLayoutTitleSubtitleDesc = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutTitleDescParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 4,4,4,2 scaled by density, e.g. 12,12,12,6 px at density 3.0.
        linearLayoutTitleDescParam.setMargins((int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 2));
        linearLayoutTitleSubtitleDesc.setLayoutParams(linearLayoutTitleDescParam);
        linearLayoutTitleSubtitleDesc.setOrientation(LinearLayout.HORIZONTAL);

        //title sub title container
        linearLayoutTitleSubtitle = new LinearLayout(context);
        // Weight 1 lets the title/subtitle column absorb the spare width, which pushes the
        // description column to the right edge.
        linearLayoutTitleSubtitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        linearLayoutTitleSubtitle.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTitleSubtitleDesc.addView(linearLayoutTitleSubtitle);

        //delete button and desc container
        linearLayoutDeleteButtonAndDesc = new LinearLayout(context);
        linearLayoutDeleteButtonAndDesc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutDeleteButtonAndDesc.setOrientation(LinearLayout.VERTICAL);
        linearLayoutDeleteButtonAndDesc.setGravity(Gravity.RIGHT);

        //desc container
        linearLayoutDesc = new LinearLayout(context);
        linearLayoutDesc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        linearLayoutDesc.setOrientation(LinearLayout.VERTICAL);
        linearLayoutDesc.setGravity(Gravity.RIGHT);
        linearLayoutDeleteButtonAndDesc.addView(linearLayoutDesc);

        //add delete button and desc to its parent layout
        linearLayoutTitleSubtitleDesc.addView(linearLayoutDeleteButtonAndDesc);
        //end desc layout

        linearLayoutSideMainDetails.addView(linearLayoutTitleSubtitleDesc);

        //up front widget
        linearLayoutUpFrontWidgets = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutUpFrontWidgetsParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutUpFrontWidgetsParam.setMargins((int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 2));
        linearLayoutUpFrontWidgets.setLayoutParams(linearLayoutUpFrontWidgetsParam);
        linearLayoutUpFrontWidgets.setOrientation(LinearLayout.VERTICAL);
        linearLayoutSideMainDetails.addView(linearLayoutUpFrontWidgets);

        //horizontal line
        hrLine = new View(getContext());
        // A fixed height of 1 px, not scaled by density, so the divider stays a hairline on every
        // screen.
        hrLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        hrLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_grey_500));
        linearLayoutSideMainDetails.addView(hrLine);

        //labels or tags layout
        tagsHorizontalScrollView = new HorizontalScrollView(getContext());
        LinearLayout.LayoutParams tagsHorizontalScrollViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsHorizontalScrollViewParam.setMargins((int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 4), (int) (pixelDensity * 4));
        tagsHorizontalScrollView.setLayoutParams(tagsHorizontalScrollViewParam);
        linearLayoutTags = new LinearLayout(context);
        // Plain ViewGroup params because the parent is a HorizontalScrollView; wrap-content width
        // lets many tags run past the card edge and be scrolled.
        linearLayoutTags.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutTags.setOrientation(LinearLayout.HORIZONTAL);
        tagsHorizontalScrollView.addView(linearLayoutTags);
        linearLayoutSideMainDetails.addView(tagsHorizontalScrollView);

        //if button view is not null, then we need to show add new button in view
        if (customButtonView != null) {
            //horizontal line
            View addButtonLine = new View(getContext());
            // The add button gets its own divider and a centred row only when a button is
            // supplied; a null argument leaves both out.
            addButtonLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addButtonLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_grey_500));
            linearLayoutSideMainDetails.addView(addButtonLine);

            LinearLayout linearLayoutAddButton = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutAddButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutAddButtonParam.setMargins(0, (int) (pixelDensity * 2), 0, (int) (pixelDensity * 2));
            linearLayoutAddButton.setLayoutParams(linearLayoutAddButtonParam);
            linearLayoutAddButton.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutAddButton.setGravity(Gravity.CENTER);
            linearLayoutAddButton.addView(customButtonView);
            linearLayoutSideMainDetails.addView(linearLayoutAddButton);
        }

        linearLayoutMain.addView(linearLayoutSideMainDetails);

        // The whole tree is attached to the card only at the end, once every container exists.
        addView(linearLayoutMain);
    }


    //set value to the view
    public void setValues(String title, String subTitle, String desc,
                          ArrayList<LabelsModel> labelsModels, ArrayList<View> upFrontWidgets) {

        //clear all the previous views - by default removes from views
        linearLayoutTitleSubtitle.removeAllViews();
        // Emptying all four containers first lets the same card be rebound to another row without
        // old labels, tags or widgets piling up.
        linearLayoutDesc.removeAllViews();
        linearLayoutUpFrontWidgets.removeAllViews();
        linearLayoutTags.removeAllViews();

        //set the views
        if(title == null && subTitle == null) {
            // Only both values being null hides the column; an empty string is not null and still
            // produces a label.
            linearLayoutTitleSubtitle.setVisibility(GONE);
        }else {
            linearLayoutTitleSubtitle.setVisibility(VISIBLE);

            //title
            if (title != null) {
                linearLayoutTitleSubtitle.addView(createLabel(title, titleType));
            }

            //sub title
            if (subTitle != null) {
                linearLayoutTitleSubtitle.addView(createLabel(subTitle, subTitleType));
            }
        }

        //desc
        if(desc == null){
            // A null description hides the right column so the title column takes the full width.
            linearLayoutDesc.setVisibility(GONE);
        }else{
            linearLayoutDesc.setVisibility(VISIBLE);
            linearLayoutDesc.addView(createLabel(desc, descType));
        }

        //color tags
        if(labelsModels != null && labelsModels.size() > 0){
            // The first three labels are recoloured green, blue and dribble, writing into the
            // caller's LabelsModel objects; from the fourth on each keeps the colour it already
            // had. Integer.toHexString of an opaque ARGB int gives eight digits, e.g. 0xFF00FF00
            // becomes "#ff00ff00", which Color.parseColor reads as #AARRGGBB.
            hrLine.setVisibility(VISIBLE);
            tagsHorizontalScrollView.setVisibility(VISIBLE);
            int n=0;
            for(LabelsModel labelsModel: labelsModels){
                if(n==0){
                    labelsModel.setLabelColor("#"+Integer.toHexString(ContextCompat.getColor(getContext(),
                            R.color.materialcolorpicker__green)));
                }else if(n==1){
                    labelsModel.setLabelColor("#"+Integer.toHexString(ContextCompat.getColor(getContext(),
                            R.color.materialcolorpicker__blue)));
                }else if(n==2){
                    labelsModel.setLabelColor("#"+Integer.toHexString(ContextCompat.getColor(getContext(),
                            R.color.materialcolorpicker__dribble)));
                }
                n++;

                linearLayoutTags.addView(createTags(labelsModel.getTitle(),labelsModel.getLabelColor()));
            }
        }else{
            // A null or empty label list hides both the divider and the tag row.
            hrLine.setVisibility(GONE);
            tagsHorizontalScrollView.setVisibility(GONE);
        }

        //up front widgets
        if(upFrontWidgets != null){
            // A non-null but empty list still makes the area visible, just with no children;
            // widgets not found in colWidgets are skipped without a header.
            linearLayoutUpFrontWidgets.setVisibility(VISIBLE);
            for(View upFront: upFrontWidgets){
                int headerArrColumnIndex = getHeaderArrColumnIndex(upFront);
                if(headerArrColumnIndex != -1){
                    //check boxes and plain text views carry their own text, others get a header label
                    if(upFront instanceof CheckBox || upFront.getClass().equals(TextView.class)){
                        // The exact-class check means TextView subclasses other than CheckBox,
                        // such as edit fields, fall through to the branch that adds a header
                        // label.
                        linearLayoutUpFrontWidgets.addView(upFront);
                    }else{
                        // The header label is styled as a title and, since the container is
                        // vertical, sits above its widget. addView throws if a widget still has
                        // another parent, but rebinding here is fine because the earlier
                        // removeAllViews detached them from this container.
                        linearLayoutUpFrontWidgets.addView(createLabel(headerArr.get(headerArrColumnIndex), titleType));
                        linearLayoutUpFrontWidgets.addView(upFront);
                    }
                }
            }
        }else{
            linearLayoutUpFrontWidgets.setVisibility(GONE);
        }
    }

    /* create a label text view for the given type */
    private TextView createLabel(String title, String labelType) {

        //strip the [Thumbnail:] tag from the text
        if(title.contains("Thumbnail:")) {
            // Every occurrence of the marker is removed before parsing. A null title would fail at
            // contains, which is why setValues only calls this for non-null text.
            title = title.replace("Thumbnail:", "");
        }
        // Any labelType other than the three known keys leaves zero margins and the default text
        // size.
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CustomTextView textView = new CustomTextView(getContext());
        if (labelType.equals(titleType)) {
            // Title labels are 14sp and bold; the zero top margin keeps them tight against the
            // container edge.
            textViewParam.setMargins((int) (1 * pixelDensity), (int) (0 * pixelDensity), (int) (2 * pixelDensity), (int) (1 * pixelDensity));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }else if (labelType.equals(subTitleType)) {
            textViewParam.setMargins((int) (1 * pixelDensity), (int) (1 * pixelDensity), (int) (2 * pixelDensity), (int) (1 * pixelDensity));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }else if (labelType.equals(descType)) {
            textViewParam.setMargins((int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (2 * pixelDensity), (int) (1 * pixelDensity));
            textView.setGravity(Gravity.RIGHT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // Passed to Html.fromHtml as the image getter, so any img tags in the HTML are resolved
        // through it into the same text view.
        PicassoImageGetter imageGetter = new PicassoImageGetter(textView, context);
        // From API 24 the flag-taking overload is used; older devices get the form without flags.
        // fromHtml is declared to return Spanned, so the cast relies on the returned object also
        // being Spannable.
        Spannable html = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? (Spannable) Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
                : (Spannable) Html.fromHtml(title, imageGetter, null);
        textView.setText(html);

        // Multi-line mode lets long titles and descriptions wrap instead of being cut to one line.
        textView.setSingleLine(false);
        textView.setLayoutParams(textViewParam);
        return textView;
    }

    /* Label tags and colors models */
    private TextView createTags(String labelName, String labelColor) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Only a right margin is set, which spaces consecutive tags apart in the horizontal row.
        layoutParams.setMargins(0,0, (int)(4 * Utils.getPixelDensity(getContext())), 0);

        CustomTextView customTextView = new CustomTextView(getContext());
        customTextView.setLayoutParams(layoutParams);
        customTextView.setPadding((int) (4 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext())),
                (int) (4 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext())));
        customTextView.setMinWidth((int) (50 * Utils.getPixelDensity(getContext())));
        customTextView.setGravity(Gravity.CENTER);
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // The label name goes through Utils.getValueFromHtml and is set as a plain string, so any
        // markup in it is not styled.
        customTextView.setText(Utils.getValueFromHtml(labelName).toString());
        // -1 marks a missing or unparseable colour. Because Color.WHITE is also -1 (0xFFFFFFFF),
        // an explicit "#ffffff" behaves exactly like no colour: black text on a white fill with a
        // black border.
        int labelColorInt = -1;
        if (labelColor != null) {
            try {
                // parseColor throws IllegalArgumentException for unrecognised strings; it is
                // caught here, leaving the -1 default in place.
                labelColorInt = Color.parseColor(labelColor);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // White tags get black text so it stays readable; every other fill gets white text.
        if(labelColorInt == Color.WHITE){
            customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }else{
            customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
        }
        customTextView.setBackground(makeDrawable(labelColorInt));
        customTextView.setTypeface(Typeface.DEFAULT_BOLD);
        return customTextView;
    }

    private GradientDrawable makeDrawable(int colorInt) {
        GradientDrawable gradientDrawable;
        // Both stops of the gradient use the same colour, which gives a solid fill. The stroke
        // width 0.5 times density is truncated to an int, so it is 1 px at density 2.0 and 0 at
        // density 1.0.
        if (colorInt == -1) { //default
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ContextCompat.getColor(getContext(), R.color.md_white_1000),
                            ContextCompat.getColor(getContext(), R.color.md_white_1000)});
            gradientDrawable.setCornerRadius(4 * Utils.getPixelDensity(getContext()));
            gradientDrawable.setStroke((int)(0.5 * Utils.getPixelDensity(getContext())),
                    ContextCompat.getColor(getContext(), R.color.black));
        }else{
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{colorInt, colorInt});
            gradientDrawable.setCornerRadius(4 * Utils.getPixelDensity(getContext()));
            // The border uses the fill colour, so coloured tags show no visible outline; only the
            // default white tag gets a black one.
            gradientDrawable.setStroke((int)(0.5 * Utils.getPixelDensity(getContext())),
                    colorInt);
        }

        return gradientDrawable;
    }

    //get header column index
    private int getHeaderArrColumnIndex(View widget){
        // Matching is by reference, not equals, and the first hit wins; e.g. for colWidgets [a, b,
        // c] and widget b the result is 1. A null or empty list, or no match, gives -1.
        if(colWidgets != null && colWidgets.size() > 0){
            for(int n=0; n< colWidgets.size(); n++){
                if(widget == colWidgets.get(n)){
                    return n;
                }
            }
        }

        return -1;
    }

    public LinearLayout getLinearLayoutMain() {
        return linearLayoutMain;
    }

    /**
     * Replacing this reference does not detach or replace the tree already attached to the card by
     * setupLayout.
     */
    public void setLinearLayoutMain(LinearLayout linearLayoutMain) {
        this.linearLayoutMain = linearLayoutMain;
    }
}
