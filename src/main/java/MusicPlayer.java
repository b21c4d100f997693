/*
 * Plays a looping background track chosen by map and short sound effects cut as timed segments
 * from one shared clip. The six-argument constructor starts a worker thread whose run method loads
 * the effect player, starts the intro track, then polls every 10 ms. Each poll stops the current
 * effect segment once its fixed duration has passed and turns the volatile sfxRequest, written by
 * other code, into a seek and start on sfxPlayer. onMapChange is synchronized and swaps
 * trackPlayer through playFile, while the two volume setters apply levels to the players. A media
 * exception during loading or playback clears available, and most methods then do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable, PlayerListener {

    /**
     * Worker running run; only the six-argument constructor creates and starts it.
     */
    private Thread thread;
    /**
     * Cleared by failures in playFile, loadSfxPlayers or the poll loop; only the constructors set
     * it true.
     */
    boolean available;
    private VolumeControl volumeMus;
    private VolumeControl volumeFX;
    /**
     * Current looping background player. It is replaced by playFile and closed before each
     * replacement.
     */
    Player trackPlayer;
    /**
     * Single player over the whole effect clip; each effect is a segment reached by setMediaTime
     * and stopped by the poll loop.
     */
    Player sfxPlayer;
    /**
     * Effect number 1 to 7 requested for the worker, 0 meaning none; volatile so each poll sees
     * writes made on other threads.
     */
    volatile int sfxRequest;
    // sound effect held back until the one currently playing is done
    private int queuedSfx = 0;
    /**
     * Never set true here, so the midi paths and the audio/midi type are used.
     */
    private boolean   useMp3;

    /**
     * Set true by the six-argument constructor, then replaced by the result of loadSfxPlayers;
     * effects play only while it is true.
     */
    private boolean loaded;
    /**
     * Map whose track was last chosen; -2 at construction and -10 just before the intro, neither
     * of which matches a real map.
     */
    private int trackMap;
    private int musicVolume;
    private int sfxVolume;
    // effect segment currently playing (0 = none)
    private int playingSlice = 0;
    // time at which the current effect segment was started
    private long  sliceStartTime  = 0;
    /**
     * Checked once per poll; setting it ends run after the current 10 ms sleep and pass.
     */
    volatile boolean stopRequested  = false;
    /**
     * Arguments of the previous onMapChange call, kept so that leaving certain map and variant
     * pairs forces a track restart.
     */
    private int mapId;
    private int mapVariant;

    /**
     * Starts no thread and loads nothing; loaded stays false, so an instance built this way never
     * plays effects.
     */
    MusicPlayer() {
        available = true;
    }

    /**
     * Always treats media as available, so the else branch that zeroes both volumes is never
     * taken; the first four arguments are not read.
     */
    public MusicPlayer(boolean unusedFlag1, boolean unusedFlag2, int unusedInt1, int unusedInt2, int musicVolume, int sfxVolume) {
        available = true;
        if (available) {

            System.out.println("Media constructor");
            useMp3 = false;
            loaded = true;
            trackMap = -2;
            this.musicVolume = musicVolume;
            this.sfxVolume = sfxVolume;
            // The thread is started before its priority is lowered to 1, the minimum Java thread
            // priority, so the 10 ms polling competes as little as possible with other threads.
            thread = new Thread(this);
            stopRequested = false;
            thread.start();
            thread.setPriority(1);
        } else {
            this.musicVolume = 0;
            this.sfxVolume = 0;
        }
    }

    /**
     * Loads the effect clip, starts the intro music, then polls every 10 ms until stopRequested is set,
     * ending effects and starting requested ones.
     */
    public final void run() {

        // A failed load sets loaded false, so the effect branch later skips every request while
        // the loop keeps running.
        if (loaded) {
            loaded = loadSfxPlayers();
        }
        // A track the game started while the clip was loading is closed before the intro, and a
        // map change of the game waits until the intro is set up.
        synchronized (this) {
            if (trackPlayer != null) trackPlayer.close();
            trackPlayer = null;
            trackMap = -10;
            // Map -1 selects the intro track; trackMap was just set to -10 so this call always
            // differs and plays.
            onMapChange(-1, 0);
        }
        while (!stopRequested) {
            try {
                Thread.sleep(10L);
                // Each segment has a fixed length in milliseconds. For example, slice 4 started at
                // 1000 ms is stopped on the first poll after 1500 ms, so up to about 10 ms late
                // because of the sleep.
                if (playingSlice != 0) {
                    long now = System.currentTimeMillis();
                    // stop the effect once its segment of the shared clip has played
                    boolean sliceEnded = true;
                    switch (playingSlice) {
                        case 1:
                            if (!(now - sliceStartTime > 375)) {
                                sliceEnded = false;
                            }
                            break;
                        case 2:
                            if (!(now - sliceStartTime > 450)) {
                                sliceEnded = false;
                            }
                            break;
                        case 3:
                            if (!(now - sliceStartTime > 320)) {
                                sliceEnded = false;
                            }
                            break;
                        case 4:
                            if (!(now - sliceStartTime > 500)) {
                                sliceEnded = false;
                            }
                            break;
                        case 5:
                            if (!(now - sliceStartTime > 100)) {
                                sliceEnded = false;
                            }
                            break;
                        case 6:
                            if (!(now - sliceStartTime > 1300)) {
                                sliceEnded = false;
                            }
                            break;
                        case 7:
                            if (!(now - sliceStartTime > 2300)) {
                                sliceEnded = false;
                            }
                            break;
                        case 8:
                            if (!(now - sliceStartTime > 500)) {
                                sliceEnded = false;
                            }
                            break;
                        case 9:
                            if (!(now - sliceStartTime > 1100)) {
                                sliceEnded = false;
                            }
                            break;
                    }
                    // Any playingSlice value outside 1 to 9 keeps sliceEnded true and is cleared on the next
                    // poll.
                    if (sliceEnded) {
                        try {
                            // Stop is only issued while the clip is actually playing.
                            if(sfxPlayer.getState() == Player.STARTED) {
                                sfxPlayer.stop();
                            }
                            playingSlice = 0;
                        } catch(Exception exception) {
                            System.out.println(exception.toString());
                        }
                    }
                }
                // Snapshot of the request, taken so the clear after the switch can tell whether a
                // newer request arrived during handling.
                int request = sfxRequest;
                if(sfxRequest != 0 || queuedSfx != 0) {
                    
	            // A queued effect is promoted only when nothing else is requested and no segment
	            // is playing, so it starts after the long segment ends.
	            if(sfxRequest == 0 && queuedSfx != 0 && playingSlice == 0) {
	                    sfxRequest = queuedSfx;
	                    request = sfxRequest;
	                    queuedSfx = 0;
        	    }
                    
                    // With effects muted or the clip not loaded, requests stay pending in
                    // sfxRequest and are retried each poll.
                    if(!available || !loaded || sfxVolume == 0) { continue; }
                    
                    // Segments 6, 7 and 9 are never cut short: a new request is dropped, except
                    // that request 7 during segment 6 or 7 is queued if the queue is empty. Any
                    // other playing segment is stopped, followed by a 10 ms pause before the new
                    // seek.
                    if(playingSlice != 0) {
                        try {
                            if(playingSlice == 6 || playingSlice == 7 || playingSlice == 9) {
                                if(queuedSfx == 0 && sfxRequest == 7 && playingSlice != 9) {
                                    queuedSfx = sfxRequest;
                                }
                                sfxRequest = 0;
                                continue;
                            } else {				
                                if(sfxPlayer.getState() == Player.STARTED) {		
                                    sfxPlayer.stop();	
                                    Thread.sleep(10L);
                                }				
                            }
                        } catch(Exception exception1) {
                            System.out.println(exception1.toString());
                            continue;
                        }
                    }
                    try {
                        // Media times are in microseconds. For example, request 3 seeks to 2057000
                        // µs, about 2.06 s into the clip, and the poll loop stops it after 100 ms.
                        switch(request) {
                            case 1:
                                
                                // Repeating request 1 while its segment plays walks segments 1, 2
                                // and 3. Once segment 3 has played or been stopped, the next
                                // request 1 starts again at segment 1.
                                if(playingSlice == 1 || playingSlice == 2) {
                                    if(playingSlice == 1) {
                                        playingSlice = 2;
                                        sfxPlayer.setMediaTime(585000L);
                                        sliceStartTime = System.currentTimeMillis();
                                        sfxPlayer.start();
                                    } else if(playingSlice == 2) {
                                        playingSlice = 3;
                                        sfxPlayer.setMediaTime(1145000L);
                                        sliceStartTime = System.currentTimeMillis();
                                        sfxPlayer.start();
                                    }
                                } else {
                                    playingSlice = 1;
                                    sfxPlayer.setMediaTime(39000L);
                                    sliceStartTime = System.currentTimeMillis();
                                    sfxPlayer.start();
                                }
                            break;

                            case 2:
                                playingSlice = 4;
                                sfxPlayer.setMediaTime(1511000L);
                                sliceStartTime = System.currentTimeMillis();
                                sfxPlayer.start();
                            break;

                            case 3:
                                playingSlice = 5;
                                sfxPlayer.setMediaTime(2057000L);
                                sliceStartTime = System.currentTimeMillis();
                                sfxPlayer.start();
                            break;

                            case 4:
                                if(playingSlice == 6) {
                                    sfxRequest = 0;
                                } else {
                                    playingSlice = 6;
                                    sfxPlayer.setMediaTime(2252000L);
                                    sliceStartTime = System.currentTimeMillis();
                                    sfxPlayer.start();
                                } 
                            break;

                            case 5:
                                if(playingSlice == 7) {
                                    sfxRequest = 0;
                                } else {
                                    playingSlice = 7;
                                    sfxPlayer.setMediaTime(5000000L);
                                    sliceStartTime = System.currentTimeMillis();
                                    sfxPlayer.start();
                                }
                            break;

                            case 6:
                                if(playingSlice == 8) {
                                    sfxRequest = 0;
                                } else {
                                    playingSlice = 8;
                                    sfxPlayer.setMediaTime(7450000L);
                                    sliceStartTime = System.currentTimeMillis();
                                    sfxPlayer.start();
                                }
                            break;

                            case 7:
                                if(playingSlice == 9) {
                                    sfxRequest = 0;
                                } else {
                                    playingSlice = 9;
                                    sfxPlayer.setMediaTime(3760000L);
                                    sliceStartTime = System.currentTimeMillis();
                                    sfxPlayer.start();
                                }
                            break;
                        }
                        // Clears the request unless the game made a new one while this one was
                        // handled; that one then plays on the next poll.
                        if(sfxRequest == request) sfxRequest = 0;
                    } catch(Exception exception2) {
                        System.out.println(exception2.toString());
                    }
                }
            } catch(Exception exception) {
                // Any exception escaping a pass, including an interrupted sleep, clears available.
                // The loop keeps polling, but every later effect request is skipped.
                available = false;
            }
        }
    }

    /**
     * Because this method is synchronized, a call from the game waits while run holds the lock to
     * close a stray track and start the intro.
     */
    public final synchronized void onMapChange(int map, int variant) {

        System.out.println("MapChange word="+map+"Map ="+variant);

        if(available) {

            try {

                // Forced restarts cover entering and leaving particular map and variant pairs,
                // where the map id alone does not change. For example, going from map 9 variant 3
                // to variant 15 restarts with the boss track; returning to variant 3 is forced
                // because mapId and mapVariant still hold 9 and 15, so the dungeon track resumes.
                boolean forceRestart = false;
                
                if(map == 0 && (variant==58 || variant==68))         forceRestart = true;
                if(map == 9 && variant==15)         forceRestart = true;
                if(map == 10 && variant==17)         forceRestart = true;
                if(map == 11 && variant==28)         forceRestart = true;
                if(mapId == 10 && mapVariant==17)     forceRestart = true;
                if(mapId == 11 && mapVariant==28)     forceRestart = true;
                if(mapId == 9 && mapVariant==15)     forceRestart = true;
                if(mapId == 0 && (mapVariant==58 || mapVariant==68))    forceRestart = true;
                // Map 20 restarts its track on every call, even when the arguments repeat.
                if(map == 20)    forceRestart = true;

                // Map ids with no branch below (2, 13, 18, 19 and others) update trackMap but
                // leave the current track playing.
                if((map != trackMap)||forceRestart) {

                    trackMap = map;

                    // Only the variants tested in these branches change the track; any other
                    // variant of a listed map plays that map's usual track.
                    if(map == -1) {
                        if(useMp3) playFile("/Sound/Mp3/xelda22m.mp3");
                        else   playFile("/Sound/midi/intro.mid");
                    }

                    if(map == 0) {
                        if (variant==58 || variant==68) {
                            playFile("/Sound/midi/Z3 Fairy.mid");
                        } else { 
                            if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                            else   playFile("/Sound/midi/xelda1.mid");
                        }
                    }

                    if(map == 1) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/z3cave.mid");
                    }

                    if(map == 3 || map == 4 || map == 5 || map == 6 || map == 7 || map == 8) {
                        if(useMp3) playFile("/Sound/Mp3/xelda62m.mp3");
                        else   playFile("/Sound/midi/Xelda2.mid");
                    }

                    if(map == 9) {
                        if (variant==15) {
                            playFile("/Sound/midi/Z3-Boss.mid" );
                        } else {
                            if(useMp3) playFile("/Sound/Mp3/xelda62m.mp3");
                            else   playFile("/Sound/midi/Xelda2.mid");
                        }
                    }

                    if(map == 10) {
                        if (variant==17) {
                            playFile("/Sound/midi/Z3-Boss.mid" );
                        } else {
                            if(useMp3) playFile("/Sound/Mp3/xelda62m.mp3");
                            else   playFile("/Sound/midi/Xelda2.mid");
                        }
                    }

                    if(map == 11) {
                        if (variant==28) {
                            playFile("/Sound/midi/Z4 Mini Boss.mid");
                        } else {
                            if(useMp3) playFile("/Sound/Mp3/xelda62m.mp3");
                            else   playFile("/Sound/midi/Z4 Level 3.mid");
                        }
                    }

                    if(map == 12) {
                        playFile("/Sound/midi/Z4 Mini Boss.mid");
                    }       

                    if(map == 14) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/z3cave.mid");
                    }

                    if(map == 15) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/z3cave.mid");
                    }

                    if(map == 16) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/z3cave.mid");
                    }

                    if(map == 17) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/z3cave.mid");
                    }

                    if(map == 20) {
                        if (variant==1) {
                            playFile("/Sound/midi/z3cave.mid");
                        } else if (variant == 3){
                            playFile("/Sound/midi/Z4-Credits.mid");
                        } else {
                            playFile("/Sound/midi/Z3 Final Battle.mid");
                        }
                    }

                    if(map == 100) {
                        if(useMp3) playFile("/Sound/Mp3/xelda12m.mp3");
                        else   playFile("/Sound/midi/Z3 Lost Forest.mid");
                    }
                }
            } catch(Exception e) {}
        }
        // Stored even when media is unavailable or playFile threw, so the forced-restart checks
        // always compare against the last call.
        mapId = map;
        mapVariant=variant;
    }

    /**
     * sfxVolume is stored before sfxPlayer is touched, so a zero level mutes effects in the poll
     * loop even if this returns false. loadSfxPlayers also applies the stored level when the clip
     * loads. The method returns true whether or not the player offers a VolumeControl.
     */
    final boolean setFxVolume(int volume) {
        
        System.out.println("SetFxVolume: "+volume);

        if(available) {
            try {
                sfxVolume = volume;
                volumeFX = (VolumeControl)sfxPlayer.getControl( "VolumeControl" );
                if (volumeFX != null) volumeFX.setLevel( sfxVolume );
                return true;
            } catch(Exception exception) {
                System.out.println(exception.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * A zero level stops the track and a positive level starts it again. With trackPlayer still
     * null, getControl throws and the exception is caught before the level is stored.
     */
    final void setMusicVolume(int volume) {

        System.out.println("SetMusicVolume: "+volume);

        if(available) {
            try {
                volumeMus = null;
                volumeMus = (VolumeControl)trackPlayer.getControl("VolumeControl");
                if(volumeMus != null) {
                    musicVolume = volume;
                    volumeMus.setLevel(musicVolume);
                    if(musicVolume != 0) trackPlayer.start();
                     else {  
                        if ( trackPlayer.getState() == Player.STARTED)   trackPlayer.stop();
                    }
                } else {
                    // Without a VolumeControl the level is only stored, and it decides whether to
                    // start or stop.
                    musicVolume = volume;
                    if(trackPlayer != null) {
                        if(musicVolume > 0) {
                            trackPlayer.start();
                        } else {
                            if(trackPlayer.getState() == Player.STARTED) trackPlayer.stop();
                        }
                    }
                }
            } catch(Exception exception) {
                System.out.println(exception.toString());
            }
        }
    }

    /**
     * Closes and releases the old player before creating the new one, then realizes, sets the
     * level, prefetches and loops. Playback starts only when musicVolume is positive, so a muted
     * game loads the track without playing it.
     */
    private boolean playFile(String strFile) {
        
        System.out.println("playFile");

        if(!available) return false;

        try {
            if(trackPlayer != null) {
                if(trackPlayer.getState() == Player.STARTED) trackPlayer.stop();
                    trackPlayer.removePlayerListener(this);
                    trackPlayer.close();
                    trackPlayer = null;
                    System.gc();
            }
            InputStream inputstream = getClass().getResourceAsStream(strFile);

            if(useMp3) trackPlayer = Manager.createPlayer(inputstream, "audio/mpeg");
            else trackPlayer = Manager.createPlayer(inputstream, "audio/midi");
            trackPlayer.realize();
            trackPlayer.addPlayerListener(this);
            volumeMus = null;
            volumeMus = (VolumeControl)trackPlayer.getControl("VolumeControl");
            if(volumeMus != null) {
                volumeMus.setLevel(musicVolume);
            }
            trackPlayer.prefetch();
            // A loop count of -1 makes the track repeat indefinitely; it is set before start
            // because the loop count cannot be changed on a started player.
            trackPlayer.setLoopCount(-1);
            if(musicVolume > 0) trackPlayer.start();
            return true;
        } catch(Exception exception) {
            System.out.println(exception.toString());
            // A failed track load clears available, which also stops effect requests in the poll
            // loop.
            available = false;
        }
        return false;
    }

    /**
     * Only logs events and changes no state, so effect segments end through the timed checks in
     * run rather than through stop events.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {

            System.out.println("playerUpdate");

            if(!available) {
                return;
            }

            if(event == "started" ) {
            
            if(player == trackPlayer)    System.out.println("Player STARTED");
        else     System.out.println("sfx STARTED");
            }

        if(event == "stopped") System.out.println("Player STOPPED");

        if(event == "volumeChanged") System.out.println("Player VOLUME_CHANGED");
    }

    /**
     * Its result becomes loaded in run. On failure it also clears available, which turns off music
     * as well.
     */
    private boolean loadSfxPlayers() {

        System.out.println("LoadSfxPlayers");

        boolean ret;

        if(!available) return false;

        try {
            InputStream inputstream = getClass().getResourceAsStream("/Sound/Effects.wav");

            try {
                // If the first content type is rejected the clip is opened again for a second
                // attempt, as the first may have read part of the stream.
                sfxPlayer = Manager.createPlayer(inputstream, "audio/x-wav");
            } catch(Exception exception) {
                System.out.println(exception.toString());
                inputstream = getClass().getResourceAsStream("/Sound/Effects.wav");
                sfxPlayer = Manager.createPlayer(inputstream, "audio/wav");
            }
            sfxPlayer.realize();
            sfxPlayer.addPlayerListener(this);
            // Each start plays once from the seek point and does not loop; the poll loop still
            // stops it early at the segment's end.
            sfxPlayer.setLoopCount(1);
            sfxPlayer.prefetch();

            volumeFX = (VolumeControl)sfxPlayer.getControl("VolumeControl");
            if(volumeFX != null) volumeFX.setLevel(sfxVolume);
            ret = true;
        } catch(Exception exception) {
            System.out.println(exception.toString());
            available = false;
            ret = false;
        }
        return ret;
    }
}
