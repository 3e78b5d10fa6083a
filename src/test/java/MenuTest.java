import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, the main menu and its screens: help, about and ranking. */
public class MenuTest {

    @Test
    public void startGoesThroughSplashAndSoundPromptToTheMenuAndItsScreens() {
        Phone.start();
        Phone.waitState(-444);
        Phone.waitState(-100);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(-2);
        assertTrue(((Boolean) Phone.get(Phone.game, "soundEnabled")).booleanValue());
        Phone.press('7');
        Phone.waitState(-1);
        // The menu music starts with the menu's first paint.
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Phone.game, "menuMusicStarted"));

        // Practice and hard mode are locked, so right goes from start straight to sound.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("menuIndex", 3);
        Phone.press(Phone.SELECT);
        // sound switched off
        Phone.waitFor(Boolean.FALSE, () -> Phone.get(Phone.game, "soundEnabled"));
        Phone.press(Phone.RIGHT);
        // the community item
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Phone.game, "confirmSelected"));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("menuIndex", 4);

        Phone.press(Phone.SELECT);
        Phone.waitState(-222);
        int[] scores = (int[]) Phone.get(Phone.get(Phone.game, "scoreTable"), "scores");
        assertEquals(100, scores[0]);
        assertEquals(20, scores[4]);
        Phone.press(Phone.SELECT);
        Phone.waitState(-1);

        Phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.waitState(-111);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.waitFor("aboutPage", 2);
        Phone.press('2');
        Phone.waitFor("aboutPage", 1);
        Phone.press('5');
        Phone.waitState(-1);

        Phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.waitState(-333);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(-1);

        // Left steps back past the community item and the locked modes, and wraps from start to exit.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        Phone.waitFor("menuIndex", 0);
        Phone.press(Phone.LEFT);
        Phone.waitFor("menuIndex", 7);
    }
}
