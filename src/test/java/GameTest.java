/*
 * Plays the running MIDlet by key presses, from the main menu into levels, the pause menu, the end
 * screens and the save. Play goes on between presses, so tests poll with Phone.waitFor for each
 * phase or state they expect. They also paint where a screen should draw.
 */
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {
	/**
	 * An earlier test may leave the canvas in a level or turn music off, so this brings back the
	 * menu and turns music on again.
	 */
	@Before
	public void atTheMainMenu() {
		Phone.start();
		if (Phone.phase() != 1) {
			Phone.canvas.showMenuScreen();
			Phone.waitFor("the main menu", () -> Phone.phase() == 1);
		}
		GameUtil.musicOn = true;
	}

	private static int state() {
		return (Byte) Phone.get(Phone.game(), "state");
	}

	private static void launch() {
		Phone.press('0');
		assertEquals(2, state());
	}

	@Test
	public void newGameLoadsTheFirstLevel() {
		Phone.choose(0);
		assertEquals(2, Phone.phase());
		Phone.paint();
		Phone.waitFor("the loading screen", () -> Phone.phase() == 3);
		Phone.paint();
		Phone.waitFor("the level", () -> state() == 1);
		GameScreen game = Phone.game();
		assertEquals(0, game.currentLevel);
		assertEquals(2, game.gemCount);
		// A new level puts the cursor at row 1, column 4, and level 0 counts two gems.
		assertEquals(1, Phone.get(game, "cursorRow"));
		assertEquals(4, Phone.get(game, "cursorCol"));
		Phone.paint();
	}

	@Test
	public void continueStartsAtTheSavedLevel() {
		RecordStoreUtil.openStore("BounceBall", true);
		// The save holds two ints, and loadSaveData takes the second, 3, as the level to continue
		// from.
		RecordStoreUtil.saveInts(1, new int[] { 0, 3 });
		RecordStoreUtil.closeStore();
		Phone.call(Phone.canvas, "loadSaveData");
		assertEquals(3, GameUtil.level);
		Phone.choose(1);
		Phone.waitFor("the level", () -> Phone.phase() == 3 && state() == 1);
		assertEquals(3, Phone.game().currentLevel);
		assertEquals(8, Phone.game().gemCount);
	}

	@Test
	public void theBallRunsOnceLaunched() {
		Phone.play(0);
		launch();
		Ball ball = (Ball) Phone.get(Phone.game(), "ball");
		Phone.waitFor("the ball to turn at the deflector", () -> ball.moves >= 1);
		Phone.paint();
	}

	@Test
	public void fireOnTheLevelUpScreenLoadsTheNextLevel() {
		Phone.play(0).showLevelUp();
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the next level", () -> state() == 1);
		assertEquals(1, Phone.game().currentLevel);
	}

	@Test
	public void theLastLevelDoneShowsTheWinScreenThenTheMenu() {
		Phone.play(8).showLevelUp();
		Phone.press(Phone.FIRE);
		assertEquals(5, state());
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> Phone.phase() == 1);
	}

	@Test
	public void nineHundredNinetyNineMovesEndTheRunAndSaveTheLevelReached() {
		Phone.play(0).showLevelUp();
		Phone.press(Phone.FIRE);
		Phone.waitFor("level 2", () -> state() == 1);
		launch();
		((Ball) Phone.get(Phone.game(), "ball")).moves = 999;
		Phone.waitFor("the fail screen", () -> state() == 4);
		Phone.paint();
		assertArrayEquals(new int[] { 0, 1 }, Phone.save());
		assertEquals(1, GameUtil.level);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> Phone.phase() == 1);
	}

	@Test
	public void thePauseMenuResumesRestartsSetsTheSoundAndQuits() {
		GameScreen game = Phone.play(0);
		assertEquals(Player.STARTED, game.player.getState());
		launch();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(game.paused);
		assertTrue(game.player.getState() != Player.STARTED);
		Phone.paint();
		Phone.press(Phone.UP);
		// From index 0, UP wraps to 3, so the pause menu has four items: resume, restart, sound
		// and quit, as the presses below use them.
		assertEquals(3, Phone.get(game, "menuIndex"));
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertFalse(game.paused);
		assertEquals(Player.STARTED, game.player.getState());

		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(0, state());
		Phone.waitFor("the level again", () -> state() == 1);
		launch();
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// FIRE on the sound item leaves music on; RIGHT_SOFT then closes the menu with music off
		// and the player stopped.
		assertTrue(GameUtil.musicOn);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(game.paused);
		assertFalse(GameUtil.musicOn);
		assertTrue(game.player.getState() != Player.STARTED);

		// Quit saves currentLevel, so setting it to 2 shows up in the save as {0, 2}.
		game.currentLevel = 2;
		Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
		assertArrayEquals(new int[] { 0, 2 }, Phone.save());
		Phone.waitFor("the main menu", () -> Phone.phase() == 1);
	}

	@Test
	public void aLevelStartsItsMusicOnlyWhenMusicIsOn() {
		Phone.choose(4);
		// FIRE turns off the music the setup turned on, and RIGHT_SOFT leaves the setting.
		Phone.press(Phone.FIRE, Phone.RIGHT_SOFT);
		assertFalse(GameUtil.musicOn);
		GameScreen game = Phone.play(0);
		assertEquals(Player.PREFETCHED, game.player.getState());
	}
}
