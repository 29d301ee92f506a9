/*
 * Queue-like buffer contract for BufferElement items: single and bulk insertion, removal by poll,
 * clearing and size.
 */
package unnamed;

public interface ItemBuffer {

    BufferElement poll();

    void offer(BufferElement element);

    void offerAll(BufferElement[] elements);

    void clear();

    int size();
}
