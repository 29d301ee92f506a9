package unnamed;

/**
 * A row that shows when the touch helper picks it up and lets it go.
 */
public interface ItemTouchViewHolder {

    /**
     * Called when a drag or swipe picks the row up; onItemClear undoes its look.
     */
    void onItemSelected();

    void onItemClear();
}
