package com.ZenroDor.ProjectB4;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 循环播放一首 MIDI 音乐. A track that can't be loaded or played stays silent.
 */
class MusicPlayer {
    Player player;

    MusicPlayer(String path){
        try{
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            player.prefetch();
        }
        catch(Exception e){
        }
    }

    /**
     * Plays only while the music is on (musicState[0] is 1).
     */
    void play(){
        if(GameCanvas.musicState[0] != 1)
            return;
        try{
            player.start();
        }
        catch(Exception e){
        }
    }

    void stop(){
        try{
            player.stop();
        }
        catch(Exception e){
        }
    }
}
