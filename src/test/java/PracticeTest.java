
/*
 * Unlocks practice by playing stage 1, then walks the practice menus by key presses and waits on
 * the game's gameState, level and counters. The coach ground loop clears stages -2 to 0 in turn by
 * writing each stage's goal into killCount. The shooting range at level -3 is checked for no time
 * limit and a kill goal of 99.
 */
import org.junit.Test;

/** Practice, once unlocked: the coach ground's stages -2, -1 and 0 in turn, and the shooting range. */
public class PracticeTest {

    @Test
    public void coachGroundAndShootingRange() {
        Phone.startToMenu();
        Phone.playStage1();
        // gameState -1 is the main menu, where one right press brings menuIndex to 1.
        Phone.set(Phone.game, "gameState", Integer.valueOf(-1));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("menuIndex", 1);
        Phone.press(Phone.SELECT);
        Phone.waitState(-3);

        Phone.press(Phone.SELECT);
        Phone.waitState(0);
        Phone.waitFor("level", -2);
        Phone.press(Phone.SELECT);
        Phone.waitState(1);
        Phone.waitFor("mineCount", 0);
        int[] goals = { 20, 30, 40 };
        for (int stage = -2; stage <= 0; stage++) {
            Phone.waitFor("level", stage);
            Phone.waitFor("killGoal", goals[stage + 2]);
            // killCount equal to killGoal ends the stage without any shooting. goals[stage + 2]
            // maps -2, -1 and 0 to 20, 30 and 40.
            Phone.set(Phone.game, "killCount", Integer.valueOf(goals[stage + 2]));
            Phone.waitState(3);
            Phone.waitFor("level", stage + 1);
            Phone.press(Phone.SELECT);
            if (stage < 0) {
                Phone.waitState(0);
                Phone.press(Phone.SELECT);
                Phone.waitState(1);
            }
        }
        // Stage 0 cleared leads back to the title.
        Phone.waitState(-2);

        Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        Phone.waitState(0);
        Phone.waitFor("level", -3);
        Phone.press(Phone.SELECT);
        Phone.waitState(1);
        Phone.waitFor("timeLimit", 0);
        Phone.waitFor("killGoal", 99);

        // The training menu's last item goes back to the main menu.
        Phone.set(Phone.game, "gameState", Integer.valueOf(-3));
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        Phone.waitState(-1);
    }
}
