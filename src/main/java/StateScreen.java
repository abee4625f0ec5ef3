import javax.microedition.lcdui.Graphics;

public final class StateScreen extends BaseCanvas {
	// <editor-fold defaultstate="collapsed" desc="Declaração de Variaveis">

	private int state;
	protected GameCanvas display = null;
	private long stateStartTime = -1L;
	private int previousState = -1;
	public static int cursor = 0;
	private byte[][][] frames = new byte[1][][];
	private int frameCount = 1;
	private int frameIndex = 0;
	private int upArrowY = 0;
	private int downArrowY = 0;
	private int frameX = 0;
	private int frameY = 0;
	private int boxWidth = 0;
	private int frameGap = 0;
	private int frameStyle = 0;
	private int frameColor = 0;
	private byte[] cachedSprite = null;
	private boolean needsRedraw = false;
	private byte[] background = null;
	private byte[] headerImage = null;
	private byte[] footerImage = null;
	private int bandHeight = 0;
	private int bandY = 0;
	private boolean inMainMenu = false;
	private boolean pendingExit = false;
	private int imageY;
	private static byte[][] pages = null;
	private static int layout;
	private static int scrollY;
	public static int pageIndex = 1;
	protected static boolean highlightPending = true;
	private static int selectorWidth;
	private static int selectorX;
	private static TextResources textRenderer = ObrFT.instance.texts;
	static int pageTop;
	public static boolean hasPages = false;
	private static int centerX;
	private static int centerY;
	static byte[][][] pageSprites = null;
	public static int markedCount = 0;
	private static int fontStyle = 0;
	private static int fontShade = 0;
	private static int itemGap = 2;
	private static int visibleCount = 5;
	// </editor-fold>

	StateScreen(GameCanvas display, int state) {
		super();
		visible = true;
		this.display = display;
		this.state = state;
	}

