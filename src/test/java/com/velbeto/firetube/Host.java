package com.velbeto.firetube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.services.CastService;
import com.velbeto.firetube.player.services.PlayerService;
import com.velbeto.firetube.utilities.Settings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.VideoPlayerFragment;

/**
 * The host's part that Robolectric leaves to the test: it runs the app's services as Android
 * does (a start request creates and starts the service, which then takes binds; a stop request
 * destroys it), and tells the MediaPlayer shadow how long a medium plays by reading its length,
 * as the real player reads the stand-in's WAV (8-bit mono 8000 Hz after a 44-byte header), and
 * that a stream it has read is fully buffered.
 */
public final class Host {

    /**
     * One controller per service component. It is replaced after each destroy, so a later start
     * builds a fresh instance.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Components whose controller has been created and not yet destroyed; service() answers null
     * for any other.
     */
    private static final Set<ComponentName> created = new HashSet<>();

    /**
     * For a new application: no service runs yet, and no state is left from an earlier one.
     */
    public static void install() {
        // These maps are static, so they are emptied here; otherwise a controller from an earlier
        // application would be reused.
        services.clear();
        created.clear();
        ready(PlayerService.class);
        ready(CastService.class);
        // Every data source the MediaPlayer shadow is given is answered by media(), so its length
        // sets the duration.
        ShadowMediaPlayer.setMediaInfoProvider(Host::media);
        Settings.setInstance(null);
        VideoPlayerFragment.setCurrentService(null);
    }

    /**
     * Returns the running instance only between its create and destroy; before the first start or
     * after a stop it returns null.
     */
    public static Service service(Class<? extends Service> type) {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
        return created.contains(name) ? services.get(name).get() : null;
    }

    /**
     * Carries out the start and stop requests made so far, then runs what is due on the main
     * thread.
     */
    public static void idle() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        Set<ComponentName> started = new HashSet<>();
        // a bind is listed as a start too; one start per service and pass
        while ((intent = application.getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            // A component not registered by ready() is ignored. started.add lets a service take
            // only one start per pass, even when it was both started and bound.
            if (services.containsKey(name) && started.add(name)) {
                // The first start mirrors Android: onCreate, then onStartCommand (flags 0, start
                // id 1), then the bind.
                if (created.add(name)) {
                    services.get(name).create();
                    services.get(name).startCommand(0, 1);
                    services.get(name).bind();
                } else {
                    services.get(name).startCommand(0, 1);
                }
            }
        }
        // Stops run after starts, so a service started and stopped in the same pass is created and
        // then destroyed.
        while ((intent = application.getNextStoppedService()) != null) {
            ComponentName name = intent.getComponent();
            if (created.remove(name)) {
                services.get(name).destroy();
                // The destroyed instance can't be started again, so a new controller and binder
                // are registered under the same name.
                ready(services.get(name).get().getClass());
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles until the condition holds, while the app's network work (on its own threads) goes on.
     */
    public static void until(BooleanSupplier condition) {
        // Twenty seconds of wall time; past that the test fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // The short sleep gives the app's network threads time to finish before the next
                // pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void ready(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The controller is built but not created; get() already returns the instance, whose
        // binder is registered below.
        ServiceController<? extends Service> controller = Robolectric.buildService(type, new Intent(app, type));
        ComponentName name = new ComponentName(app, type);
        services.put(name, controller);
        // A bindService with this intent is answered with this instance's binder, whether or not
        // the instance was created yet.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name,
                ((BaseService) controller.get()).binder);
    }

    /**
     * A stream is read whole at once (see duration), so once it plays the player reports it fully
     * buffered, as the real one does for a stream it has read to the end; a file reports nothing.
     */
    private static ShadowMediaPlayer.MediaInfo media(DataSource source) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration(source), 0);
        // The "http" prefix covers https too.
        if (ReflectionHelpers.<String>getField(source, "dataSource").startsWith("http")) {
            // One millisecond in, the player reports 100 percent buffered to its listener.
            info.scheduleEventAtOffset(1, (player, shadow) -> ReflectionHelpers
                    .<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener").onBufferingUpdate(player, 100));
        }
        return info;
    }

    private static int duration(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        long length;
        try {
            if (path.startsWith("http")) {
                length = 0;
                // The whole stream is read once here only to count its bytes.
                try (InputStream in = new URL(path).openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        length += n;
                    }
                }
            } else {
                length = new File(path).length();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("no medium at " + path, e);
        }
        // 8-bit mono at 8000 Hz is 8 bytes per millisecond after the 44-byte header. For example,
        // 2,024,044 bytes give (2,024,044 - 44) / 8 = 253000 ms.
        return (int) ((length - 44) / 8);
    }
}
