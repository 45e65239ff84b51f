package unnamed;

/**
 * Marks the owner of a SectionDragView that handles long hovers; the view only checks that one is
 * set before it reports a long hover.
 */
public interface LongHoverListener {
}
