package me.twig.twigme.models;

/**
 * A part of a card list response that the screens of this build do not show yet; Gson leaves it
 * empty.
 */
public class CalendarDayViewModel {
}
