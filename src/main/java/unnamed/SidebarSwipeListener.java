package unnamed;

/**
 * Receives the quick horizontal swipes that a SidebarListView recognises.
 */
public interface SidebarSwipeListener {

    void onSwipeLeft();

    void onSwipeRight();
}
