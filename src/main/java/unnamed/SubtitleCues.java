/*
 * Subtitle built from two parallel arrays, where cues[i] belongs to the event at timesUs[i]; the
 * lookups binary-search timesUs, so it must be sorted, and at most one cue is returned for any
 * time.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SubtitleCues implements Subtitle {

    public final Cue[] cues;
    public final long[] timesUs;

    public SubtitleCues(Cue[] cues, long[] timesUs) {
        this.cues = cues;
        this.timesUs = timesUs;
    }

    @Override
    public int getEventTimeCount() {
        return timesUs.length;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(timesUs, timeUs, false, false);
        // A search result at or past the end of the array means there is no later event, and it is
        // reported as -1.
        return index < timesUs.length ? index : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < timesUs.length);
        return timesUs[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        int cueIndex = Util.binarySearchFloor(timesUs, timeUs, true, false);
        // A -1 index or a Cue.EMPTY slot yields no cues.
        if (cueIndex != -1 && cues[cueIndex] != Cue.EMPTY) {
            return Collections.singletonList(cues[cueIndex]);
        }
        return Collections.emptyList();
    }
}
