/*
 * Wraps one Android MediaPlayer that subclasses create and hand in through setMediaPlayer. It adds
 * volume fades advanced by handleFrame calls, and a resume position that stop records and the next
 * successful play seeks back to. Both stop and a finished fade-out release the player, so
 * mediaPlayer becomes null and the methods return early or report nothing until a subclass
 * supplies a new one.
 */
package com.belratix.base.controllers;

import android.media.MediaPlayer;
import android.util.Log;

abstract class S8MediaPlayer 
{
    private MediaPlayer mediaPlayer; //android object here
    private boolean audioPrepared;
    /**
     * In milliseconds; 0 means no seek. The first play that gets past its checks clears it, even
     * when the position lies past the song's duration.
     */
    private int resumePosition;
    
    // fading in and out
    private double fadeTimeLeft;
    /**
     * fadeTimeLeft above 0 means a fade is running, in the direction given by fadeOut.
     */
    private double fadeDuration;
    private float startingVolume;
    private float currentVolume;
    private boolean fadeOut;

    protected final boolean audioPrepared() { return audioPrepared; }

    public int currentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * Any running fade, even a fade-out, makes the new fade-in continue from the current volume
     * rather than jump to silence.
     */
    public void fadeInIn(double duration) {
        //if we were already fading in, continue where we were, otherwise start from completely quiet
        if (fadeTimeLeft > 0.0) {
            startingVolume = currentVolume;
        } else {
            currentVolume = startingVolume = 0.0f;

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(currentVolume, currentVolume);
            }
        }

        fadeTimeLeft = fadeDuration = duration;
        fadeOut = false;
    }

    public void fadeOutIn(double duration) {
        // A fade-out scales down from full volume, or from the current volume while a fade runs.
        startingVolume = fadeTimeLeft > 0.0 ? currentVolume : 1.0f;
        fadeTimeLeft = fadeDuration = duration;
        fadeOut = true;
    }

    /**
     * Call once per frame with the seconds elapsed. Without a player, any running fade is dropped.
     */
    public void handleFrame(double timeElapsed) {
        if (mediaPlayer == null) {
            fadeTimeLeft = 0;
            return;
        }

        if (fadeTimeLeft > 0.0) {
            fadeTimeLeft -= timeElapsed;
            if (fadeTimeLeft < 0.0) {
                fadeTimeLeft = 0.0;
            }

            boolean fadeComplete = fadeTimeLeft <= 0.0;

            double fadeRatio = fadeTimeLeft / fadeDuration;
            // Volume changes linearly with time. In a 2 s fade-in from 0, after 0.5 s the ratio is
            // 0.75 and the volume is 0.25; a fade-out from 1.0 at that point gives 0.75.
            if (fadeOut) {
                currentVolume = (float) (startingVolume * fadeRatio);
                mediaPlayer.setVolume(currentVolume, currentVolume);

                if (fadeComplete) {
                    // When the fade-out ends, stop saves the resume position and drops the
                    // player so it becomes null.
                    stop();
                    release();
                }
            } else {
                // fade in
                currentVolume = startingVolume + (1.0f - startingVolume) * (1.0f - (float) fadeRatio);
                mediaPlayer.setVolume(currentVolume, currentVolume);
            }
        }
    }

    protected MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }

    public void pause()
    {
        if (mediaPlayer == null)
            return;

        try {
            mediaPlayer.pause();
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns true once the checks pass, even when start throws and only a log entry is made.
     */
    public boolean play()
    {
        if (mediaPlayer == null)
            return false;

		if (!MusicController.instance().soundEnabled()) {
            return false;
		}

        try
        {
            mediaPlayer.start();

            if (resumePosition > 0) {
                if (resumePosition < mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(resumePosition);
                }

                resumePosition = 0;
            }
        }
        catch (Exception e) {
            Log.d("Storm8", "S8AudioPlayer.start: starting failed", e);
        }

        return true;
    }

    public boolean playing()
    {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.release();
        mediaPlayer = null;
        audioPrepared = false;
    }

    protected final void setAudioPrepared(boolean prepared) { audioPrepared = prepared; }

    protected void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            // The position is read before stopping so that the next play can resume there.
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
        catch (Exception e) {
        }
        // A stopped player cannot start again unprepared, so it is dropped and the next play()
        // prepares a new one.
        release();
    }
}
