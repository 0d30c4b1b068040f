/*
 * Opens forms through FormTest.openForm and drives their colour and icon pickers. choose taps an
 * entry in the latest dialog and checks that the dialog closed. The test then checks the value the
 * field took: the colour text, or the icon's name and its preview drawable.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.helpers.AssetPickerView;

/**
 * The form's pickers: a colour field's swatches and an icon field's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends AppTest {

    @Test
    public void aColourAndAnIconArePickedIntoTheForm() throws Exception {
        InteractionActivity inspection = FormTest.openForm("101");
        EditText colour = FormTest.widget(inspection, "tag_color");
        colour.performClick();
        // Position 1 is the second swatch in the colour dialog; its hex value is written into the
        // text field.
        choose(1);
        assertEquals("#E91E63", colour.getText().toString());

        InteractionActivity measurements = FormTest.openForm("111");
        AssetPickerView icon = FormTest.widget(measurements, "icon");
        // Child 0 of the asset picker is the button that opens the dialog, and child 1 is the
        // preview, which stays hidden until an icon is chosen.
        assertEquals(View.GONE, icon.getChildAt(1).getVisibility());
        icon.getChildAt(0).performClick();
        choose(1);
        assertEquals(View.VISIBLE, icon.getChildAt(1).getVisibility());
        assertEquals("ic_action_event", icon.getCurrentSelectedImageName());
        // Walks down the preview's nested layouts to the first image, the one showing the picked
        // icon.
        ImageView picked = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) icon.getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // getCreatedFromResId proves that the preview drawable was loaded from the picked mipmap
        // resource, not just that some image is set.
        assertEquals(R.mipmap.ic_action_event, shadowOf(picked.getDrawable()).getCreatedFromResId());
    }

    /** Taps the entry at this place in the picker's dialog, which closes it. */
    private static void choose(int position) {
        // The picker opens an AlertDialog, so the most recent one Robolectric recorded is the
        // picker just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(position).performClick();
        // The click's follow-up work runs on the looper, so it must idle before the dialog can be
        // seen as dismissed.
        FormTest.idle();
        assertFalse(dialog.isShowing());
    }
}
