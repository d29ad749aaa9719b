/*
 * Plays audio from absolute file paths or app assets and controls each player by an integer
 * handle. A started player is appended to channels, and its position there is the handle returned
 * to callers and recorded in audioIndexes. Stopping or natural completion frees a slot by setting
 * it to null, never removing it, so later handles keep their positions. Completion also reports
 * the handle through delegateVoiceEnd.
 */
package org.telsaren.utilities;

import ae.branorio.TheSira.TheSira;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioHelper {

    /**
     * Slot list indexed by handle; freed slots hold null and stay in place, so the list only
     * grows.
     */
    static ArrayList<MediaPlayerExtent> channels = new ArrayList<MediaPlayerExtent>();

    /**
     * Handles of slots that still hold a player; pauseAll, resumeAll and stopAll walk this list.
     */
    static ArrayList<Integer> audioIndexes = new ArrayList<Integer>();

    /*
     * Plays an audio file. It stores a reference to that audio file, which then can be used to
     * stop/pause/resume the file later.
     */
    public static int playAudio(String dataPath, boolean loop) throws IOException {
        // Create a new media player and set the listeners
        MediaPlayerExtent player = null;
        // Returns -1 when an absolute path names no existing file or when any step throws,
        // releasing the half-built player in both cases.
        try {
            File file = new File(dataPath);
            Log.i("AudioHelper", dataPath);
            player = new MediaPlayerExtent();
            if (dataPath.startsWith("/")) {
                if (!file.exists()) {
                    Log.e("AudioHelper: data NOT FOUND ", dataPath);
                    player.release();
                    return -1;
                }
                player.setDataSource(dataPath);
            }
            else{
                // Paths without a leading slash are read as asset names; the descriptor is closed
                // once the player has its data source.
                AssetFileDescriptor afd = TheSira.getAppContext().getAssets().openFd(dataPath);
                player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null && channels != null ) {
                        // The slot index is found before the player is released, and
                        // delegateVoiceEnd receives it even if the cleanup throws.
                        int index = channels.indexOf(mp);
                        try {
                            mp.reset();
                            mp.release();
                            channels.set(index, null);
                            // Removes by value: indexOf finds where the handle sits, because
                            // remove(int) would treat the handle itself as a position.
                            if(audioIndexes.contains(index))
                                audioIndexes.remove(audioIndexes.indexOf(index));
                        } catch (Exception e) {
                            Log.e("AudioHelper", String.valueOf(e.getMessage()));
                            e.printStackTrace();
                        }
                        delegateVoiceEnd(index);
                    }

                }
            });
            player.prepare();
            player.start();
            player.setLooping(loop);
            channels.add(player);
            audioIndexes.add(channels.indexOf(player));
            // The player was just appended, so size minus one is its handle; with slots 0 and 1
            // already used, the new player gets 2.
            return channels.size()-1;
        } catch (Exception e) {
            Log.e("AudioHelper", String.valueOf(e.getMessage()));
            if (player != null)
                player.release();
            return -1;
        }

    }

    public static void stopAudio(int audioIndex) {

        try {

            // Out-of-range handles, including -1 from a failed playAudio, are ignored.
            if (audioIndex >= channels.size() || audioIndex < 0)
                return;
            MediaPlayer audio = channels.get(audioIndex);
            // A playing or paused player is cleared and released.
            if (audio != null) {
                // Bookkeeping is cleared before stop and release, so the slot is already freed if
                // stopping throws.
                if (channels != null)
                    channels.set(audioIndex, null);
                if(audioIndexes != null) {
                    if(audioIndexes.contains(audioIndex))
                        audioIndexes.remove(audioIndexes.indexOf(audioIndex));
                }
                audio.stop();
                audio.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseAudio(int audioIndex) {
        if (channels != null) {
            try {
                if (audioIndex >= channels.size() || audioIndex < 0)
                    return;
                MediaPlayer audio = channels.get(audioIndex);
                if (audio != null) {
                    audio.pause();
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumeAudio(int audioIndex) {
        if (channels != null) {
            try {
                if (audioIndex >= channels.size() || audioIndex < 0)
                    return;
                MediaPlayerExtent audio = channels.get(audioIndex);
                if (audio != null) {
                    try {
                        // Seeking to the current position before start resumes from where pause
                        // left off; any failure here is dropped without logging.
                        audio.seekTo(audio.getCurrentPosition());
                        audio.start();
                    }
                    catch(Exception e){
                        
                    }
                } else
                    return;                
            } catch (Exception e) {
                Log.i("AudioHelper", String.valueOf(e.getMessage()));
                return;
            }
        }
    }

    public static void setVolume(int audioIndex, float vol) {
        if (channels != null) {
            try {
                if (audioIndex >= channels.size() || audioIndex < 0)
                    return;
                MediaPlayerExtent audio = channels.get(audioIndex);
                if (audio != null) {
                    // The same value goes to both channels and is recorded in the player's
                    // tagVolume for getVolume.
                    audio.setVolume(vol, vol);
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static float getVolume(int audioIndex) {
        try {
            // Out-of-range handles yield 0, while a freed slot or an exception yields 1.
            if (audioIndex >= channels.size() || audioIndex < 0)
                return 0;
            MediaPlayerExtent audio = channels.get(audioIndex);
            if (audio != null) {
                return audio.getVolume();
            } else {
                return 1f;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1f;
        }
    }

    public static void pauseAll(){

        // pauseAudio leaves audioIndexes unchanged, so the live list needs no copy here.
        for(Integer i: audioIndexes)
            pauseAudio(i);

    }



    public static void resumeAll(){

        for(Integer i: audioIndexes)
            resumeAudio(i);

    }


    public static void stopAll(){
        // stopAudio removes entries from audioIndexes, so iterate over a copy
        for(Integer i: new ArrayList<Integer>(audioIndexes))
            stopAudio(i);
    }

    /**
     * Declared native; the completion listener calls it with the handle of a player that finished.
     */
    public static native void delegateVoiceEnd(int audioIndex);

}
