/*
 * Shows one report tab's table and fetches it only on demand. createInstance puts the tab and the
 * user context into the arguments, but keeps loadDataInitially only in a field. onCreateView makes
 * an empty FrameLayout and loads at once when asked to, or when a table was loaded before the view
 * was recreated. Otherwise it waits for checkAndShowTableData. A load adds the selected user
 * context as a "users" query parameter, fetches, and replaces the frame's contents with a Table
 * parsed from data.table. dataLoaded blocks duplicate fetches and is cleared on failure, so a
 * later call retries.
 */
package me.twig.twigme.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.json.JSONObject;

import me.twig.libs.table.Table;
import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.util.Utils;

/**
 * A table tab of a report: loads the tab's table ("data.table" of its request, sent with the
 * selected user context) once, when the tab is first shown, and shows it.
 */
public class TableReportTabsWithChartsFragment extends Fragment {
    private TableReportTabsModel.TableReportTab tableReportTab;
    private String userContext;
    private boolean loadDataInitially;
    private boolean dataLoaded = false;
    private FrameLayout layTable;

    public static TableReportTabsWithChartsFragment createInstance(TableReportTabsModel.TableReportTab tableReportTab, String userContext, boolean loadDataInitially, boolean samePage) {
        TableReportTabsWithChartsFragment fragment = new TableReportTabsWithChartsFragment();
        // Kept only in a field, not in the arguments. A fragment rebuilt by the system therefore
        // starts with it false and loads only when checkAndShowTableData is called.
        fragment.loadDataInitially = loadDataInitially;
        Bundle args = new Bundle();
        // In the arguments, so a fragment that the system rebuilds still has them
        args.putSerializable("tableReportTab", tableReportTab);
        args.putString("userContext", userContext);
        args.putBoolean("samePage", samePage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tableReportTab = (TableReportTabsModel.TableReportTab) getArguments().getSerializable("tableReportTab");
        userContext = getArguments().getString("userContext");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layTable = new FrameLayout(getContext());
        // dataLoaded is true here when the view is being recreated while this instance lived on,
        // so the old frame and its table are gone. The flag is reset so checkAndShowTableData
        // fetches again into the new frame.
        if (loadDataInitially || dataLoaded) {
            dataLoaded = false;
            checkAndShowTableData();
        }
        return layTable;
    }

    /**
     * Loads the table unless it has loaded; before the view exists it only marks it to load then.
     */
    public void checkAndShowTableData() {
        // Called before onCreateView, while layTable is still null: remember the request so
        // onCreateView carries it out.
        if (layTable == null) {
            loadDataInitially = true;
            return;
        }
        if (dataLoaded) {
            return;
        }
        // Set before the request goes out, so a second call while it is pending does not fetch
        // twice.
        dataLoaded = true;
        String url = tableReportTab.getUrl();
        try {
            JSONObject users = new JSONObject();
            users.put("selected", userContext);
            // "/report" has no query parameters and becomes "/report?users=..."; "/report?d=1"
            // gets "&users=..." instead. The value is the URL-encoded JSON {"selected":
            // userContext}. If building it throws, the URL is sent without it.
            url = url + (Uri.parse(url).getQueryParameterNames().size() == 0 ? "?" : "&") + "users=" + Utils.URLEncodeString(users.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TwigmeAPI.fetch(getContext(), url, tableReportTab.getMethod(), tableReportTab.getJsondata(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                // The tab may have been replaced (another date chip) before its table came back.
                if (!isAdded()) {
                    return;
                }
                try {
                    // A missing "data" or "table" key throws into the catch below and shows a
                    // toast. dataLoaded stays true in that case, so the tab does not refetch by
                    // itself.
                    String table = new JSONObject(result.getResponseText()).getJSONObject("data").getJSONObject("table").toString();
                    // Clears the previous table so a reload replaces it rather than stacking a
                    // second one.
                    layTable.removeAllViews();
                    layTable.addView(new Table(getContext(), new Gson().fromJson(table, TableModal.class)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(getContext(), getString(R.string.invalidResponse));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // Reset even when the fragment is no longer added, so a later
                // checkAndShowTableData tries again.
                dataLoaded = false;
                if (isAdded()) {
                    Utils.showToast(getContext(), result.getFailureMessage());
                }
            }
        });
    }
}
