package me.twig.twigme.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import me.twig.twigme.R;

public class FileOpen {

    /**
     * Opens the file with ACTION_VIEW through a FileProvider content URI.
     */
    public static void openFile(Context context, File url) throws IOException {

        // The authority must match a provider declared for the app. getUriForFile throws
        // IllegalArgumentException for files outside that provider's paths, and it is not caught
        // here.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from substring tests on the uppercased file name, longer suffix first,
        // and the first match wins.
        String type;
        String name = url.getName().toUpperCase();
        // Check what kind of file you are trying to open, by comparing the url with extensions.
        // When the if condition is matched, the correct intent (mime) type is set,
        // so Android knows what application to use to open the file
        if (name.contains(".DOCX")) {
            // Word document
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

        } else if (name.contains(".DOC")) {
            // Word document
            type = "application/msword";

        } else if (name.contains(".PDF")) {
            // PDF file
            type = "application/pdf";

        } else if (name.contains(".PPTX")) {
            // Powerpoint file
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

        } else if (name.contains(".PPT")) {
            // Powerpoint file
            type = "application/vnd.ms-powerpoint";

        } else if (name.contains(".XLSX")) {
            // Excel file
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

        } else if (name.contains(".XLS")) {
            // Excel file
            type = "application/vnd.ms-excel";

        } else if (name.contains(".ZIP") || name.contains(".RAR")) {
            // ZIP or RAR archive
            type = "application/zip";

        } else if (name.contains(".RTF")) {
            // RTF file
            type = "application/rtf";

        } else if (name.contains(".WAV") || name.contains(".MP3")) {
            // WAV audio file
            type = "audio/x-wav";

        } else if (name.contains(".GIF")) {
            // GIF file
            type = "image/gif";

        } else if (name.contains(".JPG") || name.contains(".JPEG") || name.contains(".PNG")) {
            // JPG or PNG image
            type = "image/jpeg";

        } else if (name.contains(".TXT")) {
            // Text file
            type = "text/plain";

        } else if (name.contains(".3GP") || name.contains(".MPG") ||
                name.contains(".MPEG") || name.contains(".MPE") || name.contains(".MP4") || name.contains(".AVI")) {
            // Video files
            type = "video/*";

        } else {
            // Unknown extensions leave the choice of viewer open.
            type = "*/*";
        }
        try {
            intent.setDataAndType(uri, type);
            // Required because callers pass an application context, which cannot start an activity
            // without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the viewer read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the type.
            Toast.makeText(context, context.getResources().getString(R.string.noAppToOpenFile), Toast.LENGTH_SHORT).show();
        }
    }

}
