/*
 * Wraps one MIDI Player built from a resource stream and set up to loop without end. play starts
 * it only when the first music flag is nonzero. rewind stops it if it is running and seeks to time
 * 0. release stops, deallocates and closes it. Exceptions in the constructor, play and rewind are
 * caught and ignored.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
    public Player player;
    private Thread playbackThread;

    // initialize with resource path
    public MidiPlayer(String resourcePath) {
        try {
            // A String literal's Class object is used here only to reach getResourceAsStream.
            this.player = Manager.createPlayer("0".getClass().getResourceAsStream(resourcePath), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(-1); // Loop indefinitely
            this.player.prefetch();
        } catch (Exception e) {
        }
    }

    // start playback
    public void play() {
        if (DoomCanvas.MUSIC_STATE[0] == 0) {
            return;
        }
        try {
            this.player.start();
        } catch (Exception e) {
        }
    }

    public void rewind() {
        try {
            // The player ends stopped at time 0, so play must be called again to hear it.
            if(player.getState() == Player.STARTED) {
                this.player.stop();
            }
            this.player.setMediaTime(0);
        } catch (Exception e) {
        }
    }

    // release resources
    public void release() {
        try {
            if (player.getState() == Player.STARTED) {
               player.stop();
            }   
            player.deallocate();
            player.close();
            // After release the player field is null, so this object cannot be played again.
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
