/*
 * Pairs a dl renderer array with a cy built from by track selections and an opaque info object,
 * and compares two instances index by index.
 */
package unnamed;

public final class RendererSelection {

    public final int rendererCount;
    public final Object info;

    public final dl[] renderers;

    public final cy selections;

    public RendererSelection(dl[] renderers, by[] trackSelections, Object info) {
        this.renderers = renderers;
        this.selections = new cy(trackSelections);
        this.info = info;
        this.rendererCount = renderers.length;
    }

    /**
     * A null slot means no renderer at that index. An index outside 0 to rendererCount-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean hasRenderer(int index) {
        return this.renderers[index] != null;
    }

    public boolean isEquivalentTo(RendererSelection other) {
        // A null other, or one whose selections.a differs, is never equivalent. The info object
        // takes no part in the comparison.
        if (other == null || other.selections.a != this.selections.a) {
            return false;
        }
        // Each index below selections.a is also used on both renderers arrays, so those arrays
        // need at least that many entries.
        for (int i = 0; i < this.selections.a; i++) {
            if (!isEquivalentRenderer(other, i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isEquivalentRenderer(RendererSelection other, int index) {
        if (other == null) {
            return false;
        }
        if (x10.a(this.renderers[index], other.renderers[index]) && x10.a(this.selections.a(index), other.selections.a(index))) {
            return true;
        }
        return false;
    }
}
