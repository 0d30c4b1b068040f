/*
 * Stand-in for the maker's scanner library (me.twig.zxing), which is not served: the result of
 * one scan.
 */
package me.twig.zxing.integration.android;

public final class IntentResult {
    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
