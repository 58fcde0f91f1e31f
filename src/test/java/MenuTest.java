/*
 * Drives the running MIDlet's main menu by key presses and checks its index, screen state and
 * scroll through private fields. Each screen test returns to state 0.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {
	private MenuScreen menu;

	@Before
	public void atTheMainMenu() {
		Phone.start();
		menu = Phone.menu();
	}

	private int get(String name) {
		// Going through Number reads the field whatever its numeric type.
		return ((Number) Phone.get(menu, name)).intValue();
	}

	@Test
	public void upAndDownMoveOverTheSixItemsAndWrap() {
		Phone.press(Phone.UP);
		assertEquals(5, get("menuIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, get("menuIndex"));
		Phone.press('8');
		assertEquals(1, get("menuIndex"));
		// Two ups from item 1 pass item 0 and wrap to 5.
		Phone.press('2', '2');
		assertEquals(5, get("menuIndex"));
		Phone.press('8');
		assertEquals(0, get("menuIndex"));
	}

	@Test
	public void helpShowsItsScreenUntilTheRightSoftKey() {
		Phone.choose(2);
		assertEquals(1, get("state"));
		Phone.paint();
		Phone.press(Phone.FIRE);
		assertEquals(1, get("state"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, get("state"));
	}

	@Test
	public void aboutScrollsTheCreditLinesWithinThePage() {
		Phone.choose(3);
		assertEquals(2, get("state"));
		Phone.press(Phone.UP);
		assertEquals(0, get("textScroll"));
		for (int i = 0; i < 30; i++) Phone.press(Phone.DOWN);
		// Thirty downs stop at creditLines.length - 10, so the last page stays full.
		assertEquals(menu.creditLines.length - 10, get("textScroll"));
		Phone.paint();
		Phone.press('2');
		assertEquals(menu.creditLines.length - 11, get("textScroll"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, get("state"));
		Phone.choose(3);
		// Reopening About starts the scroll at 0 again.
		assertEquals(0, get("textScroll"));
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void musicSettingTogglesOnFire() {
		boolean before = GameUtil.musicOn;
		Phone.choose(4);
		assertEquals(3, get("state"));
		Phone.press(Phone.FIRE);
		assertEquals(!before, GameUtil.musicOn);
		Phone.paint();
		// Digit '5' toggles the setting as FIRE does.
		Phone.press('5');
		assertEquals(before, GameUtil.musicOn);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, get("state"));
	}
}
