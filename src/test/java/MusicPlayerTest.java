import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A player event restarts the music when it is on and the game isn't paused, and stops it when it is off. */
public class MusicPlayerTest {
	@Test
	public void playerEventsFollowTheMusicSetting() throws Exception {
		GameUtil.musicOn = true;
		GameScreen game = Phone.level(0);
		Player player = game.player;
		assertEquals(Player.STARTED, player.getState());
		// Stopped while paused, the player reaches PREFETCHED; an event must not restart it then.
		game.paused = true;
		player.stop();
		game.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertEquals(Player.PREFETCHED, player.getState());
		game.paused = false;
		// Unpaused with music on, the same event starts it again.
		game.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertEquals(Player.STARTED, player.getState());
		GameUtil.musicOn = false;
		// With music off the event leaves it stopped.
		game.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertEquals(Player.PREFETCHED, player.getState());
	}
}
