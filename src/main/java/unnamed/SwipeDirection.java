package unnamed;

/**
 * Chosen by HotspotStripView.detectDirection. Horizontal movement past the slop always gives
 * TO_CENTER.
 */
public enum SwipeDirection {
    UP, DOWN, TO_CENTER
}
