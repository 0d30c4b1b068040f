// Stand-in for the rich text editor library (android-rteditor): an image of a rich text, kept as
// a local file.
package me.twig.rte.rteditor.api.media;

import java.io.File;

import me.twig.rte.rteditor.api.format.RTFormat;

public class RTImage {
    private final File file;

    public RTImage(String filePath) {
        this.file = new File(filePath);
    }

    public String getFilePath(RTFormat format) {
        return file.getAbsolutePath();
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFileExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public long getSize() {
        return file.length();
    }
}
