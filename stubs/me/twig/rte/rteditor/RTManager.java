// Stand-in for the rich text editor library (android-rteditor): ties the screen's rich text
// editors to its toolbar, which shows while an editor has the focus and styles its selection.
package me.twig.rte.rteditor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.twig.rte.rteditor.api.RTApi;

public class RTManager {
    private final RTApi rtApi;
    private final List<RTEditText> editors = new ArrayList<>();
    private RTEditText activeEditor;
    private ViewGroup toolbarContainer;

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
        this.rtApi = rtApi;
    }

    public void registerEditor(final RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    activeEditor = editor;
                }
                if (toolbarContainer != null) {
                    toolbarContainer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        this.toolbarContainer = toolbarContainer;
        toolbar.setManager(this);
    }

    RTEditText getActiveEditor() {
        return activeEditor;
    }
}
