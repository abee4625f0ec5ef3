/*
 * Drives ObrFT in the headless emulator through the Phone base, one test per job that the menus
 * offer. Each test calls start, fresh or keeping the record store, before any key, and then steps
 * the game with press. After that it checks the current screen's state number, the LevelData
 * settings and stats, the saved record, or private fields read by reflection. toMainMenu and
 * newGame replay the key sequences of a first start, so the tests that use them begin from a fresh
 * store. The @After end stops the game loop so the next test can start its own run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * One test a job that the menus offer, through ObrFT as the emulator starts it.
 */
public class JobsTest extends Phone {

    @Test
    public void startHoldsTheLogoThenShowsTheLanguagePicker() throws Exception {
        start(true);
        // Taken once start has returned, so the bound below measures the logo's time from when the
        // view is shown.
        long shown = System.currentTimeMillis();
        assertEquals(30, state());
        assertTrue(waitFor(() -> state() != 30, 6000));
        // The logo must stay up for more than 2.8 seconds.
        assertTrue(System.currentTimeMillis() - shown > 2800);
        assertEquals(33, state());
        // Once the logo has been left, its image is no longer held.
        assertNull(GameView.oberonImage);
    }

    @Test
    public void languagePickerPreviewsThenAppliesTheChosenLanguage() throws Exception {
        start(true);
        FontRenderer texts = ObrFT.instance.fontRenderer;
        // An English prompt of two pages: moving down turns its page and previews the short one.
        byte[][] english = (byte[][]) ((java.util.Vector) field(texts, "pickerTexts")).elementAt(0);
        // Picker text 4 of language 0 is replaced by text 37 twice, so that the prompt needs two
        // pages; it must be set before the picker is entered.
        english[4] = FontRenderer.concat(texts.getText(37), texts.getText(37));
        assertTrue(waitFor(() -> state() == 33, 6000));
        frames(1); // the frame that entered the picker has paginated its prompt
        assertEquals(2, field(view.current, "pageCount"));
        // DOWN moves the picker to language 1, which turns the prompt back to its first page and
        // shows that language's title.
        press(DOWN);
        assertEquals(0, field(view.current, "pageIndex"));
        assertArrayEquals(texts.languageText(1, 3), (byte[]) field(view.current, "titleText"));
        // Setting 0 stays -1 until FIRE confirms a language.
        assertEquals(-1, LevelData.getSetting(0));
        press(FIRE);
        assertEquals(34, state());
        assertEquals(1, LevelData.getSetting(0));
        // Text 13 is now read from language 1's table.
        assertEquals("Sonido", text(texts.getText(13)));
    }

    @Test
    public void backingOutOfTheLanguagePickerQuitsAndKeepsItUnset() throws Exception {
        start(true);
        assertTrue(waitFor(() -> state() == 33, 6000));
        press(DOWN);
        assertTrue(pressToQuit(RIGHT_SOFT));
        // start(false) keeps the record store, yet the picker comes back because no language was
        // stored.
        start(false);
        assertTrue(waitFor(() -> state() != 30, 6000));
        assertEquals(33, state());
    }

    @Test
    public void soundPromptYesPlaysTheMenuMusicAndTheSplashLeadsToTheMainMenu() throws Exception {
        start(true);
        assertTrue(waitFor(() -> state() == 33, 6000));
        // FIRE takes English, LEFT_SOFT answers yes to sound.
        press(FIRE, LEFT_SOFT);
        assertEquals(31, state());
        assertTrue(LevelData.soundOn);
        assertEquals(1, track());
        // The splash leads to the main menu within 5 seconds without a key.
        assertTrue(waitFor(() -> state() == 32, 5000));
    }

    @Test
    public void soundPromptNoLeavesTheMusicOffAndAKeySkipsTheSplash() throws Exception {
        toMainMenu(false);
        assertEquals(32, state());
        assertFalse(LevelData.soundOn);
        assertEquals(-1, track());
    }

    @Test
    public void mainMenuOpensItsEntriesAndRemembersThePosition() throws Exception {
        toMainMenu(false);
        // Nine DOWN presses end at 7, so the selection stops at the last of the eight entries
        // rather than wrapping.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // New game to Exit with More games: no Continue before a game was started.
        assertEquals(7, MenuScreen.selectedIndex);
        // Six UP presses from 7 reach index 1; FIRE opens it as state 2.
        press(UP, UP, UP, UP, UP, UP, FIRE);
        assertEquals(2, state());
        press(RIGHT_SOFT);
        assertEquals(32, state());
        // Back in the main menu, the position kept through saveSelection is restored.
        assertEquals(1, MenuScreen.selectedIndex);
        press(RIGHT_SOFT);
        assertEquals(8, state());
    }

