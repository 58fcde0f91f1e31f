/*
 * Feeds key codes straight to GameScreen.onKey on levels from Phone.level. It checks the cursor,
 * the deflector cells, the launch state and the run's end, stepping update by hand where needed.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules of setting up a level and of losing it, in GameScreen. */
public class LevelTest {
	private static void key(GameScreen game, int... codes) {
		for (int code : codes) game.onKey((short) code);
	}

	private static void assertCursor(GameScreen game, int row, int col) {
		assertEquals(row, Phone.get(game, "cursorRow"));
		assertEquals(col, Phone.get(game, "cursorCol"));
	}

	@Test
	public void theCursorMovesOnlyOntoOpenCells() {
		GameScreen game = Phone.level(0);
		// Code 2 and digit '8' move down, '4' moves left, '6' right and '2' up; codes 1, 3 and 4
		// here leave the cursor at (1, 4).
		key(game, 1, 3, 4);
		assertCursor(game, 1, 4);
		key(game, 2, 3);
		assertCursor(game, 2, 4);
		key(game, '8', '4');
		assertCursor(game, 3, 3);
		key(game, '6', '2');
		assertCursor(game, 2, 4);
	}

	@Test
	public void fireFlipsTheDeflectorUnderTheCursorButNotTheFixedOnes() {
		GameScreen game = Phone.level(0);
		// Three downs bring the cursor to (4, 4); fire, as code 5 or digit '5', swaps 3 and 4,
		// while 5 and 6 stay put.
		key(game, 2, 2, 2, 5);
		assertEquals(4, game.level[4][4]);
		key(game, '5');
		assertEquals(3, game.level[4][4]);
		game.level[4][4] = 5;
		key(game, 5);
		assertEquals(5, game.level[4][4]);
		game.level[4][4] = 6;
		key(game, 5);
		assertEquals(6, game.level[4][4]);
		key(game, '0');
		game.level[4][4] = 3;
		key(game, 5);
		assertEquals(4, game.level[4][4]);
	}

	@Test
	public void launchingFixesTheDeflectorsOnlyOnTheFifthLevel() {
		GameScreen game = Phone.level(0);
		key(game, '0');
		assertEquals((byte) 2, Phone.get(game, "state"));
		assertEquals(3, game.level[4][4]);
		game = Phone.level(4);
		int[][] before = new int[game.level.length][];
		for (int i = 0; i < before.length; i++) before[i] = game.level[i].clone();
		key(game, '0');
		for (int i = 0; i < before.length; i++) {
			for (int j = 0; j < before[i].length; j++) {
				// On level index 4 the launch turns each 3 into 5 and each 4 into 6, and leaves
				// every other cell as it was.
				int fixed = before[i][j] == 3 ? 5 : before[i][j] == 4 ? 6 : before[i][j];
				assertEquals(fixed, game.level[i][j]);
			}
		}
	}

	@Test
	public void theRunEndsAt999MovesAndKeepsABetterSave() {
		GameScreen game = Phone.level(3);
		GameUtil.level = 5;
		key(game, '0');
		Ball ball = (Ball) Phone.get(game, "ball");
		ball.moves = 998;
		// With update called by hand, 998 moves keep the ball running and 999 ends the run in
		// state 4.
		game.update(20);
		assertEquals((byte) 2, Phone.get(game, "state"));
		ball.moves = 999;
		game.update(20);
		assertEquals((byte) 4, Phone.get(game, "state"));
		assertArrayEquals(new int[] { 0, 0 }, Phone.save());
		assertEquals(5, GameUtil.level);
	}
}
