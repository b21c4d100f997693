/*
 * Checks the music thread of canvas.audio. The title starts an intro track, and opening a slot
 * starts a different track player. A rupee pickup queues an effect that the thread takes and plays
 * from slice 4, and the exit command closes the track. Since that thread runs apart from the
 * test's frames, await polls instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    /** Waits up to 5 s for the music thread. */
    private static void await(MusicPlayer music, boolean effectDone) throws InterruptedException {
        // 100 tries of 50 ms give the 5 s limit; on timeout it returns quietly and the assertions
        // that follow fail.
        for (int i = 0; i < 100; i++) {
            // true waits for sfxRequest to fall back to 0, meaning the thread has taken the
            // effect; false waits for a track player in the STARTED state.
            if (effectDone ? music.sfxRequest == 0
                    : music.trackPlayer != null && music.trackPlayer.getState() == Player.STARTED) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void introThenMapTrackThenAnEffectThenStopped() throws Exception {
        Host host = new Host();
        host.frame();
        MusicPlayer music = host.canvas.audio;
        await(music, false);
        assertTrue(music.available);           // the effect clip was created
        Player intro = music.trackPlayer;
        assertEquals(Player.STARTED, intro.getState());

        host.openSlot(0);
        // A different Player object shows the map track replaced the intro.
        assertNotSame(intro, music.trackPlayer);
        assertEquals(Player.STARTED, music.trackPlayer.getState());

        host.canvas.player.posX = 45;          // onto a rupee: the rupee sound
        host.canvas.player.posY = 124;
        host.frame();
        await(music, true);
        assertEquals(0, music.sfxRequest);
        // Host.field makes the declared field readable by reflection.
        assertEquals(4, Host.field(MusicPlayer.class, "playingSlice").get(music));   // its slice plays

        Player track = music.trackPlayer;
        host.command("exitCommand");
        // The Player saved before the command is checked, since trackPlayer itself may change when
        // the music stops.
        assertEquals(Player.CLOSED, track.getState());
    }
}
