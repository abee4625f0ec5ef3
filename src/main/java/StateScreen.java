/*
 * Drives a set of numbered menu and front-end screens from one `state` integer. `enterState`
 * clears the per-screen data, then loads the title, the two soft-key labels, an optional paginated
 * text (`setFrames`) and an optional selectable list (`setPages`). `paintScreen` draws the frame,
 * then any state-specific content, then that text and list. `handleKey` first moves the list
 * cursor through `navigate`, then branches on `state` and usually ends in
 * `goToState`/`enterState`. The list data is static, so it is shared by every instance.
 * `checkHoldTimeout` advances the two timed image states 30 and 31 after 3000 ms.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Runs full screen; every screen is selected by the `state` field rather than by separate screen
 * objects.
 */
public final class StateScreen extends GameScreen {
	// <editor-fold defaultstate="collapsed" desc="Declaração de Variaveis">

	private int state;
	protected GameView display = null;
	/**
	 * -1 means the hold timer of states 30/31 has not started; the first `checkHoldTimeout` call
	 * in those states stamps the time.
	 */
	private long stateStartTime = -1L;
	/**
	 * Recorded on every key press before the state switch, so the toggle states can return to the
	 * list they were opened from.
	 */
	private int previousState = -1;
	/**
	 * Highlighted trophy slot in states 3 and 49, kept within 0..6 by `handleKey`, and reset to 0
	 * on leaving.
	 */
	public static int cursor = 0;
	/**
	 * Pages of wrapped text built by `setFrames`; null in slot 0 means no text is drawn. States 3
	 * and 49 instead reuse slot 0 as a cache for the highlighted slot's description lines.
	 */
	private byte[][][] frames = new byte[1][][];
	/**
	 * Number of text pages; `enterState` resets it to 0, which hides both scroll arrows until
	 * `setFrames` runs.
	 */
	private int frameCount = 1;
	private int frameIndex = 0;
	private int upArrowY = 0;
	private int downArrowY = 0;
	private int frameX = 0;
	private int frameY = 0;
	/**
	 * Receives the `anchor` argument of `setFrames` and is passed on to `drawLines` as such; it
	 * does not hold a width.
	 */
	private int boxWidth = 0;
	private int frameGap = 0;
	private int frameStyle = 0;
	private int frameColor = 0;
	/**
	 * Formatted name of the highlighted trophy, built lazily in `paintScreen` and dropped by every
	 * key press so it is rebuilt for the new cursor.
	 */
	private byte[] cachedSprite = null;
	/**
	 * When set, the next paint redraws the full background (and the splash image in state 31);
	 * `paintScreen` clears it at the end.
	 */
	private boolean needsRedraw = false;
	/**
	 * Title text passed to `drawFrame`.
	 */
	private byte[] background = null;
	/**
	 * Soft-key labels; null hides the matching button in `drawFrame`.
	 */
	private byte[] leftKeyText = null;
	private byte[] rightKeyText = null;
	/**
	 * Height and top of the trophy description band, both computed once in `enterState` for states
	 * 3 and 49.
	 */
	private int bandHeight = 0;
	private int bandY = 0;
	/**
	 * Selects the palette and tile rows used by `drawBackground`. It also stops `changeState` from
	 * requesting music.
	 */
	private boolean inMainMenu = false;
	/**
	 * Set by key -8 in state 44 so that the next confirm quits the application instead of only
	 * returning to the start menu.
	 */
	private boolean pendingExit = false;
	private int imageY;
	/**
	 * Items of the selectable list, shared statically. In layout 2, an item whose first byte is 1
	 * has a check box, and its second byte holds the tick (2 ticked, 3 not).
	 */
	private static byte[][] pages = null;
	/**
	 * List layout 0..4: 0 centred, 1 left-aligned, 2 left-aligned with check boxes, 3 one wrapped
	 * text page per item, 4 label/value rows split into pages.
	 */
	private static int layout;
	/**
	 * Running y while the list is drawn; it advances per row and is reset to `pageTop` after each
	 * draw.
	 */
	private static int scrollY;
	/**
	 * Highlighted item in layouts 0..2, or the current page number in layouts 3 and 4.
	 */
	public static int pageIndex = 1;
	/**
	 * Ensures `drawPage` paints the selector bar only once per `drawPages` call.
	 */
	protected static boolean highlightPending = true;
	private static int selectorWidth;
	private static int selectorX;
	/**
	 * Captured when the class is initialised, so `ObrFT.instance` must already exist by then.
	 */
	private static FontRenderer textRenderer = ObrFT.instance.fontRenderer;
	/**
	 * Top y of the list as computed by `layoutPages`; several states place their paginated text
	 * relative to it.
	 */
	static int pageTop;
	public static boolean hasPages = false;
	private static int centerX;
	private static int centerY;
	/**
	 * Pre-split page content for layouts 3 (wrapped lines) and 4 (label/value slots, null after
	 * the last pair).
	 */
	static byte[][][] pageSprites = null;
	/**
	 * Number of check-box items counted by `maxItemWidth` in layout 2. Because those items come
	 * first in the lists built here, any index at or above this count is a plain row.
	 */
	public static int markedCount = 0;
	private static int fontStyle = 0;
	private static int fontShade = 0;
	private static int itemGap = 2;
	private static int visibleCount = 5;
	// </editor-fold>

	StateScreen(GameView display, int state) {
		// Only stores the screen number; no texts or lists are loaded until `enterState` runs.
		super();
		fullScreen = true;
		this.display = display;
		this.state = state;
	}

	/**
	 * Acts only in states 30 and 31. The first call stamps the time, and a call more than 3000 ms
	 * later moves on, so the hold depends on this being called repeatedly.
	 */
	protected void checkHoldTimeout() {
		if (state == 30 || state == 31) {
			if (stateStartTime == -1L) {
				stateStartTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stateStartTime > 3000L) // tempo da logo
			{
				// Reset so the next timed state starts its own hold from scratch.
				stateStartTime = -1L;

				if (state == 30) {
					GameView.loadAssets(7);
					FontRenderer texts = ObrFT.instance.fontRenderer;
					// With several languages, setting 0 holds the stored choice, where -1 means
					// none chosen yet and leads to the picker (33). Otherwise the stored language
					// is applied and the sound prompt (34) follows; a single language is applied
					// directly.
					if (texts.languageNames().length > 1) {
						int language = LevelData.getSetting(0);
						if (language == -1) {
							goToState(33);
						} else {
							texts.setLanguage(language);
							goToState(34);
						}
					} else {
						texts.setLanguage(0);
						goToState(34);
					}
					// The logo image is dropped and a collection requested before the asset group
					// is loaded again.
					GameView.oberonImage = null;
					System.gc();
					GameView.loadAssets(7);
				} else if (state == 31) {
					// The splash image is released before asset group 1 is loaded and the start
					// menu (32) is entered.
					GameView.splashImage = null;
					System.gc();
					GameView.loadAssets(1);
					goToState(32);
				}
			}
		}
	}

