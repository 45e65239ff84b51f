/*
 * Shows now-playing metadata, album art and previous, play/pause and next buttons for a media
 * player. When useSystemController is set, a RemoteMediaController feeds metadata, artwork and
 * play state into this view through the RemoteControllerListener setters, and clicks try that
 * controller first, falling back to MediaKeySender. Otherwise the buttons are hidden at inflation
 * and clicks go straight to MediaKeySender. Default shared preferences choose the subtitle fields,
 * text theme and footer accent, applied live through the preference listener; bindRemoteControl
 * and unbindRemoteControl register and remove the display.
 */
package com.valvoria.appsi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.MediaKeySender;
import unnamed.PlaybackControllerFactory;
import unnamed.RemoteControllerListener;
import unnamed.RemoteDisplay;
import unnamed.RemoteMediaController;
import unnamed.ThemeColors;

public class MusicPlayer extends RelativeLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RemoteControllerListener {

    /**
     * Starts from the SDK 14 flag and picks between the remote controller path and media-key-only
     * control.
     */
    public static boolean useSystemController = LauncherApplication.HAS_SDK_14;

    RemoteMediaController mediaController;
    /**
     * Media-key sender, created in both modes; it is the only target without the system controller
     * and the fallback with it.
     */
    MediaKeySender playbackController;

    /**
     * Display handle from the controller; left null when useSystemController is false.
     */
    RemoteDisplay remoteControl;

    ImageView albumArtView;
    TextView artistView;
    TextView titleView;

    View buttonsContainer;
    ImageView prevButton;
    ImageView nextButton;
    ImageView playButton;
    View footerView;

    /**
     * Mutated in onFinishInflate, so the gray filter applied to them does not change other users
     * of the same drawable resources.
     */
    Drawable playDrawable;
    Drawable pauseDrawable;

    Drawable nextDrawable;
    Drawable previousDrawable;
    /**
     * Last play state, used so a recolor picks the pause or play icon.
     */
    boolean playing;

    private String title;

    /**
     * Artist and album are kept because updateArtistText combines them, so each setter needs the
     * other's last value.
     */
    private String album;

    private String artist;



    /**
     * 84 dip in pixels, for example 168 at density 2.0; used as the art width and height when the
     * display is registered.
     */
    int albumArtSize;

    /**
     * Which of artist and album the subtitle shows; read from preferences, so it is not set in
     * edit mode.
     */
    private String displayOption;

    /**
     * Default shared preferences; null in edit mode.
     */
    SharedPreferences prefs;

    public MusicPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MusicPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayer(Context context) {
        super(context);
    }

    /**
     * The views and drawables are looked up before hideControls or any controller callback uses
     * them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        prevButton = (ImageView) findViewById(R.id.prev);
        nextButton = (ImageView) findViewById(R.id.next);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        artistView = (TextView) findViewById(R.id.artist);
        titleView = (TextView) findViewById(R.id.song_album_name);

        albumArtView = (ImageView) findViewById(R.id.image);
        albumArtView.setOnClickListener(this);

        buttonsContainer = findViewById(R.id.buttons_container);
        footerView = findViewById(R.id.footer_color);
        Resources resources = getResources();
        nextDrawable = resources.getDrawable(R.drawable.ic_media_next).mutate();
        previousDrawable = resources.getDrawable(R.drawable.ic_media_previous).mutate();
        pauseDrawable = resources.getDrawable(R.drawable.ic_media_pause).mutate();
        playDrawable = resources.getDrawable(R.drawable.ic_media_play).mutate();

        if (useSystemController) {
            mediaController = new RemoteMediaController(getContext(), this);
            remoteControl = mediaController.createRemoteDisplay();
        } else {
            hideControls();
        }

        playbackController = PlaybackControllerFactory.create(getContext());

        albumArtSize = (int) (84 * getContext().getResources().getDisplayMetrics().density);

        // The layout editor has no real preferences, so reading them and listening for changes are
        // skipped there.
        if (!isInEditMode()) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            displayOption = prefs.getString("pref_music_player_field_options",
                    "pref_mediaplayer_opt_alb_art_title");
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Reapplies the text theme and accent from current preferences; the accent step also repaints
     * the button icons.
     */
    public void showControls() {
        buttonsContainer.setVisibility(View.VISIBLE);
        applyTextTheme(prefs.getString("pref_theme", "theme_dark"));
        applySecondaryColor(prefs.getString("pref_secondary_color", "blue"));
    }

    public void hideControls() {
        buttonsContainer.setVisibility(View.GONE);
    }

    /**
     * Paired with unbindRemoteControl; both do nothing without the system controller.
     */
    public void bindRemoteControl() {
        if (useSystemController) {
            mediaController.registerDisplay(remoteControl, albumArtSize, albumArtSize);
        }
    }

    public void unbindRemoteControl() {
        if (useSystemController) {
            mediaController.unregisterDisplay(remoteControl);
        }
    }

    @Override
    public void resetMetadata() {

    }

