/*
 * Checks, on the game run through the Phone test base, the rules that the other tests rely on: the
 * order and overflow of the key queue, how main menu rows map to states as rows are shown or
 * hidden, wrapping and paging of encoded text, saving and loading of LevelData, and the music
 * player's track requests. Each test first brings the game up with toMainMenu or start, then
 * drives it through static state shared across GameView, LevelData and MenuScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules that the jobs rest on: the key queue, the main menu's rows, the text layout, the saved
 * data and the music.
 */
public class RulesTest extends Phone {

    @Test
    public void keyQueueKeepsTheOrderAndOnOverflowTheLastTen() throws Exception {
        toMainMenu(false);
        // All eleven keys go in while the view's lock is held, so they sit in the queue together
        // before any frame handles them.
        synchronized (view) {
            // Eleven keys: the oldest is dropped, it would open New game.
            view.keyPressed(FIRE);
            view.keyPressed(UP);
            for (int i = 0; i < 8; i++)
                view.keyPressed(DOWN);
            view.keyPressed(FIRE);
        }
        // Two frames give the game loop the chance to handle the queued keys.
        frames(2);
        // Up at the top, eight downs to the last row, Exit opened: only in this order.
        assertEquals(8, state());
        assertEquals(7, MenuScreen.selectedIndex);
    }

    @Test
    public void mainMenuRowsShiftWhenContinueOrMoreGamesAreHidden() throws Exception {
        toMainMenu(false);
        // With More games hidden, row 6 already opens state 8, the state Exit opens in the
        // key-queue test, and row 5 opens state 6.
        LevelData.moreGamesEnabled = false;
        assertEquals(8, openMainMenuRow(6));
        assertEquals(6, openMainMenuRow(5));
        // The value comes first and the index second, so this makes setting 3 read 1, which adds a
        // row and moves Exit from row 6 to row 7.
        LevelData.setSetting(1, 3);
        assertEquals(8, openMainMenuRow(7));
        assertEquals(2, openMainMenuRow(2));
        LevelData.moreGamesEnabled = true;
        assertEquals(8, openMainMenuRow(8));
    }

    /**
     * Rebuilds the main menu, opens a row and goes back; returns the state that the row opened.
     */
    private static int openMainMenuRow(int row) throws Exception {
        // Nine ups reach the top row even from row 8, the last row when all nine rows show, so the
        // count of downs below is the row index.
        press(RIGHT_SOFT, RIGHT_SOFT, UP, UP, UP, UP, UP, UP, UP, UP, UP);
        for (int i = 0; i < row; i++)
            press(DOWN);
        press(FIRE);
        int opened = state();
        // Leaving the opened screen lets the next call start from the menu again.
        press(RIGHT_SOFT);
        return opened;
    }

    @Test
    public void wrapAndPaginateFitTheBoxAndMarkersTakeNoRoom() throws Exception {
        start(true);
        FontRenderer r = ObrFT.instance.fontRenderer;
        String words = "Feed your fish every day and keep the water clean, or they stop growing at all.";
        byte[][] lines = r.wrap(FontRenderer.encode(words), 60, 1);
        // wrap takes the font as an argument but textWidth measures with the renderer's font
        // field, so that field is set to the same font first.
        r.font = 1;
        for (byte[] line : lines)
            assertTrue(text(line), r.textWidth(line) <= 60);
        // Joined again, the lines must give back the text exactly, so wrapping loses and reorders
        // no word.
        assertEquals(words, text(lines));
        // A word wider than the line is broken inside it.
        byte[][] word = r.wrap(FontRenderer.encode("Aquariumkeeping"), 30, 1);
        assertTrue(word.length > 1);
        assertEquals("Aquariumkeeping", text(word).replace(" ", ""));

        byte[][][] pages = r.paginate(60, 40, FontRenderer.encode(words), 1, -2);
        int count = 0;
        for (byte[][] page : pages) {
            // The first line on a page takes a full font height and each later one that height
            // plus the -2 spacing; with a height of 10, three lines take 10 + 2 * 8 = 28 of the 40
            // pixels.
            assertTrue((page.length - 1) * (r.fontHeight(1) - 2) + r.fontHeight(1) <= 40);
            count += page.length;
        }
        // Together the pages hold exactly the lines that wrap gives.
        assertEquals(lines.length, count);
        // Empty text still yields one page.
        assertEquals(1, r.paginate(60, 40, new byte[0], 1, 0).length);

        r.font = 0;
        // The leading bytes 1 and 2 are markers that must add no width.
        assertEquals(r.textWidth(FontRenderer.encode("Sound")), r.textWidth(FontRenderer.concat(new byte[] { 1, 2 }, FontRenderer.encode("Sound"))));
        // The separator byte 5 must measure like a space, yet wrapping at the width of Giant still
        // splits the pair in two.
        byte[] pair = FontRenderer.join(FontRenderer.encode("Giant"), FontRenderer.encode("Tetra"), (byte) 5);
        assertEquals(r.textWidth(FontRenderer.encode("Giant Tetra")), r.textWidth(pair));
        assertEquals(2, r.wrap(pair, r.textWidth(FontRenderer.encode("Giant")), 0).length);
        assertEquals(0, r.getText(-1).length);
    }