    @Test
    public void newGameOverAStartedOneConfirmsResetsAndSaves() throws Exception {
        toMainMenu(false);
        newGame(true);
        assertTrue(view.current instanceof MainMenu);
        LevelData.stats[0] = 5;
        // setSetting takes the value first: this marks trophy slot 0 (settings index 5) as won.
        LevelData.setSetting(1, 5);
        // The in-game menu, Quit, confirmed: back to the main menu, now with Continue.
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertEquals(32, state());
        // Continue is now entry 0, so DOWN selects New game, which asks first (state 1).
        press(DOWN, FIRE);
        assertEquals(1, state());
        press(LEFT_SOFT);
        assertEquals(35, state());
        // resetGame cleared the stats and the trophy slot but kept the language at 0.
        assertEquals(0, LevelData.stats[0]);
        assertEquals(0, LevelData.getSetting(5));
        assertEquals(0, LevelData.getSetting(0));
        // saved reads ints from the record, so index 5 is the slot and index 12 is stats[0]: the
        // reset was written out.
        assertEquals(0, saved(5));
        assertEquals(0, saved(12));
        // FIRE passes state 35 and RIGHT_SOFT declines hints; setting 3 now records that a game
        // was started.
        press(FIRE, RIGHT_SOFT);
        assertTrue(view.current instanceof MainMenu);
        assertFalse(MainMenu.hintsEnabled);
        assertEquals(1, LevelData.getSetting(3));
    }

    @Test
    public void continueGoesBackIntoTheGameWhereItWas() throws Exception {
        toMainMenu(false);
        newGame(false);
        // Without hints the in-game options have the pace list; its last entry moves the game on.
        press(RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(42, state());
        // The pace setting holds a text id from 19 to 22, and the last entry gives 22.
        assertEquals(22, LevelData.getSetting(1));
        press(RIGHT_SOFT, UP, FIRE);
        assertEquals(27, state());
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertEquals(32, state());
        press(FIRE);
        assertTrue(view.current instanceof MainMenu);
        // Continue returns to state 27, the one the game was in before the menu.
        assertEquals(27, state());
    }

    @Test
    public void optionsToggleInPlaceAndPickThePaceAndTheLanguage() throws Exception {
        toMainMenu(false);
        press(DOWN, FIRE);
        assertEquals(2, state());
        press(FIRE);
        assertEquals(2, state());
        assertEquals(0, LevelData.getSetting(2));
        // Entry 0's tick byte, which FontRenderer.visible hides, changed to 3 with the option off.
        assertEquals(3, ((byte[][]) field(MenuScreen.class, "items"))[0][1]);
        press(DOWN, FIRE);
        assertTrue(LevelData.soundOn);
        assertEquals(1, track());
        press(DOWN, FIRE);
        assertEquals(22, state());
        press(DOWN, FIRE);
        // The second pace entry stores id 20, and the options list keeps its position 2.
        assertEquals(20, LevelData.getSetting(1));
        assertEquals(2, state());
        assertEquals(2, MenuScreen.selectedIndex);
        // The language entry opens the picker; DOWN and FIRE apply language 1 and return to the
        // options.
        press(DOWN, FIRE, DOWN, FIRE);
        assertEquals(2, state());
        assertEquals(1, LevelData.getSetting(0));
        assertEquals("Opciones", text(ObrFT.instance.fontRenderer.getText(3)));
        press(RIGHT_SOFT);
        assertEquals(32, state());
    }

    @Test
    public void trophyRoomShowsAWonSlotByNameAndLocksTheOthers() throws Exception {
        start(true);
        assertTrue(waitFor(() -> state() == 33, 6000));
        // DOWN and FIRE choose language 1, RIGHT_SOFT declines sound, FIRE skips the splash.
        press(DOWN, FIRE, RIGHT_SOFT, FIRE);
        // Settings index 6 is trophy slot 1.
        LevelData.setSetting(1, 6);
        // Slot 0 has the longest name parts, slot 2 the longest name: the box fits both.
        FontRenderer texts = ObrFT.instance.fontRenderer;
        java.util.Hashtable table = (java.util.Hashtable) field(texts, "table");
        // Ids 60 and 82 are slot 0's first name part and slot 2's name in the trophies table.
        table.put(60, texts.getText(37));
        table.put(82, texts.getText(37));
        press(DOWN, DOWN, FIRE);
        assertEquals(3, state());
        // The expected height adds up the wrapped line counts of those two texts, each in its own
        // width and font.
        assertEquals(9 * texts.wrap(texts.formatPair(60, 70, (byte) 5), 122, 0).length + 5
                + 7 * texts.wrapString(82, 96, 1).length + 9, field(view.current, "listHeight"));
        assertNull(field(view.current, "trophyText"));
        press(RIGHT);
        assertEquals(1, MenuScreen.selectedSlot);
        // Spanish puts the two parts of the name the other way round.
        assertEquals("Tetra Gigante", text((byte[]) field(view.current, "trophyText")));
        assertEquals("Diez peces vendidos", text(((byte[][][]) field(view.current, "images"))[0]));
        // Three LEFT presses from slot 1 stop at slot 0.
        press(LEFT, LEFT, LEFT);
        assertEquals(0, MenuScreen.selectedSlot);
        press(RIGHT_SOFT);
        assertEquals(32, state());
    }

    @Test
    public void statisticsShowThirteenRowsInPagesOfFiveWithThePlayTimeInHours() throws Exception {
        toMainMenu(false);
        for (int i = 0; i < 13; i++)
            LevelData.stats[i] = 100 + i;
        // The play clock is set to 2 hours and 5 seconds ago.
        LevelData.playStartTime = System.currentTimeMillis() - 2 * 3600000L - 5000;
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, state());
        // Thirteen rows at five a page fill three pages, the last one only partly.
        assertEquals(3, MenuScreen.pages.length);
        assertEquals("100", text(MenuScreen.pages[0][1]));
        // 2 hours 5 seconds shows as 2.
        assertEquals("2", text(MenuScreen.pages[1][5]));
        assertEquals("112", text(MenuScreen.pages[2][5]));
        assertNull(MenuScreen.pages[2][6]);
        // Three DOWN presses over three pages stop at the last one.
        press(DOWN, DOWN, DOWN);
        assertEquals(2, MenuScreen.selectedIndex);
    }

