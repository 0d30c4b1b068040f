package me.twig.twigme.providers;

/**
 * A server reply as Gson reads it: the error flag and the data. sourceJson keeps the reply's
 * text where a screen parses it again later.
 */
public class ApiResponseSource {
    public boolean error;
    public CardDataSource data;
    public String sourceJson;
}
