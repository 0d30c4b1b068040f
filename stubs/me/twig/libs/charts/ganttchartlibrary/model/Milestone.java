/*
 * Stand-in for the maker's Gantt chart library (me.twig.libs), which is not served: a small
 * working replacement with only what the app uses. The chart is a table with fixed headers and
 * one bar per task over the project's date range.
 */
package me.twig.libs.charts.ganttchartlibrary.model;

/**
 * A dated point of the chart.
 */
public class Milestone {
    public String name;
    public String date;
}
