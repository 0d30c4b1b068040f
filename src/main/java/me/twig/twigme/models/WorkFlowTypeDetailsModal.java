package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One workflow type of the business, as the server sends it.
 */
public class WorkFlowTypeDetailsModal implements Serializable {
}
