/*
 * Strategy that returns track indices for the given formats and chunk state; DEFAULT delegates to
 * DefaultTrackOrder.selectTracks through a method reference.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;

import java.util.List;

public interface TrackSelectionFactory {

    int[] selectTracks(
            Format[] formats, List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators, int[] trackGroupIndices);

    TrackSelectionFactory DEFAULT = DefaultTrackOrder::selectTracks;
}
