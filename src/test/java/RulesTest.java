/*
 * Checks single rules apart from play: the persisted score table and flag store, TileSheet's frame
 * layout and anchored drawing, per-stage settings, harsh life losses, practice spawn slots,
 * result-screen digits and PayForm's records. Game-level checks call private methods and set
 * fields on Phone.game by reflection while the game runs, which is why the emulator is started
 * once for the class. Pixel checks paint colour-coded images and read single pixels back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: ranking, flags, sprite sheets, stage settings, harsh hits, records. */
public class RulesTest {

    @BeforeClass
    public static void startEmulator() {
        Phone.start();
        // Past the splash screens, whose game loop would overwrite the states set here.
        Phone.waitState(-100);
    }

    @Test
    public void scoreTableKeepsFiveInOrderWithTiesBelow() {
        ScoreTable table = new ScoreTable("rules-scores");
        // Each score is given with a tag. The second 80 ranks below the 80 already kept, landing
        // at index 2 with tag 77. The 10, lower than the lowest kept score of 60, does not enter
        // the five.
        assertEquals(2, table.addScore(50, 70));
        assertEquals(2, table.addScore(77, 80));
        assertEquals(4, table.addScore(1, 10));
        assertEquals(60, table.lowestScore());
        // A second table under the same name reads the stored record, so the order checked is what
        // persisted.
        ScoreTable nextRun = new ScoreTable("rules-scores");
        nextRun.refreshLabels();
        int[] expected = { 100, 80, 80, 70, 60 };
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], nextRun.scores[i]);
        }
        assertEquals(100, nextRun.tags[1]);
        assertEquals(77, nextRun.tags[2]);
        assertEquals("80   77", nextRun.labels[2]);
    }

    @Test
    public void flagStoreKeepsItsFlagAcrossRuns() {
        // A store never written gives false. A new FlagStore of the same name, opened after close,
        // reads back the saved true.
        FlagStore first = new FlagStore("rules-flag");
        first.open();
        assertFalse(first.loadFlag());
        first.saveFlag(true);
        first.close();
        FlagStore nextRun = new FlagStore("rules-flag");
        nextRun.open();
        assertTrue(nextRun.loadFlag());
        nextRun.close();
    }

    @Test
    public void tileSheetFramesAndAnchors() {
        // A 64x32 sheet of 16x16 frames, each frame filled with its own colour.
        Image sheet = Image.createImage(64, 32);
        Graphics g = sheet.getGraphics();
        // Frame n lies at column n % 4 and row n / 4 and has colour 0x100000 * (n + 1). For
        // example, frame 5 is at 16,16 with colour 0x600000.
        for (int n = 0; n < 8; n++) {
            g.setColor(0x100000 * (n + 1));
            g.fillRect(16 * (n % 4), 16 * (n / 4), 16, 16);
        }
        TileSheet tiles = TileSheet.create(sheet, 0, 0, 64, 32, 16, 16);
        assertEquals(16, tiles.frameX[5]);
        assertEquals(16, tiles.frameY[5]);
        try {
            TileSheet.create(sheet, 0, 0, 64, 32, 16, 12);
            fail("12 does not divide 32");
        } catch (IllegalArgumentException expected) {
        }

        Image screen = Image.createImage(60, 60);
        // Centred on 25,25, the 16-pixel frame 5 spans 17 to 32. So 17,17 takes its colour, while
        // 16,16 stays the new image's white.
        tiles.draw(screen.getGraphics(), 5, 25, 25, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(0x600000, pixel(screen, 17, 17));
        assertEquals(0xffffff, pixel(screen, 16, 16));
        // Anchored right and bottom at 60,60, frame 2 covers 44 to 59 in colour 0x300000.
        tiles.draw(screen.getGraphics(), 2, 60, 60, Graphics.RIGHT | Graphics.BOTTOM);
        assertEquals(0x300000, pixel(screen, 44, 44));
        // frameMap sends index 0 to frame 7, whose colour 0x800000 lands at the top-left anchor.
        tiles.frameMap = new int[] { 7 };
        tiles.draw(screen.getGraphics(), 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(0x800000, pixel(screen, 0, 0));
    }

    @Test
    public void stageSettings() {
        Phone.call(Phone.game, "initBoard");
        Phone.call(Phone.game, "initLevel", Integer.valueOf(-3));
        // Stage -3 is the shooting range: 2 enemies, no time limit, goal 99 and no grenades.
        assertStage(2, 0, 99, 0, 10, 2);
        Phone.call(Phone.game, "initLevel", Integer.valueOf(1));
        assertStage(3, 45, 20, 1, 10, 2);
        // The hard stage raises the speed to 20 and the shot cost to 5.
        Phone.call(Phone.game, "initHardLevel", Integer.valueOf(4));
        assertStage(7, 75, 55, 3, 20, 5);
        // A stage number outside the tables keeps the previous counts.
        Phone.call(Phone.game, "initLevel", Integer.valueOf(7));
        // Enemies, time, goal and grenades keep the hard stage's 7, 75, 55 and 3, but speed and
        // cost are back to 10 and 2.
        assertStage(7, 75, 55, 3, 10, 2);
    }

    @Test
    public void grenadeOnAHostageAndBossShotTakeLivesHarshly() {
        Phone.call(Phone.game, "initBoard");
        Phone.call(Phone.game, "initLevel", Integer.valueOf(6));
        // A cooldown this long keeps new enemies from spawning, so only the placed ones act.
        Phone.set(Phone.game, "spawnCooldown", Integer.valueOf(100000));
        Phone.set(Phone.game, "gameState", Integer.valueOf(1));
        // A grenade that catches a hostage: 3 lives become 2.
        Phone.place(0, 3, 13, 1, 0, 200);
        Phone.press(Phone.STAR);
        Phone.waitFor("lives", 2);
        // A boss shot on 2 lives takes both.
        Phone.place(1, 6, 30, 2, 0, 2);
        Phone.waitState(3);
        Phone.waitFor("lives", 0);
        // Losing the last lives ends the attempt: state 3, 0 lives and 2 attempts left.
        Phone.waitFor("attemptsLeft", 2);
    }

    @Test
    public void practiceStagesSpawnOnlyInTheirLayoutsSlots() {
        // Stage -1's layout has no slots 1 and 7, stage 0's no slot 1: a pick of slot 1 spawns nothing.
        Phone.call(Phone.game, "initBoard");
        Object[] enemies = (Object[]) Phone.get(Phone.game, "enemies");
        for (int i = 0; i < enemies.length; i++) {
            Phone.call(enemies[i], "reset");
        }
        // nextInt() always returns 1, so each slot pick lands on slot 1, which these layouts lack.
        Phone.set(Phone.game, "random", new Random() {
            public int nextInt() {
                return 1;
            }
        });
        for (int stage = -1; stage <= 0; stage++) {
            Phone.call(Phone.game, "initLevel", Integer.valueOf(stage));
            Phone.set(Phone.game, "spawnCooldown", Integer.valueOf(0));
            Phone.set(Phone.game, "gameState", Integer.valueOf(1));
            Phone.pause(500);
            // After half a second of play, slotEnemyIndex[1] is still -1, meaning nothing was put
            // in slot 1.
            assertEquals(-1, ((int[]) Phone.get(Phone.game, "slotEnemyIndex"))[1]);
        }
        // A normal Random is put back so later tests do not spawn into a fixed slot.
        Phone.set(Phone.game, "random", new Random());
    }

    @Test
    public void resultScreenNumbersReadLeftToRight() {
        Phone.set(Phone.game, "gameState", Integer.valueOf(-100));
        // A digit sheet with a colour for each digit, so the numbers drawn can be read back.
        Image digits = Image.createImage(8, 110);
        Graphics g = digits.getGraphics();
        // Digit n is a 10-pixel band of colour 0x10 * (n + 1). There are 11 bands, one more than
        // the ten digits.
        for (int n = 0; n < 11; n++) {
            g.setColor(0x10 * (n + 1));
            g.fillRect(0, 10 * n, 8, 10);
        }
        Phone.set(Phone.get(Phone.game, "numberSprite"), "image", digits);
        Phone.set(Phone.game, "score", Integer.valueOf(120));
        Phone.set(Phone.game, "killCount", Integer.valueOf(12));
        Phone.set(Phone.game, "missCount", Integer.valueOf(3));
        Image screen = Image.createImage(240, 320);
        Phone.call(Phone.game, "paintResultScreen", screen.getGraphics());
        // Score 120, 12 kills, 12 over 15 shots, accuracy 80.
        String[] rows = { "120", "12", "12", "80" };
        for (int row = 0; row < 4; row++) {
            for (int j = 0; j < rows[row].length(); j++) {
                // A row's digits start at x 121 and are 8 pixels apart; the rows start at y 177
                // and are 16 pixels apart.
                assertEquals(0x10 * (rows[row].charAt(j) - '0' + 1), pixel(screen, 121 + 8 * j, 177 + 16 * row));
            }
        }
        // Further along the third row, 142 shows digit 1 and 150 shows digit 5, which is the shot
        // count 15 after the 12 kills.
        assertEquals(0x20, pixel(screen, 142, 209));
        assertEquals(0x60, pixel(screen, 150, 209));
    }

    @Test
    public void payRecordsAndRootUrlList() {
        // Once 150 is recorded as paid for "4", isFinishPay is true for 150 and false for 200.
        Phone.call("lantenor.PayForm", "updatePaidMoney", "4", Integer.valueOf(150));
        assertFalse(((Boolean) Phone.call("lantenor.PayForm", "isFinishPay", "4", Integer.valueOf(200))).booleanValue());
        assertTrue(((Boolean) Phone.call("lantenor.PayForm", "isFinishPay", "4", Integer.valueOf(150))).booleanValue());
        // A record store never written gives an empty string. saveRootUrl stores the whole
        // "|"-separated list as one string.
        assertEquals("", Phone.call("lantenor.PayForm", "loadRootUrls", "rules-urls", Integer.valueOf(3)));
        Phone.call("lantenor.PayForm", "saveRootUrl", "http://a|http://b", "rules-urls", Integer.valueOf(3));
        assertEquals("http://a|http://b", Phone.call("lantenor.PayForm", "loadRootUrls", "rules-urls", Integer.valueOf(3)));
    }

    /**
     * The arguments follow the field order enemyCount, timeLimit, killGoal, mineCount, enemySpeed
     * and shotCost.
     */
    private static void assertStage(int enemies, int time, int goal, int grenades, int speed, int shotCost) {
        assertEquals(enemies, Phone.intField("enemyCount"));
        assertEquals(time, Phone.intField("timeLimit"));
        assertEquals(goal, Phone.intField("killGoal"));
        assertEquals(grenades, Phone.intField("mineCount"));
        assertEquals(speed, Phone.intField("enemySpeed"));
        assertEquals(shotCost, Phone.intField("shotCost"));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so the mask drops alpha and the colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }
}
