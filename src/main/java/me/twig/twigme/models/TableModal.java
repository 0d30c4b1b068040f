package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A table of a report: the column headers and, per row, the cells under them.
 */
public class TableModal {
    @SerializedName("rightHeaders")
    private ArrayList<String> rightHeaders;

    @SerializedName("rightCellsData")
    private ArrayList<ArrayList<String>> rightCellsData;

    public ArrayList<String> getRightHeaders() {
        return rightHeaders;
    }

    public ArrayList<ArrayList<String>> getRightCellsData() {
        return rightCellsData;
    }
}
