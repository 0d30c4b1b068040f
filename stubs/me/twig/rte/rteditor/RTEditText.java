// Stand-in for the rich text editor library (android-rteditor): an EditText that holds styled
// text, set and read as HTML. Images are <img> tags whose sources are local files.
package me.twig.rte.rteditor;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.rte.rteditor.api.media.RTImage;

public class RTEditText extends AppCompatEditText {
    private boolean richTextEditing;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean usesRTFormatting() {
        return richTextEditing;
    }

    /**
     * Turns rich text editing on or off and shows the given HTML.
     */
    public void setRichTextEditing(boolean richTextEditing, String html) {
        this.richTextEditing = richTextEditing;
        setText(html == null ? "" : richTextEditing ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : html);
    }

    /**
     * The text as HTML, or as plain text.
     */
    public String getText(RTFormat format) {
        return getRichText(format).getText().toString();
    }

    public RTText getRichText(RTFormat format) {
        if (format != RTFormat.HTML) {
            return new RTText(format, getText() == null ? "" : getText().toString());
        }
        Spanned text = getText();
        List<RTImage> images = new ArrayList<>();
        if (text == null) {
            return new RTHtml("", images);
        }
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            if (image.getSource() != null) {
                images.add(new RTImage(image.getSource()));
            }
        }
        return new RTHtml(Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), images);
    }
}
