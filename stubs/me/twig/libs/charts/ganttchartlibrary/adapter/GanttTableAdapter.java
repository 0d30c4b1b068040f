/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is drawn as one text row per task.
 */
package me.twig.libs.charts.ganttchartlibrary.adapter;

import android.content.Context;

import me.twig.libs.charts.ganttchartlibrary.model.GanttData;
import me.twig.libs.charts.ganttchartlibrary.model.Task;

/**
 * The rows of the chart: the project, then one row per task with its dates and status.
 */
public class GanttTableAdapter {
    private final Context context;
    private final GanttData ganttData;

    public GanttTableAdapter(Context context, GanttData ganttData) {
        this.context = context;
        this.ganttData = ganttData;
    }

    public int getRowCount() {
        return ganttData.tasks.size() + 1;
    }

    public String getRowText(int row) {
        if (row == 0) {
            return ganttData.project.name + "  " + ganttData.project.startDate + " - " + ganttData.project.endDate;
        }
        Task task = ganttData.tasks.get(row - 1);
        return task.name + "  " + task.startDate + " - " + task.endDate + (task.status != null ? "  " + task.status : "");
    }
}
