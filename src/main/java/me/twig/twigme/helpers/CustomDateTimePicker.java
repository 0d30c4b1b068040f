/*
 * Chains two platform dialogs over one Calendar. showDialog opens a DatePickerDialog seeded from
 * the calendar. Picking a date writes it into the calendar and opens a TimePickerDialog. Picking a
 * time writes hour and minute, zeroes the seconds and calls set, which hands the calendar to onSet
 * in its derived forms. Cancelling either dialog calls onCancel. The calendar starts at the
 * current time and persists between showings, so the next showDialog starts from the last pick
 * unless setDate changes it.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a date, then a time, and hands the pick to its listener in every form a caller may
 * want (24- and 12-hour hour, month number from 1, names of month and weekday).
 */
public class CustomDateTimePicker {

    public interface ICustomDateTimeListener {
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                   int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }

    private final Activity activity;
    private final ICustomDateTimeListener listener;
    /**
     * Passed to onSet by reference, so changes the listener makes to it carry into the next
     * showDialog.
     */
    private final Calendar calendar = Calendar.getInstance();
    private boolean is24HourFormat;

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Two digits for a number below 10 ("07"). */
    public static String pad(int number) {
        // 7 gives "07"; 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public void set24HourFormat(boolean is24HourFormat) {
        this.is24HourFormat = is24HourFormat;
    }

    public void setDate(Calendar calendar) {
        // Copies the instant rather than keeping the caller's Calendar, so later changes to either
        // do not affect the other.
        this.calendar.setTime(calendar.getTime());
    }

    /** A null date keeps the current one. */
    public void setDate(Date date) {
        if (date != null) {
            calendar.setTime(date);
        }
    }

    public void showDialog() {
        DatePickerDialog dateDialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            // month is 0-based as in Calendar (January is 0), and set adds 1 for monthNumber. Hour
            // and minute keep their earlier values until the time is picked.
            calendar.set(year, month, day);
            // Seeded with the hour and minute already in the calendar, so the time dialog opens at
            // the previous pick or at the current time.
            TimePickerDialog timeDialog = new TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                set(null);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourFormat);
            timeDialog.setOnCancelListener(dialog -> listener.onCancel());
            timeDialog.show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.setOnCancelListener(dialog -> listener.onCancel());
        dateDialog.show();
    }

    private void set(Dialog dialog) {
        Date date = calendar.getTime();
        // Calendar.HOUR runs 0 to 11, so midnight and noon give 0 and are shown as 12. For 00:30
        // this yields hour24 0, hour12 12, "AM"; for 13:05 it yields 13, 1, "PM".
        int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        // On this path the dialog argument is null. Month and weekday names are formatted in the
        // device's default locale.
        listener.onSet(dialog, calendar, date, calendar.get(Calendar.YEAR),
                new SimpleDateFormat("MMMM", Locale.getDefault()).format(date),
                new SimpleDateFormat("MMM", Locale.getDefault()).format(date),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                new SimpleDateFormat("EEEE", Locale.getDefault()).format(date),
                new SimpleDateFormat("EEE", Locale.getDefault()).format(date),
                calendar.get(Calendar.HOUR_OF_DAY), hour12, calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }
}
