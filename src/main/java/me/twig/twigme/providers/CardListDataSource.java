/*
 * Holds a card-list response as Gson reads it. Each public field takes the JSON key named in its
 * annotation, covering search and filter settings, top filters, table tabs, comments, attachments,
 * card results, actions, floating buttons, API descriptors, dashboard widgets, day-view actions,
 * theme and on-demand actions. No field has an initializer, so a key missing from the JSON leaves
 * that field null rather than an empty list.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

import me.twig.twigme.models.CalendarDayViewModel;
import me.twig.twigme.models.CardAttachmentModel;
import me.twig.twigme.models.CardCommentModel;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.CustomThemeModel;
import me.twig.twigme.models.DashboardWidgetsModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.models.UrlMethodJsonDataModel;

public class CardListDataSource {

    @SerializedName("searchAndFilter")
    public SearchFilterSortModel searchAndFilter;

    @SerializedName("upFrontTopFilter")
    public ArrayList<HorizontalTopFilterModel> horizontalFilterArr;

    @SerializedName("table")
    public TableReportTabsModel table;

    @SerializedName("comments")
    public CardCommentModel comments;

    @SerializedName("attachments")
    public CardAttachmentModel attachments;

    /**
     * The same result key is an ArrayList in CardDataSource. Here the declared type is LinkedList,
     * so Gson builds a LinkedList for it.
     */
    @SerializedName("result")
    public LinkedList<CardModel> searchResult;

    @SerializedName("elements")
    public LinkedList<CardModel> elements;

    @SerializedName("actions")
    public LinkedList<InputWidgetDataSource> actions;

    @SerializedName("floating_buttons")
    public LinkedList<InputWidgetDataSource> floating_buttons;

    @SerializedName("apis")
    public ArrayList<UrlMethodJsonDataModel> apis;

    @SerializedName("widgets")
    public DashboardWidgetsModel dashboardWidgets;

    @SerializedName("dayViewLongPressActions")
    public CalendarDayViewModel calendarDayViewActions;

    @SerializedName("custom_theme")
    public CustomThemeModel custom_theme;

    @SerializedName("ondemand_action")
    public ArrayList<InputWidgetDataSource> onDemandActions;

}
