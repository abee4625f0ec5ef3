import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.junit.After;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: starts ObrFT in MicroEmulator's headless emulator, in this JVM, presses keys
 * on the GameView that it shows and reads what they did.
 */
abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameView view;
    private static Image screen;

    /**
     * Starts the MIDlet as the emulator does, with a file record store; fresh deletes what earlier
     * runs saved. Returns once the MIDlet shows its view.
     */
    static void start(boolean fresh) throws Exception {
        stop();
        if (fresh)
            delete(Config.getConfigPath());
        // What a new VM would hold: the MIDlet's statics last as long as this JVM.
        ObrFT.instance = null;
        LevelData.soundOn = false;
        MainMenu.hintsEnabled = false;
        setStatic(GameView.class, "oberonPending", true);
        setStatic(GameView.class, "splashPending", true);
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "ObrFT.jad", "--rms", "file", "ObrFT" });
        assertTrue("shown", waitFor(() -> ObrFT.instance != null && Display.getDisplay(ObrFT.instance).getCurrent() != null, 5000));
        view = (GameView) Display.getDisplay(ObrFT.instance).getCurrent();
        screen = Image.createImage(view.getWidth(), view.getHeight());
    }

    /**
     * Ends the game loop of the last run, if it still runs.
     */
    @After
    public void end() {
        stop();
    }

    static void stop() {
        if (view != null)
            view.stop();
        view = null;
    }

    /**
     * Starts afresh and answers the first prompts: English, sound on or off, the splash skipped.
     */
    static void toMainMenu(boolean sound) throws Exception {
        start(true);
        assertTrue(waitFor(() -> state() == 33, 6000));
        press(FIRE, sound ? LEFT_SOFT : RIGHT_SOFT, FIRE);
    }

    /**
     * From the main menu of a first start: New game, past the intro, hints on or off, into the game.
     */
    static void newGame(boolean hints) throws Exception {
        press(FIRE, FIRE, hints ? LEFT_SOFT : RIGHT_SOFT);
    }

    /**
     * Presses each key, waits until the game loop has handled it, and paints a frame.
     */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            view.keyPressed(key);
            frames(2);
            synchronized (view) {
                view.paint(screen.getGraphics());
            }
        }
    }

    static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long frame = view.frameEnd;
            assertTrue("the game loop runs", waitFor(() -> view.frameEnd != frame, 2000));
        }
    }

    /**
     * Presses a key that is to end the MIDlet, and tells whether it ended.
     */
    static boolean pressToQuit(int key) throws InterruptedException {
        ObrFT midlet = ObrFT.instance;
        view.keyPressed(key);
        return waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
    }

    static int state() {
        return view.current.getState();
    }

    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * A private field's value; owner is the object, or the class for a static field.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int track() throws Exception {
        return (Integer) field(view.music, "currentTrack");
    }

    /**
     * A text as it reads, the separator 5 as a space.
     */
    static String text(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).replace((char) 5, ' ');
    }

    /**
     * Wrapped lines read as one text.
     */
    static String text(byte[][] lines) {
        StringBuilder s = new StringBuilder();
        for (byte[] line : lines)
            s.append(s.length() == 0 ? "" : " ").append(text(line));
        return s.toString();
    }

    /**
     * The MIDlet's saved record, as LevelData.save() wrote it.
     */
    /**
     * The int at index i of the saved record: settings 0 to 11, then the 13 stats.
     */
    static int saved(int i) throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", false);
        try {
            return java.nio.ByteBuffer.wrap(store.getRecord(1)).getInt(4 * i);
        } finally {
            store.closeRecordStore();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
