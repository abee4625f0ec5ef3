import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's hud, which is not in this code: paints a plain fill with its state, and
 * any key goes back to the game.
 */
public final class Hud extends GameScreen {
    private int state;

    Hud(GameView view) {
    }

    protected void checkHoldTimeout() {
    }

    protected void paintScreen(Graphics g) {
        g.setColor(0x103050);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0xFFFFFF);
        g.drawString("Hud " + state, 64, 80, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected void handleKey(int keyCode) {
        GameView.pendingAction = GameView.ACTION_BACK;
    }

    protected void changeState(int newState) {
        state = newState;
    }

    protected int getState() {
        return state;
    }

    protected void releaseImages() {
    }
}
