/*
 * Keeps one static MediaPlayer. playMp3 releases any current player, creates a new one from the
 * raw resource and starts it; the player releases itself when it completes.
 */
package com.dranero.yyjj.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time; a new sound stops the one playing.
 */
public class SoundUtils {

    private static MediaPlayer player;

    public static void playMp3(Context context, int rawRes) {
        stop();
        // The application context keeps the static player from holding an activity.
        // MediaPlayer.create returns null when it cannot prepare the resource.
        player = MediaPlayer.create(context.getApplicationContext(), rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(mp -> {
            mp.release();
            // The field is cleared only if it still points at this player, so a completion never
            // drops a newer one.
            if (player == mp) {
                player = null;
            }
        });
        player.start();
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
