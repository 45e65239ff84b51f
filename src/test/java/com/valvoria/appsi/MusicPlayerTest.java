/*
 * Robolectric tests for the now-playing panel inflated from its layout. Its buttons must broadcast
 * media key presses as a down then an up event. Calls on its remote control display stub must
 * update the title, the artist line and the play button, following the field option stored in the
 * default preferences. A tap on the album art with no client set must start nothing.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The now-playing panel's buttons send media keys, and the display stub's callbacks show the
 * track and the play state.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Each test inflates a new panel from the layout, with no parent.
     */
    private MusicPlayer inflate() {
        Application app = RuntimeEnvironment.getApplication();
        return (MusicPlayer) LayoutInflater.from(app).inflate(R.layout.music_player, null);
    }

    @Test
    public void buttonsSendDownThenUp() {
        MusicPlayer player = inflate();
        int[] ids = {R.id.prev, R.id.play, R.id.next};
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT};
        for (int i = 0; i < ids.length; i++) {
            player.findViewById(ids[i]).performClick();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // Each click adds two broadcasts, so after click i the total is 2 * (i + 1); for next,
            // i is 2, giving 6 broadcasts.
            assertEquals(2 * (i + 1), sent.size());
            KeyEvent down = sent.get(2 * i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            KeyEvent up = sent.get(2 * i + 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(2 * i).getAction());
            assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
            assertEquals(KeyEvent.ACTION_UP, up.getAction());
            assertEquals(keys[i], down.getKeyCode());
            assertEquals(keys[i], up.getKeyCode());
        }
    }

    @Test
    public void displayShowsTrackAndState() {
        // The field option is committed before inflating, so the panel reads it when it shows the
        // metadata.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_music_player_field_options", "pref_mediaplayer_opt_art_title").commit();
        MusicPlayer player = inflate();
        Bundle metadata = new Bundle();
        // Metadata keys are the MediaMetadataRetriever constants written as decimal strings.
        metadata.putString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_TITLE), "Song");
        metadata.putString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ARTIST), "Band");
        metadata.putString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ALBUM), "Record");
        // Client 7 becomes the current client, and its metadata and play state follow.
        player.remoteControl.setCurrentClientId(7, null, false);
        player.remoteControl.setMetadata(7, metadata);
        player.remoteControl.setPlaybackState(7, RemoteControlClient.PLAYSTATE_PLAYING, 0);
        // The display callbacks post their updates to the main looper, so it is idled before the
        // views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Song", player.titleView.getText().toString());
        assertEquals("Band", player.artistView.getText().toString());
        // While playing, the button shows the pause drawable.
        assertSame(player.pauseDrawable, player.playButton.getDrawable());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_music_player_field_options", "pref_mediaplayer_opt_alb_art_title").commit();
        // After switching to the album option, a pause for client 7 and an empty bundle for
        // another client, 6, are sent.
        player.remoteControl.setPlaybackState(7, RemoteControlClient.PLAYSTATE_PAUSED, 0);
        player.remoteControl.setMetadata(6, new Bundle());
        ShadowLooper.idleMainLooper();
        // Client 7's track is still shown, with the album added to the artist line.
        assertEquals("Band - Record", player.artistView.getText().toString());
        // While paused, the button shows the play drawable.
        assertSame(player.playDrawable, player.playButton.getDrawable());
    }

    @Test
    public void artTapWithoutClientDoesNothing() {
        MusicPlayer player = inflate();
        player.findViewById(R.id.image).performClick();
        // With no current client, the art tap starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
