package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The game's global state, all static: the screen, the party and heroes, the current scene, the
 * script variables, the data tables and the game's counters. reloadData reads the unit, item,
 * skill and team tables; resetData reads them and starts a new game on them.
 *
 * Data packages (GameUtil.loadBlocks layout): "/d" holds the equipment, item and skill tables
 * (blocks 0..2, UnitData.loadData sections 0..2) and the enemy team table (block 3); "/u" holds
 * one unit record per block, the heroes by unitKind in blocks 0..3 and the monsters by id.
 *
 * The tables marked "content" are the game's own numbers and texts. They are not in the code, so
 * they only have the shape their readers need until the data is supplied.
 */
public final class GameData {
    private static final String TABLE_PACKAGE = "/d";
    private static final String UNIT_PACKAGE = "/u";
    /**
     * Scripts and scene records hold ids as shorts, so any non-negative short is a valid index.
     */
    private static final int ID_RANGE = 32768;
    private static final int HERO_COUNT = 4;

    // the screen, its offscreen graphics and the scene on it
    public static UiScreen uiScreen;
    public static Canvas graphics;
    public static MapScene scene;

    // the party, and the heroes by unitKind; both persist across scenes and battles
    public static PlayerParty party;
    public static Hero[] units;

    // scene change asked by setScene, taken by nextScene
    private static int nextSceneId = -1;
    private static int nextSceneX = -1;
    private static int nextSceneY = -1;
    private static boolean dirty;

    // script state
    public static int[] vars = new int[ID_RANGE];
    public static int flagBits;
    public static int chapter;
    /**
     * The story hint of the current chapter, set by script opcode 62 and told by key 7.
     */
    public static String playerName = "";
    public static int dialogFlags;
    public static int volumeLevel;
    public static boolean skipAllowed;
    /**
     * 1 once the game is left for the title; the scene then drops its shared tile buffer.
     */
    public static int endState;
    /**
     * The chest and collectible bits of each scene, 32 per scene; saveSlot is the current scene.
     */
    public static int[] slotFlags = new int[ID_RANGE];
    public static int saveSlot;
    public static int[] eventFlags = new int[0];
    public static short[] eventIds = new short[0];
    public static int[] constants = new int[0];
    public static short[] roleList = new short[0];

    // loading screen
    public static String[] loadingTips = { "" };
    public static int tipIndex;

    // statistics
    public static int battleCount;
    public static int victoryCount;
    public static int escapeCount;
    public static int retreatCount;
    public static int lastTurn;
    public static int collectedCount;
    public static int rewardCount;

    // purchase gates (billing.md 5.2): the lockpick comes with item 1, double experience
    public static boolean lockpickUnlocked = false;
    // the game's one purchase flow; its per-item counters are read from the record store once
    private static GameConfig purchases;

    // data read by reloadData
    public static byte[] enemyTeamData;
    public static int[] itemTotals = new int[0];
    public static int[] gemTotals = new int[0];
    public static int[] itemUseCounts = new int[0];
    public static int[] baseCounts = new int[0];

    // music: the first track played
    public static int[][] musicTable = { { 0 } };

    // rewards and prices (1 and 0 leave amounts as they are)
    public static int expRate = 1;
    public static int goldRate = 1;
    public static int penaltyRate = 0;
    public static int leaderShare = 0;
    public static int sellDivisor = 1;

    // heroes and levels (content)
    /**
     * The level titles run up to level 99.
     */
    public static int maxLevel = 99;
    public static int[] expTable = new int[0];
    public static short[][] levelItems = new short[HERO_COUNT][0];
    public static int[] levelFlags = new int[5];
    public static String[] levelMessages = { "", "", "", "", "" };
    public static int[] baseSpeeds = new int[HERO_COUNT];
    public static String[][] levelTitles = new String[HERO_COUNT][8];

    // battle animation hit frames (content)
    public static int[][] animHitFrames = new int[23][0];
    public static int[][][] heroHitFrames = new int[HERO_COUNT][2][0];
    public static String[] monsterSpriteNames = new String[0];
    public static int[][] monsterHitFrames = new int[0][];

    // new-game inventory and the saved tables (content)
    public static short[] defaultItemIds = new short[0];
    public static short[] defaultItemCounts = new short[0];
    public static short[] defaultGemIds = new short[0];
    public static short[] defaultGemCounts = new short[0];
    public static short[] defaultFlags = { 0 };
    public static int[][] counterTable = new int[0][];
    public static int[][] stateTable = new int[0][];
    public static int[] extraCountsA = new int[0];
    public static int[] extraCountsB = new int[0];
    public static int[] extraCountsC = new int[0];

    // equipment, shop and forge (content)
    public static int[][][] equipBonusTable = new int[6][0][];
    public static int[][] gemTable = new int[0][];
    public static int[][][] recipes = new int[0][][];
    public static short[][][] shopTable = new short[1][2][0];
    public static int[][] forgeRecipes = new int[0][];
    public static int[][] tableA = new int[0][];
    public static int[][] tableB = new int[0][];