	/**
	 * Redraws the frame and soft keys on every paint except in the image-only states 30 and 31.
	 * The state-specific content comes next, then the paginated text and list on top.
	 */
	protected void paintScreen(Graphics g) {
		if (state != 30 && state != 31) {
			// The full background is costly, so it is drawn only after a key press, a deactivation
			// or a state change.
			if (needsRedraw) {
				drawBackground(g);
			}
			drawFrame(g, background, leftKeyText, rightKeyText);
		}
		FontRenderer texts = ObrFT.instance.fontRenderer;
		// <editor-fold defaultstate="collapsed" desc="Paint State">
		switch (state) {
			// Trophy screen: a band describing the highlighted slot above a bar of seven slot
			// icons.
			case 3:
			case 49: {
				drawHeader(g);
				hasPages = false;
				// The bar sits just above the bottom tile strip; slot icons start after the bar's
				// left frame and are vertically centred in it.
				int barY = 128 - LevelData.tileHeights[5] - LevelData.frameHeights[7];
				int slotX = LevelData.frameWidths[7] + 4;
				int slotY = barY + ((LevelData.frameHeights[7] >> 1) - 3);
				texts.font = 0;
				texts.style = 0;
				for (int slot = 0; slot < 7; slot++) {
					// Setting 5+slot tells whether the slot is filled (1) or empty (0).
					int filled = LevelData.getSetting(5 + slot);
					// Highlight
					if (slot == cursor) {
						int textY = bandY + 45 - 7;
						if (filled == 1) {
							// The packed long holds several fields: type in bits 8..15, element in
							// bits 16..23, the two name parts in bits 24..31 and 32..39, and a
							// text id in bits 40..51. For example, element 2 and type 1 appear as
							// (2 << 16) | (1 << 8).
							long spell = LevelData.trophies[slot];
							int spellType = (int) (spell >> 8) & 0xff;
							int element = (int) (spell >> 16) & 0xff;
							GameView.fishSprite.drawRegion(g, LevelData.iconX[element] + 13,
									LevelData.iconY[element], 59,
									bandY + 10 + (18 - LevelData.iconHeight[element] >> 1), 13,
									LevelData.iconHeight[element]);
							GameView.fishSprites.drawRegion(g, LevelData.fishX[spellType] + 27,
									LevelData.fishY[2][spellType], 52,
									bandY + 10 + LevelData.fishOffsetY[spellType], 27,
									LevelData.fishHeight[2][spellType]);
							if (cachedSprite == null) {
								// `FontRenderer.swapOrder` decides which name part is placed
								// first.
								if (FontRenderer.swapOrder) // Ordem dos nomes
								{
									cachedSprite = texts.formatPair((int) (spell >> 32) & 0xff,
											(int) (spell >> 24 & 0xffL), (byte) 5);
								} else {
									cachedSprite = texts.formatPair((int) (spell >> 24 & 0xffL),
											(int) (spell >> 32) & 0xff, (byte) 5);
								}
							}
							// The name is wrapped to 122 px so it fits inside the band drawn by
							// `drawHeader`.
							byte[][] nameLines = texts.wrap(cachedSprite, 122, 0);
							texts.drawLines(g, nameLines, 64, textY - 1, 17, -5);
							texts.font = 1;
							// Wrapped only once per key press: `handleKey` nulls slot 0 in these
							// states.
							if (frames[0] == null) {
								frames[0] = texts.wrapString((int) (spell >> 40) & 0xfff, 96, 1);
							}
							// The description starts below the name lines: each name line adds
							// fontHeight(0)-5 and the offsets net to +5. Two lines with a font
							// height of 12 give textY+19.
							texts.drawLines(g, frames[0], 64,
									textY + nameLines.length * (texts.fontHeight(0) - 5) + 2 - -5 - 2, 17, -5);
						} else {
							// Empty slot: a placeholder icon plus text 292 centred in the band.
							GameView.assets.drawRegion(g, 44, 78, 56, bandY + 11 - 1 - 3, 22, 26);
							texts.drawString(g, 292, 64, textY - 2 + (bandHeight >> 1), 3);
						}
						// Outlines the highlighted slot in the bar, 3 px left of its icon and 18
						// px wide.
						g.setColor(16701696);
						g.drawRect(slotX - 3, barY + 1, 18, LevelData.frameHeights[7] - 3);
					}
					// Slots
					if (filled == 0) {
						GameView.assets.drawRegion(g, 39, 115, slotX, slotY, 13, 7);
					} else {
						GameView.assets.drawRegion(g, 39, 122, slotX, slotY, 13, 7);
					}
					slotX += 16;
				}
				break;
			}
			case 30:
				// Anchor 20 is TOP|LEFT in MIDP `Graphics`.
				g.drawImage(GameView.oberonImage, 0, 0, 20);
				break;
			case 31:
				if (needsRedraw) {
					// The splash is drawn once per redraw request, since the frame is not
					// repainted over it in this state.
					g.drawImage(GameView.splashImage, 0, 0, 20);
				}
				break;
			case 35:
				// Anchor 17 is TOP|HCENTER, centring the image at x 64.
				g.drawImage(GameView.isolaImage, 64, imageY, 17);
				break;
			default:
				break;
		}
		// </editor-fold>

		if (frames[0] != null && state != 3 && state != 49) {
			texts.font = frameStyle;
			texts.style = frameColor;
			// Up and down arrows appear only when there is a text page before or after the current
			// one.
			if (frameIndex > 0) {
				GameView.assets.drawRegion(g, 64, 135, 62, upArrowY, 5, 4);
			}
			texts.drawLines(g, frames[frameIndex], frameX, frameY, boxWidth, frameGap);
			if (frameIndex < frameCount - 1) {
				GameView.assets.drawRegion(g, 59, 135, 62, downArrowY, 5, 4);
			}
		}

		// `drawHeader` clears `hasPages` in states 3 and 49; the state test here also skips the
		// list for them.
		if (hasPages && state != 3 && state != 49) {
			drawPages(g);
		}
		needsRedraw = false;
	}

