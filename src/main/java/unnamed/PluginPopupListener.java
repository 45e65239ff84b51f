package unnamed;

/**
 * Told by a PluginPopup each time it is used. Returns false while the popup is pinned, and the
 * popup then leaves its hotspot unchanged.
 */
public interface PluginPopupListener {
    boolean onPopupInteraction();
}
