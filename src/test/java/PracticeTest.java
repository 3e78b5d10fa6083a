import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Practice, once unlocked: the coach ground's stages -2, -1 and 0 in turn, and the shooting range. */
public class PracticeTest {

    @Test
    public void coachGroundAndShootingRange() {
        Phone.startToMenu();
        Phone.playStage1();
        Phone.set(Phone.game, "gameState", Integer.valueOf(-1));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.intField("menuIndex"));
        Phone.press(Phone.SELECT);
        assertEquals(-3, Phone.state());

        Phone.press(Phone.SELECT);
        assertEquals(0, Phone.state());
        assertEquals(-2, Phone.intField("level"));
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.state());
        assertEquals(0, Phone.intField("mineCount"));
        int[] goals = { 20, 30, 40 };
        for (int stage = -2; stage <= 0; stage++) {
            assertEquals(stage, Phone.intField("level"));
            assertEquals(goals[stage + 2], Phone.intField("killGoal"));
            Phone.set(Phone.game, "killCount", Integer.valueOf(goals[stage + 2]));
            Phone.waitState(3);
            assertEquals(stage + 1, Phone.intField("level"));
            Phone.press(Phone.SELECT);
            if (stage < 0) {
                assertEquals(0, Phone.state());
                Phone.press(Phone.SELECT);
                assertEquals(1, Phone.state());
            }
        }
        // Stage 0 cleared leads back to the title.
        assertEquals(-2, Phone.state());

        Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(0, Phone.state());
        assertEquals(-3, Phone.intField("level"));
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.state());
        assertEquals(0, Phone.intField("timeLimit"));
        assertEquals(99, Phone.intField("killGoal"));

        // The training menu's last item goes back to the main menu.
        Phone.set(Phone.game, "gameState", Integer.valueOf(-3));
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertEquals(-1, Phone.state());
    }
}