    /**
     * With no media button intent the buttons are hidden; with one they are shown and restyled.
     */
    @Override
    public void setMediaButtonIntent(PendingIntent mediaButtonIntent) {
        if (mediaButtonIntent == null) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void setArtist(String artist) {
        this.artist = artist;
        updateArtistText();
    }

    /**
     * The title goes straight to its view, whatever the display option.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
        updateArtistText();
    }

    /**
     * Example: artist "Band" and album "Live" show "Band - Live" for the default option, and
     * "Live" or "Band" for the album-only and artist-only options. Any other value leaves the text
     * unchanged.
     */
    private void updateArtistText() {
        switch (displayOption) {
            case "pref_mediaplayer_opt_alb_art_title":
                artistView.setText(this.artist + " - " + this.album);
                break;
            case "pref_mediaplayer_opt_alb_title":
                artistView.setText(this.album);
                break;
            case "pref_mediaplayer_opt_art_title":
                artistView.setText(this.artist);
                break;
        }
    }

    @Override
    public void setArtwork(Bitmap bitmap) {
        albumArtView.setImageBitmap(bitmap);
    }

    /**
     * The button shows pause while playing and play otherwise.
     */
    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            playButton.setImageDrawable(pauseDrawable);
        } else {
            playButton.setImageDrawable(playDrawable);
        }
        this.playing = playing;
    }

    @Override
    public void onClick(View v) {

        // Without the system controller every button sends a media key, and the art does nothing.
        if (!useSystemController) {
            int id = v.getId();
            switch (id) {
                case R.id.prev:
                    playbackController.sendPrevious(getContext());
                    break;
                case R.id.play:
                    playbackController.sendPlayPause(getContext());
                    break;
                case R.id.next:
                    playbackController.sendNext(getContext());
                    break;
                case R.id.image:
                    // No controller exists here, so there is no client app to open.
                    break;
            }
            return;
        }

        // The remote controller is tried first; a false return sends the matching media key
        // instead. Tapping the art opens the controlling app.
        int id = v.getId();
        switch (id) {
            case R.id.prev:
                if (!mediaController.sendPrevious()) {
                    playbackController.sendPrevious(getContext());
                }
                break;
            case R.id.play:
                if (!mediaController.sendPlayPause()) {
                    playbackController.sendPlayPause(getContext());
                }
                break;
            case R.id.next:
                if (!mediaController.sendNext()) {
                    playbackController.sendNext(getContext());
                }
                break;
            case R.id.image:
                mediaController.launchClientApp();
                break;
        }
    }

    /**
     * A theme change reapplies the accent too, because both the accent shade and the icon filter
     * depend on the theme.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String prefsKey) {
        switch (prefsKey) {
            case "pref_music_player_field_options":
                displayOption = this.prefs.getString(
                        "pref_music_player_field_options", "pref_mediaplayer_opt_alb_art_title");
                updateArtistText();
                break;
            case "pref_secondary_color":
                applySecondaryColor(prefs.getString("pref_secondary_color", "blue"));
                break;
            case "pref_theme":
                applyTextTheme(this.prefs.getString("pref_theme", "theme_dark"));
                applySecondaryColor(prefs.getString("pref_secondary_color", "blue"));
                break;
        }
    }

    /**
     * The dark theme uses the lighter accent shade and clears the icon filter; the light theme
     * uses the darker shade and grays the icons. Unknown names fall to the blue branch through
     * default. Example: "green" on the light theme gives holo_dark_green and gray icons.
     */
    private void applySecondaryColor(String secondaryColor) {
        boolean darkTheme = "theme_dark".equals(prefs.getString(
                "pref_theme", "theme_dark"));

        int colorRes;

        switch (secondaryColor) {
            case "blue":
            default:
                colorRes = (darkTheme) ?
                        R.color.holo_blue :
                        R.color.holo_dark_blue;
                break;
            case "green":
                colorRes = (darkTheme) ?
                        R.color.holo_green :
                        R.color.holo_dark_green;
                break;
            case "orange":
                colorRes = (darkTheme) ?
                        R.color.holo_orange :
                        R.color.holo_dark_orange;
                break;
            case "purple":
                colorRes = (darkTheme) ?
                        R.color.holo_purple :
                        R.color.holo_dark_purple;
                break;
            case "red":
                colorRes = (darkTheme) ?
                        R.color.holo_red :
                        R.color.holo_dark_red;
                break;
            case "grey":
                colorRes = (darkTheme) ?
                        R.color.lighter_gray :
                        R.color.darker_gray;
                break;
        }

        footerView.setBackgroundColor(getResources().getColor(colorRes));

        playDrawable.setColorFilter(darkTheme ? null : ThemeColors.grayFilter);
        pauseDrawable.setColorFilter(darkTheme ? null : ThemeColors.grayFilter);
        previousDrawable.setColorFilter(darkTheme ? null : ThemeColors.grayFilter);
        nextDrawable.setColorFilter(darkTheme ? null : ThemeColors.grayFilter);

        // The icons are set again so the buttons show the refiltered drawables, with pause or play
        // chosen from the last play state.
        if (playing) {
            playButton.setImageDrawable(pauseDrawable);
        } else {
            playButton.setImageDrawable(playDrawable);
        }

        nextButton.setImageDrawable(nextDrawable);
        prevButton.setImageDrawable(previousDrawable);
    }

    /**
     * Any value other than theme_dark counts as light. Artist and title get the platform primary
     * text color for that theme, and the art frame matches it.
     */
    private void applyTextTheme(String theme) {
        boolean darkTheme = "theme_dark".equals(theme);
        int textColorRes = (darkTheme) ?
                android.R.color.primary_text_dark
                :
                android.R.color.primary_text_light;

        int textColor = getResources().getColor(textColorRes);

        artistView.setTextColor(textColor);
        titleView.setTextColor(textColor);

        if (darkTheme) {
            albumArtView.setBackgroundResource(R.drawable.album_art_frame_dark);
        } else {
            albumArtView.setBackgroundResource(R.drawable.album_art_frame_light);
        }

    }
}
