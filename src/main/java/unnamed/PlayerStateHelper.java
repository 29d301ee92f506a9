/*
 * Static helpers around PlayerState. applyLegacy always throws UnsupportedOperationException, and
 * apply does nothing. applyWithTracks forwards position, duration and repeat to the state's update
 * method.
 */
package unnamed;

import java.util.List;

public final class PlayerStateHelper {

    @Deprecated
    public static void applyLegacy(
            PlayerState playerState,
            long position,
            long duration,
            long repeat) {
        throw new UnsupportedOperationException();
    }

    public static void apply(PlayerState playerState) {}

    public static void applyWithTracks(
            PlayerState playerState,
            long position,
            long duration,
            long repeat,
            List videoTracks,
            TrackSegment[] audioTracks) {
        playerState.update(position, duration, repeat);
        throw null;
    }
}
