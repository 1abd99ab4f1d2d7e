package com.belratix.base.controllers;

import android.content.SharedPreferences;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music: the game's own looping track, or the player's playlist of songs from the
 * device (kept in the preferences). It follows the music setting of the player.
 */
public class MusicController {
    private static MusicController instance;

    private final S8ResourceMediaPlayer gameMusic;
    private final S8iPodMediaPlayer songPlayer = new S8iPodMediaPlayer();
    private S8MediaPlayer current;
    private SongCollection playlist;
    public SongInfo nowPlaying;
    private boolean musicOn;

    /** One song of the device's media store. */
    public static class SongInfo {
        public long audioId;

        public SongInfo(long audioId) {
            this.audioId = audioId;
        }
    }

    public static class SongCollection {
        private final List<SongInfo> songs = new ArrayList<SongInfo>();

        public List<SongInfo> getSongs() {
            return songs;
        }
    }

    public static synchronized MusicController instance() {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    private MusicController() {
        RootAppBase app = RootAppBase.instance();
        gameMusic = new S8ResourceMediaPlayer(app.getResources().getIdentifier("background_music", "raw", app.getPackageName()));
        current = gameMusic;
    }

    public boolean soundEnabled() {
        UserInfo userInfo = GameContext.instance().userInfo;
        return userInfo != null && userInfo.isMusicSoundEnabled;
    }

    /** Starts or stops the music to match the setting. */
    public void syncMusicSettings() {
        if (soundEnabled()) {
            if (!musicOn) {
                musicOn = current.play();
                current.fadeInIn(1.0);
            }
        } else if (musicOn) {
            current.pause();
            musicOn = false;
        }
    }

    /** Run every second by the game loop: keeps the music in step with the setting and runs fades. */
    public void checkAudioStatus() {
        current.handleFrame(1.0);
        syncMusicSettings();
    }

    public void ipodItemHasChanged(SongInfo song) {
        nowPlaying = song;
    }

    /** Plays the player's songs instead of the game music; an empty list goes back to the game music. */
    private void setPlaylist(SongCollection songs, boolean shuffle) {
        current.stop();
        musicOn = false;
        playlist = songs == null || songs.getSongs().isEmpty() ? null : songs;
        songPlayer.setShuffle(shuffle);
        if (playlist != null) {
            songPlayer.setQueue(playlist);
        }
        current = playlist != null ? songPlayer : gameMusic;
        syncMusicSettings();
    }

    public void loadPlaylistFromDisk() {
        SharedPreferences preferences = RootAppBase.instance().preferences;
        SongCollection songs = new SongCollection();
        for (String id : preferences.getString("musicPlaylist", "").split(",")) {
            if (!id.isEmpty()) {
                songs.getSongs().add(new SongInfo(Long.parseLong(id)));
            }
        }
        setPlaylist(songs, preferences.getBoolean("musicShuffle", false));
    }

    public void savePlaylistToDisk() {
        StringBuilder ids = new StringBuilder();
        if (playlist != null) {
            for (SongInfo song : playlist.getSongs()) {
                ids.append(ids.length() > 0 ? "," : "").append(song.audioId);
            }
        }
        RootAppBase.instance().preferences.edit().putString("musicPlaylist", ids.toString())
                .putBoolean("musicShuffle", songPlayer.shuffle()).apply();
    }

    public void releaseResource() {
        current.stop();
        musicOn = false;
        gameMusic.release();
        songPlayer.release();
    }
}
