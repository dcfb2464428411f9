/*
 * The MIDlet entry point: startApp builds the screen and its graphics, shows the screen through
 * PurchaseRegistry and starts the one game thread. run then loops between the title menu and the
 * scenes until exit is chosen. All game logic, every modal screen included, runs on that thread,
 * so the screens can block in their own frame loops.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. startApp makes the game screen, shows it and starts the game thread, which
 * runs the title menu and then the game's scenes one after another until the game is left.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    /**
     * Set by the constructor, so it refers to the MIDlet the platform made.
     */
    public static GameMIDlet instance;

    /**
     * A new game starts in the first scene of archive /s0.
     */
    private static final int FIRST_SCENE = 1;

    /**
     * Not null once the game has started; startApp uses it to tell a resume from the first start.
     */
    private Thread gameThread;

    public GameMIDlet() {
        instance = this;
    }

    /**
     * Also called on resume; the game thread then carries on where it was.
     */
    protected void startApp() {
        // startApp is called again after a pause; a second thread would run a second game over the
        // same static state.
        if (gameThread != null) {
            return;
        }
        GameData.uiScreen = new UiScreen();
        // Taken after the screen is made, since GameData.graphics comes from it.
        GameData.graphics = GameData.uiScreen.getGraphics();
        PurchaseRegistry.getInstance(this).show(GameData.uiScreen);
        gameThread = new Thread(this, "game");
        gameThread.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Title menu: 0 new game, 1 continue, 4 exit. A new game, or a game continued from a save
     * slot, runs scene after scene until a script or a defeat leaves it, then the title comes
     * back. Leaving the save slots without loading one also goes back to the title.
     */
    public void run() {
        // Loads the font once, before the title is drawn.
        GameData.uiScreen.loadFont(0);
        while (true) {
            int choice = GameMenu.runTitleMenu();
            if (choice == 0) {
                GameData.resetData();
                // Position -1 keeps the first scene's own starting place.
                GameData.setScene(FIRST_SCENE, -1, -1, -1);
                // Each call runs one scene; it returns false when the game is left for the title.
                while (GameData.nextScene()) {
                }
            } else if (choice == 1) {
                // False when the slot list is left or no slot was loaded, and the title comes
                // back.
                if (GameMenu.loadGame()) {
                    while (GameData.nextScene()) {
                    }
                }
            } else if (choice == 4) {
                // notifyDestroyed ends the MIDlet, and return ends the game thread.
                notifyDestroyed();
                return;
            }
        }
    }
}
