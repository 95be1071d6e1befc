/*
 * Checks that getStringCallState gives each invite state from NULL to DISCONNECTED its label,
 * using a call object built only to carry that state.
 */
package com.dorrania.app.utils;

import static org.junit.Assert.assertEquals;

import com.dorrania.app.api.SipCallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallsUtilsTest {

    @Test
    public void labelsEachCallState() {
        // Indexed by the state value, so NULL must be 0 and the seven states consecutive; a larger
        // DISCONNECTED overflows the array.
        String[] labels = { "Idle", "Calling", "Incoming", "Ringing", "Connecting", "Connected", "Disconnected" };
        for (int state = SipCallSession.InvState.NULL; state <= SipCallSession.InvState.DISCONNECTED; state++) {
            // The anonymous class below can only read an effectively final copy of the loop
            // counter.
            final int s = state;
            SipCallSession call = new SipCallSession() {
                { callState = s; }
            };
            assertEquals(labels[state], CallsUtils.getStringCallState(call, RuntimeEnvironment.getApplication()));
        }
    }
}
