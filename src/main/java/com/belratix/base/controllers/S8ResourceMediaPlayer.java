/*
 * Plays one raw app resource on a looping MediaPlayer. The first play while unprepared opens the
 * resource and prepares it asynchronously. The prepared callback marks the audio as ready and
 * starts it if sound is enabled, and later plays go through the base class start and seek.
 */
package com.belratix.base.controllers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

class S8ResourceMediaPlayer extends S8MediaPlayer
{
    /**
     * 0 means no resource: play then never prepares anything itself, so a no-argument instance
     * plays only after setDataSource.
     */
    private int resourceId;

    public S8ResourceMediaPlayer() {
        this(0);
    }

    public S8ResourceMediaPlayer(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean play()
    {
        if (!MusicController.instance().soundEnabled()) {
            return false;
        }

        // Returns true before any sound starts; playback begins in onPrepared once async
        // preparation finishes. After stop releases the player, audioPrepared is false again, so
        // this reopens the resource.
        if (!audioPrepared() && resourceId > 0) {
            setDataSource(resourceId);
            return true;
        }

        return super.play();
    }

    protected MediaPlayer prepareMediaPlayer() {
        MediaPlayer mediaPlayer = mediaPlayer();

        // An existing player is reused; only a newly created one gets looping turned on.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            setMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;
    }

    public void setDataSource(final int resourceId) {
        AssetFileDescriptor descriptor;

        RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
        descriptor = appBase.getResources().openRawResourceFd(resourceId);

        try {
            MediaPlayer player = prepareMediaPlayer();
            player.setDataSource(
                    descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getDeclaredLength()
            );
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // resourceId is stored only once preparation succeeds.
                    S8ResourceMediaPlayer.this.resourceId = resourceId;
                    S8ResourceMediaPlayer.this.setAudioPrepared(true);

                    if (MusicController.instance().soundEnabled()) {
                        mp.start(); // start playing as soon as it has finished preparing
                    }

                    // otherwise we just wait here
                }
            });
            player.prepareAsync();
        }
        catch (Exception e) {
            Log.d("Storm8", "S8ResourceMediaPlayer.setDataSource: loading resource failed.", e);
        }
        finally {
            // MediaPlayer keeps its own reference to the file descriptor, so it is closed here
            // whether setup succeeded or threw.
            try {
                descriptor.close();
            }
            catch (Exception e) {
            }
        }
    }
}
