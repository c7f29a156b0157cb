/*
 * Plays a bundled asset file through one shared MediaPlayer reached via getInstance. playAsset
 * returns the player to its idle state, points it at the asset's bytes inside the package,
 * prepares synchronously on the calling thread and then starts playback; any failure is printed
 * and playback is skipped.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class AudioPlayer {

    public static AudioPlayer instance;

    /**
     * Created in the constructor and reused by every playAsset call, so starting a new asset stops
     * whatever was playing.
     */
    public MediaPlayer playerA;

    public MediaPlayer playerB;

    public MediaPlayer.OnPreparedListener listenerA = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            getPlayerA(AudioPlayer.this).start();
        }
    };

    public MediaPlayer.OnPreparedListener listenerB = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            getPlayerB(AudioPlayer.this).start();
        }
    };

    public static MediaPlayer getPlayerA(AudioPlayer player) {
        return player.playerA;
    }

    public static MediaPlayer getPlayerB(AudioPlayer player) {
        return player.playerB;
    }

    public static AudioPlayer getInstance()
    {
        if(instance == null) {
            instance = new AudioPlayer();
        }

        return instance;
    }

    public AudioPlayer() {
        this.playerA = new MediaPlayer();
    }

    public void playAsset(Context context, String filename) {

        try {
            // reset is needed before setDataSource because a player that has already played or
            // failed only accepts a new source from the idle state.
            playerA.reset();
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(filename);
            try {
                // The descriptor covers the whole package file, so the start offset and length
                // pick out just this asset.
                playerA.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                // Closing is allowed once setDataSource has returned, or has failed.
                assetFileDescriptor.close();
            }
            playerA.prepare();
            playerA.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
