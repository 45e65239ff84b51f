/*
 * Holds one hotspot's stored settings, its gesture actions and a lazily loaded plugin
 * configuration. getConfiguration resolves the configuration from the authority of datasetUri and
 * remembers a missing plugin so it is not looked up again. getDataset picks the matching dataset
 * out of that configuration, and the set, clear and reset methods adjust the cached pair of
 * fields. setYPosition is the one setter that reports its change to a HotspotPositionListener.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;
import com.valvoria.appsi.plugins.PluginScanner.Dataset;

import java.util.List;

public class Hotspot {
  /**
   * Stays -1 until populate assigns a stored id.
   */
  public long id = -1;

  public String name;

  public Uri datasetUri;

  public float yPosition;

  public float height;

  public boolean left;

  /**
   * Colour of the strip's position indicators in the hotspot editor.
   */
  public int color = 0xff33b5e5;

  public boolean enabled;

  public int upAction;

  public int downAction;

  public int centerAction;

  public boolean customActionsEnabled;

  public boolean alwaysOpenLast;

  public boolean needsConfiguration;

  public boolean pluginMissing;

  private AppsiConfiguration configuration;

  HotspotPositionListener listener;

  public void setYPosition(float yPosition) {
    // The old value is captured first so the listener receives both; populate writes yPosition
    // without notifying.
    float oldPosition = this.yPosition;
    this.yPosition = yPosition;
    if (listener != null) {
      listener.onYPositionChanged(this, yPosition, oldPosition);
    }
  }

  public void setListener(HotspotPositionListener listener) {
    this.listener = listener;
  }

  public synchronized AppsiConfiguration getConfiguration(Context context) {
    // No configuration exists for a missing dataset URI or for the base URI.
    if (datasetUri == null || DependencyMonitor.BASE_URI.equals(datasetUri)) return null;
    // A cached configuration or a known-missing plugin skips the lookup; a lookup that returns
    // null without throwing is retried on the next call.
    if (configuration == null && !pluginMissing) {
      String authority = DependencyMonitor.getAuthority(datasetUri);
      try {
        PluginScanner pluginScanner = PluginScanner.getInstance();
        configuration = pluginScanner.loadConfiguration(authority, context);
      } catch (PackageManager.NameNotFoundException e) {
        pluginMissing = true;
      }
    }
    return configuration;
  }

  public void clearConfiguration() {
    // Unlike resetConfiguration, marks the plugin missing, so getConfiguration returns null
    // without a lookup until a set or reset.
    configuration = null;
    pluginMissing = true;
  }

  public void setConfiguration(AppsiConfiguration configuration) {
    this.configuration = configuration;
    pluginMissing = false;
  }

  public void setConfigurationSilently(AppsiConfiguration configuration) {
    this.configuration = configuration;
    pluginMissing = false;
  }

  public void resetConfiguration() {
    // Clears both fields so the next getConfiguration call looks the plugin up again.
    configuration = null;
    pluginMissing = false;
  }

  public void populate(long id, String name, Uri datasetUri, float yPos, float height, boolean needsConfiguration, boolean customActionsEnabled, boolean alwaysOpenLast) {
    this.id = id;
    this.name = name;
    this.datasetUri = datasetUri;
    this.needsConfiguration = needsConfiguration;
    this.yPosition = yPos;
    this.height = height;
    this.customActionsEnabled = customActionsEnabled;
    this.alwaysOpenLast = alwaysOpenLast;
  }

  public Dataset getDataset(Context context) {
    AppsiConfiguration configuration = getConfiguration(context);
    if (configuration == null) return null;
    List<Dataset> datasets = configuration.getDatasets();
    Dataset dataset = null;
    // Linear search for the first dataset whose URI equals datasetUri; null if none matches.
    for (int j = 0, len = datasets.size(); j < len; j++) {
      Dataset current = datasets.get(j);
      if (datasetUri.equals(current.getUri())) {
        dataset = current;
        break;
      }
    }
    return dataset;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setUpAction(int upAction) {
    this.upAction = upAction;
  }

  public int getUpAction() {
    return upAction;
  }

  public void setCenterAction(int centerAction) {
    this.centerAction = centerAction;
  }

  public int getCenterAction() {
    return centerAction;
  }

  public void setDownAction(int downAction) {
    this.downAction = downAction;
  }

  public int getDownAction() {
    return downAction;
  }

  public boolean hasPackage(String packageName) {
    String authority = DependencyMonitor.getAuthority(datasetUri);
    // With no authority, only a null package name matches; otherwise the authority must equal the
    // package name exactly.
    if (authority == null) {
      return packageName == null;
    } else {
      return authority.equals(packageName);
    }
  }
}
