import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        assertEquals(-2, Phone.state());
        assertTrue(((Boolean) Phone.get(Phone.game, "soundEnabled")).booleanValue());
        Phone.press('7');
        assertEquals(-1, Phone.state());
        assertTrue("menu music started", ((Boolean) Phone.get(Phone.game, "menuDrawn")).booleanValue());

        // Practice and hard mode are locked, so right goes from start straight to sound.
        Phone.press(Phone.RIGHT);
        assertEquals(3, Phone.intField("menuIndex"));
        Phone.press(Phone.SELECT);
        assertFalse("sound switched off", ((Boolean) Phone.get(Phone.game, "soundEnabled")).booleanValue());
        Phone.press(Phone.RIGHT);
        assertTrue("community item", ((Boolean) Phone.get(Phone.game, "confirmSelected")).booleanValue());
        Phone.press(Phone.RIGHT);
        assertEquals(4, Phone.intField("menuIndex"));

        Phone.press(Phone.SELECT);
        assertEquals(-222, Phone.state());
        int[] scores = (int[]) Phone.get(Phone.get(Phone.game, "scoreTable"), "scores");
        assertEquals(100, scores[0]);
        assertEquals(20, scores[4]);
        Phone.press(Phone.SELECT);
        assertEquals(-1, Phone.state());

        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(-111, Phone.state());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.intField("aboutPage"));
        Phone.press('2');
        assertEquals(1, Phone.intField("aboutPage"));
        Phone.press('5');
        assertEquals(-1, Phone.state());

        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(-333, Phone.state());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(-1, Phone.state());

        // Left steps back past the community item and the locked modes, and wraps from start to exit.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, Phone.intField("menuIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(7, Phone.intField("menuIndex"));
    }
}