    @Test
    public void helpShowsSixPages() throws Exception {
        toMainMenu(false);
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, state());
        assertEquals(6, MenuScreen.pages.length);
        // Six DOWN presses over six pages stop at page 5.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, MenuScreen.selectedIndex);
        press(RIGHT_SOFT);
        assertEquals(32, state());
    }

    @Test
    public void aboutShowsTheVersionOfTheJad() throws Exception {
        toMainMenu(false);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(6, state());
        String shown = text(((byte[][][]) field(view.current, "images"))[0]);
        // The text begins with the version that start passes in through --propertiesjad.
        assertTrue(shown, shown.startsWith("Version 1.0.0. A fish tank"));
    }

    @Test
    public void moreGamesAsksThePlatformForTheJadsAddress() throws Exception {
        StringBuffer asked = new StringBuffer();
        // Collects every message text that the emulator reports, so the test can find the address
        // it was asked to open.
        Message.addListener((level, title, text, error) -> asked.append(text));
        toMainMenu(false);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor(() -> asked.indexOf("http://localhost:8080/") != -1, 3000));
        // This platform opens the address without the MIDlet having to end.
        assertEquals(32, state());
        assertSame(ObrFT.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitAsksFirstThenEndsTheMidlet() throws Exception {
        toMainMenu(false);
        press(RIGHT_SOFT);
        assertEquals(8, state());
        press(RIGHT_SOFT);
        assertEquals(32, state());
        press(RIGHT_SOFT);
        assertTrue(pressToQuit(LEFT_SOFT));
    }

    @Test
    public void inGameMenuResumesOpensOptionsAndHelpAndQuitsToTheMainMenu() throws Exception {
        toMainMenu(true);
        newGame(true);
        // The in-game menu saves on opening: stats[2] sits at int 12 + 2 of the record.
        LevelData.stats[2] = 7;
        press(RIGHT_SOFT);
        assertEquals(40, state());
        assertEquals(7, saved(12 + 2));
        press(FIRE);
        assertTrue(view.current instanceof MainMenu);
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(42, state());
        // With hints on the options have no pace list.
        press(DOWN, DOWN, DOWN);
        assertEquals(1, MenuScreen.selectedIndex);
        press(UP, FIRE);
        // Entry 0 of the in-game options toggles setting 2 off.
        assertEquals(0, LevelData.getSetting(2));
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(43, state());
        // Help opens as state 43 and the quit prompt as 44, and confirming it brings back the menu
        // music.
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(44, state());
        press(LEFT_SOFT);
        assertEquals(32, state());
        assertEquals(1, track());
    }

    @Test
    public void inGameTrophyRoomOpensFromTheGameAndBackResumesIt() throws Exception {
        toMainMenu(false);
        newGame(false);
        // Trophy slot 0 won; FIRE in the game opens the trophy room at state 48.
        LevelData.setSetting(1, 5);
        press(FIRE);
        assertEquals(48, state());
        assertEquals("Blue Carp", text((byte[]) field(view.current, "trophyText")));
        press(RIGHT);
        assertEquals(1, MenuScreen.selectedSlot);
        press(RIGHT_SOFT);
        assertTrue(view.current instanceof MainMenu);
        // Leaving the room resets the selected slot to 0.
        assertEquals(0, MenuScreen.selectedSlot);
    }

    @Test
    public void musicPlaysOneTrackAtATimeAndClosesWhenTheCanvasHides() throws Exception {
        toMainMenu(true);
        assertEquals(1, track());
        // The menu track is waiting to loop.
        assertEquals(true, field(view.music, "pendingLoop"));
        newGame(true);
        assertEquals(0, track());
        Player[] players = (Player[]) field(view.music, "players");
        // Starting track 0 freed the menu track's player.
        assertNull(players[1]);
        Display.getDisplay(ObrFT.instance).setCurrent(new Form(""));
        assertTrue(waitFor(() -> !GameView.visible, 2000));
        // Once the canvas is hidden, no track is playing and track 0's player is freed as well.
        assertEquals(-1, track());
        assertNull(players[0]);
    }

    @Test
    public void hidingPausesTheScreenAndShowingReentersIt() throws Exception {
        toMainMenu(false);
        press(DOWN, FIRE);
        Display display = Display.getDisplay(ObrFT.instance);
        display.setCurrent(new Form(""));
        // A hidden canvas leaves the screen paused (active set).
        assertTrue(waitFor(() -> view.current.active, 2000));
        assertFalse(GameView.visible);
        display.setCurrent(view);
        assertTrue(waitFor(() -> GameView.visible && !view.current.active, 2000));
        assertEquals(2, state());
        press(FIRE);
        // The options screen still takes keys after it is shown again.
        assertEquals(0, LevelData.getSetting(2));
        // Stopped and started again, the game loop runs on.
        view.stop();
        Thread.sleep(200);
        view.start();
        press(FIRE);
        assertEquals(1, LevelData.getSetting(2));
    }

    @Test
    public void savedDataSurvivesARestart() throws Exception {
        start(true);
        assertTrue(waitFor(() -> state() == 33, 6000));
        press(DOWN, FIRE, RIGHT_SOFT, FIRE);
        // Sets trophy slot 3 (settings index 8) and a stat to prove they survive the restart.
        newGame(false);
        LevelData.setSetting(1, 8);
        LevelData.stats[4] = 42;
        press(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        // DOWN, DOWN, FIRE opens the options below Continue, FIRE turns setting 2 off, and two
        // RIGHT_SOFT presses reach the exit prompt.
        press(DOWN, DOWN, FIRE, FIRE, RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(8, state());
        assertTrue(pressToQuit(LEFT_SOFT));
        start(false);
        assertTrue(waitFor(() -> state() != 30, 6000));
        // The language is known: the sound prompt comes first, in Spanish.
        assertEquals(34, state());
        assertEquals("Sonido", text(ObrFT.instance.fontRenderer.getText(13)));
        // Settings and stats written at quit were read back by LevelData.load.
        assertEquals(0, LevelData.getSetting(2));
        assertEquals(1, LevelData.getSetting(3));
        assertEquals(1, LevelData.getSetting(8));
        assertEquals(42, LevelData.stats[4]);
    }
}
