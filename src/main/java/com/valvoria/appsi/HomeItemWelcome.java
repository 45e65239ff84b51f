/*
 * Welcome card shown inside the home list, with a ViewFlipper, several text views and an OK button
 * that opens the plugin manager. Its text colors follow the list theme through ListPreferences;
 * most list-item callbacks here are empty.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import unnamed.ListItemCallback;
import unnamed.ListPreferences;
import unnamed.ListStyleListener;

public class HomeItemWelcome extends LinearLayout
        implements View.OnClickListener, ListItemCallback, ListStyleListener {
    ViewFlipper flipper;
    TextView extensionsText;
    TextView welcomeText;
    TextView looksText;
    TextView swipingText;
    TextView doubleTapText;
    TextView pluginsText;
    TextView welcomeHeaderText;
    Button okButton;
    ListPreferences themeController;

    public HomeItemWelcome(Context context) {
        super(context);
    }

    public HomeItemWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public HomeItemWelcome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        extensionsText = (TextView) findViewById(R.id.extensions);
        swipingText = (TextView) findViewById(R.id.swiping);
        doubleTapText = (TextView) findViewById(R.id.double_tap);
        pluginsText = (TextView) findViewById(R.id.plugins);
        welcomeText = (TextView) findViewById(R.id.welcome);
        looksText = (TextView) findViewById(R.id.looks);
        welcomeHeaderText = (TextView) findViewById(R.id.welcome_header);
        okButton = (Button) findViewById(R.id.ok_button);
        // 8000 ms, so each flipped child stays for 8 seconds while flipping runs.
        flipper.setFlipInterval(8000);
        okButton.setOnClickListener(this);
        // This view listens for the list theme; onThemeChanged recolors all seven text views.
        themeController = new ListPreferences(getContext(), this);
        themeController.loadPreferences();
    }

    @Override
    public void onThemeChanged(boolean lightTheme, int backgroundColor, int textColor) {
        extensionsText.setTextColor(textColor);
        swipingText.setTextColor(textColor);
        doubleTapText.setTextColor(textColor);
        pluginsText.setTextColor(textColor);
        welcomeText.setTextColor(textColor);
        looksText.setTextColor(textColor);
        welcomeHeaderText.setTextColor(textColor);

    }

    @Override
    public void onTextScaleChanged(float scale) {

    }

    @Override
    public void onImageScaleChanged(float scale) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), PluginManagerActivity.class);
        // NEW_TASK lets startActivity work from a context that is not an Activity; CLEAR_TOP
        // closes any activities above an existing PluginManagerActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void updateItem(Object object, int position) {

    }

    @Override
    public void setShowDivider(boolean showDivider) {

    }

    @Override
    public void setSearchActive(boolean searchActive) {

    }

    @Override
    public void setAlwaysRenderWithLightTheme(boolean lightTheme) {
        // Ignores its argument and always applies the platform's light primary text color.
        onThemeChanged(
                true,
                0,
                getResources().getColor(android.R.color.primary_text_light));
    }
}
