/*
 * Plays a queue of songs from the device music library, each looked up by audioId under
 * MediaStore's external audio URI. This object is its own prepared and completion listener. play
 * prepares the current song when it is not ready, and onPrepared marks it ready and calls play
 * again to start it and tell MusicController which song is on. onCompletion advances the index and
 * prepares the next song. With shuffle on, the queue list is reordered in place when a queue is
 * set, when the index wraps to 0, or through shufflePlaylistIfNeeded.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

class S8iPodMediaPlayer extends S8MediaPlayer
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    private List<MusicController.SongInfo> songs;
    private int currentSongIndex;
    private boolean shuffle;
    /**
     * A positive value is used once as the next shuffle seed; lastRandomSeedUsed records the seed
     * of the last shuffle.
     */
    private long nextRandomSeedToUse;
    private long lastRandomSeedUsed;

    public S8iPodMediaPlayer() 
    {
    }

    /* Functions generic for all ipod player */
    private void prepareDataSource() {
        // With no queue there is nothing to prepare, and the player stays as it is.
        if (songs == null || songs.isEmpty()) {
            return;
        }

        MusicController.SongInfo songInfo = songs.get(currentSongIndex);
        Uri contentUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                songInfo.audioId
        );
        MediaPlayer mediaPlayer = prepareMediaPlayer();

		try {
			// reset returns the player to idle, so a new source can be set even after a song has
			// finished or been prepared.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(
					((RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE)).getApplicationContext(),
					contentUri);
			mediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			Log.d("Storm8", this.getClass().getSimpleName() + ".prepareDataSource: failed to prepare music", e);
		}
    }


    private void setQueueWithSongs(List<MusicController.SongInfo> songs, int currentIndex) {
        setResumePosition(0);

        if (songs == null || songs.isEmpty()) {
            this.songs = null;
            currentSongIndex = 0;
        } else {
            // Example with 5 songs and currentIndex 0: a playing queue gets index 4, and the next
            // completion wraps it to 0, which also reshuffles when shuffle is on.
            this.songs = songs;
            // While a song plays, the new queue takes effect when that song completes, whose
            // completion steps the index on to currentIndex.
            currentSongIndex = playing() ? (currentIndex + songs.size() - 1) % songs.size() : currentIndex;

            if (!playing()) {
                prepareDataSource();
            }
        }
    }

    /**
     * While the queue is not empty, audioPrepared stays true as the next song prepares, and
     * onPrepared then starts it.
     */
    public void onCompletion(MediaPlayer mp)
    {
        if (songs == null || songs.isEmpty()) {
            //no song to play, just reset the player
            mp.reset();
            setAudioPrepared(false);
            return;
        }

        currentSongIndex = (currentSongIndex + 1) % songs.size();
        if (currentSongIndex == 0 && shuffle) {
            Collections.shuffle(songs);
        }

        prepareDataSource();
    }

    public void onPrepared(MediaPlayer mp) {
        // Called after each prepareAsync; play now sees the audio as ready and starts it.
        setAudioPrepared(true);
        play();
    }

    public boolean play() {
        prepareMediaPlayer();

        if (!audioPrepared()) {
            Log.d("Storm8", "S8iPodMediaPlayer.play: prepare data source");
            prepareDataSource();
            return true;
        }

        Log.d("Storm8", "S8iPodMediaPlayer.play: play");
        boolean playing = super.play();

        if (playing && songs != null && !songs.isEmpty()) {
            // Wraps an index that is out of range, which keeps the get below within the list.
            currentSongIndex %= songs.size();
            MusicController.instance().ipodItemHasChanged(songs.get(currentSongIndex));
        }

        return playing;
    }

    /* Prepare media player */
    protected MediaPlayer prepareMediaPlayer() {
        MediaPlayer mediaPlayer = mediaPlayer();

        // Only a newly created player gets this object as its listeners; an existing one is kept
        // as it is.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            setMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;
    }

    /* Set the queue from a song collection */
    public void setQueue(MusicController.SongCollection songCollection) {
        List<MusicController.SongInfo> songs = songCollection.getSongs();

        // An empty or null collection leaves the current queue untouched.
        if (songs != null && !songs.isEmpty()) {
            if (shuffle()) {
                Collections.shuffle(songs);
            }

            setQueueWithSongs(songs, 0);
        }
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean shuffle() {
        return shuffle;
    }

    public void shufflePlaylistIfNeeded() {
        // Does nothing unless shuffle is on and a queue exists. The same seed applied to the same
        // starting order gives the same new order, which lastRandomSeedUsed makes possible.
        if (shuffle && songs != null) {
            if (nextRandomSeedToUse > 0) {
                lastRandomSeedUsed = nextRandomSeedToUse;
                nextRandomSeedToUse = 0;
            } else {
                lastRandomSeedUsed = System.currentTimeMillis();
            }

            Collections.shuffle(songs, new Random(lastRandomSeedUsed));
        }
    }
}
