package unnamed;

/**
 * Receives the quick horizontal swipes that a SidebarListView recognises.
 */
public interface SidebarHost {

    void onSwipeLeft();

    void onSwipeRight();
}
