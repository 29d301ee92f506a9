package unnamed;

/**
 * Taps on the rows of a video list, by adapter position.
 */
public interface VideoItemListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
