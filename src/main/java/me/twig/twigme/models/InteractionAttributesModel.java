package me.twig.twigme.models;

import java.io.Serializable;

/**
 * The attributes of a form action's interaction, as the server sends them.
 */
public class InteractionAttributesModel implements Serializable {
}
