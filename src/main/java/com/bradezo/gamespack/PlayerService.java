package com.bradezo.gamespack;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import l5.AppGlobals;

/**
 * Each onStartCommand creates a new looping player from the background track resource, in place of
 * the previous one.
 */
public class PlayerService extends Service {
    private final IBinder binder = new LocalBinder();
    MediaPlayer player;
    Uri uri;
    SharedPreferences preferences;

    public void startPlayback(Uri uri) {
        // A new start command replaces the player, so the previous one is released first.
        if (player != null) {
            player.release();
        }
        player=MediaPlayer.create(this, AppGlobals.backgroundMusic);

        if (player != null) {
            player.setLooping(true); // Set looping
            player.setVolume(100,100);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the service was killed passes a null intent.
        uri = intent != null ? intent.getData() : null;
        startPlayback(uri);
        preferences=getSharedPreferences("sp",MODE_PRIVATE);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
