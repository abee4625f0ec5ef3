import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the saved data, then creates, starts and shows the game view.
 */
public final class ObrFT extends MIDlet {
    static ObrFT instance;
    FontRenderer fontRenderer;
    private GameView view;

    protected void startApp() {
        if (view == null) {
            instance = this;
            LevelData.load();
            LevelData.moreGamesEnabled = getAppProperty("More-Games") != null;
            view = new GameView();
            // Started before it is shown: paint and hideNotify need a current screen.
            view.start();
        }
        Display.getDisplay(this).setCurrent(view);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        LevelData.save();
        view.stop();
    }

    /**
     * Saves and ends the MIDlet.
     */
    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
