/*
 * Keeps a hotspot strip's highlight visibility, transparency and colour in step with shared
 * preference changes. It holds the strip only weakly, so it does not keep the view alive. Once the
 * view has been collected, the next preference change unregisters this listener.
 */
package unnamed;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

class HotspotPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private WeakReference<HotspotStripView> hotspotRef;

    HotspotPrefsListener(HotspotStripView hotspot) {

        hotspotRef = new WeakReference<>(hotspot);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null referent means the strip was collected. Unregistering here ends all further
        // callbacks for it.
        HotspotStripView hotspot = hotspotRef.get();
        if (hotspot == null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            return;
        }

        // Keys other than these three are ignored. The defaults match those read in the
        // HotspotStripView constructor.
        switch (key) {
            case "pref_highlight_hotspots":
                boolean highlightHotspots = preferences.getBoolean("pref_highlight_hotspots", true);
                hotspot.setVisibleHotspotsEnabled(highlightHotspots);
                break;
            case "pref_hotspot_transparency":
                int transparency = preferences.getInt(key, 50);
                // Transparency is a 0-100 percentage that is turned into a 0-255 alpha, e.g. 50
                // gives 127.
                hotspot.setHotspotAlpha(HotspotStripView.alphaForTransparency(transparency));
                break;
            case "pref_hotspot_color":
                String hotspotColor = preferences.getString(key, "blue");
                // colorForName resolves unknown colour names to blue.
                hotspot.setHotspotColor(HotspotStripView.colorForName(hotspot.getResources(),
                        hotspotColor));
                break;

        }
    }
}
