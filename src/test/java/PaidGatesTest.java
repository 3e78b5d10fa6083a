import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The payment gates when the charge goes through, by a billing service of the tests. */
public class PaidGatesTest {

    @Test
    public void confirmedChargesAreRecordedAndOpenTheirWay() {
        Phone.start("--appclasspath", "target/test-classes");
        Phone.waitState(-100);
        Phone.press(Phone.SOFT_RIGHT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitState(-102);

        // Activation
        Phone.press(Phone.SELECT);
        Phone.command(Phone.waitCurrent("lantenor.PayForm"), "ok");
        Phone.waitState(-104);
        assertTrue(Phone.isPaid("1"));
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        Phone.waitState(1);

        // Revive after running out of lives: three attempts and lives again, stage restarted;
        // the code then sets fee 1's record to 0.
        Phone.set(Phone.game, "killCount", Integer.valueOf(7));
        Phone.set(Phone.game, "lives", Integer.valueOf(0));
        Phone.waitState(3);
        Phone.waitFor("attemptsLeft", 2);
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.command(Phone.waitCurrent("lantenor.PayForm"), "ok");
        Phone.waitState(1);
        Phone.waitFor("attemptsLeft", 3);
        Phone.waitFor("lives", 3);
        Phone.waitFor("killCount", 0);
        assertTrue(Phone.isPaid("2"));
        assertFalse(Phone.isPaid("1"));

        // Final battle
        Phone.set(Phone.game, "level", Integer.valueOf(6));
        Phone.set(Phone.game, "gameState", Integer.valueOf(0));
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.command(Phone.waitCurrent("lantenor.PayForm"), "ok");
        Phone.waitState(1);
        Phone.waitFor("level", 6);
        assertTrue(Phone.isPaid("3"));
    }
}
