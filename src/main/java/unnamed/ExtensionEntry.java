package unnamed;

/**
 * A DashClock extension found on the device: its package, service class and label.
 */
public class ExtensionEntry {
    public String packageName;
    public String className;
    public String label;

    public ExtensionEntry(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }
}
