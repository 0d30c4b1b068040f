package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One entry of a super spinner: the text shown, the value sent, the ids that tie dependent lists
 * together, and the on-click URL with the id of the spinner's widget.
 */
public class SuperSpinnerModel implements Serializable {

    private final String display_text;
    private final String return_obj;
    private final String dep_id;
    private final String on_dep_id;
    private final String on_click_url;
    private final String parent_id;

    public SuperSpinnerModel(String display_text, String return_obj, String dep_id, String on_dep_id, String on_click_url, String parent_id) {
        this.display_text = display_text;
        this.return_obj = return_obj;
        this.dep_id = dep_id;
        this.on_dep_id = on_dep_id;
        this.on_click_url = on_click_url;
        this.parent_id = parent_id;
    }

    public String getDisplay_text() {
        return display_text;
    }

    public String getReturn_obj() {
        return return_obj;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getOn_dep_id() {
        return on_dep_id;
    }

    public String getOn_click_url() {
        return on_click_url;
    }

    public String getParent_id() {
        return parent_id;
    }

    @Override
    public String toString() {
        return display_text;
    }
}
