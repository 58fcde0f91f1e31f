/*
 * Boots the shared MIDlet and checks that firing the last main menu item ends it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotNull;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
		// UP from item 0 wraps to the last item, 5.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
	}
}
