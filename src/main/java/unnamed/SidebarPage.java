package unnamed;

import com.valvoria.appsi.plugins.PluginScanner;

/**
 * Contains the current configuration and the Dataset for that plugin.
 */
public class SidebarPage {

    public PluginScanner.Dataset dataset;

    public PluginScanner.AppsiConfiguration configuration;

    /**
     * When true, clicks use editor items from the widget adapter while the home items are shown.
     */
    public boolean isExtensionPage;


}
