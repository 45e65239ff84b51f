package unnamed;

/**
 * Each method fires at load and on every matching preference change, even when the value is
 * unchanged.
 */
public interface ListStyleListener {
    void onTextScaleChanged(float newTextScale);
    void onImageScaleChanged(float newImageScale);
    /**
     * called when we apply a new theme.
     * @param useLightTheme the current theme
     * @param secondaryColor the color that may be used to signify this theme to the user
     * @param primaryTextColor the color that should be used to draw the text
     */
    void onThemeChanged(boolean useLightTheme, int secondaryColor, int primaryTextColor);
}
