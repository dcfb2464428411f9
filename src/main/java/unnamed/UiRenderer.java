/*
 * Draws the game's screens onto a 360 by 360 canvas: framed panels, tab strips, scrolling lists,
 * item grids with tooltips, status bars, the battle backdrop and weather or spark particles. Every
 * member is static. Drawing goes through the shared UiScreen held in painter and through images
 * fetched by path from GameUtil.getCachedImageAlt, with text and numbers read from GameData and
 * from the objects passed in. Public screen methods lay out fixed pixel positions around the
 * 176-px central panel and hand the repeated work to private helpers such as drawItemGridCore,
 * drawTextLines, drawDigitRow and drawTiledRegion. enableFalling, enableGlow, initSparks and
 * loadRoleSprites allocate the particle arrays and role sprites, which must exist before the
 * matching draw calls, and releaseResources drops the sprites and caches. Frame-to-frame state
 * such as shake, flash, lastCameraX and the markup text color lives in static fields, so each call
 * can change what the next frame draws.
 */
package unnamed;

/**
 * Holds no instances; all state is static, and coordinates assume the 360-px square screen, with
 * 180 as the horizontal centre in most layouts.
 */
public final class UiRenderer {

    /**
     * Set by enableFalling; while true, drawWeather calls drawFalling every frame.
     */
    public static boolean fallingOn;
    /**
     * Set by enableGlow; while true, drawWeather moves and draws the 120 glowDots.
     */
    public static boolean glowOn;
    public static boolean flashOn;
    public static boolean ringOn;

    /**
     * One row per piece: {x, y, dx, dy}. Only the first enableFalling call allocates it, and
     * drawFalling reads it with no null check, so enableFalling must come first.
     */
    private static int[][] fallingPieces;
    /**
     * One row per dot: {x, y, dx, dy, diameter}. Allocated by the first enableGlow call and read
     * by drawWeather.
     */
    private static int[][] glowDots;
    /**
     * Null until loadRoleSprites runs, and null again after releaseResources; drawRoleCard indexes
     * it by role without a check.
     */
    public static Actor[] roleSprites;
    /**
     * One row per spark: {x, y, dx, dy, frame column}. Replaced on every initSparks call and read
     * by drawSparks, which needs it non-null.
     */
    private static int[][] sparkDots;

    /**
     * Read once when the class initializes. GameData.uiScreen must be set by then, and a later
     * change to it is not seen here.
     */
    public static UiScreen painter = GameData.uiScreen;

    /**
     * Works out to 176, so panelLeft is (360 - 176) / 2 = 92 and panelRight is 92 + 176 = 268;
     * most panels place themselves relative to these.
     */
    public static final int panelWidth = Math.min(176, 360);
    public static final int panelLeft = (360 - UiRenderer.panelWidth) / 2;
    public static final int panelRight = UiRenderer.panelLeft + UiRenderer.panelWidth;

    // Current color of the markup text renderer; '#RRGGBB' changes it, '@' resets it
    public static int textColor = 604705;

    private static final int[] frameColorsA = {10534021, 11980173};
    public static final int[] buttonColors = {7780196, 6372891};
    public static final int[] optionTextColors = {0, 16777215};
    public static final int[] bgColorsA = {4529415, 16759117, 1990798, 6146028};
    public static final int[] tabColors = {3692103, 12308617, 7714403, 14805959};
    private static final int[] highlightColors = {16776960, 16748288};
    private static final int[] frameColors = {3757896, 13689005, 15397850, 14805959};
    public static final int[] borderColors = {2892800, 16769491, 6372890};
    /**
     * drawFrameBox indexes this by its label byte for labels 0 to 9, so all ten entries are
     * needed.
     */
    private static final String[] buttonLabels = {"\u6280\u80fd", "\u66f4\u6362", "\u67e5\u770b", "\u64cd\u4f5c",
            "\u8d2d\u4e70", "\u953b\u9020", "\u70b9\u64ad", "\u53d6\u6d88", "\u786e\u5b9a", "\u8fd4\u56de"};
    private static final int[] labelColors = {4529415, 16107356, 13256460};
    private static final int[] tipColors = {16777215, 9712647};
    /**
     * Holds {cell width, cell height} for each digit font, indexed by the same font byte as
     * tileImagePaths. drawDigitRow uses the width both to step along the screen and to find each
     * glyph's column in the strip.
     */
    public static final byte[][] tileSizes = {{5, 7}, {5, 7}, {6, 7}, {5, 5}, {6, 7}, {6, 7}, {6, 7}, {14, 19},
            {14, 33}, {11, 13}};
    /**
     * Holds the glyph strip for each font index, in parallel with tileSizes; both tables must keep
     * the same length and order.
     */
    private static final String[] tileImagePaths = {"/u_10.png", "/u_11.png", "/u_12.png", "/u_32.png", "/u_17.png",
            "/u_15.png", "/u_26.png", "/u_48.png", "/u_50.png", "/u_49.png"};
    public static final int[] lineColors = {1990798, 6216920, 4825759};
    private static final int[][] rowColors = {{535608, 6216920, 4825759}, {535608, 6216920, 16756333},
            {535608, 2706003}, {535608, 6216920, 4825759}};

    /**
     * In drawDigitRow, value 1 makes the row end at x, value 2 centres it on x, and any other
     * value starts it at x.
     */
    public static byte alignLeft = 0;
    public static byte alignCenter = 1;
    public static byte alignRight = 2;
    public static byte alignFill = 3;

    /**
     * These index the two-entry tables buttonColors and optionTextColors: entry 0 for ordinary
     * rows, entry 1 for the row under the cursor.
     */
    public static byte stateNormal = 0;
    public static byte stateSelected = 1;

    public static final int[] boxColorsA = {3757896, 12044927, 14805959};
    public static final int[] insetColors = {2571809, 13097919, 6392920};
    private static final int[] barColors = {3177873, 13980717};
    private static final int[] highlightBox = {1845274, 14805959, 7780196};
    public static final int[] slotColorsA = {3370025, 5218876, 0};
    public static final int[] slotColorsB = {0, 0, 0};
    public static final int[] titleColors = {2503180, 14805959, 14805959};
    private static final int[] frameShade = {13689005, 15397850, 14805959};
    public static final int[] shadeColors = {1367990, 603304};
    public static final int[] goldColors = {16774766, 16339464};
    private static final int[] statColors = {35197, 2706003, 9568246, 2220753};
    public static final int[] defaultTextColors = {14149570, 6524248};
    public static final int[] noColor = {0};
    public static final int[] zeroColors = {0, 0};
    private static final int[] dimColors = {16510118, 9712647};
    private static final int[] selectedColors = {2897936, 12111250};
    public static final int[] cardColors = {8496250, 11980173};
    public static final int[] fontColors = {5205073, 14805960};
    private static final int[] panelFillColors = {8496241, 11980173};
    private static final int[] innerColors = {7780196, 7780196};
    private static int[] dividerColors = {4825759, 4825759, 3111565, 3111565};
    private static final int[] headerColors = {6478003, 16759117};
    private static final int[] whiteColors = {4660485, 16759117, 16777215};
    private static final int[] rowBgColors = {6392920, 7780196};
    private static final int[] tileBgColors = {16439205, 16439205};

    /**
     * When true, drawScene fills the screen black instead of drawing the backdrop.
     */
    public static boolean paused = false;
    /**
     * drawScene pre-decrements this on each frame that is neither paused nor flashing. The shake
     * offsets apply only while the decremented value is still positive.
     */
    public static int frameCounter = 0;
    /**
     * While frameCounter runs, each of these makes drawScene shift the backdrop by +3 or -3 px
     * along its axis, switching sign with the parity of frameCounter.
     */
    public static boolean shakeY = false;
    public static boolean shakeX = false;
    /**
     * While positive, drawScene replaces the backdrop with a full-screen fill and counts this down
     * by one per frame.
     */
    public static int flashTimer = 0;
    public static int flashColor = 0;
    private static int stableUniqueNumber = 5;
    private static final int centerX = 180;
    private static final int footerY = 286;
    private static int[] cachedTable = null;
    private static int[][] scratchGrid = null;
    private static int[] scratchOffsets = null;
    private static int lineSpacing = 15;
    /**
     * Holds the scene's cameraX from the previous drawWeather frame; its difference from the
     * current value is how far the camera scrolled since then.
     */
    private static int lastCameraX = 0;
    public static int cursorIndex = 0;
    public static Actor rankIcon = null;
    public static int cursorStep = 0;
    public static int anchorX = 0;
    public static int anchorY = 0;
    public static int layerIndex = 0;
    public static Actor effectActor = null;
    /**
     * Labels for the three tabs of drawRoleChoices, indexed by tab 0 to 2.
     */
    private static final String[] rankNames = {"\u9ad8\u624b\u699c", "\u795e\u5175\u8c31", "\u795e\u517d\u5f55"};

    public static void loadRoleSprites() {
        // Built once; the four sprites come from /a_role01 to /a_role04, standing in the card's
        // portrait box (drawRoleCard).
        if (roleSprites == null) {
            roleSprites = new Actor[4];
            for (int i = 0; i < roleSprites.length; i++) {
                roleSprites[i] = new Actor("/a_role0" + (i + 1), 0, true);
                roleSprites[i].place(1, true, false, true, panelLeft + 47, 178);
            }
        }
    }

    public static void initSparks(int count) {
        // Twenty sparks are created, and resetSpark scatters each one over a 160-px band centred
        // on the screen; drawSparks depends on this array.
        sparkDots = new int[20][5];
        for (int i = 0; i < sparkDots.length; i++) {
            resetSpark(i, 160);
        }
    }

    // Returns the title that belongs to the hero's level
    public static String rankTitle(Hero hero) {
        String title;
        // A null hero gives a null title rather than an empty string, so callers that pass the
        // title on must cope with null.
        if (hero == null) {
            title = null;
        } else {
            short role = hero.unitKind;
            short level = hero.level;
            // The level band picks the title column: under 10 is 0, each decade up to 49 is the
            // next column, 50-79 is 5, 80-98 is 6, and 99 and up is 7. Level 85 gives column 6.
            // unitKind selects the row of GameData.levelTitles.
            title = level < 10 ? GameData.levelTitles[role][0]
                    : level >= 10 && level < 20 ? GameData.levelTitles[role][1]
                    : level >= 20 && level < 30 ? GameData.levelTitles[role][2]
                    : level >= 30 && level < 40 ? GameData.levelTitles[role][3]
                    : level >= 40 && level < 50 ? GameData.levelTitles[role][4]
                    : level >= 50 && level < 80 ? GameData.levelTitles[role][5]
                    : level >= 80 && level < 99 ? GameData.levelTitles[role][6]
                    : level >= 99 ? GameData.levelTitles[role][7] : "";
        }
        return title;
    }

    /**
     * Draws a row of glyphs from a font's image strip, one per byte of digits, where each byte is
     * the glyph's column in the strip. Null or empty input draws nothing. Example: font 4 has 6 x
     * 7 cells, so three digits with spacing -1 span (6 - 1) * 3 + 1 = 16 px; align 2 then starts
     * the row 8 px left of x and places a glyph every 5 px.
     */
    public static void drawDigitRow(byte font, int spacing, byte[] digits, int x, int y, byte align) {
        if (digits != null && digits.length != 0) {
            byte cellWidth = tileSizes[font][0];
            byte cellHeight = tileSizes[font][1];
            switch (align) {
                case 1:
                    // Ends the row at x: with font 5 (6-px cells), four glyphs and spacing 0, the
                    // row starts 24 px to the left.
                    x -= (cellWidth + spacing) * digits.length - spacing;
                    break;
                case 2:
                    x -= ((cellWidth + spacing) * digits.length - spacing) / 2;
                    break;
                default:
                    break;
            }
            Image image = GameUtil.getCachedImageAlt(tileImagePaths[font]);
            for (int i = 0; i < digits.length; i++) {
                // Source x is the glyph byte times the cell width, so a byte must be smaller than
                // the strip's column count; the destination moves cellWidth + spacing per glyph.
                painter.drawImageClipped(image, digits[i] * cellWidth, 0, cellWidth, cellHeight, 0,
                        spacing * i + (i * cellWidth + x), y, 0);
            }
        }
    }

    public static void drawFrameBase(Canvas g, byte title) {
        drawFrame(g, title, true);
    }

    /**
     * Encodes value with GameMenu.encodeNumber and draws it through drawDigitRow with a spacing of
     * 0.
     */
    private static void drawNumberAt(Canvas g, byte font, int spacing, int value, int x, int y, byte align) {
        drawDigitRow(font, 0, GameMenu.encodeNumber(value), x, y, align);
    }

    /**
     * Null or empty text draws nothing; otherwise GameMenu.encodeText turns the text into glyph
     * bytes.
     */
    private static void drawTextAt(Canvas g, byte font, int spacing, String text, int x, int y, byte align) {
        if (text != null && text.length() > 0) {
            drawDigitRow(font, spacing, GameMenu.encodeText(text), x, y, align);
        }
    }

