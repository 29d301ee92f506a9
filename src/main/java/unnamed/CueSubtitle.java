/*
 * Indexes timed cues by their start and end times so a player can look up event times and the cues
 * active at an instant. The constructor flattens each cue's start and end into cueTimes, then
 * keeps a sorted copy for event-time lookups. getCues scans the unsorted pairs and merges every
 * active normal cue into one newline-joined cue, while other active cues pass through unchanged.
 */
package unnamed;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A {@link Subtitle} that exposes a list of {@link TimedCue}s for
 * providing its events' subtitle data.
 */
public final class CueSubtitle implements Subtitle {

    /**
     * Sorted copy of every start and end; duplicates remain, so two cues sharing a time yield two
     * equal event times.
     */
    public final long[] sortedTimes;
    public final List<TimedCue> cues;
    public final int cueCount;
    /**
     * Pairs in list order: entry 2i is cue i's start and entry 2i+1 its end.
     */
    public final long[] cueTimes;

    public CueSubtitle(List<TimedCue> cues) {
        this.cues = cues;
        cueCount = cues.size();
        cueTimes = new long[2 * cueCount];
        for (int cueIndex = 0; cueIndex < cueCount; cueIndex++) {
            TimedCue cue = cues.get(cueIndex);
            int arrayIndex = cueIndex * 2;
            cueTimes[arrayIndex] = cue.startTime;
            cueTimes[arrayIndex + 1] = cue.endTime;
        }

        sortedTimes = Arrays.copyOf(cueTimes, cueTimes.length);
        Arrays.sort(sortedTimes);
    }

    @Override
    public int getEventTimeCount() {
        return sortedTimes.length;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < sortedTimes.length);
        return sortedTimes[index];
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(sortedTimes, timeUs, false, false);
        // An index equal to the array length means no later event, which is reported as -1.
        return index < sortedTimes.length ? index : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        ArrayList<Cue> list = null;
        Cue firstCue = null;
        SpannableStringBuilder text = null;

        for (int i = 0; i < cueCount; i++) {
            // A cue is active when start <= timeUs < end, so one ending exactly at timeUs is left
            // out.
            if ((cueTimes[2 * i] <= timeUs) && (timeUs < cueTimes[2 * i + 1])) {
                if (list == null) {
                    list = new ArrayList<>();
                }

                TimedCue cue = cues.get(i);

                // The first normal cue is kept as is; from the second on, texts are joined, e.g.
                // active normal cues "A" and "B" become one cue "A\nB".
                if (cue.isNormalCue()) {
                    if (firstCue == null) {
                        firstCue = cue;
                    } else if (text == null) {
                        text = new SpannableStringBuilder();
                        text.append(firstCue.text)
                                .append("\n")
                                .append(cue.text);
                    } else {
                        text
                                .append("\n")
                                .append(cue.text);
                    }
                } else {
                    list.add(cue);
                }
            }
        }

        // The merged or single normal cue is added after all non-normal cues.
        if (text != null) {
            list.add(new TimedCue(text));
        } else if (firstCue != null) {
            list.add(firstCue);
        }

        // With nothing active, the list was never created and an empty list is returned.
        return list != null ? list : Collections.<Cue>emptyList();
    }

}
