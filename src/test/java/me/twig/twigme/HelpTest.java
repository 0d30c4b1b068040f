/*
 * Opens the help screen and checks its two page labels. It then jumps the pager past them and
 * checks that position 4 shows the first page's label again, with a single child in its root, so
 * paging wraps around after the last page.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.twig.twigme.activities.HelpActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTest {

    @Test
    public void helpPagesGoRoundAfterTheLast() {
        HelpActivity help = launch(HelpActivity.class, new Intent(app(), HelpActivity.class));
        assertEquals(List.of("DISCOVER", "EXPLORE"), texts(help));
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        // With two labels, position 4 is expected to land back on the first page; false skips the
        // smooth scroll so the jump happens at once.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View fifth = ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView();
        assertEquals("DISCOVER", ((TextView) fifth.findViewById(R.id.text)).getText().toString());
        assertEquals(1, ((ViewGroup) fifth.findViewById(R.id.root)).getChildCount());
    }
}
