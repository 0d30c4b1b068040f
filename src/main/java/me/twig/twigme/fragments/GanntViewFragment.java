/*
 * Draws a Gantt chart in a fixed-header table from card JSON, which is either handed in directly
 * or fetched from a URL once the view exists. The main JSON may list further APIs. Each listed
 * API's response comes from the offline store or the network, and drawing waits until all of them
 * are in. The cards in every response are then scanned for the earliest start and latest end dates
 * and turned into tasks, which go to the static GanttData before a GanttTableAdapter is set on the
 * table. The main JSON and the dataLoadedInsideGantt flag are saved on instance state, so a
 * recreated fragment can redraw without fetching again.
 */
package me.twig.twigme.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import me.twig.libs.charts.ganttchartlibrary.adapter.GanttTableAdapter;
import me.twig.libs.charts.ganttchartlibrary.model.GanttData;
import me.twig.libs.charts.ganttchartlibrary.model.Milestone;
import me.twig.libs.charts.ganttchartlibrary.model.Project;
import me.twig.libs.charts.ganttchartlibrary.model.Task;
import me.twig.libs.tablefixheaders.TableFixHeaders;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.UrlMethodJsonDataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

public class GanntViewFragment extends Fragment {
    /**
     * Found in onCreateView; showGanttTable sets its adapter, so it must exist before any drawing
     * happens.
     */
    TableFixHeaders tableFixHeaders;

    /**
     * Built in showGanttTable from the merged date range and passed to GanttData together with
     * tasks and milestones.
     */
    Project project;
    /**
     * Recreated empty on each makeAndShowGanntTable call and filled by makeGanntView; milestones
     * gets no entries in this class.
     */
    ArrayList<Task> tasks;
    ArrayList<Milestone> milestones;

    //To handle api responses and make gannt view
    private String fetchAfterLoadUrl, fetchAfterLoadMethod, fetchAfterLoadJsonData;
    /**
     * Earliest start and latest end over every response drawn so far; they are only widened, never
     * reset, so the range covers all data this instance has drawn.
     */
    private Date startDate = null;
    private Date endDate = null;
    private GanttData ganttData;
    /**
     * APIs listed under data.apis of the main JSON, rebuilt by getApiArr on every initializeScreen
     * call.
     */
    ArrayList<UrlMethodJsonDataModel> arrAPIS;
    /**
     * Responses gathered for one drawing, in arrival order; drawing starts when its size equals
     * arrAPIS's size, and it holds only the main JSON when no APIs are listed.
     */
    ArrayList<String> allAPIResponses;
    String cardsJsonMain; //JSON to generate UI
    /**
     * Read from the arguments in onCreateView; when true, a URL-based fragment starts its fetch as
     * soon as its view is made.
     */
    boolean loadDataInitially = false;
    /**
     * Set once data has been fetched or built from the main JSON; it is saved on instance state
     * and decides in onCreateView whether to fetch or only redraw.
     */
    boolean dataLoadedInsideGantt = false;

    /**
     * Makes a fragment that draws straight from the given JSON; the JSON is set on the field, not
     * in the arguments, and outlives a recreation only through the gzip copy written in
     * onSaveInstanceState.
     */
    public static GanntViewFragment createInstance(String cardsJson, boolean samePage,boolean retainState,String background,String toolbar,String orgzviceId) {
        GanntViewFragment f = new GanntViewFragment();
        Bundle args = new Bundle();
        f.cardsJsonMain = cardsJson;
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putString("bgimgurl", background);
        args.putString("toolbarbgimgurl", toolbar);
        args.putString("orgZviceID", orgzviceId);
        f.setArguments(args);
        return f;
    }

