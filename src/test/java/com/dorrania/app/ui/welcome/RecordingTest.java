/*
 * Runs the Recording screen on a temporary folder, with ShadowMediaPlayer told what each file
 * holds. One test lists two files, plays and pauses one from its row button, deletes one after a
 * confirming dialog, then deletes all from the menu. Another shows that a file whose preparation
 * throws is never started while a good one still plays, and that leaving releases the player. The
 * last shows that an empty folder displays the no-recordings text and hides delete all.
 */
package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorrania.app.R;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The screen on the test's folder, standing for the phone's records folder. */
    private Recording open() {
        ActivityController<Recording> controller = Robolectric.buildActivity(Recording.class);
        // dir_path is set before setup() runs onCreate, so the screen reads this folder from the
        // start; the path keeps its trailing slash.
        controller.get().dir_path = folder.getRoot().getPath() + "/";
        return controller.setup().get();
    }

    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the dialog's positive button finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPlaysPausesAndDeletesOneAfterAskingThenAllFromTheMenu() throws Exception {
        for (String name : new String[] { "a.wav", "b.wav" }) {
            File f = folder.newFile(name);
            // Registers the file with the shadow player as 1000 ms of media, so playing it can
            // succeed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Recording screen = open();
        ListView list = screen.findViewById(R.id.lvRecordList);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());

        View play = list.getChildAt(0).findViewById(R.id.ivRecPlay);
        play.performClick();
        assertTrue(screen.adapterRecord.mediaPlayer.isPlaying());
        // A second click on the same button leaves the player not playing.
        play.performClick();
        assertFalse(screen.adapterRecord.mediaPlayer.isPlaying());

        // The name is read from recordData, because that list, not creation order, decides which
        // file is in row 0.
        String first = screen.recordData.get(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        answerYes();
        assertFalse(new File(folder.getRoot(), first).exists());
        assertEquals(1, list.getAdapter().getCount());

        shadowOf((Activity) screen).clickMenuItem(Recording.DELETE_ALL_MENU);
        answerYes();
        assertEquals(0, folder.getRoot().list().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoRecordings).getVisibility());
    }

    @Test
    public void aFileThatCannotBePreparedIsNotStartedAndLeavingReleasesThePlayer() throws Exception {
        // As on a device, a player that was not prepared refuses to start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // bad.wav makes the shadow player throw IOException when it is set as the source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(folder.newFile("bad.wav").getPath()), new IOException("corrupt"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.newFile("good.wav").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<Recording> controller = Robolectric.buildActivity(Recording.class);
        Recording screen = controller.get();
        screen.dir_path = folder.getRoot().getPath() + "/";
        controller.setup();
        ListView list = screen.findViewById(R.id.lvRecordList);
        shadowOf(list).populateItems();
        // Rows are found by file name through recordData, since row order follows that list.
        View good = list.getChildAt(screen.recordData.indexOf("good.wav")).findViewById(R.id.ivRecPlay);
        View bad = list.getChildAt(screen.recordData.indexOf("bad.wav")).findViewById(R.id.ivRecPlay);

        good.performClick();
        bad.performClick();
        // Clicking the bad file twice must never start an unprepared player, which the asserting
        // shadow would reject, and good.wav must still play afterwards.
        bad.performClick();
        good.performClick();
        assertTrue(screen.adapterRecord.mediaPlayer.isPlaying());
        controller.pause().stop().destroy();
        // END is the state after release, so leaving the screen must release its player.
        assertEquals(State.END, shadowOf(screen.adapterRecord.mediaPlayer).getState());
    }

    @Test
    public void withAnEmptyFolderSaysSoAndHidesDeleteAll() {
        Recording screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoRecordings).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lvRecordList).getVisibility());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(Recording.DELETE_ALL_MENU).isVisible());
    }
}
