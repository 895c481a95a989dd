/*
 * Plays one audio clip at a time through a single static MediaPlayer. Each call releases any
 * earlier player before creating a new one, and the player is released again when the clip
 * finishes or errors.
 */
package com.dravilin.essentialword;

import android.media.MediaPlayer;
import android.util.Log;

public class PlayAudioManager {
    public static final String TAG = "PlayAudioManager";
    private static MediaPlayer mediaPlayer;

    /**
     * setDataSource and the synchronous prepare() throw on a bad path or unreadable file; by then
     * the previous player is already released.
     */
    public static void playAudio (String path) throws Exception{
        killMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                killMediaPlayer();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                killMediaPlayer();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards.
                return true;
            }
        });
    }

    /**
     * Setting the field to null after release makes repeated calls do nothing.
     */
    public static void killMediaPlayer() {
        if(mediaPlayer!=null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            }catch (Exception e){
                Log.e(TAG, e.getMessage()+"");
            }
        }
    }
}
