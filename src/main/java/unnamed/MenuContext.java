/*
 * Answers the charge menu's questions with fixed values or with the game's own state. Keys come
 * from UiScreen's newly-pressed checks, and drawing goes to GameData's single canvas. The layout
 * is derived from SmsChargeMenu's margin, title and bottom bar sizes on a fixed 360 x 360 screen.
 * flushScreen ends each menu frame. initItems fills items 1 to 15 of GameData's purchase config.
 * The SMS hooks (setup, setPendingFlag, the codes, the send state) keep nothing and answer fixed
 * values.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The game's side of the SMS charge menu: GameConfig forwards its layout, keys, screen and store
 * hooks here. Layout values follow SmsChargeMenu's defaults on the game's 360 x 360 screen; keys
 * are UiScreen's key bits, and frames are shown on the game screen.
 */
public final class MenuContext {

    public static String getStoreName() {
        return "smscharge";
    }

    /**
     * Nothing is sent from here and the answer is always "not paid"; the game's charge runs
     * through GameConfig's trySend (PurchaseFlow).
     */
    public static boolean trySend(int index) {
        // The index is ignored.
        return false;
    }

    public static boolean hasSoftKeys() {
        return false;
    }

    // the confirm key: the left soft key or FIRE
    public static boolean isBackPressed() {
        // Reads the same newly-pressed state that isCancelled and isKeyPressed use, so all three
        // report one key press only once per key-state update.
        return UiScreen.isMenuKeyPressed();
    }

    public static boolean hasMenu() {
        return false;
    }

    // the right soft key
    public static boolean isCancelled() {
        // 8192 is the UiScreen key bit the charge menu treats as cancel.
        return UiScreen.isNewlyPressed(8192);
    }

    // keys are UiScreen key bits (getUpKey, getDownKey)
    public static boolean isKeyPressed(int key) {
        return UiScreen.isNewlyPressed(key);
    }

    // the down key alone scrolls down
    public static boolean isScrollDown() {
        return false;
    }

    // the soft key labels stay on their own sides
    public static boolean isSwapped() {
        return false;
    }

    public static int getUpKey() {
        // The key bits that isKeyPressed is called with for up (1) and down (16).
        return 1;
    }

    public static int getDownKey() {
        return 16;
    }

    /**
     * No SMS is sent from the charge menu, so the state never reaches done (2).
     */
    public static int getSendState() {
        return 0;
    }

    public static boolean isSingleColumn() {
        return false;
    }

    public static int getContentTop() {
        // The content starts below the outer margin and the title.
        return SmsChargeMenu.marginSize + SmsChargeMenu.titleHeight;
    }

    public static int getInnerWidth() {
        // With the 360-wide screen this gives 335.
        return getScreenWidth() - 25;
    }

    public static int getInnerHeight() {
        // Works out to 360 - 2 * (titleHeight + marginSize), since the bottom mirrors the top. For
        // example, a margin of 10 and a title of 30 give 360 - 80 = 280.
        return getContentBottom() - getContentTop();
    }

    public static int getContentBottom() {
        return getScreenHeight() - SmsChargeMenu.titleHeight - SmsChargeMenu.marginSize;
    }

    public static int getLeftMargin() {
        return 0;
    }

    public static int getBottomBarHeight() {
        return SmsChargeMenu.bottomBarHeight;
    }

    public static int getLineSpacing() {
        return 10;
    }

    public static String[] splitTextWidth(String text, char separator, int width) {
        // The final false is passed unchanged to GameUtil.wrapText, as it is in splitText.
        return GameUtil.wrapText(text, separator, width, false);
    }

    public static String[] splitText(String text, char separator) {
        // Same as splitTextWidth, but with a width of 0.
        return GameUtil.wrapText(text, separator, 0, false);
    }

    public static int getMaxTextLength() {
        return 100;
    }

    // white page, black text in all three colours (the single-colour layout)
    public static int getBackColor() {
        return 16777215;
    }

    public static int getForeColor() {
        return 0;
    }

    public static int getFirstColor() {
        return 0;
    }

    public static int getThirdColor() {
        return 0;
    }

    public static String[] getMenuItems() {
        return new String[0];
    }

    public static int getScreenHeight() {
        return 360;
    }

    public static int getScreenWidth() {
        return 360;
    }

    public static Canvas getGraphics() {
        // Both the screen and the offscreen graphics are GameData's one canvas, so anything drawn
        // "offscreen" lands directly on the game screen.
        return GameData.graphics;
    }

    public static Canvas getOffscreenGraphics() {
        return GameData.graphics;
    }

    public static void afterStateRead() {
    }

    public static int getFontHeight() {
        // Line height follows UiScreen's small font, so it changes if that font does.
        return UiScreen.smallFont.getHeight();
    }

    // the game screen, shown again after the SMS dialog
    public static PurchaseItem getPurchaseItem() {
        // GameData.uiScreen is the screen the charge menu returns to.
        return GameData.uiScreen;
    }

    public static String getCurrentCode() {
        return "";
    }

    public static String getNextCode() {
        return "";
    }

    /**
     * The charge points: items 1..15 of GameConfig at their own numbers, each text its label, no
     * limit on the count, the fee its price.
     */
    public static void initItems() {
        GameConfig config = GameData.purchases();
        // Numbers 1 to 15 inclusive; each item gets the same number as its id and its position.
        // The same one-element array serves as both text arguments, so changing one entry changes
        // both.
        for (int i = 1; i <= 15; i++) {
            String[] text = { config.getFreeText(i) };
            config.setItem(i, i, text, text, 0, config.getPrice(i), 0, "");
        }
    }

    /**
     * Ends a frame of the charge menu: shows it, waits, and reads the keys for the next one.
     */
    public static void flushScreen() {
        // The order matters. Released keys are applied first, then GameMenu shows the frame and
        // waits, and only then is the key state refreshed, so the next frame's isNewlyPressed
        // calls see the keys read after this frame.
        UiScreen.applyReleasedKeys();
        GameMenu.flushFrame();
        UiScreen.updateKeyState();
    }

    public static MIDlet getMidlet() {
        return GameMIDlet.instance;
    }

    public static void drawBackground() {
        // Covers the whole 360 x 360 screen with the white back colour before a page is drawn.
        UiScreen.drawBox(GameData.graphics, 0, 0, getScreenWidth(), getScreenHeight(), true, getBackColor());
    }

    /**
     * The SMS ports are not kept: nothing reads them.
     */
    public static void setup(String accessPort, String encodePort) {
    }

    /**
     * The charge menu sets the flag once the send state is done (2), which getSendState never
     * answers, so the flag is not kept.
     */
    public static void setPendingFlag(boolean pending) {
    }
}
