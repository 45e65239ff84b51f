/*
 * Finds a dataset's section whose subtitle equals a key, with shortcuts for the "favorites" and
 * "recent" keys.
 */
package unnamed;

import android.net.Uri;

import com.valvoria.appsi.plugins.PluginScanner.Dataset;
import com.valvoria.appsi.plugins.PluginScanner.Section;

import java.util.List;

public class SectionLookup {
    public static Section favoritesSection(final Dataset dataset) {
        return findSection(dataset, "favorites");
    }

    public static Section recentSection(final Dataset dataset) {
        return findSection(dataset, "recent");
    }

    public static Section findSection(final Dataset dataset, final String key) {
        // A null dataset yields null rather than throwing. Otherwise the first section in list
        // order wins, and a null subtitle never matches.
        if (dataset == null) return null;
        final List<Section> sectionList = dataset.getSections();
        for (int i = 0, size = sectionList.size(); i < size; i++) {
            final Section section = sectionList.get(i);
            final String subtitle = section.getSubtitle();
            if (key.equals(subtitle)) {
                return section;
            }
        }
        return null;
    }


    public static boolean isFavoritesUri(final Dataset dataset, final Uri uri) {
        Section section = favoritesSection(dataset);
        // False when the dataset has no favorites section, or when the section's uri differs from
        // the one given.
        return section != null && section.getUri().equals(uri);
    }
}
