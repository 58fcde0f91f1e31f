import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: the phone. Starts the real GameMidlet once per JVM in MicroEmulator without a window
 * (as its MIDlet manager would), then plays it through MainCanvas.keyPressed.
 */
final class Phone {
	/**
	 * Key codes as MainCanvas.keyPressed takes them.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static MainCanvas canvas;

	/** Starts the MIDlet and returns as soon as its canvas is made, while it shows its splash. */
	static void boot() {
		// Headless.main doesn't return while the MIDlet runs, so it gets its own thread; the 240
		// by 320 screen matches the image that paint draws on.
		new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet" })).start();
		waitFor("the MIDlet's canvas", () -> GameMidlet.instance != null && GameMidlet.instance.canvas != null);
		canvas = GameMidlet.instance.canvas;
	}

	/** Starts the MIDlet, if this JVM hasn't yet, and waits for its main menu. */
	static MainCanvas start() {
		if (canvas == null) {
			boot();
			waitFor("the main menu", () -> phase() == 1);
		}
		return canvas;
	}

	static void press(int... keyCodes) {
		for (int keyCode : keyCodes) canvas.keyPressed(keyCode);
	}

	static byte phase() {
		return (Byte) get(canvas, "phase");
	}

	static MenuScreen menu() {
		return (MenuScreen) get(canvas, "menuScreen");
	}

	static GameScreen game() {
		return (GameScreen) get(canvas, "gameScreen");
	}

	/** Paints the canvas as the phone does, so that a screen that can't draw fails. */
	static void paint() {
		canvas.paint(Image.createImage(240, 320).getGraphics());
	}

	/** From the main menu: moves to item index and fires it. */
	static void choose(int index) {
		// Six menu items wrap, so six DOWN presses reach any index; the assert catches a missing
		// one.
		for (int i = 0; i < 6 && (Integer) get(menu(), "menuIndex") != index; i++) press(DOWN);
		assertEquals(index, get(menu(), "menuIndex"));
		press(FIRE);
	}

	/** From the main menu: starts a level (New Game for 0, else Continue from that saved level) and waits until it plays. */
	static GameScreen play(int level) {
		GameUtil.level = level;
		// New Game always loads level 0, so any other level goes through Continue with
		// GameUtil.level set.
		choose(level == 0 ? 0 : 1);
		waitFor("the level to play", () -> phase() == 3 && (Byte) get(game(), "state") == 1);
		return game();
	}

	/** A level as GameScreen loads it, outside the running game: stepped by the test, one update a call. */
	static GameScreen level(int level) {
		start();
		// Set as Continue would be, so the GameScreen loads GameUtil.level.
		GameUtil.continueGame = true;
		GameUtil.level = level;
		GameScreen game = new GameScreen(canvas);
		while ((Byte) get(game, "state") != 1) game.update(20);
		return game;
	}

	/** The game's save: record 1 of record store "BounceBall". */
	static int[] save() {
		int[] save = new int[2];
		RecordStoreUtil.openStore("BounceBall", true);
		RecordStoreUtil.loadInts(1, save);
		RecordStoreUtil.closeStore();
		return save;
	}

	static void waitFor(String what, java.util.function.BooleanSupplier condition) {
		// Polls every 10 ms for at most 15 seconds, then fails with what was awaited.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Object target, String name) {
		try {
			Method method = target.getClass().getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// Walks up the superclasses so inherited private fields are found too.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
