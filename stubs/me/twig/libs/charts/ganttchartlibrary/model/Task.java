/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is a table with fixed headers and
 * one bar per task over the project's date range.
 */
package me.twig.libs.charts.ganttchartlibrary.model;

/**
 * A bar of the chart: a task with its dates (yyyy-MM-dd), status and the item it stands for.
 */
public class Task {
    public final String id;
    public final String name;
    public final String startDate;
    public final String endDate;
    public final String status;
    public final String color;
    public final String dependsOn;
    public final String percentCompleted;
    public final String description;
    public final boolean critical;
    public final Object item;

    public Task(String id, String name, String startDate, String endDate, String status, String color, String dependsOn,
                String percentCompleted, String description, boolean critical, Object item) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.color = color;
        this.dependsOn = dependsOn;
        this.percentCompleted = percentCompleted;
        this.description = description;
        this.critical = critical;
        this.item = item;
    }
}
