import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Play on stage 1: shots at enemies, hostages and empty slots, the grenade, the shield, the goal,
 * the time-out and the last attempt. Random spawning is held off, and targets are put in slots
 * through the game's own Enemy.spawn.
 */
public class PlayTest {

    @Test
    public void shotsGrenadeShieldGoalAndTimeOut() {
        Phone.startToMenu();
        Phone.playStage1();
        Phone.set(Phone.game, "spawnCooldown", Integer.valueOf(100000));
        Phone.call(Phone.game, "initLevel", Integer.valueOf(1));
        assertEquals(20, Phone.intField("killGoal"));
        assertEquals(1, Phone.intField("mineCount"));

        // A hit enemy scores and counts a kill.
        Phone.place(0, 6, 0, 0, 20, 50);
        Phone.press('7');
        Phone.waitFor("killCount", 1);
        Phone.waitFor("score", 20);
        Phone.waitFor(-1, () -> slot(6));

        // A hit hostage costs a life and its points.
        Phone.place(1, 4, 5, 1, -10, -10);
        Phone.press('5');
        Phone.waitFor("lives", 2);
        Phone.waitFor("score", 10);
        Phone.waitFor("killCount", 1);

        // A shot at an empty slot is a miss and costs the shot's price.
        Phone.press('1');
        Phone.waitFor("missCount", 1);
        Phone.waitFor("score", 8);

        // The grenade clears every occupied slot; with none left, '*' does nothing.
        Phone.place(2, 0, 6, 0, 20, 50);
        Phone.place(3, 3, 4, 0, 20, 50);
        Phone.press(Phone.STAR);
        Phone.waitFor("killCount", 3);
        Phone.waitFor("mineCount", 0);
        Phone.waitFor(-1, () -> slot(0));
        Phone.waitFor(-1, () -> slot(3));
        Phone.press(Phone.STAR);
        assertFalse(((Boolean) Phone.get(Phone.game, "mineActive")).booleanValue());

        // An enemy's shot takes a life, unless '#' is held and the shield is up. Only the first
        // enemyCount (3) enemies are ever moved on.
        Phone.display().keyPressed(Phone.POUND);
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Phone.game, "shieldOn"));
        Phone.place(0, 8, 0, 0, 20, 3);
        Phone.pause(1500);
        assertEquals(2, Phone.intField("lives"));
        Phone.display().keyReleased(Phone.POUND);
        Phone.waitFor(Boolean.FALSE, () -> Phone.get(Phone.game, "shieldOn"));
        Phone.place(1, 7, 0, 0, 20, 3);
        Phone.waitFor("lives", 1);

        // The goal gives the result screen and the next stage's intro and settings.
        Phone.set(Phone.game, "killCount", Integer.valueOf(20));
        Phone.waitState(3);
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Phone.game, "levelComplete"));
        Phone.waitFor("level", 2);
        Phone.press(Phone.SELECT);
        Phone.waitState(0);
        Phone.press(Phone.SELECT);
        Phone.waitState(1);
        Phone.waitFor("killGoal", 25);
        Phone.waitFor("enemyCount", 4);

        // A time-out costs an attempt and offers the revive dialog.
        Phone.set(Phone.game, "elapsedTicks", Integer.valueOf(45 * 10));
        Phone.waitState(3);
        Phone.waitFor(Boolean.FALSE, () -> Phone.get(Phone.game, "levelComplete"));
        Phone.waitFor("attemptsLeft", 2);
        Phone.press(Phone.SELECT);
        Phone.waitState(-400);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        Phone.waitState(-402);
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.waitState(-222);

        // On the last attempt the time-out is game over, and the score is ranked.
        Phone.press(Phone.SELECT);
        Phone.playStage1();
        Phone.set(Phone.game, "score", Integer.valueOf(90));
        Phone.set(Phone.game, "attemptsLeft", Integer.valueOf(1));
        Phone.set(Phone.game, "elapsedTicks", Integer.valueOf(45 * 10));
        Phone.waitState(2);
        Phone.waitState(-222);
        int[] scores = (int[]) Phone.get(Phone.get(Phone.game, "scoreTable"), "scores");
        assertEquals(90, scores[1]);
        Phone.waitFor("rank", 1);
    }

    private static int slot(int slot) {
        return ((int[]) Phone.get(Phone.game, "slotEnemyIndex"))[slot];
    }
}
