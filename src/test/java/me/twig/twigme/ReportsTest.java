/*
 * Tests the report screens fed by the test server. They cover the table of a SHOW_TABLE action, a
 * tabbed report passed gzipped to TableReportActivity, the dashboard report with its widgets,
 * filters and date chips, and the Gantt chart's layout. openReports scrolls the main list to its
 * last card and opens the dashboard report. find searches the view tree for a text view of a given
 * type and exact text. Some tests build fragments in a plain FragmentActivity to check arguments,
 * or to check that data comes back after recreate().
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import me.twig.libs.charts.ganttchartlibrary.model.GanttData;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.TableReportActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.GanntViewFragment;
import me.twig.twigme.fragments.TableReportPagerFragment;
import me.twig.twigme.fragments.TableReportTabsWithChartsFragment;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.util.Utils;

/**
 * The table report of a SHOW_TABLE action, the dashboard report and the Gantt chart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends MainScreenTest {

    @Test
    public void showTableActionShowsTheServersTable() throws Exception {
        MainActivity main = openMain();
        tap(main, "Table");
        Activity table = followNextActivity();
        assertTrue(table instanceof TableReportActivity);
        List<String> shown = texts(table);
        // The first two texts on the screen are the column headers, in the server's order.
        assertEquals(List.of("Title", "Status"), shown.subList(0, 2));
        assertTrue(shown.contains("Order 1005: Rollers"));
    }

    @Test
    public void tabbedReportKeepsTablesAndGanttTabsAndShowsTheFirstTable() throws Exception {
        openMain();
        String base = Constants.URL_HOST + "/v17/business/1001/reports/";
        // Three tabs are sent, and the middle one has the map type.
        String tabs = "{\"tabs\":[{\"title\":\"Forms\",\"url\":\"" + base + "forms/table\",\"method\":\"GET\"},"
                + "{\"title\":\"Map\",\"type\":\"map\",\"url\":\"" + base + "forms/table\",\"method\":\"GET\"},"
                + "{\"title\":\"Timeline\",\"type\":\"gantt\",\"url\":\"" + base + "tasks/timeline\",\"method\":\"GET\"}]}";
        // The activity expects its tab JSON gzipped under the TABLE extra.
        Activity report = launch(TableReportActivity.class, new Intent().putExtra("TABLE", Utils.gzip(tabs)));
        TabLayout tabLayout = report.findViewById(R.id.tabLayoutTable);
        // Only two tabs remain, so the map tab is dropped and Timeline moves to index 1.
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Timeline", tabLayout.getTabAt(1).getText().toString());
        // The first tab's table loads from the server after creation, so the test waits for a row
        // before checking the other cells.
        waitUntil(() -> texts(report).contains("Supply order"));
        assertTrue(texts(report).containsAll(List.of("Form", "Submissions", "0")));
    }

    @Test
    public void ganttPagesOfAReportTakeTheReportsImagesAndOrganisation() throws Exception {
        // The pager is built directly with one gantt tab; its arguments are set after
        // createInstance and before it is attached.
        TableReportPagerFragment report = TableReportPagerFragment.createInstance(new Gson().fromJson("{\"tabs\":[{\"title\":\"Timeline\",\"type\":\"gantt\","
                + "\"url\":\"" + Constants.URL_HOST + "/v17/business/1001/reports/tasks/timeline\",\"method\":\"GET\"}]}", TableReportTabsModel.class), null);
        Bundle args = new Bundle();
        args.putString("bgimgurl", "background.png");
        args.putString("orgZviceID", "1001");
        report.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its adapter exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        // Reads the private adapter by reflection; the page at index 0 must carry the report's
        // background image and organisation id.
        Bundle gantt = ReflectionHelpers.<FragmentStatePagerAdapter>getField(report, "pagerAdapterTable").getItem(0).getArguments();
        assertEquals("background.png 1001", gantt.getString("bgimgurl") + " " + gantt.getString("orgZviceID"));
    }

    @Test
    public void dashboardReportShowsWidgetsChartsTablesAndFilters() throws Exception {
        MainActivity main = openReports();
        assertTrue(shown(main).containsAll(List.of("My tasks", "6 tasks", "Orders", "1 submissions", "Tasks by status", "All dates", "Tasks", "Forms", "Timeline")));
        ActionsTest.topBarItem(main, main.getString(R.string.filter)).invoke();
        // Finds the Completed checkbox by its text inside the filter dialog's window.
        CheckBox completed = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, "Completed");
        completed.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApplyFilter).performClick();
        // After the filter is applied, the task still to do disappears and the completed ones
        // appear.
        waitUntil(() -> !shown(main).contains("Measure the shop") && shown(main).contains("Paint the walls"));
        assertTrue(shown(main).contains("Print posters"));
        // Tapping a widget opens the list it summarises.
        tap(main, "My tasks");
        waitForScreen(main, "Pack the stock");
    }

    @Test
    public void dateChipsRefetchTheChartsForTheirDates() throws Exception {
        MainActivity main = openReports();
        tap(main, main.getString(R.string.seven_day));
        // The seven-day chip covers today and the six days before it. For example, on 2026-01-10
        // it shows From 2026-01-04 to 2026-01-10; the one-month chip goes back 29 days for 30 days
        // in all.
        String range = "From " + Utils.getCalculatedDate("yyyy-MM-dd", -6) + " to " + Utils.getDateTimeAsString(false, "yyyy-MM-dd");
        waitForScreen(main, range);
        tap(main, main.getString(R.string.one_month));
        waitForScreen(main, "From " + Utils.getCalculatedDate("yyyy-MM-dd", -29) + " to " + Utils.getDateTimeAsString(false, "yyyy-MM-dd"));
        tap(main, main.getString(R.string.all));
        waitForScreen(main, "All dates");
    }

    @Test
    public void ganttTabDrawsEachTaskOverTheTasksDates() throws Exception {
        MainActivity main = openReports();
        TabLayout tabLayout = main.findViewById(R.id.tabLayoutTable);
        // Tab index 2 is Timeline, after Tasks and Forms.
        tabLayout.getTabAt(2).select();
        waitForScreen(main, "06 Jan");
        assertEquals("2026-01-06", GanttData.getGanttData().project.startDate);
        assertEquals("2026-02-07", GanttData.getGanttData().project.endDate);
        assertEquals(6, GanttData.getGanttData().tasks.size());
        View bar = find(main.getWindow().getDecorView(), View.class, "2026-01-11 - 2026-02-07  Completed");
        // Each chart day is 48dp wide, converted here to pixels with the screen density.
        int day = (int) (48 * main.getResources().getDisplayMetrics().density);
        // The bar starts 2026-01-11, five days after the project start of 2026-01-06, so its left
        // margin is five days.
        assertEquals(5 * day, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
        // The width counts both end days: 2026-01-11 to 2026-02-07 is 27 days apart, which gives
        // 28 days.
        assertEquals(28 * day, bar.getLayoutParams().width);
    }

    @Test
    public void reportPagesShowTheirDataAgainWhenTheirScreenIsRecreated() throws Exception {
        FormTest.signInThroughApi();
        String timeline = "/v17/business/1001/reports/tasks/timeline";
        // The chart is built two ways, from a URL and method, and from a prepared request. Each
        // must draw again after its host activity is recreated.
        for (GanntViewFragment chart : new GanntViewFragment[]{GanntViewFragment.createInstance(Constants.URL_HOST + timeline, "GET", null, true, false, false, null, null, null),
                GanntViewFragment.createInstance(FormTest.http("GET", timeline, null), false, false, null, null, null)}) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, chart).commitNow();
            waitUntil(() -> texts(host.get()).contains("06 Jan"));
            host.recreate();
            waitUntil(() -> texts(host.get()).contains("06 Jan"));
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TableReportTabsModel.TableReportTab forms = new Gson().fromJson("{\"title\":\"Forms\",\"url\":\"" + Constants.URL_HOST + "/v17/business/1001/reports/forms/table\",\"method\":\"GET\"}",
                TableReportTabsModel.TableReportTab.class);
        // The tag lets the test find the table fragment that the system restores after recreate().
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, TableReportTabsWithChartsFragment.createInstance(forms, null, false, false), "table").commitNow();
        host.recreate();
        ((TableReportTabsWithChartsFragment) host.get().getSupportFragmentManager().findFragmentByTag("table")).checkAndShowTableData();
        waitUntil(() -> texts(host.get()).contains("Supply order"));
    }

    @Test
    public void ganttSwitchDrawsTheTasksOfEveryFilterTab() throws Exception {
        MainActivity main = openMain();
        String base = Constants.URL_HOST + "/v17/";
        // Project 602's tasks are loaded first, then the timeline page whose filter tabs include
        // them.
        main.refresh(base + "business/1001/tasks?project=602", "GET", false, false);
        waitForScreen(main, "Pack the stock");
        main.refresh(base + "pages/timeline", "GET", false, false);
        waitForScreen(main, "Order shelving");
        CardsListFragment list = (CardsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Calls the list/Gantt switch handler with the real menu item, as a tap on it would.
        list.handleSwitchView(shadowOf(main).getOptionsMenu().findItem(R.id.action_gannt_and_list_view_switch));
        // The chart must draw tasks from every filter tab, including the project's own tasks, not
        // only the tab on screen.
        waitUntil(() -> texts(main).containsAll(List.of("Measure the shop", "Print posters", "Pack the stock", "06 Jan")));
    }

    /** Opens the main screen and its last card, the dashboard report. */
    static MainActivity openReports() throws Exception {
        MainActivity main = openMain();
        // The Reports card is the last one and is not bound until scrolled to, so tap could not
        // find its text before this.
        RecyclerView cards = main.findViewById(R.id.cards_recycler_view);
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        waitForScreen(main, "Reports");
        tap(main, "Reports");
        // Waits until the report's task data has loaded before returning.
        waitForScreen(main, "Measure the shop");
        return main;
    }

    /**
     * Searches depth first and returns the first view in child order that has the type and exactly
     * this text, or null when none does.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The type check and the TextView check are both needed because text can only be compared
        // on a TextView, while the caller may ask for a subtype such as CheckBox.
        if (type.isInstance(view) && view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
