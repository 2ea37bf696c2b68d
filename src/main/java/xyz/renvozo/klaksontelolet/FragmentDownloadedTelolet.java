/*
 * Shows one downloaded tab of sound pads and plays that tab's files from app storage while a pad
 * is held. newInstance stores the tab id and pad count, onCreate restores them from the arguments,
 * and onCreateView picks a layout by pad count and wires every pad to one shared touch listener.
 * The listener builds an .ogg path from the tab id and the pad's tag, starts it in the activity's
 * mediaPlayerPool on press, and stops it on release. Holds of at least 500 ms are counted through
 * the activity. Delete, export and stop-on-swipe also go through MainActivity, so the host must be
 * a MainActivity that also implements OnFragmentInteractionListener.
 */
package xyz.renvozo.klaksontelolet;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

public class FragmentDownloadedTelolet extends Fragment {
    private static String TAG = "FragmentDT";
    /**
     * Tab id, used both in the sound file path and as the id handed to deleteDownloadedTab.
     */
    private String idTelolet;

    /**
     * Number of pads. Only 8 and 4 have a layout in onCreateView.
     */
    private int numButton;

    private OnFragmentInteractionListener mListener;

    public static FragmentDownloadedTelolet newInstance(String idTelolet, int numButton) {
        FragmentDownloadedTelolet teloletFragment = new FragmentDownloadedTelolet();
        teloletFragment.setNumButton(numButton);
        Bundle args = new Bundle();
        // Kept in the arguments too, so a fragment recreated by the system gets them back.
        args.putString("idTelolet", idTelolet);
        args.putInt("numButton", numButton);
        teloletFragment.setArguments(args);
        // The fields are also set directly, so getNumButton and toString already answer before
        // onCreate runs.
        teloletFragment.idTelolet = idTelolet;
        return teloletFragment;
    }

    public int getNumButton() {
        return numButton;
    }

    public void setNumButton(int numButton) {
        this.numButton = numButton;
    }

    public FragmentDownloadedTelolet() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values from the arguments replace the directly set fields. A fragment recreated through
        // the empty constructor therefore gets the same id and pad count.
        if (getArguments() != null) {
            Log.d(TAG, "NO Arguments specified");
            idTelolet = getArguments().getString("idTelolet");
            numButton = getArguments().getInt("numButton");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view;

        System.out.println("numButton=" + numButton);

        if (numButton == 8) {
            view = inflater.inflate(R.layout.fragment_downloaded_telolet, container, false);
        }
        //kalau bisa cuma 4
        else if (numButton == 4) {
            view = inflater.inflate(R.layout.fragment_downloaded_telolet_4, container, false);
        } else {
            view = null;
        }

        // Ids button1 to buttonN are looked up in order. A count of 4 fills indexes 0 to 3 from
        // button1 to button4.
        ImageButton[] imageButtons = new ImageButton[numButton];

        if(numButton>0) imageButtons[0] = view.findViewById(R.id.button1);
        if(numButton>1) imageButtons[1] = view.findViewById(R.id.button2);
        if(numButton>2) imageButtons[2] = view.findViewById(R.id.button3);
        if(numButton>3) imageButtons[3] = view.findViewById(R.id.button4);
        if(numButton>4) imageButtons[4] = view.findViewById(R.id.button5);
        if(numButton>5) imageButtons[5] = view.findViewById(R.id.button6);
        if(numButton>6) imageButtons[6] = view.findViewById(R.id.button7);
        if(numButton>7) imageButtons[7] = view.findViewById(R.id.button8);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    v.setPressed(true);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                // The pad's tag is its zero-based index, so tag "2" gives soundId 3. With tab id
                // "5" the path becomes filesDir + "/KlaksonTelolet/tab5/tab5_sound3.ogg".
                int soundId = Integer.parseInt(v.getTag().toString()) + 1;

                String uriPath = mainActivity.getApplicationContext().getFilesDir() + "/KlaksonTelolet/tab" + idTelolet + "/tab" + idTelolet + "_sound" + soundId + ".ogg";

                // Returning true on ACTION_DOWN consumes the event, so the ImageButton's own touch
                // handling skips the press. Every other action returns false and falls through to
                // it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainActivity.mediaPlayerPool.play(uriPath);
                    // The press time is kept in the activity and compared again on release.
                    mainActivity.startPress[0] = System.currentTimeMillis();

                    //simpan last button
                    mainActivity.lastButton = soundId;
                    // lastTab is set to -1, while lastButton and lastCompletePath record this pad
                    // and its file.
                    mainActivity.lastTab = -1;
                    mainActivity.lastCompletePath = uriPath;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // stop gets the same path string that play got, so releasing the pad ends the
                    // sound it started.
                    mainActivity.mediaPlayerPool.stop(uriPath);

                    //kalau holding button lebih 0.5 detik, start press di pencet biar bisa deket dengan next compare
                    if (System.currentTimeMillis() - mainActivity.startPress[0] >= 500) {
                        // Pressed at 1000 ms and released at 1600 ms gives 600 >= 500, so one
                        // telolet is counted and startPress moves to the release time. Released at
                        // 1300 ms, nothing is counted.
                        mainActivity.addTeloletCount();
                        mainActivity.startPress[0] = System.currentTimeMillis();
                    }

                }
                return false;
            }
        };

        for (ImageButton imageButton : imageButtons) {
            imageButton.setOnTouchListener(touchListener);
        }


        // Delete asks the activity to remove this tab by its id.
        ImageButton imageButtonDelete = view.findViewById(R.id.deletethis);

        imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.deleteDownloadedTab(idTelolet);
            }
        });

        // Export calls saveTone on the activity without passing anything from this fragment.
        ImageButton imageButtonExport = view.findViewById(R.id.downloadDownloaded);

        imageButtonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.saveTone();
            }
        });

        return view;
    }

    @Override
    public String toString() {
        return idTelolet;
    }

    /**
     * Forwards to the host only while attached, because onDetach sets mListener back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is checked before the pool is used, so a hint that arrives before the view
        // is on screen, when getActivity() may still be null, leaves the pool alone.
        MainActivity mainActivity = (MainActivity) getActivity();

        //menyetop semua sound ketika di swipe
        if (isVisible() && !isVisibleToUser) {
            mainActivity.mediaPlayerPool.stopAll();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not an OnFragmentInteractionListener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
