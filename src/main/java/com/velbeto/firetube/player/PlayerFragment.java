/*
 * Shows a video surface with transport controls and a seek bar, and forwards each control to a
 * remote player service reached through the MyBindService interface. The service handle, bind
 * flag, playlist, polling runnable and control views are held in static fields, so the static
 * helpers playPauseButtonPlay, playPauseButtonPause and playPauseButtonStop can update the screen
 * from elsewhere. setupService builds the ServiceConnection, copies the activity's now-playing
 * list, starts the service with that list and binds; onServiceConnected then fills mService and
 * mBind. A handler-driven runnable polls the playback position each second to move the seek bar
 * and the time text. Surface callbacks attach or hand off the display, and orientation changes
 * switch a fullscreen landscape layout on or off.
 */
package com.velbeto.firetube.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Locale;

public class PlayerFragment extends Fragment implements SurfaceHolder.Callback, View.OnSystemUiVisibilityChangeListener {

    private static final String LOG_TAG = PlayerFragment.class.getSimpleName();
    protected VideoView mVideoView;
    protected TextView mProgressMessage;
    protected ProgressBar mProgressBar;
    protected FrameLayout videoFrame;
    private ServiceConnection mConnection;
    /**
     * Static, so every instance and every static helper sees the same handle; it is set in
     * onServiceConnected and cleared on disconnect and in setupNewPlaylist.
     */
    private static MyBindService mService;
    static final String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?&video_id=";
    static final String YOUTUBE_PLAYLIST_ATOM_FEED_URL = "http://gdata.youtube.com/feeds/api/playlists/";
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that first loads this
     * class; the progress runnable runs there.
     */
    private static Handler handler = new Handler();
    public static final String VIDEO = "VIDEO";
    public static final String VIDEOLIST = "VIDEO_LIST";
    public static SeekBar seekBar;
    public static TextView currentPositionText;
    public static TextView durationText;
    /**
     * Playlist handed to the service as the VIDEOLIST extra; setupService refills it from
     * MainActivity.getNowPlayingSongs.
     */
    private static ArrayList<Video> videoList = null;
    /**
     * Set from the return value of bindService, so it can be true before onServiceConnected has
     * run and while mService is still null; it guards setInitialTime, setSortedVideos and against
     * binding twice.
     */
    private static boolean mBind = false;
    /**
     * Playback length in milliseconds, as formatCurrentPosition reads it; onProgressChanged uses
     * it to turn a percent into a time, and it is forced to 1 whenever the service reports 0.
     */
    public static int durationTime = 0;
    public static ImageView playPauseButton;
    public static ImageView prevButton;
    public static ImageView nextButton;
    public static ImageView shuffleButton;
    public static ImageView repeatButton;
    public static ImageView quality;
    public static ImageView videoMode;
    public static ImageView headerArtwork;
    public static ProgressBar headerProgress;
    /**
     * True while the pause or stop image is shown, false while the play image is shown.
     */
    public static boolean pauseButtonShowing = false;
    protected String mVideoId = null;
    private static MoPubView moPubView;
    private static boolean isPremiumInstalled = false;
    public static ImageView songArtwork;
    public static ImageView sleepButton;
    /**
     * Holds the single polling runnable; null means none is scheduled, which is how
     * startProgressRunnable avoids posting a second one.
     */
    private static Runnable progressRunnable;
    public static SurfaceView mPreview;
    public static SurfaceHolder holder;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("PlayerFragment", "onCreate");
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.video, container, false);
        Log.i("Create View", "Player Fragment");

        mPreview = (SurfaceView) view.findViewById(R.id.surface);
        // A tap on the surface toggles the info and controller bars only while the activity header
        // is GONE, which happens in fullscreen landscape video; returning false lets the touch
        // reach other handlers.
        mPreview.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            v.performClick();
                                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    View header = getActivity().findViewById(R.id.header);
                                                    if (header.getVisibility() == View.GONE) {
                                                        updateVisibleInfo();
                                                    }
                                            }

                                            return false;
                                        }
                                    }
        );
        holder = mPreview.getHolder();
        // Registering here makes surfaceCreated and surfaceDestroyed drive service setup and
        // teardown.
        holder.addCallback(PlayerFragment.this);

        videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);
        playPauseButton = (ImageView) view.findViewById(R.id.video_controller_play_pause);
        // With a service, a press stops it if it is preparing, pauses it if it is playing and
        // otherwise plays; with no service it only runs setupService, which starts and binds when
        // a playlist exists, so the first press may do no more than connect.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("onTouch", "playPauseButton");
                try {
                    if (mService != null) {
                        if (mService.isPreparing()) {
                            mService.stop();
                        } else if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.play();
                        }
                    } else {
                        setupService();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
        prevButton = (ImageView) view.findViewById(R.id.video_controller_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no service the call throws NullPointerException, and the handler then runs
                // setupService so a later press can reach a bound service.
                try {
                    mService.previous();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    setupService();
                }
            }
        });
        nextButton = (ImageView) view.findViewById(R.id.video_controller_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    mService.next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    setupService();
                }
            }
        });
        repeatButton = (ImageView) view.findViewById(R.id.video_controller_repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles the repeat state through 0, 1 and 2; from 2 the increment gives 3, which
                // wraps to 0.
                try {
                    int repeatState = mService.getRepeatState();
                    repeatState++;
                    if (repeatState > 2) {
                        repeatState = 0;
                    }
                    mService.setRepeatState(repeatState);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
        shuffleButton = (ImageView) view.findViewById(R.id.video_controller_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    mService.setShuffle();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
        quality = (ImageView) view.findViewById(R.id.video_quality);
        quality.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.i("changeQuality", "fragment");
                    mService.switchQuality();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        videoMode = (ImageView) view.findViewById(R.id.video_mode);
        videoMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.i("change to video mode", "fragment");
                    setupVideoMode();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.video_controller_seekbar);
        // The bar works in percent of the duration, 0 to 100, not in milliseconds.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the service is marked preparing if it was not already, the spinner
                // and stop icon are shown, polling restarts and the service seeks to the percent;
                // in the already-preparing branch polling is not restarted here.
                try {
                    Log.i(LOG_TAG, "Stop tracking touch: " + String.valueOf(seekBar.getProgress()) +  ", Check isPreparing: " + String.valueOf(mService.isPreparing()));
                    if (!mService.isPreparing()) {
                        mService.setPreparing(true);
                        headerProgress.setVisibility(View.VISIBLE);
                        playPauseButtonStop();
                        startProgressRunnable();
                        mService.seekTo(seekBar.getProgress());
                    } else{
                        headerProgress.setVisibility(View.VISIBLE);
                        playPauseButtonStop();
                        mService.seekTo(seekBar.getProgress());
                    }
                }catch (Exception e) {
                    // Reached when anything above throws, for example a NullPointerException with
                    // no service; it restarts polling, seeks and plays, and if that fails as well
                    // only polling restarts.
                    try {
                        startProgressRunnable();
                        mService.seekTo(seekBar.getProgress());
                        mService.play();
                       e.printStackTrace();
                    } catch (NullPointerException | RemoteException e1) {
                        startProgressRunnable();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so a tick cannot move it back to the
                // playing position.
                stopProgressRunnable();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: durationTime 200000 ms and progress 25 give 200000 * 0.25 = 50000 ms,
                // which formats as " 0:50".
                int skippableTime = (int) (durationTime * (progress *.01));
                String skippableTimeStamp = formatCurrentPosition(skippableTime);
                currentPositionText.setText(skippableTimeStamp);
            }
        });
        durationText = (TextView) view.findViewById(R.id.video_info_duration);
        currentPositionText = (TextView) view.findViewById(R.id.video_info_current_position);
        // Does nothing unless already bound, so it only fills the bar when the view is rebuilt
        // while a service connection is still live.
        setInitialTime();
        // These three views come from the activity layout, not from this fragment's view, so they
        // must already exist in the activity when this runs.
        headerArtwork = (ImageView) getActivity().findViewById(R.id.header_artwork);
        headerProgress = (ProgressBar) getActivity().findViewById(R.id.progress);
        sleepButton = (ImageView) getActivity().findViewById(R.id.sleep_icon);
        songArtwork = (ImageView) view.findViewById(R.id.song_artwork);
        seekBar = (SeekBar) view.findViewById(R.id.video_controller_seekbar);

        // The ad view is looked up and loaded only without premium; the static button helpers
        // check isPremiumInstalled before they touch it.
        isPremiumInstalled = MainActivity.isPremiumInstalled(getActivity());
        if (!isPremiumInstalled) {
            moPubView = (MoPubView) view.findViewById(R.id.adview);
            moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
            moPubView.loadAd();
        }


        return view;
    }

    protected boolean canFit(int widthDips) {
        // Converts dips to pixels with the screen density; 600 dips at density 2.0 need 1200
        // pixels, and the method is true when the screen is at least that wide.
        int desiredViewWidthInPixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDips, getResources().getDisplayMetrics()));
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        return metrics.widthPixels >= desiredViewWidthInPixels;
    }

    private void setInitialTime(){
        if(mBind) {
            try {
                // Same arithmetic as the polling runnable: position 30000 and duration 120000 give
                // 25 percent; a reported duration of 0 becomes 1 so the division stays finite.
                float time = mService.getCurrentPosition();
                durationTime = mService.getDuration();
                if (durationTime == 0) {
                    durationTime = 1;
                }
                float progress = (time / durationTime) * 100;
                seekBar.setProgress((int) progress);
                String timeStamp = formatCurrentPosition(time);
                currentPositionText.setText(timeStamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public MainActivity getMainActivity() {
        // Returns null when the host is not a MainActivity or the fragment is detached, since
        // instanceof is false for null.
        Activity act = getActivity();
        if (act instanceof MainActivity)
            act = (MainActivity) act;
        else
            //activity is not an instance of MainActivity
            act = null;
        return (MainActivity)act;
    }

    /**
     * Shows the play image and copies it to the header button only while the panel is collapsed;
     * for a bound session without premium, if the quality button is showing, the ad takes its
     * place and both option buttons are hidden.
     */
    public static void playPauseButtonPlay() {
        pauseButtonShowing = false;
        playPauseButton.setImageResource(R.drawable.btn_play);
        if (MainActivity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            MainActivity.headerFirstButton.setImageResource(R.drawable.ic_slide_play);
        }
        if (!isPremiumInstalled && mBind) {
            if (quality.getVisibility() == View.VISIBLE) {
                moPubView.setVisibility(View.VISIBLE);
                quality.setVisibility(View.INVISIBLE);
                videoMode.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reverse of playPauseButtonPlay: the pause image is shown, and for a bound session without
     * premium the option buttons return and the ad is hidden.
     */
    public static void playPauseButtonPause() {
        pauseButtonShowing = true;
        playPauseButton.setImageResource(R.drawable.btn_pause);
        if (MainActivity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            MainActivity.headerFirstButton.setImageResource(R.drawable.ic_slide_pause);
        }
        if (!isPremiumInstalled && mBind) {
            quality.setVisibility(View.VISIBLE);
            videoMode.setVisibility(View.VISIBLE);
            moPubView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stop image used while the service is preparing or seeking; unlike the other two helpers it
     * leaves the ad and option buttons as they are.
     */
    public static void playPauseButtonStop() {
        pauseButtonShowing = true;
        playPauseButton.setImageResource(R.drawable.btn_stop);
        if (MainActivity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            MainActivity.headerFirstButton.setImageResource(R.drawable.ic_slide_stop);
        }
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }

    @Override
    public void onDestroy() {
        Log.i("PlayerFragment", "onDestroy");
        super.onDestroy();
        // Listeners are detached and polling is cancelled because the static fields keep
        // references to these views after the fragment is gone; the video mode button keeps its
        // listener.
        try {
            playPauseButton.setOnClickListener(null);
            prevButton.setOnClickListener(null);
            nextButton.setOnClickListener(null);
            repeatButton.setOnClickListener(null);
            shuffleButton.setOnClickListener(null);
            quality.setOnClickListener(null);
            seekBar.setOnSeekBarChangeListener(null);
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
            mPreview.setOnTouchListener(null);
            holder.removeCallback(this);
            // With the connection cleared, setupNewPlaylist and destroySurface skip unbinding, and
            // setupConnection builds a new connection on the next setup.
            mConnection = null;
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onResume() {
        Log.i("playeFragment", "onResume");
        super.onResume();
    }

    public void setVideoList(ArrayList<Video> videos) {
        videoList = videos;
    }

    public static void startProgressRunnable() {
        // Only creates and posts a runnable when none exists, so repeated calls never stack
        // pollers; the first tick runs one second later.
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                private static final int HUNDRED_PERCENT = 100;

                public void run() {
                    try {
                        if (mService != null) {
                            float time = mService.getCurrentPosition();
                            durationTime = mService.getDuration();
                            if (durationTime == 0) {
                                durationTime = 1;
                            }
                            float progress = (time / durationTime) * HUNDRED_PERCENT;
                            // The bar moves only below 100, so 59000 of 60000 ms shows 98, and a
                            // position at or past the end leaves the bar where it was.
                            if (progress < HUNDRED_PERCENT) {
                                seekBar.setProgress((int) progress);
                            }
                            String timeStamp = formatCurrentPosition(time);
                            currentPositionText.setText(timeStamp);
                            // Reposts itself every second while the service plays; otherwise it
                            // clears itself so the next start builds a new runnable. A tick with
                            // no service neither reposts nor clears the field.
                            if (mService.isPlaying()) {
                                handler.postDelayed(this, 1000);
                            } else {
                                stopProgressRunnable();
                            }
                        }
                    } catch (RemoteException e) {
                        Log.i("RemoteException", "RemoteException");
                    }
                }
            };
            Log.i("seekbar", "progress runnable end");
            handler.postDelayed(progressRunnable, 1000);

        }
    }
    protected static void stopProgressRunnable() {
        handler.removeCallbacks(progressRunnable);
        // Clearing the field lets startProgressRunnable create and post a fresh runnable.
        progressRunnable = null;
    }

    public static String formatCurrentPosition(float currentPostion) {
        // Milliseconds to minutes and seconds, with minutes not wrapped into hours: 125500 gives
        // 125.5 s, 2 minutes and 5 seconds, " 2:05"; 3725000 gives "62:05". %2d pads single-digit
        // minutes with a space.
        float totalSeconds = currentPostion / 1000;
        float minutes = totalSeconds / 60;
        float seconds = totalSeconds % 60;

        String timeStamp = String.format(Locale.getDefault(), "%2d:%02d", (int) minutes, (int) seconds);
        return timeStamp;
    }

    public void setSortedVideos(ArrayList<Video> videos) {
        Log.i("setSortedVideos", "Player fragment");
        try {
            // Sent only while bound; startService on a running service delivers the intent to it
            // again. A null list still sends the intent, without the sort extra.
            if (mBind) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                if (videos != null) {
                    intent.putExtra("VIDEO_LIST_SORT", videos);
                }
                getActivity().startService(intent);
            }
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    public void startVideoService() {
        Intent svc = new Intent(getActivity(), PlayerService.class);
        // A null list starts the service with no playlist extra; setupService only calls this with
        // a non-empty list.
        if (videoList != null) {
            svc.putExtra(VIDEOLIST, videoList);
            Log.i("Service Started", "Service Started");
        }
        getActivity().startService(svc);
        Log.i("bind status 1", String.valueOf(mBind));
    }

    public void bindService() {
        Log.i("bindService", "playerFragment");
        Intent intent = new Intent(getActivity(), PlayerService.class);
        if (!mBind) {
            // Flags of 0 mean binding does not create the service, so startVideoService must run
            // first; binding goes through the application context, which is also the context that
            // setupNewPlaylist and destroySurface unbind from.
            mBind = getActivity().getApplicationContext().bindService(intent, mConnection, 0);
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i(LOG_TAG, "surface created");
        try {
            // Binding is asynchronous, so on a first setup mService is still null and the display
            // is attached only when an earlier connection already exists.
            setupService();
            if (mService != null) {
                mService.setDisplay();
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            getMainActivity().hidePlayer();
            stopProgressRunnable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This unbinds while bound and clears mBind and mService, so a later bindService binds again.
     * An IllegalArgumentException from unbinding a connection that is not registered is caught.
     */
    public void setupNewPlaylist() {
        Log.i(LOG_TAG, "setupNewPlaylist: " + String.valueOf(mBind) + " "  + String.valueOf(isNewSong()));
        try {
            if (mBind) {
                if (mConnection != null) {
                    getActivity().getApplicationContext().unbindService(mConnection);
                    mBind = false;
                    mService = null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setupConnection(){
        // Built once and reused; its callbacks write the static mService and mBind, so every
        // instance sees the latest binding.
        if (mConnection == null) {
            mConnection = (new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    mService = MyBindService.Stub.asInterface(binder);
                    mBind = true;
                    Log.i("connect service", String.valueOf(mBind));
                }

                public void onServiceDisconnected(ComponentName name) {
                    Log.i("disconnect service", String.valueOf(mBind));
                    mService = null;
                    mBind = false;
                }
            });
        }
    }

    public void setupService(){
        Log.i(LOG_TAG, "setupService");
        // Order matters: the connection must exist before bindService, and the service must be
        // started before it is bound, because bindService passes no create flag.
        setupConnection();
        if (MainActivity.getNowPlayingSongs() != null) {
            try{
                setVideoList(MainActivity.getNowPlayingSongs());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a null or empty list neither step runs, so no service is started or bound.
        if (videoList != null && videoList.size() > 0) {
            startVideoService();
            bindService();
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i(LOG_TAG, "surfaceDestroyed called");
        destroySurface();
    }

    public void destroySurface() {
        Log.i(LOG_TAG, "DESTROY SURFACE: mbind = " + String.valueOf(mBind));
        try {
            // Only a bound session is torn down here, and mBind is cleared first, so a second call
            // only stops polling.
            if (mBind) {
                mBind =  false;
                Log.i("surface destroyed", "unbind service");
                // Playback continues without the surface: if the artwork is GONE the video was on
                // screen, so the service switches to video mode, drops its display and is told to
                // start in video mode next time; then it shows a notification and is unbound but
                // keeps running because it was started.
                if (mService != null && (mService.isPlaying() || mService.isPreparing())) {
                    if (songArtwork.getVisibility() == View.GONE) {
                        Log.i("surface destroyed", "video");
                        mService.switchToVideo();
                        mService.setDisplayNull();
                        mService.setStartInVideoMode();
                    } else {
                        Log.i("surface destroyed", "music");
                    }
                    mService.setNotification();
                    try {
                        if (mConnection != null) {
                            getActivity().getApplicationContext().unbindService(mConnection);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When nothing is playing, the current index is saved to MainActivity and the
                    // service is stopped; with mBind true but mService still null the index is not
                    // saved.
                    Log.i("surface destroyed", "stop service");
                    if (mService != null) MainActivity.setCurrentTrack(mService.getVIndex());
                    getActivity().stopService(new Intent(getActivity(), PlayerService.class));
                }
            }
            stopProgressRunnable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setupVideoMode() {
        try {
                // The service switches to video and attaches the display, then keep-screen-on and
                // the layout are set for the current orientation; with no service the
                // NullPointerException is caught and nothing changes.
                mService.switchToVideo();
                mService.setDisplay();
                videoModeFlags();
                changeVideoConfiguration(this.getResources().getConfiguration().orientation);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("surface changed", "3");
        try {
            // Only runs with a live, bound service, which then resizes its video for the new
            // orientation.
            if (mService != null && mBind) {
                changeVideoConfiguration(newConfig.orientation);
                mService.videoSizeChange();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void changeVideoConfiguration(int orientation) {
        Log.i(LOG_TAG, "changeVideoConfiguration");
        final View videoInfo = view.findViewById(R.id.video_info);
        final View videoController = view.findViewById(R.id.video_controller);
        View header = getActivity().findViewById(R.id.header);
        // Fullscreen applies only in landscape video mode; isVideoMode is also true when there is
        // no service.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isVideoMode()) {
            Log.i(LOG_TAG, "landscape video");
            // If the panel is already expanded, sliding is turned off; otherwise the activity is
            // told to turn sliding off once it expands, and the panel is expanded.
            if (MainActivity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                MainActivity.slidingLayout.setEnabled(false);
            } else {
                getMainActivity().setSlideDisabledWhenExpanded(true);
                MainActivity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            header.setVisibility(View.GONE);
            videoInfo.setVisibility(View.GONE);
            videoController.setVisibility(View.GONE);

            getMainActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getMainActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            getMainActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Visibility 0 means the system bars came back, so the bars are shown; 2 is
                    // the value of SYSTEM_UI_FLAG_HIDE_NAVIGATION, so they are hidden again.
                    if(visibility == 0){
                        videoInfo.setVisibility(View.VISIBLE);
                        videoController.setVisibility(View.VISIBLE);
                    }
                    else if(visibility == 2){
                        videoInfo.setVisibility(View.GONE);
                        videoController.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Log.i(LOG_TAG, "not landscape video");
            // Only undoes a fullscreen layout, which is marked by the header being GONE; in any
            // other state nothing changes.
            if (header.getVisibility() == View.GONE) {
                header.setVisibility(View.VISIBLE);
                videoInfo.setVisibility(View.VISIBLE);
                videoController.setVisibility(View.VISIBLE);
                getMainActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getMainActivity().getWindow().getDecorView().setSystemUiVisibility(0);
                MainActivity.slidingLayout.setEnabled(true);
                getMainActivity().setSlideDisabledWhenExpanded(false);
                }
            }
        }

    protected void updateVisibleInfo() {
        final View videoInfo = view.findViewById(R.id.video_info);
        final View videoController = view.findViewById(R.id.video_controller);
        // Toggles both bars only when they agree; a mixed state is left alone. Hiding them also
        // hides the navigation bar again.
        if (videoInfo.getVisibility() == View.GONE && videoController.getVisibility() == View.GONE) {
            videoInfo.setVisibility(View.VISIBLE);
            videoController.setVisibility(View.VISIBLE);

        } else if (videoInfo.getVisibility() == View.VISIBLE && videoController.getVisibility() == View.VISIBLE) {
            videoInfo.setVisibility(View.GONE);
            videoController.setVisibility(View.GONE);
            getMainActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        View header = getActivity().findViewById(R.id.header);
        final View videoInfo = view.findViewById(R.id.video_info);
        final View videoController = view.findViewById(R.id.video_controller);
        // Once the navigation bar is back, the header, panel sliding, info bar and controller are
        // restored and fullscreen is cleared; the activity's slide-disabled setting is not reset
        // here.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            header.setVisibility(View.VISIBLE);
            MainActivity.slidingLayout.setEnabled(true);
            videoInfo.setVisibility(View.VISIBLE);
            getMainActivity().getWindow().clearFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            videoController.setVisibility(View.VISIBLE);
        }
    }

    public void videoModeFlags() {
        // The screen is kept on only in video mode; in music mode the flag is cleared so the
        // device can sleep.
        if (isVideoMode() ) {
            getMainActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getMainActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isVideoMode() {
        boolean videoMode = false;
        try {
            // No service counts as video mode, while a RemoteException gives false.
            if (mService != null) {
                videoMode = mService.isVideoMode();
            } else {
                videoMode = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return videoMode;
    }

    public static boolean isResuming() {
        return MainActivity.isResuming();
    }

    public static boolean isNewSong() {
        return MainActivity.isNewSong();
    }

    public static int getCurrentTrack() {
        return MainActivity.getCurrentTrack();
    }

    public MyBindService getBindService(){
        return mService;
    }

    public static boolean getmBind(){
        return mBind;
    }

    public ArrayList<Video> getVPlaylist() {
        ArrayList<Video> VPlaylist = null;
        try {
            // With no service this starts setup and returns null; a null list from the service
            // throws when its size is logged, and that is caught and null returned.
            if (mService != null) {
                VPlaylist = (ArrayList<Video>) mService.getVPlaylist();
                Log.i("getVPlaylist", String.valueOf(VPlaylist.size()));
            } else {
                setupService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return VPlaylist;
        } catch (NullPointerException e){
            e.printStackTrace();
            return VPlaylist;
        }
        return  VPlaylist;
    }

    public void clearQueue() {
        try {
            // With no service the NullPointerException is caught, so the call does nothing.
            mService.clearPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
