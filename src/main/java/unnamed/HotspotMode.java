/*
 * The drag mode a strip passes unchanged to HotspotCallback.startDrag.
 */
package unnamed;

public enum HotspotMode {
    NORMAL, SWYPE
}
