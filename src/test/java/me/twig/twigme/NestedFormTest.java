package me.twig.twigme;

import static me.twig.twigme.FormTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.InteractionActivity;

/**
 * Form 107 of stubs/server's data (stock order): its nested tables, table rows as cards and its
 * search of the customers form's submissions.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedFormTest extends AppTest {

    @Test
    public void explore() throws Exception {
        InteractionActivity form = openForm("107");
        waitUntil(() -> texts(form).contains("Bolts"));
        System.out.println(texts(form));
    }
}