    /**
     * Makes a fragment that gets its JSON from the given URL, method and body; loadDataInitially
     * decides whether onCreateView starts the fetch.
     */
    public static GanntViewFragment createInstance(String fetchAfterLoadUrl, String fetchAfterLoadMethod, String fetchAfterLoadJsonData, boolean loadDataInitially,
                                                   boolean samePage, boolean retainState, String background, String toolbar,String orgzviceId) {
        GanntViewFragment f = new GanntViewFragment();
        Bundle args = new Bundle();
        args.putString("fetchAfterLoadUrl", fetchAfterLoadUrl);
        args.putString("fetchAfterLoadMethod", fetchAfterLoadMethod);
        args.putString("fetchAfterLoadJsonData", fetchAfterLoadJsonData);
        args.putBoolean("loadDataInitially", loadDataInitially);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putString("bgimgurl", background);
        args.putString("toolbarbgimgurl", toolbar);
        args.putString("orgZviceID", orgzviceId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, restore the JSON and the load flag so onCreateView redraws instead of
        // fetching; an ungzip failure is printed and leaves the field as it was.
        if (savedInstanceState != null) {
            //Main json is stored as a gzip compressed byte array
            if (savedInstanceState.getByteArray("cardsJsonMain") != null) {
                try {
                    cardsJsonMain = Utils.ungzip(savedInstanceState.getByteArray("cardsJsonMain"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dataLoadedInsideGantt = savedInstanceState.getBoolean("dataLoadedInsideGantt", false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gannt_view, container, false);
        tableFixHeaders = (TableFixHeaders) view.findViewById(R.id.ganntViewTable);

        Bundle args = getArguments();
        // The fetch fields are filled here, before the branch below reads them.
        if (args != null) {
            this.fetchAfterLoadUrl = args.getString("fetchAfterLoadUrl");
            this.fetchAfterLoadMethod = args.getString("fetchAfterLoadMethod");
            this.fetchAfterLoadJsonData = args.getString("fetchAfterLoadJsonData");
            this.loadDataInitially = args.getBoolean("loadDataInitially");
        }

        // With a URL, data loads here only when loadDataInitially is set and nothing has loaded
        // yet, and data that has loaded (kept over a recreation) is drawn again. Otherwise the
        // chart stays empty until the public fetchAndLoadDataFromAPI is called.
        if (this.fetchAfterLoadUrl != null) {
            if (loadDataInitially && !dataLoadedInsideGantt) {
                fetchAndLoadDataFromAPI();
            } else if (dataLoadedInsideGantt) {
                initializeScreen();
            }
        } else {
            //No url to fetch, build the screen from the main json
            initializeScreen();
            // Marks the data as loaded, so a recreation keeps drawing from the saved JSON.
            dataLoadedInsideGantt = true;
        }

        return view;
    }

    /**
     * With a MainActivity host, the selected context is added as a users parameter holding
     * {"selected": ...}, joined with ? when the URL has no query yet and with & otherwise. So
     * base/list becomes base/list?users={...} and base/list?a=1 becomes base/list?a=1&users={...}.
     * The field itself is overwritten with the longer URL.
     */
    public void fetchAndLoadDataFromAPI() {
        if (getActivity() instanceof MainActivity) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("selected", ((MainActivity) getActivity()).getCurrentSelectedContextData());
                Uri uri = Uri.parse(fetchAfterLoadUrl);
                if (uri.getQueryParameterNames().size() == 0) {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("?users=").concat(jsonObject.toString()); //Add selected context data to URL
                } else {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&users=").concat(jsonObject.toString()); //Add selected context data to URL
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Fetch data from server and show it
        TwigmeAPI.fetch(getContext(), fetchAfterLoadUrl, fetchAfterLoadMethod, fetchAfterLoadJsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                try {
                    // Set before parsing, so a reply that fails to parse still counts as loaded.
                    dataLoadedInsideGantt = true;

                    JSONObject jsonObjectRedirect = new JSONObject(result.getResponseText());

                    // A redirect reply replaces the URL, method and body (the body is null when
                    // redirect_json_data is absent) and fetches again, so the users parameter is
                    // added to the new URL as well.
                    if (jsonObjectRedirect.has("is_redirect") && jsonObjectRedirect.getBoolean("is_redirect")) { //Checks if task is to be redirected to another API
                        fetchAfterLoadUrl = jsonObjectRedirect.getString("redirect_url");
                        fetchAfterLoadMethod = jsonObjectRedirect.getString("redirect_method");
                        fetchAfterLoadJsonData = jsonObjectRedirect.has("redirect_json_data") ? jsonObjectRedirect.getString("redirect_json_data") : null;

                        fetchAndLoadDataFromAPI(); //Call again with redirect url
                    } else {
                        // The final reply becomes the main JSON, so it is what onSaveInstanceState
                        // keeps and what initializeScreen searches for listed APIs.
                        cardsJsonMain = result.getResponseText();

                        initializeScreen();

                        Utils.hideKeyboard(getActivity());
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).expandToolBar(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // Concatenating an empty string turns a null failure message into the text null
                // instead of passing null.
                Utils.showToast(getContext(), result.getFailureMessage() + "");
            }
        });
    }


    /**
     * Draws from cardsJsonMain, which must be set first: with listed APIs their responses are
     * collected before drawing, and otherwise the main JSON alone supplies the cards.
     */
    public void initializeScreen() {
            getApiArr();
            if (arrAPIS != null && arrAPIS.size() > 0) {
                fetchDataFromServer();
            } else {
                //send only main list json for reference
                allAPIResponses = new ArrayList<>();
                allAPIResponses.add(cardsJsonMain);
                makeCardArr();
            }
    }

    //Collect the api models listed in the main json
    private void getApiArr() {
        arrAPIS = new ArrayList<>();
        Gson gson = new Gson();
        // Gson returns null for a null string, and the check below treats that as no APIs.
        ApiResponseCardListSource cardListSourceModel = gson.fromJson(cardsJsonMain, ApiResponseCardListSource.class);

        //bringing all apis model list
        if (cardListSourceModel != null && cardListSourceModel.data != null && cardListSourceModel.data.apis != null && cardListSourceModel.data.apis.size() > 0) {
            for (UrlMethodJsonDataModel apiModel : cardListSourceModel.data.apis) {
                arrAPIS.add(apiModel);
            }
        }
    }


    /**
     * Takes each listed API's stored offline response when one exists and fetches the rest.
     * Drawing starts when every API has its response, from the store or from a reply. Responses
     * are appended in completion order, not list order.
     */
    private void fetchDataFromServer() {
        allAPIResponses = new ArrayList<>();
        for (int i = 0; i < arrAPIS.size(); i++) {
            UrlMethodJsonDataModel item = arrAPIS.get(i);

                //Use a stored offline response if there is one, otherwise fetch it
                OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
                String apiResponse;
                // A new helper is opened and closed for each API, around a single lookup.
                offlineDbHelper.open();
                // GET lookups pass false as the fourth argument and every other method passes
                // true; a non-null result is used instead of a network fetch.
                if (item.getMethod().equalsIgnoreCase("GET")) {
                    apiResponse = offlineDbHelper.getOfflineEntry(item.getUrl(), item.getMethod(), item.getJsonData(), false, getContext());
                } else {
                    apiResponse = offlineDbHelper.getOfflineEntry(item.getUrl(), item.getMethod(), item.getJsonData(), true, getContext());
                }
                offlineDbHelper.close();

                if (apiResponse != null) {
                    allAPIResponses.add(apiResponse);

                    // Drawing starts only once every API has its response.
                    if (allAPIResponses.size() == arrAPIS.size()) {
                        makeCardArr();
                        // Example: with three APIs that all have stored responses, the third
                        // lookup makes the size 3, so the chart is drawn and the loop stops.
                        break;
                    }

                } else {
                    // Fetched responses are counted in the callback. With three APIs of which two
                    // are stored, the loop leaves the size at 2 and the reply raises it to 3,
                    // which starts drawing. A failed fetch adds nothing, so the size stays short
                    // of the total and nothing is drawn from this batch.
                    TwigmeAPI.fetch(getContext(), i, item.getUrl(), item.getMethod(), item.getJsonData(), false, null, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            allAPIResponses.add(result.getResponseText());
                            if (allAPIResponses.size() == arrAPIS.size()) {
                                makeCardArr();
                            }
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            Utils.showToast(getContext(), result.getFailureMessage() + "");
                        }
                    });
                }
            }
    }

    /**
     * Widens the date range with every response before any task is built, since the tasks need the
     * whole range; does nothing when there are no responses.
     */
    private void makeCardArr() {
        if (allAPIResponses != null && allAPIResponses.size() > 0) {
            for (String apiResponse : allAPIResponses) {
                generateStartAndEndDateOfChart(apiResponse);
            }
            makeAndShowGanntTable();
        }
    }

    /**
     * Merges one response's range into the fields. A null field takes the new value, a null new
     * value changes nothing, and otherwise the earlier start and the later end win. For example, a
     * response starting two days before the current start moves the start back two days, while one
     * starting later leaves it unchanged.
     */
    private void generateStartAndEndDateOfChart(String JsonStr) {
        Date StartDate = getStartDate(JsonStr);
        Date EndDate = getEndDate(JsonStr);

        if (this.startDate == null) {
            this.startDate = StartDate;
        } else {
            if (StartDate != null) {
                if (StartDate.before(this.startDate)) {
                    this.startDate = StartDate;
                }
            }
        }

        if (this.endDate == null) {
            this.endDate = EndDate;
        } else {
            if (EndDate != null) {
                if (EndDate.after(this.endDate)) {
                    this.endDate = EndDate;
                }
            }
        }

    }


    /**
     * Returns the earliest card start date in the response, or null when no card has one that
     * parses. A card's meta start date is preferred over the card's own start date, and the text
     * is parsed as yyyy-MM-dd. The first non-null date seeds the result, and any earlier one
     * replaces it.
     */
    private Date getStartDate(String JsonStr) {
        Gson gson = new Gson();
        ApiResponseCardListSource cardListSourceModel = gson.fromJson(JsonStr, ApiResponseCardListSource.class);
        Date date = null;

        if (cardListSourceModel != null && cardListSourceModel.data != null && cardListSourceModel.data.elements != null && cardListSourceModel.data.elements.size() > 0) {
            for (int i = 0; i < cardListSourceModel.data.elements.size(); i++) {

                CardModel cardModel = cardListSourceModel.data.elements.get(i);
                Date tempDate = null;
                String startDate = "";

                //To handle gannt start date from card meta first or card second
                if (cardModel != null && cardModel.getCardMetaModel() != null && cardModel.getCardMetaModel().getStartDate() != null) {
                    startDate = cardModel.getCardMetaModel().getStartDate();
                } else if (cardModel != null) {
                    startDate = cardModel.getStartDate();
                }

                if (startDate != null) {
                    tempDate = Utils.convertDateStringToDate(startDate, "yyyy-MM-dd");
                }

                if (date == null) {
                    date = tempDate;
                }

                if (date != null) {
                    if (tempDate != null && tempDate.before(date)) {
                        date = tempDate;
                    }
                }
            }
        }
        return date;
    }

    /**
     * Works like getStartDate but for end dates: the meta end date first, then the card's own,
     * parsed as yyyy-MM-dd, keeping the latest.
     */
    private Date getEndDate(String JsonStr) {
        Gson gson = new Gson();
        ApiResponseCardListSource cardListSourceModel = gson.fromJson(JsonStr, ApiResponseCardListSource.class);
        Date date = null;

        if (cardListSourceModel != null && cardListSourceModel.data != null && cardListSourceModel.data.elements != null && cardListSourceModel.data.elements.size() > 0) {
            for (int i = 0; i < cardListSourceModel.data.elements.size(); i++) {

                CardModel cardModel = cardListSourceModel.data.elements.get(i);
                Date tempDate = null;
                String EndDate = "";

                //To handle gannt end date from card meta first or card second
                if (cardModel != null && cardModel.getCardMetaModel() != null && cardModel.getCardMetaModel().getEndDate() != null) {
                    EndDate = cardModel.getCardMetaModel().getEndDate();
                } else if (cardModel != null) {
                    EndDate = cardModel.getEndDate();
                }

                if (EndDate != null) {
                    tempDate = Utils.convertDateStringToDate(EndDate, "yyyy-MM-dd");
                }

                if (date == null) {
                    date = tempDate;
                }

                if (date != null) {
                    if (tempDate != null && tempDate.after(date)) {
                        date = tempDate;
                    }
                }
            }
        }
        return date;
    }

    private void makeAndShowGanntTable() {
        // The Project needs both ends of the range; they stay null only when no card in any
        // response had a date that parses.
        if(startDate!=null&&endDate!=null){
            tasks = new ArrayList<>();
            milestones = new ArrayList<>();

            // Every response becomes tasks, including the main JSON when it was the only source.
            for (String gannt : allAPIResponses) {
                makeGanntView(gannt, 0);
            }
            showGanttTable();
        }else{
            //Handle if all dates of cards are blank or null then avoid showing gannt
            Log.e("TwigMe","Start date and end date of graph should not be null");
            Utils.showToast(getContext(),null);

        }
    }

    /**
     * Adds one Task per card that has a full date pair, taking the meta pair over the card's own;
     * cards with neither pair are left out. The id is the card index plus j, and since j is 0 at
     * its only call, ids run 0, 1, 2 afresh for each response.
     */
    private void makeGanntView(String JsonStr, int j) {
        Gson gson = new Gson();
        ApiResponseCardListSource cardListSourceModel = gson.fromJson(JsonStr, ApiResponseCardListSource.class);

        if (cardListSourceModel != null && cardListSourceModel.data != null && cardListSourceModel.data.elements != null && cardListSourceModel.data.elements.size() > 0) {
            for (int i = 0; i < cardListSourceModel.data.elements.size(); i++) {

                CardModel cardModel = cardListSourceModel.data.elements.get(i);
                // The description is the subtitle, then <br> and the content when there is
                // content: subtitle A and content B give A<br>B, and a card with only content
                // gives <br>B.
                String cardDescription = cardModel.getSubTitle() != null ? cardModel.getSubTitle() : "";
                if (cardModel.getContent() != null) {
                    cardDescription = cardDescription.concat("<br>").concat(cardModel.getContent());
                }


                if (cardModel.getCardMetaModel() != null && cardModel.getCardMetaModel().getStartDate() != null && cardModel.getCardMetaModel().getEndDate() != null) {
                    // Meta dates are passed as they are, with the status, percent completed and
                    // critical flag also taken from the meta.
                    Task t = new Task(String.valueOf(i + j), cardModel.getTitle(), cardModel.getCardMetaModel().getStartDate(), cardModel.getCardMetaModel().getEndDate(),
                            cardModel.getCardMetaModel().getStatus(), cardModel.getStatusColor(), null, cardModel.getCardMetaModel().getPercentCompleted(),
                            cardDescription, cardModel.getCardMetaModel().isCritical(), cardModel);
                    tasks.add(t);
                } else if (cardModel != null && cardModel.getStartDate() != null && cardModel.getEndDate() != null) {
                    // Card dates keep only the text before the first space, so a value shaped
                    // yyyy-MM-dd HH:mm becomes yyyy-MM-dd; no percent completed is passed on this
                    // path.
                    Task t = new Task(String.valueOf(i + j), cardModel.getTitle(), cardModel.getStartDate() != null ? cardModel.getStartDate().split(" ")[0] : "",
                            cardModel.getEndDate() != null ? cardModel.getEndDate().split(" ")[0] : "", cardModel.getStatus(), cardModel.getStatusColor(), null, null,
                            cardDescription, cardModel.isCritical(), cardModel);
                    tasks.add(t);
                }
            }
        }
    }


    private void showGanttTable() {
        // The project spans the merged range, formatted back to yyyy-MM-dd, with the fixed id 1
        // and the app name as its title.
        project = new Project("1", Constants.APP_NAME, Utils.convertDateToStringDate(startDate, "yyyy-MM-dd"), Utils.convertDateToStringDate(endDate, "yyyy-MM-dd"));
        // GanttData is held statically, so initGanttData must run before getGanttData for the
        // adapter to read the data just built.
        GanttData.initGanttData(project, tasks, milestones);
        GanttTableAdapter adapter = new GanttTableAdapter(getActivity(), GanttData.getGanttData());
        tableFixHeaders.setAdapter(adapter);
    }

    public String getCardsJsonMain() {
        return cardsJsonMain;
    }

    public void setCardsJsonMain(String cardsJsonMain) {
        this.cardsJsonMain = cardsJsonMain;
    }

    public boolean isDataLoadedInsideGantt() {
        return dataLoadedInsideGantt;
    }

    /**
     * Set from outside to steer onCreateView: true makes a recreated view redraw from
     * cardsJsonMain instead of fetching.
     */
    public void setDataLoadedInsideGantt(boolean dataLoadedInsideGantt) {
        this.dataLoadedInsideGantt = dataLoadedInsideGantt;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (cardsJsonMain != null) {
                // Saved gzipped, fetched or given, so a recreated chart can draw it again. onCreate
                // restores it by ungzipping.
                outState.putByteArray("cardsJsonMain", Utils.gzip(cardsJsonMain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved even when no JSON is saved, so onCreate restores the flag either way.
        outState.putBoolean("dataLoadedInsideGantt",dataLoadedInsideGantt);

        super.onSaveInstanceState(outState);
    }
}
