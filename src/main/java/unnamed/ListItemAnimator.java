package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates the rows of the video lists as they are added, removed, moved and changed.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
