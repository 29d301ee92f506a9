package unnamed;

import com.google.android.exoplayer2.Format;

import java.util.List;

public interface TrackSelectionFactory {

    int[] selectTracks(
            Format[] formats, List<? extends LoadedChunk> trackList, ChunkIterator[] trackSelections, int[] trackGroupIndices);

    /**
     * DEFAULT delegates directly to DefaultTrackOrder.selectTracks.
     */
    TrackSelectionFactory DEFAULT = DefaultTrackOrder::selectTracks;
}
