// Stand-in for the rich text editor library (android-rteditor): the formats a rich text can be
// read in. Only HTML is used by the app.
package me.twig.rte.rteditor.api.format;

public class RTFormat {
    public static final RTFormat HTML = new RTFormat("html");
    public static final RTFormat PLAIN_TEXT = new RTFormat("plain");

    private final String name;

    private RTFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
