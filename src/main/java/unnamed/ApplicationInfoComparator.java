/*
 * Orders ApplicationInfo objects by label using the default-locale Collator, so sorting follows
 * locale rules rather than raw character codes; a null label sorts as an empty string.
 */
package unnamed;

import com.valvoria.appsi.appsplugin.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

public final class ApplicationInfoComparator implements Comparator {
	final Collator collator = Collator.getInstance();

	public int compare(Object lhs, Object rhs) {
		// This is a raw Comparator, so a non-ApplicationInfo argument throws ClassCastException.
		return compareLabels((ApplicationInfo)lhs, (ApplicationInfo)rhs);
	}

	public int compareLabels(ApplicationInfo lhs, ApplicationInfo rhs) {
		String lhsLabel = lhs.getLabel();
		String rhsLabel = rhs.getLabel();
		if (lhsLabel == null)
			lhsLabel = "";
		if (rhsLabel == null)
			rhsLabel = "";
		return collator.compare(lhsLabel, rhsLabel);
	}
}
