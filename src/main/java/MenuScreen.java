/*
 * Runs the menu screens of a MIDP game as one state machine keyed by the int `state`. handleKey
 * first moves the shared list cursor, then reacts to key codes -6 and -7 and to game action 8 per
 * state, and enters a new state through switchTo or enterState. enterState clears the old title,
 * soft-key labels and text pages, then builds the new state's labels, paginated text (loadPages)
 * or item list (setItemList). paintScreen draws the frame and whatever the current state prepared,
 * and checkHoldTimeout moves the timed logo states 30 and 31 on after three seconds. The static
 * list part (setItemList, drawItems, drawItem, moveSelection) keeps its items, cursor and layout
 * in static fields, so setItemList must run before the list is drawn or moved.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameScreen {
    /**
     * Screen state number. Besides the menu states, 20, 21, 45 and 46 are entered only briefly:
     * enterState toggles a setting there and then puts previousState back.
     */
    private int state;                          // current screen state
    protected GameView app = null;             // reference to main app
    /**
     * -1 means the 3000 ms hold of states 30 and 31 has not started. The first checkHoldTimeout
     * call in those states stores the start time.
     */
    private long holdStartTime = -1;           // time the logo screen was first shown
    /**
     * Written by handleKey before any transition, so the toggle states 20, 21, 45 and 46 can
     * restore the list state they were entered from.
     */
    private int previousState = -1;            // state before the last key press
    /**
     * Static, so the trophy cursor is shared and survives leaving and re-entering states 3 and 48.
     */
    public static int selectedSlot = 0;        // selected trophy slot
    /**
     * loadPages replaces the whole array, one entry per page of wrapped lines. In states 3 and 48,
     * images[0] instead caches the wrapped trophy name of the selected slot, which is why
     * paintScreen skips page drawing there.
     */
    private byte[][][] images = new byte[1][][]; // wrapped text pages
    /**
     * pageCount stays 0 after enterState until loadPages runs. While it is 0 or 1, up and down
     * actions never change pageIndex.
     */
    private int pageCount = 1,                 // number of text pages
                pageIndex = 0,                 // current page display
                upArrowY = 0,                  // y position for up arrow
                downArrowY = 0;                // y position for down arrow
    private int pageX = 0,                     // x position of text
              pageY = 0,                     // y position of text
              pageAnchor = 0,                // anchor of text
              pageLineSpacing = 0,           // line spacing of text
              pageFont = 0,                  // font used for the text
              pageStyle = 0;                 // style used for the text
    /**
     * Cleared on each key press and rebuilt by paintScreen the first time the selected slot is
     * drawn.
     */
    private byte[] trophyText = null;          // cached formatted trophy text
    /**
     * Set by handleKey, enterState and setActive(false). paintScreen redraws the background only
     * while it is set, then clears it at the end of the frame.
     */
    private boolean repaintNeeded = false;          // flag to repaint screen

    /**
     * Labels for the title bar and the two soft-key buttons. A null label makes drawFrame leave
     * out that button.
     */
    private byte[] titleText = null, 
                    leftKeyText = null, 
                    rightKeyText = null;
                    
    /**
     * Height and top of the trophy info layout, computed in enterState for states 3 and 48 and
     * read by drawHeader and paintScreen.
     */
    private int listHeight = 0, 
                listY = 0;
    
    /**
     * Set on entering pause state 40 or when changeState gets 40, and cleared by the quit
     * confirmation in state 44. It picks the in-game background and stops changeState from
     * requesting menu music.
     */
    private boolean inSession = false;         // is in game session
    private int imageY;                        // y position of the intro image

    /**
     * Only stores the starting state. The texts, lists and pages for it are built by enterState,
     * which changeState calls.
     */
    MenuScreen(GameView controller, int startState) {
        fullScreen = true;
        this.app = controller;
        this.state = startState;
    }

    
    /**
     * Auto-advances the two timed states. The first call in state 30 or 31 only records the time,
     * and a later call more than 3000 ms after it makes the move. The hold time is reset to -1
     * before switching, so a later visit starts a fresh hold.
     */
    protected final void checkHoldTimeout() {
        if (state == 30 || state == 31) {
            if (holdStartTime == -1L) {
                holdStartTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - holdStartTime > 3000L) {
                holdStartTime = -1L;
                if (state == 30) {
                    GameView.loadAssets(7);
                    FontRenderer textTable;
                    // More than one language means the player can choose one. A stored language of
                    // -1 (state 33 writes -1 when the chooser is left with -7) sends the player
                    // back to chooser 33, and any other stored value is applied directly before
                    // the sound prompt in state 34.
                    if ((textTable = ObrFT.instance.fontRenderer).languageNames().length > 1) {
                        int language;
                        if ((language = LevelData.getSetting(0)) == -1) {
                            this.switchTo(33);
                        } else {
                            textTable.setLanguage(language);
                            this.switchTo(34);
                        }
                    } else {
                        textTable.setLanguage(0);
                        this.switchTo(34);
                    }

                    // The logo image is dropped after the next state is entered, and the asset
                    // group is loaded again once the memory is released.
                    GameView.oberonImage = null;
                    System.gc();
                    GameView.loadAssets(7);
                } else if (state == 31) {
                    GameView.splashImage = null;
                    System.gc();
                    GameView.loadAssets(1);
                    this.switchTo(32);
                }
            }
        }
    }

    /**
     * Draws one frame. The two logo states get no frame. Other states redraw the background only
     * when repaintNeeded is set, then draw the title bar and soft keys, the state-specific
     * content, any text page and any item list.
     */
    protected final void paintScreen(Graphics g) {
        if (state != 30 && state != 31) {
            if (repaintNeeded) {
                this.drawBackground(g);
            }

            drawFrame(g, this.titleText, this.leftKeyText, this.rightKeyText);
        }

        FontRenderer textTable = ObrFT.instance.fontRenderer;
        switch (state) {
            case 3:
            case 48: {
                this.drawHeader(g);
                listVisible = false;
                // Marker row for the seven trophy slots sits just above the bottom bar: the screen
                // height 160 minus the bottom tile and the marker frame heights. Slots start
                // frameWidths[7] + 4 from the left and are 16 pixels apart, so the seven of them
                // span 112 pixels.
                int rowY = 160 - LevelData.tileHeights[5] - LevelData.frameHeights[7];
                int slotX = LevelData.frameWidths[7] + 4;
                // Vertically centres the 7-pixel-high slot marker in the marker frame, rounding
                // toward the top.
                int markerY = rowY + ((LevelData.frameHeights[7] >> 1) - 3);
                textTable.font = 0;
                textTable.style = 0;

                // For each slot, only the selected one draws its detail box and highlight
                // rectangle. Each slot then draws one of two 7-pixel markers depending on whether
                // setting 5 + slot is 0.
                for (int slot = 0; slot < 7; ++slot) {
                    int unlocked = LevelData.getSetting(5 + slot);
                    if (slot == selectedSlot) {
                        // Detail text starts 38 pixels below listY, close to where drawHeader's
                        // box begins (listY + 36).
                        int textY = this.listY + 45 - 7;
                        if (unlocked == 1) {
                            // the trophy record packs the fish type, icon type, values and name id
                            long record;
                            int fishType = (int) ((record = LevelData.trophies[slot]) >> 8) & 255;
                            int iconType = (int) (record >> 16) & 255;
                            // Bits 8-15 of the record pick the fish sprite row and bits 16-23 the
                            // icon. The icon is centred in an 18-pixel band at listY + 10: an icon
                            // 12 high gets (18 - 12) >> 1 = 3 pixels of top offset.
                            GameView.fishSprite.drawRegion(g, LevelData.iconX[iconType] + 13, LevelData.iconY[iconType], 59, this.listY + 10 + (18 - LevelData.iconHeight[iconType] >> 1), 13, LevelData.iconHeight[iconType]);
                            GameView.fishSprites.drawRegion(g, LevelData.fishX[fishType] + 27, LevelData.fishY[2][fishType], 52, this.listY + 10 + LevelData.fishOffsetY[fishType], 27, LevelData.fishHeight[2][fishType]);
                            if (this.trophyText == null) {
                                if (FontRenderer.swapOrder) {
                                    // FontRenderer.swapOrder only flips the order of the two
                                    // values. trophyText is cleared on every key press, so the
                                    // text is formatted again once per selection change and reused
                                    // on the frames in between.
                                    this.trophyText = textTable.formatPair((int) (record >> 32) & 255, (int) (record >> 24 & 255L), (byte) 5);
                                } else {
                                    this.trophyText = textTable.formatPair((int) (record >> 24 & 255L), (int) (record >> 32) & 255, (byte) 5);
                                }
                            }

                            // The two formatted values are wrapped at 122 pixels in font 0 on each
                            // frame. Only the name pages are cached, in images[0].
                            byte[][] lines = textTable.wrap(this.trophyText, 122, 0);
                            textTable.drawLines(g, lines, 64, textY - 1, 17, -5);
                            textTable.font = 1;
                            // Bits 40-51 of the record (mask 4095) are a text id wrapped at 96
                            // pixels in font 1. handleKey clears images[0] on each key in these
                            // states, so a new selection re-wraps its own name.
                            if (this.images[0] == null) {
                                this.images[0] = textTable.wrapString((int) (record >> 40) & 4095, 96, 1);
                            }

                            // The name goes below the value lines: each line takes fontHeight(0) -
                            // 5 pixels, and the + 2 + 5 - 2 adds a 5-pixel gap. With 2 lines and
                            // fontHeight(0) 12 it starts at textY + 19.
                            textTable.drawLines(g, this.images[0], 64, textY + lines.length * (textTable.fontHeight(0) - 5) + 2 - -5 - 2, 17, -5);
                        } else {
                            // A locked slot shows a fixed sprite region and text id 292 centred in
                            // the info box instead of the fish and values.
                            GameView.assets.drawRegion(g, 44, 78, 56, this.listY + 11 - 1 - 3, 22, 26);
                            textTable.drawString(g, 292, 64, textY - 2 + (this.listHeight >> 1), 3);
                        }

                        g.setColor(16701696);
                        g.drawRect(slotX - 3, rowY + 1, 18, LevelData.frameHeights[7] - 3);
                    }

                    if (unlocked == 0) {
                        GameView.assets.drawRegion(g, 39, 115, slotX, markerY, 13, 7);
                    } else {
                        GameView.assets.drawRegion(g, 39, 122, slotX, markerY, 13, 7);
                    }

                    slotX += 16;
                }
                break;
            }
            case 30:
                // Anchor 20 is TOP|LEFT in MIDP Graphics, so the full-screen image is drawn from
                // the origin.
                g.drawImage(GameView.oberonImage, 0, 0, 20);
                break;
            case 31:
                // The splash image is drawn only on frames that follow a repaint request, not on
                // every frame.
                if (this.repaintNeeded) {
                    g.drawImage(GameView.splashImage, 0, 0, 20);
                }
                break;
            case 35:
                // Anchor 17 is HCENTER|TOP, so the intro image is centred on x = 64 at the height
                // set by enterState case 35.
                g.drawImage(GameView.isolaImage, 64, this.imageY, 17);
                break;
            default:
                break;
        }

        // Draws the current text page, with an up arrow when earlier pages exist and a down arrow
        // when later ones do. States 3 and 48 are left out because their images[0] holds the
        // trophy name.
        if (this.images[0] != null && state != 3 && state != 48) {
            textTable.font = this.pageFont;
            textTable.style = this.pageStyle;
            if (this.pageIndex > 0) {
                GameView.assets.drawRegion(g, 64, 135, 62, this.upArrowY, 5, 4);
            }

            textTable.drawLines(g, this.images[this.pageIndex], this.pageX, this.pageY, this.pageAnchor, this.pageLineSpacing);
            if (this.pageIndex < this.pageCount - 1) {
                GameView.assets.drawRegion(g, 59, 135, 62, this.downArrowY, 5, 4);
            }
        }

        // drawHeader also clears listVisible in the trophy states, so the state check and the flag
        // together keep the generic list off there.
        if (listVisible && state != 3 && state != 48) {
            drawItems(g);
        }

        this.repaintNeeded = false;
    }

    /**
     * The shared list cursor moves before the per-state switch, so selectedIndex already holds the
     * new item when a confirm or an update uses it. Actions 1 and 6 also flip text pages when more
     * than one page exists, so on screens with both a list and pages a single press moves both.
     */
    protected final void handleKey(int keyCode) {
        this.repaintNeeded = true;
        this.trophyText = null;
        GameView runner = this.app;
        FontRenderer strs = ObrFT.instance.fontRenderer;
        int gameAction;
        // moveSelection returns -1 when no list is shown. The states without a list don't use the
        // value.
        int selectedIndex = moveSelection(gameAction = GameView.gameAction);
        this.previousState = this.state;
        if (this.pageCount > 1) {
            if (gameAction == 1 && this.pageIndex > 0) {
                --this.pageIndex;
            } else if (gameAction == 6 && this.pageIndex < this.pageCount - 1) {
                ++this.pageIndex;
            }
        }

        switch (state) {
            case 1:
                // Key -6 on this screen sets setting 3 to 0 (removing the extra first main-menu
                // entry), resets and saves the game data, and starts the intro in state 35.
                if (keyCode == -6) {
                    LevelData.setSetting(0, 3);
                    LevelData.resetGame();
                    LevelData.save();
                    this.switchTo(35);
                    return;
                }

                if (keyCode == -7) {
                    this.enterState(32, this.savedSelection(0));
                    return;
                }
                break;
            case 2:
                if (keyCode == -6 || gameAction == 8) {
                    // itemCount is the number of checkbox items counted by measureItems. Only the
                    // entries after them save the cursor under slot 1, because checkbox states 20
                    // and 21 return to this list by restoring previousState and leave the state
                    // anyway.
                    if (selectedIndex > itemCount - 1) {
                        this.saveSelection(1, selectedIndex);
                    }

                    // Options map to states by position: index 0 goes to 20, 1 to 21, 2 to 22, and
                    // 3 (present only with several languages) to 23.
                    this.switchTo(20 + selectedIndex);
                    return;
                }

                if (keyCode == -7) {
                    this.enterState(32, this.savedSelection(0));
                    return;
                }
                break;
            case 3:
            case 48:
                // Any key clears the cached trophy name so the next frame wraps the name of the
                // new selection.
                this.images[0] = (byte[][])null;
                if (keyCode == -7) {
                    selectedSlot = 0;
                    if (state == 3) {
                        this.enterState(32, this.savedSelection(0));
                    } else {
                        this.switchTo(41);
                    }

                    // The trophy picture is released only when leaving with -7, back to main menu
                    // 32 from state 3 or to resume state 41 from state 48.
                    GameView.ballImage = null;
                    System.gc();
                    return;
                }

                // selectedSlot stays within the 7 slots (0 to 6). It keeps its value between
                // visits and is reset only when leaving with -7.
                if (gameAction == 2 && selectedSlot > 0) {
                    --selectedSlot;
                    return;
                }

                if (gameAction == 5 && selectedSlot < 6) {
                    ++selectedSlot;
                    return;
                }
                break;
            case 4:
            case 5:
                if (keyCode == -7) {
                    this.enterState(32, this.savedSelection(0));
                    return;
                }
                break;
            case 6:
                if (keyCode == -7) {
                    this.enterState(32, this.savedSelection(0));
                    return;
                }
                break;
            case 8:
                if (keyCode == -6 || gameAction == 8) {
                    this.switchTo(11);
                    return;
                }

                if (keyCode == -7) {
                    this.enterState(32, this.savedSelection(0));
                    return;
                }
                break;
            case 22:
                if (keyCode == -6 || gameAction == 8 || keyCode == -7) {
                    if (keyCode != -7) {
                        // Setting 1 stores a text id from 19 to 22, so list index 3 stores 22, the
                        // same ids used for the list entries and for the options label. Choosing
                        // 22 while hints are off sets the main menu's nextState to 27.
                        LevelData.setSetting(19 + selectedIndex, 1);
                        if (19 + selectedIndex == 22 && !MainMenu.hintsEnabled) {
                            runner.mainMenu.nextState = 27;
                        }
                    }

                    if (this.state == 22) {
                        this.enterState(2, this.savedSelection(1));
                        return;
                    }
                    break;
                }
                break;
            case 23:
                listVisible = true;
                // Moving through the language list re-labels the screen in the highlighted
                // language and reloads its description pages, centred in the space above the list
                // (listTopY).
                if (gameAction == 1 || gameAction == 6) {
                    this.titleText = strs.languageText(selectedIndex, 3);
                    this.leftKeyText = strs.languageText(selectedIndex, 0);
                    this.rightKeyText = strs.languageText(selectedIndex, 2);
                    int top = listTopY;
                    this.loadPages(160, strs.languageText(selectedIndex, 4), 64,
                            top - (top - LevelData.frameHeights[6] >> 1), 102, 3, 0, 0, 0);
                    return;
                }

                if (keyCode == -6 || gameAction == 8 || keyCode == -7) {
                    if (keyCode != -7) {
                        // Key 0 of the settings holds the language index. Key -7 returns to
                        // options without storing it, keeping the previous language.
                        LevelData.setSetting(selectedIndex, 0);
                        strs.setLanguage(selectedIndex);
                    }

                    this.enterState(2, this.savedSelection(1));
                    return;
                }
                break;
            case 31:
                this.holdStartTime = -1L;
                GameView.splashImage = null;
                System.gc();
                this.switchTo(32);
                return;
            case 32:
                if (keyCode == -6 || gameAction == 8) {
                    this.saveSelection(0, selectedIndex);
                    // Entry 0 of showOptionsMenu exists only while setting 3 is 1. Without it the
                    // index is shifted by one so that text id k still leads to state k - 1; e.g.
                    // index 0 then opens state 1.
                    if (LevelData.getSetting(3) == 0) {
                        ++selectedIndex;
                    }

                    // Without the more-games entry, index 7 is the last entry and is moved to quit
                    // state 8.
                    if (selectedIndex == 7 && !LevelData.moreGamesEnabled) {
                        ++selectedIndex;
                    }

                    this.switchTo(0 + selectedIndex);
                    return;
                }

                // Key -7 also goes to the quit confirmation in state 8, but saves the cursor first
                // so backing out restores it.
                if (keyCode == -7) {
                    this.saveSelection(0, selectedIndex);
                    this.switchTo(8);
                    return;
                }
                break;
            case 33:
                if (keyCode == -6 || gameAction == 8) {
                    LevelData.setSetting(selectedIndex, 0);
                    strs.setLanguage(selectedIndex);
                    this.switchTo(34);
                    return;
                }

                if (keyCode == -7) {
                    // Stores -1 as the language so the next start, through checkHoldTimeout, shows
                    // this chooser again, then closes the application.
                    LevelData.setSetting(-1, 0);
                    ObrFT.instance.quit();
                    return;
                } else {
                    // In this first-run chooser the right soft key is language text 1, while state
                    // 23 uses text 2.
                    if (gameAction == 1 || gameAction == 6) {
                        this.titleText = strs.languageText(selectedIndex, 3);
                        this.leftKeyText = strs.languageText(selectedIndex, 0);
                        this.rightKeyText = strs.languageText(selectedIndex, 1);
                        int top = listTopY;
                        this.loadPages(160, strs.languageText(selectedIndex, 4), 64,
                                top - (top - LevelData.frameHeights[6] >> 1), 102, 3, 0, 0, 0);
                        return;
                    }
                    break;
                }
            case 34:
                // Sound prompt: -6 or action 8 turns sound on and starts the menu track, -7 turns
                // it off. Both go on to the splash in state 31.
                if (keyCode != -6 && gameAction != 8) {
                    if (keyCode == -7) {
                        this.switchTo(31);
                        LevelData.soundOn = false;
                        return;
                    }
                } else {
                    this.switchTo(31);
                    LevelData.soundOn = true;
                    runner.music.requestTrack(GameView.TRACK_MENU, true);
                    return;
                }
                break;
            case 35:
                if (keyCode == -6 || gameAction == 8) {
                    this.switchTo(36);
                    return;
                }
                break;
            case 36:
                // Setting 3 becomes 1 so the main menu gains its extra first entry. The game is
                // started through pendingAction, and hints are on only when -6 was the key
                // pressed.
                if (keyCode == -6 || keyCode == -7) {
                    LevelData.setSetting(1, 3);
                    GameView.pendingAction = GameView.ACTION_START_GAME;
                    runner.music.stopAll(true);
                    MainMenu.hintsEnabled = keyCode == -6;
                    return;
                }
                break;
            case 40:
                if (keyCode != -6 && gameAction != 8) {
                    if (keyCode == -7) {
                        this.switchTo(41);
                        return;
                    }
                } else {
                    // Pause menu entries map to states by position: 41 resumes, 42 options, 43
                    // help and 44 the quit confirmation. -7 resumes as well.
                    this.saveSelection(0, selectedIndex);
                    this.switchTo(41 + selectedIndex);
                    return;
                }
                break;
            case 42:
                if (keyCode != -6 && gameAction != 8) {
                    if (keyCode == -7) {
                        this.enterState(40, this.savedSelection(0));
                        return;
                    }
                    break;
                }

                // In-game options map to 45, 46 and 47. Entry 47 exists only when hints are off,
                // because enterState case 42 lists just two items otherwise.
                this.saveSelection(1, selectedIndex);
                this.enterState(45 + selectedIndex, 0);
                return;
            case 43:
                if (keyCode == -7) {
                    this.enterState(40, this.savedSelection(0));
                    return;
                }
                break;
            case 44:
                if (keyCode == -6 || gameAction == 8) {
                    // Quitting to the menu deactivates the main menu and HUD views, ends the
                    // session and restarts the menu music before showing main menu 32.
                    runner.mainMenu.setActive(false);
                    runner.hud.setActive(false);
                    this.inSession = false;
                    runner.music.stopAll(true);
                    runner.music.requestTrack(GameView.TRACK_MENU, true);
                    this.switchTo(32);
                    return;
                }

                if (keyCode == -7) {
                    this.enterState(40, this.savedSelection(0));
                    return;
                }
                break;
            case 47:
                if (keyCode == -6 || gameAction == 8 || keyCode == -7) {
                    if (keyCode != -7) {
                        LevelData.setSetting(19 + selectedIndex, 1);
                        // Unlike state 22, choosing id 22 here sets nextState 27 whatever the
                        // hints flag is.
                        if (19 + selectedIndex == 22) {
                            runner.mainMenu.nextState = 27;
                        }
                    }

                    this.enterState(42, this.savedSelection(1));
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Enters a state with cursor index 0.
     */
    private void switchTo(int n) {
        this.enterState(n, 0);
    }

    /**
     * Resets the per-state content (labels, first page, page count and index), requests a
     * background repaint, stores the new state and then builds that state's content. The list
     * fields aren't cleared, so states that set no list keep the old one unless they clear
     * listVisible. selectedIndex is the cursor handed to setItemList in the list states.
     */
    private void enterState(int newState, int selectedIndex) {
        this.titleText = null;
        this.leftKeyText = null;
        this.rightKeyText = null;
        this.images[0] = (byte[][])null;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.repaintNeeded = true;
        FontRenderer strs = ObrFT.instance.fontRenderer;
        this.state = newState;
        switch (this.state) {
            case 0:
                this.titleText = strs.getText(156);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(9);
                GameView.pendingAction = GameView.ACTION_BACK;
                return;
            case 1:
                listVisible = false;
                // While setting 3 is 1 a confirmation page is shown first. Otherwise the intro in
                // state 35 starts at once.
                if (LevelData.getSetting(3) == 1) {
                    this.loadPages(160, strs.getText(10), 64, 80, 102, 3, 0, 0, 0);
                    this.titleText = strs.getText(2);
                    this.leftKeyText = strs.getText(47);
                    this.rightKeyText = strs.getText(46);
                    return;
                }
                this.switchTo(35);
                return;
            case 2: {
                byte[][] options;
                if (strs.languageNames().length > 1 && this.state == 2) {
                    // Checkbox entries start with the bytes {1, 2} (ticked) or {1, 3} (clear),
                    // which drawItem reads. The language entry is listed only when more than one
                    // language exists, and its label is language text 5 of the stored language.
                    options = new byte[][]{FontRenderer.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, strs.getText(242)), FontRenderer.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, strs.getText(13)), FontRenderer.join(strs.getText(15), strs.getText(LevelData.getSetting(1)), (byte) 5), FontRenderer.concat(strs.getText(-1), strs.languageText(LevelData.getSetting(0), 5))};
                } else {
                    options = new byte[][]{FontRenderer.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, strs.getText(242)), FontRenderer.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, strs.getText(13)), FontRenderer.join(strs.getText(15), strs.getText(LevelData.getSetting(1)), (byte) 5)};
                }

                this.leftKeyText = strs.getText(45);
                this.titleText = strs.getText(3);
                this.rightKeyText = strs.getText(40);
                // Layout mode 2 with checkbox items. measureItems counts the two checkbox entries
                // into itemCount, which handleKey case 2 uses.
                setItemList(options, 2, selectedIndex, 64, 80, 0, 0, 2, 5);
                return;
            }
            case 3:
            case 48: {
                GameView.loadAssets(6);
                GameView.loadAssets(0);
                // Every slot is formatted, including locked ones, so the box height doesn't change
                // when the selection moves.
                int maxLines = 0;
                int maxNameLines = 0;

                // measure the tallest trophy text to size the info box
                for (int slot = 0; slot < 7; ++slot) {
                    long record = LevelData.trophies[slot];
                    this.trophyText = strs.formatPair((int) (record >> 24 & 255L), (int) (record >> 32) & 255, (byte) 5);
                    byte[][] lines = strs.wrap(this.trophyText, 122, 0);
                    byte[][] nameLines = strs.wrapString((int) (record >> 40) & 4095, 96, 1);
                    int lineCount = lines.length;
                    int nameLineCount = nameLines.length;
                    // Each maximum is taken over all slots on its own.
                    if (lineCount >= maxLines) {
                        maxLines = lineCount;
                    }
                    if (nameLineCount >= maxNameLines) {
                        maxNameLines = nameLineCount;
                    }
                }

                // Box height is the value lines at fontHeight(0) - 5 each, plus the name lines at
                // fontHeight(1) - 5 each, plus 14 pixels of padding. With 2 and 1 lines and font
                // heights 12 and 10: 14 + 5 + 5 + 4 + 5 = 33.
                this.listHeight = maxLines * (strs.fontHeight(0) - 5) - -5 + maxNameLines * (strs.fontHeight(1) - 5) + 4 - -5;
                // Centres the picture plus the box (overlapping by 9 pixels) in the area between
                // the top frame and the marker row, measured down from frameHeights[6]. '>>' binds
                // after '-', so each bracket is a difference halved.
                this.listY = (160 - LevelData.tileHeights[5] - LevelData.frameHeights[7] - LevelData.frameHeights[6] >> 1) - (GameView.ballImage.getHeight() + this.listHeight - 9 >> 1) + LevelData.frameHeights[6];
                this.images[0] = (byte[][])null;
                this.trophyText = null;
                this.titleText = strs.getText(4);
                this.rightKeyText = strs.getText(40);
                if (this.state == 48) {
                    this.rightKeyText = strs.getText(46);
                    return;
                }
                break;
            }
            case 4:
                // Layout mode 4 takes label/value pairs. Item 7 isn't from stats: it shows
                // playTime() divided by 3600, or 0 when no play start was recorded (e.g. a
                // playTime() of 7200 shows 2).
                setItemList(new byte[][]{strs.getText(264), FontRenderer.encode(String.valueOf(LevelData.stats[0])), strs.getText(265), FontRenderer.encode(String.valueOf(LevelData.stats[1])),
                        strs.getText(266), FontRenderer.encode(String.valueOf(LevelData.stats[2])), strs.getText(267), FontRenderer.encode(String.valueOf(LevelData.stats[3])), strs.getText(268),
                        FontRenderer.encode(String.valueOf(LevelData.stats[4])), strs.getText(269), FontRenderer.encode(String.valueOf(LevelData.stats[5])), strs.getText(270),
                        FontRenderer.encode(String.valueOf(LevelData.stats[6])), strs.getText(271), FontRenderer.encode(String.valueOf(LevelData.playStartTime == 0L ? 0L : LevelData.playTime() / 3600L)),
                        strs.getText(272), FontRenderer.encode(String.valueOf(LevelData.stats[8])), strs.getText(273), FontRenderer.encode(String.valueOf(LevelData.stats[9])), strs.getText(274),
                        FontRenderer.encode(String.valueOf(LevelData.stats[10])), strs.getText(275), FontRenderer.encode(String.valueOf(LevelData.stats[11])), strs.getText(276),
                        FontRenderer.encode(String.valueOf(LevelData.stats[12]))}, 4, 0, 64, 80, 0, 0, 0, 5);
                this.titleText = strs.getText(5);
                this.rightKeyText = strs.getText(40);
                return;
            case 5:
                // Mode 3 shows one wrapped help page per text id, centred on y = 32, with font 2
                // and style 1 for the list.
                setItemList(new byte[][]{strs.getText(277), strs.getText(278), strs.getText(279), strs.getText(280), strs.getText(281), strs.getText(282)}, 3, 0, 64, 32, 2, 1, 2,
                        5);
                this.titleText = strs.getText(6);
                this.rightKeyText = strs.getText(40);
                return;
            case 6: {
                // The version comes from the MIDlet-Version application property and is put before
                // text 33 on one paginated page.
                byte[] versionText = FontRenderer.concat(strs.getText(32), FontRenderer.encode(ObrFT.instance.getAppProperty("MIDlet-Version")));
                this.loadPages(160, FontRenderer.concat(versionText, strs.getText(33)),
                        64, 80, 102, 3, 0, 0, 0);
                listVisible = false;
                this.titleText = strs.getText(7);
                this.rightKeyText = strs.getText(40);
                return;
            }
            case 7:
                try {
                    this.titleText = strs.getText(156);
                    this.leftKeyText = strs.getText(50);
                    this.rightKeyText = strs.getText(9);
                    // The state is set to 32 directly, so the main menu list that was on screen
                    // stays in place whether or not the request succeeds or throws.
                    this.state = 32;
                    ObrFT midlet = ObrFT.instance;
                    // the application has to close before the device opens the link
                    if (midlet.platformRequest(midlet.getAppProperty("More-Games"))) {
                        midlet.quit();
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 8:
            case 44:
                // Quit confirmation for the main menu (8) and for a running session (44). The two
                // states differ only in what their keys do in handleKey.
                this.loadPages(160, strs.getText(28), 64, 80, 102, 3, 0, 0, 0);
                listVisible = false;
                this.leftKeyText = strs.getText(42);
                this.rightKeyText = strs.getText(43);
                this.titleText = strs.getText(9);
                return;
            case 11:
                GameView.pendingAction = GameView.ACTION_QUIT;
                return;
            case 20:
            case 45:
                // Toggles setting 2 between 1 and 0, ticks the checkbox of the selected list item
                // to match, then restores previousState. The screen stays on the options list
                // without rebuilding it.
                if (LevelData.getSetting(2) == 1) {
                    LevelData.setSetting(0, 2);
                } else {
                    LevelData.setSetting(1, 2);
                }

                setSelectedFlagById(LevelData.getSetting(2));
                this.leftKeyText = strs.getText(45);
                this.titleText = strs.getText(3);
                if (this.state == 20) {
                    this.rightKeyText = strs.getText(40);
                } else {
                    this.rightKeyText = strs.getText(46);
                }

                this.state = this.previousState;
                return;
            case 21:
            case 46:
                // Sound toggle. Only from the main menu (21) does turning sound on restart the
                // menu track; in game (46) it only sets the flag.
                if (LevelData.soundOn) {
                    LevelData.soundOn = false;
                    this.app.music.stopAll(true);
                } else {
                    LevelData.soundOn = true;
                    if (this.state == 21) {
                        this.app.music.requestTrack(GameView.TRACK_MENU, true);
                    }
                }

                setSelectedFlag(LevelData.soundOn);
                this.leftKeyText = strs.getText(45);
                this.titleText = strs.getText(3);
                if (this.state == 21) {
                    this.rightKeyText = strs.getText(40);
                } else {
                    this.rightKeyText = strs.getText(46);
                }

                this.state = this.previousState;
                return;
            case 22: {
                // The stored setting 1 is a text id from 19 to 22, so subtracting 19 gives the
                // list index to highlight.
                setItemList(new byte[][]{strs.getText(19), strs.getText(20), strs.getText(21), strs.getText(22)}, 0, LevelData.getSetting(1) - 19, 64, 80, 0, 0, 2, 5);
                int top = listTopY;
                // Explanation pages are centred vertically in the space above the list, which
                // setItemList has just placed at listTopY, and wrapped 128 pixels wide.
                this.loadPages(160, strs.getText(18), 64, top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
                this.titleText = strs.getText(17);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(46);
                return;
            }
            case 23: {
                int language = LevelData.getSetting(0);
                setItemList(strs.languageNames(), 0, language, 64, 80, 0, 0, 2, 5);
                int top = listTopY;
                this.loadPages(160, strs.languageText(language, 4), 64, top - (top - LevelData.frameHeights[6] >> 1), 102, 3, 0, 0, 0);
                this.titleText = strs.languageText(language, 3);
                this.leftKeyText = strs.languageText(language, 0);
                this.rightKeyText = strs.languageText(language, 2);
                return;
            }
            case 30:
                this.holdStartTime = -1L;
                return;
            case 31:
                GameView.loadAssets(4);
                listVisible = false;
                this.titleText = strs.getText(156);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(9);
                return;
            case 32:
                // showOptionsMenu builds the list from the current settings, so a change in
                // setting 3 or more-games shows up on each entry.
                showOptionsMenu(selectedIndex);
                this.titleText = strs.getText(156);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(9);
                return;
            case 33: {
                int saved;
                // A stored language of -1 (none chosen yet) highlights language 0.
                int language = (saved = LevelData.getSetting(0)) == -1 ? 0 : saved;
                setItemList(strs.languageNames(), 0, language, 64, 80, 0, 0, 2, 5);
                int top = listTopY;
                this.loadPages(160, strs.languageText(language, 4), 64, top - (top - LevelData.frameHeights[6] >> 1), 102, 3, 0, 0, 0);
                this.titleText = strs.languageText(language, 3);
                this.leftKeyText = strs.languageText(language, 0);
                this.rightKeyText = strs.languageText(language, 1);
                return;
            }
            case 34:
                this.loadPages(160, strs.getText(0), 64, 80, 102, 17, 0, 0, 0);
                listVisible = false;
                this.titleText = strs.getText(13);
                this.leftKeyText = strs.getText(42);
                this.rightKeyText = strs.getText(43);
                return;
            case 35: {
                GameView.loadAssets(5);
                // Text area height is 131 minus the top frame, the 34 pixels reserved above the
                // text and a 3-pixel gap. With frameHeights[6] 14 that is 80.
                int textHeight = 131 - LevelData.frameHeights[6] - 34 - 3;
                this.loadPages(textHeight, strs.getText(37), 64, 97, 113, 17, -2, 1, 0);
                // center the intro image and its text below the title bar
                int blockHeight = 34 + this.images[0].length * (strs.lineHeight() - 2);
                // With frameHeights[6] 14, 5 lines on the first page and lineHeight 12: block 34 +
                // 50 = 84, margin (131 - 14 - 84) >> 1 = 16, imageY 30, pageY 71, up arrow at 69
                // and down arrow at 154.
                int margin = 131 - LevelData.frameHeights[6] - blockHeight >> 1;
                this.imageY = LevelData.frameHeights[6] + margin;
                this.pageY = this.imageY + 34 + strs.lineHeight() - 5;
                this.upArrowY = this.imageY + 34 + 5;
                this.downArrowY = this.upArrowY + textHeight + 5;
                this.titleText = strs.getText(283);
                this.leftKeyText = strs.getText(44);
                // Play time is measured from the start of the intro.
                LevelData.playStartTime = System.currentTimeMillis();
                return;
            }
            case 36:
                GameView.isolaImage = null;
                System.gc();
                this.loadPages(160, strs.getText(34), 64, 80, 102, 3, 0, 0, 0);
                this.titleText = strs.getText(284);
                this.leftKeyText = strs.getText(42);
                this.rightKeyText = strs.getText(43);
                // Slot -1 stores cursor 0, so main menu 32 reopens at its first entry.
                this.saveSelection(-1, 0);
                return;
            case 40:
                // The game data is saved each time the pause menu opens.
                this.inSession = true;
                LevelData.save();
                setItemList(new byte[][]{strs.getText(30), strs.getText(3), strs.getText(6), strs.getText(31)}, 1, selectedIndex, 64, 80, 0, 0, 2, 5);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(46);
                this.titleText = strs.getText(40);
                return;
            case 41:
                listVisible = false;
                // Resume clears the labels and the repaint request, then hands control back
                // through pendingAction ACTION_RESUME.
                this.repaintNeeded = false;
                this.leftKeyText = null;
                this.rightKeyText = null;
                this.titleText = strs.getText(40);
                this.saveSelection(-1, 0);
                GameView.pendingAction = GameView.ACTION_RESUME;
                return;
            case 42:
                // With hints on, the in-game options list has no third entry, so state 47 can't be
                // chosen from it.
                if (MainMenu.hintsEnabled) {
                    setItemList(new byte[][]{FontRenderer.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, strs.getText(242)),
                            FontRenderer.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, strs.getText(13))}, 2, selectedIndex, 64, 80, 0, 0, 2, 5);
                } else {
                    setItemList(new byte[][]{FontRenderer.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, strs.getText(242)),
                            FontRenderer.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, strs.getText(13)),
                            FontRenderer.join(strs.getText(15), strs.getText(LevelData.getSetting(1)), (byte) 5)}, 2, selectedIndex, 64, 80, 0, 0, 2, 5);
                }
                this.leftKeyText = strs.getText(45);
                this.rightKeyText = strs.getText(46);
                this.titleText = strs.getText(3);
                return;
            case 43:
                setItemList(new byte[][]{strs.getText(277), strs.getText(278), strs.getText(279), strs.getText(280), strs.getText(281), strs.getText(282)}, 3, 0, 64, 32, 2, 1, 2,
                        5);
                this.rightKeyText = strs.getText(46);
                this.titleText = strs.getText(6);
                break;
            case 47: {
                setItemList(new byte[][]{strs.getText(19), strs.getText(20), strs.getText(21), strs.getText(22)}, 0, LevelData.getSetting(1) - 19, 64, 80, 0, 0, 2, 5);
                int top = listTopY;
                this.loadPages(160, strs.getText(18), 64, top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
                this.titleText = strs.getText(17);
                this.leftKeyText = strs.getText(50);
                this.rightKeyText = strs.getText(46);
                return;
            }
            default:
                break;
        }

    }

    /**
     * Fills a 20-slot buffer with the main menu entries in a fixed order, adding the first entry
     * only when setting 3 is 1 and the more-games entry only when it is enabled, then copies them
     * into an array of the exact count. At most nine entries are built, so the buffer never
     * overflows. handleKey case 32 maps the chosen index back to a state with the same rules.
     */
    private static void showOptionsMenu(int selectedIndex) {
        FontRenderer strs = ObrFT.instance.fontRenderer;
        int count = 0;
        byte[][] allEntries = new byte[20][];
        int i;
        
        if (LevelData.getSetting(3) == 1) {
            count++;
            // count is raised before the write, so the entry lands in slot 0 and the next entry
            // goes to slot 1.
            allEntries[0] = strs.getText(1);
        }

        allEntries[count++] = strs.getText(2);
        allEntries[count++] = strs.getText(3);
        allEntries[count++] = strs.getText(4);
        allEntries[count++] = strs.getText(5);
        allEntries[count++] = strs.getText(6);
        allEntries[count++] = strs.getText(7);
        if (LevelData.moreGamesEnabled) {
            allEntries[count++] = strs.getText(8);
        }

        allEntries[count++] = strs.getText(9);
        byte[][] entries = new byte[count][];

        for (i = 0; i < entries.length; ++i) {
            entries[i] = allEntries[i];
        }

        MenuScreen.setItemList(entries, 1, selectedIndex, 64, 80, 0, 0, 2, 5);
    }

    
    /**
     * Called when the screen is switched to another state. An active screen is only deactivated,
     * and rebuilt just for state 2, using the current list cursor. An inactive one loads asset
     * group 3 (logo state 30) or 0 and enters the state at the cursor saved in slot 0.
     */
    protected final void changeState(int newState) {
        if (newState == 40) {
            this.inSession = true;
        }

        // The menu track is requested only outside a session, when no trophy-room action is
        // pending and while GameView.visible is false.
        if (!this.inSession && GameView.pendingAction != GameView.ACTION_TROPHY_ROOM && !GameView.visible) {
            app.music.requestTrack(GameView.TRACK_MENU, true);
        }

        if (active) {
            setActive(false);
            if (newState == 2) {
                this.enterState(newState, selectedIndex);
            }
        } else {
            if (newState == 30) {
                GameView.loadAssets(3);
            } else {
                GameView.loadAssets(0);
            }

            this.enterState(newState, this.savedSelection(0));
        }
    }

    protected final void releaseImages() {
        GameView.oberonImage = null;
        GameView.splashImage = null;
        System.gc();
    }

    /**
     * Fills the screen with a flat colour and then builds up from y = 148. In session a flat band
     * of tile 3's height sits above tile 2's strip; in the menu a tiled strip of tile 1 takes its
     * place. With tile heights 8 and 10, the band runs from 130 to 138 and strip 2 from 138 to
     * 148.
     */
    private void drawBackground(Graphics g) {
        SpriteSheet sheet = GameView.assets;
        int i;
        if (this.inSession) {
            g.setColor(2723316);
            g.fillRect(0, 0, 128, 160);
            i = 148 - LevelData.tileHeights[2] - LevelData.tileHeights[3];
            g.setColor(1125937);
            g.fillRect(0, i, 128, LevelData.tileHeights[3]);
            i += LevelData.tileHeights[3];
        } else {
            g.setColor(1604063);
            g.fillRect(0, 0, 128, 160);
            i = 148 - LevelData.tileHeights[2] - LevelData.tileHeights[1];
            GameView.drawTiledRect(g, sheet, LevelData.tileX[1], LevelData.tileY[1], 0, i, 128, LevelData.tileHeights[1], LevelData.tileWidths[1], LevelData.tileHeights[1], LevelData.tileWidths[1]);
            i += LevelData.tileHeights[1];
        }

        GameView.drawTiledRect(g, sheet, LevelData.tileX[2], LevelData.tileY[2], 0, i, 128, LevelData.tileHeights[2], LevelData.tileWidths[2], LevelData.tileHeights[2], LevelData.tileWidths[2]);
    }

    /**
     * Top bar is a full-width piece, a 116-pixel piece at x 6 and the title label between the side
     * pieces. Its width is 128 - 2 * (6 + frameWidths[6]), e.g. 96 pixels from x 16 when the side
     * width is 10. Each soft-key button is 40 pixels wide, at x 0 or x 88, and is drawn only when
     * its label isn't null.
     */
    private static void drawFrame(Graphics g, byte[] title, byte[] text, byte[] rightText) {
        SpriteSheet sheet = GameView.assets;
        GameView.drawLabel(g, sheet, 0, 0, 128, 0, 0, (byte[])null);
        GameView.drawLabel(g, sheet, 6, 0, 116, 0, 6, (byte[])null);
        GameView.drawLabel(g, sheet, 6 + LevelData.frameWidths[6], 1, 128 - (6 + LevelData.frameWidths[6] << 1), 0, 1, title);
        int hOffset = 160 - LevelData.frameHeights[2];
        GameView.drawTiledRect(g, sheet, LevelData.tileX[5], LevelData.tileY[5], 0, hOffset, 128, LevelData.tileHeights[5], LevelData.tileWidths[5], LevelData.tileHeights[5], LevelData.tileWidths[5]);
        if (text != null) {
            GameView.drawButton(g, sheet, 0, (short)(160 - LevelData.frameHeights[2]), 40, 0, 2, text, -1, 1);
        }

        if (rightText != null) {
            GameView.drawButton(g, sheet, 88, (short)(160 - LevelData.frameHeights[3]), 40, 0, 3, rightText, 1, 1);
        }

    }

    /**
     * Draws the trophy picture with its top-left at (42, listY), then a box 36 pixels lower made
     * of three nested rectangles, each inset by one pixel (122, 120, 118 wide), so the outer two
     * show as one-pixel borders. Then draws the marker row frame above the bottom bar and sets the
     * title and right soft key again each frame, using text 46 for the in-game state 48.
     */
    private void drawHeader(Graphics g) {
        int boxHeight = this.listHeight;
        int offset = this.listY;
        g.drawImage(GameView.ballImage, 42, offset, 20);
        g.setColor(8936131);
        g.fillRect(3, offset + 45 - 9, 122, boxHeight);
        g.setColor(0);
        g.fillRect(4, offset + 45 - 9 + 1, 120, boxHeight - 2);
        g.setColor(3941726);
        g.fillRect(5, offset + 45 - 9 + 2, 118, boxHeight - 4);
        GameView.drawLabel(g, GameView.assets, 0, 160 - LevelData.tileHeights[5] - LevelData.frameHeights[7], 128, 0, 7, (byte[])null);
        listVisible = false;
        FontRenderer strs = ObrFT.instance.fontRenderer;
        this.titleText = strs.getText(4);
        if (this.state == 3) {
            this.rightKeyText = strs.getText(40);
        } else {
            this.rightKeyText = strs.getText(46);
        }

    }

    protected final void onIdle(int value) {
    }

    /**
     * On deactivation a background repaint is requested, so the first frame after coming back
     * redraws the whole screen.
     */
    public final void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            this.repaintNeeded = true;
        }

    }

    protected final int getState() {
        return this.state;
    }

    /**
     * Replaces images with the paginated text, updates pageCount and goes back to the first page.
     */
    private void loadPages(int height, byte[] text, int x, int y, int width, int align, int lineSpacing, int font, int style) {
        this.pageX = x;
        this.pageY = y;
        this.pageAnchor = align;
        this.pageFont = font;
        this.pageStyle = style;
        this.pageLineSpacing = lineSpacing;
        this.images = ObrFT.instance.fontRenderer.paginate(width, height, text, font, lineSpacing);
        this.pageCount = this.images.length;
        this.pageIndex = 0;
    }
    
    
    /**
     * Static list state shared by every MenuScreen: setItemList writes it, drawItems and drawItem
     * read it, and moveSelection moves selectedIndex inside it.
     */
    private static byte[][] items = (byte[][])null;
    private static int layoutMode, cursorY;
    /**
     * In modes 0 to 2 the cursor is an item index; in modes 3 and 4 it's a page index.
     */
    public static int selectedIndex = 1;
    protected static boolean highlightVisible = true;
    private static int itemWidth, itemX;
    private static FontRenderer textRenderer = ObrFT.instance.fontRenderer;
    /**
     * Top of the first visible row. drawItems uses cursorY as a running row position and resets it
     * to this value after each frame.
     */
    static int listTopY;
    public static boolean listVisible = false;
    private static int centerX, centerY;
    static byte[][][] pages = (byte[][][])null;
    /**
     * Number of checkbox entries in the current list. It is only counted in layout mode 2.
     */
    public static int itemCount = 0;
    private static int listFont = 0, listStyle = 0, 
    		            itemSpacing = 2, visibleItems = 5;


    /**
     * Stores the list and its layout. The offsetX and offsetY arguments are used as the list font
     * and style, and at most itemsPerPage rows show at once. The top row is computed before the
     * cursor is set, because it depends only on the row count. Modes 0 to 2 measure the widest
     * item to size the highlight bar; mode 3 wraps each item into its own page; mode 4 splits
     * label/value pairs into pages.
     */
    private static void setItemList(byte[][] list, int mode,
            int defaultIndex, int centerX, int centerY, int offsetX,
			int offsetY, int spacing, int itemsPerPage) {
		itemCount = 0;
		items = list;
		layoutMode = mode;
		MenuScreen.centerX = centerX;
		MenuScreen.centerY = centerY;
		itemSpacing = spacing;
		int totalItems;
		if ((totalItems = list.length) < itemsPerPage) {
			visibleItems = totalItems;
		} else {
			visibleItems = itemsPerPage;
		}

		listFont = offsetX;
		listStyle = offsetY;
		textRenderer.font = offsetX;
		textRenderer.style = offsetY;
		computeItemLayout();
		selectedIndex = defaultIndex;

		switch (layoutMode) {
		case 0:
			// Mode 0 centres the bar on centerX, 26 pixels wider than the widest text.
			itemWidth = measureItems(totalItems) + 26;
			itemX = centerX - (itemWidth >> 1);
			break;

		case 1:
			itemWidth = measureItems(totalItems) + 10;
			itemX = centerX - (itemWidth >> 1);
			break;

		case 2:
			itemWidth = measureItems(totalItems) + 10;
			// Mode 2 shifts the bar left by half of an extra 15 pixels to make room for the
			// 10-pixel checkbox placed 5 pixels right of the bar. With widest text 60: itemWidth
			// 70, itemX 64 - (85 >> 1) = 22, and the checkbox spans 97 to 107.
			itemX = centerX - (itemWidth + 5 + 10 >> 1);
			break;

		case 3:
			textRenderer.font = 1;
			textRenderer.style = 0;
			pages = new byte[totalItems][][];

			for (int i = 0; i < totalItems; ++i) {
				// Each help text becomes one page wrapped at 115 pixels in font 1, the renderer
				// font set just above.
				pages[i] = textRenderer.wrap(items[i], 115, textRenderer.font);
			}
			break;
		case 4: {
			// items come in label/value pairs, split into pages of visibleItems pairs
			int pairCount;
			int totalPages;

			// With 26 items and 5 rows: 13 pairs, 13 % 5 = 3, so 3 pages of 10 slots each. The
			// last page gets 6 entries and 4 null slots, and drawItems stops at the first null.
			if ((pairCount = totalItems >> 1) % visibleItems > 0) {
				totalPages = pairCount / visibleItems + 1;
			} else {
				totalPages = pairCount / visibleItems;
			}

			int itemNum = -1;
			int columnSize = visibleItems << 1;
			pages = new byte[totalPages][columnSize][];

			for (int i = 0; i < totalPages; ++i) {
				// itemNum is a pre-incremented running index, so filling stops after the last item
				// even in the middle of a page.
				for (int j = 0; j < columnSize && itemNum < totalItems - 1; ++j) {
					pages[i][j] = items[++itemNum];
				}
			}
			break;
		}
		default:
			break;
		}

		listVisible = true;
	}

