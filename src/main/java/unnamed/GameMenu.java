package unnamed;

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
    private static short[] sceneTeams = new short[0];

    private static final String yesNo = "\u662f|\u5426";

    // ------------------------------------------------------------------ frames

    private static Canvas graphics() {
        return GameData.graphics;
    }

    /**
     * Presents the offscreen frame and waits one frame time.
     */
    public static void flushFrame() {
        GameData.uiScreen.reset();
        GameData.pause(60);
    }

    // ends a modal frame: drops the released keys, presents, waits, and reads the keys again
    private static void nextFrame() {
        UiScreen.applyReleasedKeys();
        flushFrame();
        UiScreen.updateKeyState();
    }

    public static void drawAndWait(int percent) {
        UiRenderer.drawLoadingBar(graphics(), percent);
        GameData.uiScreen.reset();
    }

    /**
     * Draws and presents n battle frames: the backdrop, then the units in their order.
     */
    public static void repeatDraw(int n) {
        Canvas g = graphics();
        for (int i = 0; i < n; i++) {
            if (Battle.instance != null && Battle.instance.units != null) {
                UiRenderer.drawScene(g);
                Battle.instance.sortUnits();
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
        UiRenderer.flashTimer = times * 3;
        UiRenderer.flashColor = tintColors[color];
    }

    /**
     * Shakes the battle backdrop for frames - 1 frames; axis bit 1 shakes it sideways and bit 2 up
     * and down.
     */
    public static void setBackgroundValue(int frames, int axis) {
        UiRenderer.frameCounter = frames;
        UiRenderer.shakeX = (axis & 1) != 0;
        UiRenderer.shakeY = (axis & 2) != 0;
    }

    // ------------------------------------------------------------------ title

    /**
     * Runs the title menu until new game, continue or exit is chosen and returns its index in
     * menuItems. UP/LEFT and DOWN/RIGHT move the cursor, FIRE or the left soft key chooses. A tap
     * on the label chooses it, a tap left or right of it moves the cursor.
     */
    public static int runTitleMenu() {
        byte[] options = new byte[menuItems.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = (byte) i;
        }
        int index = 0;
        int tick = 0;
        UiScreen.resetKeyState();
        UiScreen.tapX = -1;
        while (true) {
            UiScreen.updateKeyState();
            int move = 0;
            boolean chosen = UiScreen.isMenuKeyPressed();
            if (UiScreen.isNewlyPressed(1 | 64)) {
                move = -1;
            } else if (UiScreen.isNewlyPressed(16 | 4)) {
                move = 1;
            }
            int tapX = UiScreen.tapX;
            if (tapX >= 0) {
                int tapY = UiScreen.tapY;
                UiScreen.tapX = -1;
                Image labels = GameUtil.getCachedImageAlt("/u_54.png");
                int halfWidth = labels.getWidth() / 2;
                int top = 340 - labels.getHeight() / menuItems.length / 2;
                if (tapY >= top - 10) {
                    if (tapX < 180 - halfWidth) {
                        move = -1;
                    } else if (tapX > 180 + halfWidth) {
                        move = 1;
                    } else {
                        chosen = true;
                    }
                }
            }
            index = (index + move + options.length) % options.length;
            if (chosen) {
                int choice = options[index];
                if (choice == 2) {
                    showTextPage(GameUtil.getTextById((byte) 0));
                } else if (choice == 3) {
                    showTextPage(GameUtil.getTextById((byte) 1));
                } else {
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
            if (UiScreen.isMenuKeyPressed() || UiScreen.isNewlyPressed(8192)) {
                break;
            }
        }
        UiScreen.resetKeyState();
    }

    public static void drawTitleSplash(Canvas g) {
        Image cover = GameUtil.getCachedImageAlt("/fengmian.png");
        UiScreen.resetKeyState();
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
        return Math.max(1, GameUtil.wrapText(text, '|', width, true).length);
    }

    /**
     * A centred box with the text; frames counts steps of five frames, and a key closes it
     * earlier. With frames 0 or less only a key closes it.
     */
    private static void runNotice(String title, String text, int frames) {
        Canvas g = graphics();
        int width = 216;
        int textWidth = width - 16;
        int titleHeight = title != null ? UiScreen.lineHeight + 4 : 0;
        int height = countLines(text, textWidth) * UiScreen.lineHeight + 16 + titleHeight;
        int x = (360 - width) / 2;
        int y = (360 - height) / 2;
        int limit = frames * 5;
        UiScreen.resetKeyState();
        for (int tick = 0; limit <= 0 || tick < limit; tick++) {
            UiRenderer.painter.drawBevelFrames(g, x, y, width, height, UiRenderer.boxColorsA);
            if (title != null) {
                UiRenderer.painter.drawOutlinedText(g, title, 180, y + 8 + UiScreen.lineHeight / 2, UiScreen.gapSize,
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
                portrait.spriteData.draw(g, 306, 296, true, false, portrait.frame);
            } else {
                portrait.spriteData.draw(g, 54, 266, false, false, portrait.frame);
            }
        }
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
        String[] lines = GameUtil.wrapText(body, '|', 336, true);
        int perPage = Math.max(1, 56 / UiScreen.lineHeight);
        UiScreen.resetKeyState();
        for (int first = 0; first < lines.length || first == 0; first += perPage) {
            StringBuffer page = new StringBuffer("@");
            for (int i = first; i < first + perPage && i < lines.length; i++) {
                page.append(lines[i]).append('|');
            }
            for (int tick = 0; frames <= 0 || tick < frames; tick++) {
                drawDialogFrame(g, title, portrait, style, tick);
                UiRenderer.drawTextBox(g, 12, 304 + UiScreen.lineHeight / 2, 336, page.toString(), false);
                nextFrame();
                if (UiScreen.isAnyKeyPressed()) {
                    break;
                }
            }
        }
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
        String[] columns = GameUtil.wrapText(text, '|', 0, false);
        int step = UiScreen.charSpacing + 2;
        UiScreen.resetKeyState();
        do {
            UiRenderer.painter.drawBorderFrames(g, x, y, w, h, true, colors);
            if (vertical) {
                g.setColor(16777215);
                int perColumn = Math.max(1, (h - 16) / step);
                int column = 0;
                for (int i = 0; i < columns.length; i++) {
                    for (int start = 0; start < columns[i].length() || start == 0; start += perColumn) {
                        String part = columns[i].substring(start, Math.min(columns[i].length(), start + perColumn));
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
        String[] items = GameUtil.wrapText(options, '|', 0, false);
        int first = 0;
        int result;
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1)) {
                selected = (selected + items.length - 1) % items.length;
            } else if (UiScreen.isNewlyPressed(16)) {
                selected = (selected + 1) % items.length;
            }
            if (selected < first) {
                first = selected;
            } else if (selected >= first + 4) {
                first = selected - 3;
            }
            if (UiScreen.isMenuKeyPressed()) {
                result = selected;
                break;
            }
            if (cancellable && UiScreen.isNewlyPressed(8192)) {
                result = -1;
                break;
            }
            if (question != null && question.length() > 0) {
                drawDialogFrame(g, null, null, 0, 0);
                UiRenderer.drawTextBox(g, 12, 304 + UiScreen.lineHeight / 2, 336, "@" + question, false);
            }
            UiRenderer.drawScrollText(g, first, selected, null, items, null);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return result;
    }

    public static boolean confirmDialog(String question, boolean yesFirst, MapScene scene) {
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
            UiRenderer.drawDualBar(g, 0, 0, 360, 360, (byte) 8, (byte) 9);
            nextFrame();
        }
        UiScreen.resetKeyState();
        return yes;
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
            short[] params = ((Actor) sceneActors.elementAt(i)).params;
            for (int k = 1; params != null && k < params.length; k++) {
                ids.addElement(Short.valueOf(params[k]));
            }
        }
        short[] teams = new short[ids.size()];
        for (int i = 0; i < teams.length; i++) {
            teams[i] = ((Short) ids.elementAt(i)).shortValue();
        }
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
            EnemyTeam team = new EnemyTeam(sceneTeams[t]);
            team.load();
            for (int u = 0; u < team.units.length; u++) {
                Monster monster = (Monster) team.units[u];
                for (int k = 0; k < monster.hitRates.length; k++) {
                    itemIds.addElement(Short.valueOf(monster.hitRates[k]));
                }
                for (int k = 0; k < monster.buffIds.length; k++) {
                    gemIds.addElement(Short.valueOf(monster.buffIds[k]));
                }
            }
        }
        CombatStats[] gems = UnitData.createUnits(0, GameUtil.sortUniqueShorts(toShorts(gemIds), true));
        CombatStats[] items = UnitData.createUnits(1, GameUtil.sortUniqueShorts(toShorts(itemIds), true));
        CombatStats[] drops = new CombatStats[gems.length + items.length];
        System.arraycopy(gems, 0, drops, 0, gems.length);
        System.arraycopy(items, 0, drops, gems.length, items.length);
        int[] cursor = {0, 0};
        Canvas g = graphics();
        UiScreen.resetKeyState();
        while (true) {
            if (UiScreen.isNewlyPressed(1) && cursor[1] > 0) {
                cursor[1]--;
            } else if (UiScreen.isNewlyPressed(16) && cursor[1] < drops.length - 1) {
                cursor[1]++;
            }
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
        byte[] cells = new byte[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int cell = textCells.indexOf(text.charAt(i));
            if (cell >= 0) {
                cells[count++] = (byte) cell;
            }
        }
        byte[] result = new byte[count];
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
        return value / 100;
    }

    /**
     * The stat rows of CombatStats.layoutStats as "name value|" lines; null gives "".
     */
    public static String describeItemStats(CombatStats item) {
        StringBuffer buffer = new StringBuffer();
        if (item != null) {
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

    // ------------------------------------------------------------------ not written yet
    // The members below are called by screens later issues write. Until then each returns at once
    // with the caller's "cancel" or "nothing chosen" value, so the game goes on; none of them
    // grants anything.

    /** The settings value i; not written yet (issue 7): every option reads 0, off. */
    public static int getOption(int index) {
        return 0;
    }

    /** The system menu; not written yet (issue 7): returns at once. */
    public static void runMainMenu() {
    }

    /** The character screen; not written yet (issue 7): returns at once. */
    public static void runCharacterScreen() {
    }

    /** Picks a party member; not written yet (issue 7): null, cancelled. */
    public static Hero pickCharacter() {
        return null;
    }

    /** The members an item for all can be used on; not written yet (issue 7): null, none. */
    public static Hero[] filterValid(Hero[] heroes) {
        return null;
    }

    /** The stat changes of a hero, to accept; not written yet (issue 7): false, not accepted. */
    public static boolean showCharacterStats(Hero hero, int[] deltas, boolean showDeltas, boolean confirm) {
        return false;
    }

    /** Applies a recipe item's stats; not written yet (issue 7). Only reached after showCharacterStats accepts. */
    public static void applyStatGroup(short itemId, Hero hero) {
        throw new UnsupportedOperationException("not written yet: issue 7");
    }

    /** The HP and energy bars after an item; not written yet (issue 7): returns at once. */
    public static void showStatBars(Hero[] heroes, int[] hpBefore, int[] energyBefore) {
    }

    /** The equipment browser; not written yet (issue 7): returns at once. */
    public static void browseEquipment(int value, MapScene scene) {
    }

    /** The equipment menu; not written yet (issue 7): returns at once. */
    public static void drawEquipMenu(Canvas g) {
    }

    /** Refreshes the equipment; not written yet (issue 7): does nothing. */
    public static void refreshEquipment() {
    }

    /** The battle command; not written yet (issue 5): 0, cancel. */
    public static int adjustPosition(Hero hero, int lastChoice) {
        return 0;
    }

    /** The battle skill picker; not written yet (issue 5): null, nothing chosen. */
    public static CombatStats equipItem(CombatStats[] skills, Hero hero) {
        return null;
    }

    /** The battle item picker; not written yet (issue 5): null, nothing chosen. */
    public static CombatStats pickItem(CombatStats[] items) {
        return null;
    }

    /**
     * The target picker; not written yet (issue 5): null, cancelled. For the party's own pick of
     * who acts, null lets the party act by itself, so battles still run.
     */
    public static Combatant[] selectTargets(Combatant source, Combatant[] candidates, int max, boolean enemies) {
        return null;
    }

    /** Marks the enemy team's monsters as met in the codex; not written yet (issue 8): does nothing. */
    public static void markLearned(Squad team) {
    }

    /** The shop when gold is short; not written yet (issue 8): returns at once, nothing bought. */
    public static void openShop() {
    }

    /** The battle shop; not written yet (issue 8): returns at once, nothing bought. */
    public static void drawAndWait(CombatStats[] goods) {
    }

    /** The forge; not written yet (issue 8): returns at once. */
    public static void runCraftMenu() {
    }

    /** The realm upgrade; not written yet (issue 8): returns at once, nothing spent or raised. */
    public static void drawUpgradeMenu(Canvas g) {
    }

    /** A CG page; not written yet (issue 8): returns at once. */
    public static void showCgPage(int index, String label, int h, int limit) {
    }

    /** The credits; not written yet (issue 8): returns at once. */
    public static void showCredits() {
    }
}
