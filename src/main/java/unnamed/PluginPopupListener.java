package unnamed;

/**
 * Told by a PluginPopup each time it is used, and of the height its bar sets. onPopupInteraction
 * returns false while the popup is pinned, and the popup then leaves its hotspot unchanged.
 */
public interface PluginPopupListener extends HotspotPositionListener {
    boolean onPopupInteraction();
}
