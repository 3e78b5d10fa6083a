import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * CopRush started as a user starts it, in MicroEmulator's Headless emulator on the 240x320
 * device, with key presses through its display. The MIDlet's classes come from the emulator's own
 * class loader, so its objects are reached by reflection.
 */
final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static final int STAR = '*', POUND = '#';

    /** The game's canvas, caught when it is first shown. */
    static Object game;

    private Phone() {
    }

    /** Starts the MIDlet, with any further emulator arguments first, and waits for its canvas. */
    static void start(String... extra) {
        String[] args = new String[extra.length + 5];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--propertiesjad";
        args[extra.length + 1] = "CopRush.jad";
        args[extra.length + 2] = "--device";
        args[extra.length + 3] = "org/microemu/device/large/device.xml";
        args[extra.length + 4] = "CopRush";
        Headless.main(args);
        for (int i = 0; i < 100 && (current() == null || !current().getClass().getName().equals("GameCanvas")); i++) {
            pause(100);
        }
        game = current();
    }

    /** Starts the MIDlet and goes through the splash screens and the sound prompt to the menu. */
    static void startToMenu() {
        start();
        toMenu();
    }

    /** From the splash screens, through the sound prompt (sound off), to the menu. */
    static void toMenu() {
        waitState(-100);
        press(SOFT_RIGHT);
        waitState(-2);
        press(SELECT);
        waitState(-1);
    }

    /**
     * From the menu into play on stage 1, with the activation fee recorded as paid by this test
     * code: new game, intro, story, 'rescue now', the unlock notice, then 'rescue now' again.
     */
    static void playStage1() {
        paid("1");
        press(SELECT, SELECT, SELECT, SELECT);
        waitState(-104);
        press(SELECT, DOWN, SELECT);
        waitState(1);
    }

    /**
     * Puts enemy i of the game in the slot through Enemy.spawn, with the frame count its type has
     * (the boss 7, the big enemies 0-3 six, the others five), and returns it.
     */
    static Object place(int i, int slot, int type, int kind, int score, int timer) {
        Object enemy = Array.get(get(game, "enemies"), i);
        call(enemy, "spawn", Integer.valueOf(50), Integer.valueOf(100), Integer.valueOf(timer),
                Integer.valueOf(type == 30 ? 7 : type <= 3 ? 6 : 5), Integer.valueOf(type), Integer.valueOf(slot),
                Integer.valueOf(kind), Integer.valueOf(score));
        ((int[]) get(game, "slotEnemyIndex"))[slot] = i;
        return enemy;
    }

    /** Records the fee as paid in the game's RMS, as a confirmed charge would. */
    static void paid(String feeId) {
        call("lantenor.PayForm", "updatePaidMoney", feeId, Integer.valueOf(200));
    }

    static boolean isPaid(String feeId) {
        return ((Boolean) call("lantenor.PayForm", "isFinishPay", feeId, Integer.valueOf(200))).booleanValue();
    }

    /** Gives the command that the owner keeps in the field to the screen now shown. */
    static void command(Object owner, String field) {
        display().commandAction((Command) get(owner, field), current());
        pause(250);
    }

    /** Waits up to ten seconds for a screen of the class to be shown, and returns it. */
    static Displayable waitCurrent(String className) {
        for (int i = 0; i < 100 && (current() == null || !current().getClass().getName().equals(className)); i++) {
            pause(100);
        }
        if (!current().getClass().getName().equals(className)) {
            throw new AssertionError("showing " + current() + ", expected " + className);
        }
        return current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    /** Presses and releases each key in turn, giving the game a few frames after each. */
    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            display().keyPressed(keys[i]);
            display().keyReleased(keys[i]);
            pause(250);
        }
    }

    /** An int field of the game's canvas. */
    static int intField(String name) {
        return ((Integer) get(game, name)).intValue();
    }

    /** Waits up to ten seconds for the game to reach the state, and fails otherwise. */
    static void waitState(int state) {
        waitFor("gameState", state);
    }

    /** Waits up to ten seconds for an int field of the game's canvas to hold the value. */
    static void waitFor(String name, int value) {
        waitFor(Integer.valueOf(value), () -> intField(name));
    }

    /**
     * Waits up to ten seconds for what actual reads to equal expected, and fails otherwise: the
     * emulator handles key presses on its own thread, and on a cold JVM the first press a screen
     * gets can take longer than press's pause.
     */
    static void waitFor(Object expected, Supplier<Object> actual) {
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) {
            pause(100);
        }
        Assert.assertEquals(expected, actual.get());
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A static field of one of the MIDlet's classes. */
    static Object getStatic(String className, String name) {
        try {
            return field(midletClass(className), name).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(String className, String name, Object value) {
        try {
            field(midletClass(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method of one of the MIDlet's classes, static when target is a class name. */
    static Object call(Object target, String name, Object... args) {
        Class type = target instanceof String ? midletClass((String) target) : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            Method[] methods = type.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    try {
                        methods[i].setAccessible(true);
                        return methods[i].invoke(target instanceof String ? null : target, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Class midletClass(String name) {
        try {
            return Class.forName(name, true, game.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field field(Class type, String name) {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
