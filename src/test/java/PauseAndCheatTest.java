import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause overlay, and the sound prompt's hidden sequence that restarts a stage from a dialog. */
public class PauseAndCheatTest {

    @Test
    public void hiddenSequenceAndPause() {
        Phone.start();
        Phone.waitState(-100);
        // A wrong key restarts the matching.
        Phone.press(Phone.STAR, Phone.POUND, '9', Phone.STAR, Phone.POUND, '1', '2');
        assertFalse(cheatUnlocked());
        Phone.press('3');
        assertTrue(cheatUnlocked());
        Phone.press(Phone.SOFT_LEFT, Phone.SELECT);
        Phone.waitState(-1);

        // '*' in the rescue choice starts the stage, with no payment.
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals(-102, Phone.state());
        Phone.press(Phone.STAR);
        assertEquals(1, Phone.state());

        // Pause: continue, sound off, back to the menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, Phone.state());
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.state());
        Phone.press(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.SELECT);
        assertFalse(((Boolean) Phone.get(Phone.game, "soundEnabled")).booleanValue());
        assertEquals(4, Phone.state());
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(-2, Phone.state());

        // '*' in the revive dialog restarts the stage with full attempts.
        Phone.set(Phone.game, "gameState", Integer.valueOf(1));
        Phone.set(Phone.game, "attemptsLeft", Integer.valueOf(3));
        Phone.set(Phone.game, "elapsedTicks", Integer.valueOf(45 * 10));
        Phone.waitState(3);
        Phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(-401, Phone.state());
        Phone.press(Phone.STAR);
        assertEquals(1, Phone.state());
        assertEquals(3, Phone.intField("attemptsLeft"));
    }

    private static boolean cheatUnlocked() {
        return ((Boolean) Phone.get(Phone.game, "cheatUnlocked")).booleanValue();
    }
}
