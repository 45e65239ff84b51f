package unnamed;

/**
 * Told when a contextual action is chosen in the action bar overlay, and when the overlay goes
 * away.
 */
public interface ContextualActionListener {

    void onContextualActionSelected(int position, ContextualItem contextualItem);

    void onContextualActionsDismissed();
}
