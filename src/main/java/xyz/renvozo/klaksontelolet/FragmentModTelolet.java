/*
 * Shows a fixed eight-pad tab whose pads play bundled sounds, or custom audio once the user picks
 * one. All pads share one touch listener that plays on press and stops on release. It counts holds
 * of at least 500 ms through the activity and counts quick repeated taps on one pad, so that a run
 * of them opens the audio browser for that pad. The mod button opens the same browser for the pad
 * touched last. When the tab becomes the visible page it shows an explanatory dialog once,
 * remembered in the activity's preferences, and when it is swiped away it stops all sound.
 */
package xyz.renvozo.klaksontelolet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class FragmentModTelolet extends Fragment {
    private static final String TAG = "FragmentModTelolet";

    /**
     * Tap-streak state, read and written by the touch listener through index 0. touchCount counts
     * quick repeat taps, lastButton holds the tag of the last short-tapped pad (-1 before any),
     * and lastPress holds the time of the last release.
     */
    private final int[] touchCount = new int[1];
    private final int[] lastButton = new int[1];
    private final long[] lastPress = new long[1];
    /**
     * Tag of the pad touched most recently, starting at pad 0. The mod button passes it to
     * browseAudioFile.
     */
    int lastId = 0;
    private OnFragmentInteractionListener mListener;

    public FragmentModTelolet() {
        // Required empty public constructor
    }

    public static FragmentModTelolet newInstance() {
        FragmentModTelolet teloletFragment = new FragmentModTelolet();
        Bundle args = new Bundle();
        teloletFragment.setArguments(args);

        // -1 means no pad has been tapped yet, so the pad-switch clause of the streak check stays
        // false on the first tap.
        teloletFragment.lastButton[0] = -1;
        return teloletFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.d(TAG, "No arguments specified");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("MOD Loaded");
        View view = inflater.inflate(R.layout.fragment_mod_telolet, container, false);


        ImageButton imageButton1 = view.findViewById(R.id.button1);
        ImageButton imageButton2 = view.findViewById(R.id.button2);
        ImageButton imageButton3 = view.findViewById(R.id.button3);
        ImageButton imageButton4 = view.findViewById(R.id.button4);
        ImageButton imageButton5 = view.findViewById(R.id.button5);
        ImageButton imageButton6 = view.findViewById(R.id.button6);
        ImageButton imageButton7 = view.findViewById(R.id.button7);
        ImageButton imageButton8 = view.findViewById(R.id.button8);

        ImageButton imageButtonMod = view.findViewById(R.id.modthis);

        imageButtonMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                mainActivity.browseAudioFile(lastId);
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    v.setPressed(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity mainActivity = (MainActivity) getActivity();

                // Tags are zero-based pad indexes, used directly as indexes into
                // customPlayerUriString and as lastId.
                int tag = Integer.parseInt(v.getTag().toString());

                //karena soundId dimulai dari 1
                int soundId = tag + 1;

                // Set on every touch event, so the mod button targets whichever pad was touched
                // last.
                lastId = tag;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(mainActivity.customPlayerUriString[tag] == null)
                    mainActivity.mediaPlayerPool.play("android.resource://xyz.renvozo.klaksontelolet/raw/tab1_sound" + soundId);
                    else{
                        mainActivity.mediaPlayerPool.play(mainActivity.customPlayerUriString[tag]);
                    }
                    mainActivity.startPress[0] = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // The same null check selects the same string that was played, so stop matches
                    // the sound that was started.
                    if(mainActivity.customPlayerUriString[tag] == null)
                    mainActivity.mediaPlayerPool.stop("android.resource://xyz.renvozo.klaksontelolet/raw/tab1_sound" + soundId);
                    else
                        mainActivity.mediaPlayerPool.stop(mainActivity.customPlayerUriString[tag]);
                    Log.d("test", "Time " + (System.currentTimeMillis() - mainActivity.startPress[0]));
                    //kalau holding button lebih 0.5 detik, start press di pencet biar bisa deket dengan next compare
                    if (System.currentTimeMillis() - mainActivity.startPress[0] >= 500) {
                        mainActivity.addTeloletCount();
                        mainActivity.startPress[0] = System.currentTimeMillis();
                        // A long hold also ends any tap streak.
                        touchCount[0] = 0;
                    } else {

                        //kalau tidak nge press button yang sama dengan last, atau jedanya terlalu lama
                        if (lastButton[0] != -1 && lastButton[0] != tag
                                || mainActivity.startPress[0] - lastPress[0] >= 500) {
                            touchCount[0] = 0;
                        } else {
                            //kalau memencet dalam waktu dekat
                            touchCount[0]++;

                            // Trace: the first short tap resets the count because lastPress starts
                            // at 0. Each further tap on the same pad that is pressed within 500 ms
                            // of the previous release adds one. The tenth quick tap in a row
                            // therefore reaches 9, opens the browser for that pad, and restarts
                            // the count.
                            if (touchCount[0] >= 9) {
                                mainActivity.browseAudioFile(tag);

                                touchCount[0] = 0;
                            }
                        }

                        lastButton[0] = tag;
                        mainActivity.startPress[0] = System.currentTimeMillis();
                    }

                    // Recorded on every release, long or short, as the base for the next gap
                    // check.
                    lastPress[0] = System.currentTimeMillis();
                }


                return false;
            }
        };

        // All eight pads share one listener and are told apart only by their tags.
        imageButton1.setOnTouchListener(touchListener);
        imageButton2.setOnTouchListener(touchListener);
        imageButton3.setOnTouchListener(touchListener);
        imageButton4.setOnTouchListener(touchListener);
        imageButton5.setOnTouchListener(touchListener);
        imageButton6.setOnTouchListener(touchListener);
        imageButton7.setOnTouchListener(touchListener);
        imageButton8.setOnTouchListener(touchListener);

        return view;
    }

    /**
     * After onResume, onPause, onStop or onDetach, mListener is null, so nothing is forwarded
     * until onAttach sets it again.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MainActivity mainActivity = (MainActivity) getActivity();

        //menyetop semua sound ketika di swipe
        if (isVisible() && !isVisibleToUser) {
            mainActivity.mediaPlayerPool.stopAll();
        }

        if (isVisibleToUser) {

            Activity activity = getActivity();
            if (null != activity) {
                //Showing mod_custom information
                SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);

                // The dialog shows only while the key is unset. The key is set to true right after
                // showing, so later visits skip the dialog.
                if (!sharedPref.getBoolean("mod_custom_shown_new", false)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    alertDialog.setTitle(getString(R.string.mod_audio_title));

                    alertDialog.setMessage(getString(R.string.mod_audio_message));

                    alertDialog.setIcon(R.drawable.megaphone);

                    alertDialog.show();


                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("mod_custom_shown_new", true);
                    // commit writes the flag synchronously before returning.
                    editor.commit();
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        System.out.println("onAttach");

        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attachment fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }


    }

    @Override
    public void onDetach() {
        System.out.println("onDetach");
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        System.out.println("onPause");
        super.onPause();
        mListener = null;
    }

    @Override
    public void onStop() {
        System.out.println("onStop");
        super.onStop();
        mListener = null;
    }

    @Override
    public void onResume() {
        System.out.println("onResume66");
        super.onResume();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
