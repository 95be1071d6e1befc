/*
 * Drives the Image_sync service through Robolectric's ServiceController. One test plants a file
 * under the cache's images folder and waits for the service to remove it. The other counts threads
 * named NotifyingService to show that a second start command adds no worker.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrania.stubs.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ImageSyncTest {

    @Test
    public void emptiesTheImageCacheWhileANetworkIsUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "images/4155550123.png");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());

        ServiceController<Image_sync> sync = Robolectric.buildService(Image_sync.class).create().startCommand(0, 1);
        // Removal does not happen at once after startCommand, so the check polls for up to 5000
        // ms.
        assertTrue(Host.runUntil(() -> !picture.exists(), 5000));
        sync.destroy();
    }

    @Test
    public void aSecondStartKeepsTheOneWorker() {
        long before = workers();
        ServiceController<Image_sync> sync = Robolectric.buildService(Image_sync.class).create().startCommand(0, 1).startCommand(0, 2);
        // Threads are counted across the whole JVM, so the count taken before the start is the
        // baseline: the two start commands together must add exactly one.
        assertEquals(before + 1, workers());
        sync.destroy();
    }

    private static long workers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("NotifyingService")).count();
    }
}
