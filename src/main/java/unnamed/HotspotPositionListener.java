/*
 * Receives a hotspot's new and previous vertical position from setYPosition.
 */
package unnamed;

public interface HotspotPositionListener {
  void onYPositionChanged(Hotspot hotspot, float position, float oldPosition);
}
