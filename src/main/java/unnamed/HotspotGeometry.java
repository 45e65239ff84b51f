/*
 * Holds a hotspot's side, vertical position and height; the constructor takes yPosition before
 * height.
 */
package unnamed;

public class HotspotGeometry {
    boolean left;
    float height;
    float yPosition;

    public HotspotGeometry(boolean left, float yPosition, float height) {
        this.left = left;
        this.height = height;
        this.yPosition = yPosition;

    }
}
