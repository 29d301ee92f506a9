/*
 * Android fragment that shows the player UI (surface, seek bar, transport, quality and mode
 * buttons, MoPub banner) and drives a BaseService. The service is a CastService while a Cast
 * session is connected or connecting, and a PlayerService otherwise. setupPlayer picks the mode,
 * starts the service and binds it, and PlayerServiceConnection then stores the service in the
 * static currentService, gives it the VideoPlayerPresenter and syncs the play button icon. The
 * presenter is created in onCreateView, receives seek bar events and reaches the views through the
 * VideoPlayerView getters. Because currentService is static, it is shared by all instances and
 * outlives a destroyed fragment, and the button handlers either test it for null or catch
 * NullPointerException. Landscape in video mode hides the chrome and goes fullscreen, and losing
 * the surface unbinds the service and may stop it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.framework.CastSession;
import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.services.CastService;
import com.velbeto.firetube.player.services.PlayerService;
import com.velbeto.firetube.player.utilities.MediaButtonIntentReceiver;
import com.velbeto.firetube.player.utilities.Meta;
import com.velbeto.firetube.player.utilities.YtFile;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoPlayerFragment extends Fragment implements SurfaceHolder.Callback, View.OnSystemUiVisibilityChangeListener, VideoPlayerView, MediaButtonIntentReceiver.Listener {

    public static final String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * Loaded in onCreateView only when adFree is false, and destroyed in onDestroy.
     */
    public MoPubView adView;

    /**
     * Read from MainActivity.isAdFree in onCreateView and again in setupPlayer. When true, the ad
     * is neither loaded nor shown.
     */
    public boolean adFree;

    /**
     * Assigned only in setupPlayer, from the Cast session state. startPlayer, bindPlayerService
     * and destroySurface all read it to choose between CastService and PlayerService.
     */
    public boolean castMode;

    public TextView durationText;

    /**
     * Static, so every fragment instance shares it and it survives this one. It is written by the
     * connection callbacks and clearConnections, and the control handlers read it.
     */
    public static BaseService currentService;

    /**
     * Created lazily by initServiceConnection and set to null in onDestroy and clearConnections.
     * The same instance has to reach both bindService and unbindService.
     */
    public ServiceConnection serviceConnection;

    public ImageView headerArtwork;

    public ProgressBar progressBar;

    public ImageView playPauseButton;

    public ImageView songArtwork;

    public ImageView blankScreen;

    public ImageView prevButton;

    public ImageView nextButton;

    public ImageView repeatButton;

    public ImageView shuffleButton;

    public ImageView qualityButton;

    public ImageView modeButton;

    public ImageView sleepIcon;

    public SurfaceView surfaceView;

    public SeekBar seekBar;
    public TextView positionText;

    public VideoPlayerPresenter presenter;
    /**
     * Becomes true after a successful bindService or onServiceConnected. It becomes false after an
     * unbind, a disconnect or clearConnections, and bindPlayerService checks it so it does not
     * bind twice.
     */
    public boolean serviceBound;

    public View rootView;

    /**
     * Sends seek bar gestures to the presenter: progress updates pause while the thumb is held,
     * and the service seeks when it is released.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // fromUser is not checked, so setSeekProgress calls made by the presenter also come
            // back here.
            presenter.updateProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            presenter.stopProgressUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            try {
                // When isLoading() is false the service is marked as loading and presenter
                // updates are restarted before seeking. The other branch seeks without restarting
                // updates.
                if (!VideoPlayerFragment.getCurrentService().isLoading()) {
                    VideoPlayerFragment.getCurrentService().setLoading(true);
                    progressBar.setVisibility(View.VISIBLE);
                    presenter.onSeek();
                    presenter.startProgressUpdates();
                    // The raw bar value goes to seekToPosition. With the max of 100 set in
                    // onCreateView, that value lies between 0 and 100.
                    VideoPlayerFragment.getCurrentService().seekToPosition(bar.getProgress());
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                presenter.onSeek();
                VideoPlayerFragment.getCurrentService().seekToPosition(bar.getProgress());
            } catch (Exception e) {
                // Seeking failed: restart updates and try to resume from the chosen position
                try {
                    presenter.startProgressUpdates();
                    VideoPlayerFragment.getCurrentService().seekToPosition(bar.getProgress());
                    VideoPlayerFragment.getCurrentService().play();
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    presenter.startProgressUpdates();
                }
            }
        }
    }

    /**
     * Installed on the decor view by applyOrientation when fullscreen is entered. It shows or
     * hides the info and controller views as the system bars come and go.
     */
    public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

        public final View videoInfo;

        public final View controller;

        public SystemUiListener(View videoInfo, View controller) {
            this.videoInfo = videoInfo;
            this.controller = controller;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Only the exact values VISIBLE (0) and HIDE_NAVIGATION are handled. A combined flag
            // value matches neither branch and changes nothing.
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                this.videoInfo.setVisibility(View.VISIBLE);
                this.controller.setVisibility(View.VISIBLE);
            } else if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                this.videoInfo.setVisibility(View.GONE);
                this.controller.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bind callback that publishes the service into the static field, links it to the presenter
     * and picks the play button icon from the loading and playing state.
     */
    public class PlayerServiceConnection implements ServiceConnection {
        public PlayerServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to BaseService.LocalBinder; any other binder type throws
            // ClassCastException.
            VideoPlayerFragment.setCurrentService(((BaseService.LocalBinder) service).getService());
            serviceBound = true;
            // The presenter is handed to the service before progress updates start and before
            // setVideo runs.
            VideoPlayerFragment.getCurrentService().setPlayerPresenter(presenter);
            presenter.startProgressUpdates();
            presenter.setVideo(VideoPlayerFragment.getCurrentService().getCurrentVideo());
            // Loading is checked before playing, so a loading service shows the stop icon and the
            // spinner. This matches the play/pause handler, which calls stop() while loading.
            if (VideoPlayerFragment.getCurrentService().isLoading()) {
                playPauseButton.setImageResource(R.drawable.btn_stop);
                progressBar.setVisibility(View.VISIBLE);
            } else if (VideoPlayerFragment.getCurrentService().isPlaying()) {
                playPauseButton.setImageResource(R.drawable.btn_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.btn_play);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the static reference and the flag are cleared. serviceConnection is kept, so a
            // later bind reuses it.
            VideoPlayerFragment.setCurrentService(null);
            serviceBound = false;
        }
    }

    /**
     * Switches between fullscreen video and the normal layout. The restore branch runs only while
     * the header is GONE, which happens only after the fullscreen branch, so repeated portrait
     * calls change nothing.
     */
    public void applyOrientation(int orientation) {
        View videoInfo = this.rootView.findViewById(R.id.video_info);
        View videoCTR = this.rootView.findViewById(R.id.video_controller);
        View header = getActivity().findViewById(R.id.header);
        // Orientation 2 is landscape, and fullscreen is entered only when isVideoMode()
        // holds. A missing service also counts as video mode.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isVideoMode()) {
            // With the panel already expanded, this branch only disables panel dragging and does
            // not call setFullscreen. Otherwise the activity goes fullscreen and the panel is
            // expanded.
            if (MainActivity.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                MainActivity.slidingPanel.setEnabled(false);
            } else {
                getMainActivity().setFullscreen(true);
                MainActivity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            header.setVisibility(View.GONE);
            videoInfo.setVisibility(View.GONE);
            videoCTR.setVisibility(View.GONE);
            Window window = getMainActivity().getWindow();
            // The fullscreen flag is cleared again in the restore branch and in
            // onSystemUiVisibilityChange.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // API 19 and 20 only: translucent status bar handling
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                // The translucent status flag is handled only on API 19 and 20, and the restore
                // branch adds it back.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getMainActivity().getStatusBarController().setStatusBarTintEnabled(false);
                getMainActivity().onTranslucentStatusCleared();
            }
            // When the bars come back, the listener set next re-shows only the info and controller
            // views. The header and FLAG_FULLSCREEN stay as they are.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(videoInfo, videoCTR));
            return;
        } else if (header.getVisibility() == View.GONE) {
            header.setVisibility(View.VISIBLE);
            videoInfo.setVisibility(View.VISIBLE);
            videoCTR.setVisibility(View.VISIBLE);
            Window window = getMainActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getMainActivity().getStatusBarController().setStatusBarTintEnabled(true);
                getMainActivity().onTranslucentStatusRestored();
            }
            // Re-enables the panel that the expanded-panel case disabled.
            MainActivity.slidingPanel.setEnabled(true);
            getMainActivity().setFullscreen(false);
        }
    }

    /**
     * Flags 0 omits BIND_AUTO_CREATE, so bindService does not create the service; setupPlayer
     * calls startPlayer first for that reason.
     */
    public void bindPlayerService() {
        Intent intent;
        if (this.castMode) {
            intent = new Intent(getActivity(), CastService.class);
        } else {
            intent = new Intent(getActivity(), PlayerService.class);
        }
        if (!this.serviceBound) {
            // The flag takes bindService's result, so a failed bind leaves it false and a later
            // call tries again.
            this.serviceBound = getActivity().bindService(intent, this.serviceConnection, 0);
        }
    }

    public void resetQueue() {
        try {
            // With no service, the NullPointerException is caught and logged, and nothing is
            // cleared.
            currentService.clearQueue();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from surfaceDestroyed. It detaches the player from the surface and drops the binding,
     * and it stops the service only when the service is neither playing nor loading. Progress
     * updates stop in every case, including when there is no service.
     */
    public void destroySurface() {
        Intent intent;
        if (currentService != null) {
            // If the service is still in use, a service in video mode leaves it and the fragment
            // only unbinds. Otherwise the fragment unbinds and the service is stopped.
            if (currentService.isPlaying() || currentService.isLoading()) {
                if (currentService.isVideoMode()) {
                    currentService.suspendVideoMode();
                    currentService.clearDisplay();
                }
                try {
                    // Checking the flag keeps this from unbinding twice. An
                    // IllegalArgumentException from a connection that is not registered is caught
                    // and logged.
                    if (this.serviceConnection != null && this.serviceBound) {
                        getActivity().unbindService(this.serviceConnection);
                        this.serviceBound = false;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // The stop intent follows the current castMode, the same choice startPlayer and
                // bindPlayerService make.
                if (this.castMode) {
                    intent = new Intent(getActivity(), CastService.class);
                } else {
                    intent = new Intent(getActivity(), PlayerService.class);
                }
                if (this.serviceConnection != null && this.serviceBound) {
                    getActivity().unbindService(this.serviceConnection);
                    this.serviceBound = false;
                }
                getActivity().stopService(intent);
            }
        }
        this.presenter.stopProgressUpdates();
    }

    public BaseService getService() {
        return currentService;
    }

    /**
     * Returns null when the fragment is detached or its host is not a MainActivity. Callers such
     * as applyOrientation, updateScreenOn and getCastSession use the result without a check, so
     * they need a MainActivity host.
     */
    public MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }

    /**
     * The service's video mode, and true when there is no service. Fullscreen and
     * keep-screen-on both depend on it.
     */
    public boolean isVideoMode() {
        if (currentService != null) {
            return currentService.isVideoMode();
        }
        return true;
    }

    /**
     * Creates one connection and reuses it until onDestroy or clearConnections sets it to null;
     * after that, the next call builds a fresh one.
     */
    public void initServiceConnection() {
        if (this.serviceConnection == null) {
            this.serviceConnection = new PlayerServiceConnection();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the ad and removes listeners so no click reaches a service after the view is
        // gone. Any failure is logged so that super.onDestroy() still runs.
        MoPubView moPubView = this.adView;
        if (moPubView != null) {
            moPubView.destroy();
        }
        try {
            this.playPauseButton.setOnClickListener(null);
            this.prevButton.setOnClickListener(null);
            this.nextButton.setOnClickListener(null);
            this.repeatButton.setOnClickListener(null);
            this.shuffleButton.setOnClickListener(null);
            this.qualityButton.setOnClickListener(null);
            this.seekBar.setOnSeekBarChangeListener(null);
            this.presenter.stopProgressUpdates();
            // From here on, destroySurface sees a null connection and skips unbinding.
            this.serviceConnection = null;
            // Undoes the setListener(this) made in onCreateView, so media button events no longer
            // reach this fragment.
            MediaButtonIntentReceiver.setListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    @Override
    public void setDurationText(String duration) {
        this.durationText.setText(duration);
    }

    @Override
    public void setTimeText(String position) {
        this.positionText.setText(position);
    }

    @Override
    public int getProgress() {
        return this.seekBar.getProgress();
    }

    @Override
    public void setSeekProgress(int progress) {
        this.seekBar.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int progress) {
        // Buffer progress is drawn as the seek bar's secondary progress, on the same 0 to 100
        // scale as the position.
        this.seekBar.setSecondaryProgress(progress);
    }

    @Override
    public CharSequence getDurationText() {
        return this.durationText.getText();
    }

    @Override
    public int getBufferProgress() {
        return this.seekBar.getSecondaryProgress();
    }

    @Override
    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    @Override
    public ImageView getPlayPauseButton() {
        return this.playPauseButton;
    }

    /**
     * Goes through performClick, so the caller gets the next button's full handler, including its
     * setupPlayer call when there is no service.
     */
    @Override
    public void skipNext() {
        this.nextButton.performClick();
    }

    @Override
    public ImageView getQualityButton() {
        return this.qualityButton;
    }

    @Override
    public ImageView getVideoModeButton() {
        return this.modeButton;
    }

    @Override
    public ImageView getRepeatButton() {
        return this.repeatButton;
    }

    @Override
    public ImageView getSleepTimerView() {
        return this.sleepIcon;
    }

    @Override
    public ImageView getLoadingOverlay() {
        return this.blankScreen;
    }

    @Override
    public SurfaceView getVideoSurface() {
        return this.surfaceView;
    }

    @Override
    public ImageView getThumbnailView() {
        return this.headerArtwork;
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Without an activity the metrics are returned unfilled, with every field at its default
        // zero.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    @Override
    public boolean isBound() {
        return this.serviceBound;
    }

    @Override
    public BaseService getPlayerService() {
        return currentService;
    }

    @Override
    public boolean isCastMode() {
        return this.castMode;
    }

    @Override
    public boolean isAdFree() {
        return this.adFree;
    }

    @Override
    public Picasso getPicasso() {
        return Picasso.with(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing happens unless a service is bound, so an orientation change before binding
        // leaves the layout as it is. The service resizes the video after the views have been
        // shown or hidden.
        if (currentService != null && this.serviceBound) {
            applyOrientation(newConfig.orientation);
            currentService.updateVideoSize();
        }
    }

    @Override
    public ImageView getThumbnail() {
        return this.songArtwork;
    }

    public static boolean takeStartRequest() {
        return MainActivity.takeStartRequest();
    }

    @Override
    public CastSession getCastSession() {
        // Throws NullPointerException when the host is not a MainActivity.
        return getMainActivity().getCastSession();
    }

    /**
     * Triggers the play/pause handler, which starts and binds the player when no service exists.
     */
    @Override
    public void togglePlayPause() {
        this.playPauseButton.performClick();
    }

    /**
     * Triggers the previous button's handler, which falls back to setupPlayer when there is no
     * service.
     */
    @Override
    public void skipPrevious() {
        this.prevButton.performClick();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        View header = getActivity().findViewById(R.id.header);
        View videoInfo = this.rootView.findViewById(R.id.video_info);
        View videoCTR = this.rootView.findViewById(R.id.video_controller);
        // Bit test: any value without HIDE_NAVIGATION restores the layout. SystemUiListener, in
        // contrast, matches exact values.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            header.setVisibility(View.VISIBLE);
            MainActivity.slidingPanel.setEnabled(true);
            videoInfo.setVisibility(View.VISIBLE);
            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoCTR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the view tree and wires every control. The presenter is created first because the
     * binding and the seek bar listener both use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new VideoPlayerPresenter(this);
        MediaButtonIntentReceiver.setListener(this);
        FragmentVideoplayerBinding binding = FragmentVideoplayerBinding.inflate(inflater, container, false);
        binding.setPresenter(this.presenter);
        this.rootView = binding.getRoot();
        this.surfaceView = (SurfaceView) this.rootView.findViewById(R.id.surface);
        this.surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps on the surface toggle the controls only in fullscreen, which is detected by
                // the header being GONE.
                if (VideoPlayerFragment.this.getActivity().findViewById(R.id.header).getVisibility() == View.GONE) {
                    VideoPlayerFragment.this.toggleControls();
                }
            }
        });
        this.surfaceView.getHolder().addCallback(this);
        this.playPauseButton = (ImageView) this.rootView.findViewById(R.id.video_controller_play_pause);
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (currentService != null) {
                        if (currentService.isLoading()) {
                            currentService.stop();
                        } else if (currentService.isPlaying()) {
                            currentService.pause();
                        } else {
                            currentService.play();
                        }
                    } else {
                        // With no service yet, the first tap starts and binds one instead of
                        // playing.
                        VideoPlayerFragment.this.setupPlayer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.prevButton = (ImageView) this.rootView.findViewById(R.id.video_controller_prev);
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A missing service shows up as a NullPointerException, which is taken as the
                    // cue to start the player.
                    VideoPlayerFragment.getCurrentService().previous();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    VideoPlayerFragment.this.setupPlayer();
                }
            }
        });
        this.nextButton = (ImageView) this.rootView.findViewById(R.id.video_controller_next);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    VideoPlayerFragment.getCurrentService().next();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    VideoPlayerFragment.this.setupPlayer();
                }
            }
        });
        this.repeatButton = (ImageView) this.rootView.findViewById(R.id.video_controller_repeat);
        this.repeatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Cycles through the three repeat states 0, 1, 2
                    int state = VideoPlayerFragment.getCurrentService().getRepeatState() + 1;
                    // Any value of 2 or more wraps around. For example, 2 + 1 = 3 becomes 0, and 0
                    // + 1 = 1 is kept.
                    if (state > 2) {
                        state = 0;
                    }
                    VideoPlayerFragment.getCurrentService().setRepeatState(state);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        this.shuffleButton = (ImageView) this.rootView.findViewById(R.id.video_controller_shuffle);
        this.shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    VideoPlayerFragment.getCurrentService().shuffle();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        this.qualityButton = (ImageView) this.rootView.findViewById(R.id.video_quality);
        this.qualityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no service bound there is nothing to choose from.
                if (VideoPlayerFragment.getCurrentService() == null) {
                    return;
                }
                int currentQuality = VideoPlayerFragment.getCurrentService().getQuality();
                // Quality -2 opens nothing, and quality -1 only shows the playing-from-cache
                // toast.
                if (currentQuality == -2) {
                    return;
                }
                if (currentQuality == -1) {
                    Toast.makeText(VideoPlayerFragment.this.getActivity(), R.string.playing_from_cache, Toast.LENGTH_SHORT).show();
                    return;
                }
                // selected stays -1 when no format's itag equals the current quality. A checked
                // item of -1 makes the dialog show nothing checked.
                int selected = -1;
                String message = VideoPlayerFragment.this.getString(VideoPlayerFragment.getCurrentService().playsSplitStreams() ? R.string.audio_quality : R.string.quality);
                List<YtFile> qualities = VideoPlayerFragment.getCurrentService().getFormats();
                CharSequence[] qualityLabels = new CharSequence[qualities.size()];
                for (int i = 0; i < qualities.size(); i++) {
                    YtFile qualitySpec = qualities.get(i);
                    if (qualitySpec.getFormat().getItag() == currentQuality) {
                        selected = i;
                    }
                    Meta quality = qualitySpec.getFormat();
                    // Labels carry only the extension and the audio bitrate; for example, a webm
                    // format at 160 gives "WEBM 160kbit/s".
                    qualityLabels[i] = quality.getExt().toUpperCase() + " " + quality.getAudioBitrate() + "kbit/s";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerFragment.this.getActivity());
                builder.setTitle(message);
                builder.setSingleChoiceItems(qualityLabels, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is mapped back through the same qualities list that
                        // built the labels, so each label matches its itag.
                        VideoPlayerFragment.getCurrentService().setQuality(qualities.get(which).getFormat().getItag());
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        this.modeButton = (ImageView) this.rootView.findViewById(R.id.video_mode);
        this.modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // After the mode is toggled and the display is reset, screen-on and the layout
                    // are re-evaluated, because both depend on isVideoMode().
                    VideoPlayerFragment.getCurrentService().toggleVideoMode();
                    VideoPlayerFragment.getCurrentService().resetDisplay();
                    VideoPlayerFragment.this.updateScreenOn();
                    VideoPlayerFragment.this.applyOrientation(VideoPlayerFragment.this.getResources().getConfiguration().orientation);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.video_controller_seekbar);
        // A max of 100 fixes the scale of both the primary and the secondary progress.
        this.seekBar.setMax(100);
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        this.durationText = (TextView) this.rootView.findViewById(R.id.video_info_duration);
        this.positionText = (TextView) this.rootView.findViewById(R.id.video_info_current_position);
        // The static currentService may already be set by an earlier binding, while serviceBound
        // is this instance's own flag and starts out false.
        this.presenter.attach(this.serviceBound, currentService);
        // These three views are looked up in the activity layout, not in this fragment's, so the
        // activity must already contain them when onCreateView runs.
        this.headerArtwork = (ImageView) getActivity().findViewById(R.id.header_artwork);
        this.progressBar = (ProgressBar) getActivity().findViewById(R.id.progress);
        this.sleepIcon = (ImageView) getActivity().findViewById(R.id.sleep_icon);
        this.songArtwork = (ImageView) this.rootView.findViewById(R.id.song_artwork);
        this.blankScreen = (ImageView) this.rootView.findViewById(R.id.blank_screen);
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.video_controller_seekbar);
        this.adFree = MainActivity.isAdFree((Context) getActivity());
        this.adView = (MoPubView) this.rootView.findViewById(R.id.adview);
        if (!this.adFree) {
            this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
            MoPubView adView = this.adView;
            adView.loadAd();
        }
        return this.rootView;
    }

    /**
     * Drops the connection and the static service reference without unbinding. The next
     * setupPlayer builds a new connection.
     */
    public void clearConnections() {
        this.serviceConnection = null;
        currentService = null;
        this.serviceBound = false;
    }

    /**
     * Order matters: the connection exists before bindPlayerService runs, and the service is
     * started before the bind because the bind uses flags 0.
     */
    public void setupPlayer() {
        initServiceConnection();
        this.adFree = MainActivity.isAdFree((Context) getActivity());
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            CastSession session = mainActivity.getCastSession();
            boolean connected = true;
            // Cast mode requires a session that is connected or connecting. A null session means
            // local playback.
            if (session == null || (!session.isConnected() && !session.isConnecting())) {
                connected = false;
            }
            // With no MainActivity host, castMode keeps its previous value.
            this.castMode = connected;
        }
        startPlayer();
        bindPlayerService();
        // The ad is hidden when the app is ad-free or playing locally, and shown only when casting
        // without ad-free. The quality and mode buttons are made visible only for local playback.
        if (this.adFree || !this.castMode) {
            if (!this.castMode) {
                this.qualityButton.setVisibility(View.VISIBLE);
                this.modeButton.setVisibility(View.VISIBLE);
            }
            this.adView.setVisibility(View.INVISIBLE);
            return;
        }
        this.adView.setVisibility(View.VISIBLE);
    }

    public void startPlayer() {
        Intent intent;
        if (this.castMode) {
            intent = new Intent(getActivity(), CastService.class);
        } else {
            intent = new Intent(getActivity(), PlayerService.class);
        }
        // From API 26, startForegroundService is used instead of startService.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
    }

    /**
     * Acts only when both views agree. If one is visible and the other gone, nothing changes.
     * Hiding also hides the navigation bar again.
     */
    public void toggleControls() {
        View videoInfo = this.rootView.findViewById(R.id.video_info);
        View controller = this.rootView.findViewById(R.id.video_controller);
        if (videoInfo.getVisibility() == View.GONE && controller.getVisibility() == View.GONE) {
            videoInfo.setVisibility(View.VISIBLE);
            controller.setVisibility(View.VISIBLE);
        } else if (videoInfo.getVisibility() == View.VISIBLE && controller.getVisibility() == View.VISIBLE) {
            videoInfo.setVisibility(View.GONE);
            controller.setVisibility(View.GONE);
            getMainActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Called after the mode button toggles video mode.
     */
    public void updateScreenOn() {
        if (isVideoMode()) {
            // The screen is kept on by the same isVideoMode() test that enables fullscreen.
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface is given to the service's player in video mode. With no service this
        // does nothing.
        if (currentService != null) {
            currentService.resetDisplay();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface is handled as leaving the player; see destroySurface.
        destroySurface();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static BaseService getCurrentService() {
        return currentService;
    }

    /**
     * Returns its argument. The connection callbacks use it, and the static field it writes is
     * shared by every fragment instance.
     */
    public static BaseService setCurrentService(BaseService service) {
        currentService = service;
        return service;
    }
}
