package me.twig.twigme.models;

import java.io.Serializable;

/**
 * A card of a card page, as the server sends it.
 */
public class CardModel implements Serializable {
}
