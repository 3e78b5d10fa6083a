import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        Phone.set(Phone.game, "spawnCooldown", Integer.valueOf(100000));
        Phone.set(Phone.game, "level", Integer.valueOf(6));
        Phone.set(Phone.game, "gameState", Integer.valueOf(0));
        Phone.press(Phone.SELECT);
        assertEquals(-201, Phone.state());
        Phone.press(Phone.SELECT);
        assertEquals(-202, Phone.state());
        Phone.paid("3");
        Phone.press(Phone.SELECT);
        Phone.waitState(1);

        // The boss takes three hits, then counts one kill.
        Object boss = Phone.place(0, 7, 30, 2, 100, 60);
        Phone.press('8', '8');
        assertEquals(0, Phone.intField("killCount"));
        Phone.press('8');
        Phone.pause(1000);
        assertEquals(1, Phone.intField("killCount"));
        assertEquals(100, Phone.intField("score"));
        assertFalse(((Boolean) Phone.get(boss, "active")).booleanValue());

        // The goal starts the closing explosion, then the ending text and the win screen.
        Phone.set(Phone.game, "killCount", Integer.valueOf(50));
        Phone.pause(300);
        assertTrue(((Boolean) Phone.get(Phone.game, "finalStage")).booleanValue());
        Phone.waitState(0);
        assertTrue(((Boolean) Phone.get(Phone.game, "stageCleared")).booleanValue());
        Phone.press(Phone.SELECT);
        assertTrue(Phone.intField("introStep") >= 320);
        Phone.press(Phone.SELECT);
        assertEquals(-300, Phone.state());
        RecordStore crazy = RecordStore.openRecordStore("crazy", false);
        assertEquals(1, crazy.getRecord(1)[0]);
        crazy.closeRecordStore();
        Phone.press(Phone.SELECT);
        assertEquals(-222, Phone.state());
        assertEquals(100, ((int[]) Phone.get(Phone.get(Phone.game, "scoreTable"), "scores"))[0]);

        // A new run keeps hard mode, and it starts with initHardLevel's settings.
        Object lastRun = Phone.game;
        Phone.call(MIDletBridge.getCurrentMIDlet(), "startApp");
        for (int i = 0; i < 50 && Phone.current() == lastRun; i++) {
            Phone.pause(100);
        }
        Phone.game = Phone.waitCurrent("GameCanvas");
        assertTrue(((Boolean) Phone.get(Phone.game, "crazyUnlocked")).booleanValue());
        Phone.set(Phone.game, "gameState", Integer.valueOf(-1));
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, Phone.intField("menuIndex"));
        Phone.press(Phone.SELECT);
        assertEquals(0, Phone.state());
        assertEquals(20, Phone.intField("enemySpeed"));
        assertEquals(5, Phone.intField("shotCost"));
        assertEquals(30, Phone.intField("killGoal"));
        assertEquals(55, Phone.intField("timeLimit"));
    }
}
