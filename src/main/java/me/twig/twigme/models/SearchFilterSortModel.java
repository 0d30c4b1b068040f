/*
 * Holds the search, filter and sort settings that Gson maps from the "search", "filter" and "sort"
 * keys, and turns the current selections into output values. Three methods walk every FilterModel
 * and each of its FilterElementsModel entries, keep the selected ones, and build org.json output
 * in different layouts. The other methods count selections and pick one sort value. The three JSON
 * builders print and swallow any exception and then return null. deepClone copies the whole model
 * through Java serialization.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFilterSortModel implements Cloneable, Serializable {
    @SerializedName("search")
    private SearchModel searchModel;

    @SerializedName("filter")
    private ArrayList<FilterModel> filterModel;

    @SerializedName("sort")
    private ArrayList<SortModel> sortModel;

    /**
     * Defaults to true and stays true when the JSON lacks showSearch, because Gson builds the
     * object through the implicit constructor.
     */
    @SerializedName("showSearch")
    private boolean showSearch = true;

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public SearchModel getSearchModel() {
        return searchModel;
    }

    public void setSearchModel(SearchModel searchModel) {
        this.searchModel = searchModel;
    }

    public ArrayList<FilterModel> getFilterModel() {
        return filterModel;
    }

    public void setFilterModel(ArrayList<FilterModel> filterModel) {
        this.filterModel = filterModel;
    }

    public ArrayList<SortModel> getSortModel() {
        return sortModel;
    }

    public void setSortModel(ArrayList<SortModel> sortModel) {
        this.sortModel = sortModel;
    }


    /**
     * Writes this model and everything it references into a byte buffer and reads it back, so the
     * copy shares no objects with the original. Any non-serializable object in the graph makes
     * writeObject throw, and the method then returns null without reporting it.
     */
    public SearchFilterSortModel deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (SearchFilterSortModel) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * Builds one flat array across all filters. A selected Range element (type compared ignoring
     * case) adds its current min and max as a JSON object turned into a string; any other selected
     * element adds its value. For example, a selected range 10 to 50 plus a selected value red
     * give two strings, one holding RangeMin and RangeMax and the other red. Returns null when
     * nothing is selected.
     */
    public String getSelectedFilter() {
        if (filterModel == null) {
            return null;
        }

        try {
            JSONArray filterArray = new JSONArray();
            for (int i = 0; i < filterModel.size(); i++) {
                FilterModel filterModel1 = filterModel.get(i);
                for (int j = 0; j < filterModel1.getFilterElements().size(); j++) {
                    FilterElementsModel filterElementsModel = filterModel1.getFilterElements().get(j);
                    if (filterElementsModel.getSelect()) {
                        if (filterElementsModel.getType().equalsIgnoreCase("Range")) {
                            String strMin = filterElementsModel.getCurrMinVal();
                            String strMax = filterElementsModel.getCurrMaxVal();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("RangeMin", strMin);
                            jsonObject.put("RangeMax", strMax);
                            filterArray.put(jsonObject.toString());

                        } else {
                            filterArray.put(filterElementsModel.getValue());
                        }
                    }
                }


            }
            if (filterArray.length() != 0) {
                return filterArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Groups selected values by filter label, with one single-key object for each filter that has
     * a selection. Range bounds are ignored, and only each element's value is added. For example,
     * Color with red and blue selected and Size with none give [{"Color":["red","blue"]}].
     */
    public String getAdvanceSelectedFilter() {
        if (filterModel == null) {
            return null;
        }
        try {
            JSONArray jsonArrayMain = new JSONArray();
            for (int i = 0; i < filterModel.size(); i++) {
                FilterModel filterModel1 = filterModel.get(i);

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < filterModel1.getFilterElements().size(); j++) {
                    FilterElementsModel filterElementsModel = filterModel1.getFilterElements().get(j);
                    if (filterElementsModel.getSelect()) {
                        jsonArray.put(filterElementsModel.getValue());
                    }
                }
                if (jsonArray.length() > 0) {
                    jsonObject.put(filterModel1.getLabel(), jsonArray);
                    jsonArrayMain.put(jsonObject);
                }
            }
            if (jsonArrayMain.length() != 0) {
                return jsonArrayMain.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds one object for all filters. A selected non-range element maps its element label to
     * its value, so a later element with the same label replaces an earlier one. A selected range
     * maps its value to an object of numeric bounds. Unlike the other two builders, it returns
     * "{}" rather than null when nothing is selected.
     */
    public String getKeyValueTypeFilter() {

        if (filterModel == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < filterModel.size(); i++) {
                FilterModel filterModel1 = filterModel.get(i);
                for (int j = 0; j < filterModel1.getFilterElements().size(); j++) {
                    FilterElementsModel filterElementsModel = filterModel1.getFilterElements().get(j);
                    if (filterElementsModel.getSelect()) {
                        if (filterElementsModel.getType().equalsIgnoreCase("Range")) {
                            String strMin = filterElementsModel.getCurrMinVal();
                            String strMax = filterElementsModel.getCurrMaxVal();
                            JSONObject jsonObject1 = new JSONObject();

                            // Each bound is tried as a double first and then as an integer. A
                            // result of -1 from either check is taken as no number, and when both
                            // give -1 that bound is left out of the object.
                            double doubleVal = Utils.checkIsDouble(filterElementsModel.getCurrMinVal());
                            if (doubleVal != -1) {
                                jsonObject1.put("RangeMin", doubleVal);
                            } else {
                                int intVal = Utils.checkIsInteger(filterElementsModel.getCurrMinVal());
                                if (intVal != -1) {
                                    jsonObject1.put("RangeMin", intVal);
                                }
                            }

                            doubleVal = Utils.checkIsDouble(filterElementsModel.getCurrMaxVal());
                            if (doubleVal != -1) {
                                jsonObject1.put("RangeMax", doubleVal);
                            } else {
                                int intVal = Utils.checkIsInteger(filterElementsModel.getCurrMaxVal());
                                if (intVal != -1) {
                                    jsonObject1.put("RangeMax", intVal);
                                }
                            }

                            jsonObject.put(filterElementsModel.getValue(), jsonObject1);
                            // a selected range ends processing of this filter's elements
                            break;

                        } else {
                            jsonObject.put(filterElementsModel.getElementLabel(), filterElementsModel.getValue());
                        }
                    }
                }
            }
            return jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value of the first sort option marked selected, so any later selected options
     * are ignored. Returns null when the list is null or no option is selected.
     */
    public String getSelectedSort() {
        if (sortModel == null) {
            return null;
        }
        for (int i = 0; i < sortModel.size(); i++) {
            SortModel sortModel1 = sortModel.get(i);
            if (sortModel1.getSelect()) {
                return sortModel1.getValue();
            }
        }
        return null;
    }

    /**
     * Counts every selected element across all filters, so a range counts once; for example, two
     * filters with 2 and 1 selections give 3. If reading an element list fails, for instance
     * because it is null, the exception is printed and the count reached so far is returned.
     */
    public int getAppliedFilterCount() {
        int count = 0;
        if (filterModel == null) {
            return count;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < filterModel.size(); i++) {
                FilterModel filterModel1 = filterModel.get(i);
                for (int j = 0; j < filterModel1.getFilterElements().size(); j++) {
                    FilterElementsModel filterElementsModel = filterModel1.getFilterElements().get(j);
                    if (filterElementsModel.getSelect()) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
