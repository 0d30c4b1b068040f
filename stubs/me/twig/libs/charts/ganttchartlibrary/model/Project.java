/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is a table with fixed headers and
 * one bar per task over the project's date range.
 */
package me.twig.libs.charts.ganttchartlibrary.model;

/**
 * The chart's project: its id, name and date range (yyyy-MM-dd).
 */
public class Project {
    public final String id;
    public final String name;
    public final String startDate;
    public final String endDate;

    public Project(String id, String name, String startDate, String endDate) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
