/*
 * Orders extension entries by label with the default-locale Collator, so sorting follows the
 * locale's alphabetic rules rather than raw character codes.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

class ExtensionLabelComparator implements Comparator<ExtensionEntry> {
    final ExtensionListAdapter adapter;
    Collator collator;

    ExtensionLabelComparator(ExtensionListAdapter adapter) {
        this.adapter = adapter;
        this.collator = Collator.getInstance();
    }

    @Override
    public int compare(ExtensionEntry source, ExtensionEntry dest) {
        final String sourceLabel = source.label;
        final String destLabel = dest.label;
        return collator.compare(sourceLabel, destLabel);
    }
}
