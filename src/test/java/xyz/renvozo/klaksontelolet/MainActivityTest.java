/*
 * Robolectric tests that lay out sound pack folders on disk, launch MainActivity and drive its
 * ViewPager pages with synthetic touch events. Each test checks the outcome through the activity's
 * MediaPlayerPool, the action bar subtitle, the intents it starts for a result, shown dialogs and
 * toasts, and the files left on disk. Packs must be written before start(), because the activity
 * reads the pack list when it is created.
 */
package xyz.renvozo.klaksontelolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built-in sound URI without its number; append n for button n, e.g. RAW + 4 for button4.
     */
    private static final String RAW = "android.resource://xyz.renvozo.klaksontelolet/raw/tab1_sound";

    private MainActivity activity;

    @Before
    public void setUp() {
        // Gives every data source 1000 ms of media with no preparation delay, so any path or URI
        // the app plays can be prepared by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Creates filesDir/KlaksonTelolet/tab<id> with files tab<id>_sound1.ogg up to the given count,
     * each holding distinct text such as "tone 32" for id 3 and sound 2, so a copied file can be
     * told apart by its content.
     */
    private File pack(String id, int sounds) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "KlaksonTelolet/tab" + id);
        folder.mkdirs();
        for (int n = 1; n <= sounds; n++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "tab" + id + "_sound" + n + ".ogg"))) {
                out.write(("tone " + id + n).getBytes());
            }
        }
        return folder;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private View page(int position) {
        // Gets the fragment at that position from the adapter and returns its root view for
        // lookups.
        return ((Fragment) pager().getAdapter().instantiateItem(pager(), position)).getView();
    }

    private void swipeTo(int position) {
        pager().setCurrentItem(position);
        // Idling the main looper runs the pending page change and fragment work before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View button, int action) {
        // Down time, event time and position are all zero; only the action differs between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN);
        // Down then up with no wait, so a tap is held for almost no time and does not count as a
        // telolet.
        touch(button, MotionEvent.ACTION_UP);
    }

    private MediaPlayer playing(String source) {
        MediaPlayer player = activity.mediaPlayerPool.players.get(source);
        // Fails, with the source as message, when no player is stored for it or it is not playing.
        assertTrue(source, player != null && player.isPlaying());
        return player;
    }

    // Issue 2

    @Test
    public void startsWithModTabAndOneTabPerPack() throws IOException {
        // Four sound files give a tab with buttons 1 to 4 and no button5, next to the Mod tab.
        pack("3", 4);
        start();

        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Mod", pager().getAdapter().getPageTitle(0));
        assertEquals("Tab 3", pager().getAdapter().getPageTitle(1));
        assertTrue(page(0).findViewById(R.id.modthis) != null);
        View tab = page(1);
        assertTrue(tab.findViewById(R.id.button4) != null);
        assertNull(tab.findViewById(R.id.button5));
        assertTrue(tab.findViewById(R.id.deletethis) != null && tab.findViewById(R.id.downloadDownloaded) != null);
    }

    /**
     * Releasing a held Mod button ends its player, and swiping either way ends the sound of the
     * page left behind; END means the player was released.
     */
    @Test
    public void buttonsPlayWhileHeldAndSwipingStopsThem() throws IOException {
        File folder = pack("3", 4);
        start();

        View modButton = page(0).findViewById(R.id.button4);
        touch(modButton, MotionEvent.ACTION_DOWN);
        MediaPlayer player = playing(RAW + 4);
        touch(modButton, MotionEvent.ACTION_UP);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        touch(page(0).findViewById(R.id.button1), MotionEvent.ACTION_DOWN);
        player = playing(RAW + 1);
        swipeTo(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        touch(page(1).findViewById(R.id.button2), MotionEvent.ACTION_DOWN);
        player = playing(new File(folder, "tab3_sound2.ogg").getPath());
        swipeTo(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * A press held 500 ms adds one to the subtitle counter, a quick tap adds nothing, and a new
     * activity shows the stored count.
     */
    @Test
    public void holdingHalfASecondCountsATelolet() throws InterruptedException {
        start();
        View button = page(0).findViewById(R.id.button1);
        assertEquals("Telolet: 0", activity.getSupportActionBar().getSubtitle());

        touch(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(500);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("Telolet: 1", activity.getSupportActionBar().getSubtitle());

        tap(button);
        assertEquals("Telolet: 1", activity.getSupportActionBar().getSubtitle());
        start();
        assertEquals("Telolet: 1", activity.getSupportActionBar().getSubtitle());
    }

    /**
     * Once cacheInvalidated is set, readObject returns null even for a key that was written; the
     * list prints as [Tab 7] through DownloadedTelolet's own text.
     */
    @Test
    public void cacheGivesBackWhatWasWrittenUnlessInvalidated() throws IOException {
        ArrayList<DownloadedTelolet> list = new ArrayList<>();
        list.add(new DownloadedTelolet("7"));
        CacheMechanism.writeObject(RuntimeEnvironment.getApplication(), "key", list);
        assertEquals("[Tab 7]", String.valueOf(CacheMechanism.readObject(RuntimeEnvironment.getApplication(), "key")));

        CacheMechanism.cacheInvalidated = true;
        assertNull(CacheMechanism.readObject(RuntimeEnvironment.getApplication(), "key"));
    }

    // Issue 3

    @Test
    public void tenQuickTapsPickOwnAudioForThatButton() {
        // Nine quick taps start nothing; the tenth opens the audio picker with request code 2, the
        // zero-based slot of button3. A cancelled result keeps the built-in sound, an accepted one
        // plays the chosen URI, and button1 still plays its own.
        start();
        View button3 = page(0).findViewById(R.id.button3);
        for (int i = 0; i < 9; i++)
            tap(button3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(button3);
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(2, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        touch(button3, MotionEvent.ACTION_DOWN);
        playing(RAW + 3);

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/9")));
        touch(button3, MotionEvent.ACTION_DOWN);
        playing("content://media/audio/9");
        touch(page(0).findViewById(R.id.button1), MotionEvent.ACTION_DOWN);
        playing(RAW + 1);
    }

    /**
     * After tapping button5, the Mod control opens the picker for slot 4, and the chosen URI then
     * plays on button5.
     */
    @Test
    public void modButtonPicksOwnAudioForTheButtonTouchedLast() {
        start();
        View button5 = page(0).findViewById(R.id.button5);
        tap(button5);
        page(0).findViewById(R.id.modthis).performClick();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(4, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/5")));
        touch(button5, MotionEvent.ACTION_DOWN);
        playing("content://media/audio/5");
    }

    /**
     * No dialog at launch; leaving the Mod tab and coming back shows the intro dialog once, and
     * doing so again shows no further one.
     */
    @Test
    public void introDialogShowsOnceWhenSwipingBackToMod() throws IOException {
        pack("3", 4);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        swipeTo(1);
        swipeTo(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.mod_audio_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.mod_audio_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        swipeTo(1);
        swipeTo(0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Issue 4

    @Test
    public void deleteRemovesThePackAndItsTab() throws IOException {
        // Packs 3 and 5 sort to pages 1 and 2; deleting page 1 removes its folder, leaves Tab 5 at
        // position 1 with its eight buttons playable, and a new activity still sees only that
        // pack.
        File tab3 = pack("3", 4);
        File tab5 = pack("5", 8);
        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        swipeTo(1);
        page(1).findViewById(R.id.deletethis).performClick();
        // Lets the page rebuild started by the delete finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tab3.exists());
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Tab 5", pager().getAdapter().getPageTitle(1));
        touch(page(1).findViewById(R.id.button8), MotionEvent.ACTION_DOWN);
        playing(new File(tab5, "tab5_sound8.ogg").getPath());

        start();
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Tab 5", pager().getAdapter().getPageTitle(1));
    }

    /**
     * Saving before any sound has played only shows a hint and writes nothing; after tapping
     * button2 on tab3, the same file appears in Ringtones with equal content.
     */
    @Test
    public void saveCopiesTheLastPlayedSoundToRingtones() throws IOException {
        File tab3 = pack("3", 4);
        start();
        File ringtones = activity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        View save = page(1).findViewById(R.id.downloadDownloaded);

        save.performClick();
        assertEquals("Play a sound first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ringtones.list().length);

        tap(page(1).findViewById(R.id.button2));
        save.performClick();
        File saved = new File(ringtones, "tab3_sound2.ogg");
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(new String(Files.readAllBytes(new File(tab3, "tab3_sound2.ogg").toPath())),
                new String(Files.readAllBytes(saved.toPath())));
    }
}
