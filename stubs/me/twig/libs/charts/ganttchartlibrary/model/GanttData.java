/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is a table with fixed headers and
 * one bar per task over the project's date range.
 */
package me.twig.libs.charts.ganttchartlibrary.model;

import java.util.ArrayList;

/**
 * The chart's data, kept statically for the adapter.
 */
public class GanttData {
    private static GanttData ganttData;
    public final Project project;
    public final ArrayList<Task> tasks;
    public final ArrayList<Milestone> milestones;

    private GanttData(Project project, ArrayList<Task> tasks, ArrayList<Milestone> milestones) {
        this.project = project;
        this.tasks = tasks;
        this.milestones = milestones;
    }

    public static void initGanttData(Project project, ArrayList<Task> tasks, ArrayList<Milestone> milestones) {
        ganttData = new GanttData(project, tasks, milestones);
    }

    public static GanttData getGanttData() {
        return ganttData;
    }
}
