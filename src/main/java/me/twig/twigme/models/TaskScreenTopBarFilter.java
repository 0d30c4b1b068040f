package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One tab of the task screen's top bar, from the server's app config: its label, its value and
 * the task statuses it lists.
 */
public class TaskScreenTopBarFilter implements Serializable {
    public String label;
    public String value;
    public String[] status;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String[] getStatus() {
        return status;
    }
}
