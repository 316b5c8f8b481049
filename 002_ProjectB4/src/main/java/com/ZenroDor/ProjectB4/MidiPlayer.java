/*
 * Wraps a looping MIDI Player loaded from a resource. start plays only when
 * GameCanvas.musicState[0] is nonzero. rewind stops playback and seeks to the beginning. close
 * frees the player.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
    public Player player;
    private Thread thread;
    public MidiPlayer(String src){
        try {
            player =  Manager.createPlayer("0".getClass().getResourceAsStream(src),"audio/midi");
            player.realize();
            // -1 makes the track loop without end.
            player.setLoopCount(-1);
            player.prefetch();
        }catch(Exception e){}
    }
    public void start(){
        if(GameCanvas.musicState[0]==0)return;  //判断是否播放音乐
        try{  
            player.start();
        }catch(Exception e){}
    }
    public void rewind(){  
        try{  
            if(player.getState()==Player.STARTED)
                player.stop();  
            player.setMediaTime(0L);  
        }catch(Exception e){}  
    }
    public void close(){  
        try{  
            if(player.getState()==Player.STARTED)
                player.stop();  
            player.deallocate();  
            player.close();  
            // After close, player is null, so later calls fail inside their try blocks and those
            // exceptions are swallowed.
            player=null;
        }catch(Exception e){
            e.printStackTrace();
        }  
    }
}
