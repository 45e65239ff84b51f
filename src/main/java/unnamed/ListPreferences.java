/*
 * Turns list style preferences into text scale, image scale and theme colours for a
 * ListStyleListener. loadPreferences must be called to register for changes and push the current
 * values once. After that, each change to a watched key recomputes only the affected setting and
 * calls the matching listener method. Scale names map to factors from 0.6 to 1.2. The theme
 * combines the secondary colour name with the light or dark theme.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valvoria.appsi.R;

public class ListPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context context;

    /**
     * These hold the last applied values, set just before the listener is notified.
     */
    private float textScale;
    private float imageScale;

    private int secondaryColor;
    private boolean useLightTheme;
    private ListStyleListener listener;

    public ListPreferences(Context context, ListStyleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The initial values reach the listener synchronously, so it must be ready before this call.
     * SharedPreferences keeps the listener only weakly, so the owner must keep this object
     * referenced for changes to keep arriving.
     */
    public void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        applyTextScale(preferences.getString("pref_list_text_scaling", "scale_100"));
        applyImageScale(preferences.getString("pref_list_image_scaling", "scale_100"));
        applyTheme(preferences);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A change to either the colour or the theme recomputes the whole theme, because the
        // chosen colour resource depends on both.
        switch (key) {
            case "pref_secondary_color":
            case "pref_theme":
                applyTheme(prefs);
                break;
            case "pref_list_text_scaling":
                String textScale = prefs.getString(key, "scale_100");
                applyTextScale(textScale);
                break;
            case "pref_list_image_scaling":
                String imageScale = prefs.getString(key, "scale_100");
                applyImageScale(imageScale);
                break;
        }
    }

    /**
     * Unknown names keep the 1.0 default; for example, scale_80 gives 0.8. The listener is
     * notified even when the value did not change.
     */
    private void applyTextScale(String textScale) {
        float newTextScale = 1.0f;
        switch (textScale) {
            case "scale_60":
                newTextScale = 0.6f;
                break;
            case "scale_70":
                newTextScale = 0.7f;
                break;
            case "scale_80":
                newTextScale = 0.8f;
                break;
            case "scale_90":
                newTextScale = 0.9f;
                break;
            case "scale_100":
                newTextScale = 1.0f;
                break;
            case "scale_110":
                newTextScale = 1.1f;
                break;
            case "scale_120":
                newTextScale = 1.2f;
                break;
        }

        this.textScale = newTextScale;
        listener.onTextScaleChanged(newTextScale);
    }

    /**
     * Uses the same name-to-factor mapping as applyTextScale, for the image factor.
     */
    private void applyImageScale(String scale) {
        float imageScale = 1.0f;
        switch (scale) {
            case "scale_60":
                imageScale = 0.6f;
                break;
            case "scale_70":
                imageScale = 0.7f;
                break;
            case "scale_80":
                imageScale = 0.8f;
                break;
            case "scale_90":
                imageScale = 0.9f;
                break;
            case "scale_100":
                imageScale = 1.0f;
                break;
            case "scale_110":
                imageScale = 1.1f;
                break;
            case "scale_120":
                imageScale = 1.2f;
                break;
        }

        this.imageScale = imageScale;
        listener.onImageScaleChanged(imageScale);
    }

    void applyTheme(SharedPreferences prefs) {
        String secondaryColor = prefs.getString("pref_secondary_color", "blue");
        boolean lightTheme = ThemeUtils.isLightTheme(prefs);
        Context context = getContext();

        int secondaryColorRes = R.color.holo_blue;

        // Each name maps to a light or dark variant. For example, red with a light theme gives
        // holo_red and with a dark theme gives holo_dark_red.
        switch (secondaryColor) {
            case "blue":
                secondaryColorRes = lightTheme ? R.color.holo_blue : R.color.holo_dark_blue;
                break;
            case "red":
                secondaryColorRes = lightTheme ? R.color.holo_red : R.color.holo_dark_red;
                break;
            case "purple":
                secondaryColorRes = lightTheme ? R.color.holo_purple : R.color.holo_dark_purple;
                break;
            case "green":
                secondaryColorRes = lightTheme ? R.color.holo_green : R.color.holo_dark_green;
                break;
            case "orange":
                secondaryColorRes = lightTheme ? R.color.holo_orange : R.color.holo_dark_orange;
                break;
            case "grey":
                secondaryColorRes = lightTheme ? R.color.lighter_gray : R.color.darker_gray;
                break;
            default:
                // An unknown colour name leaves the stored colour and theme unchanged and sends no
                // notification, so the listener keeps its previous theme.
                return;
        }
        this.secondaryColor = context.getResources().getColor(secondaryColorRes);
        this.useLightTheme = lightTheme;
        // The primary text colour depends on the theme alone and uses the platform's light or dark
        // primary text colour.
        int primaryTextRes = lightTheme ? android.R.color.primary_text_light : android.R.color.primary_text_dark;
        int primaryTextColor = context.getResources().getColor(primaryTextRes);
        listener.onThemeChanged(lightTheme, this.secondaryColor, primaryTextColor);
    }
}
