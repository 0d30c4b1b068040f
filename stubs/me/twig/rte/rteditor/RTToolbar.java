// Stand-in for the rich text editor library (android-rteditor): a row of bold, italic and
// underline buttons that style the selection of the focused editor.
package me.twig.rte.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class RTToolbar extends LinearLayout {
    private RTManager manager;

    public RTToolbar(Context context) {
        this(context, null);
    }

    public RTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton("B", Typeface.BOLD);
        addButton("I", Typeface.ITALIC);
        addButton("U", -1);
    }

    void setManager(RTManager manager) {
        this.manager = manager;
    }

    private void addButton(String label, final int style) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(view -> {
            RTEditText editor = manager == null ? null : manager.getActiveEditor();
            if (editor == null || editor.getSelectionStart() >= editor.getSelectionEnd()) {
                return;
            }
            Editable text = editor.getText();
            // Each press only adds another span over the selection, so pressing a button again
            // never removes the style, unlike android-rteditor, whose toolbar buttons toggle their
            // effect.
            Object span = style < 0 ? new UnderlineSpan() : new StyleSpan(style);
            text.setSpan(span, editor.getSelectionStart(), editor.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        });
        addView(button);
    }
}
