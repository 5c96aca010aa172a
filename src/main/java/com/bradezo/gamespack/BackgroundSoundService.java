/*
 * Plays looping background music from a MediaPlayer created in onCreate and shared by three paths:
 * the message handler, a 500 ms polling timer and onStartCommand. Bound clients send messages
 * whose data bundle holds "on" or "off" under the key "MyString" to start or pause playback. The
 * timer resumes or pauses playback to match whether an activity is in the foreground, but only
 * while sound is enabled. onDestroy stops the timer first and then releases the player.
 */
package com.bradezo.gamespack;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.dots.solver.AppConfig;
import l5.ActivityLifecycleListener;
import l5.AppGlobals;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundSoundService extends Service {
    MediaPlayer player;
    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;
    private Timer timer;

    // clients send requests to the service through this messenger
    final Messenger messenger = new Messenger(new IncomingHandler());

    public BackgroundSoundService() {
    }

    class IncomingHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // MediaPlayer.create returns null on failure, and in that case every message is
            // ignored.
            if (player != null) {
                try {
                    Log.d("SOUND", "IncomingHandler start foreground == " + AppConfig.inForeground);

                    // check for screen state
                    if(!ScreenReceiver.screenOff)
                        Log.d("SOUND", "Screen is on");
                    else {
                        // This screen-off pause runs before the command is read, so an "on" in the
                        // same message still restarts playback afterwards.
                        Log.d("SOUND", "Screen is off");
                        if(player.isPlaying()){
                            player.pause();
                            Log.d("SOUND", "pause");
                        }
                    }
                    // Message.getData returns an empty bundle rather than null, so a missing key
                    // yields null here, which matches neither "on" nor "off" and changes nothing.
                    Bundle inputBundle = msg.getData();
                    String dataString = inputBundle.getString("MyString");
                    Log.d("SOUND", "dataString=" +dataString);
                    if ("on".equals(dataString)) {
                        if (!player.isPlaying()) {
                            player.start();
                            Log.d("SOUND", "start");
                        }
                    } else {
                        if ("off".equals(dataString)) {
                            if (player.isPlaying()) {
                                player.pause();
                                Log.d("SOUND", "pause");
                            }
                        }
                    }
                } catch (java.lang.IllegalStateException e) {
                    Log.d("SOUND", "IncomingHandler exeception");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        player = MediaPlayer.create(this, AppGlobals.backgroundMusic);

        if (player != null) {
            // Looping keeps one track playing with no completion handling.
            player.setLooping(true); // Set looping
            player.setVolume(100,100);
        }

        // Timer runs the task on its own background thread: once immediately (delay 0), then every
        // 500 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    try {
                        // While sound is off the poll does nothing, so the player stays in
                        // whatever state it was in.
                        if(AppGlobals.soundOn) {
                            // Example: if the app leaves the foreground while music plays, the
                            // next poll, within 500 ms, pauses it; when the app returns, a later
                            // poll starts it again.
                            if (player.isPlaying() && !ActivityLifecycleListener.isInForeground()) {
                                player.pause();
                                Log.d("SOUND", "Pereodic pause");
                            } else
                                if (!player.isPlaying() && ActivityLifecycleListener.isInForeground()) {
                                player.start();
                                Log.d("SOUND", "Pereodic start");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // This ends the 500 ms poll thread before the player it uses is released.
            timer.cancel();
        }
        // Стопаем плеер
        if (player != null) {
            player.stop();
            player.release();
        }
        if (telephonyManager != null) {
            // Убираем регистрацию слушателя PhoneStateListener
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        if(AppGlobals.soundOn) {
            // Запускаем плеер
            if (player != null) {
                player.start();
            }
        }

        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }
}
