package me.twig.twigme.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import me.twig.twigme.R;
import me.twig.twigme.helpers.CustomDateTimePicker;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;
import me.twig.twigme.util.colorpicker.ColorPicker;

public class InteractionActivity extends BaseActivity{
	private Map<String, View> tableCardsViews = new HashMap<>();
	final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
	Activity thisActivity;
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
}
