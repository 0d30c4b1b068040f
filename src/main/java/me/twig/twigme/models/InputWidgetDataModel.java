package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One input of a form action, as the server sends it.
 */
public class InputWidgetDataModel implements Serializable {
}
