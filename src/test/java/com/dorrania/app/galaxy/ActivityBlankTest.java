/*
 * Brings ActivityBlank up through setup() and checks that it starts Welcome and is finishing.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlankTest {

    @Test
    public void handsOverToWelcomeAndCloses() {
        ActivityBlank blank = Robolectric.buildActivity(ActivityBlank.class).setup().get();
        // getNextStartedActivity takes the most recent started intent from the shadow's queue.
        assertEquals(Welcome.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        assertTrue(blank.isFinishing());
    }
}
