import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens that GameView shows. GameView runs update() every frame, hands the queued
 * keys to handleKey and handleKeyRepeat, and enters a screen through changeState.
 */
abstract class GameScreen {
    public boolean fullScreen;
    // Paused: set while the canvas is hidden, cleared when the screen resumes.
    public boolean active;
    // A finished screen has the keys still queued for it dropped.
    public boolean finished;
    // The remembered list position per slot: 0 the main or in-game menu, 1 the options.
    private int[] selections = new int[2];

    public void update() {
        checkHoldTimeout();
    }

    public void handleKeyRepeat(int keyCode) {
        handleKey(keyCode);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Remembers a list position; slot -1 forgets them all.
     */
    protected void saveSelection(int slot, int index) {
        if (slot == -1)
            selections = new int[2];
        else
            selections[slot] = index;
    }

    protected int savedSelection(int slot) {
        return selections[slot];
    }

    protected abstract void checkHoldTimeout();

    protected abstract void paintScreen(Graphics g);

    protected abstract void handleKey(int keyCode);

    protected abstract void changeState(int newState);

    protected abstract int getState();

    protected abstract void releaseImages();
}
