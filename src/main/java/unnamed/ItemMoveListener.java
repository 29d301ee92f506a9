package unnamed;

/**
 * Moves and removals that a list's touch helper makes on its rows.
 */
public interface ItemMoveListener {

    /**
     * A dragged row moved; false refuses the move.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away.
     */
    void onItemDismiss(int position);
}
