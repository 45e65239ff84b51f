package unnamed;

import com.valvoria.appsi.appsplugin.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

public final class ApplicationInfoComparator implements Comparator {
	final Collator collator = Collator.getInstance();

	public int compare(Object object, Object object1) {
		return compareLabels((ApplicationInfo)object, (ApplicationInfo)object1);
	}

	public int compareLabels(ApplicationInfo info, ApplicationInfo info1) {
		String s = info.getLabel();
		String s1 = info1.getLabel();
		// Null labels are compared as empty strings, so the collator never receives null; the
		// order follows the default locale.
		if (s == null)
			s = "";
		if (s1 == null)
			s1 = "";
		return collator.compare(s, s1);
	}
}
