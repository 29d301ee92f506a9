/*
 * Checks that the singleton Queue keeps its current index on the same video when another entry is
 * moved or dismissed. Each case first calls setQueue with an empty list and index 2, so only the
 * index arithmetic is exercised.
 */
package com.velbeto.firetube.models;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class QueueTest {

    @Test
    public void movesAndDismissalsKeepTheCurrentIndexOnTheSameVideo() {
        Queue queue = Queue.getInstance();
        // For example, moving 4 to 0 inserts before index 2, so the current index becomes 3, while
        // moving 2 itself to 5 carries it to 5.
        int[][] moves = {
                // from, to, current index after (current starts at 2)
                {4, 0, 3}, {4, 2, 3}, {0, 4, 1}, {0, 2, 1}, {2, 5, 5}, {3, 4, 2}, {0, 1, 2},
        };
        for (int[] move : moves) {
            queue.setQueue(new ArrayList<Video>(), 2);
            queue.updateMovedTrack(move[0], move[1]);
            assertEquals("move " + move[0] + " to " + move[1], move[2], queue.getCurrentTrack());
        }
        // Dismissing 0 shifts current from 2 to 1; dismissing 2 or 3 leaves it at 2.
        int[][] dismissals = {{0, 1}, {2, 2}, {3, 2}};
        for (int[] dismissal : dismissals) {
            queue.setQueue(new ArrayList<Video>(), 2);
            queue.updateDismissedTrack(dismissal[0]);
            assertEquals("dismiss " + dismissal[0], dismissal[1], queue.getCurrentTrack());
        }
    }
}
