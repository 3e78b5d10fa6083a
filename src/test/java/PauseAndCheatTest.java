import static org.junit.Assert.assertFalse;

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
        Phone.waitFor(Boolean.TRUE, PauseAndCheatTest::cheatUnlocked);
        Phone.press(Phone.SOFT_LEFT, Phone.SELECT);
        Phone.waitState(-1);

        // '*' in the rescue choice starts the stage, with no payment.
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitState(-102);
        Phone.press(Phone.STAR);
        Phone.waitState(1);

        // Pause: continue, sound off, back to the menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(4);
        Phone.press(Phone.SELECT);
        Phone.waitState(1);
        Phone.press(Phone.SOFT_RIGHT, Phone.RIGHT, Phone.SELECT);
        Phone.waitFor(Boolean.FALSE, () -> Phone.get(Phone.game, "soundEnabled"));
        Phone.waitState(4);
        Phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.waitState(-2);

        // '*' in the revive dialog restarts the stage with full attempts.
        Phone.set(Phone.game, "gameState", Integer.valueOf(1));
        Phone.set(Phone.game, "attemptsLeft", Integer.valueOf(3));
        Phone.set(Phone.game, "elapsedTicks", Integer.valueOf(45 * 10));
        Phone.waitState(3);
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.waitState(-401);
        Phone.press(Phone.STAR);
        Phone.waitState(1);
        Phone.waitFor("attemptsLeft", 3);
    }

    private static boolean cheatUnlocked() {
        return ((Boolean) Phone.get(Phone.game, "cheatUnlocked")).booleanValue();
    }
}
