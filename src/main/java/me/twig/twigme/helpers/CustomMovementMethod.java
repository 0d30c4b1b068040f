/*
 * Keeps one shared instance. On a finger lift it maps the touch point to a character offset in the
 * text layout. If a ClickableSpan covers that offset, it runs the first such span and consumes the
 * event; otherwise arrow-key movement handles the touch as usual.
 */
package me.twig.twigme.helpers;

import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The movement of a form's text field that holds links: the cursor moves as in any field, and a
 * tap on a link opens it.
 */
public class CustomMovementMethod extends ArrowKeyMovementMethod {

    private static CustomMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns view coordinates into layout coordinates by removing total padding (compound
            // drawables included) and adding scroll. A tap at x 50 with 10 px padding and 20 px
            // scrolled maps to 60.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            // The layout is null before the text is laid out, and the touch then falls through to
            // the default handling.
            if (widget.getLayout() != null) {
                int line = widget.getLayout().getLineForVertical(y);
                int offset = widget.getLayout().getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // When spans overlap, only the first one at the offset is run.
                if (links.length > 0) {
                    links[0].onClick(widget);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
