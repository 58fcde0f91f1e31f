/*
 * Wraps one MIDP Player for /music.mid: load creates, realizes and prefetches it and registers
 * this object as its listener, play and stop start or stop it when it exists, and every exception
 * is swallowed. Each player event re-applies GameUtil.musicOn unless paused is set.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 播放声音实现
 */
public class MusicPlayer  implements PlayerListener{

    public boolean paused = false;

    public MainCanvas canvas = null;

    public int currentLevel = 0;

    public int startCount = 0;

    public int mediaTime = 0;

    public Player player = null;

    public MusicPlayer(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final void load() {
        try {
            // If createPlayer throws, player stays null and play and stop do nothing.
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
        } catch (Exception ex) {
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    public final void play() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void playerUpdate(Player player, String event, Object eventData) {
        // Runs for every event type, so the player's running state is brought back in line with
        // musicOn whenever the player reports anything.
        if (!paused) {
            if (GameUtil.musicOn) {
                try {
                    player.start();
                } catch (Exception ex) {
                }
            } else {
                try {
                    player.stop();
                } catch (Exception ex) {
                }
            }
        }
    }



}
