package me.twig.twigme.activities;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.twigme.R;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {

	/**
	 * Maps each created view to its properties, keyed by property name.
	 */
	final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
	/**
	 * Holds pending rich-text image downloads, keyed by insertion index.
	 */
	private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();
	private Map<String, View> tableCardsViews = new HashMap<>();
	private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
	private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
	/**
	 * This static layout receives every data-row card.
	 */
	private static TableLayout tl;

	private RTManager mRTManager;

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

	private APIContext apiContext;
	private String autoSavedData;
	private String clickedCardId;
	private boolean offlineMode;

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
										startActivityForResult(intent1, 933);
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
}
