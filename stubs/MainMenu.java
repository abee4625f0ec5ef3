import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game itself (the tank play), which is not in this code. It keeps the state
 * that Continue resumes, plays the game tune, paints a plain fill with its state, and opens the
 * in-game menu (right soft key), the hud (left soft key) and the trophy room (fire).
 */
public final class MainMenu extends GameScreen {
    static boolean hintsEnabled;
    // The state the game was last in, where Continue resumes.
    int startState;
    // A state that the options ask for, entered on the next update; -1 for none.
    int nextState = -1;
    private final GameView view;

    MainMenu(GameView view, int state) {
        this.view = view;
        startState = state;
    }

    protected void checkHoldTimeout() {
        if (nextState != -1) {
            startState = nextState;
            nextState = -1;
        }
    }

    protected void paintScreen(Graphics g) {
        g.setColor(0x1E5078);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0xFFFFFF);
        g.drawString("Game " + startState, 64, 80, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected void handleKey(int keyCode) {
        if (keyCode == -7)
            GameView.pendingAction = GameView.ACTION_GAME_MENU;
        else if (keyCode == -6)
            GameView.pendingAction = GameView.ACTION_HUD;
        else if (GameView.gameAction == Canvas.FIRE)
            GameView.pendingAction = GameView.ACTION_TROPHY_ROOM;
    }

    protected void changeState(int newState) {
        startState = newState;
        view.music.requestTrack(0, true);
    }

    protected int getState() {
        return startState;
    }

    protected void releaseImages() {
    }
}
