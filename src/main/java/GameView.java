/*
 * Runs a full-screen canvas that shows a fixed 128 by 160 play area centered on the display, with
 * black borders around it, and drives the game from one background thread. Each frame the thread
 * drains the key queue filled by keyPressed and keyRepeated, applies any pendingAction to switch
 * between the menu, main menu and HUD screens, updates the current screen and the music, then
 * repaints and sleeps to hold about 40 ms per frame. Key events reach the current screen only
 * through the synchronized queue, never directly from the event callbacks. Static helpers draw
 * tiled rectangles and buttons and load images lazily into static fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameView extends Canvas implements Runnable, Updatable {

    protected static final int IMG_FISH = 0;
    protected static final int IMG_TANK = 1;
    protected static final int IMG_SALES = 2;
    protected static final int IMG_OBERON = 3;
    protected static final int IMG_SPLASH = 4;
    protected static final int IMG_ISOLA = 5;
    protected static final int IMG_TROPHY_BALL = 6;
    protected static final int IMG_ASSETS = 7;
    protected static final int ACTION_START_GAME = 0;
    public static final int TRACK_MENU = 1;
    public static final int ACTION_MENU = 1;
    public static final int ACTION_BACK = 2;
    public static final int ACTION_GAME_MENU = 3;
    public static final int ACTION_HUD = 6;
    public static final int ACTION_RESUME = 8;
    public static final int ACTION_TROPHY_ROOM = 9;
    public static final int ACTION_QUIT = 12;
    public GameScreen current;
    /**
     * Screen remembered by ACTION_GAME_MENU and ACTION_TROPHY_ROOM so that ACTION_RESUME can go
     * back to it.
     */
    public GameScreen saved;
    public MenuScreen menuScreen;
    public MainMenu mainMenu;
    public Hud hud;
    /**
     * Time of the last LevelData.cleanup in milliseconds; starting at 0 makes the first frame run
     * a cleanup.
     */
    public long lastCleanup = 0;
    MusicPlayer music;
    /**
     * Action requested for the next frame, with -1 meaning none; updateState reads it once per
     * frame and resets it, so only the last value set before a frame is applied, and only once.
     */
    static byte pendingAction = -1;
    int offsetX;
    int offsetY;
    int width;
    int height;
    /**
     * Set when the black frame around the play area must be repainted; paint clears it after
     * drawing.
     */
    public boolean borderDirty = true;
    public static boolean visible = false;
    long sleepTime;
    long frameEnd;
    private Thread thread = null;
    private final int KEY_QUEUE_SIZE = 10;
    private int[] keyCodes = new int[KEY_QUEUE_SIZE];
    private int[] keyTypes = new int[KEY_QUEUE_SIZE];
    /**
     * Circular buffer state: queueHead is the next slot to write and queueSize counts entries not
     * yet handled, which can grow past the capacity until processKeys trims it.
     */
    private int queueHead;
    private int queueSize;
    private boolean running = false;
    public static int gameAction = 0;
    public static SpriteSheet assets = null;
    public static Image oberonImage = null;
    public static Image splashImage = null;
    public static SpriteSheet sprites;
    public static SpriteSheet[] tankSprites;
    public static Image isolaImage = null;
    public static Image salesImage = null;
    public static SpriteSheet fishSprites = null;
    public static SpriteSheet fishSprite = null;
    public static Image ballImage = null;
    public static SpriteSheet spriteSheet1 = null;
    public static SpriteSheet spriteSheet2 = null;
    public static SpriteSheet spriteSheet3 = null;
    public static SpriteSheet spriteSheet4 = null;
    private static boolean oberonPending = true;
    private static boolean splashPending = true;

    public GameView() {
        ObrFT.instance.fontRenderer = new FontRenderer("/1.dat");
        setFullScreenMode(true);
        music = new MusicPlayer();

        height = getHeight();
        width = getWidth();

        // Centers the 128 by 160 play area; a 176 by 208 display gives offsetX 24 and offsetY 24.
        offsetX = (width - 128) >> 1;
        offsetY = (height - 160) >> 1;

        menuScreen = new MenuScreen(this, 30);
        mainMenu = new MainMenu(this, 0);
        hud = new Hud(this);
    }

    private void setScreen(GameScreen screen, int state) {
        // Pending keys are dropped on every call, even when the screen does not change, so keys
        // meant for the old screen never reach the new one.
        resetQueue();
        // changeState runs only for a different screen; asking for the screen already shown leaves
        // its state as it is.
        if (current != screen) {
            if (current != null)
                current.releaseImages();
            current = screen;
            current.changeState(state);
        }
    }

    public final void start() {
        setScreen(menuScreen, 30);
        // A thread is created only while thread is null; stop() clears it.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stop() {
        running = false;
        thread = null;
    }

    public final void run() {
        while (running)
            try {
                long now = System.currentTimeMillis();
                // LevelData.cleanup runs at most once every 300000 ms, that is five minutes.
                if (lastCleanup + 300000L < now) {
                    LevelData.cleanup();
                    lastCleanup = now;
                }
                processKeys();
                updateState();

                // stop() may have cleared running while keys or actions were handled; the loop
                // then ends without another update or repaint.
                if (running) {
                    current.update();
                    music.applyRequest();
                    repaint();
                    serviceRepaints();
                    frameEnd = System.currentTimeMillis();
                    // Aims for 40 ms per frame: a frame that took 15 ms sleeps 25 ms. A clock that
                    // stepped backward gives more than 40, which is capped, and an overrun gives
                    // zero or less and only yields.
                    sleepTime = 40L - (frameEnd - now);

                    if (sleepTime > 40L)
                        sleepTime = 40L;

                    if (sleepTime > 0) {
                        Thread.sleep(sleepTime);
                    } else {
                        Thread.yield();
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
            }
    }

    // PAINT
    public final synchronized void paint(Graphics g) {
        // The clip covers the whole display so the borders can be drawn outside the play area.
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        // For a 208-pixel-high display the top strip is 24 rows, while the bottom strip starts at
        // row 184 and is 26 rows high, two more than the gap below the play area.
        if (borderDirty) {
            // left border
            g.fillRect(0, 0, offsetX, height);
            // right border
            g.fillRect(width - offsetX, 0, offsetX, height);


            // top border
            g.fillRect(offsetX, 0, 128, (height - 160) >> 1);
            // bottom border
            g.fillRect(offsetX, height - ((height - 160) >> 1), 128, 2 + ((height - 160) >> 1));

            borderDirty = false;
        }

        // After translating, screens draw in 0..127 by 0..159 coordinates and the clip keeps them
        // off the borders.
        g.translate(offsetX, offsetY);
        g.setClip(0, 0, 128, 160);
        current.paintScreen(g);
    }

    // GRAPHICS UTILS
    public static void drawTiledRect(Graphics g, SpriteSheet image, int sx, int sy, int dx, int dy, int width, int height, int tileWidth, int tileHeight, int edgeWidth) {
        // Splits the area into whole tiles plus remainders: a 25 by 12 area of 10 by 10 tiles
        // gives 2 full columns plus 5 pixels, and 1 full row plus 2 pixels.
        int colTiles = height / tileHeight;
        int colRem = height % tileHeight;

        int startY = dy;

        // A nonzero edgeWidth first draws one column taken from source x edgeWidth, independent of
        // sx, at most tileWidth - edgeWidth wide, then shrinks the remaining width by that amount.
        if (edgeWidth != 0) {
            int edgeDrawWidth = tileWidth - edgeWidth;
            edgeDrawWidth = edgeDrawWidth >= width ? width : tileWidth - edgeWidth;

            for (int i = 0; i < colTiles; i++) {
                image.drawRegion(g, edgeWidth, sy, dx, dy, edgeDrawWidth, tileHeight);
                dy += tileHeight;
            }

            if (colRem > 0) {
                image.drawRegion(g, edgeWidth, sy, dx, dy, edgeDrawWidth, colRem);
            }

            dx += edgeDrawWidth;
            width -= edgeDrawWidth;
        }

        // row tiling uses the width left over after the edge column
        int rowTiles = width / tileWidth;
        int rowRem = width % tileWidth;

        // dy was advanced by the edge loop, so the rows restart from the saved top.
        int rowTop = startY;

        for (int y = 0; y < colTiles; y++) {
            for (int x = 0; x < rowTiles; x++) {
                image.drawRegion(g, sx, sy, dx + x * tileWidth, rowTop, tileWidth, tileHeight);
            }

            if (rowRem > 0) {
                image.drawRegion(g, sx, sy, dx + rowTiles * tileWidth, rowTop, rowRem, tileHeight);
            }

            rowTop += tileHeight;
        }

        // Last partial row, colRem pixels high, with its own partial tile at the right end.
        if (colRem > 0) {
            for (int x = 0; x < rowTiles; x++) {
                image.drawRegion(g, sx, sy, dx + x * tileWidth, rowTop, tileWidth, colRem);
            }

            if (rowRem > 0) {
                image.drawRegion(g, sx, sy, dx + rowTiles * tileWidth, rowTop, rowRem, colRem);
            }
        }
    }

    public static void drawLabel(Graphics g, SpriteSheet image, int dx, int dy, int width, int align, int buttonStyle, byte[] text) {
        drawButton(g, image, dx, dy, width, align, buttonStyle, text, 0, 0);
    }

    public static void drawButton(Graphics g, SpriteSheet image, int dx, int dy, int width, int align, int buttonStyle, byte[] text, int textOffsetH, int textOffsetV) {
        // HCENTER treats dx as the middle and align 2 treats it as the right edge; any other value
        // treats it as the left edge.
        int x = dx - (align == Graphics.HCENTER ? width / 2 : align == 2 ? width : 0);
        int spriteCapWidth = LevelData.edgeWidth[buttonStyle];
        int spriteCapHeight = LevelData.edgeHeight[buttonStyle];
        int spriteMidWidth = width - (2 * spriteCapWidth);
        int captHeight = spriteCapHeight;
        int capSX = LevelData.edgeSrcX[buttonStyle];
        int capSY = LevelData.edgeSrcY[buttonStyle];

        int sx, sy;

        // Both caps come from one strip, the left cap at capSX and the right cap directly beside
        // it; the middle between them is then tiled with 10-pixel-wide tiles.
        image.drawRegion(g, capSX, capSY, x, dy, spriteCapWidth, spriteCapHeight);
        image.drawRegion(g, capSX + spriteCapWidth, capSY, x + width - spriteCapWidth, dy, spriteCapWidth, spriteCapHeight);

        sx = LevelData.midSrcX[buttonStyle];
        sy = LevelData.midSrcY[buttonStyle];

        drawTiledRect(g, image, sx, sy, x + spriteCapWidth, dy, spriteMidWidth, captHeight, 10, spriteCapHeight, 0);

        if (text != null) {
            FontRenderer rend = ObrFT.instance.fontRenderer;
            rend.textX = LevelData.textX[buttonStyle];
            rend.textY = LevelData.textY[buttonStyle];

            // Centers the text in the cap height: a 16-pixel cap and a 10-pixel font put the text
            // 3 pixels below dy plus textOffsetV.
            int drawY = dy + textOffsetV + ((spriteCapHeight - rend.getHeight()) >> 1);

            // Horizontal middle of the button, shifted by textOffsetH, to match the HCENTER
            // anchor.
            int pos = x + (width >> 1) + textOffsetH;
            rend.drawText(g, text, pos, drawY, Graphics.HCENTER);
        }
    }

    // MIDLET EVENTS
    protected final void showNotify() {
        visible = true;
        if (current != null) {
            // Calls changeState with the state the screen already has when the canvas is shown
            // again, and flags the borders so paint redraws them.
            current.changeState(current.getState());
            borderDirty = true;
        }
    }

    protected final void hideNotify() {
        visible = false;
        // A forced stop closes every player instead of only pausing the current track.
        music.stopAll(true);
        current.setActive(true);
    }

    private void updateState() {
        // Values 4, 5, 7, 10 and 11, and -1, match no case and leave the screen unchanged.
        switch (pendingAction) {
            case ACTION_START_GAME:
                setScreen(mainMenu, 25);
                LevelData.cleanup();
                break;

            case ACTION_MENU:
                // The request is carried out by music.applyRequest later in the same frame.
                music.requestTrack(TRACK_MENU, true);
                setScreen(menuScreen, 32);
                break;

            case ACTION_BACK:
                MenuScreen.listVisible = false;
                setScreen(mainMenu, mainMenu.startState);
                break;

            case ACTION_GAME_MENU:
                // Keeps the screen to come back to. ACTION_RESUME expects saved to be set.
                saved = current;
                setScreen(menuScreen, 40);
                break;

            case ACTION_HUD:
                setScreen(hud, 5);
                break;

            case ACTION_RESUME:
                // Reopens the remembered screen in the state it reports, after calling
                // setActive(false) on it.
                saved.setActive(false);
                setScreen(saved, saved.getState());
                break;

            case ACTION_TROPHY_ROOM:
                LevelData.cleanup();
                saved = current;
                setScreen(menuScreen, 48);
                break;

            case ACTION_QUIT:

                ObrFT.instance.quit();
            break;
        }
        pendingAction = -1;
    }

    public final void keyPressed(int keyCode) {
        // Type 0 marks a press and type 2 a repeat; processKeys dispatches on these codes.
        enqueueKey(keyCode, 0);
    }

    public final void keyRepeated(int keyCode) {
        enqueueKey(keyCode, 2);
    }

    private synchronized void resetQueue() {
        queueSize = 0;
        queueHead = 0;
    }

    private synchronized void enqueueKey(int code, int type) {
        keyCodes[queueHead] = code;
        keyTypes[queueHead] = type;

        // The head wraps at KEY_QUEUE_SIZE, so once more than ten keys wait the oldest entries are
        // overwritten.
        queueHead = (queueHead + 1) % KEY_QUEUE_SIZE;
        queueSize++;
    }

    private synchronized void processKeys() {
        // Trimming to ten keeps only the newest entries: after twelve keys from an empty queue
        // queueHead is 2, so handling starts at slot 2 with the third key and ends with the
        // twelfth.
        if (queueSize > KEY_QUEUE_SIZE)
            queueSize = KEY_QUEUE_SIZE;

        while (queueSize > 0) {
            // Oldest unhandled entry, found by stepping back queueSize slots from the head.
            int index = (KEY_QUEUE_SIZE + queueHead - queueSize) % KEY_QUEUE_SIZE;
            int code = keyCodes[index];
            int type = keyTypes[index];

            queueSize--;
            // gameAction is static so screens can read the action of the key being handled.
            gameAction = getGameAction(code);

            switch (type) {
                case 0:
                    current.handleKey(code);
                    break;
                case 2:
                    current.handleKeyRepeat(code);
                    break;
            }
            // Once a key finishes the current screen, the remaining keys are discarded.
            if (current.finished) {
                queueSize = 0;
                return;
            }
        }
    }

    public final int getGameAction(int code) {
        // Canvas.getGameAction throws IllegalArgumentException for a code that is not a valid key;
        // such codes map to 0.
        try {
            return super.getGameAction(code);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads each group of images once into static fields; a failed load is swallowed and leaves
     * its field null so a later call tries again. oberonPending and splashPending are cleared only
     * after a successful load, so those two images are not loaded again even if their fields are
     * later set to null.
     */
    public static void loadAssets(int type) {
        try {
            switch (type) {
                case IMG_FISH:
                    if (fishSprites == null) {
                        fishSprites = new SpriteSheet("/fish.png");
                        // Both fields refer to the same sheet.
                        fishSprite = fishSprites;
                    }
                    break;
                case IMG_TANK:
                    if (tankSprites == null)
                        tankSprites = new SpriteSheet[2];

                    // Loads /tank1.png and /tank2.png, filling only the slots still empty.
                    for (int i = 0; i < 2; i++) {
                        if (tankSprites[i] == null)
                            tankSprites[i] = new SpriteSheet("/tank" + (i + 1) + ".png");
                    }
                    break;
                case IMG_SALES:
                    if (salesImage == null)
                        salesImage = Image.createImage("/sales.png");
                    break;
                case IMG_OBERON:
                    if (oberonImage == null && oberonPending) {
                        oberonImage = Image.createImage("/oberon.png");
                        oberonPending = false;
                    }
                    break;
                case IMG_SPLASH:
                    if (splashImage == null && splashPending) {
                        splashImage = Image.createImage("/splash.png");
                        splashPending = false;
                    }
                    break;
                case IMG_ISOLA:
                    if (isolaImage == null)
                        isolaImage = Image.createImage("/isola.png");
                    break;
                case IMG_TROPHY_BALL:
                    if (ballImage == null)
                        ballImage = Image.createImage("/trhopy_ball.png");
                    break;
                case IMG_ASSETS:
                    if (assets == null) {
                        // One sheet, loaded once, is shared by all six fields.
                        assets = sprites = spriteSheet4 = spriteSheet3 = spriteSheet2 = spriteSheet1 = new SpriteSheet("/assets.png");
                    }
                    break;
            }
        } catch (Exception exc) {
        }
    }
}
