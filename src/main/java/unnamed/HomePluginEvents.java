package unnamed;

/**
 * Another name of the home plugin listener registry, {@link AdapterRegistry}.
 */
public class HomePluginEvents {

    public static void addListener(HomePluginListener listener) {
        AdapterRegistry.register(listener);
    }
}
