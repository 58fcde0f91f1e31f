/*
 * Boots a new MIDlet and follows it from the splash to the main menu, then reads the save it
 * wrote.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest {
	@Test
	public void showsTheSplashWritesTheFirstSaveAndReachesTheMenu() throws Exception {
		Phone.boot();
		assertNotNull(Phone.get(Phone.canvas, "logoImage"));
		Phone.waitFor("the screen's size", () -> GameUtil.screenWidth != 0);
		assertEquals(0, Phone.phase());
		assertEquals(240, GameUtil.screenWidth);
		// centerY is half the 320-pixel height that boot sets.
		assertEquals(160, GameUtil.centerY);
		Phone.paint();
		Phone.waitFor("the main menu", () -> Phone.phase() == 1);

		RecordStore store = RecordStore.openRecordStore("BounceBall", false);
		// The first save is eight zero bytes in record 1.
		assertArrayEquals(new byte[8], store.getRecord(1));
		store.closeRecordStore();
		Phone.paint();
	}
}