    /**
     * Draws the large framed window from y 78 to 282, with its corners, a title image and the two
     * bottom corner buttons. The inner box starts at panelLeft + 4 = 96 and is 176 - 8 = 168 wide.
     * Its height of 188 - cornerHeight / 2 makes it end at y 270 whatever the corner image's
     * height.
     */
    public static void drawFrame(Canvas g, byte title, boolean withButtons) {
        Image corner = GameUtil.getCachedImageAlt("/u_3.png");
        int cornerHeight = corner.getHeight();
        int cornerWidth = corner.getWidth();
        int innerX = panelLeft + 1 + 3;
        int innerY = cornerHeight / 2 + 82;
        int innerWidth = panelWidth - (innerX - panelLeft) * 2;
        int innerHeight = 192 - (innerY - 78);
        int halfCorner = cornerHeight / 2;
        // The outer box and its tiled texture both start half a corner below y 78, so the corner
        // images overlap their top edge. The box ends at y 282, and the texture sits 1 px inside
        // it.
        UiScreen.drawBox(g, panelLeft, halfCorner + 78, panelWidth, 204 - halfCorner, true, frameColors[0]);
        drawTiledImage(g, GameUtil.getCachedImageAlt("/u_5.png"), panelLeft + 1, halfCorner + 79, panelWidth - 2,
                202 - halfCorner);
        // Three nested boxes, each 1 px inside the last, build a stepped border from
        // frameColors[1] to [3]; the innermost box is the fill.
        UiScreen.drawBox(g, innerX, innerY, innerWidth, innerHeight, true, frameColors[1]);
        UiScreen.drawBox(g, innerX + 1, innerY + 1, innerWidth - 2, innerHeight - 2, true, frameColors[2]);
        UiScreen.drawBox(g, innerX + 1 + 1, innerY + 1 + 1, innerWidth - 4, innerHeight - 4, true, frameColors[3]);
        // The same corner image goes on both top corners, mirrored on the right one.
        painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, UiScreen.encodeFlags(false, false),
                panelLeft, 78, 0);
        painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, UiScreen.encodeFlags(true, false),
                panelLeft + panelWidth - cornerWidth, 78, 0);
        // Titles 7 and up use the three-row strip /u_52.png, centred, so 7 to 9 are the usable
        // values and 8 picks row 1. Titles below 7 use one of the seven rows of /u_11.png, drawn
        // just right of the left corner.
        if (title >= 7) {
            Image titles = GameUtil.getCachedImageAlt("/u_52.png");
            int titleHeight = titles.getHeight() / 3;
            int titleWidth = titles.getWidth();
            painter.drawImageClipped(titles, 0, titleHeight * (title - 7), titleWidth, titleHeight,
                    UiScreen.encodeFlags(false, false), panelLeft + (panelWidth - titleWidth) / 2, 78, 0);
        } else if (title < 7) {
            Image titles = GameUtil.getCachedImageAlt("/u_11.png");
            int titleHeight = titles.getHeight() / 7;
            int titleWidth = titles.getWidth();
            painter.drawImageClipped(titles, 0, titleHeight * title, titleWidth, titleHeight,
                    UiScreen.encodeFlags(false, false), panelLeft + cornerWidth, 78, 0);
        }
        // Both buttons hang from the frame's bottom edge at y 282, one at each side of the panel,
        // each with its label centred on it.
        Image button = GameUtil.getCachedImageAlt("/u_4.png");
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();
        int leftX = panelLeft;
        int buttonY = 282 - buttonHeight;
        int rightX = panelLeft + panelWidth - buttonWidth;
        // The caller's color is saved here and restored at the end, so the label color set below
        // doesn't leak out of drawFrame.
        int color = g.getColor();
        g.setColor(2839622);
        painter.drawImageClipped(button, 0, 0, buttonWidth, buttonHeight, 0, leftX, buttonY, 0);
        int leftTextX = leftX + buttonWidth / 2;
        int leftTextY = buttonY + buttonHeight / 2;
        painter.drawTextSpaced(g, "\u786e\u5b9a", leftTextX, leftTextY, UiScreen.centerAnchor, true, false, 0);
        painter.drawImageClipped(button, 0, 0, buttonWidth, buttonHeight, 0, rightX, buttonY, 0);
        int rightTextX = rightX + buttonWidth / 2;
        int rightTextY = buttonY + buttonHeight / 2;
        painter.drawTextSpaced(g, "\u8fd4\u56de", rightTextX, rightTextY, UiScreen.centerAnchor, true, false, 0);
        g.setColor(color);
    }

    /**
     * Clears the screen, draws a progress line at y 333 and two centred texts. The white part of
     * the line reaches percent * 360 / 100, so 50 gives 180 px, half the width.
     */
    public static void drawLoadingBar(Canvas g, int percent) {
        UiScreen.drawBox(g, 0, 0, 360, 360, true, 0);
        g.setRGB(60, 60, 60);
        g.drawLine(0, 333, 360, 333);
        g.setColor(16777215);
        g.drawLine(0, 333, percent * 360 / 100, 333);
        g.setColor(16777215);
        // The tip text comes from GameData.loadingTips at GameData.tipIndex, which must be a valid
        // index.
        String tip = GameData.loadingTips[GameData.tipIndex];
        UiScreen.drawAlignedString(g, tip, 180, 320, UiScreen.centerAnchor);
        String progress = "\u8d44\u6e90\u52a0\u8f7d\u4e2d" + String.valueOf(percent) + "%";
        UiScreen.drawAlignedString(g, progress, 180, 20, UiScreen.centerAnchor);
    }

    /**
     * Draws the three-tab list of ranking, weapon and beast entries: up to four rows from first,
     * 26 px apart from y 134, stopping at index 9. Inactive tabs go down first, then the frame,
     * then the active tab 2 px higher, so the active tab overlaps the frame's edge.
     */
    public static void drawRoleChoices(Canvas g, int tab, int first, int selected) {
        // (176 - 146) / 2 = 15, so the 146-px block starts at x 107.
        int left = panelLeft + (panelWidth - 146) / 2;
        Image activeTab = GameUtil.getCachedImageAlt("/u_13.png");
        Image inactiveTab = GameUtil.getCachedImageAlt("/u_6.png");
        // Tabs end at y 125, one pixel below the frame's top at 124.
        int tabY = 125 - inactiveTab.getHeight();
        int tabStep = activeTab.getWidth() + 2;
        for (int i = 0; i < 3; i++) {
            if (tab != i) {
                painter.drawImage(inactiveTab, UiScreen.encodeFlags(false, false), tabStep * i + left, tabY);
                g.setColor(0);
                String name = rankNames[i];
                int nameX = activeTab.getWidth() / 2 + (tabStep * i + left);
                int nameY = activeTab.getHeight() / 2 + tabY - 1;
                painter.drawTextSpaced(g, name, nameX, nameY, UiScreen.centerAnchor, true, false, 0);
            }
        }
        int activeY = tabY - 2;
        painter.drawBorderFrames(g, left, 124, 146, 120, true, panelFillColors);
        painter.drawImage(activeTab, UiScreen.encodeFlags(false, false), tabStep * tab + left, activeY);
        String activeName = rankNames[tab];
        int activeNameX = activeTab.getWidth() / 2 + (tabStep * tab + left);
        int activeNameY = activeY + activeTab.getHeight() / 2;
        painter.drawTextWithShadow(g, activeName, activeNameX, activeNameY, UiScreen.centerAnchor, defaultTextColors, true);
        int rowX = left + 4;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        int markerWidth = marker.getWidth();
        int markerHeight = marker.getHeight();
        for (int row = 0; row < 4; row++) {
            int index = first + row;
            // Rows past index 9 stay empty, so each tab lists at most ten entries.
            if (index < 10) {
                int rowTextColor;
                int rowColor;
                if (index == selected) {
                    rowColor = buttonColors[1];
                    rowTextColor = 14805959;
                } else {
                    rowColor = buttonColors[0];
                    rowTextColor = 2503180;
                }
                UiScreen.drawInsetFrame(g, rowX, row * 26 + 134, 138, 23, rowColor, true);
                if (tab == 0) {
                    g.setColor(rowTextColor);
                    String line = (index + 1) + "." + GameData.rankingEntries[index][0] + " "
                            + GameData.rankingEntries[index][1];
                    painter.drawTextSpaced(g, line, rowX + 10, row * 26 + 134 + 11, UiScreen.leftCenterAnchor, true, false, 0);
                    g.setColor(2503180);
                    // Tab 0 also prints the player's place. With realm level r above 0 it shows 10
                    // - r + 1, so level 10 is place 1 and level 1 is place 10; level 0 shows a
                    // fixed text instead.
                    painter.drawTextSpaced(g, "\u4f60\u5f53\u524d\u4f4d\u7f6e\u4e3a\uff1a", left, 247, 0, true, false, 0);
                    g.setColor(16711680);
                    painter.drawTextSpaced(g,
                            GameData.party.getRealmLevel() > 0 ? "" + (10 - GameData.party.getRealmLevel() + 1)
                            : "\u65e0", left + 105, 247, 0, true, false, 0);
                } else {
                    g.setColor(rowTextColor);
                    if (tab == 1) {
                        // Weapon and beast names show only when column 1 of their flag row is 1;
                        // otherwise the row shows a fixed placeholder after the number.
                        String line = GameData.weaponFlags[index][1] == 1
                                ? (index + 1) + "." + GameData.weaponNames[index]
                                : (index + 1) + "." + "\uff1f\uff1f\uff1f\uff1f";
                        int lineX = rowX + 8;
                        int lineY = row * 26 + 134 + 11;
                        painter.drawTextSpaced(g, line, lineX, lineY, UiScreen.leftCenterAnchor, true, false, 0);
                    } else if (tab == 2) {
                        String line = GameData.beastFlags[index][1] == 1
                                ? (index + 1) + "." + GameData.beastNames[index]
                                : (index + 1) + "." + "\uff1f\uff1f\uff1f\uff1f";
                        int lineX = rowX + 8;
                        int lineY = row * 26 + 134 + 11;
                        painter.drawTextSpaced(g, line, lineX, lineY, UiScreen.leftCenterAnchor, true, false, 0);
                    }
                }
                // The selected row gets a marker at each bottom corner, the right one mirrored,
                // both pushed 2 px outward.
                if (index == selected) {
                    painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 2,
                            row * 26 + 134 + 23 - markerHeight + 2);
                    painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 138 - markerWidth + 2,
                            row * 26 + 134 + 23 - markerHeight + 2);
                }
            }
        }
    }

    /**
     * Covers the whole 360-px width at height y with one tile image. style must be 0 (/u_18.png)
     * or 1 (/u_19.png), since any other value leaves tile null. The count rounds up, so a 50-px
     * tile is drawn 8 times (400 px) to leave no gap at the right.
     */
    private static void drawTiledStrip(Canvas g, int x, int y, int width, byte style) {
        Image tile = null;
        if (style == 0) {
            tile = GameUtil.getCachedImageAlt("/u_18.png");
        } else if (style == 1) {
            tile = GameUtil.getCachedImageAlt("/u_19.png");
        }
        int tileWidth = tile.getWidth();
        int count = 360 % tileWidth == 0 ? 360 / tileWidth : 360 / tileWidth + 1;
        for (int i = 0; i < count; i++) {
            g.drawImage(tile, i * tileWidth + 0, y, 0);
        }
    }

    public static void drawBoxFill(Canvas g, int x, int y, int width, int height) {
        painter.drawStrokedBorders(g, x, y, width, height, boxColorsA, true);
    }

    /**
     * Puts one label box at the rectangle's bottom-left corner and one at its bottom-right; a
     * label of -1 leaves that side empty, as drawFrameBox skips it.
     */
    public static void drawDualBar(Canvas g, int x, int y, int width, int height, byte leftLabel, byte rightLabel) {
        drawFrameBox(g, true, x, y + height, leftLabel);
        drawFrameBox(g, false, x + width, y + height, rightLabel);
    }

    /**
     * Prints the current and next realm, then lists up to three realm names, from offset + first,
     * in a 154-px inset panel at y 158.
     */
    public static void drawLevelInfo(Canvas g, int first, int selected, int width, int offset, int tick) {
        int textX = panelLeft + 12;
        g.setColor(2503180);
        // With realm level r above 0 the current name is realmNames[r - 1]; level 0 shows a fixed
        // text.
        String realm = GameData.party.getRealmLevel() > 0
                ? GameData.realmNames[GameData.party.getRealmLevel() - 1] : "\u65e0";
        painter.drawTextSpaced(g, "\u4f60\u6b63\u5904\u4e8e\uff1a" + realm, textX, 100, 0, true, false, 0);
        // For r up to 9, the next realm is realmNames[r], with its cost from realmCosts[r]. At r =
        // 10 the third line shows the amount from getXian instead.
        if (GameData.party.getRealmLevel() + 1 <= 10) {
            String next = "\u4e0b\u4e00\u7ea7\u522b\uff1a" + GameData.realmNames[GameData.party.getRealmLevel()];
            painter.drawTextSpaced(g, next, textX, 120, 0, true, false, 0);
            painter.drawTextSpaced(g,
                    "\u5347\u7ea7\u9700\u4ed9\u7f18\uff1a" + GameData.realmCosts[GameData.party.getRealmLevel()],
                    textX, 140, 0, true, false, 0);
        } else {
            painter.drawTextSpaced(g, "\u4e0b\u4e00\u7ea7\u522b\uff1a\u65e0", textX, 120, 0, true, false, 0);
            painter.drawTextSpaced(g, "\u5269\u4f59\u4ed9\u7f18\uff1a" + GameData.party.getXian(), textX, 140, 0,
                    true, false, 0);
        }
        // (176 - 154) / 2 = 11, so the box starts at x 103 and the rows at x 111.
        int boxX = panelLeft + (panelWidth - 154) / 2;
        drawInsetPanel(g, boxX, 158, 154, 100);
        int rowX = boxX + 8;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        int markerWidth = marker.getWidth();
        int markerHeight = marker.getHeight();
        for (int row = 0; row < 3; row++) {
            int index = first + row;
            // A row is drawn only while index is at most 10 - offset and index + offset is inside
            // realmNames.
            if (index < 10 - offset + 1) {
                int rowTextColor;
                int rowColor;
                // Row colouring keys on index 0, not on selected; only the corner markers follow
                // selected.
                if (index == 0) {
                    rowColor = buttonColors[1];
                    rowTextColor = 14805959;
                } else {
                    rowColor = buttonColors[0];
                    rowTextColor = 2503180;
                }
                if (index + offset < GameData.realmNames.length) {
                    UiScreen.drawInsetFrame(g, rowX, row * 28 + 168, 138, 22, rowColor, true);
                    g.setColor(rowTextColor);
                    String name = GameData.realmNames[index + offset];
                    painter.drawTextSpaced(g, name, rowX + 10, row * 28 + 168 + 11, UiScreen.leftCenterAnchor, true, false, 0);
                    if (index == selected) {
                        painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 2,
                                row * 28 + 168 + 22 - markerHeight + 2);
                        painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 138 - markerWidth + 2,
                                row * 28 + 168 + 22 - markerHeight + 2);
                    }
                }
            }
        }
        // At realm level 10 the scrolling text is drawn over the list area of the inset panel.
        if (GameData.party.getRealmLevel() == 10) {
            drawScrollingText(g, tick,
                    "\u606d\u559c\uff0c\u5143\u5a74\u5df2\u7ecf\u4fee\u70bc\u5230\u5929\u4ed9\u671f\uff0c\u4f60\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b\uff0c\u53ef\u4ee5\u5728\u4fee\u771f\u79d8\u9274\u7684\u9ad8\u624b\u699c\u67e5\u770b\u81ea\u5df1\u7684\u6392\u540d\u3002",
                    boxX + 8, 163, 138, 90, new int[]{2503180, 2503180});
        }
    }

    /**
     * Draws value/max above a 64 x 6 bar at fixed x 170: border, trough, a 1-px top highlight and
     * the fill. palette must be 0 or 1. The fill is value * 62 / max, so 30 of 120 gives 15 px,
     * and max must not be 0.
     */
    public static void drawExpBar(Canvas g, int x, int y, int width, int height, int palette, int max, int value) {
        drawTextAt(g, (byte) 4, 0, "" + value + "/" + max, 202, y - 7, (byte) 2);
        int[] colors = (new int[][]{{14811136, 4793344, 16777209, 16750080},
                {19899, 1780321, 13238271, 964095}})[palette];
        UiScreen.drawBevelBorder(g, 170, y, 64, 6, 1, colors[0]);
        UiScreen.drawBox(g, 171, y + 1, 62, 4, true, colors[1]);
        int fill = value * 62 / max;
        UiScreen.drawLine(g, 171, y + 1, fill + 170, y + 1, colors[2]);
        UiScreen.drawBox(g, 171, y + 2, fill, 3, true, colors[3]);
    }

    /**
     * Draws a bordered box whose fill is a tiled 32 x 32 swatch on large screens with option 3
     * above 0, and a flat fill otherwise. The fill sits 1 px inside the bevel and inset borders.
     */
    private static void drawInsetBox(Canvas g, int color, int x, int y, int width, int height, boolean filled) {
        if (UiScreen.isLargeScreen && GameMenu.getOption(3) > 0) {
            drawTiledImage(g, GameUtil.getSwatch(-866022313, 32, 32), x + 1, y + 1, width - 2, height - 2);
        } else {
            UiScreen.drawBox(g, x + 1, y + 1, width - 2, height - 2, true, 1975076);
        }
        UiScreen.drawBevelBorder(g, x, y, width, height, 2, boxColorsA[0]);
        UiScreen.drawInsetBorder(g, x + 1, y + 1, width - 2, height - 2, boxColorsA[2]);
    }

    /**
     * Draws the equipment picker low in the panel: a label strip for the slot and a 2 x 5 grid of
     * 22-px cells. It also draws the tip for the equipped item at panelLeft + 72, y 120.
     */
    public static void drawEquipSlots(Canvas g, int x, int y, int firstRow, int selected, int slot, CombatStats[] items,
            int tick, CombatStats equipped) {
        int boxX = panelLeft + 9;
        drawInsetPanel(g, boxX, 212, 158, 50);
        // slot indexes these five names, so it must be 0 to 4.
        String[] slotNames = {"\u5934\u76d4", "\u94e0\u7532", "\u6b66\u5668", "\u9774\u5b50", "\u9996\u9970"};
        int[] labelColor = {7780196};
        painter.drawStrokedBorders(g, boxX + 8, 217, 20, 40, labelColor, true);
        g.setColor(2503180);
        String slotName = slotNames[slot];
        int labelX = boxX + 8 + (20 - UiScreen.charSpacing) / 2 + 1 + 2 + 3;
        painter.drawTextSpaced(g, slotName, labelX, (40 - UiScreen.rowHeight * 2 - 4) / 2 + 217 + 5 + 5, 0, true,
                true, 4);
        // Counts are shown, and a scroll gap of 0 puts the track right at the grid's right edge.
        drawItemGridCore(g, boxX + 32, 216, items, true, firstRow, selected, true, 0, 2, 5, 22, 22, tick, (byte) 0,
                false, true, false);
        drawItemTip(g, equipped, panelLeft + 72, 120, 0, tick);
    }

    /**
     * Draws five item tabs, a 4 x 4 grid with the default 23-px cells, and the hint panel below.
     */
    public static void drawItemTabs(Canvas g, int x, int y, int tab, int firstRow, int selected, CombatStats[] items,
            int tick, CombatStats compareItem, boolean showInfo) {
        int panelX = panelLeft + 50;
        drawTabButtons(g, new String[]{"\u88c5\u5907", "\u836f\u54c1", "\u79d8\u7c4d", "\u7269\u54c1", "\u6750\u6599"},
                tab, panelX, 102, 117, 108);
        drawItemGridCore(g, panelX + 10, 108, items, true, firstRow, selected, true, 2, 4, 4, -1, -1, tick, (byte) 0,
                false, true, false);
        // An item with level 0 shows label, required level and title, then, after a '|' line
        // break, the stats of compareItem rather than of the selected item. Rank 1 shows label,
        // required level and title, and any other item shows label and title. An out-of-range
        // selection, null items or showInfo false give an empty hint.
        drawHintText(g, items != null && showInfo && selected >= 0 && selected < items.length
                ? items[selected].level == 0
                ? items[selected].label + "\uff1a" + items[selected].requiredLevel + "\u7ea7\uff0c"
                + items[selected].title + "|" + GameMenu.describeItemStats(compareItem)
                : items[selected].rank == 1
                ? items[selected].label + "\uff1a" + items[selected].requiredLevel
                + "\u7ea7\u53ef\u4ee5\u4f7f\u7528\uff0c" + items[selected].title
                : items[selected].label + "\uff1a" + items[selected].title : "", 11, 3, 11, tick);
    }

    /**
     * Only y is taken from the arguments. The box is fixed at x 154, 50 x 13, and the text is
     * centred on x 179, its middle, in font 4 with spacing -1.
     */
    private static void drawValueBox(Canvas g, int x, int y, int width, int height, String text) {
        painter.drawStrokedBorders(g, 154, y, 50, 13, highlightBox, true);
        drawDigitRow((byte) 4, -1, GameMenu.encodeText(text), 179, y + 3, (byte) 2);
    }

    /**
     * Nine-slices /ui_2.png over the bottom band from y 296 to 360. The image's top-left quarter
     * is each corner (flipped as needed), the strips beside it tile the edges, and the region at
     * (halfWidth, halfHeight) tiles the centre. With a 20 x 20 image the centre is 340 x 44 at
     * (10, 306).
     */
    public static void drawButtonBg(Canvas g, int x, int y, int width, int height, boolean dimmed) {
        Image frame = GameUtil.getCachedImageAlt("/ui_2.png");
        // When dimmed, the frame is swapped for the image GameUtil.brightenImage returns before
        // any slice is drawn.
        if (dimmed) {
            frame = GameUtil.brightenImage(-1073741824, frame);
        }
        int halfWidth = frame.getWidth() / 2;
        int halfHeight = frame.getHeight() / 2;
        drawTiledRegion(frame, 0 + halfWidth, 296 + halfHeight, 360 - halfWidth * 2, 64 - halfHeight * 2,
                UiScreen.encodeFlags(false, false), halfWidth, halfHeight, halfWidth, halfHeight);
        drawTiledRegion(frame, 0 + halfWidth, 296, 360 - halfWidth * 2, halfHeight, UiScreen.encodeFlags(false, false),
                halfWidth, 0, halfWidth, halfHeight);
        // The bottom edge reuses the top edge's source strip, flipped vertically.
        drawTiledRegion(frame, 0 + halfWidth, 296 + 64 - halfHeight, 360 - halfWidth * 2, halfHeight,
                UiScreen.encodeFlags(false, true), halfWidth, 0, halfWidth, halfHeight);
        drawTiledRegion(frame, 0, 296 + halfHeight, halfWidth, 64 - halfHeight * 2, UiScreen.encodeFlags(false, false),
                0, halfHeight, halfWidth, halfHeight);
        drawTiledRegion(frame, 0 + 360 - halfWidth, 296 + halfHeight, halfWidth, 64 - halfHeight * 2,
                UiScreen.encodeFlags(true, false), 0, halfHeight, halfWidth, halfHeight);
        painter.drawImageClipped(frame, 0, 0, halfWidth, halfHeight, UiScreen.encodeFlags(false, false), 0, 296, 0);
        painter.drawImageClipped(frame, 0, 0, halfWidth, halfHeight, UiScreen.encodeFlags(true, false),
                0 + 360 - halfWidth, 296, 0);
        painter.drawImageClipped(frame, 0, 0, halfWidth, halfHeight, UiScreen.encodeFlags(false, true), 0,
                296 + 64 - halfHeight, 0);
        painter.drawImageClipped(frame, 0, 0, halfWidth, halfHeight, UiScreen.encodeFlags(true, true),
                0 + 360 - halfWidth, 296 + 64 - halfHeight, 0);
    }

    // Draws the "more above" / "more below" arrows; they bob while the tick runs
    public static void drawScrollBar(Canvas g, int x, int y, int width, int mode, boolean visible, int position,
            int max, int tick) {
        // Bit 2 means something lies above (position > 0) and bit 4 something below (position <
        // max). The starting 1 is only a marker, so flags == 1 means neither and nothing is drawn.
        byte flags = 1;
        if (position > 0) {
            flags = 3;
        }
        if (position < max) {
            flags |= 4;
        }
        if (flags != 1) {
            int sideBySide;
            // Mode 0 puts the down arrow at the right end of the width, on the same row. Any other
            // mode draws both arrows at (x, y) and lets them bob.
            if (mode == 0) {
                sideBySide = 1;
            } else {
                sideBySide = 0;
            }
            if (tick > 0 && sideBySide == 0) {
                // tick % 6 folds into 0, 1, 2, 2, 1, 0, so tick 4 gives bounce 1 and the arrows
                // move 1 px right and down.
                int bounce = tick % 6;
                if (bounce >= 3) {
                    bounce = 5 - bounce;
                }
                y += bounce;
                x += bounce;
                width -= bounce * 2;
            }
            Image arrow = GameUtil.getCachedImageAlt("/u_40.png");
            int arrowWidth = arrow.getWidth();
            int arrowHeight = arrow.getHeight();
            if ((flags & 2) != 0) {
                painter.drawImageClipped(arrow, 0, 0, arrowWidth, arrowHeight, UiScreen.encodeFlags(false, false), x, y, 0);
            }
            if ((flags & 4) != 0) {
                if (sideBySide != 0) {
                    // The down arrow is the same image, flipped vertically.
                    painter.drawImageClipped(arrow, 0, 0, arrowWidth, arrowHeight, UiScreen.encodeFlags(false, true),
                            x + width - arrowWidth, y, 0);
                } else {
                    painter.drawImageClipped(arrow, 0, 0, arrowWidth, arrowHeight, UiScreen.encodeFlags(false, true),
                            x, y, 0);
                }
            }
        }
    }

    /**
     * Centering uses GameUtil.measureText: with width 100 and a 60-px text, the text starts 20 px
     * in.
     */
    public static void drawTextBox(Canvas g, int x, int y, int width, String text, boolean centered) {
        if (centered) {
            drawText(g, x + (width - GameUtil.measureText(text)) / 2, y, width, text, false);
        } else {
            drawText(g, x, y, width, text, false);
        }
    }

    /**
     * Draws the top bar: a corner piece at panelLeft stacked over a vertically flipped copy, a
     * matching right pair unless compact, a three-layer bar between them at y 4, and the icon
     * strip. With tab 0 to 5 and compact false, the active tab also gets a frame, its icon and its
     * label.
     */
    public static void drawTopBar(Canvas g, int width, int height, int tab, boolean compact) {
        Image corner = GameUtil.getCachedImageAlt("/u_28.png");
        int cornerWidth = corner.getWidth();
        int cornerHeight = corner.getHeight();
        int left = panelLeft;
        painter.drawImage(corner, UiScreen.encodeFlags(false, false), left, 0);
        painter.drawImage(corner, UiScreen.encodeFlags(false, true), left, cornerHeight);
        if (!compact) {
            painter.drawImage(corner, UiScreen.encodeFlags(true, false), panelWidth + left - cornerWidth, 0);
            painter.drawImage(corner, UiScreen.encodeFlags(true, true), panelWidth + left - cornerWidth, cornerHeight);
        }
        // The bar spans the width between the two corners and is 8 px shorter than height.
        int barWidth = width - cornerWidth * 2;
        int barHeight = height - 8;
        int barX = cornerWidth + left;
        UiScreen.drawBox(g, barX, 4, barWidth, barHeight, true, 3757896);
        UiScreen.drawBox(g, barX + 1, 5, barWidth - 2, barHeight - 2, true, 12176771);
        painter.drawBorderFrames(g, barX + 4, 7, barWidth - 8, barHeight - 6, true, frameShade);
        Image icons = GameUtil.getCachedImageAlt("/u_30.png");
        int iconsX = barX + 4;
        int iconWidth = icons.getWidth() / 6;
        int iconHeight = icons.getHeight();
        painter.drawImageClipped(icons, 0, 0, width - 20, iconHeight, UiScreen.encodeFlags(false, false), barX + 2, 9, 0);
        if (!compact && tab >= 0) {
            Image tabFrame = GameUtil.getCachedImageAlt("/u_29.png");
            Image labels = GameUtil.getCachedImageAlt("/u_2.png");
            int labelWidth = labels.getWidth();
            int labelHeight = labels.getHeight() / 6;
            // Tabs are two frame widths apart; each frame is drawn as is for its left half and
            // mirrored for its right half.
            int tabStep = tabFrame.getWidth() * 2;
            painter.drawImage(tabFrame, UiScreen.encodeFlags(false, false), tabStep * tab + iconsX - 2 - 1 + 2, 2);
            painter.drawImage(tabFrame, UiScreen.encodeFlags(true, false),
                    tabStep * tab + iconsX + tabFrame.getWidth() - 2 - 1 + 2, 2);
            painter.drawImageClipped(icons, iconWidth * tab, 0, iconWidth, iconHeight, UiScreen.encodeFlags(false, false),
                    tabStep * tab + iconsX - 2 - 1 + 2, 5, 0);
            painter.drawImageClipped(labels, 0, labelHeight * tab, labelWidth, labelHeight,
                    UiScreen.encodeFlags(false, false), tabStep * tab + iconsX - 2 - 1 + 2, height - 4 - 8, 0);
        }
    }

    /**
     * Draws the detail panel of a list entry, where kind 0 is ranking entries, 1 weapons, 2 beasts
     * and 3 the given items. Title lines sit at y 121 to 141, above a 110 x 72 box holding the
     * scrolling description.
     */
    public static void drawEntryDetail(Canvas g, int index, int kind, int tick, CombatStats[] items) {
        // (176 - 130) / 2 = 23, so the panel starts at x 115.
        int boxX = panelLeft + (panelWidth - 130) / 2;
        drawInsetPanel(g, boxX, 113, 130, 146);
        int textX = boxX + 10;
        int descX = textX + 6;
        painter.drawBorderFrames(g, textX, 163, 110, 72, true, new int[]{8496241, 7780196});
        // One color pair per ranking place, read backwards as 9 - index, so index 0 takes the last
        // pair; ranking indexes must be 0 to 9.
        int[][] stageColors = {{953600, 7995233}, {953600, 7995233}, {11840, 1894399}, {11840, 1894399},
                {11840, 1894399}, {11840, 1894399}, {11840, 1894399}, {11840, 1894399}, {4128909, 15950335},
                {4128909, 15950335}};
        int[] textColors = {2503180, 2503180};
        if (kind == 0) {
            g.setColor(textColors[0]);
            painter.drawTextSpaced(g, GameData.rankingEntries[index][1], textX, 121, 0, true, false, 0);
            painter.drawTextSpaced(g, "\u4fee\u4ed9\u9636\u6bb5\uff1a ", textX, 141, 0, true, false, 0);
            painter.drawTextWithShadow(g, GameData.rankingEntries[index][0], textX + 70, 141, 0,
                    stageColors[9 - index], true);
        } else if (kind == 3) {
            if (items != null && index < items.length) {
                g.setColor(textColors[0]);
                painter.drawTextSpaced(g, items[index].label, textX, 136, 0, false, false, 0);
            }
        } else {
            g.setColor(textColors[0]);
            if (kind == 1) {
                UiScreen.drawAlignedString(g, GameData.weaponNames[index], textX, 136, 0);
            } else if (kind == 2) {
                UiScreen.drawAlignedString(g, GameData.beastNames[index], textX, 136, 0);
            }
        }
        // For kind 3 the description reads items[index] directly, so items must be non-null and
        // index in range here.
        if (kind == 3) {
            drawScrollingText(g, tick,
                    items[index].level == 0
                    ? items[index].label + ":" + items[index].requiredLevel + "\u7ea7|"
                    + GameMenu.describeItemStats(items[index]) + items[index].title
                    : items[index].title, descX, 168, 98, 62, textColors);
        } else {
            // Kinds 0 to 2 take their text from GameData.descriptions[kind][index].
            drawScrollingText(g, tick, GameData.descriptions[kind][index], descX, 168, 98, 62, textColors);
        }
    }

    /**
     * Style 0 frames the slot with slotColorsA and style 2 with slotColorsB; other styles draw no
     * frame. The icon is column gemC of the 16-px cells in /tubiao.png, drawn 2 px inside the
     * 18-px frame.
     */
    private static void drawSkillIcon(Canvas g, int x, int y, CombatStats item, int style) {
        if (style == 0) {
            painter.drawStrokedBorders(g, x + 1, y + 1, 18, 18, slotColorsA, true);
        } else if (style == 2) {
            painter.drawStrokedBorders(g, x + 1, y + 1, 18, 18, slotColorsB, true);
        }
        if (item != null) {
            short icon = item.gemC;
            Image icons = GameUtil.getCachedImageAlt("/tubiao.png");
            painter.drawImageClipped(icons, icon * 16, 0, 16, 16, 0, x + 3 - 1, y + 3 - 1, 0);
        }
    }

    /**
     * Draws a centred option dialog of at most four rows from first, sized to the widest option.
     */
    public static void drawChoiceBox(Canvas g, int first, int selected, String title, String[] options,
            MapScene scene) {
        if (title != null) {
            title.length();
        }
        // With 6 options and first 4 only 2 rows show; a first past the end makes this zero or
        // negative and no rows are drawn.
        int visible = Math.min(4, options.length - first);
        int textWidth = GameUtil.maxStringWidth(options) + 36;
        int boxWidth = textWidth + 18 + 6;
        int boxHeight = visible * 24 + 0 + 18;
        int boxX = (360 - boxWidth) / 2;
        // The box sits two fifths of the free height down, above centre: a 114-px box gets y (360
        // - 114) * 2 / 5 = 98.
        int boxY = (360 - boxHeight) * 2 / 5;
        int textX = boxX + 9;
        int textY = boxY + 0 + 9 + 1;
        // A non-null scene causes GameData.scene, not the scene passed in, to be drawn behind
        // the dialog.
        if (scene != null) {
            drawPanelDefault(g);
        }
        painter.drawBevelFrames(g, boxX, boxY, boxWidth, boxHeight, boxColorsA);
        for (int i = 0; i < visible; i++) {
            int labelX = textX + textWidth / 2;
            int rowY = i * 24 + textY;
            // Only the selected row gets the cursor image, centred across the box width, and
            // selectedColors.
            if (selected == i + first) {
                Image cursor = GameUtil.getCachedImageAlt("/u_27.png");
                int cursorX = (boxWidth - cursor.getWidth()) / 2;
                painter.drawImage(cursor, 0, cursorX + boxX, rowY + 5);
                painter.drawOutlinedText(g, options[i + first], labelX, rowY + 12, UiScreen.centerAnchor, selectedColors);
            } else {
                painter.drawOutlinedText(g, options[i + first], labelX, rowY + 12, UiScreen.centerAnchor, defaultTextColors);
            }
        }
    }

    /**
     * Draws a settings page: up to four rows of name and value from first, a hint box for the
     * selected setting, and a scroll track.
     */
    public static void drawSettingsList(Canvas g, int first, int selected, int[] values, String[] names,
            String[][] options, String[][] hints, int tick) {
        drawFrame(g, (byte) 4, true);
        int boxX = panelLeft + (panelWidth - 140) / 2;
        drawInsetBorderBox(g, boxX, 105, 140, 150);
        int rowX = boxX + 6;
        // Rows read index first + row, so first + visible must stay within values, names and
        // options.
        int visible = Math.min(4, values.length);
        int[] normalRowColors = {3491876, 11980173};
        int[] textColors = {16777215, 1989138};
        for (int row = 0; row < visible; row++) {
            int rowY = row * 24 + 113;
            int index = first + row;
            int[] colors = index == selected ? highlightBox : normalRowColors;
            painter.drawStrokedBorders(g, rowX, rowY, 116, 20, colors, true);
            String name = names[index];
            painter.drawTextWithColors(g, name, rowX + 30, rowY + 10, UiScreen.centerAnchor, textColors);
            int value = values[index];
            // values[index] picks which option text is shown or tested below.
            String option = options[index][value];
            if (Character.isDigit(option.charAt(0))) {
                // Numeric options are shown as a row of bars whose heights come from the option texts
                int count = options[index].length;
                for (int bar = 0; bar < count - 1; bar++) {
                    // The bar height is the option's first digit plus 6 (character '0' is 48), so
                    // an option starting with 3 gives a 9-px bar. count - 1 bars are drawn 4 px
                    // apart, and the first values[index] of them are filled; every option but the
                    // last is read this way.
                    int barHeight = (options[index][bar].charAt(0) - 48) * 1 + 6;
                    if (bar < values[index]) {
                        UiScreen.drawBox(g, rowX + 116 - 45 + bar * 4 + 1, rowY + 20 - 2 - barHeight + 1, 2,
                                barHeight - 2, true, 57063);
                    }
                    UiScreen.drawInsetBorder(g, bar * 4 + (rowX + 116 - 45), rowY + 20 - 2 - barHeight, 4, barHeight,
                            2645042);
                }
            } else if (!option.equals("X") && !option.equals("V")) {
                painter.drawTextWithColors(g, option, rowX + 116 - 30, rowY + 10, UiScreen.centerAnchor, textColors);
            } else {
                String onOff = option.equals("V") ? "\u5f00" : "\u5173";
                painter.drawTextWithColors(g, onOff, rowX + 116 - 30, rowY + 10, UiScreen.centerAnchor, textColors);
            }
        }
        int hintX = boxX + 5;
        painter.drawStrokedBorders(g, hintX, 210, 130, 40, rowBgColors, true);
        // Hints scroll at twice the tick rate; hints[selected] is an array of lines already split.
        drawTextLines(g, tick * 2, hints[selected], hintX, 210, 130, 40, tileBgColors);
        // The track sits at the right edge of the inset box, at x boxX + 128.
        drawScrollTrack(g, selected, values.length, boxX + 140 - 12, 113, 92);
    }

    /**
     * Draws a 4 x 6 item grid in a card frame and a hint for the selected item; items must be
     * non-null because its length is read.
     */
    public static void drawItemGrid(Canvas g, int firstRow, int selected, CombatStats[] items, int rows, int cols, int tick) {
        int boxX = panelLeft + (panelWidth - 158) / 2;
        painter.drawBorderFrames(g, boxX, 102, 158, 104, true, cardColors);
        drawItemGridCore(g, boxX + 8, 111, items, false, firstRow, selected, true, 2, 4, 6, 23, 23, tick, (byte) 0,
                false, true, false);
        if (selected >= 0 && selected < items.length) {
            StringBuffer buffer = new StringBuffer();
            // Items of rank 1 or level 0 get a required-level note, and level-0 items also get
            // their stats after a '|' line break.
            if (items[selected].rank == 1 || items[selected].level == 0) {
                buffer.append(items[selected].requiredLevel + "\u7ea7\u4f7f\u7528,");
                if (items[selected].level == 0) {
                    buffer.append("|" + GameMenu.describeItemStats(items[selected]));
                }
            }
            drawHintText(g, items[selected].label + "\uff1a" + buffer.toString() + items[selected].title, 11, 3,
                    11, tick);
        }
    }

    /**
     * Draws a fixed 116 x 150 item box at (122, 105) with tiled top and bottom strips and a rows x
     * cols grid in slot style 2. Below the grid, the selected item's label and title scroll from y
     * 217 down.
     */
    public static void drawItemPanel(Canvas g, int firstRow, int selected, CombatStats[] items, int rows, int cols, int tick,
            boolean showCount) {
        UiScreen.drawBox(g, 122, 105, 116, 150, true, 13354921);
        Image top = GameUtil.getCachedImageAlt("/u_34.png");
        Image bottom = GameUtil.getCachedImageAlt("/u_35.png");
        drawTiledImage(g, top, 122, 105, 116, top.getHeight());
        drawTiledImage(g, bottom, 122, 215, 116, bottom.getHeight());
        drawItemGridCore(g, 131, 120, items, showCount, firstRow, selected, true, 2, rows, cols, -1, -1, tick,
                (byte) 2, false, true, false);
        // Centres two text rows in the 38-px area that starts at y 217.
        int textY = (38 - UiScreen.rowHeight * 2 - 2) / 2 + 217;
        int[] textColors = {13881266, 13881266};
        if (items != null && selected >= 0 && selected < items.length) {
            drawScrollingText(g, tick, items[selected].label + "\uff1a" + items[selected].title, 128, textY, 104,
                    38, textColors);
        }
    }

    // Draws a grid of item slots starting at the given row, with counts, scroll bar, cursor and tip
    private static void drawItemGridCore(Canvas g, int x, int y, CombatStats[] items, boolean showCount, int firstRow,
            int selected, boolean showScroll, int scrollGap, int rows, int cols, int cellWidth, int cellHeight,
            int tick, byte slotStyle, boolean showTip, boolean showCursor, boolean unused) {
        // With no items total stays -1, so the index check fails for every cell and the whole grid
        // draws as empty slots.
        int total = -1;
        int capacity = rows * cols;
        Image cursor = GameUtil.getCachedImageAlt("/u_12.png");
        if (items != null) {
            total = items.length;
            Math.max(total, capacity);
        }
        // -1 for either cell size means the 23-px default.
        if (cellWidth == -1) {
            cellWidth = 23;
        }
        if (cellHeight == -1) {
            cellHeight = 23;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Cells are numbered row by row from firstRow: with 4 columns and firstRow 2, row
                // 1 column 3 is item (2 + 1) * 4 + 3 = 15.
                int index = row * cols + col + firstRow * cols;
                CombatStats item;
                if (index >= 0 && index < total && items != null && items[index] != null) {
                    item = items[index];
                } else {
                    item = null;
                }
                drawSkillIcon(g, col * cellWidth + x, row * cellHeight + y, item, slotStyle);
                if (item != null && showCount) {
                    // Counts of two or more digits shift 1 px left instead of 1 px right; the
                    // number is centred near the cell's lower-right corner.
                    int shift = item.baseAttack > 9 ? -1 : 1;
                    drawDigitRow((byte) 4, -1, GameMenu.encodeNumber(item.baseAttack),
                            shift + (col * cellWidth + x + 20 - 6), row * cellHeight + y + 20 - 7 - 2, (byte) 2);
                }
            }
        }
        if (showScroll) {
            // Passes the selected row, counted from firstRow, as the position and the visible row
            // count as the count; the track starts scrollGap px right of the grid.
            drawScrollTrack(g, selected / cols - firstRow, rows, cols * cellWidth + x + scrollGap, y + 1,
                    rows * cellHeight - 2 - 2);
        }
        if (selected >= 0 && showCursor) {
            // The tip path reads items.length, so items must be non-null whenever showTip is set.
            if (showTip && selected >= 0 && selected < items.length) {
                drawItemTip(g, items[selected], x + cellWidth, (selected / cols - firstRow) * cellHeight + y + 20 + 1, 0,
                        tick);
            }
            // The cursor image is drawn 1 px up and left of the selected cell; a selection above
            // firstRow puts it above the grid.
            int cursorX = selected % cols * cellWidth - 1 + x;
            int cursorY = (selected / cols - firstRow) * cellHeight - 1 + y;
            painter.drawImage(cursor, 0, cursorX, cursorY);
        }
    }

    /**
     * Centres image at y, then paints black bands over y 0 to 50 and 196 to 360 after it, so only
     * the part inside the 146-px middle band stays visible. The back button goes on top.
     */
    public static void drawCharInfo(Canvas g, int y, Image image) {
        int imageX = (360 - image.getWidth()) / 2 + 0;
        UiScreen.drawBox(g, 0, 50, 360, 146, true, 0);
        painter.drawImage(image, 0, imageX, y);
        UiScreen.drawBox(g, 0, 0, 360, 50, true, 0);
        UiScreen.drawBox(g, 0, 196, 360, 164, true, 0);
        drawBackButton(g);
    }

    /**
     * Splits text at '|' and to width with GameUtil.splitByPipe, then scrolls the lines with
     * drawTextLines.
     */
    public static void drawScrollingText(Canvas g, int tick, String text, int x, int y, int width, int height,
            int[] colors) {
        drawTextLines(g, tick, GameUtil.splitByPipe(text, width), x, y, width, height, colors);
    }

    /**
     * Draws the quest tabs, up to four quest rows from first and a scroll track. For a selected
     * quest it also draws its two rewards and a state stamp in the panel below.
     */
    public static void drawRewardList(Canvas g, int tab, boolean refresh, int[][] entries, int first, int selected,
            int tick, boolean focused) {
        String[] tabs = GameData.questTabs;
        int panelX = panelLeft + 50;
        drawTabButtons(g, tabs, tab, panelX, 102, 117, 108);
        int rowX = panelX + 5;
        // listCursor is 1 only when not focused. The row marker therefore shows while the list is
        // unfocused, and the stamp's corner markers show only while it is focused.
        int listCursor = !focused ? 1 : 0;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        if (selected >= 0) {
            if (tab == 0) {
                String[] names = GameData.questNamesA;
            } else if (tab == 1) {
                String[] names = GameData.questNamesB;
            }
        }
        String label = "";
        for (int row = 0; row < 4; row++) {
            int rowY = row * 24 + 112;
            if (row + first < entries.length) {
                byte state = row + first == selected ? stateSelected : stateNormal;
                int[] rowColor = {buttonColors[state]};
                int rowTextColor = row + first == selected ? 16777215 : 2503180;
                painter.drawStrokedBorders(g, rowX, rowY, 100, 19, rowColor, true);
                g.setColor(rowTextColor);
                // A quest's name shows only once unlocked: on tab 0 when progress[0] reaches its
                // first requirement, on tab 1 when the progress slot named by its first
                // requirement is above 0.
                if (tab == 0) {
                    label = GameData.progress[0] >= GameData.questReqsA[first + row][0]
                            ? GameData.questNamesA[first + row] : "\uff1f\uff1f\uff1f\uff1f";
                } else if (tab == 1) {
                    label = GameData.progress[GameData.questReqsB[first + row][0]] > 0
                            ? GameData.questNamesB[first + row] : "\uff1f\uff1f\uff1f\uff1f";
                }
                painter.drawTextSpaced(g, label, rowX + 50, rowY + 9, UiScreen.centerAnchor, true, false, 0);
                if (row + first == selected && listCursor != 0) {
                    painter.drawImage(marker, 0, rowX - 1, rowY + 19 - marker.getHeight() + 1);
                }
            }
        }
        int count = entries.length;
        rowX += 100;
        drawScrollTrack(g, selected, count, rowX + 2, 112, 91);
        if (entries != null && entries.length > 0) {
            int boxX = panelLeft + 9;
            drawInsetPanel(g, boxX, 214, 158, 48);
            if (selected >= 0) {
                CombatStats bonusItem;
                int claimed;
                CombatStats rewardItem;
                int reachable;
                // Tab 0 rows are {required progress, reward id, bonus id}, and tab 1 rows are
                // {progress slot, required value, reward id, bonus id}. Both rewards are built
                // with UnitData.createUnit, as kinds 1 and 0.
                if (tab == 0) {
                    rewardItem = UnitData.createUnit(1, GameData.questReqsA[selected][1]);
                    bonusItem = UnitData.createUnit(0, GameData.questReqsA[selected][2]);
                    claimed = GameData.questClaimedA[selected];
                    reachable = GameData.progress[0] >= GameData.questReqsA[selected][0] ? 1 : 0;
                } else if (tab == 1) {
                    rewardItem = UnitData.createUnit(1, GameData.questReqsB[selected][2]);
                    bonusItem = UnitData.createUnit(0, GameData.questReqsB[selected][3]);
                    claimed = GameData.questClaimedB[selected];
                    reachable = GameData.progress[GameData.questReqsB[selected][0]] >= GameData.questReqsB[selected][1]
                            ? 1 : 0;
                } else {
                    reachable = 0;
                    claimed = 0;
                    bonusItem = null;
                    rewardItem = null;
                }
                int textX = boxX + 4;
                Image stamp = GameUtil.getCachedImageAlt("/u_16.png");
                int stampWidth = stamp.getWidth();
                // The stamp image holds three states stacked: row 2 for claimed, row 1 for
                // reachable but unclaimed, row 0 otherwise.
                int stampHeight = stamp.getHeight() / 3;
                // The stamp column starts 110 px into the panel, right of the 110-px text area.
                boxX += 110;
                String[] lines = GameUtil.wrapText("\u5956\u52b1:" + rewardItem.label + "|" + "\u5956\u52b1:"
                        + bonusItem.label, '|', 110, true);
                int rowHeight = UiScreen.rowHeight;
                drawTextLines(g, tick, lines, textX, 218, 110, 40, new int[]{2503180, 2503180});
                if (claimed > 0) {
                    painter.drawImageClipped(stamp, 0, stampHeight * 2, stampWidth, stampHeight, 0, boxX,
                            (48 - stampHeight) / 2 + 214, 0);
                } else if (reachable != 0) {
                    painter.drawImageClipped(stamp, 0, stampHeight, stampWidth, stampHeight, 0, boxX,
                            (48 - stampHeight) / 2 + 214, 0);
                    if (focused) {
                        Image corner = GameUtil.getCachedImageAlt("/u_9.png");
                        painter.drawImageClipped(corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, boxX - 2,
                                (48 - stampHeight) / 2 + 214 + stampHeight - corner.getHeight() + 2, 0);
                        int cornerWidth = corner.getWidth();
                        int cornerHeight = corner.getHeight();
                        painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight,
                                UiScreen.encodeFlags(true, false), stamp.getWidth() + boxX - corner.getWidth() + 2,
                                (48 - stampHeight) / 2 + 214 + stampHeight - corner.getHeight() + 2, 0);
                    }
                } else {
                    painter.drawImageClipped(stamp, 0, 0, stampWidth, stampHeight, 0, boxX,
                            (48 - stampHeight) / 2 + 214, 0);
                }
            }
        }
    }

    /**
     * Draws a hero's card: a tab per hero, the portrait sprite, a 3 x 2 equipment grid of 50 x 24
     * cells, the exp text, six stat rows, and drawHeroStats below.
     */
    public static void drawRoleCard(Canvas g, int role, Hero[] heroes, Hero hero, int x, int y, CombatStats[] equipment,
            int selected, int[] scroll, int tick, boolean browsing) {
        int tabX = panelLeft + 9;
        int boxX = panelLeft + 9;
        Image activeTab = GameUtil.getCachedImageAlt("/u_13.png");
        Image inactiveTab = GameUtil.getCachedImageAlt("/u_6.png");
        int tabStep = activeTab.getWidth() + 2;
        for (int i = 0; i < heroes.length; i++) {
            if (i != role) {
                painter.drawImage(inactiveTab, UiScreen.encodeFlags(false, false), tabStep * i + tabX, 99);
                g.setColor(0);
                String name = heroes[i].name;
                int nameX = activeTab.getWidth() / 2 + (tabStep * i + tabX);
                int nameY = activeTab.getHeight() / 2 + 99 - 1;
                painter.drawTextSpaced(g, name, nameX, nameY, UiScreen.centerAnchor, true, false, 0);
            }
        }
        painter.drawBorderFrames(g, boxX, 115, 158, 98, true, panelFillColors);
        painter.drawImage(activeTab, UiScreen.encodeFlags(false, false), tabStep * role + tabX, 97);
        String activeName = heroes[role].name;
        int activeNameX = tabX + tabStep * role + activeTab.getWidth() / 2;
        int activeNameY = activeTab.getHeight() / 2 + 97;
        painter.drawTextWithShadow(g, activeName, activeNameX, activeNameY, UiScreen.centerAnchor, defaultTextColors, true);
        UiScreen.drawBox(g, boxX + 16, 133, 45, 50, true, 0);
        // Needs loadRoleSprites to have run, as roleSprites is indexed by role.
        roleSprites[role].drawAndAnimate(g);
        // The grid scrolls by scroll[0]. Its cursor shows only when not browsing, and no tips or
        // counts are drawn.
        drawItemGridCore(g, boxX + 4, 124, equipment, false, scroll[0], selected, false, 0, 3, 2, 50, 24, tick,
                (byte) 0, false, !browsing, false);
        // Exp shows extraFlags over expTable at the hero's level, centred at boxX + 41, so the
        // level must index expTable.
        drawDigitRow((byte) 5, -1, GameMenu.encodeText(heroes[role].extraFlags + "/" + GameData.expTable[heroes[role].level]),
                boxX + 41, 195, (byte) 2);
        String[] statNames = {"\u4f53\u529b", "\u771f\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u4f1a\u5fc3",
                "\u8eb2\u95ea"};
        // Six strings, one per stat name. Rows sit 15 px apart from y 120, each value centred over
        // the /u_14.png backdrop.
        String[] statValues = {"" + hero.currentHp + "" + "/" + hero.maxHp,
                "" + hero.energy + "/" + hero.maxEnergy,
                "" + hero.attack + "/" + hero.defense,
                "" + hero.agility,
                "" + GameMenu.formatPercent(hero.critRate) + "%",
                "" + GameMenu.formatPercent(hero.moveRange) + "%"};
        int count = statNames.length;
        int statX = boxX + 84;
        Image valueBg = GameUtil.getCachedImageAlt("/u_14.png");
        int valueWidth = valueBg.getWidth();
        for (int i = 0; i < count; i++) {
            painter.drawStrokedBorders(g, statX, i * 15 + 120, 69, 13, innerColors, true);
            g.setColor(2503180);
            painter.drawTextSpaced(g, statNames[i], statX + 1, i * 15 + 120 + 1, 0, true, false, 0);
            painter.drawImage(valueBg, 0, statX + 29, i * 15 + 120 + 4);
            drawTextAt(g, (byte) 5, -1, statValues[i], statX + 29 + valueWidth / 2 - 1, i * 15 + 120 + 4, (byte) 2);
        }
        drawHeroStats(g, hero);
    }

    public static void drawEquipList(Canvas g, int tab, Hero[] heroes, CombatStats[] skills, int first, int selected,
            boolean focused, int tick) {
        int panelX = panelLeft + 50;
        String[] names = new String[heroes.length];
        for (int i = 0; i < heroes.length; i++) {
            names[i] = heroes[i].name;
        }
        drawTabButtons(g, names, tab, panelX, 102, 117, 108);
        Image cursor = GameUtil.getCachedImageAlt("/u_12.png");
        int listX = panelX + 5;
        int rowHeight = UiScreen.rowHeight;
        for (int row = 0; row < 4; row++) {
            int index = first + row;
            if (index < skills.length) {
                drawSkillIcon(g, listX, row * 22 + 109, skills[index], 0);
                // The cursor frame shows only while the list is focused.
                if (selected == index && focused) {
                    painter.drawImage(cursor, 0, listX - 1, row * 22 + 109 - 1);
                }
                painter.drawStrokedBorders(g, listX + 20 + 3, row * 22 + 109 + 1, 73, 19, innerColors, true);
                g.setColor(2503180);
                String name = skills[index].label;
                painter.drawTextSpaced(g, name, listX + 20 + 3 + 36, row * 22 + 109 + 1 + 9, UiScreen.centerAnchor, true,
                        false, 0);
            }
        }
        int count = skills.length;
        panelX += 106;
        drawScrollTrack(g, selected, count, panelX, 112, 82);
        // The hint needs focus and selected below skills.length, and selected must then also be 0
        // or more. codeC 0 shows the cost as |boostB| with one fixed text, and any other codeC
        // shows |boostC| with the other.
        if (skills != null && skills.length >= 0 && selected < skills.length && focused) {
            String cost = skills[selected].codeC == 0
                    ? "\uff0c\u9700\u8017\u8d39\u7cbe\u6c14" + Math.abs(skills[selected].boostB)
                    : "\uff0c\u9700\u8017\u8d39\u6012\u6c14" + Math.abs(skills[selected].boostC);
            drawHintText(g, skills[selected].title + cost, 11, 3, 11, tick);
        } else {
            drawHintText(g, "", 11, 3, 11, tick);
        }
    }

    // Scrolls the lines upward through a clipped window as the tick grows
    private static void drawTextLines(Canvas g, int tick, String[] lines, int x, int y, int width, int height,
            int[] colors) {
        if (lines != null) {
            int top = y + 2;
            int viewHeight = height - 4;
            // Lines are UiScreen.lineHeight + 3 apart.
            int lineStep = UiScreen.lineHeight + 3;
            // The offset runs from -viewHeight up to the total text height - 1, then wraps. With 3
            // lines of 15 px in a 36-px view the period is 81: tick 0 puts the first line at the
            // view's bottom, and tick 80 leaves it 44 px above the top.
            int offset = tick % ((lines.length * lineStep + viewHeight) / 1) * 1 - viewHeight;
            // The clip limits drawing to the view; the restoreClip below must pair with it.
            UiScreen.setClipRect(g, x, top, width, viewHeight);
            for (int i = 0; i < lines.length; i++) {
                // Lines more than half a step outside the view are skipped, and the clip trims the
                // rest.
                if (i * lineStep - offset > -lineStep / 2 && i * lineStep - offset < lineStep / 2 + viewHeight) {
                    String line = lines[i];
                    int lineX = x + width / 2;
                    painter.drawOutlinedText(g, line, lineX, i * lineStep + (top - offset), UiScreen.centerAnchor, colors);
                }
            }
            UiScreen.restoreClip(g);
        }
    }

    private static void drawTiledImage(Canvas g, Image image, int x, int y, int width, int height) {
        drawTiledRegion(image, x, y, width, height, UiScreen.encodeFlags(false, false), 0, 0, image.getWidth(),
                image.getHeight());
    }

    /**
     * Draws an item's tooltip box at x, clamped vertically: name, category line, flags, owner,
     * stat bonus lines and a scrolling title. A null item draws nothing.
     */
    public static void drawItemTip(Canvas g, CombatStats item, int x, int y, int style, int tick) {
        if (item != null) {
            // layoutStats(92, 155) runs before the static CombatStats.cacheState, totalHeight, lineLabels and
            // lineValues are read.
            item.layoutStats(92, 155);
            int boxWidth = CombatStats.cacheState + 10;
            int boxHeight = CombatStats.totalHeight + 10;
            int rightX = x + 40;
            // Keeps the box between y 78 and 282: a 60-px box asked for at y 250 moves up to 222.
            int boxY = GameUtil.clamp(y, 78, 282 - boxHeight);
            int[] highlightPalette = {0, 0, 0, 0, 0, 16504998, 16777215, 16711935, 65280};
            drawInsetBox(g, -866022313, x, boxY, boxWidth, boxHeight, true);
            int nameY = boxY + 5;
            byte quality = item.gemA;
            // gemA indexes a four-color table, so it must be 0 to 3.
            g.setColor((new int[]{16777215, 13103644, 1100305, 16716775})[quality]);
            String name = item.label;
            int nameX = boxWidth / 2 + x;
            int nameCenterY = UiScreen.lineHeight / 2 + nameY;
            UiScreen.drawAlignedString(g, name, nameX, nameCenterY, UiScreen.centerAnchor);
            int rowY = nameY + (UiScreen.lineHeight + 2);
            g.setColor(16750848);
            // Level-0 items and level-1 items of rank 1 get their required level in digits before
            // the category name; the rest show the category name alone. level and rank index
            // UnitData.categoryNames.
            if (item.level != 0 && (item.level != 1 || item.rank != 1)) {
                String typeName = UnitData.categoryNames[item.level][item.rank];
                painter.drawText(g, typeName, x + 5, rowY, UiScreen.textAnchor);
            } else {
                drawNumberAt(g, (byte) 4, 0, item.requiredLevel, x + 5, rowY + 2, (byte) 0);
                String typeName = "\u7ea7" + UnitData.categoryNames[item.level][item.rank];
                painter.drawText(g, typeName, x + 5 + 12, rowY, UiScreen.textAnchor);
            }
            // Locked items get an extra red note 40 px right of x on the same line.
            if (item.locked) {
                g.setColor(16711680);
                painter.drawText(g, "\u4e0d\u8017\u51fa\u624b", rightX, rowY, UiScreen.textAnchor);
            }
            int nextY = rowY + 14;
            if (item.ownerUnit != 0) {
                g.setColor(16711680);
                // ownerUnit is 1-based into GameData.units; 0 means the item has no owner.
                String owner = GameData.units[item.ownerUnit - 1].name + "\u4e13\u5c5e";
                painter.drawText(g, owner, x + 5, nextY, UiScreen.textAnchor);
                nextY += 14;
            }
            // Bonus lines come from the static tables that layoutStats filled. Null labels are
            // skipped, and each drawn bonus adds 14 px.
            for (int group = 0; group < CombatStats.lineCount; group++) {
                String[] bonuses = CombatStats.lineLabels[group];
                for (int i = 0; i < bonuses.length; i++) {
                    String bonus = bonuses[i];
                    if (bonus != null) {
                        g.setColor(16711680);
                        int labelX = x + 5;
                        painter.drawText(g, bonus, labelX, nextY, UiScreen.textAnchor);
                        // The value follows its label 27 px to the right, drawn in font 4 as '+'
                        // and the number.
                        drawTextAt(g, (byte) 4, 0, "+" + CombatStats.lineValues[group][i], labelX + 27, nextY + 2, (byte) 0);
                        nextY += 14;
                    }
                }
            }
            if (item.title.length() > 0) {
                g.setColor(16776960);
                String text = item.title;
                int textX = x + 5;
                int viewWidth = CombatStats.cacheState;
                int rowHeight = UiScreen.rowHeight;
                // The title scrolls at 4 px per tick.
                int scroll = tick * 4;
                UiScreen.setClipRect(g, textX, nextY, viewWidth, rowHeight);
                int rightEdge = textX + viewWidth;
                // Long descriptions scroll in from the right once the tick passes the view width
                if (scroll >= viewWidth) {
                    // The position wraps every text width + view width px: with a 100-px view and
                    // scroll 120, the text starts 20 px left of textX and keeps moving left.
                    textX = rightEdge - scroll % (UiScreen.smallFont.stringWidth(text) + viewWidth);
                }
                int textY = rowHeight / 2 + nextY;
                UiScreen.drawAlignedString(g, text, textX, textY, UiScreen.leftCenterAnchor);
                UiScreen.restoreClip(g);
            }
        }
    }

    /**
     * Draws the forge panel: an equipment row (0), an essence row (1), the cost, a forge button
     * (selection 2), and a hint with the result or a mismatch note.
     */
    public static void drawForgePanel(Canvas g, CombatStats equipment, CombatStats essence, int cost, int tick, int selected) {
        // (176 - 152) / 2 = 12, so the panel starts at x 104.
        int boxX = panelLeft + (panelWidth - 152) / 2;
        drawInsetPanel(g, boxX, 100, 152, 110);
        int rowX = boxX + 6;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        Image coin = GameUtil.getCachedImageAlt("/u_41.png");
        for (int row = 0; row < 2; row++) {
            int rowColor = row == selected ? 6372891 : 7780196;
            int rowTextColor = row == selected ? 16777215 : 2503180;
            UiScreen.drawInsetFrame(g, rowX, row * 30 + 112, 140, 24, rowColor, true);
            if (row == selected) {
                painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 1,
                        row * 30 + 112 + 24 - marker.getHeight() + 1);
                painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 140 - marker.getWidth() + 1,
                        row * 30 + 112 + 24 - marker.getHeight() + 1);
            }
            g.setColor(rowTextColor);
            if (row == 0) {
                String label = equipment != null ? equipment.label : "\u9009\u62e9\u88c5\u5907";
                int labelX = rowX + 36;
                UiScreen.drawAlignedString(g, label, labelX, row * 30 + 112 + (24 - UiScreen.rowHeight) / 2, 0);
                drawSkillIcon(g, rowX + 11, row * 30 + 112 + 1, equipment, 0);
            } else {
                String label = essence != null ? essence.label : "\u9009\u62e9\u7cbe\u9b44";
                int labelX = rowX + 36;
                UiScreen.drawAlignedString(g, label, labelX, row * 30 + 112 + (24 - UiScreen.rowHeight) / 2, 0);
                drawSkillIcon(g, rowX + 11, row * 30 + 112 + 1, essence, 0);
            }
        }
        // The cost shows once equipment is chosen, left-aligned after the coin at x boxX + 82.
        if (equipment != null) {
            painter.drawImage(coin, 0, boxX + 24 + 28, 166);
            drawNumberAt(g, (byte) 4, 0, cost, boxX + 24 + 30 + 28, 174, alignLeft);
        }
        Image button = GameUtil.getCachedImageAlt("/u_33.png");
        int buttonWidth = button.getWidth();
        // The button image holds two states stacked. The lower one is used once both inputs are
        // set, and only then does the button take markers.
        int buttonHeight = button.getHeight() / 2;
        if (equipment != null && essence != null) {
            painter.drawImageClipped(button, 0, buttonHeight, buttonWidth, buttonHeight, 0,
                    boxX + (152 - buttonWidth) / 2, 182, 0);
            if (selected == 2) {
                painter.drawImage(marker, UiScreen.encodeFlags(false, false), (152 - buttonWidth) / 2 + boxX - 2,
                        buttonHeight + 182 - marker.getHeight() + 2);
                painter.drawImage(marker, UiScreen.encodeFlags(true, false),
                        (152 - buttonWidth) / 2 + boxX + button.getWidth() - marker.getWidth() + 2,
                        buttonHeight + 182 - marker.getHeight() + 2);
            }
        } else {
            painter.drawImageClipped(button, 0, 0, buttonWidth, buttonHeight, 0, boxX + (152 - buttonWidth) / 2, 182, 0);
        }
        CombatStats result = null;
        if (equipment != null && essence != null) {
            result = null;
            // A recipe matches when the maxHp fields of both inputs equal its columns 0 and 1, and
            // it yields the unit from column 3. The loop doesn't stop at a match, so the last
            // matching recipe wins.
            for (int i = 0; i < GameData.forgeRecipes.length; i++) {
                if (equipment.maxHp == GameData.forgeRecipes[i][0] && essence.maxHp == GameData.forgeRecipes[i][1]) {
                    result = UnitData.createUnit(0, GameData.forgeRecipes[i][3]);
                }
            }
        }
        if (result != null) {
            drawHintText(g, "\u953b\u9020\u5c06\u83b7\u5f97\uff1a" + result.label + "|" + "\u7b49\u7ea7\uff1a"
                    + result.requiredLevel + "|" + GameMenu.describeItemStats(result), 11, 3, 11, tick);
        }
        // Both inputs set with no matching recipe gives the mismatch note; with an input missing,
        // no hint is drawn.
        if (result == null && equipment != null && essence != null) {
            drawHintText(g, "\u88c5\u5907\u548c\u7cbe\u9b44\u4e0d\u5339\u914d\uff0c\u4e0d\u53ef\u953b\u9020", 11, 3, 11,
                    tick);
        }
    }

    public static void drawMapScene(Canvas g, MapScene scene) {
        drawMapScene(g, scene, true);
    }

    public static void drawMapScene(Canvas g, MapScene scene, boolean animate) {
        // Scenes without a map or sprites (not loaded, or unloaded) are skipped. With animate
        // false, the current frame is drawn without tickActors().
        if (scene != null && scene.currentMap != null && scene.resources != null) {
            if (animate) {
                scene.tickActors();
            }
            scene.render(g);
        }
    }

    public static void drawStatus(Canvas g, Combatant unit) {
        drawStatusBar(g, unit);
    }

    /**
     * Draws one slot per active party member along the bottom: face, hp text and bar, energy text
     * and bar.
     */
    public static void drawPartyStatus(Canvas g, Combatant current, int tick) {
        Hero[] allHeroes = GameData.units;
        Hero[] party = GameData.party.getActiveMembers(false);
        drawTiledStrip(g, 0, 306, 360, (byte) 1);
        Image slot = GameUtil.getCachedImageAlt("/u_24.png");
        Image bars = GameUtil.getCachedImageAlt("/u_25.png");
        Image activeSlot = GameUtil.getCachedImageAlt("/u_36.png");
        Image faces = GameUtil.getCachedImageAlt("/u_39.png");
        int slotWidth = slot.getWidth();
        // /u_25.png holds three bars stacked: row 0 is the empty bar, row 1 hp and row 2 energy.
        int barHeight = bars.getHeight() / 3;
        int barWidth = bars.getWidth();
        int faceWidth = faces.getWidth() / 3;
        int faceHeight = faces.getHeight();
        // Slots are slotWidth + 20 apart, starting at x 20. Only the slot whose index equals
        // current.unitKind gets the active frame.
        for (int i = 0; i < party.length; i++) {
            if (i == current.unitKind) {
                g.drawImage(activeSlot, (slotWidth + 20) * i + 20, 314, 0);
            } else {
                g.drawImage(slot, (slotWidth + 20) * i + 20, 314, 0);
            }
            painter.drawImageClipped(faces, party[i].unitKind * faceWidth, 0, faceWidth, faceHeight, 0,
                    (slotWidth + 20) * i + 20 + 2 + 2, 337 - faceHeight, 0);
            drawDigitRow((byte) 3, 0, GameMenu.encodeText(party[i].currentHp + "/" + party[i].maxHp),
                    (slotWidth + 20) * i + 20 + 2, 337, (byte) 0);
            painter.drawImageClipped(bars, 0, 0, barWidth, barHeight, 0, (slotWidth + 20) * i + 20 + 2 + 2, 343, 0);
            // The filled width is currentHp * barWidth / maxHp: 75 of 100 hp on a 40-px bar gives
            // 30 px. maxHp and maxEnergy must not be 0.
            painter.drawImageClipped(bars, 0, barHeight * 1, party[i].currentHp * barWidth / party[i].maxHp, barHeight, 0,
                    (slotWidth + 20) * i + 20 + 2 + 2, 343, 0);
            drawDigitRow((byte) 3, 0, GameMenu.encodeText(party[i].energy + "/" + party[i].maxEnergy),
                    (slotWidth + 20) * i + 20 + 2, 348, (byte) 0);
            painter.drawImageClipped(bars, 0, 0, barWidth, barHeight, 0, (slotWidth + 20) * i + 20 + 2 + 2, 353, 0);
            painter.drawImageClipped(bars, 0, barHeight * 2, party[i].energy * barWidth / party[i].maxEnergy, barHeight, 0,
                    (slotWidth + 20) * i + 20 + 2 + 2, 353, 0);
        }
    }

    /**
     * Draws a 2 x 2 block under the hero card with level, rank title, the getXian amount and gold.
     * Each label is followed by a 49 x 15 value box.
     */
    private static void drawHeroStats(Canvas g, Hero hero) {
        int boxX = panelLeft + 9;
        drawInsetPanel(g, boxX, 215, 158, 48);
        String[][] labels = {{"\u7b49\u7ea7", "\u79f0\u53f7"}, {"\u4ed9\u7f18", "\u91d1\u94b1"}};
        int left = boxX + 1;
        Image valueBg = GameUtil.getCachedImageAlt("/u_14.png");
        int valueWidth = valueBg.getWidth();
        int valueHeight = valueBg.getHeight();
        String[][] values = {{"" + hero.level + "", ""},
                {"" + GameData.party.getXian(), "" + GameData.party.getGold()}};
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                // Cells are 78 px apart across and 17 px apart down, from y 224.
                int cellX = left + col * 78;
                int cellY = row * 17 + 224;
                g.setColor(2503180);
                painter.drawTextSpaced(g, labels[row][col], cellX + 1, cellY + 1, 0, true, false, 0);
                painter.drawStrokedBorders(g, cellX + 25 + 2, cellY - 3 + 3, 49, 15, innerColors, true);
                // The title cell shows rankTitle as text; the other cells draw their numbers in
                // digit font 5 over /u_14.png.
                if (row == 0 && col == 1) {
                    g.setColor(10305538);
                    String title = rankTitle(hero);
                    painter.drawTextSpaced(g, title, cellX + 25 + 2 + 10, cellY - 3 + 3 + 2, 0, true, false,
                            3);
                } else {
                    painter.drawImage(valueBg, 0, cellX + 25 + 2 + (49 - valueWidth) / 2,
                            cellY - 3 + 3 + (15 - valueHeight) / 2);
                    String value = values[row][col];
                    int valueX = cellX + 25 + 2 + (49 - valueWidth) / 2;
                    drawTextAt(g, (byte) 5, -1, value, valueWidth / 2 + valueX, (15 - valueHeight) / 2 + (cellY - 3 + 3),
                            (byte) 2);
                }
            }
        }
    }

    /**
     * Draws a skill list of up to three rows, its scroll track and a scrolling text box. For codeC
     * 0 skills it also shows the cost against what the hero has.
     */
    public static void drawSkillPanel(Canvas g, Hero hero, CombatStats[] skills, String text, int first, int selected,
            int tick) {
        int left = panelLeft;
        // (176 - 116) / 2 = 30, so the box is at x 122.
        int boxX = (panelWidth - 116) / 2 + left;
        int count = skills.length;
        UiScreen.drawBox(g, boxX, 100, 116, 160, true, 13354921);
        Image border = GameUtil.getCachedImageAlt("/u_34.png");
        int tileWidth = border.getWidth();
        int tileHeight = border.getHeight();
        drawTiledImage(g, border, boxX, 100, 116, tileHeight);
        // The bottom border is the same strip flipped vertically, ending at y 260.
        int bottomY = 260 - tileHeight;
        int flip = UiScreen.encodeFlags(false, true);
        int columns;
        if (116 % tileWidth == 0) {
            columns = 116 / tileWidth;
        } else {
            // The last column is cut to fit: a 50-px tile gives 3 columns, the last one 116 - 100
            // = 16 px wide.
            columns = 116 / tileWidth + 1;
        }
        int rows;
        // rows works out to 1 and partHeight to tileHeight, so exactly one strip height is drawn.
        if (tileHeight % tileHeight == 0) {
            rows = tileHeight / tileHeight;
        } else {
            rows = tileHeight / tileHeight + 1;
        }
        for (int row = 0; row < rows; row++) {
            int partHeight = (row + 1) * tileHeight >= tileHeight ? tileHeight - (rows * tileHeight - tileHeight)
                    : tileHeight;
            int partWidth = tileWidth;
            for (int col = 0; col < columns; col++) {
                if (col == columns - 1) {
                    partWidth = 116 - (columns - 1) * tileWidth;
                }
                painter.drawImageClipped(border, 0, 0, partWidth, partHeight, flip, boxX + col * tileWidth,
                        bottomY + row * tileHeight, 0);
            }
        }
        if (selected >= 0 && selected < count) {
            // Rows read skills[first + row], so first + min(3, count) must not pass count.
            int visible = Math.min(3, count);
            Image marker = GameUtil.getCachedImageAlt("/u_9.png");
            int rowX = boxX + 5;
            for (int row = 0; row < visible; row++) {
                int rowY = row * 25 + 135;
                UiScreen.drawInsetFrame(g, rowX, rowY, 96, 23, 1187113, true);
                if (first + row == selected) {
                    painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 1,
                            rowY + 23 - marker.getHeight() + 1);
                    painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 96 - marker.getWidth() + 1,
                            rowY + 23 - marker.getHeight() + 1);
                    g.setColor(16747898);
                } else {
                    g.setColor(14805959);
                }
                String name = skills[first + row].label;
                rowY += 11;
                painter.drawTextSpaced(g, name, rowX + 48, rowY + 2, UiScreen.centerAnchor, true, false, 0);
            }
            drawScrollTrack(g, selected, count, rowX + 100, 135, 71);
            int textBoxX = boxX + 6;
            UiScreen.drawInsetFrame(g, textBoxX, 212, 104, 32, 11512455, true);
            drawScrollingText(g, tick * 2, text, textBoxX + 4, 213, 96, 28, new int[]{1187113, 1187113});
            CombatStats skill = skills[selected];
            // codeC 0 costs codeE percent of maxEnergy plus boostB, and other values cost codeF
            // percent of maxRage plus boostC. For example, maxEnergy 200, codeE 10 and boostB 5
            // give 25.
            int cost = skill.codeC == 0 ? hero.maxEnergy * skill.codeE / 100 + skill.boostB
                    : hero.maxRage * skill.codeF / 100 + skill.boostC;
            int available = skill.codeC == 0 ? hero.energy : hero.rage;
            if (skill.codeC == 0) {
                Image icon = GameUtil.getCachedImageAlt("/u_37.png");
                painter.drawImage(icon, 0, boxX + 15, 116);
                // The cost and slash end at boxX + 79 and the available amount starts there, so
                // together they read as cost/available.
                drawTextAt(g, (byte) 5, 0, cost + "/", boxX + 54 + 25, 120, (byte) 1);
                drawNumberAt(g, (byte) 5, 0, available, boxX + 54 + 25, 120, (byte) 0);
            }
        }
    }

    /**
     * Draws a centred 160 x 80 dialog: title, value/max in a box with arrows that show when value
     * is above 0 or below max, and the price beside a coin.
     */
    public static void drawProgressDialog(Canvas g, String title, int value, int max, int price) {
        painter.drawBevelFrames(g, 100, 140, 160, 80, insetColors);
        painter.drawOutlinedText(g, title, 180, 158, UiScreen.centerAnchor, defaultTextColors);
        drawValueBox(g, 154, 174, 50, 13, "" + value + "/" + max);
        drawScrollBar(g, 140, 174, 78, 0, true, value, max, 0);
        Image coin = GameUtil.getCachedImageAlt("/u_41.png");
        painter.drawImage(coin, 0, 134, 191);
        drawValueBox(g, 154, 194, 50, 13, "" + price);
    }

    /**
     * Draws the shared hint panel at y 214, below the main frame, and scrolls the text in a 136-px
     * column inside it.
     */
    private static void drawHintText(Canvas g, String text, int x, int y, int width, int tick) {
        int boxX = panelLeft + 9;
        drawInsetPanel(g, boxX, 214, 158, 48);
        GameUtil.wrapText(text, '|', 136, true);
        drawScrollingText(g, tick, text, boxX + 11, 218, 136, 42, new int[]{2503180, 2503180});
    }

    /**
     * Draws a fixed 108 x 30 label tab at (0, 266), with the corner image at its top-left and,
     * flipped both ways, at its bottom-right. Text is centred at (54, 281).
     */
    public static void drawLabelTab(Canvas g, String text, int x, int y, int width, int height, int tick) {
        painter.drawBorderFrames(g, 0, 266, 108, 30, true, tabColors);
        Image corner = GameUtil.getCachedImageAlt("/ui_1.png");
        int cornerWidth = corner.getWidth();
        int cornerHeight = corner.getHeight();
        painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, UiScreen.encodeFlags(false, false), 0, 266, 0);
        painter.drawImageClipped(corner, 0, 0, cornerWidth, cornerHeight, UiScreen.encodeFlags(true, true),
                108 - cornerWidth, 296 - cornerHeight, 0);
        g.setColor(801828);
        UiScreen.drawAlignedString(g, text, 54, 281, UiScreen.centerAnchor);
    }

    /**
     * Draws nothing unless visible; the note box is 70 x 88 at x, y 106, with text inset 3 px.
     */
    public static void drawSideNote(Canvas g, String text, int x, int y, int width, int height, int tick,
            boolean visible) {
        if (visible) {
            drawInsetBox(g, -866022313, x, 106, 70, 88, true);
            drawScrollingText(g, tick, text, x + 3, 109, 64, 82, new int[]{14805959, 14805959});
        }
    }

    /**
     * Active tabs use /u_7.png and defaultTextColors, inactive ones /u_6.png and the one-entry
     * noColor palette; the label is centred on the image.
     */
    private static void drawTab(Canvas g, String label, int x, int y, boolean active) {
        Image tab;
        if (active) {
            tab = GameUtil.getCachedImageAlt("/u_7.png");
        } else {
            tab = GameUtil.getCachedImageAlt("/u_6.png");
        }
        g.drawImage(tab, x, y, 0);
        int tabWidth = tab.getWidth();
        int tabHeight = tab.getHeight();
        painter.drawTextWithShadow(g, label, x + tabWidth / 2, y + tabHeight / 2, UiScreen.centerAnchor,
                active ? defaultTextColors : noColor, true);
    }

    /**
     * Draws a titled list of save slots, one row per name, with previews for filled slots. empty,
     * details and, if given, previews must be at least as long as names.
     */
    public static void drawSaveSlots(Canvas g, String title, int selected, boolean[] empty, Image[] previews,
            String[] names, String[] details) {
        int boxX = panelLeft + (panelWidth - 160) / 2;
        int rowX = boxX + 16;
        // Rows are the preview size plus a 2-px border and sit 8 px apart, from y 138.
        int previewWidth = GameData.previewWidth + 2;
        int rowHeight = GameData.previewHeight + 2;
        int rowStep = rowHeight + 8;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        drawFrame(g, (byte) 4, true);
        drawInsetPanel(g, boxX, 102, 160, 24);
        painter.drawTextWithShadow(g, title, boxX + 80, 114, UiScreen.centerAnchor, titleColors, true);
        drawInsetPanel(g, boxX, 130, 160, 128);
        for (int i = 0; i < names.length; i++) {
            int rowY = rowStep * i + 138;
            int[] rowColor = new int[1];
            if (i == selected) {
                rowColor[0] = buttonColors[1];
            } else {
                rowColor[0] = buttonColors[0];
            }
            painter.drawStrokedBorders(g, rowX, rowY, 128, rowHeight, rowColor, true);
            // An empty slot shows only its detail text, centred. A filled one shows the preview,
            // the name (font 6 when selected, 5 otherwise) and the detail lower down.
            if (empty[i]) {
                if (i == selected) {
                    g.setColor(16777215);
                } else {
                    g.setColor(2503180);
                }
                String detail = details[i];
                int detailY = rowHeight / 2 + rowY - 6;
                painter.drawTextSpaced(g, detail, rowX + 64, detailY, UiScreen.topCenterAnchor, false, false, 0);
            } else {
                if (previews != null && previews[i] != null) {
                    g.drawImage(previews[i], rowX + 1, rowY + 1, 0);
                    UiScreen.drawInsetBorder(g, rowX, rowY, previewWidth, rowHeight, rowBgColors[0]);
                }
                if (i == selected) {
                    g.setColor(16777215);
                    drawTextAt(g, (byte) 6, 0, names[i], rowX + 64, rowY + 22 + 3, (byte) 2);
                } else {
                    g.setColor(2503180);
                    drawTextAt(g, (byte) 5, 0, names[i], rowX + 64, rowY + 22, (byte) 2);
                }
                String detail = details[i];
                int middleY = rowHeight / 2 + rowY;
                int detailY = middleY - UiScreen.rowHeight + 10 - 6 + 3;
                painter.drawTextSpaced(g, detail, rowX + 64, detailY, UiScreen.topCenterAnchor, false, false, 0);
            }
            if (i == selected) {
                painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 1,
                        rowY + rowHeight - marker.getHeight() + 1);
                painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 128 - marker.getWidth() + 1,
                        rowY + rowHeight - marker.getHeight() + 1);
            }
        }
    }

    // Labels below 10 are text buttons, the others are icons from /u_02.png
    private static void drawFrameBox(Canvas g, boolean left, int x, int y, byte label) {
        if (label != -1) {
            int isText;
            if (label < 10) {
                isText = 1;
            } else {
                isText = 0;
            }
            // Text boxes are 32 x 16 and icons 15 x 15. y is the bottom edge, and with left false,
            // x is the right edge.
            int boxWidth = isText != 0 ? 32 : 15;
            int boxHeight = isText != 0 ? 16 : 15;
            if (!left) {
                x -= boxWidth;
            }
            int top = y - boxHeight;
            if (isText != 0) {
                painter.drawBorderFrames(g, x, top, 32, 16, true, labelColors);
                // Label 6 gets a red second color in its text colors; the others get 0.
                if (label == 6) {
                    String text = buttonLabels[label];
                    painter.drawTextWithShadow(g, text, x + 2, top + 1, UiScreen.textAnchor,
                            new int[]{16777215, 16711680}, true);
                } else {
                    String text = buttonLabels[label];
                    painter.drawTextWithShadow(g, text, x + 2, top + 1, UiScreen.textAnchor, new int[]{16777215, 0},
                            true);
                }
            } else {
                Image icons = GameUtil.getCachedImageAlt("/u_02.png");
                // Icon rows are 15 px tall, so label 12 reads row 2.
                painter.drawImageClipped(icons, 0, (label - 10) * 15, 15, 15, UiScreen.encodeFlags(false, false), x, top,
                        0);
            }
        }
    }

    /**
     * Draws a centred menu with one 13-px row per option, 15 px apart. With 4 options the box is 4
     * * 15 - 8 + 14 = 66 px tall at y (168 - 66) / 2 + 98 = 149, x 126, 108 wide.
     */
    public static void drawOptionMenu(Canvas g, byte[] options, String[] labels, int first, int selected) {
        int boxX = panelLeft + 34;
        int boxWidth = panelWidth - 68;
        int rowX = boxX + 10;
        int rowWidth = boxWidth - 20;
        int boxHeight = options.length * 15 - 8 + 14;
        int boxY = (168 - boxHeight) / 2 + 96 + 2;
        int listY = boxY + 4;
        painter.drawBevelFrames(g, boxX, boxY, boxWidth, boxHeight, frameColorsA);
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        int markerHeight = marker.getHeight();
        int markerWidth = marker.getWidth();
        for (int i = 0; i < options.length; i++) {
            // Rows compare first + i with selected, while the label comes from labels[options[i]].
            int index = first + i;
            byte state;
            if (index == selected) {
                state = stateSelected;
            } else {
                state = stateNormal;
            }
            int rowY = listY + i * 15;
            String label = labels[options[i]];
            int[] rowColor = {buttonColors[state]};
            painter.drawStrokedBorders(g, rowX, rowY, rowWidth, 13, rowColor, true);
            // A null label leaves its row blank.
            if (label != null) {
                g.setColor(optionTextColors[state]);
                int labelX = rowX + rowWidth / 2;
                painter.drawText(g, label, labelX, rowY + 6, UiScreen.centerAnchor);
            }
            if (index == selected) {
                painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 1,
                        i * 15 + listY + 13 - markerHeight + 1);
                painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + rowWidth - markerWidth + 1,
                        i * 15 + listY + 13 - markerHeight + 1);
            }
        }
    }

    /**
     * Draws the current map's name, a heading, and up to four drop names from cursor[0], with
     * cursor[1] as the selected one. GameData.scene must be non-null.
     */
    public static void drawDropList(Canvas g, int[] cursor, CombatStats[] drops) {
        int middleX = panelLeft + panelWidth / 2;
        g.setColor(7780196);
        String mapName = GameData.scene.mapName;
        UiScreen.drawAlignedString(g, mapName, middleX, 108, UiScreen.centerAnchor);
        UiScreen.drawAlignedString(g, "\u602a\u7269\u6389\u843d", panelLeft + 15, 122, 0);
        drawInsetPanel(g, panelLeft + (panelWidth - 150) / 2, 144, 150, 110);
        int left = panelLeft;
        int rowX = (panelWidth - 130) / 2 + left;
        Image marker = GameUtil.getCachedImageAlt("/u_9.png");
        int markerWidth = marker.getWidth();
        int markerHeight = marker.getHeight();
        for (int row = 0; row < 4; row++) {
            int index = cursor[0] + row;
            if (index < drops.length) {
                int rowColor = index == cursor[1] ? buttonColors[1] : buttonColors[0];
                int rowTextColor = index == cursor[1] ? 14805959 : 2437385;
                UiScreen.drawInsetFrame(g, rowX, row * 24 + 152, 130, 20, rowColor, true);
                g.setColor(rowTextColor);
                String dropName = drops[index].label;
                UiScreen.drawAlignedString(g, dropName, rowX + 65, row * 24 + 152 + 10, UiScreen.centerAnchor);
                if (index == cursor[1]) {
                    painter.drawImage(marker, UiScreen.encodeFlags(false, false), rowX - 1,
                            row * 24 + 152 + 20 - markerHeight + 1);
                    painter.drawImage(marker, UiScreen.encodeFlags(true, false), rowX + 130 - markerWidth + 1,
                            row * 24 + 152 + 20 - markerHeight + 1);
                }
            }
        }
    }

    /**
     * Stacks tabs vertically at panelLeft + 9, one tab height + 2 apart, from y 102. The frame at
     * panelX goes down after the inactive tabs, and the active tab is drawn last, 2 px further
     * left.
     */
    private static void drawTabButtons(Canvas g, String[] labels, int selected, int panelX, int y, int width,
            int height) {
        int tabX = panelLeft + 9;
        int tabStep = GameUtil.getCachedImageAlt("/u_6.png").getHeight() + 2;
        for (int i = 0; i < labels.length; i++) {
            if (i != selected) {
                drawTab(g, labels[i], tabX, tabStep * i + 102, false);
            }
        }
        painter.drawBorderFrames(g, panelX, 102, 117, 108, true, cardColors);
        drawTab(g, labels[selected], tabX - 2, selected * tabStep + 102, true);
    }

    // Fills the area by repeating one region of the image; the last row and column are cut to fit
    private static void drawTiledRegion(Image image, int x, int y, int width, int height, int transform, int srcX,
            int srcY, int tileWidth, int tileHeight) {
        int columns;
        // Counts round up: width 44 with 10-px tiles gives 5 columns.
        if (width % tileWidth == 0) {
            columns = width / tileWidth;
        } else {
            columns = width / tileWidth + 1;
        }
        int rows;
        if (height % tileHeight == 0) {
            rows = height / tileHeight;
        } else {
            rows = height / tileHeight + 1;
        }
        for (int row = 0; row < rows; row++) {
            // Only the last row is cut: height 44 with 10-px tiles gives rows of 10, 10, 10, 10
            // and 10 - (50 - 44) = 4 px.
            int partHeight = (row + 1) * tileHeight >= height ? tileHeight - (rows * tileHeight - height) : tileHeight;
            int partWidth = tileWidth;
            for (int col = 0; col < columns; col++) {
                if (col == columns - 1) {
                    partWidth = width - (columns - 1) * tileWidth;
                }
                // Every piece is read from srcX, srcY, so a cut piece shows the top-left part of
                // the tile.
                painter.drawImageClipped(image, srcX, srcY, partWidth, partHeight, transform, x + col * tileWidth,
                        y + row * tileHeight, 0);
            }
        }
    }

    /**
     * Only the first call allocates and scatters the 20 pieces; later calls just switch the flag
     * and keep the positions.
     */
    public static void enableFalling(boolean on) {
        UiRenderer.fallingOn = on;
        if (fallingPieces == null) {
            fallingPieces = new int[20][4];
            for (int i = 0; i < fallingPieces.length; i++) {
                resetFallingPiece(i);
            }
        }
    }

    /**
     * x comes from randomRange(0, 720), twice the screen width, and y from randomRange(0, -360).
     * Every piece gets the same step of -7 in x and 10 in y, which drawFalling also uses as the
     * streak's length.
     */
    private static void resetFallingPiece(int i) {
        fallingPieces[i][1] = GameUtil.randomRange(0, -360);
        fallingPieces[i][0] = GameUtil.randomRange(0, 720);
        fallingPieces[i][2] = -7;
        fallingPieces[i][3] = 10;
    }

    /**
     * Draws the battle backdrop for one frame, a black screen when paused, or a flash fill while
     * flashTimer runs. Battle sprites advance in every case.
     */
    public static void drawScene(Canvas g) {
        if (paused) {
            UiScreen.drawBox(g, 0, 0, 360, 360, true, 0);
        } else if (flashTimer <= 0) {
            UiScreen.drawBox(g, 0, 0, 360, 360, true, Battle.bgColor);
            int offsetX;
            int offsetY;
            // frameCounter goes down only on frames that reach this branch.
            if (--frameCounter > 0) {
                if (shakeX) {
                    // Even counts shift +3 and odd ones -3, so the backdrop jumps 6 px between
                    // frames.
                    if ((frameCounter & 1) == 0) {
                        offsetX = 3;
                    } else {
                        offsetX = -3;
                    }
                    offsetX += 0;
                } else {
                    offsetX = 0;
                }
                if (shakeY) {
                    if ((frameCounter & 1) == 0) {
                        offsetY = 3;
                    } else {
                        offsetY = -3;
                    }
                    offsetY += 0;
                } else {
                    offsetY = 0;
                }
            } else {
                offsetY = 0;
                offsetX = 0;
            }
            Image background = Battle.background;
            int tileWidth = background.getWidth();
            // The first tile is angleX / tileWidth, one lower when angleX is negative, so the
            // leftmost tile starts at or left of x 0. With angleX 130 and 100-px tiles, tiles 1 to
            // 4 are drawn at x -30, 70, 170 and 270.
            int tile = Battle.angleX / tileWidth - (Battle.angleX < 0 ? 1 : 0);
            int lastTile = (Battle.angleX + 360) / tileWidth;
            int endTile = lastTile + ((Battle.angleX + 360) % tileWidth == 0 ? 0 : 1);
            // The backdrop's y follows angleY plus any vertical shake.
            int tileY = offsetY + Battle.angleY - 0;
            for (; tile < endTile; tile++) {
                g.drawImage(background, tile * tileWidth - Battle.angleX + offsetX, tileY, 0);
            }
            // The map title strip is drawn over the backdrop, but not while paused or flashing.
            drawMapTitle(g);
        }
        if (flashTimer > 0) {
            // flashTimer is counted down before the test, so flashTimer 6 draws black, black,
            // flashColor, black, black, flashColor over six frames.
            int color = --flashTimer % 3 == 0 ? flashColor : 0;
            UiScreen.drawBox(g, 0, 0, 360, 360, true, color);
        }
        // Battle.instance must exist even while paused.
        Battle.instance.battleSprites.advanceFrame();
    }

    /**
     * Clears the screen, draws the back button, then centres /cg<index>.png at y 38. The picture
     * is drawn last, so it can cover the button.
     */
    public static void drawCg(Canvas g, int index) {
        Image picture = GameUtil.getCachedImageAlt("/cg" + index + ".png");
        int width = picture.getWidth();
        UiScreen.drawBox(g, 0, 0, 360, 360, true, 0);
        drawBackButton(g);
        g.drawImage(picture, (360 - width) / 2 + 0, 38, 0);
    }

    public static void drawInsetBorderBox(Canvas g, int x, int y, int width, int height) {
        painter.drawStrokedBorders(g, x, y, width, height, insetColors, true);
    }

    /**
     * Draws a 4-px track with end caps taken from the left 6-px column of /u_10.png, the bottom
     * cap flipped. The thumb comes from the column at x 6.
     */
    private static void drawScrollTrack(Canvas g, int position, int count, int x, int y, int height) {
        Image bar = GameUtil.getCachedImageAlt("/u_10.png");
        int barHeight = bar.getHeight();
        painter.drawBorderFrames(g, x + 1, y + 2, 4, height - 4, true, new int[]{5218876, 7780196});
        painter.drawImageClipped(bar, 0, 0, 6, barHeight, UiScreen.encodeFlags(false, false), x, y, 0);
        painter.drawImageClipped(bar, 0, 0, 6, barHeight, UiScreen.encodeFlags(false, true), x, y + height - barHeight, 0);
        if (count > 1) {
            int clamped = GameUtil.clamp(position, 0, count - 1);
            int thumbHeight = bar.getHeight();
            // The thumb moves over height - 4 - thumb height px in count - 1 steps: height 92, a
            // 7-px thumb, count 5 and position 2 put it 2 + 2 * 81 / 4 = 42 px down. A count of 0
            // or 1 draws no thumb.
            int thumbY = y + 2 + clamped * (height - 4 - thumbHeight) / (count - 1);
            painter.drawImageClipped(bar, 6, 0, 6, thumbHeight, UiScreen.encodeFlags(false, false), x, thumbY, 0);
        }
    }

    // Draws text char by char with wrapping; '|' breaks the line, '#RRGGBB' sets the color, '@' resets it
    private static void drawText(Canvas g, int x, int y, int width, String text, boolean vertical) {
        // Starts in textColor. If the text set a color without a later '@', that color stays after
        // the call, so the next call also starts with it.
        g.setColor(textColor);
        int clipX;
        // Without an active clip rectangle, the full 360 x 360 screen counts as visible.
        if (UiScreen.clipWidth > 0) {
            clipX = UiScreen.clipX;
        } else {
            clipX = 0;
        }
        int clipY;
        if (UiScreen.clipHeight > 0) {
            clipY = UiScreen.clipY;
        } else {
            clipY = 0;
        }
        int clipWidth;
        if (UiScreen.clipWidth > 0) {
            clipWidth = UiScreen.clipWidth;
        } else {
            clipWidth = 360;
        }
        int clipHeight;
        if (UiScreen.clipHeight > 0) {
            clipHeight = UiScreen.clipHeight;
        } else {
            clipHeight = 360;
        }
        int lineOffset = 0;
        int charOffset = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '|') {
                lineOffset = UiScreen.lineHeight + lineOffset;
                charOffset = 0;
            } else if (ch == '#') {
                // '#' must be followed by six hex digits, which are skipped once parsed.
                textColor = Integer.parseInt(text.substring(i + 1, i + 7), 16);
                g.setColor(textColor);
                i += 6;
            } else if (ch == '@') {
                textColor = 604705;
                g.setColor(textColor);
            } else {
                if (charOffset > 0) {
                    // A character that would pass width starts a new line and is read again. The
                    // first character on a line is drawn even if it is too wide.
                    if (UiScreen.smallFont.charWidth(ch) + charOffset > width) {
                        lineOffset = UiScreen.lineHeight + lineOffset;
                        charOffset = 0;
                        i--;
                        continue;
                    }
                }
                int drawX;
                int drawY;
                if (0 != 0) {
                    drawX = x + lineOffset;
                    drawY = y + charOffset;
                } else {
                    drawX = x + charOffset;
                    drawY = y + lineOffset;
                }
                int top = drawY - UiScreen.rowHeight / 2;
                int right = UiScreen.charSpacing + drawX;
                // Characters whose box misses the clip rectangle are not drawn but still advance
                // the pen.
                if (UiScreen.intersects(clipX, clipY, clipWidth, clipHeight, drawX, top, right,
                        UiScreen.rowHeight * 2 + drawY)) {
                    painter.drawChar(g, ch, drawX, drawY, UiScreen.leftCenterAnchor, false);
                }
                charOffset = UiScreen.smallFont.charWidth(ch) + charOffset;
            }
        }
    }

    /**
     * Draws a fixed 110 x 105 box at (125, 99) and a grid with counts, scroll track and tips
     * turned on.
     */
    public static void drawItemDetail(Canvas g, int firstRow, int selected, CombatStats[] items, int rows, int cols, int tick,
            boolean focused) {
        UiScreen.drawInsetFrame(g, 125, 99, 110, 105, 8496250, true);
        UiScreen.drawBox(g, 126, 100, 108, 103, true, 11980173);
        drawItemGridCore(g, 133, 105, items, true, firstRow, selected, true, 2, rows, cols, 22, 22, tick, (byte) 0,
                true, true, false);
    }

    public static void drawStatusBar(Canvas g, Combatant unit) {
        drawTiledStrip(g, 0, 306, 360, (byte) 1);
        Image panel = GameUtil.getCachedImageAlt("/u_22.png");
        // The panel image sits 13 px above the bottom, at y 360 - height - 13.
        painter.drawImage(panel, 0, 0, 360 - panel.getHeight() - 13);
        if (unit instanceof Monster) {
            // Monsters get the single /u_53.png portrait, only an hp bar, and a 10-px lower
            // offset. Heroes pick their portrait from a three-wide strip by unitKind and also get
            // mp and rage.
            Image portrait = GameUtil.getCachedImageAlt("/u_53.png");
            painter.drawImageClipped(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, 0,
                    360 - portrait.getHeight(), 0);
        } else {
            Image portraits = GameUtil.getCachedImageAlt("/u_38.png");
            int portraitWidth = portraits.getWidth() / 3;
            int portraitHeight = portraits.getHeight();
            painter.drawImageClipped(portraits, unit.unitKind * portraitWidth, 0, portraitWidth, portraitHeight, 0, 0,
                    360 - portraitHeight, 0);
        }
        Image barFrame = GameUtil.getCachedImageAlt("/u_20.png");
        Image barIcons = GameUtil.getCachedImageAlt("/u_23.png");
        Image bars = GameUtil.getCachedImageAlt("/u_21.png");
        int frameHeight = barFrame.getHeight();
        // /u_23.png holds two icons stacked (hp in row 0, energy in row 1), and /u_21.png holds
        // three bars (empty, hp, energy).
        int iconHeight = barIcons.getHeight() / 2;
        int iconWidth = barIcons.getWidth();
        int barHeight = bars.getHeight() / 3;
        int barWidth = bars.getWidth();
        int offsetY;
        if (unit instanceof Monster) {
            offsetY = 10;
        } else {
            offsetY = 0;
        }
        painter.drawImage(barFrame, 0, 100, offsetY + 318);
        painter.drawImageClipped(barIcons, 0, 0, iconWidth, iconHeight, 0, 108, offsetY + 321, 0);
        drawDigitRow((byte) 5, 0, GameMenu.encodeText(unit.currentHp + "/" + unit.maxHp), 140, offsetY + 321, (byte) 0);
        painter.drawImageClipped(bars, 0, 0, barWidth, barHeight, 0, 136, offsetY + 328, 0);
        // The hp fill width is currentHp * barWidth / maxHp, so maxHp must not be 0.
        painter.drawImageClipped(bars, 0, barHeight, unit.currentHp * barWidth / unit.maxHp, barHeight, 0, 136, offsetY + 328, 0);
        if (!(unit instanceof Monster)) {
            painter.drawImage(barFrame, 0, 100, frameHeight + 318 + 2);
            painter.drawImageClipped(barIcons, 0, iconHeight, iconWidth, iconHeight, 0, 108, frameHeight + 318 + 3 + 2, 0);
            drawDigitRow((byte) 5, 0, GameMenu.encodeText(unit.energy + "/" + unit.maxEnergy), 140, frameHeight + 321 + 2,
                    (byte) 0);
            painter.drawImageClipped(bars, 0, 0, barWidth, barHeight, 0, 136, frameHeight + 328 + 2, 0);
            painter.drawImageClipped(bars, 0, barHeight * 2, unit.energy * barWidth / unit.maxEnergy, barHeight, 0, 136,
                    frameHeight + 328 + 2, 0);
            Image rageGauge = GameUtil.getCachedImageAlt("/u_47.png");
            int gaugeWidth = rageGauge.getWidth() / 2;
            int gaugeHeight = rageGauge.getHeight();
            painter.drawImageClipped(rageGauge, 0, 0, gaugeWidth, gaugeHeight, 0, 360 - gaugeWidth - 5, 31, 0);
            // The rage gauge fills from the bottom: rage * gaugeHeight / maxRage px are copied
            // from the bottom of the image's right half. Rage 30 of 100 on a 60-px gauge fills 18
            // px, ending at y 91.
            painter.drawImageClipped(rageGauge, gaugeWidth, gaugeHeight - unit.rage * gaugeHeight / unit.maxRage,
                    gaugeWidth, unit.rage * gaugeHeight / unit.maxRage, 0, 360 - gaugeWidth - 5,
                    gaugeHeight + 31 - gaugeHeight * unit.rage / unit.maxRage, 0);
        }
    }

    /**
     * Only the first call allocates the 120 dots: x from randomUpTo(360), y from randomUpTo(-360),
     * dx from randomRange(-2, 2), dy from randomRange(1, 2), and a diameter of randomUpTo(2) + 1.
     * Later calls only switch glowOn.
     */
    public static void enableGlow(boolean on) {
        UiRenderer.glowOn = on;
        if (glowDots == null) {
            glowDots = new int[120][5];
            for (int i = 0; i < glowDots.length; i++) {
                glowDots[i][1] = GameUtil.randomUpTo(-360);
                glowDots[i][0] = GameUtil.randomUpTo(360);
                glowDots[i][2] = GameUtil.randomRange(-2, 2);
                glowDots[i][3] = GameUtil.randomRange(1, 2);
                glowDots[i][4] = GameUtil.randomUpTo(2) + 1;
            }
        }
    }

    /**
     * One battle frame: the backdrop, the units in their drawing order, then the status bar. A
     * monster that a menu marks (acting, under the target cursor) gets its own bar; otherwise the
     * party's bar shows, with the marked hero, or the first, as the active slot.
     */
    public static void drawBackground(Canvas g) {
        drawScene(g);
        // Units are sorted before the scan, so the marked unit is chosen in the sorted order.
        Battle.instance.sortUnits();
        Combatant marked = Battle.instance.playerArmy.units[0];
        // Scanning from the end means the lowest-index acting unit is the one kept.
        for (int i = Battle.instance.units.length - 1; i >= 0; i--) {
            if (Battle.instance.units[i].acting) {
                marked = Battle.instance.units[i];
            }
        }
        if (marked instanceof Monster) {
            drawStatus(g, marked);
        } else {
            drawPartyStatus(g, marked, 0);
        }
    }

    public static void drawPanelDefault(Canvas g) {
        drawMapScene(g, GameData.scene, true);
    }

    /**
     * Fills the panel, puts /u_8.png in all four corners (mirrored for the other three), and draws
     * two 1-px lines between the corners, 2 px inside the top and 3 px inside the bottom.
     */
    private static void drawInsetPanel(Canvas g, int x, int y, int width, int height) {
        painter.drawStrokedBorders(g, x, y, width, height, panelFillColors, true);
        Image corner = GameUtil.getCachedImageAlt("/u_8.png");
        int cornerWidth = corner.getWidth();
        int cornerHeight = corner.getHeight();
        painter.drawImage(corner, UiScreen.encodeFlags(false, false), x, y);
        painter.drawImage(corner, UiScreen.encodeFlags(true, false), x + width - cornerWidth, y);
        painter.drawImage(corner, UiScreen.encodeFlags(false, true), x, y + height - cornerHeight);
        painter.drawImage(corner, UiScreen.encodeFlags(true, true), x + width - cornerWidth, y + height - cornerHeight);
        UiScreen.drawLine(g, x + cornerWidth, y + 2, x + width - cornerWidth, y + 2, innerColors[0]);
        UiScreen.drawLine(g, x + cornerWidth, y + height - 3, x + width - cornerWidth, y + height - 3, innerColors[0]);
    }

    /**
     * Puts spark i at an x from randomRange over the width-px band centred on the screen, 9 px in
     * from each side (109 to 251 for width 160), and a y from randomRange(210, 360). Each spark
     * rises 4 px per frame.
     */
    private static void resetSpark(int i, int width) {
        sparkDots[i][0] = GameUtil.randomRange((360 - width) / 2 + 9, (360 - width) / 2 + width - 9);
        sparkDots[i][1] = GameUtil.randomRange(210, 360);
        sparkDots[i][2] = 0;
        sparkDots[i][3] = -4;
        sparkDots[i][4] = GameUtil.randomUpTo(2);
    }

    /**
     * Draws the top strip and, when Battle.caption is non-empty, centres the caption at (180, 9).
     */
    public static void drawMapTitle(Canvas g) {
        drawTiledStrip(g, 0, 0, 360, (byte) 0);
        if (Battle.caption != null && Battle.caption.length() > 0) {
            g.setColor(headerColors[0]);
            String title = Battle.caption;
            UiScreen.drawAlignedString(g, title, 180, 9, UiScreen.centerAnchor);
        }
    }

    public static void drawWeather(Canvas g) {
        // GameData.scene must be non-null whenever any of the four flags is on. flashOn and
        // ringOn only open this block; nothing here draws for them.
        if (glowOn || fallingOn || flashOn || ringOn) {
            g.setColor(15132390);
            if (fallingOn) {
                drawFalling(g);
            }
            if (glowOn) {
                for (int i = 0; i < glowDots.length; i++) {
                    // Each dot moves by its own dx plus the change in the scene's cameraX since the
                    // last frame, in the opposite direction, so dots keep their place in the scene
                    // while it scrolls.
                    glowDots[i][0] += glowDots[i][2] + (lastCameraX - GameData.scene.cameraX);
                    glowDots[i][1] += glowDots[i][3];
                    // Java's % keeps the sign, so the values stay within -359 to 359, and dots
                    // still at negative y stay off screen until they come down into view.
                    glowDots[i][0] = glowDots[i][0] % 360;
                    glowDots[i][1] = glowDots[i][1] % 360;
                    g.drawArc(glowDots[i][0], glowDots[i][1], glowDots[i][4], glowDots[i][4], 0, 360);
                }
            }
            // Updated after both effects move, so falling pieces and glow dots use the same
            // previous camera position.
            lastCameraX = GameData.scene.cameraX;
        }
    }

    /**
     * Draws the cover image, then the label for menu entry options[index], taken from a strip with
     * one row per GameMenu.menuItems entry, with an arrow on each side. Frames 0 to 3 give bounce
     * 1, 2, 1, 0; the left arrow moves right by bounce and the mirrored right arrow moves left by
     * it.
     */
    public static void drawCover(byte[] options, int index, int frame) {
        Image cover = GameUtil.getCachedImageAlt("/fengmian.png");
        int coverX = (360 - cover.getWidth()) / 2 + 0;
        Image labels = GameUtil.getCachedImageAlt("/u_54.png");
        Image arrow = GameUtil.getCachedImageAlt("/u_55.png");
        int labelWidth = labels.getWidth();
        int labelHeight = labels.getHeight() / GameMenu.menuItems.length;
        int bounce;
        if (frame == 0) {
            bounce = 1;
        } else if (frame == 1) {
            bounce = 2;
        } else if (frame == 2) {
            bounce = 1;
        } else if (frame == 3) {
            bounce = 0;
        } else {
            bounce = 0;
        }
        painter.drawImage(cover, 0, coverX, 0);
        int labelY = labelHeight * options[index];
        painter.drawImageClipped(labels, 0, labelY, labelWidth, labelHeight, 0, 180, 340, UiScreen.centerAnchor);
        int arrowWidth = arrow.getWidth();
        int arrowHeight = arrow.getHeight();
        painter.drawImageClipped(arrow, 0, 0, arrowWidth, arrowHeight, UiScreen.encodeFlags(false, false),
                180 - arrow.getWidth() - labelWidth / 2 + bounce, 360 - arrow.getHeight() - 5, 0);
        painter.drawImageClipped(arrow, 0, 0, arrowWidth, arrowHeight, UiScreen.encodeFlags(true, false),
                labelWidth / 2 + 180 - bounce, 360 - arrow.getHeight() - 5, 0);
    }

    /**
     * Moves each piece by its step, plus 2 px of extra fall, and by the camera scroll. It resets a
     * piece that falls below 360 or leaves the left edge and draws the streak from the updated
     * position either way. Needs enableFalling first and GameData.scene non-null.
     */
    public static void drawFalling(Canvas g) {
        for (int i = 0; i < fallingPieces.length; i++) {
            fallingPieces[i][0] += fallingPieces[i][2] + (lastCameraX - GameData.scene.cameraX);
            fallingPieces[i][1] += fallingPieces[i][3] + 2;
            int pieceY = fallingPieces[i][1];
            if (pieceY > 360 || fallingPieces[i][0] < 0) {
                resetFallingPiece(i);
            }
            g.drawLine(fallingPieces[i][0], fallingPieces[i][1], fallingPieces[i][0] + fallingPieces[i][2],
                    fallingPieces[i][1] + fallingPieces[i][3]);
        }
    }

    /**
     * Draws the button image in the bottom-right corner with its label centred on it.
     */
    public static void drawBackButton(Canvas g) {
        Image button = GameUtil.getCachedImageAlt("/u_4.png");
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();
        int buttonX = 360 - buttonWidth;
        int buttonY = 360 - buttonHeight;
        g.drawImage(button, buttonX, buttonY, 0);
        g.setColor(2839622);
        int textX = buttonX + buttonWidth / 2;
        int textY = buttonY + buttonHeight / 2;
        painter.drawTextSpaced(g, "\u8fd4\u56de", textX, textY, UiScreen.centerAnchor, true, false, 0);
    }

    /**
     * Releases each role sprite and nulls the array so loadRoleSprites builds it again, then
     * clears the glyph and image caches.
     */
    public static void releaseResources() {
        if (roleSprites != null) {
            for (int i = 0; i < roleSprites.length; i++) {
                roleSprites[i].release();
            }
        }
        roleSprites = null;
        UiScreen.clearGlyphCaches(0);
        GameUtil.clearImageCache();
    }

    /**
     * Moves each spark by its step, resets any that rose above y 30, and draws only those between
     * y 30 and 170. New sparks start at y 210 to 360, so they rise out of the lower screen before
     * they show. The frame column comes from sparkDots[i][4] in the three-frame /lizi.png, and
     * initSparks must run first.
     */
    public static void drawSparks(int x, int y, int tick) {
        Image particles = GameUtil.getCachedImageAlt("/lizi.png");
        int frameWidth = particles.getWidth() / 3;
        int frameHeight = particles.getHeight();
        for (int i = 0; i < sparkDots.length; i++) {
            sparkDots[i][0] = sparkDots[i][0] + sparkDots[i][2];
            sparkDots[i][1] = sparkDots[i][1] + sparkDots[i][3];
            if (sparkDots[i][1] < 30) {
                resetSpark(i, 160);
            }
            if (sparkDots[i][1] >= 30 && sparkDots[i][1] <= 170) {
                painter.drawImageClipped(particles, sparkDots[i][4] * frameWidth, 0, frameWidth, frameHeight, 0,
                        sparkDots[i][0], sparkDots[i][1], 0);
            }
        }
    }
}
