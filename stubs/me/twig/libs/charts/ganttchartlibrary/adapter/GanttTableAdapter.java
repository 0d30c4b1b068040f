/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is a table with fixed headers and
 * one bar per task over the project's date range.
 */
package me.twig.libs.charts.ganttchartlibrary.adapter;

import android.content.Context;
import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.twig.libs.charts.ganttchartlibrary.model.GanttData;
import me.twig.libs.charts.ganttchartlibrary.model.Task;

/**
 * The chart's table: a column per day of the project's range (its header the day), a row per task
 * (its header the task's name) holding the task's bar from its start day to its end day.
 */
public class GanttTableAdapter {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final Context context;
    private final GanttData ganttData;

    public GanttTableAdapter(Context context, GanttData ganttData) {
        this.context = context;
        this.ganttData = ganttData;
    }

    public Context getContext() {
        return context;
    }

    public int getRowCount() {
        return ganttData.tasks.size();
    }

    public int getColumnCount() {
        return days(ganttData.project.startDate, ganttData.project.endDate) + 1;
    }

    /** The corner cell above the task names: the project's name. */
    public String getCornerHeader() {
        return ganttData.project.name;
    }

    /** The day of the column, e.g. "05 Jan". */
    public String getColumnHeader(int column) {
        Calendar day = Calendar.getInstance();
        day.setTime(parse(ganttData.project.startDate));
        day.add(Calendar.DAY_OF_YEAR, column);
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(day.getTime());
    }

    public String getRowHeader(int row) {
        return ganttData.tasks.get(row).name;
    }

    /** The column of the task's first day. */
    public int getBarStart(int row) {
        return days(ganttData.project.startDate, ganttData.tasks.get(row).startDate);
    }

    /** The number of days the task's bar covers, its first and last day included. */
    public int getBarLength(int row) {
        Task task = ganttData.tasks.get(row);
        return days(task.startDate, task.endDate) + 1;
    }

    /** The task's own colour; else red for a critical task, else blue. */
    public int getBarColor(int row) {
        Task task = ganttData.tasks.get(row);
        try {
            return Color.parseColor(task.color);
        } catch (RuntimeException e) {
            return task.critical ? Color.rgb(211, 47, 47) : Color.rgb(21, 101, 192);
        }
    }

    /** The bar's label: the task's dates, and its status when it has one. */
    public String getBarText(int row) {
        Task task = ganttData.tasks.get(row);
        return task.startDate + " - " + task.endDate + (task.status != null ? "  " + task.status : "");
    }

    private static int days(String from, String to) {
        return (int) TimeUnit.MILLISECONDS.toDays(parse(to).getTime() - parse(from).getTime() + TimeUnit.HOURS.toMillis(12));
    }

    private static java.util.Date parse(String date) {
        try {
            synchronized (DAY) {
                return DAY.parse(date);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