/**
* Draws visible list items at appropriate positions
*/
private static void drawItems(Graphics g) {
	// Reset on each frame so drawItem paints the highlight bar for the selected row once.
	highlightVisible = true;
	int length = items.length;
	int first = 0;
	int last = 0;
	int index = 0;
	textRenderer.font = listFont;
	textRenderer.style = listStyle;
	switch(layoutMode) {
	case 0:
	case 1:
	case 2:
		// Keeps the selected row near the middle of a window of visibleItems rows, clamped to the
		// list. With 9 items, 5 rows and cursor 7: first = 7 - 2 = 5, which overruns, so first = 4
		// and last = 8. With cursor 1: first = -1, clamped to 0, and last = 4.
		if((first = selectedIndex - (visibleItems - 1 >> 1)) < 0) {
			first = 0;
		}
		else if(first + visibleItems > length && ((first = length - visibleItems) < 0)) {
			first = 0;
		}
		
		if((last = first + visibleItems - 1) > length - 1) {
			last = length - 1;
		}
		
		// The arrows follow the cursor, not the scroll: up while any earlier item exists, down
		// while any later item exists.
		if(selectedIndex > 0) {
			GameView.assets.drawRegion(g,64 ,135, 62,
					cursorY - 4 - 1 + 0, 5, 4);
		}
		
		for(index = first; index <= last; ++index) {
			drawItem(index, g);
			cursorY += textRenderer.lineHeight() + itemSpacing;
		}
		
		if(selectedIndex < length - 1) {
			GameView.assets.drawRegion(g,59, 135, 62,
					cursorY + 4 - 0, 5, 4);
		}
		
		// Putting cursorY back makes the next frame start from the top row again.
		cursorY = listTopY;
		break;
	case 3:
		textRenderer.drawLines(g, pages[selectedIndex],
				12, centerY + 9, 20, 0);
		// Page number, one-based, is drawn at (119, 130).
		textRenderer.drawText(g, FontRenderer.encode(Integer.toString(selectedIndex + 1)), 119, 130, 20);
		if(selectedIndex > 0) {
			GameView.assets.drawRegion(g,64, 135, 62,
					30 , 5, 4);
		}
		
		if(selectedIndex < length - 1) {
			GameView.assets.drawRegion(g,59, 135, 62,
					133 , 5, 4);
		}
		break;
	case 4:
		boolean pageEnded = false;
		textRenderer.font = 1;
		textRenderer.style = 0;
		
		// Page numbers appear only when the pairs don't fit on one page.
		if(length >> 1 > visibleItems) {   
		textRenderer.drawText(g, FontRenderer.encode(Integer.toString(selectedIndex + 1)), 119, 130, 20);
		}
		
		textRenderer.font = listFont;
		textRenderer.style = listStyle;
		byte[] label;
		index = visibleItems << 1;
		
		// Each row consumes two slots: the label is drawn at x 10, then ++slot reads the value,
		// drawn at x 118 with anchor 24.
		for(int slot = 0; slot < index && !pageEnded; ++slot) {
			if((label = pages[selectedIndex][slot]) == null) {
				pageEnded = true;
			}
			else {
				textRenderer.drawText(g, label,
						10, cursorY, 20);
				textRenderer.drawText(g,
						pages[selectedIndex][++slot],
						118, cursorY, 24);
				cursorY += textRenderer.lineHeight() + itemSpacing;
			}
		}
		
		if(selectedIndex > 0) {
			GameView.assets.drawRegion(g,64, 135, 62,
					30 + itemSpacing + 5 , 5, 4);
		}
		
		if(selectedIndex < pages.length - 1) {
			GameView.assets.drawRegion(g,59, 135, 62,
					133 , 5, 4);
		}
		
		cursorY = listTopY;
		break;
	default:
		break;
	}
	
}

	/**
	 * Draws list item with proper formatting and icons
	 */
	private static void drawItem(int index, Graphics graphics) {
		// Paints the highlight bar under the selected row and drops the flag, so at most one bar
		// is drawn per frame.
		if (highlightVisible && selectedIndex == index) {
			GameView.drawLabel(graphics, GameView.assets, itemX, cursorY, itemWidth, 0, 8,
					(byte[]) null);
			highlightVisible = false;
		}

		switch (layoutMode) {
		case 0:
			// Mode 0 centres the text on centerX and on the row's middle, half the height of frame
			// 8 below cursorY.
			textRenderer.drawText(graphics, items[index], centerX, cursorY
					+ (LevelData.frameHeights[8] >> 1), 3);
			return;

		case 1:
			textRenderer.drawText(graphics, items[index], itemX + 5, cursorY
					+ (LevelData.frameHeights[8] >> 1), 6);
			return;

		case 2:
			textRenderer.drawText(graphics, items[index], itemX + 5,
					cursorY + (LevelData.frameHeights[8] >> 1), 6);
			// items starting with 1 carry a checkbox, the second byte tells if it is ticked
			if (items[index][0] == 1) {
				// The checkbox frame is drawn 5 pixels right of the bar; a second byte of 2 adds
				// the tick mark inside it.
				int baseX = itemX + itemWidth + 5;
				int baseY = cursorY + itemSpacing;
				GameView.drawLabel(graphics, GameView.assets, baseX, baseY, 10, 0, 4,
						(byte[]) null);
				if (items[index][1] == 2) {
					GameView.assets.drawRegion(graphics, 50, 142, baseX + itemSpacing,
							baseY + 1, 10, 7);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Centres the visible rows on centerY. With 5 rows, lineHeight 12, spacing 2 and centerY 80:
	 * the block is 60 + 8 = 68, so the top row is at 80 - 34 = 46.
	 */
	private static void computeItemLayout() {
		cursorY = centerY - (visibleItems * textRenderer.lineHeight() + (visibleItems - 1)
				* itemSpacing >> 1);
		listTopY = cursorY;
	}

	/**
	 * Moves the cursor back on action 1 and forward on action 6, never past either end. In modes 3
	 * and 4 the limit is the number of pages. Returns -1 without moving when no list is shown, and
	 * the current index otherwise.
	 */
	private static int moveSelection(int direction) {
		if (!listVisible) {
			return -1;
		} else {
			if (direction == 1 && selectedIndex > 0) {
				--selectedIndex;
			} else if (direction == 6) {
				int listLength = items.length;
				if (layoutMode == 4 || layoutMode == 3) {
					listLength = pages.length;
				}

				if (selectedIndex < listLength - 1) {
					++selectedIndex;
				}
			}

			return selectedIndex;
		}
	}

	/**
	 * Returns the widest item text in the current font, or -1 for an empty list. In mode 2 it also
	 * adds each checkbox item to itemCount, which setItemList has reset to 0.
	 */
	private static int measureItems(int numberOfItems) {
		byte i = 0;
		int maxWidth = -1;

		int itemWidth;
		for (i = 0; i < numberOfItems; ++i) {
			itemWidth = textRenderer.textWidth(items[i]);
			if (layoutMode == 2 && items[i][0] == 1) {
				++itemCount;
			}

			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}

		return maxWidth;
	}

	/**
	 * Ticks or clears the checkbox of the selected item
	 */
	private static void setSelectedFlag(boolean enabled) {
		int b0 = enabled ? 2 : 3;
		// Writes into the selected item's own byte array, so the next frame shows the new tick
		// without rebuilding the list. The item needs the two-byte checkbox prefix.
		items[selectedIndex][1] = (byte) b0;
	}

	/**
	 * Ticks the checkbox of the selected item when the setting value is 1, clears it otherwise
	 */
	private static void setSelectedFlagById(int value) {
		// Used for setting 2, whose values are 1 and 0. Any value other than 1 clears the tick.
		int b0 = value == 1 ? 2 : 3;
		items[selectedIndex][1] = (byte) b0;
	}
}
