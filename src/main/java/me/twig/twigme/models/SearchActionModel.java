package me.twig.twigme.models;

import java.io.Serializable;

/**
 * The search that a search action runs, as the server sends it.
 */
public class SearchActionModel implements Serializable {
}
