package unnamed;

import com.valvoria.appsi.R;

/**
 * The app's styleable attribute arrays, in the index order their readers use: Cling reads its
 * layout, preference key, target view id and hide-on-start flag; IconPreference reads its icon.
 */
public class PreferenceStyles {
    public static final int[] Cling = R.styleable.Cling;

    public static final int[] IconPreference = R.styleable.IconPreference;
}
