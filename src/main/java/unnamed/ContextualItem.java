package unnamed;

import com.valvoria.appsi.plugins.PluginScanner;

/**
 * One contextual action offered for a long-pressed sidebar item. id is the action's index in its
 * plugin's list, or one of the home item action ids.
 */
public class ContextualItem {

    public int id;

    public PluginScanner.ContextualAction action;
}
