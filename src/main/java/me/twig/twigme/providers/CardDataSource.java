/*
 * Holds one parsed response. Gson fills each public field from the JSON key in its annotation:
 * card results, elements, input actions, workflow types and app config. A key absent from the JSON
 * leaves its field null.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.WorkFlowTypeDetailsModal;

public class CardDataSource {

    @SerializedName("result")
    public ArrayList<CardModel> searchResult;

    @SerializedName("elements")
    public LinkedList<CardModel> elements;

    @SerializedName("actions")
    public LinkedList<InputWidgetDataSource> actions;

    @SerializedName("workflows")
    public LinkedList<WorkFlowTypeDetailsModal> workflowsTypes;

    @SerializedName("APP_CONFIG")
    public BusinessConfigModel businessConfig;

}
