// Stand-in for the rich text editor library (android-rteditor): a rich text as HTML with the
// images it shows.
package me.twig.rte.rteditor.api.format;

import java.util.List;

import me.twig.rte.rteditor.api.media.RTImage;

public class RTHtml extends RTText {
    private final List<RTImage> images;

    public RTHtml(CharSequence html, List<RTImage> images) {
        super(RTFormat.HTML, html);
        this.images = images;
    }

    public List<RTImage> getImages() {
        return images;
    }
}
