package unnamed;

/**
 * Chosen by HotspotView2.detectDirection. Horizontal movement past the slop always gives
 * TO_CENTER.
 */
public enum SwipeDirection {
    UP, DOWN, TO_CENTER
}
