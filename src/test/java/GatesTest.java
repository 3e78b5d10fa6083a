import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The three payment gates with the billing stand-in, which refuses every charge. */
public class GatesTest {

    @Test
    public void unpaidGatesKeepTheDialogAndAPaidActivationGoesOn() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Phone.waitState(-102);

        // Rescue now: the purchase form; OK gets the stand-in's refusal, Back likewise.
        Phone.press(Phone.SELECT);
        Displayable form = Phone.waitCurrent("lantenor.PayForm");
        assertEquals("正版激活，马上营救！", form.getTitle());
        Phone.command(form, "ok");
        Phone.waitCurrent("GameCanvas");
        Phone.waitState(-102);
        assertFalse(Phone.isPaid("1"));
        Phone.press(Phone.SELECT);
        Phone.command(Phone.waitCurrent("lantenor.PayForm"), "back");
        Phone.waitCurrent("GameCanvas");
        Phone.waitState(-102);

        // Already paid: straight on, and practice is unlocked and kept in RMS.
        Phone.paid("1");
        Phone.press(Phone.SELECT);
        Phone.waitState(-104);
        assertSame(Phone.game, Phone.current());
        Phone.press(Phone.SELECT);
        Phone.waitState(-105);
        RecordStore exercise = RecordStore.openRecordStore("exercise", false);
        assertEquals(1, exercise.getRecord(1)[0]);
        exercise.closeRecordStore();
        Phone.press(Phone.SELECT);
        Phone.waitState(-106);
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.waitState(1);

        // Revive after a time-out: the refusal keeps the revive dialog, and fee 1 is set to 0.
        Phone.set(Phone.game, "elapsedTicks", Integer.valueOf(45 * 10));
        Phone.waitState(3);
        Phone.press(Phone.SELECT);
        Phone.waitState(-400);
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.command(Phone.waitCurrent("lantenor.PayForm"), "ok");
        Phone.waitCurrent("GameCanvas");
        Phone.waitState(-401);
        assertFalse(Phone.isPaid("1"));
        Phone.waitFor("attemptsLeft", 2);

        // Final battle: fee 3, refused the same way.
        Phone.set(Phone.game, "level", Integer.valueOf(6));
        Phone.set(Phone.game, "gameState", Integer.valueOf(0));
        Phone.press(Phone.SELECT);
        Phone.waitState(-201);
        Phone.press(Phone.SELECT, Phone.SELECT);
        Displayable finalForm = Phone.waitCurrent("lantenor.PayForm");
        assertEquals("与敌人进行最终的决战！", finalForm.getTitle());
        Phone.command(finalForm, "ok");
        Phone.waitCurrent("GameCanvas");
        Phone.waitState(-202);
        assertTrue(!Phone.isPaid("3"));
    }
}
