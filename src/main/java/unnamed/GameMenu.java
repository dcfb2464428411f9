/*
 * Runs the game's modal screens on the game thread: each method owns a frame loop that tests the
 * keys, acts, draws into GameData.graphics through UiRenderer and presents with nextFrame until a
 * key ends it, then returns its result to the caller. Key state is reset when a screen starts and
 * when it ends, so the key that opened or closed one screen is not seen again by the next. The
 * system menu nests screens: runMainMenu opens the card, inventory, skills, quests, codex and
 * system tabs, and those open choosers such as chooseOption, pickCharacter and browseEquipment.
 * The shop, forge, quest and realm screens change GameData.party and the tables of GameData
 * directly, and the battle menus mark Combatants as acting for the battle frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game's modal screens: the title menu, dialogs, notices, choices, the loading bar and the
 * battle frame. Everything is static and runs on the game thread. Each screen runs its own frame
 * loop the way the map loop does (updateKeyState, test keys, applyReleasedKeys, draw into the
 * offscreen graphics, present with uiScreen.reset() and pause) and returns its result. The
 * drawing is left to UiRenderer.
 */
public final class GameMenu {

    /**
     * The title menu entries, one row each of /u_54.png in this order. runTitleMenu returns the
     * index of the chosen entry: 0 new game, 1 continue, 4 exit. Help and about are shown by the
     * title menu itself.
     */
    public static final String[] menuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};

    // true while the cultivation state is on; Actor refuses flying then
    public static boolean cultivating = false;

    /**
     * Cell order of the digit and label strips drawn by UiRenderer.drawDigitRow: character i of
     * this string is cell i of every strip image.
     */
    private static final String textCells = "0123456789/+-%: \u66b4\u62b1\u95ea\u907f";

    // colours of setTint: black, red, white
    private static final int[] tintColors = {0, 16711680, 16777215};

    // patrolling monsters of the current scene, and the enemy team ids they lead to
    private static final Vector sceneActors = new Vector();
    /**
     * Sorted with duplicates removed by loadSceneMonsters, so showMonsterList loads each team
     * once.
     */
    private static short[] sceneTeams = new short[0];

    /**
     * Option 0 comes first, and confirmDialog treats 0 as yes.
     */
    private static final String yesNo = "\u662f|\u5426";

    // the battle commands in menu order (attack, skill, item, shop, instant kill), and the labels
    // by command code; 0 is the step back
    private static final byte[] battleCommands = {2, 1, 3, 4, 5};
    private static final String[] battleCommandLabels = {"\u8fd4\u56de", "\u6280\u80fd", "\u653b\u51fb",
            "\u7269\u54c1", "\u5546\u5e97", "\u4e00\u51fb\u5fc5\u6740"};

    // ------------------------------------------------------------------ frames

    private static Canvas graphics() {
        return GameData.graphics;
    }

    /**
     * Presents the offscreen frame and waits one frame time.
     */
    public static void flushFrame() {
        // The 60 ms wait caps the loops at about 16 frames a second, less the time spent drawing.
        GameData.uiScreen.reset();
        GameData.pause(60);
    }

    // ends a modal frame: drops the released keys, presents, waits, and reads the keys again
    private static void nextFrame() {
        // Released keys are applied before the frame is presented, and the keys are read again
        // after the wait, so the tests at the top of the next pass see this frame's input.
        UiScreen.applyReleasedKeys();
        flushFrame();
        UiScreen.updateKeyState();
    }

    public static void drawAndWait(int percent) {
        // Presents without waiting, so a loader can call it between steps.
        UiRenderer.drawLoadingBar(graphics(), percent);
        GameData.uiScreen.reset();
    }

    /**
     * Draws and presents n battle frames: the backdrop, the units in their order and the status
     * bar (UiRenderer.drawBackground).
     */
    public static void repeatDraw(int n) {
        Canvas g = graphics();
        for (int i = 0; i < n; i++) {
            // The battle backdrop is drawn only while a battle with units exists; otherwise the
            // frame is presented as it stands.
            if (Battle.instance != null && Battle.instance.units != null) {
                UiRenderer.drawBackground(g);
            }
            flushFrame();
        }
    }

    public static void setPaused(boolean paused) {
        UiRenderer.paused = paused;
    }

    /**
     * Flashes the battle screen times times in the colour given; drawScene shows the colour on
     * every third frame of flashTimer.
     */
    public static void setTint(int times, byte color) {
        // Example: times 2 gives a timer of 6 frames, which shows the colour twice.
        UiRenderer.flashTimer = times * 3;
        UiRenderer.flashColor = tintColors[color];
    }

    /**
     * Shakes the battle backdrop for frames - 1 frames; axis bit 1 shakes it sideways and bit 2 up
     * and down. The shake setting (option 2) off keeps it still.
     */
    public static void setShake(int frames, int axis) {
        // With the shake setting at 0 the counter is 0 and the backdrop stays still, whatever
        // frames is.
        UiRenderer.frameCounter = getOption(2) > 0 ? frames : 0;
        UiRenderer.shakeX = (axis & 1) != 0;
        UiRenderer.shakeY = (axis & 2) != 0;
    }

    // ------------------------------------------------------------------ title

    /**
     * Runs the title menu until new game, continue or exit is chosen and returns its index in
     * menuItems. UP/LEFT and DOWN/RIGHT move the cursor, FIRE or the left soft key chooses. A tap
     * on the label chooses it, a tap left or right of it moves the cursor. The title track plays.
     */
    public static int runTitleMenu() {
        // options maps the cursor to a menuItems index, one for one.
        byte[] options = new byte[menuItems.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = (byte) i;
        }
        int index = 0;
        int tick = 0;
        // Sound 0 is the title track.
        GameUtil.playSoundId(0);
        UiScreen.resetKeyState();
        // -1 means no tap; a tap made before the menu opened is dropped.
        UiScreen.tapX = -1;
        while (true) {
            UiScreen.updateKeyState();
            int move = 0;
            boolean chosen = UiScreen.isMenuKeyPressed();
            // 1 | 64 is UP or LEFT, and 16 | 4 is DOWN or RIGHT.
            if (UiScreen.isNewlyPressed(1 | 64)) {
                move = -1;
            } else if (UiScreen.isNewlyPressed(16 | 4)) {
                move = 1;
            }
            int tapX = UiScreen.tapX;
            if (tapX >= 0) {
                int tapY = UiScreen.tapY;
                // The tap is used up here, so it counts only once.
                UiScreen.tapX = -1;
                Image labels = GameUtil.getCachedImageAlt("/u_54.png");
                int halfWidth = labels.getWidth() / 2;
                // The labels image has one row per entry. Example: a 100-pixel image with five
                // entries has 20-pixel rows, so top is 330 and taps above y 320 are ignored.
                int top = 340 - labels.getHeight() / menuItems.length / 2;
                if (tapY >= top - 10) {
                    // 180 is the middle of the 360-pixel screen, and the label spans halfWidth on
                    // each side of it.
                    if (tapX < 180 - halfWidth) {
                        move = -1;
                    } else if (tapX > 180 + halfWidth) {
                        move = 1;
                    } else {
                        chosen = true;
                    }
                }
            }
            // Adding options.length keeps the result non-negative: from index 0 with move -1 it
            // gives (0 - 1 + 5) % 5 = 4.
            index = (index + move + options.length) % options.length;
            if (chosen) {
                int choice = options[index];
                // Help and about show a text page and the menu carries on; only 0, 1 and 4 leave
                // it.
                if (choice == 2) {
                    showTextPage(GameUtil.getTextById((byte) 0));
                } else if (choice == 3) {
                    showTextPage(GameUtil.getTextById((byte) 1));
                } else {
                    // Cleared so that the choosing key does not reach the game that starts.
                    UiScreen.resetKeyState();
                    return choice;
                }
            }
            UiScreen.applyReleasedKeys();
            UiScreen.drawBackground();
            UiRenderer.drawCover(options, index, tick % 4);
            flushFrame();
            tick++;
        }
    }

    // white text on black with the back button, until a soft key or FIRE
    private static void showTextPage(String text) {
        Canvas g = graphics();
        UiScreen.resetKeyState();
        while (true) {
            UiScreen.drawBox(g, 0, 0, 360, 360, true, 0);
            UiRenderer.drawTextBox(g, 16, 24, 328, "#ffffff" + text, false);
            UiRenderer.drawBackButton(g);
            nextFrame();
            // FIRE or the left soft key (isMenuKeyPressed), or the right soft key (8192), close
            // the page.
            if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(8192)) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    public static void drawTitleSplash(Canvas g) {
        Image cover = GameUtil.getCachedImageAlt("/fengmian.png");
        UiScreen.resetKeyState();
        // A do-while, so the cover is drawn at least once before keys are tested.
        do {
            UiScreen.drawBox(g, 0, 0, 360, 360, true, 0);
            g.drawImage(cover, 180, 0, 17);
            nextFrame();
        } while (!UiScreen.isAnyKeyPressed());
        UiScreen.resetKeyState();
    }

    /**
     * The controls text, shown when a new game starts.
     */
    public static void playIntro() {
        showTextPage(GameUtil.getTextById((byte) 0));
    }

    // ------------------------------------------------------------------ text boxes

    // Lines of text wrapped the way UiRenderer's markup text wraps them.
    private static int countLines(String text, int width) {
        // At least one line, so an empty text still gets a one-line box.
        return Math.max(1, GameUtil.wrapText(text, '|', width, true).length);
    }

    /**
     * A centred box with the text; frames counts steps of five frames, and a key closes it
     * earlier. With frames 0 or less only a key closes it.
     */
    private static void runNotice(String title, String text, int frames) {
        Canvas g = graphics();
        // The text is 200 pixels wide, inside 8-pixel margins on each side.
        int width = 216;
        int textWidth = width - 16;
        int titleHeight = title != null ? UiScreen.lineHeight + 4 : 0;
        // Example: three lines at lineHeight 16 with a title give 3 * 16 + 16 + 20 = 84, and y =
        // (360 - 84) / 2 = 138.
        int height = countLines(text, textWidth) * UiScreen.lineHeight + 16 + titleHeight;
        int x = (360 - width) / 2;
        int y = (360 - height) / 2;
        // Example: frames 10 gives 50 frames, about three seconds at 60 ms a frame.
        int limit = frames * 5;
        UiScreen.resetKeyState();
        // A limit of 0 or less loops until a key is pressed.
        for (int tick = 0; limit <= 0 || tick < limit; tick++) {
            UiRenderer.painter.drawBevelFrames(g, x, y, width, height, UiRenderer.boxColorsA);
            if (title != null) {
                UiRenderer.painter.drawOutlinedText(g, title, 180, y + 8 + UiScreen.lineHeight / 2, UiScreen.centerAnchor,
                        UiRenderer.defaultTextColors);
            }
            UiRenderer.drawTextBox(g, x + 8, y + 8 + titleHeight + UiScreen.lineHeight / 2, textWidth, "@" + text,
                    false);
            nextFrame();
            if (UiScreen.isAnyKeyPressed()) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    public static void showTimedNotice(String text, int frames) {
        runNotice(null, text, frames);
    }

    public static void showNotice(String text) {
        runNotice(null, text, 0);
    }

    /**
     * A titled box of '|'-separated lines, closed by a key. The last argument is not used.
     */
    public static void showListPopup(String title, String body, boolean unused) {
        runNotice(title, body, 0);
    }

    // The dialog strip at the bottom of the screen: the box, the speaker's tab and the portrait.
    private static void drawDialogFrame(Canvas g, String title, Actor portrait, int style, int tick) {
        if (portrait != null && portrait.spriteData != null) {
            if (style == 1) {
                // Style 1 draws the portrait on the right at x 306, otherwise on the left at x 54.
                portrait.spriteData.draw(g, 306, 296, true, false, portrait.frame);
            } else {
                portrait.spriteData.draw(g, 54, 266, false, false, portrait.frame);
            }
            // the sprite leaves the clip on its last part
            UiScreen.setClipRect(g, 0, 0, 360, 360);
        }
        // The strip fills the bottom 64 pixels, y 296 to 360.
        UiRenderer.drawButtonBg(g, 0, 296, 360, 64, false);
        if (title != null && title.length() > 0) {
            UiRenderer.drawLabelTab(g, title, 0, 266, 108, 30, tick);
        }
    }

    /**
     * Shows body page by page in the dialog strip, with title on the speaker's tab and the portrait
     * actor above it (style 1 puts it on the right). A key turns the page; frames above 0 also
     * turn it after that many frames. release frees the portrait's sprite afterwards.
     */
    private static void runDialog(String title, String body, Actor portrait, int style, boolean release,
            int frames) {
        Canvas g = graphics();
        // 336 pixels is the screen width less the 12-pixel margins on both sides.
        String[] lines = GameUtil.wrapText(body, '|', 336, true);
        // Example: a lineHeight of 16 gives three lines a page; a larger font still gives at least
        // one.
        int perPage = Math.max(1, 56 / UiScreen.lineHeight);
        UiScreen.resetKeyState();
        // "first == 0" shows one page even when body wraps to no lines.
        for (int first = 0; first < lines.length || first == 0; first += perPage) {
            StringBuffer page = new StringBuffer("@");
            for (int i = first; i < first + perPage && i < lines.length; i++) {
                page.append(lines[i]).append('|');
            }
            // Frames 0 or less waits for a key on each page; otherwise each page turns by itself
            // after frames frames.
            for (int tick = 0; frames <= 0 || tick < frames; tick++) {
                drawDialogFrame(g, title, portrait, style, tick);
                UiRenderer.drawTextBox(g, 12, 304 + UiScreen.lineHeight / 2, 336, page.toString(), false);
                nextFrame();
                if (UiScreen.isAnyKeyPressed()) {
                    break;
                }
            }
        }
        // The sprite is released only after the last page, since every page draws it.
        if (release && portrait != null) {
            portrait.release();
        }
        UiScreen.resetKeyState();
    }

    public static void showDialog(String title, String body, MapScene scene, Actor portrait, int style,
            boolean release) {
        runDialog(title, body, portrait, style, release, 0);
    }

    /**
     * A script message in the dialog strip, without a speaker; frames above 0 close it by itself.
     */
    public static void showMessage(String text, int frames, MapScene scene) {
        runDialog(null, text, null, 0, false, frames);
    }

    /**
     * A w x h panel in the two colours, with the text in rows, or in columns from the right when
     * vertical is set. A key closes it. The last argument is not used.
     */
    public static void drawGridText(MapScene scene, String text, int w, int h, boolean vertical, int[] colors,
            boolean unused) {
        Canvas g = graphics();
        int x = (360 - w) / 2;
        int y = (360 - h) / 2;
        // Splits on '|' without wrapping to a width, so each part is one column or row.
        String[] columns = GameUtil.wrapText(text, '|', 0, false);
        int step = UiScreen.charSpacing + 2;
        UiScreen.resetKeyState();
        do {
            UiRenderer.painter.drawBorderFrames(g, x, y, w, h, true, colors);
            if (vertical) {
                g.setColor(16777215);
                // Example: h 200 with charSpacing 14 gives a step of 16 and 11 characters a
                // column.
                int perColumn = Math.max(1, (h - 16) / step);
                int column = 0;
                for (int i = 0; i < columns.length; i++) {
                    // A part longer than perColumn runs on over further columns; "start == 0"
                    // still gives an empty part its own column.
                    for (int start = 0; start < columns[i].length() || start == 0; start += perColumn) {
                        String part = columns[i].substring(start, Math.min(columns[i].length(), start + perColumn));
                        // Columns run from the right: column 0 stands at x + w - 8 - step and each
                        // next one step to the left.
                        UiRenderer.painter.drawTextSpaced(g, part, x + w - 8 - step - column * step, y + 8, 0, false,
                                true, 2);
                        column++;
                    }
                }
            } else {
                UiRenderer.drawTextBox(g, x + 8, y + 8 + UiScreen.lineHeight / 2, w - 16, "#ffffff" + text, false);
            }
            nextFrame();
        } while (!UiScreen.isAnyKeyPressed());
        UiScreen.resetKeyState();
    }

    /**
     * Text scrolling up in the panel x, y, w, h in the two colours, on black when opaque and on a
     * box otherwise. It ends after frames frames when frames is above 0, or with a key.
     */
    public static void drawTextPanel(MapScene scene, String text, int x, int y, int w, int h, boolean opaque,
            int frames, int color1, int color2) {
        Canvas g = graphics();
        int[] colors = {color1, color2};
        UiScreen.resetKeyState();
        // Frames 0 or less runs until a key; tick drives the scroll.
        for (int tick = 0; frames <= 0 || tick < frames; tick++) {
            if (opaque) {
                UiScreen.drawBox(g, x, y, w, h, true, 0);
            } else {
                UiRenderer.painter.drawBevelFrames(g, x, y, w, h, UiRenderer.insetColors);
            }
            UiRenderer.drawScrollingText(g, tick, text, x + 4, y + 4, w - 8, h - 8, colors);
            nextFrame();
            if (UiScreen.isAnyKeyPressed()) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    // ------------------------------------------------------------------ choices

    /**
     * Shows question in the dialog strip and the '|'-separated options in a list; UP and DOWN move,
     * FIRE or the left soft key choose. Returns the index chosen, starting with selected; the right
     * soft key gives -1 when cancellable.
     */
    public static int chooseFromText(int selected, String question, String options, boolean cancellable,
            MapScene scene) {
        Canvas g = graphics();
        // Split on '|' without wrapping, one option per part.
        String[] items = GameUtil.wrapText(options, '|', 0, false);
        int first = 0;
        int result;
        UiScreen.resetKeyState();
        while (true) {
            // Both moves wrap: UP on the first option goes to the last.
            if (UiScreen.isNewlyPressed(1)) {
                selected = (selected + items.length - 1) % items.length;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % items.length;
            }
            // Keeps the cursor in a four-row window: selecting 6 with first 0 moves first to 3,
            // showing options 3 to 6.
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 4) {
                first = selected - 3;
            }
            // The choice is tested before the cancel, so both keys in one frame choose.
            if (UiScreen.isMenuKeyPressed()) {
                result = selected;
                break;
            }
            if (cancellable && UiScreen.isNewlyPressed(8192)) {
                result = -1;
                break;
            }
            // The dialog strip is drawn only when there is a question.
            if (question != null && question.length() > 0) {
                drawDialogFrame(g, null, null, 0, 0);
                UiRenderer.drawTextBox(g, 12, 304 + UiScreen.lineHeight / 2, 336, "@" + question, false);
            }
            UiRenderer.drawChoiceBox(g, first, selected, null, items, null);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    public static boolean confirmDialog(String question, boolean yesFirst, MapScene scene) {
        // yesFirst only sets where the cursor starts; the answer is yes whenever option 0 is
        // chosen.
        return chooseFromText(yesFirst ? 0 : 1, question, yesNo, false, scene) == 0;
    }

    /**
     * A w x h box with the text and the soft key labels 确定 and 返回 in the screen corners: FIRE or
     * the left soft key answer yes, the right soft key no. The second argument is not used.
     */
    public static boolean confirmBox(String text, boolean unused, MapScene scene, int w, int h) {
        Canvas g = graphics();
        int x = (360 - w) / 2;
        int y = (360 - h) / 2;
        boolean yes;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isMenuKeyPressed()) {
                yes = true;
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                yes = false;
                break;
            }
            UiRenderer.painter.drawBevelFrames(g, x, y, w, h, UiRenderer.boxColorsA);
            UiRenderer.drawTextBox(g, x + 8, y + 8 + UiScreen.lineHeight / 2, w - 16, "@" + text, false);
            // The soft key labels are drawn over the whole screen, after the box.
            UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return yes;
    }

    // ------------------------------------------------------------------ save slots

    /**
     * The save slots under title, over the scene when overScene is set and on black otherwise:
     * used slots show their time stamp, scene and preview, empty ones "空". UP and DOWN move,
     * FIRE or the left soft key choose, the right soft key gives -1.
     */
    private static int chooseSlot(String title, boolean overScene) {
        int count = GameData.SLOT_COUNT;
        boolean[] empty = new boolean[count];
        Image[] previews = new Image[count];
        String[] names = new String[count];
        String[] details = new String[count];
        for (int i = 0; i < count; i++) {
            // Only the header of each slot is read here, not the whole game.
            DataInputStream in = GameData.openSlot(i);
            empty[i] = in == null;
            names[i] = "";
            details[i] = "空";
            // A header that fails to read keeps the slot marked used, with whatever was read
            // before the error.
            try {
                if (in != null) {
                    names[i] = in.readUTF();
                    details[i] = in.readUTF();
                    int[] pixels = new int[GameData.previewWidth * GameData.previewHeight];
                    for (int k = 0; k < pixels.length; k++) {
                        pixels[k] = in.readInt();
                    }
                    // The preview is made without alpha, from the 3780 pixels the save stored.
                    previews[i] = Image.createFromRgb(pixels, GameData.previewWidth, GameData.previewHeight, false);
                }
            } catch (IOException e) {
            }
        }
        Canvas g = graphics();
        int selected = 0;
        int result;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1)) {
                // Both moves wrap over the three slots.
                selected = (selected + count - 1) % count;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % count;
            }
            if (UiScreen.isMenuKeyPressed()) {
                result = selected;
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                result = -1;
                break;
            }
            // Over the scene when saving, on the title background when continuing.
            if (overScene) {
                GameData.scene.render(g);
            } else {
                UiScreen.drawBackground();
            }
            UiRenderer.drawSaveSlots(g, title, selected, empty, previews, names, details);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    /**
     * The system menu's save: the slots over the scene, and a used slot is overwritten only once
     * the player agrees. The preview is the middle of the scene at half size. True when saved.
     */
    public static boolean saveGame() {
        // The scene is drawn first so that the preview shows it without the menu. Its source is
        // 252 x 60 pixels from (54, 150), halved to 126 x 30.
        GameData.scene.render(graphics());
        Image preview = GameData.uiScreen.createHalfScaledImage(180 - GameData.previewWidth,
                180 - GameData.previewHeight, GameData.previewWidth * 2, GameData.previewHeight * 2, 0);
        while (true) {
            int slot = chooseSlot("保存进度", true);
            if (slot < 0) {
                return false;
            }
            // An empty slot is saved at once; a used slot asks first, and a refusal goes back to
            // the slot list.
            if (GameData.openSlot(slot) == null
                    || confirmBox("此处已有存档，是否覆盖？", false, GameData.scene, 216, 64)) {
                GameData.saveGame(slot, preview);
                showTimedNotice("保存成功", 10);
                return true;
            }
        }
    }

    /**
     * The title's continue: the slots on black; an empty slot is refused with a notice, a used one
     * is loaded and its scene asked for. False when left with the right soft key.
     */
    public static boolean loadGame() {
        // A refused slot returns to the list instead of to the title.
        while (true) {
            int slot = chooseSlot("读取进度", false);
            if (slot < 0) {
                return false;
            }
            if (GameData.loadGame(slot)) {
                return true;
            }
            showNotice("此处没有存档，无法读取");
        }
    }

    // ------------------------------------------------------------------ map hooks

    public static void toggleCultivation() {
        cultivating = !cultivating;
    }

    public static void doNothing() {
    }

    public static void showFlyTip() {
        showNotice("\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0a\u89d2\u6216B\u952e\uff1a\u5f00\u542f/\u5173\u95ed\u5fa1\u5251\u98de\u884c");
    }

    public static void showStoryTip() {
        showNotice("\u70b9\u51fb\u5c4f\u5e55\u5de6\u4e0a\u89d2\u6216A\u952e\uff1a\u5267\u60c5\u63d0\u793a");
    }

    public static void showDropTip() {
        showNotice("\u70b9\u51fb\u5c4f\u5e55\u4e0a\u65b9\u6b63\u4e2d\u62160\u952e\uff1a\u67e5\u770b\u602a\u7269\u6389\u843d");
    }

    /**
     * White flashes over the scene for frames frames.
     */
    public static void drawEffect(Canvas g, int frames) {
        // Even frames are white and odd frames the scene: frames 6 gives three white flashes.
        for (int i = 0; i < frames; i++) {
            if ((i & 1) == 0) {
                UiScreen.drawBox(g, 0, 0, 360, 360, true, 16777215);
            } else if (GameData.scene != null) {
                GameData.scene.render(g);
            }
            flushFrame();
        }
    }

    public static void resetSceneData() {
        // Clears both lists, so a new scene's monsters do not mix with the last scene's.
        sceneActors.removeAllElements();
        sceneTeams = new short[0];
    }

    public static void rememberEntity(Actor actor) {
        sceneActors.addElement(actor);
    }

    /**
     * Collects the enemy teams the scene's patrolling monsters lead to (their params from 1 on).
     */
    public static void loadSceneMonsters() {
        Vector ids = new Vector();
        for (int i = 0; i < sceneActors.size(); i++) {
            // params[0] is passed over; the entries from 1 on are enemy team ids.
            short[] params = ((Actor) sceneActors.elementAt(i)).params;
            for (int k = 1; params != null && k < params.length; k++) {
                ids.addElement(Short.valueOf(params[k]));
            }
        }
        short[] teams = new short[ids.size()];
        for (int i = 0; i < teams.length; i++) {
            teams[i] = ((Short) ids.elementAt(i)).shortValue();
        }
        // Example: patrols with params {p, 3, 5} and {p, 5} give the teams {3, 5}.
        sceneTeams = GameUtil.sortUniqueShorts(teams, true);
    }

    /**
     * The items and equipment the scene's monsters can drop, in a list; UP and DOWN move, any soft
     * key or FIRE closes it.
     */
    public static void showMonsterList() {
        Vector itemIds = new Vector();
        Vector gemIds = new Vector();
        for (int t = 0; t < sceneTeams.length; t++) {
            // Each team is loaded afresh to read its monsters.
            EnemyTeam team = new EnemyTeam(sceneTeams[t]);
            team.load();
            for (int u = 0; u < team.units.length; u++) {
                Monster monster = (Monster) team.units[u];
                // Item ids come from each monster's hitRates and equipment ids from its buffIds.
                for (int k = 0; k < monster.hitRates.length; k++) {
                    itemIds.addElement(Short.valueOf(monster.hitRates[k]));
                }
                for (int k = 0; k < monster.buffIds.length; k++) {
                    gemIds.addElement(Short.valueOf(monster.buffIds[k]));
                }
            }
        }
        // Equipment (kind 0) is listed first and items (kind 1) after it, each sorted once with
        // duplicates removed.
        CombatStats[] gems = UnitData.createUnits(0, GameUtil.sortUniqueShorts(toShorts(gemIds), true));
        CombatStats[] items = UnitData.createUnits(1, GameUtil.sortUniqueShorts(toShorts(itemIds), true));
        CombatStats[] drops = new CombatStats[gems.length + items.length];
        System.arraycopy(gems, 0, drops, 0, gems.length);
        System.arraycopy(items, 0, drops, gems.length, items.length);
        // cursor[0] is the first row shown and cursor[1] the selected entry.
        int[] cursor = {0, 0};
        Canvas g = graphics();
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1) && cursor[1] > 0) {
                cursor[1]--;
            } else if (UiScreen.isNewlyPressed(16) && cursor[1] < drops.length - 1) {
                cursor[1]++;
            }
            // Keeps the first row between 0 and the selection, then scrolls down so that at most
            // four rows show.
            cursor[0] = Math.max(0, Math.min(cursor[0], cursor[1]));
            if (cursor[1] >= cursor[0] + 4) {
                cursor[0] = cursor[1] - 3;
            }
            if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(8192)) {
                break;
            }
            UiRenderer.painter.drawBevelFrames(g, UiRenderer.panelLeft, 96, UiRenderer.panelWidth, 166,
                    UiRenderer.boxColorsA);
            UiRenderer.drawDropList(g, cursor, drops);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    private static short[] toShorts(Vector values) {
        short[] result = new short[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Short) values.elementAt(i)).shortValue();
        }
        return result;
    }

    // ------------------------------------------------------------------ text for the strips

    /**
     * The cells of text in the digit strips (see textCells); characters without a cell are left
     * out.
     */
    public static byte[] encodeText(String text) {
        // Example: "12%a" gives {1, 2, 13}, and the 'a' is dropped.
        byte[] cells = new byte[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int cell = textCells.indexOf(text.charAt(i));
            if (cell >= 0) {
                cells[count++] = (byte) cell;
            }
        }
        byte[] result = new byte[count];
        // Trimmed to the characters that had a cell.
        System.arraycopy(cells, 0, result, 0, count);
        return result;
    }

    public static byte[] encodeNumber(int value) {
        return encodeText(String.valueOf(value));
    }

    /**
     * Rates are kept in hundredths of a percent; 1250 shows as 12.
     */
    public static int formatPercent(int value) {
        // Integer division truncates toward zero: 1299 shows as 12 and -150 as -1.
        return value / 100;
    }

    /**
     * The stat rows of CombatStats.layoutStats as "name value|" lines; null gives "".
     */
    public static String describeItemStats(CombatStats item) {
        StringBuffer buffer = new StringBuffer();
        if (item != null) {
            // layoutStats fills the shared CombatStats.lineLabels and lineValues, which are read
            // straight after, before another call can change them.
            item.layoutStats(92, 155);
            for (int row = 0; row < CombatStats.lineLabels.length; row++) {
                String[] labels = CombatStats.lineLabels[row];
                for (int i = 0; labels != null && i < labels.length; i++) {
                    if (labels[i] != null && CombatStats.lineValues[row][i] != null) {
                        buffer.append(labels[i]).append(' ').append(CombatStats.lineValues[row][i]).append('|');
                    }
                }
            }
        }
        return buffer.toString();
    }

    // ------------------------------------------------------------------ system menu and character screen

    // the system menu's tabs (the top bar's 状态 物品 技能 任务 秘鉴 系统) and the frame title each shows
    private static final byte[] tabTitles = {0, 1, 2, 3, 8, 4};
    private static final int topBarHeight = 48;

    // the system tab's options, and the choice on an equipped slot
    private static final byte[] systemOptions = {0, 1, 2, 3, 4};
    private static final String[] systemLabels = {"保存进度", "游戏设置", "游戏帮助", "关于游戏", "返回游戏"};
    private static final byte[] equipOptions = {0, 1};
    private static final String[] equipLabels = {"更换", "卸下"};

    // the item kinds of the inventory's tabs 药品 秘籍 物品 材料 (装备 lists all equipment)
    private static final int[][] itemKinds = {null, {0, 2}, {1}, {3, 6, 7, 8, 9, 10}, {4, 5}};

    /**
     * The settings: 0 music, 1 its volume, 2 the battle's screen shake, 3 the textured panel
     * background. "X"/"V" options are off and on, digit options a row of bars.
     */
    private static final String[] settingNames = {"音乐", "音量", "战斗震屏", "面板底纹"};
    private static final String[][] settingOptions = {{"X", "V"}, {"0", "1", "2", "3", "4", "5"}, {"X", "V"},
            {"X", "V"}};
    private static final String[][] settingHints = {{"开启或关闭游戏音乐"}, {"调节音乐的音量"}, {"战斗中画面的震动"},
            {"菜单面板的纹理底色"}};
    /**
     * The current value of each setting, an index into its settingOptions row: music on, volume 1,
     * shake on, background off.
     */
    private static final int[] settings = {1, 1, 1, 0};

    // the open system menu tab (-1 while a screen runs from the map), the hero shown on the card
    // and the skills tab, and the inventory's tab
    private static int menuTab = -1;
    /**
     * Kept between screens, so the card and the skills tab reopen on the same hero.
     */
    private static int role = 0;
    private static int itemTab = 0;
    private static final int[] cardScroll = {0};

    public static int getOption(int index) {
        return settings[index];
    }

    // music on and off, and its volume, go to GameUtil's player
    private static void applySetting(int index) {
        // Only the music settings act at once; the others are read when they are used.
        if (index <= 1) {
            if (settings[0] > 0) {
                // Example: volume setting 5 gives 100, and 1 gives 20.
                GameUtil.setVolume(settings[1] * 20);
                GameUtil.replaySound();
            } else {
                GameUtil.stopMusic();
                GameUtil.setVolume(0);
            }
        }
    }

    // the arrows move a cursor over count entries in cols columns
    private static int moveInGrid(int selected, int count, int cols) {
        // LEFT and RIGHT step by one across rows, UP and DOWN by a row; the else-if chain takes
        // one move per frame. With 10 entries in 4 columns, DOWN from 9 is refused since 13 is not
        // under 10.
        if (UiScreen.isNewlyPressed(64) && selected > 0) {
            selected--;
        } else if (UiScreen.isNewlyPressed(4) && selected < count - 1) {
            selected++;
        } else if (UiScreen.isNewlyPressed(1) && selected >= cols) {
            selected -= cols;
        } else if (UiScreen.isNewlyPressed(16) && selected + cols < count) {
            selected += cols;
        }
        // With count 0 the clamp gives max(0, -1) = 0, so an empty list returns 0.
        return Math.max(0, Math.min(selected, count - 1));
    }

    // the first row shown, so that the selected entry's row is one of the rows shown
    private static int scrollTo(int firstRow, int selected, int cols, int rows) {
        int row = selected / cols;
        // Example: 4 columns and 4 rows, selected 17 is in row 4; from firstRow 0 the first row
        // shown becomes 1.
        return row < firstRow ? row : row >= firstRow + rows ? row - rows + 1 : firstRow;
    }

    // the scene, standing still, the top bar with the open tab, and the frame
    private static void drawMenuBase(Canvas g) {
        // The scene is drawn still, without moving its actors.
        UiRenderer.drawMapScene(g, GameData.scene, false);
        if (menuTab >= 0) {
            UiRenderer.drawTopBar(g, UiRenderer.panelWidth, topBarHeight, menuTab, false);
        }
        // Title 0 while no tab is open.
        UiRenderer.drawFrame(g, menuTab >= 0 ? tabTitles[menuTab] : 0, true);
    }

    /**
     * A small list of labels over the current frame; UP and DOWN move, FIRE or the left soft key
     * choose. Returns the chosen option code, or -1 for the right soft key.
     */
    private static int chooseOption(byte[] options, String[] labels) {
        Canvas g = graphics();
        int selected = 0;
        int result;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1)) {
                // Both moves wrap over the options.
                selected = (selected + options.length - 1) % options.length;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % options.length;
            }
            if (UiScreen.isMenuKeyPressed()) {
                result = options[selected];
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                result = -1;
                break;
            }
            UiRenderer.drawOptionMenu(g, options, labels, 0, selected);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    /**
     * The system menu: LEFT and RIGHT walk the tabs, FIRE or the left soft key enter one, the
     * right soft key goes back to the map. Tabs 3 and 4 open the quests and the codex.
     */
    public static void runMainMenu() {
        Canvas g = graphics();
        menuTab = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; ; tick++) {
            if (UiScreen.isNewlyPressed(64)) {
                // LEFT and RIGHT wrap over the six tabs.
                menuTab = (menuTab + tabTitles.length - 1) % tabTitles.length;
            } else if (UiScreen.isNewlyPressed(4)) {
                menuTab = (menuTab + 1) % tabTitles.length;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                break;
            }
            // Each tab runs its own screen; when that returns, walking the tabs carries on.
            if (UiScreen.isMenuKeyPressed()) {
                if (menuTab == 0) {
                    runCard(g);
                } else if (menuTab == 1) {
                    runInventory(g);
                } else if (menuTab == 2) {
                    runSkills(g);
                } else if (menuTab == 3) {
                    runQuests();
                } else if (menuTab == 4) {
                    runCodex();
                } else if (menuTab == 5 && !runSystem(g)) {
                    break;
                }
            }
            drawMenuTab(g, tick);
            nextFrame();
        }
        menuTab = -1;
        UiScreen.resetKeyState();
    }

    // the open tab as it shows while the tabs are walked
    private static void drawMenuTab(Canvas g, int tick) {
        Hero[] heroes = PlayerParty.getMembers();
        // The party may have become smaller since role was set, so it goes back to the first hero.
        if (role >= heroes.length) {
            role = 0;
        }
        if (menuTab == 0) {
            drawCard(g, -1, tick, true);
        } else {
            drawMenuBase(g);
            if (menuTab == 1) {
                UiRenderer.drawItemTabs(g, 0, 0, itemTab, 0, -1, inventory(itemTab), tick, null, false);
            } else if (menuTab == 2) {
                UiRenderer.drawEquipList(g, role, heroes, heroes[role].getSkillItems(), 0, 0, false, tick);
            } else if (menuTab == 5) {
                UiRenderer.drawOptionMenu(g, systemOptions, systemLabels, 0, -1);
            }
        }
    }

    // the system tab: save, settings, help, about, or back to the map (false)
    private static boolean runSystem(Canvas g) {
        switch (chooseOption(systemOptions, systemLabels)) {
            case 0:
                saveGame();
                break;
            case 1:
                runSettings(g);
                break;
            case 2:
                showTextPage(GameUtil.getTextById((byte) 0));
                break;
            case 3:
                showTextPage(GameUtil.getTextById((byte) 1));
                break;
            case 4:
                return false;
            default:
                break;
        }
        return true;
    }

    // UP and DOWN pick a setting, LEFT, RIGHT and FIRE change it, the right soft key leaves
    private static void runSettings(Canvas g) {
        int selected = 0;
        UiScreen.resetKeyState();
        // The right soft key is tested at the top of each pass, so it leaves before any change in
        // that frame.
        for (int tick = 0; !UiScreen.isNewlyPressed(8192); tick++) {
            if (UiScreen.isNewlyPressed(1)) {
                selected = (selected + settings.length - 1) % settings.length;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % settings.length;
            }
            // LEFT steps back; RIGHT or FIRE step on. Values wrap: volume 5 plus one gives (5 + 1
            // + 6) % 6 = 0.
            int step = UiScreen.isNewlyPressed(64) ? -1 : UiScreen.isNewlyPressed(4) || UiScreen.isMenuKeyPressed() ? 1 : 0;
            if (step != 0) {
                int count = settingOptions[selected].length;
                settings[selected] = (settings[selected] + step + count) % count;
                applySetting(selected);
            }
            drawMenuBase(g);
            UiRenderer.drawSettingsList(g, 0, selected, settings, settingNames, settingOptions, settingHints, tick);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    private static CombatStats[] inventory(int tab) {
        // Tab 0 lists all equipment; the other tabs list the item kinds of their itemKinds row.
        return tab == 0 ? GameData.party.getAllItems() : GameData.party.getItemsFiltered(itemKinds[tab], true);
    }

    /**
     * The inventory: UP and DOWN pick its tab, FIRE or RIGHT go into the items; there the arrows
     * move and FIRE uses a medicine or book (PlayerParty.useItem) or puts equipment on a chosen
     * hero. The right soft key steps back.
     */
    private static void runInventory(Canvas g) {
        boolean inGrid = false;
        int selected = 0;
        int firstRow = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; ; tick++) {
            // Read again each frame, since using an item can change the counts.
            CombatStats[] items = inventory(itemTab);
            if (!inGrid) {
                if (UiScreen.isNewlyPressed(1)) {
                    itemTab = (itemTab + itemKinds.length - 1) % itemKinds.length;
                } else if (UiScreen.isNewlyPressed(16)) {
                    itemTab = (itemTab + 1) % itemKinds.length;
                }
                if (UiScreen.isNewlyPressed(8192)) {
                    break;
                }
                if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(4)) {
                    // An empty tab keeps the cursor in the tab list.
                    inGrid = items.length > 0;
                    selected = 0;
                    firstRow = 0;
                }
            } else {
                selected = moveInGrid(selected, items.length, 4);
                if (UiScreen.isNewlyPressed(8192)) {
                    inGrid = false;
                } else if (UiScreen.isMenuKeyPressed()) {
                    // The list is read again after use, since an item used up leaves it. The
                    // selection is kept within the new length, and an empty list goes back to the
                    // tabs.
                    useFromInventory(items[selected]);
                    items = inventory(itemTab);
                    inGrid = items.length > 0;
                    selected = Math.min(selected, items.length - 1);
                }
                // Four columns and four rows are shown.
                firstRow = scrollTo(firstRow, selected, 4, 4);
            }
            drawMenuBase(g);
            UiRenderer.drawItemTabs(g, 0, 0, itemTab, firstRow, inGrid ? selected : -1, items, tick,
                    inGrid ? items[selected] : null, inGrid);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    private static void useFromInventory(CombatStats item) {
        // Tab 0 is equipment: it goes onto a chosen hero, and equipStats gives null with
        // failReason when it cannot. Tabs 1 and 2 are used by the party; tabs 3 and 4 do nothing
        // on FIRE.
        if (itemTab == 0) {
            Hero hero = pickCharacter();
            if (hero != null) {
                int[] changes = hero.equipStats(item);
                if (changes == null) {
                    showNotice(hero.failReason);
                } else {
                    showCharacterStats(hero, changes, true, false);
                }
            }
        } else if (itemTab <= 2) {
            GameData.party.useItem(item);
        }
    }

    // the skills tab: UP and DOWN pick the hero, FIRE or RIGHT go into the list to read each skill
    private static void runSkills(Canvas g) {
        boolean inList = false;
        int selected = 0;
        int first = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; ; tick++) {
            Hero[] heroes = PlayerParty.getMembers();
            // Read each frame for the hero shown, since role can change.
            CombatStats[] skills = heroes[role].getSkillItems();
            if (!inList) {
                if (UiScreen.isNewlyPressed(1)) {
                    role = (role + heroes.length - 1) % heroes.length;
                } else if (UiScreen.isNewlyPressed(16)) {
                    role = (role + 1) % heroes.length;
                }
                if (UiScreen.isNewlyPressed(8192)) {
                    break;
                }
                if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(4)) {
                    inList = skills.length > 0;
                    selected = 0;
                    first = 0;
                }
            } else {
                selected = moveInGrid(selected, skills.length, 1);
                first = scrollTo(first, selected, 1, 4);
                // The right soft key steps back to the choice of hero.
                inList = !UiScreen.isNewlyPressed(8192);
            }
            drawMenuBase(g);
            UiRenderer.drawEquipList(g, role, heroes, heroes[role].getSkillItems(), first, selected, inList, tick);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    // the frame and the card of the hero shown, with the cursor on slot selected unless browsing
    private static void drawCard(Canvas g, int selected, int tick, boolean browsing) {
        Hero[] heroes = PlayerParty.getMembers();
        drawMenuBase(g);
        // The role sprites are loaded before the card draws them.
        UiRenderer.loadRoleSprites();
        UiRenderer.drawRoleCard(g, role, heroes, heroes[role], 0, 0, heroes[role].getEquipped(), selected,
                cardScroll, tick, browsing);
    }

    /**
     * The hero card: LEFT and RIGHT switch heroes, FIRE or the left soft key go into the six
     * equipment slots (the sixth holds the set bonus). There the arrows move, FIRE changes or
     * takes off the slot's item, and the right soft key steps back.
     */
    private static void runCard(Canvas g) {
        boolean browsing = true;
        int selected = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; ; tick++) {
            Hero[] heroes = PlayerParty.getMembers();
            if (role >= heroes.length) {
                role = 0;
            }
            if (browsing) {
                if (UiScreen.isNewlyPressed(64)) {
                    role = (role + heroes.length - 1) % heroes.length;
                } else if (UiScreen.isNewlyPressed(4)) {
                    role = (role + 1) % heroes.length;
                }
                if (UiScreen.isNewlyPressed(8192)) {
                    break;
                }
                // FIRE or the left soft key go into the equipment slots.
                browsing = !UiScreen.isMenuKeyPressed();
            } else {
                // Six slots in two columns; slot 5 holds the set bonus and can be selected but not
                // changed.
                selected = moveInGrid(selected, 6, 2);
                if (UiScreen.isNewlyPressed(8192)) {
                    browsing = true;
                } else if (UiScreen.isMenuKeyPressed() && selected < 5) {
                    Hero hero = heroes[role];
                    // An empty slot goes straight to the list of items for it; a used slot first
                    // asks change (0) or take off (1), and -1 does nothing.
                    int choice = hero.getEquippedItem(selected) == null ? 0 : chooseOption(equipOptions, equipLabels);
                    if (choice == 0) {
                        browseEquipment(selected, GameData.scene);
                    } else if (choice == 1) {
                        // equipItem with null takes the item off and gives the stat changes, shown
                        // as a popup.
                        showCharacterStats(hero, hero.equipItem(selected, null), true, false);
                    }
                }
            }
            drawCard(g, selected, tick, browsing);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * The character screen from the map.
     */
    public static void runCharacterScreen() {
        runEquipMenu(graphics());
    }

    /**
     * The hero card with its equipment, on g, until the right soft key.
     */
    public static void runEquipMenu(Canvas g) {
        runCard(g);
    }

    /**
     * The items the shown hero can wear in slot, under the card; the arrows move, FIRE puts the
     * chosen one on (the worn one goes back to the inventory) and shows the changes, the right
     * soft key leaves.
     */
    public static void browseEquipment(int slot, MapScene scene) {
        Canvas g = graphics();
        Hero[] heroes = PlayerParty.getMembers();
        // The party may have become smaller, so role is kept in range.
        role = role < heroes.length ? role : 0;
        Hero hero = heroes[role];
        int selected = 0;
        int firstRow = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; !UiScreen.isNewlyPressed(8192); tick++) {
            // Read again each frame, since wearing an item changes the list.
            CombatStats[] items = hero.getTradeable(slot);
            // Five columns and two rows of items are shown.
            selected = moveInGrid(selected, items.length, 5);
            firstRow = scrollTo(firstRow, selected, 5, 2);
            if (UiScreen.isMenuKeyPressed() && items.length > 0) {
                int[] changes = hero.equipItem(slot, items[selected]);
                if (changes == null) {
                    showNotice(hero.failReason);
                } else {
                    showCharacterStats(hero, changes, true, false);
                    // Leaves once an item is on; a refusal keeps the list open.
                    break;
                }
            }
            drawCard(g, -1, tick, true);
            UiRenderer.drawEquipSlots(g, 0, 0, firstRow, items.length > 0 ? selected : -1, slot, items, tick,
                    hero.getEquippedItem(slot));
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * Every member's stats built again from the base, bonuses and equipment.
     */
    public static void refreshEquipment() {
        Hero[] heroes = PlayerParty.getMembers();
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].resetStats();
        }
    }

    /**
     * The members' names with their HP in a list; null when the right soft key cancels.
     */
    public static Hero pickCharacter() {
        Hero[] heroes = PlayerParty.getMembers();
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < heroes.length; i++) {
            // Options such as "A 30/50|B 12/40", one per member in party order.
            names.append(i > 0 ? "|" : "").append(heroes[i].name).append(' ').append(heroes[i].currentHp).append('/')
                    .append(heroes[i].maxHp);
        }
        // Cancellable, so the right soft key gives -1 and then null.
        int index = chooseFromText(0, null, names.toString(), true, null);
        return index < 0 ? null : heroes[index];
    }

    /**
     * The active members, as PlayerParty.getActiveMembers counts them.
     */
    public static Hero[] filterValid(Hero[] heroes) {
        Vector valid = new Vector();
        for (int i = 0; i < heroes.length; i++) {
            // Keeps the heroes whose baseDefense is above 0, in their order.
            if (heroes[i].baseDefense > 0) {
                valid.addElement(heroes[i]);
            }
        }
        Hero[] result = new Hero[valid.size()];
        valid.copyInto(result);
        return result;
    }

    private static String signed(int value, boolean sign) {
        // Example: with sign, 5 shows as "+5", 0 as "+0" and -3 as "-3"; without sign, 5 shows as
        // "5".
        return (sign && value >= 0 ? "+" : "") + value;
    }

    /**
     * The hero's stats in Hero's order (attack low and high, defense as attack high, HP, energy,
     * agility, crit, dodge) shown as 体力 真气 攻击 防御 会心 躲闪, signed when showDeltas. With
     * confirm the player accepts (true) or refuses; otherwise a key closes it and it is true.
     */
    public static boolean showCharacterStats(Hero hero, int[] deltas, boolean showDeltas, boolean confirm) {
        // The deltas are shown out of order: 2 and 3 first, then 0/1, then 4, then 5 and 6 in
        // percent. Example: a crit delta of 1250 shows as "+12%".
        String body = "体力 " + signed(deltas[2], showDeltas) + "|真气 " + signed(deltas[3], showDeltas) + "|攻击 "
                + signed(deltas[0], showDeltas) + "/" + signed(deltas[1], showDeltas) + "|防御 "
                + signed(deltas[4], showDeltas) + "|会心 " + signed(formatPercent(deltas[5]), showDeltas) + "%|躲闪 "
                + signed(formatPercent(deltas[6]), showDeltas) + "%";
        if (confirm) {
            String text = hero.name + "|" + body;
            // The box is 200 wide, and its height comes from the lines wrapped at 184, the width
            // inside its margins.
            return confirmBox(text, false, GameData.scene, 200, countLines(text, 184) * UiScreen.lineHeight + 16);
        }
        showListPopup(hero.name, body, false);
        return true;
    }

    /**
     * A recipe item's bonus rows {stat, value} from GameData.equipBonusTable, added for good:
     * stat 0 attack (low and high), 1 HP, 2 energy, 3 defense, 4 crit, 5 dodge.
     */
    public static void applyStatGroup(short itemId, Hero hero) {
        // Row itemId - 107: item 107 reads row 0 and item 112 row 5.
        int[][] rows = GameData.equipBonusTable[itemId - 107];
        for (int i = 0; i < rows.length; i++) {
            // Values are narrowed to short before they are added.
            short value = (short) rows[i][1];
            switch (rows[i][0]) {
                case 0:
                    hero.bonusAttack += value;
                    hero.bonusDefense += value;
                    break;
                case 1:
                    hero.bonusMaxHp += value;
                    break;
                case 2:
                    hero.bonusMaxEnergy += value;
                    break;
                case 3:
                    hero.bonusAgility += value;
                    break;
                case 4:
                    hero.bonusCritRate += value;
                    break;
                default:
                    hero.bonusMoveRange += value;
                    break;
            }
        }
        // The stats are built again so that the new bonuses count.
        hero.resetStats();
    }

    /**
     * Each hero's HP and energy bars run from the values before to the values now in ten frames;
     * a key, pressed then or later, closes them once they are done.
     */
    public static void showStatBars(Hero[] heroes, int[] hpBefore, int[] energyBefore) {
        Canvas g = graphics();
        // Example: three heroes give 3 * 34 + 12 = 114 pixels, and y = 123.
        int height = heroes.length * 34 + 12;
        int y = (360 - height) / 2;
        boolean closing = false;
        UiScreen.resetKeyState();
        // Runs at least 11 frames (tick 0 to 10), then on until a key has been seen; a key during
        // the animation ends it right after tick 10.
        for (int tick = 0; tick <= 10 || !closing; tick++) {
            int step = Math.min(tick, 10);
            UiRenderer.painter.drawStrokedBorders(g, 100, y, 160, height, UiRenderer.slotColorsA, true);
            for (int i = 0; i < heroes.length; i++) {
                int rowY = y + 8 + i * 34;
                UiRenderer.painter.drawOutlinedText(g, heroes[i].name, 108, rowY + 13, UiScreen.leftCenterAnchor,
                        UiRenderer.defaultTextColors);
                UiRenderer.drawExpBar(g, 170, rowY + 9, 64, 6, 0, heroes[i].maxHp,
                        hpBefore[i] + (heroes[i].currentHp - hpBefore[i]) * step / 10);
                UiRenderer.drawExpBar(g, 170, rowY + 25, 64, 6, 1, heroes[i].maxEnergy,
                        energyBefore[i] + (heroes[i].energy - energyBefore[i]) * step / 10);
            }
            nextFrame();
            closing |= UiScreen.isAnyKeyPressed();
        }
        UiScreen.resetKeyState();
    }

    // ------------------------------------------------------------------ shop, forge, codex, quests, realm, CG

    // item kinds the forge takes as essences: 晶石 and 材料
    private static final int[] essenceKinds = {4, 5};

    // item kinds the shop buys: all but quest items
    private static final int[] sellableKinds = {0, 1, 2, 4, 5};

    // true while a shop is open; a purchase the gold does not cover sends spendGold back to
    // openShop, which then leaves the open shop as it is
    private static boolean shopOpen = false;

    // what a screen opened from the map or a battle lies on: the battle frame or the scene
    private static void drawBackdrop(Canvas g) {
        // The battle frame while a battle with units is on, otherwise the scene, otherwise
        // nothing.
        if (Battle.instance != null && Battle.instance.units != null) {
            UiRenderer.drawBackground(g);
        } else if (GameData.scene != null && GameData.scene.currentMap != null) {
            GameData.scene.render(g);
        }
    }

    /**
     * Records the enemy team's monsters as met: progress[0] counts every monster met and
     * progress[id] each monster id, and the monster's entry in the beast codex opens.
     */
    public static void markLearned(Squad team) {
        // Every unit counts, so a team with the same monster twice adds 2 to its counter; monster
        // ids index progress, which has 16 entries.
        for (int k = 0; k < team.count; k++) {
            int id = team.unitIds[k];
            GameData.progress[0]++;
            GameData.progress[id]++;
            for (int i = 0; i < GameData.beastFlags.length; i++) {
                if (GameData.beastFlags[i][0] == id) {
                    GameData.beastFlags[i][1] = 1;
                }
            }
        }
    }

    /**
     * The items in the item panel of the frame with the title given, or on the battle screen for
     * title -1, the cursor first on selected; the arrows move, FIRE or the left soft key choose.
     * Returns the index chosen, or -1 for the right soft key.
     */
    private static int pickFromPanel(byte title, CombatStats[] items, boolean showCount, int selected) {
        Canvas g = graphics();
        // Kept inside the list; an empty list gives max(0, -1) = 0, and the test before choosing
        // refuses it.
        selected = Math.max(0, Math.min(selected, items.length - 1));
        // Example: selected 20 is in row 5, so the panel opens on rows 2 to 5.
        int firstRow = Math.max(0, selected / 4 - 3);
        int result;
        UiScreen.resetKeyState();
        for (int tick = 0; true; tick++) {
            if (UiScreen.isNewlyPressed(64) && selected > 0) {
                selected--;
            } else if (UiScreen.isNewlyPressed(4) && selected < items.length - 1) {
                selected++;
            } else if (UiScreen.isNewlyPressed(1) && selected >= 4) {
                selected -= 4;
            } else if (UiScreen.isNewlyPressed(16) && selected + 4 < items.length) {
                selected += 4;
            }
            if (selected / 4 < firstRow) {
                firstRow = selected / 4;
            } else if (selected / 4 >= firstRow + 4) {
                firstRow = selected / 4 - 3;
            }
            if (UiScreen.isMenuKeyPressed() && selected < items.length) {
                result = selected;
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                result = -1;
                break;
            }
            // Title -1 means the battle screen with its soft key labels; otherwise the backdrop
            // and a frame with that title.
            if (title < 0) {
                UiRenderer.drawBackground(g);
            } else {
                drawBackdrop(g);
                UiRenderer.drawFrame(g, title, true);
            }
            UiRenderer.drawItemPanel(g, firstRow, selected, items, 4, 4, tick, showCount);
            if (title < 0) {
                UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            }
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    /**
     * The count and price dialog: LEFT and RIGHT change the count by one, UP and DOWN by ten,
     * within 1..max; FIRE or the left soft key agree. Returns the count, or 0 for the right soft
     * key.
     */
    private static int askQuantity(String title, int max, int unitPrice) {
        Canvas g = graphics();
        int count = 1;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(64)) {
                count--;
            } else if (UiScreen.isNewlyPressed(4)) {
                count++;
            } else if (UiScreen.isNewlyPressed(16)) {
                // DOWN takes ten off and UP adds ten: from 1, UP gives 11, and the clamp keeps the
                // count in 1..max.
                count -= 10;
            } else if (UiScreen.isNewlyPressed(1)) {
                count += 10;
            }
            count = GameUtil.clamp(count, 1, max);
            if (UiScreen.isMenuKeyPressed()) {
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                count = 0;
                break;
            }
            // The dialog shows the total, count * unitPrice.
            UiRenderer.drawProgressDialog(g, title, count, max, count * unitPrice);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return count;
    }

    /**
     * Buys from goods, or sells the party's belongings, one choice at a time through
     * PlayerParty.trade until the right soft key.
     */
    private static void runShop(CombatStats[] goods, boolean selling) {
        int index = 0;
        while (true) {
            // When selling, the list is built again each pass, since a sale changes what the party
            // holds.
            if (selling) {
                CombatStats[] gems = GameData.party.getAllItems();
                CombatStats[] items = GameData.party.getItemsByIds(sellableKinds, true);
                goods = new CombatStats[gems.length + items.length];
                System.arraycopy(gems, 0, goods, 0, gems.length);
                System.arraycopy(items, 0, goods, gems.length, items.length);
            }
            // The cursor returns to the entry last traded.
            index = pickFromPanel((byte) 7, goods, selling, index);
            if (index < 0) {
                return;
            }
            CombatStats item = goods[index];
            // Example: buying with bonusSpeed 300 and sellDivisor 1 gives a price of 300. Selling
            // uses bonusDefense, and at most baseAttack can be sold; buying allows up to 99.
            int price = selling ? item.bonusDefense : item.bonusSpeed / GameData.sellDivisor;
            int count = askQuantity(item.label, selling ? item.baseAttack : 99, price);
            if (count > 0) {
                // Nothing is traded when the count dialog is left with 0.
                PlayerParty.trade(item, selling, count);
            }
        }
    }

    /**
     * The shop, opened when gold runs short: buy the goods of shopTable[0] (equipment, then items)
     * or sell belongings, until the right soft key. While a shop is open it returns at once.
     */
    public static void openShop() {
        if (shopOpen) {
            return;
        }
        shopOpen = true;
        // Equipment first, then items, built once for the whole visit.
        CombatStats[] gems = UnitData.createUnits(0, GameData.shopTable[0][0]);
        CombatStats[] items = UnitData.createUnits(1, GameData.shopTable[0][1]);
        CombatStats[] goods = new CombatStats[gems.length + items.length];
        System.arraycopy(gems, 0, goods, 0, gems.length);
        System.arraycopy(items, 0, goods, gems.length, items.length);
        int choice;
        // Option 0 buys and option 1 sells; the question returns until the right soft key gives
        // -1.
        while ((choice = chooseFromText(0, null, "\u8d2d\u4e70|\u51fa\u552e", true, null)) >= 0) {
            runShop(goods, choice == 1);
        }
        shopOpen = false;
    }

    /**
     * The battle's shop: buys from goods until the right soft key.
     */
    public static void openBattleShop(CombatStats[] goods) {
        // Set while the battle shop runs, so that openShop does not open a second shop over it.
        shopOpen = true;
        runShop(goods, false);
        shopOpen = false;
    }

    // the forge's price for the equipment: that of its first recipe, 0 without one
    private static int forgeCost(CombatStats equipment) {
        // Example: equipment whose maxHp is 0 matches the recipe {0, 3, 100, 2} and costs 100;
        // null costs 0.
        for (int i = 0; equipment != null && i < GameData.forgeRecipes.length; i++) {
            if (GameData.forgeRecipes[i][0] == equipment.maxHp) {
                return GameData.forgeRecipes[i][2];
            }
        }
        return 0;
    }

    /**
     * Forges with the recipe of the equipment and essence ids (the last one, as drawForgePanel
     * shows it): its gold is paid, both are used up and the equipment of column 3 is made. A pair
     * without a recipe is refused. True when forged.
     */
    private static boolean forge(CombatStats equipment, CombatStats essence) {
        // Searches from the end, so the last recipe that matches both ids is used.
        for (int i = GameData.forgeRecipes.length - 1; i >= 0; i--) {
            int[] recipe = GameData.forgeRecipes[i];
            if (equipment.maxHp == recipe[0] && essence.maxHp == recipe[1]) {
                // Gold is paid before anything is used up, so a refused payment keeps both items.
                if (!GameData.party.spendGold(recipe[2])) {
                    return false;
                }
                GameData.party.consumeItemOf(equipment);
                GameData.party.consumeItemOf(essence);
                GameData.party.addGem(recipe[3], 1);
                showTimedNotice("\u953b\u9020\u6210\u529f\uff0c\u83b7\u5f97" + UnitData.equipStrings[recipe[3]][0], 10);
                return true;
            }
        }
        showTimedNotice("\u88c5\u5907\u548c\u7cbe\u9b44\u4e0d\u5339\u914d\uff0c\u4e0d\u53ef\u953b\u9020", 10);
        return false;
    }

    /**
     * The forge: row 0 chooses the equipment, row 1 the essence, and once both are chosen row 2
     * forges them. UP and DOWN move, FIRE or the left soft key act, the right soft key leaves.
     */
    public static void runCraftMenu() {
        Canvas g = graphics();
        CombatStats equipment = null;
        CombatStats essence = null;
        int selected = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; true; tick++) {
            // Row 2 exists only while both are chosen.
            int rows = equipment != null && essence != null ? 3 : 2;
            if (UiScreen.isNewlyPressed(1)) {
                selected = (selected + rows - 1) % rows;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % rows;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                break;
            }
            if (UiScreen.isMenuKeyPressed()) {
                // A forge that succeeds clears both choices and puts the cursor back on row 0; a
                // refusal keeps them.
                if (selected == 2) {
                    if (forge(equipment, essence)) {
                        equipment = null;
                        essence = null;
                        selected = 0;
                    }
                } else {
                    // Row 0 lists all equipment and row 1 the essence kinds, each with its count.
                    CombatStats[] owned = selected == 0 ? GameData.party.getAllItems()
                            : GameData.party.getItemsByIds(essenceKinds, true);
                    int index = pickFromPanel((byte) 6, owned, true, 0);
                    // A cancelled pick keeps the earlier choice.
                    if (index >= 0 && selected == 0) {
                        equipment = owned[index];
                    } else if (index >= 0) {
                        essence = owned[index];
                    }
                }
            }
            drawBackdrop(g);
            UiRenderer.drawFrame(g, (byte) 6, true);
            UiRenderer.drawForgePanel(g, equipment, essence, forgeCost(equipment), tick, selected);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    // an entry of the codex in detail, until a key
    private static void showCodexEntry(int index, int kind) {
        Canvas g = graphics();
        UiScreen.resetKeyState();
        for (int tick = 0; !UiScreen.isMenuKeyPressed() && !UiScreen.isNewlyPressed(8192); tick++) {
            drawBackdrop(g);
            UiRenderer.drawFrame(g, (byte) 8, true);
            UiRenderer.drawEntryDetail(g, index, kind, tick, null);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * The codex (修真秘鉴): the ranking, the weapons and the beasts, LEFT and RIGHT switch tabs, UP
     * and DOWN move; FIRE or the left soft key show an entry, refused while it is not known yet
     * (a weapon never owned, a beast never met). The right soft key leaves.
     */
    public static void runCodex() {
        Canvas g = graphics();
        // A weapon becomes known once its equipment id has a count above 0; the mark stays after
        // the item is gone.
        for (int i = 0; i < GameData.weaponFlags.length; i++) {
            int id = GameData.weaponFlags[i][0];
            if (id >= 0 && GameData.gemTotals[id] > 0) {
                GameData.weaponFlags[i][1] = 1;
            }
        }
        int tab = 0;
        int first = 0;
        int selected = 0;
        UiScreen.resetKeyState();
        while (!UiScreen.isNewlyPressed(8192)) {
            if (UiScreen.isNewlyPressed(64)) {
                // Adding 2 and taking the rest by 3 steps back one tab: 0 goes to 2.
                tab = (tab + 2) % 3;
            } else if (UiScreen.isNewlyPressed(4)) {
                tab = (tab + 1) % 3;
            } else if (UiScreen.isNewlyPressed(1) && selected > 0) {
                selected--;
            } else if (UiScreen.isNewlyPressed(16) && selected < 9) {
                selected++;
            }
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 4) {
                first = selected - 3;
            }
            if (UiScreen.isMenuKeyPressed()) {
                int[][] flags = tab == 1 ? GameData.weaponFlags : GameData.beastFlags;
                // The ranking (tab 0) always opens; the other tabs need the entry's known mark.
                if (tab == 0 || flags[selected][1] == 1) {
                    showCodexEntry(selected, tab);
                } else {
                    showTimedNotice("\u5c1a\u672a\u77e5\u6653", 5);
                }
            }
            drawBackdrop(g);
            UiRenderer.drawFrame(g, (byte) 8, true);
            UiRenderer.drawRoleChoices(g, tab, first, selected);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * Claims the reward of quest index on tab: its item and equipment, once, and only when the
     * quest is done (tab 0: progress[0] reaches column 0; tab 1: the counter of column 0 reaches
     * column 1).
     */
    private static void claimReward(int tab, int index) {
        int[] req = tab == 0 ? GameData.questReqsA[index] : GameData.questReqsB[index];
        int[] claimed = tab == 0 ? GameData.questClaimedA : GameData.questClaimedB;
        // Example: questReqsA {1, 0, 1} is done once progress[0] >= 1, and questReqsB {4, 2, 1, 0}
        // once progress[4] >= 2.
        boolean done = tab == 0 ? GameData.progress[0] >= req[0] : GameData.progress[req[0]] >= req[1];
        if (claimed[index] > 0) {
            showTimedNotice("\u5956\u52b1\u5df2\u7ecf\u9886\u53d6\u8fc7\u4e86", 10);
        } else if (!done) {
            showTimedNotice("\u4efb\u52a1\u5c1a\u672a\u5b8c\u6210", 10);
        } else {
            // The claim is marked before the rewards are given.
            claimed[index] = 1;
            // Tab 0 rewards from columns 1 and 2, tab 1 from columns 2 and 3: {4, 2, 1, 0} gives
            // item 1 and equipment 0.
            GameData.party.addItem(req[tab + 1], 1);
            GameData.party.addGem(req[tab + 2], 1);
            showTimedNotice("\u83b7\u5f97" + UnitData.itemStrings[req[tab + 1]][0] + "|\u83b7\u5f97"
                    + UnitData.equipStrings[req[tab + 2]][0], 10);
        }
    }

    /**
     * The quests of GameData.questTabs and their rewards: LEFT and RIGHT switch tabs, UP and DOWN
     * move, FIRE or the left soft key claim the reward; the right soft key leaves.
     */
    public static void runQuests() {
        Canvas g = graphics();
        int tab = 0;
        int first = 0;
        int selected = 0;
        UiScreen.resetKeyState();
        for (int tick = 0; !UiScreen.isNewlyPressed(8192); tick++) {
            int[][] entries = tab == 0 ? GameData.questReqsA : GameData.questReqsB;
            // LEFT and RIGHT both go to the next tab, which with two tabs is the other one; the
            // list starts again at its top.
            if (UiScreen.isNewlyPressed(64 | 4)) {
                tab = (tab + 1) % GameData.questTabs.length;
                entries = tab == 0 ? GameData.questReqsA : GameData.questReqsB;
                selected = 0;
                first = 0;
            } else if (UiScreen.isNewlyPressed(1) && selected > 0) {
                selected--;
            } else if (UiScreen.isNewlyPressed(16) && selected < entries.length - 1) {
                selected++;
            }
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 4) {
                first = selected - 3;
            }
            // A tab without quests refuses the claim.
            if (UiScreen.isMenuKeyPressed() && selected < entries.length) {
                claimReward(tab, selected);
            }
            drawBackdrop(g);
            UiRenderer.drawFrame(g, (byte) 3, true);
            UiRenderer.drawRewardList(g, tab, false, entries, first, selected, tick, false);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * The realm upgrade (修真境界): UP and DOWN browse the realms, FIRE or the left soft key spend
     * the fate (仙缘) the next realm costs and raise the realm; spendXian refuses when it is short.
     * The right soft key leaves.
     */
    public static void runUpgradeMenu(Canvas g) {
        // The list opens on the party's realm level, kept below 10 so it stays inside realmNames.
        int selected = Math.min(GameData.party.getRealmLevel(), GameData.realmNames.length - 1);
        // Three rows are shown, with the current level last when possible.
        int first = Math.max(0, selected - 2);
        UiRenderer.initSparks(20);
        UiScreen.resetKeyState();
        for (int tick = 0; !UiScreen.isNewlyPressed(8192); tick++) {
            if (UiScreen.isNewlyPressed(1) && selected > 0) {
                selected--;
            } else if (UiScreen.isNewlyPressed(16) && selected < GameData.realmNames.length - 1) {
                selected++;
            }
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 3) {
                first = selected - 2;
            }
            // Read each frame, since a raise changes it.
            int level = GameData.party.getRealmLevel();
            // No raise past realm 10; spendXian is asked before raiseRealm, so a short balance
            // changes nothing. Example: from level 2 it costs 60 and the notice names
            // realmNames[2].
            if (UiScreen.isMenuKeyPressed() && level < GameData.realmNames.length
                    && GameData.party.spendXian(GameData.realmCosts[level])) {
                GameData.party.raiseRealm();
                showTimedNotice("\u5883\u754c\u63d0\u5347\u81f3" + GameData.realmNames[level], 10);
            }
            drawBackdrop(g);
            UiRenderer.drawFrame(g, (byte) 9, true);
            UiRenderer.drawLevelInfo(g, first, selected, UiRenderer.panelWidth, 0, tick);
            UiRenderer.drawSparks(0, 0, tick);
            nextFrame();
        }
        UiScreen.resetKeyState();
    }

    /**
     * CG picture index (/cg<index>.png) with the label under it from y h; a key closes it, and
     * limit above 0 closes it after that many frames.
     */
    public static void showCgPage(int index, String label, int h, int limit) {
        Canvas g = graphics();
        UiScreen.resetKeyState();
        // A limit of 0 or less waits for a key.
        for (int tick = 0; limit <= 0 || tick < limit; tick++) {
            UiRenderer.drawCg(g, index);
            // The label scrolls in a band from y h down to 330: h 250 gives an 80-pixel band.
            UiRenderer.drawScrollingText(g, tick, label, 30, h, 300, 330 - h, new int[] {16777215, 16777215});
            nextFrame();
            if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(8192)) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    /**
     * The credits: the about text, drawn into an image that scrolls up through the band
     * drawCharInfo shows; a key ends them early.
     */
    public static void showCredits() {
        Canvas g = graphics();
        String[] lines = GameUtil.wrapText(GameUtil.getTextById((byte) 1), '|', 300, false);
        // One lineHeight per wrapped line, so the image is as tall as the whole text.
        Image credits = Image.createMutable(300, lines.length * UiScreen.lineHeight);
        Canvas c = credits.getGraphics();
        c.setFont(UiScreen.smallFont);
        c.setColor(16777215);
        for (int i = 0; i < lines.length; i++) {
            // Each line is centred at x 150, the middle of the 300-pixel image.
            c.drawString(lines[i], 150, i * UiScreen.lineHeight, UiScreen.topCenterAnchor);
        }
        UiScreen.resetKeyState();
        // The image moves up 2 pixels a frame from y 196 until its bottom passes y 50. Example: a
        // 160-pixel image ends at y -110, after 153 frames.
        for (int y = 196; y > 50 - credits.getHeight(); y -= 2) {
            UiRenderer.drawCharInfo(g, y, credits);
            nextFrame();
            if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(8192)) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    // ------------------------------------------------------------------ battle menus

    /**
     * The battle command menu of the hero who acts: UP and DOWN move, FIRE or the left soft key
     * choose, the right soft key goes back to the choice of who acts (0). Returns 2 attack,
     * 1 skill, 3 item, 4 shop or 5 instant kill; the cursor starts on lastChoice. The hero is
     * marked acting meanwhile, so the f_tip marker shows over it.
     */
    public static int chooseCommand(Hero hero, int lastChoice) {
        Canvas g = graphics();
        int selected = 0;
        // The cursor starts on lastChoice's position, or on attack (position 0) when it is not a
        // command.
        for (int i = 0; i < battleCommands.length; i++) {
            if (battleCommands[i] == lastChoice) {
                selected = i;
            }
        }
        int result;
        UiScreen.resetKeyState();
        hero.acting = true;
        while (true) {
            // Both moves wrap over the five commands.
            if (UiScreen.isNewlyPressed(1)) {
                selected = (selected + battleCommands.length - 1) % battleCommands.length;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % battleCommands.length;
            }
            if (UiScreen.isMenuKeyPressed()) {
                result = battleCommands[selected];
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                // 0 is the step back to the choice of who acts.
                result = 0;
                break;
            }
            UiRenderer.drawBackground(g);
            UiRenderer.drawOptionMenu(g, battleCommands, battleCommandLabels, 0, selected);
            UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    /**
     * The battle skill list of the hero, three rows at a time: UP and DOWN move, FIRE or the left
     * soft key choose, the right soft key goes back (null). A skill the hero cannot use now (its
     * cost, its level) is refused with the reason, and the list stays.
     */
    public static CombatStats chooseSkill(CombatStats[] skills, Hero hero) {
        Canvas g = graphics();
        int selected = 0;
        int first = 0;
        CombatStats result;
        UiScreen.resetKeyState();
        for (int tick = 0; true; tick++) {
            // The list does not wrap; it scrolls in a window of three rows.
            if (UiScreen.isNewlyPressed(1) && selected > 0) {
                selected--;
            } else if (UiScreen.isNewlyPressed(16) && selected < skills.length - 1) {
                selected++;
            }
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 3) {
                first = selected - 2;
            }
            // An empty list refuses the choice; a skill the hero cannot use shows failReason for
            // ten steps and the list stays.
            if (UiScreen.isMenuKeyPressed() && selected < skills.length) {
                if (hero.checkResources(skills[selected])) {
                    result = skills[selected];
                    break;
                }
                showTimedNotice(hero.failReason, 10);
            }
            if (UiScreen.isNewlyPressed(8192)) {
                result = null;
                break;
            }
            UiRenderer.drawBackground(g);
            // The title shown is the selected skill's, or "" for an empty list.
            UiRenderer.drawSkillPanel(g, hero, skills, selected < skills.length ? skills[selected].title : "", first,
                    selected, tick);
            UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    /**
     * The battle item panel, four by four with the counts: the arrows move, FIRE or the left soft
     * key choose, the right soft key goes back (null).
     */
    public static CombatStats pickItem(CombatStats[] items) {
        int index = pickFromPanel((byte) -1, items, true, 0);
        // Title -1 draws the panel on the battle screen, with the counts shown.
        return index < 0 ? null : items[index];
    }

    /**
     * Picks max units from the candidates on the battle screen: LEFT or UP and RIGHT or DOWN move
     * the cursor, FIRE or the left soft key choose it and the max - 1 candidates after it, the
     * right soft key cancels (null). The units under the cursor are marked acting, so their f_tip
     * marker and the status bar show them; chosen units stay marked until they are acted on.
     * Picks of who acts (source null, last argument false) and of targets run the same way.
     */
    public static Combatant[] selectTargets(Combatant source, Combatant[] candidates, int max, boolean enemies) {
        // No candidates give null at once, the same as a cancel.
        if (candidates.length == 0) {
            return null;
        }
        Canvas g = graphics();
        // No more units can be chosen than there are candidates.
        int count = Math.min(max, candidates.length);
        int selected = 0;
        Combatant[] result = null;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1 | 64)) {
                selected = (selected + candidates.length - 1) % candidates.length;
            } else if (UiScreen.isNewlyPressed(16 | 4)) {
                selected = (selected + 1) % candidates.length;
            }
            for (int i = 0; i < candidates.length; i++) {
                // The marks wrap round: with five candidates, a count of 2 and the cursor on 4,
                // candidates 4 and 0 are marked.
                candidates[i].acting = (i - selected + candidates.length) % candidates.length < count;
            }
            if (UiScreen.isMenuKeyPressed()) {
                // The result starts at the cursor and wraps, in the same order as the marks.
                result = new Combatant[count];
                for (int i = 0; i < count; i++) {
                    result[i] = candidates[(selected + i) % candidates.length];
                }
                break;
            }
            if (UiScreen.isNewlyPressed(8192)) {
                // A cancel clears every mark, so no cursor stays on the battle screen.
                for (int i = 0; i < candidates.length; i++) {
                    candidates[i].acting = false;
                }
                break;
            }
            UiRenderer.drawBackground(g);
            UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

}
