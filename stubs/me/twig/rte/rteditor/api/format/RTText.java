// Stand-in for the rich text editor library (android-rteditor): a rich text in one format.
package me.twig.rte.rteditor.api.format;

public class RTText {
    private final RTFormat format;
    private final CharSequence text;

    public RTText(RTFormat format, CharSequence text) {
        this.format = format;
        this.text = text;
    }

    public RTFormat getFormat() {
        return format;
    }

    public CharSequence getText() {
        return text;
    }
}
