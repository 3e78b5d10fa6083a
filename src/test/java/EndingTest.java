/*
 * Runs stage 6 from its intro through the final-battle gate, a boss fight and the ending to the
 * win screen, then restarts the MIDlet on the same RMS to check that hard mode stays unlocked. Fee
 * 3 is recorded as paid before the gate, so play starts without the purchase form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Stage 6: the final choice, the boss, the ending, and hard mode unlocked for later runs. */
public class EndingTest {

    @Test
    public void bossEndingAndHardMode() throws Exception {
        Phone.startToMenu();
        Phone.playStage1();
        // A large cooldown holds off random spawns, so only the placed boss is in play.
        Phone.set(Phone.game, "spawnCooldown", Integer.valueOf(100000));
        Phone.set(Phone.game, "level", Integer.valueOf(6));
        Phone.set(Phone.game, "gameState", Integer.valueOf(0));
        Phone.press(Phone.SELECT);
        Phone.waitState(-201);
        Phone.press(Phone.SELECT);
        Phone.waitState(-202);
        Phone.paid("3");
        Phone.press(Phone.SELECT);
        Phone.waitState(1);

        // The boss takes three hits, then counts one kill.
        Object boss = Phone.place(0, 7, 30, 2, 100, 60);
        // Key '8' aims at slot 7, as in PlayTest ('7' hits slot 6), so two shots leave the boss
        // standing with no kill counted.
        Phone.press('8', '8');
        assertEquals(0, Phone.intField("killCount"));
        Phone.press('8');
        Phone.waitFor("killCount", 1);
        Phone.waitFor("score", 100);
        Phone.waitFor(Boolean.FALSE, () -> Phone.get(boss, "active"));

        // The goal starts the closing explosion, then the ending text and the win screen.
        Phone.set(Phone.game, "killCount", Integer.valueOf(50));
        // A kill count of 50 meets the goal and sets finalStage, so the ending runs from here.
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Phone.game, "finalStage"));
        Phone.waitState(0);
        assertTrue(((Boolean) Phone.get(Phone.game, "stageCleared")).booleanValue());
        Phone.press(Phone.SELECT);
        Phone.waitFor(Boolean.TRUE, () -> Phone.intField("introStep") >= 320);
        Phone.press(Phone.SELECT);
        Phone.waitState(-300);
        // Record 1 of the "crazy" store holds 1 once the win screen is reached; the new run below
        // reads it as hard mode unlocked.
        RecordStore crazy = RecordStore.openRecordStore("crazy", false);
        assertEquals(1, crazy.getRecord(1)[0]);
        crazy.closeRecordStore();
        Phone.press(Phone.SELECT);
        Phone.waitState(-222);
        assertEquals(100, ((int[]) Phone.get(Phone.get(Phone.game, "scoreTable"), "scores"))[0]);

        // A new run keeps hard mode, and it starts with initHardLevel's settings.
        Object lastRun = Phone.game;
        Phone.call(MIDletBridge.getCurrentMIDlet(), "startApp");
        // Waits up to five seconds for the old canvas to be replaced, so the waitCurrent below
        // can't return the previous run's canvas.
        for (int i = 0; i < 50 && Phone.current() == lastRun; i++) {
            Phone.pause(100);
        }
        Phone.game = Phone.waitCurrent("GameCanvas");
        assertTrue(((Boolean) Phone.get(Phone.game, "crazyUnlocked")).booleanValue());
        Phone.toMenu();
        // Two presses right land on menuIndex 2, and the run started from there is checked against
        // initHardLevel's values.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("menuIndex", 2);
        Phone.press(Phone.SELECT);
        Phone.waitState(0);
        Phone.waitFor("enemySpeed", 20);
        Phone.waitFor("shotCost", 5);
        Phone.waitFor("killGoal", 30);
        Phone.waitFor("timeLimit", 55);
    }
}
