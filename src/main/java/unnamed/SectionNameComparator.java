/*
 * Orders plugin sections by label with the default-locale Collator, which gives the alphabetical
 * order in which PluginListAdapter lists its section headers.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

class SectionNameComparator implements Comparator<PluginEntry> {
    final PluginListAdapter adapter;
    Collator collator;

    SectionNameComparator(PluginListAdapter adapter) {
        this.adapter = adapter;
        this.collator = Collator.getInstance();
    }

    @Override
    public int compare(PluginEntry source, PluginEntry dest) {
        final String sourceLabel = source.label;
        final String destLabel = dest.label;
        return collator.compare(sourceLabel, destLabel);
    }
}
