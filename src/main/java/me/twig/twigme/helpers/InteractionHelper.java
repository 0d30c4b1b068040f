/*
 * Builds a display-only form inside a TableLayout from input descriptions, each naming a widget
 * type and carrying a list of name/value properties. generateAndAddWidgetsOnScreen walks the
 * inputs in order. Expandable panels and cards get their own container and read their child inputs
 * from a JSON array property, while any other input gets its own TableRow. Each child or plain
 * input goes through getDynamicView, which maps the widget name to a view directly or by
 * reflection, and then through applyProperties, which disables the input types it knows and
 * applies the properties it recognises by uppercased name. Placed views are recorded with their
 * properties in two maps; for list-backed spinners, applyProperties hides the given view and adds
 * and records a new spinner row in its place.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionHelper {

	/**
	 * Log tag for every error this helper writes through the app logger.
	 */
	static final String TAG = "TwigMe";

	// Storing needed  properties
	InputWidgetDataSource[] inputWidgetDataSources;
	/**
	 * Used for resources, screen density, colours and drawables; views made in getDynamicView and
	 * the replacement spinners are constructed with parentActivity instead.
	 */
	Context context;
	/**
	 * Root table that plain rows, panels and cards are appended to; generateAndAddWidgetsOnScreen
	 * returns this same instance.
	 */
	TableLayout tl;
	Activity parentActivity;
	/**
	 * One flag shared by every panel button this helper creates: only the first click on any of
	 * them runs initLayout before toggling, and later clicks on any panel skip that extra call.
	 */
	private boolean isFirstClick = true;

	/**
	 * Maps each placed input view to its properties, keyed by the name as given rather than
	 * uppercased. For list spinners the hidden original is left out, and the replacement spinner
	 * built in applyProperties is stored instead.
	 */
	private Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	/**
	 * Keyed by widget type name, so it keeps one entry per type: for two EditText inputs, the
	 * second input's properties replace the first's.
	 */
	private Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();


	/**
	 * All needed properties are injected through constructor
	 */
	public InteractionHelper(Context context, Activity parentActivity, TableLayout tl) {
		this.context = context; // Storing context of the Fragment/Activity which is using this class
		this.parentActivity = parentActivity; // Storing Parent Activity
		this.tl = tl; // This is the Parent Layout of all dynamically created widgets
	}


	/**
	 * Appends one set of views per input to tl, in input order, and returns tl. Nothing is cleared
	 * first, so calling it twice with the same source adds the widgets twice.
	 */
	public TableLayout generateAndAddWidgetsOnScreen(InputWidgetDataSource inputWidgetDataSource) {

		// A null source, null inputs or an empty array adds nothing and returns tl as it is.
		if (inputWidgetDataSource != null && inputWidgetDataSource.inputs != null && inputWidgetDataSource.inputs.length > 0) {
			// Structure is {Type(GUI) {Widget(Button) {Properties(Name,Value)} , Properties(Length{Max,Min}) } } }

			// Looping through each available widget
			for (int z = 0; z < inputWidgetDataSource.inputs.length; z++) {

				// Instantiating one container to track row
				android.widget.TableRow tr = new TableRow(context);
				// A row is made for every input, but only the plain-widget branch fills it and
				// adds it to tl; panel and card inputs build their own containers and leave this
				// row out of the layout.
				android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams();
				tr.setLayoutParams(params);


				// Fetching current widget and its properties
				InputWidgetDataModel inputWidgetDataModel = inputWidgetDataSource.inputs[z];
				InputWidgetDataModel.WidgetProperties[] widgetPropertiesArray = inputWidgetDataModel.getProperties();
				// With duplicate property names, the last one is kept; these keys keep their
				// original case, unlike the uppercased keys the switches below test.
				Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = new HashMap<>();
				for (InputWidgetDataModel.WidgetProperties w : widgetPropertiesArray) {
					widgetPropertiesMap.put(w.getName(), w);
				}


				// Checking if it is Expandable Pannel
				if (inputWidgetDataModel.getWidget().equals("android.widget.ExpandablePanel")) {

					// Any exception while building the panel, such as malformed PANELWIDGETS JSON,
					// is logged and the panel container is not added; a title button already
					// placed in tl stays there.
					try {
						// Density converts dp to pixels: at density 2.0 the 10 dp bottom margin
						// below becomes 20 px and the 8 dp table padding becomes 16 px.
						double scale = context.getResources().getDisplayMetrics().density;
						// Generate ExpandablePanel
						final ExpandableLinearLayout expandPanel = new ExpandableLinearLayout(context);
						expandPanel.setDuration(200);
						expandPanel.setOrientation(LinearLayout.VERTICAL);
						android.widget.TableLayout.LayoutParams expandLayoutParams =
								new TableLayout.LayoutParams(
										TableLayout.LayoutParams.MATCH_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
						expandLayoutParams.setMargins(0, 0, 0, (int) (10 * scale));
						expandPanel.setLayoutParams(expandLayoutParams);

						// Generate TableLayout which will hold the widgets
						int padding_8 = (int) (8 * scale);
						int padding_4 = (int) (4 * scale);
						final TableLayout panelTL = new TableLayout(context);
						android.widget.TableLayout.LayoutParams layoutParams =
								new TableLayout.LayoutParams(
										TableLayout.LayoutParams.MATCH_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(padding_4, 0, padding_4, padding_4);
						panelTL.setLayoutParams(layoutParams);
						panelTL.setPadding(padding_8, padding_8, padding_8, padding_8);
						panelTL.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
						// View.setElevation exists only from API 21, hence the version check;
						// older devices show the white panel without elevation.
						if (Build.VERSION.SDK_INT >= 21) {
							panelTL.setElevation(8);
						}
						final Button btn = new Button(context);

						// Applying properties on Button
						btn.setBackgroundResource(R.drawable.button_borders_primary);
						btn.setTextColor(Utils.getAttributeColor(context, R.attr.appColorPrimary));
						btn.setAllCaps(false);
						// Properties are applied in array order. The title button is added to tl
						// by ICON, when the icon resolves, and by PANELTITLE, and the panel
						// container is added only after this loop, so the button ends up above its
						// panel whenever it is added at all.
						for (InputWidgetDataModel.WidgetProperties wp : widgetPropertiesArray) {
							String key = wp.getName().toUpperCase();
							String value = wp.getValue();
							String[] values = wp.getValues();

							switch (key) {

								case "ICON":
									int iconId = context.getResources().
											getIdentifier(value, "mipmap", context.getPackageName());
									if (iconId != 0) {
										btn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
										btn.setCompoundDrawablePadding(15);
										// Removing before adding keeps the button from being added
										// twice when both ICON and PANELTITLE occur; adding a view
										// that already has a parent throws IllegalStateException.
										tl.removeView(btn);
										tl.addView(btn);
									}

									break;
								case "PANELTITLE":

									// Setting text here as well so that expand and collapse bsed on bsed on default properties of text
									btn.setText(Html.fromHtml(value) + "   \u25BC");
									btn.setGravity(Gravity.LEFT);
									btn.setGravity(Gravity.CENTER_VERTICAL);

									// Implementing onClickListener for expanding and closing expandable pannel
									final ExpandableLinearLayout expandPanelN = expandPanel;
									// Each click toggles the panel open or closed, then reruns
									// initLayout and requests focus for the panel.
									btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (isFirstClick) {
												expandPanelN.initLayout();
												isFirstClick = false;
											}

											expandPanelN.toggle();
											expandPanelN.initLayout(); //reset current layout
											expandPanelN.requestFocus();
										}
									});

									// Setting Listener for setting Image and Expanding/Closing
									final Button buttonN = btn;
									// The open and close callbacks swap the marker character after
									// the title, so the title reflects the state the panel is
									// about to enter.
									expandPanel.setListener(new ExpandableLayoutListenerAdapter() {
										@Override
										public void onPreOpen() {
											buttonN.setText(Html.fromHtml(value) + "   \u25B2");
										}

										@Override
										public void onPreClose() {
											buttonN.setText(Html.fromHtml(value) + "   \u25BC");
										}
									});

									// Adding button to TableLayout which is main part of ExpandablePanel
									this.tl.removeView(btn);
									// Re-adding moves the button to the end of tl, still ahead of
									// the panel container that is added after the loop.
									this.tl.addView(btn);

									break;
								// Only the title button is hidden; the panel itself is still built
								// and added.
								case "HIDDEN":
									btn.setVisibility(View.GONE);
									break;
								// The value is a JSON array string whose elements each describe a
								// child input in the same shape as the top-level inputs; Gson
								// turns each element into a model.
								case "PANELWIDGETS":

									// Unpacking widget list JSON Array here
									JSONArray widgetArray = new JSONArray(value);


									// In case of Panel with Widgets there will be different kind of widgets
									// looping through these widgets
									for (int i = 0; i < widgetArray.length(); i++) {
										JSONObject c = widgetArray.getJSONObject(i);
										String widgetString = c.toString();
										Gson gson = new Gson();
										InputWidgetDataModel mModel = gson.fromJson(widgetString, InputWidgetDataModel.class);

										// Fetching Properties of the panel widget
										InputWidgetDataModel.WidgetProperties[] mWidgetProperties = mModel.getProperties();
										// Lookup map for this child's properties, stored below
										// next to its view for later reads.
										Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertyMap = new HashMap<>();
										for (InputWidgetDataModel.WidgetProperties p : mWidgetProperties) {
											widgetPropertyMap.put(p.getName(), p);
										}

										View childView = getDynamicView(mModel.getWidget(), widgetPropertiesArray);

										// Checking if there is any issue in detting widget
										if (childView == null) {
											// A child whose widget cannot be created is logged and
											// skipped; the remaining children are still placed.
											Log.e(TAG, "Unable to get VIEW for widget:" + mModel.getWidget());
											continue;
										}

										// Applying properties on childview
										applyProperties(panelTL, childView, mWidgetProperties);

										// Let us handle RTE seperatly
										if ("android.widget.RichTextEditor".equals(mModel.getWidget())) {
											for (InputWidgetDataModel.WidgetProperties rteProperty : mWidgetProperties) {
												String rteKey = rteProperty.getName().toUpperCase();
												String rteValue = rteProperty.getValue();

												// The DEFAULT value is raw HTML; applyProperties
												// does nothing with DEFAULT for RTEditText, so it is
												// applied only here.
												if (rteKey.equals("DEFAULT") && childView instanceof RTEditText) {
													// The look-behind pattern captures each src value,
													// so <img src="a.png"> yields a.png. For each match,
													// a JSON record of the editor id, remote path, blank
													// local path and full HTML is built. A JSON failure
													// is printed, and the text below is still applied.
													try {
														// Looking for image urls in the default html
														Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(rteValue);
														while (matcher.find()) {
															String imgURL = matcher.group();

															JSONObject object = new JSONObject();
															object.put("rte_id", String.valueOf(childView.getId()));
															object.put("media_remote_path", imgURL);
															object.put("media_local_path", "");
															object.put("media_value", rteValue);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

													// Applying the text; this helper downloads no image, so images keep their remote source
													((RTEditText) childView).setRichTextEditing(true, rteValue);
												}
											}
										}

										// Adding widget message in widget properties map for future used like while submitting the data
										if (!(childView instanceof SuperSpinner)) {
											// SuperSpinner children are neither tracked nor added
											// here; when they carry a LIST property,
											// applyProperties adds and tracks a separate spinner
											// in panelTL.
											viewWidgetPropertiesMap.put(childView, widgetPropertyMap);
											widgetToWidgetPropertiesMap.put(mModel.getWidget(), widgetPropertyMap);
											// Finally adding view to the pannel layout
											panelTL.addView(childView);
										}
									}

									break;

							}
						}

						// Finally adding views
						expandPanel.addView(panelTL);
						this.tl.addView(expandPanel);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}


				} else if (inputWidgetDataModel.getWidget().equals("android.widget.CardView")) {

					// Failures are logged and the card is not added, as for panels.
					try {
						double scale = context.getResources().getDisplayMetrics().density;
						// Generate CardView
						final CardView cardView = new CardView(context);
						// At density 3.0, padding_4 is 12 px, so the card gets 12 px margins on
						// three sides and 24 px below.
						int padding_4 = (int) (4 * scale);
						android.widget.TableLayout.LayoutParams cardLayoutParmas =
								new TableLayout.LayoutParams(
										TableLayout.LayoutParams.MATCH_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
						cardLayoutParmas.setMargins(padding_4, padding_4, padding_4, (int) (8 * scale));
						cardView.setLayoutParams(cardLayoutParmas);

						// Generate TableLayout which will hold the widgets
						final TableLayout cardTL = new TableLayout(context);
						android.widget.TableLayout.LayoutParams tableLayoutParams =
								new TableLayout.LayoutParams(
										TableLayout.LayoutParams.MATCH_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
						tableLayoutParams.setMargins(padding_4, padding_4, padding_4, padding_4);
						cardTL.setLayoutParams(tableLayoutParams);


						// Applying properties on card
						for (InputWidgetDataModel.WidgetProperties wp : widgetPropertiesArray) {
							String key = wp.getName().toUpperCase();
							final String value = wp.getValue();
							String[] values = wp.getValues();

							switch (key) {
								// The colour goes on the inner table; if Color.parseColor rejects
								// the value, the card view itself is set to white instead.
								case "BACKGROUDCOLOR":
									try {
										cardTL.setBackgroundColor(Color.parseColor(value));
									} catch (Exception e) {
										e.printStackTrace();
										cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000));
									}
									break;

								// Hiding the card hides everything inside it; its children are
								// still built and tracked.
								case "HIDDEN":
									cardView.setVisibility(View.GONE);
									break;

								// Children are created, styled and tracked as for panel children,
								// plus the layout keys handled in the inner switch below.
								case "CARDWIDGETS":

									// Unpacking widget list JSON Array here
									JSONArray widgetArray = new JSONArray(value);


									// In case of Card with Widgets there will be different kind of widgets
									// looping through these widgets
									for (int i = 0; i < widgetArray.length(); i++) {
										JSONObject c = widgetArray.getJSONObject(i);
										String widgetString = c.toString();
										Gson gson = new Gson();
										InputWidgetDataModel mModel = gson.fromJson(widgetString, InputWidgetDataModel.class);

										// Fetching Properties of the card widget
										InputWidgetDataModel.WidgetProperties[] mWidgetProperties = mModel.getProperties();
										Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertyMap = new HashMap<>();
										for (InputWidgetDataModel.WidgetProperties p : mWidgetProperties) {
											widgetPropertyMap.put(p.getName(), p);
										}

										final View childView = getDynamicView(mModel.getWidget(), widgetPropertiesArray);

										// Checking if there is any issue in detting widget
										if (childView == null) {
											Log.e(TAG, "Unable to get VIEW for widget:" + mModel.getWidget());
											continue;
										}

										// Applying properties on childview
										applyProperties(cardTL, childView, mWidgetProperties);

										// Let us handle RTE seperatly
										if ("android.widget.RichTextEditor".equals(mModel.getWidget())) {
											for (InputWidgetDataModel.WidgetProperties rteProperty : mWidgetProperties) {
												String rteKey = rteProperty.getName().toUpperCase();
												String rteValue = rteProperty.getValue();

												// Rich-text defaults are handled the same way as for
												// panel children.
												if (rteKey.equals("DEFAULT") && childView instanceof RTEditText) {
													try {
														// Looking for image urls in the default html
														Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(rteValue);
														while (matcher.find()) {
															String imgURL = matcher.group();

															JSONObject object = new JSONObject();
															object.put("rte_id", String.valueOf(childView.getId()));
															object.put("media_remote_path", imgURL);
															object.put("media_local_path", "");
															object.put("media_value", rteValue);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

													// Applying the text; this helper downloads no image, so images keep their remote source
													((RTEditText) childView).setRichTextEditing(true, rteValue);
												}
											}
										}

										// Adding widget message in widget properties map for future used like while submitting the data
										// Finally adding view to the card layout

										LinearLayout cardLinearGroup = null;
										// Set to 1 only when this child created a new horizontal
										// group, which must then be added to the card together
										// with the child.
										int horizontalGroupNeeded = 0;
										for (InputWidgetDataModel.WidgetProperties widgetProperty : mWidgetProperties) {
											String lKey = widgetProperty.getName().toUpperCase();
											String lValue = widgetProperty.getValue();
											String[] lValues = widgetProperty.getValues();

											switch (lKey) {
												// The tag lets findViewWithTag locate this child
												// from a SHOW_REMAINING_WIDGETS list;
												// applyProperties sets the ID tag only on
												// CustomEditText views.
												case "ID":
													childView.setTag(lValue);
													break;

												case "HORIZONTALGROUP":
													// Groups are looked up by tag within this card only.
													// For three children with HORIZONTALGROUP row1, the
													// first creates the group and adds it with itself,
													// and the next two find it by tag and join it.
													cardLinearGroup = (LinearLayout) cardTL.findViewWithTag(lValue);
													// A new group is created only once, later widgets join the existing one
													if (cardLinearGroup == null) {
														cardLinearGroup = new LinearLayout(context);
														LinearLayout.LayoutParams cardLinearLayoutParmas =
																new LinearLayout.LayoutParams(
																		LinearLayout.LayoutParams.MATCH_PARENT,
																		LinearLayout.LayoutParams.WRAP_CONTENT);
														cardLinearGroup.setLayoutParams(cardLinearLayoutParmas);
														cardLinearGroup.setOrientation(LinearLayout.HORIZONTAL);
														cardLinearGroup.setWeightSum(1f);
														cardLinearGroup.setTag(lValue);
														horizontalGroupNeeded = 1;
													}
													break;

												// The listed values are tags of other children in
												// this card. Each click flips their visibility and
												// keeps the state in this view's own tag. Any tag
												// other than expanded counts as collapsed, so the
												// first click shows them, and that click replaces an
												// ID tag set earlier.
												case "SHOW_REMAINING_WIDGETS":
													final String[] tempValues = lValues;
													childView.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (childView.getTag() != null && childView.getTag().toString().equals("expanded")) {
																for (int i = 0; i < tempValues.length; i++) {
																	if (cardTL.findViewWithTag(tempValues[i]) != null)
																		cardTL.findViewWithTag(tempValues[i]).setVisibility(View.GONE);
																}
																childView.setTag("collapsed");
															} else {
																for (int i = 0; i < tempValues.length; i++) {
																	if (cardTL.findViewWithTag(tempValues[i]) != null)
																		cardTL.findViewWithTag(tempValues[i]).setVisibility(View.VISIBLE);
																}
																childView.setTag("expanded");
															}
														}
													});
													break;

												// Starts hidden, so the widget appears only when a
												// SHOW_REMAINING_WIDGETS toggle lists its tag.
												case "SHOW_ON_CLICK":
													childView.setVisibility(View.GONE);
													break;
											}
										}
										// Group children get wrap_content LinearLayout params with
										// weight 1, since their parent is a LinearLayout; a new
										// group is added to the card only once, together with its
										// first child.
										if (horizontalGroupNeeded == 1) {
											LinearLayout.LayoutParams chidlParams =
													new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.WRAP_CONTENT,
															LinearLayout.LayoutParams.WRAP_CONTENT);
											chidlParams.weight = 1.0f;
											childView.setLayoutParams(chidlParams);

											cardLinearGroup.addView(childView);
											cardTL.addView(cardLinearGroup);
										} else if (cardLinearGroup != null) {
											LinearLayout.LayoutParams chidlParams =
													new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.WRAP_CONTENT,
															LinearLayout.LayoutParams.WRAP_CONTENT);
											chidlParams.weight = 1.0f;
											childView.setLayoutParams(chidlParams);
											cardLinearGroup.addView(childView);
										} else {
											// Ungrouped children go straight into the card table
											// as their own row.
											cardTL.addView(childView);
										}
										if (!(childView instanceof SuperSpinner)) {
											viewWidgetPropertiesMap.put(childView, widgetPropertyMap);
											widgetToWidgetPropertiesMap.put(mModel.getWidget(), widgetPropertyMap);
										}
									}

									// Tracking the card itself with its own properties
									viewWidgetPropertiesMap.put(cardView, widgetPropertiesMap);
									// The card is recorded with its own properties only when it
									// has CARDWIDGETS; the type-keyed map then holds the last such
									// card's properties.
									widgetToWidgetPropertiesMap.put(inputWidgetDataModel.getWidget(), widgetPropertiesMap);

									break;

							}
						}

						// Finally adding views
						cardView.addView(cardTL);
						this.tl.addView(cardView);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}


				} else {

					// Fetching views which needs to be added for current widget
					View dynamicView = getDynamicView(inputWidgetDataModel.getWidget(), widgetPropertiesArray);

					// Checking if there is any issue in detting widget
					if (dynamicView != null) {

						// Applying properties on view
						applyProperties(this.tl, dynamicView, widgetPropertiesArray);

						// Let us handle RTE separatly
						if ("android.widget.RichTextEditor".equals(inputWidgetDataModel.getWidget())) {
							for (InputWidgetDataModel.WidgetProperties rteProperty : widgetPropertiesArray) {
								String rteKey = rteProperty.getName().toUpperCase();
								String rteValue = rteProperty.getValue();

								if (rteKey.equals("DEFAULT") && dynamicView instanceof RTEditText) {
									try {
										// Looking for image urls in the default html
										Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(rteValue);
										while (matcher.find()) {
											String imgURL = matcher.group();

											JSONObject object = new JSONObject();
											object.put("rte_id", String.valueOf(dynamicView.getId()));
											object.put("media_remote_path", imgURL);
											object.put("media_local_path", "");
											object.put("media_value", rteValue);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Applying the text; this helper downloads no image, so images keep their remote source
									((RTEditText) dynamicView).setRichTextEditing(true, rteValue);
								}
							}
						}

						// Adding widget message in map for future used like while submitting the data
						// Finally adding view to the layout

						if (!(dynamicView instanceof SuperSpinner)) {
							// When a Spinner has a LIST property, applyProperties has already
							// hidden it and recorded its replacement spinner, so the original is
							// not recorded; hasPropertyOfWidget with false checks only that LIST
							// is present.
							if (!(dynamicView instanceof Spinner && hasPropertyOfWidget(widgetPropertiesArray, "LIST", false)))
								viewWidgetPropertiesMap.put(dynamicView, widgetPropertiesMap);
							widgetToWidgetPropertiesMap.put(inputWidgetDataModel.getWidget(), widgetPropertiesMap);
							// The rating bar is wrapped in a LinearLayout, so the LinearLayout
							// params that the WIDTH property sets match its parent;
							// applyProperties also leaves its layout params alone.
							if (dynamicView instanceof RatingBar) {
								LinearLayout ll = new LinearLayout(context);
								android.widget.TableRow.LayoutParams localParams = new TableRow.LayoutParams(
										TableRow.LayoutParams.MATCH_PARENT,
										TableRow.LayoutParams.WRAP_CONTENT);
								ll.setLayoutParams(localParams);
								ll.addView(dynamicView);
								tr.addView(ll);
							} else
								tr.addView(dynamicView);
						}
					} else {
						Log.e(TAG, "Unable to get VIEW for widget:" + inputWidgetDataModel.getWidget());
					}

					// The row is added even when no view was created or the view is a
					// SuperSpinner, leaving an empty row in those cases.
					tl.addView(tr);
				}

			}
		}
		// Returns the same table given to the constructor, now holding the new rows.
		return this.tl;
	}

	/**
	 * Creates the view for the given widget name.
	 */
	public View getDynamicView(String widgetName, InputWidgetDataModel.WidgetProperties[] inputWidgetDataModelProperties) {

		// Any failure, such as an unknown class name or a class without a public Context
		// constructor, is logged and yields null, which callers log and skip.
		try {

			final String widget;
			// FileInput, IdentityInput and ISBNIdentityInput all become plain buttons; their look
			// comes from the FILETYPE, IDTYPE and ISBNTYPE properties when present.
			if (widgetName.equals("FileInput")) {
				widgetName = "android.widget.Button";
			}
			if (widgetName.equals("IdentityInput")) {
				widgetName = "android.widget.Button";
			}
			if (widgetName.equals("ISBNIdentityInput")) {
				widgetName = "android.widget.Button";
			}
			if (widgetName.equals("AssetPickerInput")) {
				// Asset pickers are built and initialised here with the activity and returned
				// without reflection.
				AssetPickerView assetPickerView = new AssetPickerView(context, parentActivity);
				assetPickerView.initView();
				return assetPickerView;
			}
			if (widgetName.equals("android.widget.AutoCompleteTextView")) {
				// Single-line field with a close icon on the right; tapping that icon clears the
				// text when there is any. applyProperties later removes the icon and listener and
				// disables the field.
				final CustomAutoCompleteTextView customAutoCompleteTextView = new CustomAutoCompleteTextView(parentActivity);
				customAutoCompleteTextView.setSingleLine(true);
				customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
				customAutoCompleteTextView.setDrawableClickListener(new CustomAutoCompleteTextView.DrawableClickListener() {

					@Override
					public void onClick(CustomAutoCompleteTextView.DrawableClickListener.DrawablePosition target) {
						switch (target) {
							case LEFT:
								break;

							case RIGHT:
								if (customAutoCompleteTextView.getText().toString().length() > 0) {
									customAutoCompleteTextView.setText("");
								}
								break;

							default:
								break;
						}
					}

				});
				return customAutoCompleteTextView;
			}
			if (widgetName.equals("android.widget.WidgetSearch")) {
				// Search fields get the close icon only; no drawable click handling is attached
				// here.
				final CustomEditText customEditText = new CustomEditText(parentActivity);
				customEditText.setSingleLine(true);
				customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
				return customEditText;
			}
			if (widgetName.equals("MultiChoiceListView")) {
				// Short names of the app's own widgets become full class names so the checks
				// further down match them.
				widgetName = "me.twig.twigme.helpers.MultiChoiceListView";
			}
			if (widgetName.equals("UploadFileWidget")) {
				widgetName = "me.twig.twigme.helpers.UploadFileWidget";
			}
			// Reset password input is shown as a button
			if (widgetName.equals("ResetPasswordInput")) {
				// Names without a dot are taken as framework widgets, so TextView becomes
				// android.widget.TextView, while a dotted name such as
				// me.twig.twigme.helpers.UploadFileWidget is kept as it is.
				widget = "android.widget.Button";
			} else if (!widgetName.contains(".")) {
				widget = "android.widget." + widgetName;
			} else {
				widget = widgetName;
			}

			// Checking if widget is RTE
			if (widget.equals("android.widget.RichTextEditor")) {
				// widget keeps the requested name for the checks below, while widgetName holds the
				// class actually loaded by reflection; RichTextEditor loads RTEditText.
				widgetName = "me.twig.rte.rteditor.RTEditText";
			} else {
				widgetName = widget;
			}

			// Now in case of normal widgets
			if (widget.equals("android.widget.SuperSpinner")) {
				// A SuperSpinner request returns a LocalAutoComplete, which applyProperties fills
				// from the LIST metadata.
				LocalAutoComplete localAutoComplete = new LocalAutoComplete(parentActivity);
				return localAutoComplete;
			}
			if (widget.equals("android.widget.ContactPickerEditText")) {
				// Contact pickers load CustomEditText; the CONTACTTYPE property adds their contact
				// icon.
				widgetName = "me.twig.twigme.helpers.CustomEditText";
			}
			if (widget.equals("android.widget.ContactsCompletionView")) {
				widgetName = "me.twig.twigme.helpers.ContactsCompletionView";
			}

			if (widget.equals("me.twig.twigme.helpers.MultiChoiceListView")) {
				MultiChoiceListLayout multiChoiceListLayout = new MultiChoiceListLayout(parentActivity);
				multiChoiceListLayout.setOrientation(LinearLayout.VERTICAL);
				return multiChoiceListLayout;
			}
			if (widget.equals("me.twig.twigme.helpers.UploadFileWidget")) {

				// READ_ONLY must be TRUE, in any case, to make the upload widget non-editable;
				// setEnable runs before createFileWidget.
				boolean isEditable = !hasPropertyOfWidget(inputWidgetDataModelProperties, "READ_ONLY", true);
				UploadFileWidget uploadFileWidget = new UploadFileWidget(parentActivity);
				uploadFileWidget.setEnable(isEditable);
				uploadFileWidget.createFileWidget();
				return uploadFileWidget;
			}
			if (widget.equals("android.widget.TimePicker")) {
				// Time, date and colour pickers are text fields that cannot take focus or keyboard
				// input (null key listener, no long click) and accept only clicks; the right-hand
				// icon marks the kind.
				final CustomEditText customEditText = new CustomEditText(parentActivity);
				customEditText.setFocusable(false);
				customEditText.setClickable(true);
				customEditText.setSingleLine(true);
				customEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
				customEditText.setKeyListener(null);
				customEditText.setLongClickable(false);
				customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
				return customEditText;
			}
			if (widget.equals("android.widget.DatePicker")) {
				final CustomEditText customEditText = new CustomEditText(parentActivity);
				customEditText.setFocusable(false);
				customEditText.setClickable(true);
				customEditText.setSingleLine(true);
				customEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
				customEditText.setKeyListener(null);
				customEditText.setLongClickable(false);
				customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
				return customEditText;
			}
			if (widget.equals("android.widget.DateTimePicker")) {
				// DateTimePicker is its own class, which applyProperties recognises when
				// converting its DEFAULT value.
				final DateTimePicker dateTimePicker = new DateTimePicker(parentActivity);
				dateTimePicker.setFocusable(false);
				dateTimePicker.setClickable(true);
				dateTimePicker.setSingleLine(true);
				dateTimePicker.setInputType(InputType.TYPE_CLASS_DATETIME);
				dateTimePicker.setKeyListener(null);
				dateTimePicker.setLongClickable(false);
				dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
				return dateTimePicker;
			}
			if (widget.equals("android.widget.ColorPicker")) {
				final CustomEditText customEditText = new CustomEditText(parentActivity);
				customEditText.setFocusable(false);
				customEditText.setClickable(true);
				customEditText.setSingleLine(true);
				customEditText.setKeyListener(null);
				customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_change_color, 0);
				return customEditText;
			}

			// Plain edit texts are replaced by the custom edit text
			if (widgetName.equals("android.widget.EditText")) {
				// Reached only for names not returned above; EditText is swapped for
				// CustomEditText, which the WIDGET_HELP and CONTACTTYPE cases require.
				widgetName = "me.twig.twigme.helpers.CustomEditText";
			}
			// Loads the class without running static initialisers, checks that it is a View
			// (otherwise ClassCastException), and calls its public single-Context constructor with
			// the activity.
			return Class.forName(widgetName, false, InteractionHelper.class.getClassLoader())
					.asSubclass(View.class)
					.getConstructor(Context.class)
					.newInstance(parentActivity);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Applies the widget properties on the view, widgets are shown read only.
	 */
	public void applyProperties(TableLayout tl, View view, InputWidgetDataModel.WidgetProperties[] widgetProperties) {

		// Default row params are full width, weight 1 and 3 dp margins, which is 6 px at density
		// 2.0. The fields are disabled below, so the form is display only.
		double scale = context.getResources().getDisplayMetrics().density;
		android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT,
				1f);
		int pad_2 = (int) (3 * scale);
		params.setMargins(pad_2, pad_2, pad_2, pad_2);

		// Rating bar keeps its own layout params
		if (!(view instanceof RatingBar)) {
			view.setLayoutParams(params);
		}
		// The first matching type in this chain wins; the auto-complete field also loses its clear
		// icon and listener, and LocalAutoComplete loses its clear button.
		if (view instanceof CustomAutoCompleteTextView) {
			CustomAutoCompleteTextView customAutoCompleteTextView = (CustomAutoCompleteTextView) view;
			customAutoCompleteTextView.setEnabled(false);
			customAutoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			customAutoCompleteTextView.setDrawableClickListener(null);
		} else if (view instanceof LocalAutoComplete) {
			LocalAutoComplete localAutoComplete = (LocalAutoComplete) view;
			localAutoComplete.setEnabled(false);
			localAutoComplete.hideClearButton();
		} else if (view instanceof EditText) {
			EditText et = (EditText) view;
			et.setEnabled(false);
		} else if (view instanceof RatingBar) {
			RatingBar et = (RatingBar) view;
			et.setEnabled(false);
		} else if (view instanceof CheckBox) {
			CheckBox et = (CheckBox) view;
			et.setEnabled(false);
		} else if (view instanceof DateTimePicker) {
			DateTimePicker et = (DateTimePicker) view;
			et.setEnabled(false);
		} else if (view instanceof DatePicker) {
			DatePicker et = (DatePicker) view;
			et.setEnabled(false);
		} else if (view instanceof TimePicker) {
			TimePicker et = (TimePicker) view;
			et.setEnabled(false);
		} else if (view instanceof RadioGroup) {
			RadioGroup et = (RadioGroup) view;
			et.setEnabled(false);
		} else if (view instanceof ContactsCompletionView) {
			ContactsCompletionView et = (ContactsCompletionView) view;
			et.setEnabled(false);
		} else if (view instanceof UploadFileWidget) {
			UploadFileWidget fileWidget = (UploadFileWidget) view;
			fileWidget.setEnable(false);
		} else if (view instanceof MultiChoiceListLayout) {
			MultiChoiceListLayout et = (MultiChoiceListLayout) view;
			et.setEnabled(false);
		}

		// Edit texts default to multi-line sentence-case text with no enter action, 15 sp text and
		// a rounded box. NUMBERTYPE, MULTILINE or INPUTTYPEPASSWORD later in the loop replace this
		// input type. The params object is the one already set, now with only a 10 dp bottom
		// margin.
		if (view instanceof EditText) {
			EditText et = (EditText) view;
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			et.setSingleLine(false);
			et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			et.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
			params.setMargins(0, 0, 0, (int) (10 * scale));
			et.setLayoutParams(params);
			int pad_5 = (int) (6 * scale);
			// 6 dp side padding, which is 18 px at density 3.0.
			et.setPadding(pad_5, 0, pad_5, 0);
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			et.setBackground(ContextCompat.getDrawable(context, R.drawable.edit_text_box_interaction_light_round));
		}

		// Looping through widget's properties and applying them on view
		for (InputWidgetDataModel.WidgetProperties wp : widgetProperties) {

			// Keys are uppercased so property names match regardless of case; unknown keys fall
			// through the switch with no effect.
			String key = wp.getName().toUpperCase();
			String value = wp.getValue();
			String[] values = wp.getValues();
			InputWidgetDataModel.WidgetMetadata[] metadata = wp.getMetadata();

			switch (key) {
				case "ID":
					if (view instanceof RTEditText) {
						RTEditText et = (RTEditText) view;
						et.setSingleLine(false);
					}
					// The numeric view id is the string's hashCode, so name gives 3373707, and two
					// ID strings with equal hashCode give the same id. CONTACTTYPE, if it comes
					// later in the array, replaces this id.
					view.setId(value.hashCode());
					if (view instanceof CustomEditText) {
						view.setTag(value);
					}
					break;

				case "TEXT":
					// EditText is checked before TextView so editable fields get plain text; other
					// TextViews render the value as HTML with clickable links, and null shows
					// nothing.
					if (view instanceof EditText) {
						EditText et = (EditText) view;
						et.setText(value);
					} else if (view instanceof TextView) {
						TextView tv = (TextView) view;
						tv.setText(value != null ? Html.fromHtml(value) : "");
						tv.setMovementMethod(LinkMovementMethod.getInstance());
					} else if (view instanceof CheckBox) {
						CheckBox et = (CheckBox) view;
						et.setText(value);
					} else if (view instanceof Button) {
						Button et = (Button) view;
						et.setText(value);
					} else if (view instanceof UploadFileWidget) {
						UploadFileWidget fileWidget = (UploadFileWidget) view;
						fileWidget.setUploadButtonText(value);
					}
					break;

				// Accepted and ignored; input types come from NUMBERTYPE, MULTILINE and
				// INPUTTYPEPASSWORD.
				case "INPUTTYPE":
					break;

				case "NUMBERTYPE":
					if (view instanceof EditText) {
						// DECIMAL in any case allows a decimal point; any other value, null
						// included, allows whole numbers only.
						if (value != null && value.equalsIgnoreCase("DECIMAL")) {
							EditText et = (EditText) view;
							et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} else {
							EditText et = (EditText) view;
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					}
					break;
				case "MULTILINE":
					if (view instanceof EditText) {
						// true in any case makes the field multi-line with no line limit; anything
						// else, null included, makes it single-line.
						if (value != null && value.equalsIgnoreCase("true")) {
							EditText et = (EditText) view;
							et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
							et.setSingleLine(false);
							et.setMaxLines(Integer.MAX_VALUE);
						} else {
							EditText et = (EditText) view;
							et.setSingleLine(true);
						}
					}
					break;
				case "ICON":
					if (view instanceof Button) {
						// The value names a mipmap resource. getIdentifier returns 0 when none
						// exists, and the button is then left without an icon. The padding of 15
						// is in raw pixels.
						int iconId = context.getResources().
								getIdentifier(value, "mipmap", context.getPackageName());
						if (iconId != 0) {
							Button et = (Button) view;
							et.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
							et.setCompoundDrawablePadding(15);
						}
					}
					break;

				case "HINT":
					// The three checks are separate ifs, not else-ifs, so a view matching more
					// than one type has the same hint set more than once.
					if (view instanceof EditText) {
						EditText et = (EditText) view;
						et.setHint(value);
					}
					if (view instanceof ContactsCompletionView) {
						ContactsCompletionView et = (ContactsCompletionView) view;
						et.setHint(value);
					}
					if (view instanceof CustomAutoCompleteTextView) {
						CustomAutoCompleteTextView et = (CustomAutoCompleteTextView) view;
						et.setHint(value);
					}
					break;

				// Nothing here: READ_ONLY is read through hasPropertyOfWidget by the auto-complete
				// DEFAULT and upload-widget code, and the fields are disabled above anyway.
				case "READ_ONLY":
					break;

				case "HIDDEN":
					view.setVisibility(View.GONE);
					break;

				case "DEFAULT":

					if (view instanceof RTEditText) {
						// Rich text defaults are applied by the caller

					} else if (view instanceof ContactsCompletionView) {
						// The value is a JSON array of objects with title, subtitle, imgurl and
						// select, each added as a token. A missing key or bad JSON logs an error
						// and stops, keeping tokens already added. For example,
						// [{"title":"Ann","subtitle":"Team","imgurl":"u.png","select":"7"}] adds
						// one token.
						try {
							ContactsCompletionView tokenList = (ContactsCompletionView) view;
							tokenList.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
							JSONArray mainObject = new JSONArray(value);
							for (int i = 0; i < mainObject.length(); i++) {
								JSONObject mObject = mainObject.getJSONObject(i);
								SearchSuggestionModel contact = new SearchSuggestionModel(mObject.getString("title"), mObject.getString("subtitle"),
										mObject.getString("imgurl"), mObject.getString("select"));
								tokenList.addObject(contact);
							}
						} catch (Exception e) {
							Log.e(TAG, "JSON syntax error");
						}
					} else if (view instanceof CustomAutoCompleteTextView) {
						// A single JSON object with the same four keys becomes the only
						// suggestion: its title is shown, its select value goes in the tag, and
						// the drop-down is closed when READ_ONLY is TRUE. Initial auto search is
						// turned off first.
						try {
							CustomAutoCompleteTextView tokenList = (CustomAutoCompleteTextView) view;
							tokenList.setPerformInitialAutoSearch(false);
							JSONObject mObject = new JSONObject(value);
							SearchSuggestionModel contact = new SearchSuggestionModel(mObject.getString("title"), mObject.getString("subtitle"),
									mObject.getString("imgurl"), mObject.getString("select"));
							ArrayList<SearchSuggestionModel> privacyContacts = new ArrayList<SearchSuggestionModel>();
							privacyContacts.add(contact);
							AutoCompleteTextViewAdapter autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(context, android.R.layout.simple_dropdown_item_1line,
									android.R.id.text1, privacyContacts);
							tokenList.setAdapter(autoCompleteTextViewAdapter);
							tokenList.setText(contact.getTitle());
							tokenList.setTag(contact.getSelect());
							if (hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
								tokenList.dismissDropDown();
							}
						} catch (Exception e) {
							Log.e(TAG, "JSON syntax error");
						}
					} else if (view instanceof DateTimePicker) {

						// The value is run through Utils.convertDateTimeLocal with yyyy-MM-dd
						// HH:mm:ss as both the input and output pattern, and the result is shown
						// as text.
						TimeZone timezone = Calendar.getInstance().getTimeZone();
						String convertedTimeZone = Utils.convertDateTimeLocal(value, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
						DateTimePicker dateTimePicker = (DateTimePicker) view;
						dateTimePicker.setText(convertedTimeZone);

					} else if (view instanceof EditText) {
						EditText et = (EditText) view;
						et.setText(value);
					} else if (view instanceof RatingBar) {
						RatingBar et = (RatingBar) view;
						// Half-star steps: a value such as 3.5 shows three and a half stars, while
						// a non-numeric value is printed and leaves the rating unchanged.
						float defaultRatingValue = Float.parseFloat("0.5");
						et.setStepSize(defaultRatingValue);
						try {
							et.setRating(Float.parseFloat(value));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (view instanceof CheckBox) {
						CheckBox et = (CheckBox) view;
						// Only true, in any case, checks the box; null or any other text leaves it
						// unchecked.
						et.setChecked(Boolean.parseBoolean(value));
					} else if (view instanceof DatePicker) {

						// DatePicker.updateDate takes a zero-based month, so the helper's month
						// must already be in the range 0 to 11.
						int day = Utils.getDayFromDateString(value);
						int month = Utils.getMonthFromDateString(value);
						int year = Utils.getYearFromDateString(value);

						DatePicker datePicker = (DatePicker) view;
						datePicker.updateDate(year, month, day);
					} else if (view instanceof TimePicker) {
						int hour = Utils.getHourFromTimeString(value);
						int minutes = Utils.getMinutesFromTimeString(value);
						TimePicker timePicker = (TimePicker) view;
						// setCurrentHour uses the 24-hour range 0 to 23.
						timePicker.setCurrentHour(hour);
						timePicker.setCurrentMinute(minutes);
					} else if (view instanceof RadioGroup) {
						// Checking the radio button matching the default value
						final RadioGroup rg = (RadioGroup) view;
						// The radio buttons come from the BUTTONS property, so DEFAULT selects one
						// only if BUTTONS appears earlier in the property array. Matching is exact
						// and case-sensitive; if several buttons match, the last one checked wins.
						final int radioButtonCount = rg.getChildCount();
						List<CheckBox> checkboxList = new ArrayList<CheckBox>();
						for (int index = 0; index < radioButtonCount; index++) {
							View child = rg.getChildAt(index);
							if (child instanceof RadioButton) {
								RadioButton rd = (RadioButton) child;
								if (rd.getText().equals(value)) {
									rg.check(child.getId());
								}
							}
						}
					} else if (view instanceof UploadFileWidget) {
						UploadFileWidget fileWidget = (UploadFileWidget) view;
						fileWidget.setDefaultValue(value);
					}

					break;

				// Ignored here; the METADATA case reads ONCLICKURL itself.
				case "ONCLICKURL":
					break;

				case "CALENDAR":

					if (view instanceof DatePicker) {
						((DatePicker) view).setCalendarViewShown(Boolean.parseBoolean(value));
					}
					break;

				case "WIDTH":

					// Only rating bars use WIDTH, and the value is not read: the bar gets
					// wrap_content LinearLayout params with 3 dp margins, matching the
					// LinearLayout that wraps it.
					if (view instanceof RatingBar) {
						android.widget.LinearLayout.LayoutParams local_params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						local_params.setMargins(pad_2, pad_2, pad_2, pad_2);
						((RatingBar) view).setLayoutParams(local_params);
					}
					break;

				case "LIST":
					// Suggestions come from the metadata, one per entry in order; hasDependency
					// becomes true when any entry has a dep_id.
					if (view instanceof LocalAutoComplete) {
						List<SearchSuggestionModel> contacts = new ArrayList<SearchSuggestionModel>();

						boolean hasDependency = false;
						for (InputWidgetDataModel.WidgetMetadata md : metadata) {
							if (md.getDep_id() != null)
								hasDependency = true;
							md.getOn_dep_id();
							contacts.add(new SearchSuggestionModel(md.getDisplayText(), md.getReturnObject(), md.getDep_id(),
									md.getOn_dep_id(), null, null, true));
						}

						LocalAutoComplete localAutoComplete = (LocalAutoComplete) view;
						localAutoComplete.setHasDependency(hasDependency);
						AutoCompleteTextViewAdapter autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(context, android.R.layout.simple_dropdown_item_1line,
								android.R.id.text1, contacts);
						localAutoComplete.setAdapter(autoCompleteTextViewAdapter);

						localAutoComplete.setThreshold(0);
						localAutoComplete.setSingleLine();

						localAutoComplete.hideClearButton();

						// Checking for default values, and setting text as per it.
						for (InputWidgetDataModel.WidgetProperties propertyModel : widgetProperties) {

							// DEFAULT is matched case-insensitively against display texts. The
							// first match is shown as selected, with the clear button and its
							// model set, and later matches are ignored. No match leaves the field
							// empty.
							String localKey = propertyModel.getName().toUpperCase();
							if (localKey.equalsIgnoreCase("DEFAULT")) {
								String defaultValue = propertyModel.getValue();
								for (int z = 0; z < contacts.size(); z++) {
									if (contacts.get(z).getDisplayText().equalsIgnoreCase(defaultValue)) {
										localAutoComplete.showClearButton();
										localAutoComplete.setText(contacts.get(z).getDisplayText());
										localAutoComplete.manualFilterPerformShowAll();
										localAutoComplete.setAfterTextChange(false);
										localAutoComplete.setSearchSuggestionModel(contacts.get(z));
										localAutoComplete.dismissDropDown();
										break;
									}
								}
							}
						}


					} else if (view instanceof SuperSpinner) {

						// SuperSpinner items come from the metadata in order, each keeping its
						// dep_id and on_dep_id.
						List<SuperSpinnerModel> contacts = new ArrayList<SuperSpinnerModel>();

						for (InputWidgetDataModel.WidgetMetadata mdata : metadata) {
							String dep_id = mdata.getDep_id();
							String on_dep_id = mdata.getOn_dep_id();
							contacts.add(new SuperSpinnerModel(mdata.getDisplayText(), mdata.getReturnObject(), mdata.getDep_id(), on_dep_id, null, null));
						}

						// A new SuperSpinner is built and shown in place of the given view, which
						// is hidden. At density 2.0 it is at least 200 px wide and 70 px tall,
						// inside a bordered layout with 4 px margins and 60 px on the right.
						SuperSpinner superSpinner = new SuperSpinner(parentActivity);
						CustomSuperSpinnerAdapter customSuperSpinnerAdapter = new CustomSuperSpinnerAdapter(context, R.layout.super_spinner_rows, contacts);

						superSpinner.setAdapter(customSuperSpinnerAdapter);
						superSpinner.setMinimumWidth((int) (100 * scale));
						superSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (35 * scale)));
						// Creating linear layout to hold spinner so that we can apply border to this
						int spin_pad_2 = (int) (2 * scale);
						int spin_pad_36 = (int) (30 * scale);

						LinearLayout lin = new LinearLayout(context);
						android.widget.LinearLayout.LayoutParams localParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						localParams.setMargins(spin_pad_2, spin_pad_2, spin_pad_36, spin_pad_2);
						lin.setLayoutParams(localParams);
						lin.setBackground(ContextCompat.getDrawable(context, R.drawable.form_linear_layout_border_shadow));
						lin.addView(superSpinner);

						// Creating linear layout to hold the bordered layout
						LinearLayout parentLayout = new LinearLayout(context);
						TableRow.LayoutParams parentParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT,
								TableRow.LayoutParams.WRAP_CONTENT);
						parentLayout.setLayoutParams(parentParams);
						parentLayout.addView(lin);

						// Creating Row to hold spinner layout
						TableRow localTR = new TableRow(context);
						// The new row goes into the table passed in, so for card and panel
						// children it lands in their table, ahead of where the caller adds the
						// hidden original.
						TableLayout.LayoutParams parentTLP = new TableLayout.LayoutParams(
								TableLayout.LayoutParams.WRAP_CONTENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						localTR.setLayoutParams(parentTLP);
						localTR.addView(parentLayout);
						// Adding row with all GUI Widgets
						tl.addView(localTR);
						view.setVisibility(View.GONE);

						// The replacement is tracked with all properties by name, and the hidden
						// view's entry is removed.
						Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = new HashMap<>();
						// Applying properties on spinner
						for (InputWidgetDataModel.WidgetProperties wwp : widgetProperties) {
							widgetPropertiesMap.put(wwp.getName(), wwp);
							String lkey = wwp.getName().toUpperCase();
							String lvalue = wwp.getValue();
							// A matching DEFAULT selects that item case-insensitively and marks
							// the spinner with tag 1. HIDDEN hides it and READ_ONLY disables it,
							// though it is disabled below in any case.
							if (lkey.equalsIgnoreCase("DEFAULT")) {
								for (int j = 0; j < superSpinner.getCount(); j++) {

									if (superSpinner.getItemAtPosition(j) != null) {
										String defaultValue = ((SuperSpinnerModel) superSpinner.getItemAtPosition(j)).getDisplay_text();
										if (defaultValue.equalsIgnoreCase(lvalue)) {
											superSpinner.setTag("1");
											superSpinner.setSelection(j, true);
											break;
										}
									}
								}
							} else if (lkey.equalsIgnoreCase("HIDDEN")) {
								superSpinner.setVisibility(View.GONE);
							} else if (lkey.equalsIgnoreCase("READ_ONLY")) {
								superSpinner.setEnabled(false);
							}
						}

						superSpinner.setEnabled(false);
						viewWidgetPropertiesMap.remove(view);
						viewWidgetPropertiesMap.put(superSpinner, widgetPropertiesMap);

					} else if (view instanceof Spinner) {

						// Creating spinner now with all values
						Spinner spinner = new Spinner(parentActivity);
						// A plain Spinner's items are the LIST values array in order. The rest
						// mirrors the SuperSpinner branch: a bordered wrapper, its own row, a
						// hidden original and a disabled replacement.
						ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, values);
						spinner.setAdapter(dataAdapter);
						spinner.setMinimumWidth((int) (100 * scale));
						spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (35 * scale)));

						// Creating linear layout to hold spinner so that we can apply border to this
						int spin_pad_2 = (int) (2 * scale);
						int spin_pad_36 = (int) (30 * scale);

						LinearLayout lin = new LinearLayout(context);
						android.widget.LinearLayout.LayoutParams localParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						localParams.setMargins(spin_pad_2, spin_pad_2, spin_pad_36, spin_pad_2);
						lin.setLayoutParams(localParams);
						lin.setBackground(ContextCompat.getDrawable(context, R.drawable.form_linear_layout_border_shadow));
						lin.addView(spinner);

						// Creating linear layout to hold the bordered layout
						LinearLayout parentLayout = new LinearLayout(context);
						TableRow.LayoutParams parentParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT,
								TableRow.LayoutParams.WRAP_CONTENT);
						parentLayout.setLayoutParams(parentParams);
						parentLayout.addView(lin);

						// Creating Row to hold spinner layout
						TableRow localTR = new TableRow(context);
						TableLayout.LayoutParams parentTLP = new TableLayout.LayoutParams(
								TableLayout.LayoutParams.WRAP_CONTENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						localTR.setLayoutParams(parentTLP);
						localTR.addView(parentLayout);
						// Adding row with all GUI Widgets
						tl.addView(localTR);
						view.setVisibility(View.GONE);

						Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = new HashMap<>();
						// Applying properties on spinner
						for (InputWidgetDataModel.WidgetProperties wwp : widgetProperties) {
							widgetPropertiesMap.put(wwp.getName(), wwp);
							String lkey = wwp.getName().toUpperCase();
							String lvalue = wwp.getValue();

							// DEFAULT selects the first item whose text equals it, ignoring case;
							// with no match, the spinner keeps its first item.
							if (lkey.equalsIgnoreCase("DEFAULT")) {
								for (int j = 0; j < spinner.getCount(); j++) {
									if (spinner.getItemAtPosition(j).toString().equalsIgnoreCase(lvalue)) {
										spinner.setSelection(j, true);
										break;
									}
								}
							}
						}
						spinner.setEnabled(false);
						viewWidgetPropertiesMap.remove(view);
						viewWidgetPropertiesMap.put(spinner, widgetPropertiesMap);
					} else if (view instanceof AssetPickerView) {
						// The LIST values become the assets, and the LIST property's own value
						// becomes the default.
						AssetPickerView assetPickerView = (AssetPickerView) view;
						assetPickerView.setAssetArr(values);
						assetPickerView.setAssetBtnOnClickListener();
						assetPickerView.setDefaultValue(value);
					} else if (view instanceof MultiChoiceListLayout) {
						// One check box per metadata entry, tagged with its return object and
						// checked when that object equals any of the LIST values; null values
						// leaves every box unchecked.
						List<InputWidgetDataModel.WidgetMetadata> multiChoiceListOptions = new ArrayList<>();
						for (InputWidgetDataModel.WidgetMetadata wlp : metadata) {
							CheckBox cb = new CheckBox(context);
							cb.setText(wlp.getDisplayText());
							cb.setTag(wlp.getReturnObject());
							if (values != null) {
								for(int i = 0 ; i < values.length ; i++){
									if(wlp.getReturnObject().equals(values[i])){
										cb.setChecked(true);
										break;
									}
								}
							}
							((MultiChoiceListLayout) view).addView(cb);
						}
					}
					break;

				case "BUTTONS":
					if (view instanceof RadioGroup) {
						// Adding a RadioButton for every value
						for (String btn : values) {
							// Each value becomes a disabled radio button, in order; DEFAULT can
							// select one only after these exist.
							RadioButton rb = new RadioButton(parentActivity);
							rb.setText(btn);
							rb.setEnabled(false);
							((RadioGroup) view).addView(rb);
						}
					}

					break;

				case "TEXT_SIZE":
					// Size is in whole sp, so 18 gives 18 sp; a non-integer value is printed and
					// leaves the size unchanged.
					try {
						if (view instanceof TextView) {
							((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(value));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case "TEXT_BOLD":
					// The bold style is added on top of the current typeface, keeping its family.
					if (view instanceof TextView) {
						((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
					}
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
					// Only the last six characters are used as RRGGBB, so FF112233 becomes #112233
					// and any alpha prefix is dropped; values shorter than six characters are
					// skipped.
					if (value.length() >= 6) {

						int color = android.graphics.Color.parseColor("#" + value.substring(value.length() - 6));
						((TextView) view).setTextColor(color);
					}
					break;

				case "INPUTTYPEPASSWORD":
					// Sets the password input variation, and the transformation masks the
					// characters on screen.
					if (view instanceof EditText) {
						EditText et = (EditText) view;
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());

					break;

				case "MAX":

					// MAX sets both the maximum and the star count, so 5 gives five stars.
					if (view instanceof RatingBar) {
						((RatingBar) view).setMax(Integer.parseInt(value));
						((RatingBar) view).setNumStars(Integer.parseInt(value));
					}
					break;

				case "BACKGROUDCOLOR":
					// Only multi-choice lists take this colour; an invalid colour string is
					// printed and the background stays as it was.
					if (view instanceof MultiChoiceListLayout) {
						try {
							((LinearLayout) view).setBackgroundColor(Color.parseColor(value));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case "WIDGET_HELP":
					if (view instanceof CustomEditText) {
						// A non-blank value adds an info icon on the right; tapping it opens a
						// cancelable dialog showing the value, with the window behind dimmed to
						// 0.75.
						if (value != null && value.trim().length() != 0) {

							final CustomEditText customEditText = (CustomEditText) view;
							customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_info_outline, 0);
							customEditText.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
								@Override
								public void onClick(DrawablePosition target) {
									switch (target) {
										case LEFT:
											break;

										case RIGHT:
											CustomInformationDialog customInformationDialog = new CustomInformationDialog(parentActivity, value);
											customInformationDialog.setCancelable(true);
											WindowManager.LayoutParams lp = customInformationDialog.getWindow().getAttributes();
											lp.dimAmount = 0.75f;
											customInformationDialog.getWindow().setAttributes(lp);
											customInformationDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
											customInformationDialog.show();
											break;

										default:
											break;
									}
								}
							});

						}
					}
					break;

				case "MULTI_UPLOAD_ENABLED":
					if (view instanceof UploadFileWidget) {
						// Only the exact lowercase string true enables multi-upload; anything else
						// leaves the widget's own setting.
						if ("true".equals(value))
							((UploadFileWidget) view).setMultiUploadEnabled(true);
					}
					break;

				case "MAX_MULTI_UPLOAD":
					if (view instanceof UploadFileWidget) {
						// A non-integer value is printed and the limit is left as it was.
						try {
							((UploadFileWidget) view).setMaxMultiUpload(
									Integer.parseInt(value)
							);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case "UPLOAD_TO_API_FIRST":
					if (view instanceof UploadFileWidget) {
						// Only the exact lowercase string true turns this on, as for
						// MULTI_UPLOAD_ENABLED.
						if ("true".equals(value))
							((UploadFileWidget) view).setUpload_to_api_first(true);
					}
					break;

				case "UPLOAD_URL":
					// UPLOAD_URL, UPLOAD_HTTP_METHOD and UPLOAD_JSON_DATA are passed to the upload
					// widget unchanged.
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

				case "FILETYPE":
					// File-input buttons get the bordered primary background and mixed-case text
					// in the primary-dark colour; the value itself is not read.
					if (view instanceof Button) {
						view.setBackgroundResource(R.drawable.button_borders_primary);
						((Button) view).setTextColor(Utils.getAttributeColor(context, R.attr.appColorPrimaryDark));
						((Button) view).setAllCaps(false);
						((Button) view).setGravity(Gravity.LEFT);
						((Button) view).setGravity(Gravity.CENTER_VERTICAL);
					}
					break;

				case "CONTACTTYPE":
					if (view instanceof CustomEditText) {
						// The contact type's hashCode replaces any id set by ID, so whichever of
						// the two comes later in the array decides the view id.
						view.setId(value.hashCode());
						final CustomEditText customEditText = (CustomEditText) view;
						customEditText.setSingleLine(true);
						customEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_contact_phone, 0);
					}
					break;

				case "IDTYPE":

					// IDTYPE, ISBNTYPE and RESETPASSWORDTYPE give buttons the same light primary
					// style; the value itself is not read.
					if (view instanceof Button) {
						view.setBackgroundResource(R.drawable.button_primary_light);
						((Button) view).setTextColor(Utils.getAttributeColor(context, R.attr.appColorPrimaryDark));
					}
					break;

				case "ISBNTYPE":
					if (view instanceof Button) {
						view.setBackgroundResource(R.drawable.button_primary_light);
						((Button) view).setTextColor(Utils.getAttributeColor(context, R.attr.appColorPrimaryDark));
					}
					break;

				case "RESETPASSWORDTYPE":
					if (view instanceof Button) {
						view.setBackgroundResource(R.drawable.button_primary_light);
						((Button) view).setTextColor(Utils.getAttributeColor(context, R.attr.appColorPrimaryDark));
					}
					break;

				case "METADATA":
					if (view instanceof ContactsCompletionView) {
						// Token fields get multi-line input with no suggestions, 19 sp text, no
						// duplicate tokens and no collapsing.
						ContactsCompletionView tokenList = (ContactsCompletionView) view;
						tokenList.setInputType(InputType.TYPE_CLASS_TEXT |
								InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
								InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						tokenList.setTextSize(19f);
						tokenList.allowDuplicates(false);
						tokenList.allowCollapse(false);
					} else if (view instanceof CustomAutoCompleteTextView) {
						CustomAutoCompleteTextView autoCompleteTextView = (CustomAutoCompleteTextView) view;
						// Suggestions start after one typed character. The value must be a JSON
						// object with url, method and jsondata, and a missing key or bad JSON logs
						// an error. An APILocalHelper then receives this widget's ID and
						// ONCLICKURL values.
						autoCompleteTextView.setThreshold(1);
						try {
							JSONObject mainObject = new JSONObject(value);
							final String url = mainObject.getString("url");
							String method = mainObject.getString("method");
							JSONObject jsondata = mainObject.getJSONObject("jsondata");
							APILocalHelper apiLocalHelper = new APILocalHelper();

							// Iterating through properties to get on click data
							for (InputWidgetDataModel.WidgetProperties wwp : widgetProperties) {

								String lkey = wwp.getName().toUpperCase();
								String lvalue = wwp.getValue();
								String[] lvalues = wwp.getValues();
								InputWidgetDataModel.WidgetMetadata[] metadata_alt = wwp.getMetadata();

								if (lkey.equalsIgnoreCase("ID")) {
									apiLocalHelper.setOnClickId(lvalue);
								}

								if (lkey.equalsIgnoreCase("ONCLICKURL")) {
									apiLocalHelper.setOnClickUrl(lvalue);
								}

							}

						} catch (Exception e) {
							Log.e(TAG, "JSON syntax error");
						}

					}

					break;
			}

		}
	}

	/**
	 * Returns whether the widget has the property; when value is true the property must also be set to TRUE.
	 */
	private boolean hasPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetProperties, String propertyName, boolean value) {

		// The first property whose name matches, ignoring case, decides the answer. With value
		// false, presence alone gives true. With value true, the property's value must be TRUE in
		// any case, so READ_ONLY true gives true and READ_ONLY yes gives false.
		for (InputWidgetDataModel.WidgetProperties wp : widgetProperties) {
			String key = wp.getName().toUpperCase();
			if (key != null && key.equalsIgnoreCase(propertyName)) {
				if (value) {
					String widgetValue = wp.getValue().toUpperCase();
					if (widgetValue.equals("TRUE"))
						return true;
					else
						return false;
				} else
					return true;
			}
		}
		// No property of that name gives false.
		return false;

	}

}
