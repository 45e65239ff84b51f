/*
 * Contract with a single no-argument refresh method for implementers to define.
 */
package unnamed;

public interface Refreshable {
    public void refresh();
}