	protected void onTick(long time) {
		if (state == 30 || state == 31) {
			// The first tick only records the start time; the splash or logo then stays for at
			// least three seconds before moving on.
			if (stateStartTime == -1L) {
				stateStartTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stateStartTime > 3000L) // tempo da logo
			{
				stateStartTime = -1L;

				if (state == 30) {
					GameCanvas.loadImages(7);
					TextResources texts = ObrFT.instance.texts;
					// With a single language there is nothing to choose, so language 0 is used and
					// the language screen is skipped.
					if (texts.getLanguageNames().length > 1) {
						int language = GameData.getSetting(0);
						// A stored language of -1 means none was chosen yet, so the selection
						// screen comes first.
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
					// The splash image is dropped and memory reclaimed before images are loaded
					// again.
					GameCanvas.splashImage = null;
					System.gc();
					GameCanvas.loadImages(7);
				} else if (state == 31) {
					GameCanvas.logoImage = null;
					System.gc();
					GameCanvas.loadImages(1);
					goToState(32);
				}
			}
		}
	}

	protected void paint(Graphics g) {
		if (state != 30 && state != 31) {
			if (needsRedraw) {
				drawBackground(g);
			}
			drawFrame(g, background, headerImage, footerImage);
		}
		TextResources texts = ObrFT.instance.texts;
		// <editor-fold defaultstate="collapsed" desc="Paint State">
		switch (state) {
			case 3:
			case 49: {
				drawHeader(g);
				hasPages = false;
				int barY = 128 - GameData.stripHeights[5] - GameData.frameHeights[7];
				int slotX = GameData.frameWidths[7] + 4;
				int slotY = barY + ((GameData.frameHeights[7] >> 1) - 3);
				texts.setFont(0);
				texts.setColorIndex(0);
				for (int slot = 0; slot < 7; slot++) {
					int filled = GameData.getSetting(5 + slot);
					// Highlight
					if (slot == cursor) {
						// Spell details are drawn only for the slot under the cursor; the name and
						// description are cached in cachedSprite and frames[0] until a key clears
						// them.
						int textY = bandY + 45 - 7;
						if (filled == 1) {
							long spell = GameData.spellSlots[slot];
							// A spell is packed into a long: bits 8 to 15 give its type, 16 to 23
							// its element, 24 to 39 the two name parts and bits 40 to 51 its
							// description text.
							int spellType = (int) (spell >> 8) & 0xff;
							int element = (int) (spell >> 16) & 0xff;
							GameCanvas.elementSheet.drawRegion(g, GameData.elementSrcX[element] + 13,
									GameData.elementSrcY[element], 59,
									bandY + 10 + (18 - GameData.elementHeights[element] >> 1), 13,
									GameData.elementHeights[element]);
							GameCanvas.spellSheet.drawRegion(g, GameData.spellSrcX[spellType] + 27,
									GameData.spellSrcY[2][spellType], 52,
									bandY + 10 + GameData.spellOffsetY[spellType], 27,
									GameData.spellHeights[2][spellType]);
							if (cachedSprite == null) {
								// The name parts are combined in reverse when the language puts
								// them the other way round.
								if (TextResources.reverseNameOrder) // Ordem dos nomes
								{
									cachedSprite = texts.composeText((int) (spell >> 32) & 0xff,
											(int) (spell >> 24 & 0xffL), (byte) 5);
								} else {
									cachedSprite = texts.composeText((int) (spell >> 24 & 0xffL),
											(int) (spell >> 32) & 0xff, (byte) 5);
								}
							}
							byte[][] nameLines = texts.wrap(cachedSprite, 122, 0);
							texts.drawLines(g, nameLines, 64, textY - 1, 17, -5);
							texts.setFont(1);
							if (frames[0] == null) {
								frames[0] = texts.wrapText((int) (spell >> 40) & 0xfff, 96, 1);
							}
							texts.drawLines(g, frames[0], 64,
									textY + nameLines.length * (texts.getFontHeight(0) - 5) + 2 - -5 - 2, 17, -5);
						} else {
							GameCanvas.uiSheet.drawRegion(g, 44, 78, 56, bandY + 11 - 1 - 3, 22, 26);
							texts.drawText(g, 292, 64, textY - 2 + (bandHeight >> 1), 3);
						}
						g.setColor(16701696);
						g.drawRect(slotX - 3, barY + 1, 18, GameData.frameHeights[7] - 3);
					}
					// Slots
					if (filled == 0) {
						GameCanvas.uiSheet.drawRegion(g, 39, 115, slotX, slotY, 13, 7);
					} else {
						GameCanvas.uiSheet.drawRegion(g, 39, 122, slotX, slotY, 13, 7);
					}
					// Slots are laid out 16 pixels apart from left to right.
					slotX += 16;
				}
				break;
			}
			case 30:
				g.drawImage(GameCanvas.splashImage, 0, 0, 20);
				break;
			case 31:
				if (needsRedraw) {
					g.drawImage(GameCanvas.logoImage, 0, 0, 20);
				}
				break;
			case 35:
				g.drawImage(GameCanvas.titleImage, 64, imageY, 17);
				break;
			default:
				break;
		}
		// </editor-fold>

		if (frames[0] != null && state != 3 && state != 49) {
			texts.setFont(frameStyle);
			texts.setColorIndex(frameColor);
			// The arrows show only when there is a frame above or below the current one.
			if (frameIndex > 0) {
				GameCanvas.uiSheet.drawRegion(g, 64, 135, 62, upArrowY, 5, 4);
			}
			texts.drawLines(g, frames[frameIndex], frameX, frameY, boxWidth, frameGap);
			if (frameIndex < frameCount - 1) {
				GameCanvas.uiSheet.drawRegion(g, 59, 135, 62, downArrowY, 5, 4);
			}
		}

		if (hasPages && state != 3 && state != 49) {
			drawPages(g);
		}
		needsRedraw = false;
	}

	protected void handleKey(int key) {
		needsRedraw = true;
		// Any key may change the selected spell, so the cached name is dropped and rebuilt on the
		// next paint.
		cachedSprite = null;
		GameCanvas canvas = this.display;
		TextResources texts = ObrFT.instance.texts;
		int action = GameCanvas.lastAction;
		// navigate moves the list selection first, so the value seen by each state below is the
		// already updated index.
		int selected = navigate(action);
		previousState = state;
		if (frameCount > 1) {
			if (action == 1 && frameIndex > 0) {
				frameIndex--;
			} else if (action == 6 && frameIndex < frameCount - 1) {
				frameIndex++;
			}
		}
		// <editor-fold defaultstate="collapsed" desc="Key Press">
		switch (state) {
			case 1:
				if (key == -6) {
					GameData.setSetting(0, 3);
					GameData.resetGame();
					GameData.save();
					goToState(35);
				} else if (key == -7) {
					enterState(32, restoreSelection(0));
				}
				break;
			case 2:
				if (key == -6 || action == 8) {
					// Entries below markedCount are the check box toggles; their selection is not
					// stored here, while entries from markedCount on are.
					if (selected > markedCount - 1) {
						storeSelection(1, selected);
					}
					// Options entries map to states 20 and up, so the entry order in state 2 must
					// match those states.
					goToState(20 + selected);
				} else if (key == -7) {
					enterState(32, restoreSelection(0));
				}
				break;
			case 3:
			case 49:
				// Clearing the cached description lets the next paint wrap the text of the newly
				// selected slot.
				frames[0] = null;
				if (key == -7) {
					cursor = 0;
					if (state == 3) {
						enterState(32, restoreSelection(0));
					} else {
						goToState(41);
					}
					GameCanvas.spellPanelImage = null;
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
					enterState(32, restoreSelection(0));
				}
				break;
			case 8:
				if (key == -6 || action == 8) {
					goToState(11);
				} else if (key == -7) {
					enterState(32, restoreSelection(0));
				}
				break;
			case 22:
				if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						GameData.setSetting(19 + selected, 1);
						// Setting 22 fires level event 27 only outside the tutorial.
						if (19 + selected == 22 && !Settings.tutorial) {
							canvas.level.eventId = 27;
						}
					}
					// state is always 22 inside this case, so this check always holds.
					if (state == 22) {
						enterState(2, restoreSelection(1));
					}
				}
				break;
			case 23:
				hasPages = true;
				// Moving through the language list previews that language's titles and description
				// text before it is confirmed.
				if (action == 1 || action == 6) {
					// 6 DOWN | 1 UP
					background = texts.getLanguageText(selected, 3);
					headerImage = texts.getLanguageText(selected, 0);
					footerImage = texts.getLanguageText(selected, 2);
					int top = pageTop;
					setFrames(128, texts.getLanguageText(selected, 4), 64,
							top - (top - GameData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				} else if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						GameData.setSetting(selected, 0);
						texts.setLanguage(selected);
					}
					enterState(2, restoreSelection(1));
				}
				break;
			case 31:
				stateStartTime = -1L;
				GameCanvas.logoImage = null;
				System.gc();
				goToState(32);
				break;
			case 32:
				if (key == -6 || action == 8) {
					storeSelection(0, selected);
					// the first entry only exists when a game can be continued
					if (GameData.getSetting(3) == 0) {
						selected++;
					}
					// When the more-games entry is hidden, entries after it shift down, so index 7
					// is moved on to skip state 7.
					if (selected == 7 && !GameData.moreGamesEnabled) {
						selected++;
					}
					// Main menu entries map directly onto states 0 to 9.
					goToState(0 + selected);
				} else if (key == -7) {
					storeSelection(0, selected);
					goToState(8);
				}
				break;
			case 33:
				if (key == -6 || action == 8) {
					GameData.setSetting(selected, 0);
					texts.setLanguage(selected);
					goToState(34);
				} else if (key == -7) {
					// Leaving the first language choice stores -1 so the screen is shown again on
					// the next start.
					GameData.setSetting(-1, 0);
					ObrFT.instance.exit();
				} else if (action == 1 || action == 6) {
					// 6 DOWN | 1 UP
					background = texts.getLanguageText(selected, 3);
					headerImage = texts.getLanguageText(selected, 0);
					footerImage = texts.getLanguageText(selected, 1);
					int top = pageTop;
					setFrames(128, texts.getLanguageText(selected, 4), 64,
							top - (top - GameData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				}
				break;
			case 34:
				if (key == -6 || action == 8 || key == -7) {
					goToState(31);
					// Music stays off unless the player confirms with the select key or action.
					GameData.musicOn = false;
					if (key == -6 || action == 8) {
						GameData.musicOn = true;
						canvas.audio.play(3, true);
					}
				}
				break;
			case 35:
				if (key == -6 || action == 8) {
					goToState(36);
				}
				break;
			case 36:
				if (key == -6 || key == -7) {
					GameData.setSetting(1, 3);
					GameCanvas.gameMode = 0;
					canvas.audio.setEnabled(true);
					Settings.tutorial = key == -6;
				}
				break;
			case 40:
				if (key == -6 || action == 8) {
					storeSelection(0, selected);
					goToState(41 + selected);
				} else if (key == -7) {
					goToState(41);
				}
				break;
			case 42:
				if (key == -6 || action == 8) {
					storeSelection(1, selected);
					enterState(45 + selected, 0);
				} else if (key == -7) {
					enterState(40, restoreSelection(0));
				}
				break;
			case 43:
				if (key == -7) {
					enterState(40, restoreSelection(0));
				}
				break;
			case 44:
				// Key -8 only arms the exit; the following confirm then leaves the application
				// instead of restarting the level.
				if (key == -8) {
					pendingExit = true;
				} else if (key == -6 || action == 8) {
					if (pendingExit) {
						ObrFT.instance.exit();
					} else {
						canvas.level.restart(false);
					}
					canvas.player.reset(false);
					inMainMenu = false;
					canvas.audio.setEnabled(true);
					canvas.audio.play(3, true);
					goToState(32);
				} else if (key == -7) {
					if (pendingExit) {
						pendingExit = false;
					}
					enterState(40, restoreSelection(0));
				}
				break;
			case 47:
				if (key == -6 || action == 8 || key == -7) {
					// The difficulty is written only when it differs from the stored one.
					if (key != -7 && GameData.getSetting(4) != 0 + selected) {
						GameData.setSetting(0 + selected, 4);
					}
					enterState(42, restoreSelection(1));
				}
				break;
			case 48:
				if (key == -6 || action == 8 || key == -7) {
					if (key != -7) {
						GameData.setSetting(19 + selected, 1);
						if (19 + selected == 22) {
							canvas.level.eventId = 27;
						}
					}
					enterState(42, restoreSelection(1));
				}
				break;
			default:
				break;
		}
		// </editor-fold>
	}

	private void goToState(int newState) {
		enterState(newState, 0);
	}

	private void enterState(int newState, int selection) {
		this.background = null;
		this.headerImage = null;
		this.footerImage = null;
		this.frames[0] = null;
		// frameCount is set to 0 so no arrows or frame text remain from the previous state until
		// setFrames runs again.
		this.frameIndex = (this.frameCount = 0);
		this.needsRedraw = true;
		TextResources texts = ObrFT.instance.texts;
		this.state = newState;
		switch (this.state) {
			// <editor-fold defaultstate="collapsed" desc="Carrega State">
			case 0:
				background = texts.getText(156);
				headerImage = texts.getText(50);
				footerImage = texts.getText(9);
				GameCanvas.gameMode = 2;
				break;
			case 1:
				hasPages = false;
				if (GameData.getSetting(3) == 1) {
					setFrames(128, texts.getText(10), 64, 64, 128, 3, 0, 0, 0);
					background = texts.getText(2);
					headerImage = texts.getText(47);
					footerImage = texts.getText(46);
				} else {
					goToState(35);
				}
				break;
			case 2: {
				int languageCount = texts.getLanguageNames().length;
				byte[][] noItems = null;
				byte[][] items;
				// The language entry is added only when more than one language exists.
				if (languageCount > 1 && state == 2) {
					items = new byte[][]{
						texts.concat(new byte[]{1, GameData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, GameData.musicOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(15), texts.getText(GameData.getSetting(1)), (byte) 5),
						texts.concat(texts.getText(-1), texts.getLanguageText(GameData.getSetting(0), 5))
					};
				} else {
					items = new byte[][]{
						texts.concat(new byte[]{1, GameData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, GameData.musicOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(15), texts.getText(GameData.getSetting(1)), (byte) 5)
					};
				}
				headerImage = texts.getText(45);
				background = texts.getText(3);
				footerImage = texts.getText(40);
				setPages(items, 2, selection, 64, 64, 0, 0, 2, 5);
				break;
			}
			case 3:
			case 49: {
				GameCanvas.loadImages(6);
				GameCanvas.loadImages(0);
				int maxNameLines = 0;
				int maxDescriptionLines = 0;
				for (int slot = 0; slot < 7; slot++) {
					long spell = GameData.spellSlots[slot];
					cachedSprite = texts.composeText((int) (spell >> 24 & 0xffL), (int) (spell >> 32) & 0xff, (byte) 5);
					byte[][] nameLines = texts.wrap(cachedSprite, 122, 0);
					byte[][] descriptionLines = texts.wrapText((int) (spell >> 40) & 0xfff, 96, 1);
					int nameCount = nameLines.length;
					int descriptionCount = descriptionLines.length;
					// The band is sized for the slot that has both the most name lines and the
					// most description lines, so every spell fits.
					if (nameCount >= maxNameLines && descriptionCount >= maxDescriptionLines) {
						maxNameLines = nameCount;
						maxDescriptionLines = descriptionCount;
					}
				}
				// Subtracting -5 adds 5; the band height covers the name and description lines
				// plus padding.
				bandHeight = maxNameLines * (texts.getFontHeight(0) - 5) - -5
						+ maxDescriptionLines * (texts.getFontHeight(1) - 5) + 4 - -5;
				// Centres the spell panel and text band in the space between the top frame and the
				// slot bar.
				bandY = (128 - GameData.stripHeights[5] - GameData.frameHeights[7] - GameData.frameHeights[6] >> 1)
						- (GameCanvas.spellPanelImage.getHeight() + bandHeight - 9 >> 1) + GameData.frameHeights[6];
				frames[0] = null;
				cachedSprite = null;
				background = texts.getText(4);
				footerImage = texts.getText(40);
				if (state == 49) {
					footerImage = texts.getText(46);
				}
				break;
			}
			case 4:
				// statistics: label and value alternate
				setPages(new byte[][]{texts.getText(264), TextResources.encode(String.valueOf(GameData.stats[0])),
						texts.getText(265), TextResources.encode(String.valueOf(GameData.stats[1])),
						texts.getText(266), TextResources.encode(String.valueOf(GameData.stats[2])),
						texts.getText(267), TextResources.encode(String.valueOf(GameData.stats[3])),
						texts.getText(268), TextResources.encode(String.valueOf(GameData.stats[4])),
						texts.getText(269), TextResources.encode(String.valueOf(GameData.stats[5])),
						texts.getText(270), TextResources.encode(String.valueOf(GameData.stats[6])),
						texts.getText(271), TextResources.encode(String.valueOf(GameData.sessionStart == 0L ? 0L : GameData.getPlayTime() / 3600L)),
						texts.getText(272), TextResources.encode(String.valueOf(GameData.stats[8])),
						texts.getText(273), TextResources.encode(String.valueOf(GameData.stats[9])),
						texts.getText(274), TextResources.encode(String.valueOf(GameData.stats[10])),
						texts.getText(275), TextResources.encode(String.valueOf(GameData.stats[11])),
						texts.getText(276), TextResources.encode(String.valueOf(GameData.stats[12]))},
						4, 0, 64, 64, 0, 0, 0, 5);
				background = texts.getText(5);
				footerImage = texts.getText(40);
				break;
			case 5:
				setPages(new byte[][]{texts.getText(277), texts.getText(278), texts.getText(279), texts.getText(280),
						texts.getText(281), texts.getText(282)}, 3, 0, 64, 15, 2, 1, 2, 5);
				background = texts.getText(6);
				footerImage = texts.getText(40);
				break;
			case 6:
				setFrames(128,
						texts.concat(texts.concat(texts.getText(32),
								TextResources.encode(ObrFT.instance.getAppProperty("MIDlet-Version"))),
								texts.getText(33)),
						64, 64, 128, 3, 0, 1, 0);
				hasPages = false;
				background = texts.getText(7);
				footerImage = texts.getText(40);
				break;
			case 7:
				try {
					background = texts.getText(156);
					headerImage = texts.getText(50);
					footerImage = texts.getText(9);

					// state is set back to the main menu before the platform request, so if it
					// fails or throws the menu stays current.
					state = 32;
					ObrFT midlet = ObrFT.instance;
					// The application exits only when the platform asks for it before opening the
					// link.
					if (midlet.platformRequest(midlet.getAppProperty("More-Games"))) {
						midlet.exit();
					}
				} catch (Exception e) {
				}
				break;
			case 8:
			case 44:
				setFrames(128, texts.getText(28), 64, 64, 128, 3, 0, 0, 0);
				hasPages = false;
				headerImage = texts.getText(42);
				footerImage = texts.getText(43);
				background = texts.getText(9);
				break;
			case 11:
				GameCanvas.gameMode = 12;
				break;
			case 20:
			case 45:
				if (GameData.getSetting(2) == 1) {
					GameData.setSetting(0, 2);
				} else {
					GameData.setSetting(1, 2);
				}
				setPageFlagValue(GameData.getSetting(2));
				headerImage = texts.getText(45);
				background = texts.getText(3);
				if (state == 20) {
					footerImage = texts.getText(40);
				} else {
					footerImage = texts.getText(46);
				}
				// Toggling sound or music does not stay in its own state; it returns to the list
				// it came from with the check box updated.
				state = previousState;
				break;
			case 21:
			case 46:
				if (GameData.musicOn) {
					GameData.musicOn = false;
					display.audio.setEnabled(false);
				} else {
					GameData.musicOn = true;
					// Music starts again only from the options list; the in-game list does not
					// start it.
					if (state == 21) {
						display.audio.play(3, true);
					}
				}
				setPageFlag(GameData.musicOn);
				headerImage = texts.getText(45);
				background = texts.getText(3);
				if (state == 21) {
					footerImage = texts.getText(40);
				} else {
					footerImage = texts.getText(46);
				}
				state = previousState;
				break;
			case 22:
			case 48: {
				setPages(new byte[][]{texts.getText(19), texts.getText(20), texts.getText(21), texts.getText(22)}, 0,
						GameData.getSetting(1) - 19, 64, 64, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.getText(18), 64, top - (top - GameData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				background = texts.getText(17);
				headerImage = texts.getText(50);
				footerImage = texts.getText(46);
				break;
			}
			case 23: {
				int language = GameData.getSetting(0);
				setPages(texts.getLanguageNames(), 0, language, 64, 69, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.getLanguageText(language, 4), 64, top - (top - GameData.frameHeights[6] >> 1), 128,
						3, 0, 0, 0);
				background = texts.getLanguageText(language, 3);
				headerImage = texts.getLanguageText(language, 0);
				footerImage = texts.getLanguageText(language, 2);
				break;
			}
			case 30:
				stateStartTime = -1L;
				break;
			case 31:
				GameCanvas.loadImages(4);
				hasPages = false;
				background = texts.getText(156);
				headerImage = texts.getText(50);
				footerImage = texts.getText(9);
				break;
			case 32:
				showOptionsMenu(selection);
				background = texts.getText(156);
				headerImage = texts.getText(50);
				footerImage = texts.getText(9);
				break;
			case 33: {
				int savedLanguage = GameData.getSetting(0);
				// With no saved language, the list starts on the first one.
				int language = savedLanguage == -1 ? 0 : savedLanguage;
				setPages(texts.getLanguageNames(), 0, language, 64, 69, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.getLanguageText(language, 4), 64, top - (top - GameData.frameHeights[6] >> 1), 128,
						3, 0, 0, 0);
				background = texts.getLanguageText(language, 3);
				headerImage = texts.getLanguageText(language, 0);
				footerImage = texts.getLanguageText(language, 1);
				break;
			}
			case 34:
				setFrames(128, texts.getText(0), 64, 64, 128, 17, 0, 0, 0);
				hasPages = false;
				background = texts.getText(13);
				headerImage = texts.getText(42);
				footerImage = texts.getText(43);
				break;
			case 35: {
				GameCanvas.loadImages(5);
				int textHeight = 99 - GameData.frameHeights[6] - 34 - 3;
				setFrames(textHeight, texts.getText(37), 64, 81, 113, 17, -2, 1, 0);
				// Depends on setFrames above having filled frames; the title image and text are
				// then centred vertically.
				int contentHeight = 34 + frames[0].length * (texts.getLineHeight() - 2);
				int margin = 99 - GameData.frameHeights[6] - contentHeight >> 1;
				imageY = GameData.frameHeights[6] + margin;
				frameY = imageY + 34 + texts.getLineHeight() - 5;
				upArrowY = imageY + 34 + 5;
				downArrowY = upArrowY + textHeight + 5;
				background = texts.getText(283);
				headerImage = texts.getText(44);
				// The play time for the statistics page is counted from here.
				GameData.sessionStart = System.currentTimeMillis();
				break;
			}
			case 36:
				GameCanvas.titleImage = null;
				System.gc();
				setFrames(128, texts.getText(34), 64, 64, 128, 3, 0, 0, 0);
				background = texts.getText(284);
				headerImage = texts.getText(42);
				footerImage = texts.getText(43);
				storeSelection(-1, 0);
				break;
			case 40:
				inMainMenu = true;
				// The game is saved every time the in-game menu opens.
				GameData.save();
				setPages(new byte[][]{texts.getText(30), texts.getText(3), texts.getText(6), texts.getText(31)}, 1,
						selection, 64, 64, 0, 0, 2, 5);
				headerImage = texts.getText(50);
				footerImage = texts.getText(46);
				background = texts.getText(40);
				break;
			case 41:
				hasPages = false;
				// The game view shows through here, so the menu background is not repainted.
				needsRedraw = false;
				headerImage = null;
				footerImage = null;
				background = texts.getText(40);
				storeSelection(-1, 0);
				GameCanvas.gameMode = 8;
				break;
			case 42:
				if (Settings.tutorial) {
					setPages(new byte[][]{
						texts.concat(new byte[]{1, GameData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, GameData.musicOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(14), texts.getText(GameData.getSetting(4) + 24), (byte) 5)
					}, 2, selection, 64, 64, 0, 0, 2, 5);
				} else {
					setPages(new byte[][]{
						texts.concat(new byte[]{1, GameData.getSetting(2) == 1 ? (byte) 2 : (byte) 3}, texts.getText(242)),
						texts.concat(new byte[]{1, GameData.musicOn ? (byte) 2 : (byte) 3}, texts.getText(13)),
						texts.join(texts.getText(14), texts.getText(GameData.getSetting(4) + 24), (byte) 5),
						texts.join(texts.getText(15), texts.getText(GameData.getSetting(1)), (byte) 5)
					}, 2, selection, 64, 64, 0, 0, 2, 5);
				}
				headerImage = texts.getText(45);
				footerImage = texts.getText(46);
				background = texts.getText(3);
				break;
			case 43:
				setPages(new byte[][]{texts.getText(277), texts.getText(278), texts.getText(279), texts.getText(280),
						texts.getText(281), texts.getText(282)}, 3, 0, 64, 15, 2, 1, 2, 5);
				footerImage = texts.getText(46);
				background = texts.getText(6);
				break;
			case 47: {
				setPages(new byte[][]{texts.getText(24), texts.getText(25), texts.getText(26)}, 0,
						GameData.getSetting(4), 64, 64, 0, 0, 2, 5);
				int top = pageTop;
				setFrames(128, texts.getText(23), 64, top - (top - GameData.frameHeights[6] >> 1), 128, 3, 0, 0, 0);
				headerImage = texts.getText(50);
				footerImage = texts.getText(46);
				background = texts.getText(296);
				break;
			}
			default:
				break;
			// </editor-fold>
		}
	}

	private void showOptionsMenu(int selection) {
		TextResources texts = ObrFT.instance.texts;
		byte[][] noItems = null;
		byte[][] noExtras = null;
		int count = 0;

		// Twenty slots are more than the ten entries that can be added; the list is then trimmed
		// to the real count.
		byte[][] buffer = new byte[20][];
		if (GameData.getSetting(3) == 1) {
			buffer[count++] = texts.getText(1);
		}
		buffer[count++] = texts.getText(2);
		buffer[count++] = texts.getText(3);
		buffer[count++] = texts.getText(4);
		buffer[count++] = texts.getText(5);
		buffer[count++] = texts.getText(6);
		buffer[count++] = texts.getText(7);
		if (GameData.moreGamesEnabled) {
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

	protected void handleAction(int nextState) {
		if (nextState == 40) {
			inMainMenu = true;
		}
		// Music keeps playing except from the in-game menu, game mode 9 or an interruption.
		if (!inMainMenu && GameCanvas.gameMode != 9 && !GameCanvas.interrupted) {
			display.audio.play(3, true);
		}
		// A paused screen that becomes active again only resumes; the options list is rebuilt so
		// its selection and checks stay current.
		if (isActive()) {
			setActive(false);
			if (nextState == 2) {
				enterState(nextState, pageIndex);
			}
			return;
		}
		if (nextState == 30) {
			GameCanvas.loadImages(3);
		} else {
			GameCanvas.loadImages(0);
		}
		enterState(nextState, restoreSelection(0));
	}

	protected void releaseImages() {
		GameCanvas.splashImage = null;
		GameCanvas.logoImage = null;
		System.gc();
	}

	public void drawBackground(Graphics g) {
		SpriteSheet sheet = GameCanvas.uiSheet;
		int bottomY;
		if (inMainMenu) {
			g.setColor(2723316);
			g.fillRect(0, 0, 128, 128);
			int stripY = 116 - GameData.stripHeights[2] - GameData.stripHeights[4];
			// If the top frame reaches into the strip, the covered rows are cut from the strip's
			// top so they are not drawn twice.
			int overlap = GameData.frameHeights[1] > stripY ? GameData.frameHeights[1] - stripY : 0;
			GameCanvas.drawStrip(g, sheet, GameData.stripSrcX[4], GameData.stripSrcY[4] + overlap, 0,
					stripY + overlap, 128, GameData.stripHeights[4] - overlap, GameData.stripWidths[4],
					GameData.stripHeights[4] - overlap, GameData.stripWidths[4]);
			int middleY = 116 - GameData.stripHeights[2] - GameData.stripHeights[3];
			g.setColor(1125937);
			bottomY = middleY + GameData.stripHeights[3];
		} else {
			g.setColor(1604063);
			g.fillRect(0, 0, 128, 128);
			int stripY = 116 - GameData.stripHeights[2] - GameData.stripHeights[0];
			int overlap = GameData.frameHeights[1] > stripY ? GameData.frameHeights[1] - stripY : 0;
			GameCanvas.drawStrip(g, sheet, GameData.stripSrcX[0], GameData.stripSrcY[0] + overlap, 0,
					stripY + overlap, 128, GameData.stripHeights[0] - overlap, GameData.stripWidths[0],
					GameData.stripHeights[0] - overlap, GameData.stripWidths[0]);
			int middleY = 116 - GameData.stripHeights[2] - GameData.stripHeights[1];
			GameCanvas.drawStrip(g, sheet, GameData.stripSrcX[1], GameData.stripSrcY[1], 0, middleY, 128,
					GameData.stripHeights[1], GameData.stripWidths[1], GameData.stripHeights[1],
					GameData.stripWidths[1]);
			bottomY = middleY + GameData.stripHeights[1];
		}
		GameCanvas.drawStrip(g, sheet, GameData.stripSrcX[2], GameData.stripSrcY[2], 0, bottomY, 128,
				GameData.stripHeights[2], GameData.stripWidths[2], GameData.stripHeights[2], GameData.stripWidths[2]);
	}

	protected void drawFrame(Graphics g, byte[] title, byte[] leftLabel, byte[] rightLabel) {
		SpriteSheet sheet = GameCanvas.uiSheet;
		GameCanvas.drawBox(g, sheet, 0, 0, 128, 0, 0, null);
		GameCanvas.drawBox(g, sheet, 6, 0, 116, 0, 6, null);
		// The title box fills the width between the two corner pieces on both sides.
		GameCanvas.drawBox(g, sheet, 6 + GameData.frameWidths[6], 1, 128 - (6 + GameData.frameWidths[6] << 1), 0, 1,
				title);
		int bottomY = 128 - GameData.frameHeights[2];
		GameCanvas.drawStrip(g, sheet, GameData.stripSrcX[5], GameData.stripSrcY[5], 0, bottomY, 128,
				GameData.stripHeights[5], GameData.stripWidths[5], GameData.stripHeights[5], GameData.stripWidths[5]);
		if (leftLabel != null) {
			GameCanvas.drawButton(g, sheet, 0, (short) (128 - GameData.frameHeights[2]), 40, 0, 2, leftLabel, -1, 1);
		}
		if (rightLabel != null) {
			GameCanvas.drawButton(g, sheet, 88, (short) (128 - GameData.frameHeights[3]), 40, 0, 3, rightLabel, 1, 1);
		}
	}

	protected void drawHeader(Graphics g) {
		int height = this.bandHeight;
		int top = this.bandY;
		g.drawImage(GameCanvas.spellPanelImage, 42, top, 20);

		g.setColor(8936131);
		g.fillRect(3, top + 45 - 9, 122, height);
		g.setColor(0);
		g.fillRect(4, top + 45 - 9 + 1, 120, height - 2);
		g.setColor(3941726);
		g.fillRect(5, top + 45 - 9 + 2, 118, height - 4);
		GameCanvas.drawBox(g, GameCanvas.uiSheet, 0, 128 - GameData.stripHeights[5] - GameData.frameHeights[7], 128,
				0, 7, null);
		// The spell screens show no list, so the page list is switched off each time they are
		// drawn.
		hasPages = false;
		TextResources texts = ObrFT.instance.texts;
		background = texts.getText(4);
		if (state == 3) {
			footerImage = texts.getText(40);
		} else {
			footerImage = texts.getText(46);
		}
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			needsRedraw = true;
		}
	}

	protected int getState() {
		return state;
	}

	private void setFrames(int maxHeight, byte[] text, int x, int y, int width, int anchor, int gap, int font,
			int color) {
		frameX = x;
		frameY = y;
		// The anchor is kept in boxWidth and passed as the anchor when the lines are drawn.
		boxWidth = anchor;
		frameStyle = font;
		frameColor = color;
		frameGap = gap;
		// The text is split into frames that fit the given height; the player pages through them
		// with up and down.
		frames = ObrFT.instance.texts.layoutText(width, maxHeight, text, font, gap);
		frameCount = frames.length;
	}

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
		textRenderer.setFont(font);
		textRenderer.setColorIndex(shade);
		layoutPages(length);
		pageIndex = selected;
		switch (layout) {
			case 0:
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
				textRenderer.setFont(1);
				textRenderer.setColorIndex(0);
				pageSprites = new byte[length][][];
				for (int i = 0; i < length; i++) {
					pageSprites[i] = textRenderer.wrap(pages[i], 128, textRenderer.getFont());
				}
				break;
			case 4: {
				// label/value pairs split into pages of visibleCount rows
				int rows = length >> 1;
				int pageCount;
				// Rounds the page count up; e.g. 13 label/value pairs with 5 rows per page give 3
				// pages, the last holding 3 rows.
				if (rows % visibleCount > 0) {
					pageCount = rows / visibleCount + 1;
				} else {
					pageCount = rows / visibleCount;
				}
				int itemIndex = -1;
				int perPage = visibleCount << 1;
				pageSprites = new byte[pageCount][perPage][];
				for (int page = 0; page < pageCount; page++) {
					// Slots past the last item stay null, and drawPages stops at the first null
					// label on a page.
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

	public static void drawPages(Graphics g) {
		highlightPending = true;
		int length = pages.length;
		textRenderer.setFont(fontStyle);
		textRenderer.setColorIndex(fontShade);
		switch (layout) {
			case 0:
			case 1:
			case 2: {
				// Keeps the selected entry roughly in the middle of the window; e.g. visibleCount
				// 5 and pageIndex 6 start the window at 4, clamped so it never runs past either
				// end of the list.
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
					GameCanvas.uiSheet.drawRegion(g, 64, 135, 62, scrollY - 4 - 1 + 4, 5, 4);
				}
				for (int i = first; i <= last; i++) {
					drawPage(i, g);
					scrollY += textRenderer.getLineHeight() + itemGap;
				}
				if (pageIndex < length - 1) {
					GameCanvas.uiSheet.drawRegion(g, 59, 135, 62, scrollY + 4 - 4, 5, 4);
				}
				// drawPages advances scrollY while drawing, so it must be reset to pageTop here or
				// the next paint would start below the previous one.
				scrollY = pageTop;
				break;
			}
			case 3:
				textRenderer.drawLines(g, pageSprites[pageIndex], 6, centerY + 9, 20, -1);
				textRenderer.drawString(g, TextResources.encode(Integer.toString(pageIndex + 1)), 119, 101, 20);
				if (pageIndex > 0) {
					GameCanvas.uiSheet.drawRegion(g, 64, 135, 62, 21, 5, 4);
				}
				if (pageIndex < length - 1) {
					GameCanvas.uiSheet.drawRegion(g, 59, 135, 62, 101, 5, 4);
				}
				break;
			case 4: {
				int finished = 0;
				textRenderer.setFont(1);
				textRenderer.setColorIndex(0);
				if (length >> 1 > visibleCount) {
					textRenderer.drawString(g, TextResources.encode(Integer.toString(pageIndex + 1)), 119, 101, 20);
				}
				textRenderer.setFont(fontStyle);
				textRenderer.setColorIndex(fontShade);
				int perPage = visibleCount << 1;
				for (int slot = 0; slot < perPage && finished == 0; slot++) {
					byte[] label = pageSprites[pageIndex][slot];
					if (label == null) {
						finished = 1;
					} else {
						textRenderer.drawString(g, label, 10, scrollY, 20);
						// The slot is advanced here so each pass of the loop consumes a label and
						// its value; the value is right-aligned at x 118.
						textRenderer.drawString(g, pageSprites[pageIndex][++slot], 118, scrollY, 24);
						scrollY += textRenderer.getLineHeight() + itemGap;
					}
				}
				if (pageIndex > 0) {
					GameCanvas.uiSheet.drawRegion(g, 64, 135, 62, 21 + itemGap + 5, 5, 4);
				}
				if (pageIndex < pageSprites.length - 1) {
					GameCanvas.uiSheet.drawRegion(g, 59, 135, 62, 101, 5, 4);
				}
				scrollY = pageTop;
				break;
			}
			default:
				break;
		}
	}

	private static void drawPage(int index, Graphics g) {
		// Only the first matching entry per paint gets the highlight box; drawPages sets
		// highlightPending again before each pass.
		if (highlightPending && pageIndex == index) {
			GameCanvas.drawBox(g, GameCanvas.uiSheet, selectorX, scrollY, selectorWidth, 0, 8, null);
			highlightPending = false;
		}

		switch (layout) {
			case 0:
				textRenderer.drawString(g, pages[index], centerX, scrollY + (GameData.frameHeights[8] >> 1), 3);
				break;
			case 1:
				textRenderer.drawString(g, pages[index], selectorX + 5, scrollY + (GameData.frameHeights[8] >> 1), 6);
				break;
			case 2:
				textRenderer.drawString(g, pages[index], selectorX + 5, scrollY + (GameData.frameHeights[8] >> 1), 6);
				// items starting with 1 carry a check box; the second byte tells whether it is ticked
				if (pages[index][0] == 1) {
					int boxX = selectorX + selectorWidth + 5;
					int boxY = scrollY + itemGap;
					GameCanvas.drawBox(g, GameCanvas.uiSheet, boxX, boxY, 10, 0, 4, null);
					if (pages[index][1] == 2) {
						GameCanvas.uiSheet.drawRegion(g, 50, 142, boxX + itemGap, boxY + 1, 10, 7);
					}
				}
				break;
			default:
				break;
		}
	}

	private static void layoutPages(int count) {
		// Centres the visible list vertically on centerY; e.g. 5 rows of line height 10 with gap 2
		// span 58 pixels, so the first row starts 29 above centerY. pageTop keeps this start so
		// drawing can reset scrollY after each pass.
		scrollY = centerY - (visibleCount * textRenderer.getLineHeight() + (visibleCount - 1) * itemGap >> 1);
		pageTop = scrollY;
	}

	protected static int navigate(int action) {
		if (!hasPages) {
			return -1;
		}
		if (action == 1 && pageIndex > 0) {
			pageIndex--;
		} else if (action == 6) {
			int length = pages.length;
			// Layouts 3 and 4 page through pageSprites, so the limit is the page count, not the
			// item count.
			if (layout == 4 || layout == 3) {
				length = pageSprites.length;
			}
			if (pageIndex < length - 1) {
				pageIndex++;
			}
		}
		return pageIndex;
	}

	private static int maxItemWidth(int count) {
		int maxWidth = -1;
		for (byte i = 0; i < count; i++) {
			int width = textRenderer.getTextWidth(pages[i]);
			// markedCount counts check box items and is cleared in setPages before this runs, so
			// it only reflects the current list.
			if (layout == 2 && pages[i][0] == 1) {
				markedCount++;
			}
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	public static void setPageFlag(boolean on) {
		int flag = on ? 2 : 3;
		// Works on the selected entry, which must be a check box item with at least two bytes.
		pages[pageIndex][1] = (byte) flag;
	}

	public static void setPageFlagValue(int value) {
		int flag = value == 1 ? 2 : 3;
		pages[pageIndex][1] = (byte) flag;
	}
}
