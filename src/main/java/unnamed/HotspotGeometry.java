package unnamed;

public class HotspotGeometry {
    boolean enabled;
    float height;
    float yPosition;

    /**
     * The constructor takes yPosition before height, unlike the field order.
     */
    public HotspotGeometry(boolean enabled, float yPosition, float height) {
        this.enabled = enabled;
        this.height = height;
        this.yPosition = yPosition;

    }
}