	protected void handleKey(int key) {
		// Every key press forces a full redraw and drops the cached trophy name.
		needsRedraw = true;
		cachedSprite = null;
		GameView canvas = this.display;
		FontRenderer texts = ObrFT.instance.fontRenderer;
		int action = GameView.gameAction;
		// The list cursor moves before the state switch, so `selected` is already the new index,
		// or -1 when no list is shown.
		int selected = navigate(action);
		previousState = state;
		// Actions 1 (up) and 6 (down) also scroll multi-page text, alongside any list movement.
		if (frameCount > 1) {
			if (action == 1 && frameIndex > 0) {
				frameIndex--;
			} else if (action == 6 && frameIndex < frameCount - 1) {
				frameIndex++;
			}
		}
		// <editor-fold defaultstate="collapsed" desc="Key Press">
		switch (state) {
			// Key -6 clears the continue flag (setting 3), resets, saves and starts the intro
			// (35). Key -7 returns to the start menu at its saved row.
			case 1:
				if (key == -6) {
					LevelData.setSetting(0, 3);
					LevelData.resetGame();
					LevelData.save();
					goToState(35);
				} else if (key == -7) {
					enterState(32, savedSelection(0));
				}
				break;
			case 2:
				// Rows at or after the check-box rows store their index as the saved selection for
				// slot 1.
				if (key == -6 || action == 8) {
					if (selected > markedCount - 1) {
						saveSelection(1, selected);
					}
					// Rows map to states 20 upward: rows 0 and 1 open the toggles 20 and 21, row 2
					// opens 22 and row 3 opens 23.
					goToState(20 + selected);
				} else if (key == -7) {
					enterState(32, savedSelection(0));
				}
				break;
			case 3:
			case 49:
				// Dropping the cached description makes the paint rebuild it for the slot the
				// cursor lands on.
				frames[0] = null;
				if (key == -7) {
					cursor = 0;
					if (state == 3) {
						enterState(32, savedSelection(0));
					} else {
						goToState(41);
					}
					// The ball image is released only when leaving, not while moving between
					// slots.
					GameView.ballImage = null;
					System.gc();
				} else if (action == 2 && cursor > 0) {
					cursor--;
				} else if (action == 5 && cursor < 6) {
					cursor++;
				}
				break;
			case 4:
			case 5:
			case 6:
				if (key == -7) {
					enterState(32, savedSelection(0));
				}
				break;
			case 8:
				if (key == -6 || action == 8) {
					goToState(11);
				} else if (key == -7) {
					enterState(32, savedSelection(0));
				}
				break;
			case 22:
				// Setting 1 takes values 19..22 from the chosen row. Choosing 22 while hints are
				// off makes the main menu go to state 27 next.
				if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						LevelData.setSetting(19 + selected, 1);
						if (19 + selected == 22 && !MainMenu.hintsEnabled) {
							canvas.mainMenu.nextState = 27;
						}
					}
					if (state == 22) {
						enterState(2, savedSelection(1));
					}
				}
				break;
			case 23:
				// Language picker. Moving previews the title, keys and text in the highlighted
				// language; confirming stores and applies it, while -7 leaves without changes.
				hasPages = true;
				if (action == 1 || action == 6) {
					// 6 DOWN | 1 UP
					background = texts.languageText(selected, 3);
					leftKeyText = texts.languageText(selected, 0);
					rightKeyText = texts.languageText(selected, 2);
					int top = pageTop;
					setFrames(128, texts.languageText(selected, 4), 64,
							top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				} else if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						LevelData.setSetting(selected, 0);
						texts.setLanguage(selected);
					}
					enterState(2, savedSelection(1));
				}
				break;
			case 31:
				// Any key skips the rest of the splash hold.
				stateStartTime = -1L;
				GameView.splashImage = null;
				System.gc();
				goToState(32);
				break;
			case 32:
				if (key == -6 || action == 8) {
					// The raw row is saved before the adjustments below, so returning highlights
					// the same visible row.
					saveSelection(0, selected);
					// the first entry only exists when a game can be continued
					if (LevelData.getSetting(3) == 0) {
						selected++;
					}
					// When the extra entry is hidden, rows after it shift by one. With no saved
					// game and the entry hidden, the last row 6 becomes 7 and then 8, which opens
					// the exit confirmation.
					if (selected == 7 && !LevelData.moreGamesEnabled) {
						selected++;
					}
					goToState(0 + selected);
				} else if (key == -7) {
					saveSelection(0, selected);
					goToState(8);
				}
				break;
			// First-run language choice: confirming stores and applies the language, while -7
			// stores -1 and quits, so the picker shows again next time.
			case 33:
				if (key == -6 || action == 8) {
					LevelData.setSetting(selected, 0);
					texts.setLanguage(selected);
					goToState(34);
				} else if (key == -7) {
					LevelData.setSetting(-1, 0);
					ObrFT.instance.quit();
				} else if (action == 1 || action == 6) {
					// 6 DOWN | 1 UP
					background = texts.languageText(selected, 3);
					leftKeyText = texts.languageText(selected, 0);
					rightKeyText = texts.languageText(selected, 1);
					int top = pageTop;
					setFrames(128, texts.languageText(selected, 4), 64,
							top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				}
				break;
			case 34:
				// Both keys move on to the splash (31), but only -6 or fire turns sound on and
				// requests track 1.
				if (key == -6 || action == 8 || key == -7) {
					goToState(31);
					LevelData.soundOn = false;
					if (key == -6 || action == 8) {
						LevelData.soundOn = true;
						canvas.music.requestTrack(1, true);
					}
				}
				break;
			case 35:
				if (key == -6 || action == 8) {
					goToState(36);
				}
				break;
			case 36:
				// Setting 3 becomes 1, so the start menu offers to continue; the key pressed
				// decides `MainMenu.hintsEnabled`.
				if (key == -6 || key == -7) {
					LevelData.setSetting(1, 3);
					GameView.pendingAction = 0;
					canvas.music.stopAll(true);
					MainMenu.hintsEnabled = key == -6;
				}
				break;
			case 40:
				if (key == -6 || action == 8) {
					saveSelection(0, selected);
					// Rows open states 41 upward.
					goToState(41 + selected);
				} else if (key == -7) {
					goToState(41);
				}
				break;
			case 42:
				if (key == -6 || action == 8) {
					saveSelection(1, selected);
					// Rows open states 45 upward, entered with selection 0.
					enterState(45 + selected, 0);
				} else if (key == -7) {
					enterState(40, savedSelection(0));
				}
				break;
			case 43:
				if (key == -7) {
					enterState(40, savedSelection(0));
				}
				break;
			case 44:
				// Key -8 only arms the exit; the following confirm then quits instead of
				// deactivating the main menu.
				if (key == -8) {
					pendingExit = true;
				} else if (key == -6 || action == 8) {
					if (pendingExit) {
						ObrFT.instance.quit();
					} else {
						canvas.mainMenu.setActive(false);
					}
					// Both confirm paths stop all music, restart track 1 and return to the start
					// menu (32).
					canvas.hud.setActive(false);
					inMainMenu = false;
					canvas.music.stopAll(true);
					canvas.music.requestTrack(1, true);
					goToState(32);
				} else if (key == -7) {
					if (pendingExit) {
						pendingExit = false;
					}
					enterState(40, savedSelection(0));
				}
				break;
			case 47:
				if (key == -6 || action == 8 || key == -7) {
					// The setting is written only when the choice differs from the stored value.
					if (key != -7 && LevelData.getSetting(4) != 0 + selected) {
						LevelData.setSetting(0 + selected, 4);
					}
					enterState(42, savedSelection(1));
				}
				break;
			case 48:
				// Works like state 22, except that choosing 22 sets the main menu's next state
				// whatever the hint flag.
				if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						LevelData.setSetting(19 + selected, 1);
						if (19 + selected == 22) {
							canvas.mainMenu.nextState = 27;
						}
					}
					enterState(42, savedSelection(1));
				}
				break;
			default:
				break;
		}
		// </editor-fold>
	}

	/**
	 * Enters a state with selection 0.
	 */
	private void goToState(int newState) {
		enterState(newState, 0);
	}

	/**
	 * Every entry clears the title, keys, text pages and list-independent flags first, so a state
	 * shows only what its case loads. States 20/21/45/46 and 7 reassign `state` at the end, which
	 * keeps the previous screen's list in place.
	 */
	private void enterState(int newState, int selection) {
		this.background = null;
		this.leftKeyText = null;
		this.rightKeyText = null;
		this.frames[0] = null;
		// A frame count of 0 disables text scrolling in `handleKey` and hides both arrows until
		// `setFrames` is called.
		this.frameIndex = (this.frameCount = 0);
		this.needsRedraw = true;
		FontRenderer texts = ObrFT.instance.fontRenderer;
		this.state = newState;
		switch (this.state) {
			// <editor-fold defaultstate="collapsed" desc="Carrega State">
			case 0:
				background = texts.getText(156);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(9);
				GameView.pendingAction = 2;
				break;
			case 1:
				hasPages = false;
				// The confirmation appears only when setting 3 marks a game to continue; otherwise
				// the intro starts directly.
				if (LevelData.getSetting(3) == 1) {
					setFrames(128, texts.getText(10), 64, 64, 128, 3, 0, 0, 0);
					background = texts.getText(2);
					leftKeyText = texts.getText(47);
					rightKeyText = texts.getText(46);
				} else {
					goToState(35);
				}
				break;
			case 2: {
				int languageCount = texts.languageNames().length;
				byte[][] noItems = null;
				byte[][] items;
				// The check-box items start with byte 1, followed by 2 or 3 for the tick that
				// `drawPage` reads. The language row appears only when more than one language
				// exists.
				if (languageCount > 1 && state == 2) {
					items = new byte[][]{
						texts.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(15), texts.getText(LevelData.getSetting(1)), (byte) 5),
						texts.concat(texts.getText(-1), texts.languageText(LevelData.getSetting(0), 5))
					};
				} else {
					items = new byte[][]{
						texts.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(15), texts.getText(LevelData.getSetting(1)), (byte) 5)
					};
				}
				leftKeyText = texts.getText(45);
				background = texts.getText(3);
				rightKeyText = texts.getText(40);
				// Layout 2 adds the check boxes; `selection` restores the highlighted row.
				setPages(items, 2, selection, 64, 64, 0, 0, 2, 5);
				break;
			}
			case 3:
			case 49: {
				GameView.loadAssets(6);
				GameView.loadAssets(0);
				int maxNameLines = 0;
				int maxDescriptionLines = 0;
				for (int slot = 0; slot < 7; slot++) {
					long spell = LevelData.trophies[slot];
					// Texts are formatted here only to count their lines; `cachedSprite` is
					// cleared again below.
					cachedSprite = texts.formatPair((int) (spell >> 24 & 0xffL), (int) (spell >> 32) & 0xff, (byte) 5);
					byte[][] nameLines = texts.wrap(cachedSprite, 122, 0);
					byte[][] descriptionLines = texts.wrapString((int) (spell >> 40) & 0xfff, 96, 1);
					int nameCount = nameLines.length;
					int descriptionCount = descriptionLines.length;
					// The band is sized for the most name lines and the most description lines of
					// any slot, so every spell fits.
					if (nameCount >= maxNameLines) {
						maxNameLines = nameCount;
					}
					if (descriptionCount >= maxDescriptionLines) {
						maxDescriptionLines = descriptionCount;
					}
				}
				// The band holds the most name lines at fontHeight(0)-5 each plus 5, and the most
				// description lines at fontHeight(1)-5 each plus 9. For example, 2 and 3 lines
				// with both font heights at 12 give 19 + 30 = 49.
				bandHeight = maxNameLines * (texts.fontHeight(0) - 5) - -5
						+ maxDescriptionLines * (texts.fontHeight(1) - 5) + 4 - -5;
				// Centres the ball image and the band together in the space between the top frame
				// and the bottom bar. `GameView.ballImage` must already be loaded here.
				bandY = (128 - LevelData.tileHeights[5] - LevelData.frameHeights[7] - LevelData.frameHeights[6] >> 1)
						- (GameView.ballImage.getHeight() + bandHeight - 9 >> 1) + LevelData.frameHeights[6];
				frames[0] = null;
				cachedSprite = null;
				background = texts.getText(4);
				rightKeyText = texts.getText(40);
				if (state == 49) {
					rightKeyText = texts.getText(46);
				}
				break;
			}
			case 4:
				// statistics: label and value alternate
				setPages(new byte[][]{texts.getText(264), FontRenderer.encode(String.valueOf(LevelData.stats[0])),
						texts.getText(265), FontRenderer.encode(String.valueOf(LevelData.stats[1])),
						texts.getText(266), FontRenderer.encode(String.valueOf(LevelData.stats[2])),
						texts.getText(267), FontRenderer.encode(String.valueOf(LevelData.stats[3])),
						texts.getText(268), FontRenderer.encode(String.valueOf(LevelData.stats[4])),
						texts.getText(269), FontRenderer.encode(String.valueOf(LevelData.stats[5])),
						texts.getText(270), FontRenderer.encode(String.valueOf(LevelData.stats[6])),
						texts.getText(271), FontRenderer.encode(String.valueOf(LevelData.playStartTime == 0L ? 0L : LevelData.playTime() / 3600L)),
						texts.getText(272), FontRenderer.encode(String.valueOf(LevelData.stats[8])),
						texts.getText(273), FontRenderer.encode(String.valueOf(LevelData.stats[9])),
						texts.getText(274), FontRenderer.encode(String.valueOf(LevelData.stats[10])),
						texts.getText(275), FontRenderer.encode(String.valueOf(LevelData.stats[11])),
						texts.getText(276), FontRenderer.encode(String.valueOf(LevelData.stats[12]))},
						4, 0, 64, 64, 0, 0, 0, 5);
				background = texts.getText(5);
				rightKeyText = texts.getText(40);
				break;
			case 5:
				// Layout 3 shows one wrapped text per page, with the page number in the corner.
				setPages(new byte[][]{texts.getText(277), texts.getText(278), texts.getText(279), texts.getText(280),
						texts.getText(281), texts.getText(282)}, 3, 0, 64, 15, 2, 1, 2, 5);
				background = texts.getText(6);
				rightKeyText = texts.getText(40);
				break;
			case 6:
				// The shown text embeds the `MIDlet-Version` application property between texts 32
				// and 33.
				setFrames(128,
						texts.concat(texts.concat(texts.getText(32),
								FontRenderer.encode(ObrFT.instance.getAppProperty("MIDlet-Version"))),
								texts.getText(33)),
						64, 64, 128, 3, 0, 1, 0);
				hasPages = false;
				background = texts.getText(7);
				rightKeyText = texts.getText(40);
				break;
			case 7:
				try {
					background = texts.getText(156);
					leftKeyText = texts.getText(50);
					rightKeyText = texts.getText(9);

					// The state is set back to 32 so the start menu stays current. MIDP's
					// platformRequest returns true when the application must exit before the
					// request can be served, and that case leads to quit. Any exception is
					// ignored.
					state = 32;
					ObrFT midlet = ObrFT.instance;
					if (midlet.platformRequest(midlet.getAppProperty("More-Games"))) {
						midlet.quit();
					}
				} catch (Exception e) {
				}
				break;
			case 8:
			case 44:
				setFrames(128, texts.getText(28), 64, 64, 128, 3, 0, 0, 0);
				hasPages = false;
				leftKeyText = texts.getText(42);
				rightKeyText = texts.getText(43);
				background = texts.getText(9);
				break;
			case 11:
				GameView.pendingAction = 12;
				break;
			case 20:
			case 45:
				// Flips setting 2 between 0 and 1 and updates the tick of the highlighted row. The
				// state then returns to the list screen, whose `pages` are still loaded.
				if (LevelData.getSetting(2) == 1) {
					LevelData.setSetting(0, 2);
				} else {
					LevelData.setSetting(1, 2);
				}
				setPageFlagValue(LevelData.getSetting(2));
				leftKeyText = texts.getText(45);
				background = texts.getText(3);
				if (state == 20) {
					rightKeyText = texts.getText(40);
				} else {
					rightKeyText = texts.getText(46);
				}
				state = previousState;
				break;
			case 21:
			case 46:
				// Turning sound on restarts track 1 only from the state-21 path; state 46 leaves
				// it to the caller.
				if (LevelData.soundOn) {
					LevelData.soundOn = false;
					display.music.stopAll(false);
				} else {
					LevelData.soundOn = true;
					if (state == 21) {
						display.music.requestTrack(1, true);
					}
				}
				setPageFlag(LevelData.soundOn);
				leftKeyText = texts.getText(45);
				background = texts.getText(3);
				if (state == 21) {
					rightKeyText = texts.getText(40);
				} else {
					rightKeyText = texts.getText(46);
				}
				state = previousState;
				break;
			case 22:
			case 48: {
				// Setting 1 holds 19..22, so subtracting 19 gives the row to highlight.
				setPages(new byte[][]{texts.getText(19), texts.getText(20), texts.getText(21), texts.getText(22)}, 0,
						LevelData.getSetting(1) - 19, 64, 64, 0, 0, 2, 5);
				int top = pageTop;
				// The text is centred between the top frame and the list top. For a list top of 40
				// and a frame height of 20, this gives 40 - 10 = 30.
				setFrames(128, texts.getText(18), 64, top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				background = texts.getText(17);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(46);
				break;
			}
			case 23: {
				int language = LevelData.getSetting(0);
				setPages(texts.languageNames(), 0, language, 64, 69, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.languageText(language, 4), 64, top - (top - LevelData.frameHeights[6] >> 1), 128,
						3, 0, 0, 0);
				background = texts.languageText(language, 3);
				leftKeyText = texts.languageText(language, 0);
				rightKeyText = texts.languageText(language, 2);
				break;
			}
			case 30:
				stateStartTime = -1L;
				break;
			case 31:
				GameView.loadAssets(4);
				hasPages = false;
				background = texts.getText(156);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(9);
				break;
			case 32:
				showOptionsMenu(selection);
				background = texts.getText(156);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(9);
				break;
			case 33: {
				int savedLanguage = LevelData.getSetting(0);
				// A missing language (-1) previews language 0.
				int language = savedLanguage == -1 ? 0 : savedLanguage;
				setPages(texts.languageNames(), 0, language, 64, 69, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.languageText(language, 4), 64, top - (top - LevelData.frameHeights[6] >> 1), 128,
						3, 0, 0, 0);
				background = texts.languageText(language, 3);
				leftKeyText = texts.languageText(language, 0);
				rightKeyText = texts.languageText(language, 1);
				break;
			}
			case 34:
				setFrames(128, texts.getText(0), 64, 64, 128, 17, 0, 0, 0);
				hasPages = false;
				background = texts.getText(13);
				leftKeyText = texts.getText(42);
				rightKeyText = texts.getText(43);
				break;
			case 35: {
				GameView.loadAssets(5);
				// Intro layout: a 34 px image above the text, centred vertically in the area below
				// the top frame. With a frame height of 10, the text area is 99-10-37 = 52 px.
				int textHeight = 99 - LevelData.frameHeights[6] - 34 - 3;
				setFrames(textHeight, texts.getText(37), 64, 81, 113, 17, -2, 1, 0);
				// Relies on `paginate` returning at least one page, since the first page's line
				// count sets the height.
				int contentHeight = 34 + frames[0].length * (texts.lineHeight() - 2);
				int margin = 99 - LevelData.frameHeights[6] - contentHeight >> 1;
				imageY = LevelData.frameHeights[6] + margin;
				frameY = imageY + 34 + texts.lineHeight() - 5;
				upArrowY = imageY + 34 + 5;
				downArrowY = upArrowY + textHeight + 5;
				background = texts.getText(283);
				leftKeyText = texts.getText(44);
				// The play timer starts when the intro is shown.
				LevelData.playStartTime = System.currentTimeMillis();
				break;
			}
			case 36:
				// The intro image is released before the prompt is shown.
				GameView.isolaImage = null;
				System.gc();
				setFrames(128, texts.getText(34), 64, 64, 128, 3, 0, 0, 0);
				background = texts.getText(284);
				leftKeyText = texts.getText(42);
				rightKeyText = texts.getText(43);
				saveSelection(-1, 0);
				break;
			case 40:
				inMainMenu = true;
				// Progress is saved every time this menu is entered.
				LevelData.save();
				setPages(new byte[][]{texts.getText(30), texts.getText(3), texts.getText(6), texts.getText(31)}, 1,
						selection, 64, 64, 0, 0, 2, 5);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(46);
				background = texts.getText(40);
				break;
			case 41:
				hasPages = false;
				needsRedraw = false;
				leftKeyText = null;
				rightKeyText = null;
				background = texts.getText(40);
				saveSelection(-1, 0);
				GameView.pendingAction = 8;
				break;
			case 42:
				// When hints are enabled, the row whose value comes from setting 1 is left out.
				if (MainMenu.hintsEnabled) {
					setPages(new byte[][]{
						texts.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(14), texts.getText(LevelData.getSetting(4) + 24), (byte) 5)
					}, 2, selection, 64, 64, 0, 0, 2, 5);
				} else {
					setPages(new byte[][]{
						texts.concat(new byte[]{1, LevelData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, LevelData.soundOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(14), texts.getText(LevelData.getSetting(4) + 24), (byte) 5),
						texts.join(texts.getText(15), texts.getText(LevelData.getSetting(1)), (byte) 5)
					}, 2, selection, 64, 64, 0, 0, 2, 5);
				}
				leftKeyText = texts.getText(45);
				rightKeyText = texts.getText(46);
				background = texts.getText(3);
				break;
			case 43:
				setPages(new byte[][]{texts.getText(277), texts.getText(278), texts.getText(279), texts.getText(280),
						texts.getText(281), texts.getText(282)}, 3, 0, 64, 15, 2, 1, 2, 5);
				rightKeyText = texts.getText(46);
				background = texts.getText(6);
				break;
			case 47: {
				setPages(new byte[][]{texts.getText(24), texts.getText(25), texts.getText(26)}, 0,
						LevelData.getSetting(4), 64, 64, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.getText(23), 64, top - (top - LevelData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				leftKeyText = texts.getText(50);
				rightKeyText = texts.getText(46);
				background = texts.getText(296);
				break;
			}
			default:
				break;
			// </editor-fold>
		}
	}

	/**
	 * Builds the start menu from 7 to 9 entries, depending on whether a game can be continued and
	 * whether the extra entry is enabled. The entries are then copied into an array of exactly
	 * that size.
	 */
	private void showOptionsMenu(int selection) {
		FontRenderer texts = ObrFT.instance.fontRenderer;
		byte[][] noItems = null;
		byte[][] noExtras = null;
		int count = 0;

		byte[][] buffer = new byte[20][];
		if (LevelData.getSetting(3) == 1) {
			buffer[count++] = texts.getText(1);
		}
		buffer[count++] = texts.getText(2);
		buffer[count++] = texts.getText(3);
		buffer[count++] = texts.getText(4);
		buffer[count++] = texts.getText(5);
		buffer[count++] = texts.getText(6);
		buffer[count++] = texts.getText(7);
		if (LevelData.moreGamesEnabled) {
			buffer[count++] = texts.getText(8);
		}
		buffer[count++] = texts.getText(9);

		byte[][] items = new byte[count][];
		for (int i = 0; i < items.length; i++) {
			items[i] = buffer[i];
		}

		setPages(items, 1, selection, 64, 64, 0, 0, 2, 5);
	}

	protected void onSelectionChanged(int selection) {
	}

	/**
	 * If the screen is active, it is only deactivated, and state 2 is rebuilt at the current list
	 * index. Otherwise the matching assets are loaded and the state is entered at the saved
	 * selection.
	 */
	protected void changeState(int nextState) {
		if (nextState == 40) {
			inMainMenu = true;
		}
		// Music is requested only outside the main menu, when no pending action 9 exists and
		// `GameView.visible` is false.
		if (!inMainMenu && GameView.pendingAction != 9 && !GameView.visible) {
			display.music.requestTrack(1, true);
		}
		if (active) {
			setActive(false);
			if (nextState == 2) {
				enterState(nextState, pageIndex);
			}
			return;
		}
		if (nextState == 30) {
			GameView.loadAssets(3);
		} else {
			GameView.loadAssets(0);
		}
		enterState(nextState, savedSelection(0));
	}

	/**
	 * Drops both splash images and requests a collection.
	 */
	protected void releaseImages() {
		GameView.oberonImage = null;
		GameView.splashImage = null;
		System.gc();
	}

	/**
	 * Fills the screen, then stacks three tile rows upward from y 116. The top row is clipped so
	 * it never starts above `frameHeights[1]`. For example, with a row top of 15 and a frame
	 * height of 20, the overlap is 5: drawing starts 5 rows into the tile at y 20, 5 px shorter.
	 */
	public void drawBackground(Graphics g) {
		SpriteSheet sheet = GameView.assets;
		int bottomY;
		if (inMainMenu) {
			g.setColor(2723316);
			g.fillRect(0, 0, 128, 128);
			int stripY = 116 - LevelData.tileHeights[2] - LevelData.tileHeights[4];
			int overlap = LevelData.frameHeights[1] > stripY ? LevelData.frameHeights[1] - stripY : 0;
			GameView.drawTiledRect(g, sheet, LevelData.tileX[4], LevelData.tileY[4] + overlap, 0,
					stripY + overlap, 128, LevelData.tileHeights[4] - overlap, LevelData.tileWidths[4],
					LevelData.tileHeights[4] - overlap, LevelData.tileWidths[4]);
			int middleY = 116 - LevelData.tileHeights[2] - LevelData.tileHeights[3];
			g.setColor(1125937);
			g.fillRect(0, middleY, 128, LevelData.tileHeights[3]);
			bottomY = middleY + LevelData.tileHeights[3];
		} else {
			g.setColor(1604063);
			g.fillRect(0, 0, 128, 128);
			int stripY = 116 - LevelData.tileHeights[2] - LevelData.tileHeights[0];
			int overlap = LevelData.frameHeights[1] > stripY ? LevelData.frameHeights[1] - stripY : 0;
			GameView.drawTiledRect(g, sheet, LevelData.tileX[0], LevelData.tileY[0] + overlap, 0,
					stripY + overlap, 128, LevelData.tileHeights[0] - overlap, LevelData.tileWidths[0],
					LevelData.tileHeights[0] - overlap, LevelData.tileWidths[0]);
			int middleY = 116 - LevelData.tileHeights[2] - LevelData.tileHeights[1];
			GameView.drawTiledRect(g, sheet, LevelData.tileX[1], LevelData.tileY[1], 0, middleY, 128,
					LevelData.tileHeights[1], LevelData.tileWidths[1], LevelData.tileHeights[1],
					LevelData.tileWidths[1]);
			bottomY = middleY + LevelData.tileHeights[1];
		}
		GameView.drawTiledRect(g, sheet, LevelData.tileX[2], LevelData.tileY[2], 0, bottomY, 128,
				LevelData.tileHeights[2], LevelData.tileWidths[2], LevelData.tileHeights[2], LevelData.tileWidths[2]);
	}

	/**
	 * Draws the top bar and the centred title, the bottom tile strip, and each soft-key button
	 * whose label is non-null.
	 */
	protected void drawFrame(Graphics g, byte[] title, byte[] leftLabel, byte[] rightLabel) {
		SpriteSheet sheet = GameView.assets;
		GameView.drawLabel(g, sheet, 0, 0, 128, 0, 0, null);
		GameView.drawLabel(g, sheet, 6, 0, 116, 0, 6, null);
		// The title width excludes both side frames. With `frameWidths[6]` at 10, it is 128 - 32 =
		// 96.
		GameView.drawLabel(g, sheet, 6 + LevelData.frameWidths[6], 1, 128 - (6 + LevelData.frameWidths[6] << 1), 0, 1,
				title);
		int bottomY = 128 - LevelData.frameHeights[2];
		GameView.drawTiledRect(g, sheet, LevelData.tileX[5], LevelData.tileY[5], 0, bottomY, 128,
				LevelData.tileHeights[5], LevelData.tileWidths[5], LevelData.tileHeights[5], LevelData.tileWidths[5]);
		if (leftLabel != null) {
			GameView.drawButton(g, sheet, 0, (short) (128 - LevelData.frameHeights[2]), 40, 0, 2, leftLabel, -1, 1);
		}
		if (rightLabel != null) {
			GameView.drawButton(g, sheet, 88, (short) (128 - LevelData.frameHeights[3]), 40, 0, 3, rightLabel, 1, 1);
		}
	}

	/**
	 * Draws the ball image and the band as three nested rectangles, each inset by 1 px, starting
	 * 36 px below `bandY`. Then it draws the bottom bar and resets the title and the right key for
	 * states 3 and 49 on every paint.
	 */
	protected void drawHeader(Graphics g) {
		int height = this.bandHeight;
		int top = this.bandY;
		g.drawImage(GameView.ballImage, 42, top, 20);

		g.setColor(8936131);
		g.fillRect(3, top + 45 - 9, 122, height);
		g.setColor(0);
		g.fillRect(4, top + 45 - 9 + 1, 120, height - 2);
		g.setColor(3941726);
		g.fillRect(5, top + 45 - 9 + 2, 118, height - 4);
		GameView.drawLabel(g, GameView.assets, 0, 128 - LevelData.tileHeights[5] - LevelData.frameHeights[7], 128,
				0, 7, null);
		hasPages = false;
		FontRenderer texts = ObrFT.instance.fontRenderer;
		background = texts.getText(4);
		if (state == 3) {
			rightKeyText = texts.getText(40);
		} else {
			rightKeyText = texts.getText(46);
		}
	}

	/**
	 * Deactivation forces a full background redraw on the next paint.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			needsRedraw = true;
		}
	}

	protected int getState() {
		return state;
	}

	/**
	 * Splits `text` into pages of at most `maxHeight` at the given width and shows the first one.
	 * `anchor` is stored in `boxWidth` for `drawLines`.
	 */
	private void setFrames(int maxHeight, byte[] text, int x, int y, int width, int anchor, int gap, int font,
			int color) {
		frameX = x;
		frameY = y;
		boxWidth = anchor;
		frameStyle = font;
		frameColor = color;
		frameGap = gap;
		frames = ObrFT.instance.fontRenderer.paginate(width, maxHeight, text, font, gap);
		frameCount = frames.length;
		frameIndex = 0;
	}

	/**
	 * Replaces the shared list and shows it from the next paint. `visibleCount` becomes the
	 * smaller of the item count and `maxVisible`. `layoutPages` runs before the cursor is set, and
	 * `markedCount` is recounted from zero.
	 */
	public static void setPages(byte[][] items, int layoutType, int selected, int x, int y, int font, int shade,
			int gap, int maxVisible) {
		markedCount = 0;
		pages = items;
		layout = layoutType;
		centerX = x;
		centerY = y;
		itemGap = gap;
		int length = items.length;
		if (length < maxVisible) {
			visibleCount = length;
		} else {
			visibleCount = maxVisible;
		}
		fontStyle = font;
		fontShade = shade;
		textRenderer.font = font;
		textRenderer.style = shade;
		layoutPages(length);
		pageIndex = selected;
		switch (layout) {
			case 0:
				// The selector bar is the widest item plus a margin. In layout 2 it is shifted a
				// further 7 px left, leaving 5 px and a 10 px check box on its right.
				selectorWidth = maxItemWidth(length) + 26;
				selectorX = x - (selectorWidth >> 1);
				break;
			case 1:
				selectorWidth = maxItemWidth(length) + 10;
				selectorX = x - (selectorWidth >> 1);
				break;
			case 2:
				selectorWidth = maxItemWidth(length) + 10;
				selectorX = x - (selectorWidth + 5 + 10 >> 1);
				break;
			case 3:
				// one wrapped text block per page
				textRenderer.font = 1;
				textRenderer.style = 0;
				pageSprites = new byte[length][][];
				for (int i = 0; i < length; i++) {
					pageSprites[i] = textRenderer.wrap(pages[i], 128, textRenderer.font);
				}
				break;
			case 4: {
				// label/value pairs split into pages of visibleCount rows
				int rows = length >> 1;
				int pageCount;
				if (rows % visibleCount > 0) {
					pageCount = rows / visibleCount + 1;
				} else {
					pageCount = rows / visibleCount;
				}
				int itemIndex = -1;
				int perPage = visibleCount << 1;
				pageSprites = new byte[pageCount][perPage][];
				for (int page = 0; page < pageCount; page++) {
					for (int slot = 0; slot < perPage && itemIndex < length - 1; slot++) {
						pageSprites[page][slot] = pages[++itemIndex];
					}
				}
				break;
			}
			default:
				break;
		}
		hasPages = true;
	}

	/**
	 * Draws the list for the current layout, starting at `scrollY`, and leaves `scrollY` back at
	 * `pageTop`.
	 */
	public static void drawPages(Graphics g) {
		highlightPending = true;
		int length = pages.length;
		textRenderer.font = fontStyle;
		textRenderer.style = fontShade;
		switch (layout) {
			case 0:
			case 1:
			case 2: {
				// Keeps the cursor near the middle of a window of `visibleCount` rows, clamped to
				// the list. For 9 items, 5 visible and a cursor at 7, the window start becomes 5,
				// is clamped to 4, and the window ends at 8.
				int first = pageIndex - (visibleCount - 1 >> 1);
				if (first < 0) {
					first = 0;
				} else if (visibleCount + first > length) {
					first = length - visibleCount;
					if (first < 0) {
						first = 0;
					}
				}
				int last = first + visibleCount - 1;
				if (last > length - 1) {
					last = length - 1;
				}
				if (pageIndex > 0) {
					GameView.assets.drawRegion(g, 64, 135, 62, scrollY - 4 - 1 + 4, 5, 4);
				}
				for (int i = first; i <= last; i++) {
					drawPage(i, g);
					// Each row advances y by one line height plus `itemGap`, so the down arrow
					// lands below the last row.
					scrollY += textRenderer.lineHeight() + itemGap;
				}
				if (pageIndex < length - 1) {
					GameView.assets.drawRegion(g, 59, 135, 62, scrollY + 4 - 4, 5, 4);
				}
				scrollY = pageTop;
				break;
			}
			case 3:
				textRenderer.drawLines(g, pageSprites[pageIndex], 6, centerY + 9, 20, -1);
				// Shows the 1-based page number at the bottom right, with arrows at fixed
				// positions.
				textRenderer.drawText(g, FontRenderer.encode(Integer.toString(pageIndex + 1)), 119, 101, 20);
				if (pageIndex > 0) {
					GameView.assets.drawRegion(g, 64, 135, 62, 21, 5, 4);
				}
				if (pageIndex < length - 1) {
					GameView.assets.drawRegion(g, 59, 135, 62, 101, 5, 4);
				}
				break;
			case 4: {
				int finished = 0;
				textRenderer.font = 1;
				textRenderer.style = 0;
				// The page number is shown only when the pairs do not fit on one page.
				if (length >> 1 > visibleCount) {
					textRenderer.drawText(g, FontRenderer.encode(Integer.toString(pageIndex + 1)), 119, 101, 20);
				}
				textRenderer.font = fontStyle;
				textRenderer.style = fontShade;
				int perPage = visibleCount << 1;
				for (int slot = 0; slot < perPage && finished == 0; slot++) {
					byte[] label = pageSprites[pageIndex][slot];
					// A null label marks the end of the last, partly filled page.
					if (label == null) {
						finished = 1;
					} else {
						textRenderer.drawText(g, label, 10, scrollY, 20);
						// The value is drawn right-aligned (anchor 24, TOP|RIGHT) at x 118; `slot`
						// is advanced past it.
						textRenderer.drawText(g, pageSprites[pageIndex][++slot], 118, scrollY, 24);
						scrollY += textRenderer.lineHeight() + itemGap;
					}
				}
				if (pageIndex > 0) {
					GameView.assets.drawRegion(g, 64, 135, 62, 21 + itemGap + 5, 5, 4);
				}
				// Bounded by the page count, since `pageIndex` is a page number in this layout.
				if (pageIndex < pageSprites.length - 1) {
					GameView.assets.drawRegion(g, 59, 135, 62, 101, 5, 4);
				}
				scrollY = pageTop;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Draws one row; the selector bar goes under the highlighted row only once per `drawPages`
	 * call.
	 */
	private static void drawPage(int index, Graphics g) {
		if (highlightPending && pageIndex == index) {
			GameView.drawLabel(g, GameView.assets, selectorX, scrollY, selectorWidth, 0, 8, null);
			highlightPending = false;
		}

		switch (layout) {
			case 0:
				textRenderer.drawText(g, pages[index], centerX, scrollY + (LevelData.frameHeights[8] >> 1), 3);
				break;
			case 1:
				textRenderer.drawText(g, pages[index], selectorX + 5, scrollY + (LevelData.frameHeights[8] >> 1), 6);
				break;
			case 2:
				textRenderer.drawText(g, pages[index], selectorX + 5, scrollY + (LevelData.frameHeights[8] >> 1), 6);
				// items starting with 1 carry a check box; the second byte tells whether it is ticked
				if (pages[index][0] == 1) {
					int boxX = selectorX + selectorWidth + 5;
					int boxY = scrollY + itemGap;
					GameView.drawLabel(g, GameView.assets, boxX, boxY, 10, 0, 4, null);
					if (pages[index][1] == 2) {
						GameView.assets.drawRegion(g, 50, 142, boxX + itemGap, boxY + 1, 10, 7);
					}
				}
				break;
			default:
				break;
		}
	}

	private static void layoutPages(int count) {
		// Centres the visible rows around `centerY`. For 5 rows of height 10 with a gap of 2, the
		// block is 58 px tall, so the top is 64 - 29 = 35.
		scrollY = centerY - (visibleCount * textRenderer.lineHeight() + (visibleCount - 1) * itemGap >> 1);
		pageTop = scrollY;
	}

	/**
	 * Returns -1 when no list is shown. Otherwise action 1 moves up and action 6 moves down,
	 * stopping at the ends and never wrapping; layouts 3 and 4 move by pages.
	 */
	protected static int navigate(int action) {
		if (!hasPages) {
			return -1;
		}
		if (action == 1 && pageIndex > 0) {
			pageIndex--;
		} else if (action == 6) {
			int length = pages.length;
			if (layout == 4 || layout == 3) {
				length = pageSprites.length;
			}
			if (pageIndex < length - 1) {
				pageIndex++;
			}
		}
		return pageIndex;
	}

	/**
	 * Returns the widest item, or -1 for an empty list. In layout 2 it also counts the check-box
	 * items into `markedCount`.
	 */
	private static int maxItemWidth(int count) {
		int maxWidth = -1;
		for (byte i = 0; i < count; i++) {
			int width = textRenderer.textWidth(pages[i]);
			if (layout == 2 && pages[i][0] == 1) {
				markedCount++;
			}
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * Writes the tick byte of the highlighted item (2 on, 3 off), which `drawPage` reads. The
	 * highlighted item must be a check-box item.
	 */
	public static void setPageFlag(boolean on) {
		int flag = on ? 2 : 3;
		pages[pageIndex][1] = (byte) flag;
	}

	/**
	 * Same as `setPageFlag`, with 1 meaning ticked and any other value unticked.
	 */
	public static void setPageFlagValue(int value) {
		int flag = value == 1 ? 2 : 3;
		pages[pageIndex][1] = (byte) flag;
	}
}
