/*
 * Hosts a ViewPager whose first page is the Mod tab and whose other pages are one tab per sound
 * pack folder under filesDir/KlaksonTelolet. The pack list comes from loadDownloadedTelolets,
 * which prefers the cached list and rescans the folders only when the cache gives nothing back.
 * deleteDownloadedTab invalidates that cache, reloads the list and makes the adapter rebuild every
 * page. The activity also holds what the pages share: one MediaPlayerPool, the custom audio URIs
 * filled in by picker results, the last played file that saveTone copies, and a press counter
 * shown as the action bar subtitle.
 */
package xyz.renvozo.klaksontelolet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements
        FragmentModTelolet.OnFragmentInteractionListener,
        FragmentDownloadedTelolet.OnFragmentInteractionListener {
    private static final String TAG = "MainActivity";
    private static final String DOWNLOADED_KEY = "downloaded_telolet";

    /**
     * One pool for every page; the tests read its players map through this field.
     */
    MediaPlayerPool mediaPlayerPool;
    long[] startPress = new long[1];
    int lastButton;
    int lastTab;
    /**
     * Path of the last downloaded sound played; saveTone copies it and, while it is null, only
     * shows a hint.
     */
    String lastCompletePath;
    // Own audio per Mod button; null plays the built-in tab1_sound<n>.
    String[] customPlayerUriString = new String[8];

    private ArrayList<DownloadedTelolet> downloadedTelolets;
    private FragmentStatePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mediaPlayerPool = new MediaPlayerPool(this);
        // Loaded before the adapter is built, since getCount and getItem read this list.
        downloadedTelolets = loadDownloadedTelolets();

        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return FragmentModTelolet.newInstance();
                // Positions are shifted by one for the Mod tab, so page 1 is pack index 0; the
                // button count is the number of entries in the pack folder, e.g. tab3 holding four
                // sound files gives newInstance("3", 4).
                String id = downloadedTelolets.get(position - 1).id;
                return FragmentDownloadedTelolet.newInstance(id, teloletFolder(id).list().length);
            }

            @Override
            public int getCount() {
                // One extra page for the Mod tab, so with no packs there is exactly one page.
                return downloadedTelolets.size() + 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? getString(R.string.mod_tab) : downloadedTelolets.get(position - 1).toString();
            }

            // Every page is made anew after a tab is deleted.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);
        // The counter survives restarts because it is read back from the activity's private
        // preferences.
        showTeloletCount(getPreferences(Context.MODE_PRIVATE).getInt("telolet_count", 0));
    }

    private File teloletFolder(String id) {
        return new File(getFilesDir(), "KlaksonTelolet/tab" + id);
    }

    /**
     * The packs in filesDir/KlaksonTelolet, from the cache, or scanned and cached when it has none.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<DownloadedTelolet> loadDownloadedTelolets() {
        // Returns the cached list as is when there is one; otherwise lists the folder, keeps
        // entries named tab<id> and makes each a pack with the id after the three-letter prefix.
        ArrayList<DownloadedTelolet> list = (ArrayList<DownloadedTelolet>) CacheMechanism.readObject(this, DOWNLOADED_KEY);
        if (list != null)
            return list;

        list = new ArrayList<>();
        String[] folders = new File(getFilesDir(), "KlaksonTelolet").list();
        // list() gives null when KlaksonTelolet does not exist yet, which leaves an empty list and
        // only the Mod tab.
        if (folders != null) {
            // Plain string order, so tab10 comes before tab3; ids are not ordered numerically.
            Arrays.sort(folders);
            for (String folder : folders) {
                if (folder.startsWith("tab"))
                    list.add(new DownloadedTelolet(folder.substring(3)));
            }
        }
        try {
            // Writing the scan back lets later loads skip it; a failed write is only logged and
            // the scanned list is still returned.
            CacheMechanism.writeObject(this, DOWNLOADED_KEY, list);
        } catch (IOException e) {
            Log.e(TAG, "Cannot cache the downloaded tabs", e);
        }
        return list;
    }

    public void addTeloletCount() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // Read, increment and write back, then show the new value; apply stores it in the
        // background.
        int count = sharedPref.getInt("telolet_count", 0) + 1;
        sharedPref.edit().putInt("telolet_count", count).apply();
        showTeloletCount(count);
    }

    private void showTeloletCount(int count) {
        getSupportActionBar().setSubtitle(getString(R.string.telolet_count, count));
    }

    /**
     * Opens the system's audio picker; the chosen audio goes to the Mod button of that slot.
     */
    public void browseAudioFile(int slot) {
        // The slot doubles as the request code, which is how onActivityResult knows which button
        // the chosen audio belongs to.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, slot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code indexes customPlayerUriString directly, so it must be a slot from 0 to
        // 7; a cancelled pick or one without data keeps the earlier choice.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
            customPlayerUriString[requestCode] = data.getData().toString();
    }

    public void deleteDownloadedTab(String id) {
        // Stops every sound first, as a player may still be playing a file from the folder about
        // to go.
        mediaPlayerPool.stopAll();
        File folder = teloletFolder(id);
        File[] files = folder.listFiles();
        if (files != null) {
            // Files go before the folder because File.delete removes a directory only when it is
            // empty.
            for (File file : files)
                file.delete();
        }
        folder.delete();

        // Without this the reload would get the old cached list back and the deleted tab would
        // stay.
        CacheMechanism.cacheInvalidated = true;
        downloadedTelolets = loadDownloadedTelolets();
        // With getItemPosition returning POSITION_NONE, this drops every page and rebuilds them
        // from the new list.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the last played downloaded sound into the app's Ringtones folder.
     */
    public void saveTone() {
        if (lastCompletePath == null) {
            Toast.makeText(this, R.string.play_sound_first, Toast.LENGTH_SHORT).show();
            return;
        }
        File source = new File(lastCompletePath);
        // The copy keeps the source file name, and an existing ringtone of that name is
        // overwritten.
        File target = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
            Toast.makeText(this, getString(R.string.tone_saved, target.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed copy is only logged; no toast tells the user.
            Log.e(TAG, "Cannot save " + lastCompletePath, e);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
