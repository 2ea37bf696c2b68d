/*
 * Starts sounds by source string and keeps each started player in a map until stop or stopAll
 * releases it, so replaying a source restarts it instead of layering a second copy.
 */
package xyz.renvozo.klaksontelolet;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One MediaPlayer per source string (an android.resource:// or content:// URI, or a file path),
 * so that several buttons can sound together.
 */
public class MediaPlayerPool {
    private static final String TAG = "MediaPlayerPool";

    private final Context context;
    final Map<String, MediaPlayer> players = new HashMap<>();

    public MediaPlayerPool(Context context) {
        this.context = context;
    }

    public void play(String source) {
        stop(source);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // Absolute file paths go to the path overload; resource and content strings are parsed
            // as URIs and resolved through the context.
            if (source.startsWith("/"))
                mediaPlayer.setDataSource(source);
            else
                mediaPlayer.setDataSource(context, Uri.parse(source));
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Only a player that prepared and started is kept; on an IOException it is released
            // and nothing is stored.
            players.put(source, mediaPlayer);
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + source, e);
            mediaPlayer.release();
        }
    }

    public void stop(String source) {
        MediaPlayer mediaPlayer = players.remove(source);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    public void stopAll() {
        // Iterates over a copy because stop removes entries from the map.
        for (String source : new ArrayList<>(players.keySet())) {
            stop(source);
        }
    }
}
