/*
 * Base for text that is computed on demand, with a public next-update time field.
 */
package unnamed;

public abstract class TimeText {
    public long nextUpdateTime = -1;

    public abstract String getText();
}