    @Test
    public void levelDataSavesAndLoadsAndANewGameKeepsLanguageAndOptions() throws Exception {
        start(true);
        // With nothing saved yet, setting 0 reads -1 and setting 1 reads 19.
        LevelData.load();
        assertEquals(-1, LevelData.getSetting(0));
        assertEquals(19, LevelData.getSetting(1));
        LevelData.setSetting(1, 0);
        LevelData.setSetting(21, 1);
        LevelData.setSetting(0, 2);
        LevelData.setSetting(1, 3);
        LevelData.setSetting(1, 11);
        LevelData.stats[12] = 77;
        // Two hours back makes playTime about 7200 seconds once loaded.
        LevelData.playStartTime = System.currentTimeMillis() - 7200000L;
        LevelData.save();

        // The reset keeps settings 0 to 2 but clears setting 3, setting 11, the stats and the
        // start time.
        LevelData.resetGame();
        assertArrayEquals(new int[] { 1, 21, 0, 0 }, new int[] { LevelData.getSetting(0), LevelData.getSetting(1), LevelData.getSetting(2), LevelData.getSetting(3) });
        assertEquals(0, LevelData.getSetting(11));
        assertEquals(0, LevelData.stats[12]);
        assertEquals(0, LevelData.playStartTime);

        LevelData.load();
        assertArrayEquals(new int[] { 1, 21, 0, 1, 1 }, new int[] { LevelData.getSetting(0), LevelData.getSetting(1), LevelData.getSetting(2), LevelData.getSetting(3), LevelData.getSetting(11) });
        assertEquals(77, LevelData.stats[12]);
        // Ten seconds of slack cover the time the test itself takes.
        assertTrue(LevelData.playTime() >= 7200 && LevelData.playTime() < 7210);
    }

    @Test
    public void musicPlaysOneRequestedTrackAndIgnoresRepeatsAndSoundOff() throws Exception {
        start(true);
        MusicPlayer music = new MusicPlayer();
        Player[] players = (Player[]) field(music, "players");
        LevelData.soundOn = true;
        music.requestTrack(1, true);
        // Each request is followed by applyRequest, after which currentTrack is checked.
        music.applyRequest();
        assertEquals(1, field(music, "currentTrack"));
        // A repeated request for the playing track changes nothing, not even its loop count.
        music.requestTrack(1, false);
        music.applyRequest();
        // The first request asked for looping, giving -1; the repeat asked for none but changed
        // nothing.
        assertEquals(-1, field(players[1], "iLoopCount"));

        music.requestTrack(0, false);
        music.applyRequest();
        assertEquals(0, field(music, "currentTrack"));
        // Switching to track 0 leaves the slot for track 1 empty.
        assertNull(players[1]);

        LevelData.soundOn = false;
        music.requestTrack(1, true);
        music.applyRequest();
        // With sound off, the request for track 1 leaves track 0 current.
        assertEquals(0, field(music, "currentTrack"));
    }

    @Test
    public void buttonsNarrowerThanTheirCapsAndRegionsPastTheArtDrawWithoutThrowing() throws Exception {
        start(true);
        GameView.loadAssets(7);
        Graphics g = Image.createImage(128, 160).getGraphics();
        // A button 8 pixels wide must draw even though it is narrower than its caps.
        GameView.drawButton(g, GameView.assets, 0, 0, 8, 0, 2, FontRenderer.encode("OK"), 0, 0);
        // A 40 by 40 region placed at 120, 150 runs past the 128 by 160 image.
        GameView.assets.drawRegion(g, 120, 150, 0, 0, 40, 40);
    }
}
