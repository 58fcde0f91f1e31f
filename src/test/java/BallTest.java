/*
 * Steps a Ball by hand on levels loaded by Phone.level and reads its private row, col and
 * direction by reflection. It checks where the ball ends, how many moves it counts, and what it
 * changes in the level and game state.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The ball's run, cell by cell: one update a pixel, 15 a cell. */
public class BallTest {
	private static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;

	/**
	 * The ball is new on each call, but the game's level array is shared, so cells changed by one
	 * roll stay changed for the next.
	 */
	private static Ball roll(GameScreen game, int row, int col, int direction, int updates) {
		Ball ball = new Ball(row, col, (byte) direction, game);
		for (int i = 0; i < updates; i++) ball.update(20);
		return ball;
	}

	private static void assertBall(Ball ball, int moves, int row, int col, int direction) {
		assertEquals(moves, ball.moves);
		assertEquals(row, Phone.get(ball, "row"));
		assertEquals(col, Phone.get(ball, "col"));
		assertEquals((byte) direction, Phone.get(ball, "direction"));
	}

	@Test
	public void wallsAndBlocksSendTheBallBack() {
		GameScreen level0 = Phone.level(0), level7 = Phone.level(7);
		assertBall(roll(level0, 1, 4, UP, 5), 1, 0, 4, DOWN);
		assertBall(roll(level0, 7, 5, DOWN, 5), 1, 8, 5, UP);
		assertBall(roll(level0, 5, 1, LEFT, 5), 1, 5, 0, RIGHT);
		assertBall(roll(level0, 5, 8, RIGHT, 9), 1, 5, 9, LEFT);
		assertBall(roll(level7, 3, 7, LEFT, 9), 1, 3, 6, RIGHT);
		assertBall(roll(level7, 3, 5, RIGHT, 5), 1, 3, 6, LEFT);
		// At four updates the ball has neither moved nor turned; the fifth update, as in the case
		// above, brings the bounce and its one move.
		assertBall(roll(level7, 3, 5, RIGHT, 4), 0, 3, 5, RIGHT);
	}

	@Test
	public void deflectorsTurnTheBall() {
		GameScreen game = Phone.level(0);
		int[][] cases = { // cell, from row, from col, direction, turned to
				{ 3, 3, 4, DOWN, RIGHT }, { 4, 3, 4, DOWN, LEFT }, { 5, 3, 4, DOWN, RIGHT }, { 6, 3, 4, DOWN, LEFT },
				{ 3, 5, 4, UP, LEFT }, { 6, 5, 4, UP, RIGHT }, { 5, 4, 3, RIGHT, DOWN }, { 4, 4, 3, RIGHT, UP },
				{ 3, 4, 5, LEFT, UP }, { 6, 4, 5, LEFT, DOWN } };
		for (int[] c : cases) {
			game.level[4][4] = c[0];
			// Fifteen updates leave the ball in its start cell with no move; the sixteenth enters
			// (4, 4), turns it and counts one move.
			assertBall(roll(game, c[1], c[2], c[3], 15), 0, c[1], c[2], c[3]);
			assertBall(roll(game, c[1], c[2], c[3], 16), 1, 4, 4, c[4]);
		}
	}

	@Test
	public void theExitLevelsUpOnlyWithEveryGemTaken() {
		GameScreen game = Phone.level(0);
		roll(game, 4, 3, LEFT, 15);
		assertEquals(2, game.level[4][2]);
		assertEquals(1, game.gemCount);
		// With one gem left, after gemCount went from 2 to 1, rolling down from (6, 5) keeps state
		// at 1; after the second gem the same roll gives 3.
		roll(game, 6, 5, DOWN, 15);
		assertEquals((byte) 1, Phone.get(game, "state"));
		roll(game, 4, 6, RIGHT, 15);
		assertEquals(0, game.gemCount);
		roll(game, 6, 5, DOWN, 15);
		assertEquals((byte) 3, Phone.get(game, "state"));
	}

	@Test
	public void switchesFlipAndChangeTheirLevelsCells() {
		GameScreen game = Phone.level(6);
		roll(game, 3, 5, UP, 15);
		// The switch at (2, 5) flips from 20 to 21 and swaps the fixed deflectors at (4, 1) and
		// (3, 8); a second hit undoes all three.
		assertEquals(21, game.level[2][5]);
		assertEquals(6, game.level[4][1]);
		assertEquals(5, game.level[3][8]);
		roll(game, 3, 5, UP, 15);
		assertEquals(20, game.level[2][5]);
		assertEquals(5, game.level[4][1]);
		assertEquals(6, game.level[3][8]);

		game = Phone.level(7);
		roll(game, 3, 5, UP, 15);
		assertEquals(2, game.level[3][6]);
		roll(game, 3, 5, UP, 15);
		assertEquals(30, game.level[3][6]);

		game = Phone.level(8);
		roll(game, 2, 6, UP, 15);
		assertEquals(21, game.level[1][6]);
		assertEquals(2, game.level[1][2]);
	}
}
