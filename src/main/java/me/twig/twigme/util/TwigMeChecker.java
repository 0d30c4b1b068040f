package me.twig.twigme.util;

import android.net.Uri;

/**
 * Reads the app's tags out of their links: a tag link ends with the tag id as its last path
 * segment (e.g. http://host/u1 gives u1); a bare id is its own tag.
 */
public class TwigMeChecker {
    public static String getTwigMeTagFromTwigMeUrl(String url) {
        String tag = Uri.parse(url).getLastPathSegment();
        return tag != null ? tag : url;
    }
}
