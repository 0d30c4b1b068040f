package me.twig.twigme.util;

import android.net.Uri;

import me.twig.twigme.api.Constants;

/**
 * Reads the app's tags out of their links: a tag link ends with the tag id as its last path
 * segment (e.g. http://host/u1 gives u1); a bare id is its own tag.
 */
public class TwigMeChecker {
    public static String getTwigMeTagFromTwigMeUrl(String url) {
        String tag = Uri.parse(url).getLastPathSegment();
        return tag != null ? tag : url;
    }

    /**
     * Whether the scanned text is a tag link: an http(s) link on the app's host (its server's
     * domain or the tag host) with the tag id as its path. A bare id counts only when linkOnly is
     * false.
     */
    public static boolean isTwigMeTag(String text, boolean linkOnly) {
        Uri uri = Uri.parse(text.trim());
        if (uri.getScheme() == null) {
            return !linkOnly && !text.trim().isEmpty();
        }
        String host = uri.getEncodedAuthority();
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && (Constants.DOMAIN.equalsIgnoreCase(host) || Constants.BASE_HOST.equalsIgnoreCase(host))
                && uri.getPathSegments().size() == 1;
    }
}
