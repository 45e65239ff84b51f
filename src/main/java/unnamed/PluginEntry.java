/*
 * Map key for one package's plugin list: equality and hash both use package name and label, either
 * of which may be null.
 */
package unnamed;

public class PluginEntry {
    public String packageName;
    public String label;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PluginEntry that = (PluginEntry) o;
        if (packageName != null ? !packageName.equals(that.packageName) :
                that.packageName != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so an entry with both fields null hashes to 0.
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