    // codex, realms, quests and save previews (content)
    public static String[][] rankingEntries = new String[10][2];
    public static String[] weaponNames = new String[10];
    public static int[][] weaponFlags = new int[10][2];
    public static String[] beastNames = new String[10];
    public static int[][] beastFlags = new int[10][2];
    public static String[][] descriptions = new String[3][10];
    public static String[] realmNames = new String[10];
    public static int[] realmCosts = new int[10];
    public static String[] questTabs = new String[0];
    public static String[] questNamesA = new String[0];
    public static String[] questNamesB = new String[0];
    public static int[][] questReqsA = new int[0][];
    public static int[][] questReqsB = new int[0][];
    public static int[] questClaimedA = new int[0];
    public static int[] questClaimedB = new int[0];
    public static int[] progress = new int[1];
    public static int previewWidth;
    public static int previewHeight;

    /**
     * Reads the equipment, item and skill tables, the enemy team table and the heroes. The
     * counters indexed by item and equipment id are sized to the tables.
     */
    public static void reloadData() {
        byte[][] tables = GameUtil.loadBlocks(TABLE_PACKAGE, null);
        UnitData.loadData(tables[0], 0);
        UnitData.loadData(tables[1], 1);
        UnitData.loadData(tables[2], 2);
        enemyTeamData = tables[3];
        itemTotals = new int[UnitData.itemCount];
        gemTotals = new int[UnitData.equipCount];
        itemUseCounts = new int[UnitData.itemCount];
        baseCounts = new int[Math.max(UnitData.equipCount, Math.max(UnitData.itemCount, UnitData.skillCount))];
        int[] ids = new int[HERO_COUNT];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        byte[][] blocks = GameUtil.loadBlocks(UNIT_PACKAGE, ids);
        units = new Hero[HERO_COUNT];
        for (int i = 0; i < units.length; i++) {
            units[i] = new Hero();
            units[i].loadFromStream(new DataInputStream(new ByteArrayInputStream(blocks[i])));
            units[i].resetStats();
            units[i].initBattle();
        }
    }

    /**
     * The monsters of the given ids, sorted ascending and unique, as EnemyTeam passes them. The
     * result is indexed by id, so it is one longer than the largest id.
     */
    public static Monster[] loadMonsters(short[] ids) {
        int[] idxs = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idxs[i] = ids[i];
        }
        byte[][] blocks = GameUtil.loadBlocks(UNIT_PACKAGE, idxs);
        Monster[] monsters = new Monster[ids[ids.length - 1] + 1];
        for (int i = 0; i < ids.length; i++) {
            monsters[ids[i]] = new Monster();
            monsters[ids[i]].loadFromStream(new DataInputStream(new ByteArrayInputStream(blocks[i])));
        }
        return monsters;
    }

    /**
     * New-game state: the tables and heroes read afresh, the new-game party (members by unitKind,
     * one active), and cleared script variables and scene flags.
     */
    public static void resetData() {
        reloadData();
        party = new PlayerParty();
        party.readState(null);
        party.members = new Hero[party.unitIds.length];
        for (int i = 0; i < party.members.length; i++) {
            party.members[i] = units[party.unitIds[i]];
        }
        vars = new int[ID_RANGE];
        slotFlags = new int[ID_RANGE];
        levelFlags = new int[5];
        skipAllowed = false;
        endState = 0;
        lockpickUnlocked = purchases().sentCounts[1] > 0;
    }

    /**
     * Leaves the current scene for sceneId; the scene's loop ends after this frame. A negative
     * sceneId leaves the game for the title (after a defeat or at the end).
     */
    public static void setScene(int sceneId, int x, int y, int direction) {
        nextSceneId = sceneId;
        nextSceneX = x;
        nextSceneY = y;
        if (sceneId < 0) {
            endState = 1;
        }
        if (scene != null) {
            scene.running = false;
        }
    }

    /**
     * Loads and runs the scene setScene asked for, and returns false once the game is left.
     */
    public static boolean nextScene() {
        if (nextSceneId < 0) {
            return false;
        }
        saveSlot = nextSceneId;
        scene = MapScene.loadScene(nextSceneId, nextSceneX, nextSceneY);
        nextSceneId = -1;
        scene.runGameLoop();
        return true;
    }

    public static void markDirty() {
        dirty = true;
    }

    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Event NPCs (actor flag 32768) ask for event n. What it opens is not in the code yet, so
     * nothing happens until that feature is written.
     */
    public static void startEvent(int n) {
    }

    public static GameConfig purchases() {
        if (purchases == null) {
            purchases = new GameConfig();
            purchases.loadState();
        }
        return purchases;
    }

    /**
     * Opens the purchase dialog of item n over the game and waits until it is left; true when
     * paid. The dialog shows the game screen again.
     */
    private static boolean buy(int n) {
        purchases().trySend(n);
        while (!purchases.hasSoftKeys() && !purchases.hasMenu()) {
            pause(100);
        }
        lockpickUnlocked = purchases.sentCounts[1] > 0;
        return purchases.hasSoftKeys();
    }

    /**
     * Paid switches: 3 flight, 5 all chapters. On once bought; until then each ask offers it.
     */
    public static boolean hasSwitch(int n) {
        return purchases().sentCounts[n] > 0 || buy(n);
    }

    /**
     * Paid features: 6 instant kill, 7 revive. Each use is bought.
     */
    public static boolean checkFeature(int n) {
        return buy(n);
    }

    /**
     * Offers purchase n while gold (8) or xian (2) is short; false when declined or not paid.
     */
    public static boolean askContinue(int n) {
        return buy(n);
    }

    /**
     * At the level cap, switch n lifts the cap to the top of the level table.
     */
    public static void checkLevelCap(int n) {
        if (hasSwitch(n)) {
            maxLevel = expTable.length - 1;
        }
    }
}
