/*
 * Single-method callback for popup dismissal; it takes and returns nothing.
 */
package unnamed;

public interface PopupDismissListener {
    public void onDismiss();
}
