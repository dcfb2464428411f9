/*
 * Holds the whole game state in static fields that every screen and scene reads and writes.
 * reloadData fills the data tables and the four heroes from the /d and /u packages; resetData
 * calls it and then builds a fresh party and clears the script, quest and codex state, so it must
 * run before any scene. A scene change is a handshake: setScene records the target and stops the
 * running scene's loop, and nextScene, called by the game thread, loads that target and runs its
 * loop. saveGame and loadGame write and read the same fields in the same order in record 1 of a
 * store per slot. The purchase gates all share one GameConfig, made on first use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
 * here they only have the shape their readers need.
 */
public final class GameData {
    private static final String TABLE_PACKAGE = "/d";
    private static final String UNIT_PACKAGE = "/u";
    /**
     * Scripts and scene records hold ids as shorts, so any non-negative short is a valid index.
     */
    private static final int ID_RANGE = 32768;
    /**
     * One hero per unitKind 0..3; units, baseSpeeds, heroHitFrames and the /u blocks read by
     * reloadData all use this count.
     */
    private static final int HERO_COUNT = 4;
    /**
     * Save slot n is record 1 of the record store "save" + n.
     */
    private static final String SLOT_STORE = "save";
    /**
     * chooseSlot lists exactly this many slots, so slots 0..2 use the stores named "save0" to
     * "save2".
     */
    public static final int SLOT_COUNT = 3;

    // the screen, its offscreen graphics and the scene on it
    public static UiScreen uiScreen;
    /**
     * Taken once from uiScreen in startApp; every modal screen draws into it, and uiScreen.reset()
     * presents it.
     */
    public static Canvas graphics;
    /**
     * Replaced by nextScene for each scene; setScene clears its running flag so that its loop
     * returns.
     */
    public static MapScene scene;

    // the party, and the heroes by unitKind; both persist across scenes and battles
    public static PlayerParty party;
    /**
     * Indexed by unitKind; resetData puts these same Hero objects into party.members, so a change
     * to a member shows here too.
     */
    public static Hero[] units;

    // scene change asked by setScene, taken by nextScene
    private static int nextSceneId = -1;
    /**
     * A negative x keeps the map's own starting place, because nextScene moves the hero only when
     * nextSceneX >= 0.
     */
    private static int nextSceneX = -1;
    private static int nextSceneY = -1;
    private static boolean dirty;

    // script state
    public static int[] vars = new int[ID_RANGE];
    /**
     * Saved and restored whole, as one int.
     */
    public static int flagBits;
    public static int chapter;
    /**
     * The story hint of the current chapter, set by script opcode 62 and told by key 7.
     */
    public static String storyHint = "";
    public static int dialogFlags;
    public static int musicTrack;
    public static boolean skipAllowed;
    /**
     * 1 once the game is left for the title; the scene then drops its shared tile buffer.
     */
    public static int endState;
    /**
     * The chest and collectible bits of each scene by scene id, 32 per scene.
     */
    public static int[] slotFlags = new int[ID_RANGE];
    public static int currentSceneId;
    /**
     * saveGame writes this array and loadGame reads entries back into it at their saved indexes,
     * so it must be at least as long at load time as it was when saved.
     */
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

    // purchase gates: the lockpick comes with item 1, double experience
    public static boolean lockpickUnlocked = false;
    // the game's one purchase flow; its per-item counters are read from the record store once
    private static GameConfig purchases;

    // data read by reloadData
    public static byte[] enemyTeamData;
    /**
     * Indexed by item id and sized by reloadData to UnitData.itemCount; gemTotals below is indexed
     * by equipment id in the same way.
     */
    public static int[] itemTotals = new int[0];
    public static int[] gemTotals = new int[0];
    public static int[] itemUseCounts = new int[0];
    /**
     * Sized to the largest of the three table counts, so an id from any of the tables fits.
     */
    public static int[] baseCounts = new int[0];

    // music: the first track played
    public static int[][] musicTable = { { 0 } };

    // rewards and prices (1 and 0 leave amounts as they are)
    public static int expRate = 1;
    public static int goldRate = 1;
    public static int penaltyRate = 0;
    public static int leaderShare = 0;
    /**
     * runShop divides a purchase price by this, so it must never be 0.
     */
    public static int sellDivisor = 1;

    // heroes and levels (content)
    /**
     * The level titles run up to level 99.
     */
    public static int maxLevel = 99;
    /**
     * The exp from each level to the next, 40 * level * level; Hero.levelUp stops at level 99, the
     * last index.
     */
    public static int[] expTable = expCosts();
    /**
     * The skill each hero learns on reaching a level, by unitKind and level; -1 none.
     */
    public static short[][] levelItems = { levelSkills(-1, -1), levelSkills(3, 1), levelSkills(2, 0),
            levelSkills(3, 1) };
    /**
     * Five entries, cleared by resetData and saved like the other tables.
     */
    public static int[] levelFlags = new int[5];
    public static String[] levelMessages = { "", "", "", "", "" };
    public static int[] baseSpeeds = new int[HERO_COUNT];
    /**
     * The title of each hero for the level bands under 10, 10-19, 20-29, 30-39, 40-49, 50-79,
     * 80-98 and 99 (UiRenderer.rankTitle).
     */
    public static String[][] levelTitles = { titles(), titles(), titles(), titles() };

    /**
     * Has maxLevel + 1 entries, so 100 while maxLevel is 99. costs[0] is 0, level 10 costs 4000
     * and level 99 costs 392040, well inside an int.
     */
    private static int[] expCosts() {
        int[] costs = new int[maxLevel + 1];
        for (int level = 0; level < costs.length; level++) {
            costs[level] = 40 * level * level;
        }
        return costs;
    }

    /**
     * Every entry is -1 except index level, which holds skillId; a level of -1 matches no index
     * and gives a row that is all -1.
     */
    private static short[] levelSkills(int level, int skillId) {
        short[] skills = new short[maxLevel + 1];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = (short) (i == level ? skillId : -1);
        }
        return skills;
    }

    /**
     * Makes a new array on each call, so each hero's row of titles can be changed alone.
     */
    private static String[] titles() {
        return new String[] { "初出茅庐", "小有所成", "崭露头角", "名动一方", "威震江湖", "一代宗师", "举世无双", "天下第一" };
    }

    // battle animation hit frames (content): the frames of each /f_effect animation on which a
    // skill hits (2 item, 6 death, 7 hit spark, 8-12 the skills, 22 instant kill), and the
    // frames of the attack on which a unit hits; empty rows hit on frame 0
    public static int[][] animHitFrames = { {}, {}, { 1 }, {}, {}, {}, { 1 }, { 1 }, { 2 }, { 1, 3 }, { 2 },
            { 2 }, { 1, 3 }, {}, {}, {}, {}, {}, {}, {}, {}, {}, { 1, 3 } };
    /**
     * Four heroes, each with two empty rows.
     */
    public static int[][][] heroHitFrames = new int[HERO_COUNT][2][0];
    public static String[] monsterSpriteNames = { "/m_imp", "/m_spider", "/m_boss" };
    public static int[][] monsterHitFrames = { { 0 }, { 0 }, { 0 } };

    // new-game inventory and the saved tables (content)
    // 3 回春丹, 2 凝神散 and 1 还魂丹
    public static short[] defaultItemIds = { 0, 1, 2 };
    public static short[] defaultItemCounts = { 3, 2, 1 };
    public static short[] defaultGemIds = new short[0];
    public static short[] defaultGemCounts = new short[0];
    public static short[] defaultFlags = { 0 };

    // equipment, shop and forge (content)
    public static int[][][] equipBonusTable = new int[6][0][];
    public static int[][] gemTable = new int[0][];
    public static int[][][] recipes = new int[0][][];
    /**
     * Shop n sells the equipment ids shopTable[n][0] and the item ids shopTable[n][1].
     */
    public static short[][][] shopTable = { { { 0, 1 }, { 0, 1, 3 } } };
    /**
     * A recipe is { equipment id, essence item id, gold, equipment id made }.
     */
    public static int[][] forgeRecipes = { { 0, 3, 100, 2 } };
    public static int[][] tableA = new int[0][];
    public static int[][] tableB = new int[0][];

    // codex, realms, quests and save previews (content)
    /**
     * The ranking, from the top: { realm, name }. The party's realm r stands at place 11 - r.
     */
    public static String[][] rankingEntries = { { "天仙期", "道人甲" }, { "渡劫期", "道人乙" }, { "大乘期", "道人丙" },
            { "合体期", "道人丁" }, { "炼虚期", "道人戊" }, { "化神期", "道人己" }, { "元婴期", "道人庚" },
            { "结丹期", "道人辛" }, { "筑基期", "道人壬" }, { "练气期", "道人癸" } };
    /**
     * The weapons and beasts of the codex; the flags are { equipment or monster id (-1 none),
     * 1 once owned or met }.
     */
    public static String[] weaponNames = { "青锋剑", "紫电剑", "", "", "", "", "", "", "", "" };
    /**
     * runCodex sets column 1 once the party holds the equipment of column 0; resetData clears it
     * and leaves column 0 as it is.
     */
    public static int[][] weaponFlags = { { 0, 0 }, { 2, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 },
            { -1, 0 }, { -1, 0 }, { -1, 0 } };
    public static String[] beastNames = { "小妖", "毒蛛", "黑风妖王", "", "", "", "", "", "", "" };
    /**
     * markLearned sets column 1 when a monster with the id in column 0 is met; resetData clears
     * it.
     */
    public static int[][] beastFlags = { { 4, 0 }, { 5, 0 }, { 6, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 },
            { -1, 0 }, { -1, 0 }, { -1, 0 } };
    /**
     * The codex texts: the ranking, the weapons and the beasts.
     */
    public static String[][] descriptions = {
            { "修为通天，已证天仙。", "历经天劫而不死。", "道行深厚，将近大成。", "元神与肉身合一。", "炼虚合道，隐居名山。",
                    "元婴化神，神游太虚。", "元婴初成，可出窍远游。", "金丹已结，寿过百岁。", "筑下道基，初窥门径。",
                    "初入仙途，吐纳练气。" },
            { "一把锋利的长剑。", "青锋剑以玄冰精魄锻造而成，剑身隐有紫电。", "", "", "", "", "", "", "", "" },
            { "山野间的小妖，成群出没。", "毒牙可使人灼烧。", "盘踞幽冥洞的妖王，妖火焚烧一切。", "", "", "", "", "", "", "" } };
    /**
     * The realms 1..10 and the fate each costs; realm r is realmNames[r - 1].
     */
    public static String[] realmNames = { "练气期", "筑基期", "结丹期", "元婴期", "化神期", "炼虚期", "合体期", "大乘期",
            "渡劫期", "天仙期" };
    /**
     * runUpgradeMenu charges realmCosts[level] for going up from level; going from level 2 to 3
     * costs 60.
     */
    public static int[] realmCosts = { 10, 30, 60, 100, 150, 210, 280, 360, 450, 550 };
    /**
     * Quests of tab 0 need progress[0] (monsters met) to reach column 0 and reward the item of
     * column 1 and the equipment of column 2. Quests of tab 1 need the counter progress[column 0]
     * (monster id met) to reach column 1 and reward the item of column 2 and the equipment of
     * column 3. A claimed reward is marked 1.
     */
    public static String[] questTabs = { "历练", "除妖" };
    public static String[] questNamesA = { "初入江湖" };
    public static String[] questNamesB = { "小妖作乱" };
    /**
     * One monster met of any kind rewards item 0 and equipment 1.
     */
    public static int[][] questReqsA = { { 1, 0, 1 } };
    /**
     * Monster id 4 met twice rewards item 1 and equipment 0.
     */
    public static int[][] questReqsB = { { 4, 2, 1, 0 } };
    public static int[] questClaimedA = new int[1];
    public static int[] questClaimedB = new int[1];
    /**
     * Monsters met: [0] all of them, [id] by monster id.
     */
    public static int[] progress = new int[16];
    /**
     * A save preview is the middle of the screen at half size: 126 x 30 fills a slot row.
     */
    public static int previewWidth = 126;
    public static int previewHeight = 30;

    /**
     * Reads the equipment, item and skill tables, the enemy team table and the heroes. The
     * counters indexed by item and equipment id are sized to the tables.
     */
    public static void reloadData() {
        // The three tables must be loaded before the counters below are sized, since their lengths
        // come from the counts UnitData reads.
        byte[][] tables = GameUtil.loadBlocks(TABLE_PACKAGE, null);
        UnitData.loadData(tables[0], 0);
        UnitData.loadData(tables[1], 1);
        UnitData.loadData(tables[2], 2);
        enemyTeamData = tables[3];
        // A fresh array each time, so reloading drops every count from the game before.
        itemTotals = new int[UnitData.itemCount];
        gemTotals = new int[UnitData.equipCount];
        itemUseCounts = new int[UnitData.itemCount];
        baseCounts = new int[Math.max(UnitData.equipCount, Math.max(UnitData.itemCount, UnitData.skillCount))];
        // Blocks 0..3 of the unit package are the heroes' records, so block i becomes the hero of
        // unitKind i.
        int[] ids = new int[HERO_COUNT];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        byte[][] blocks = GameUtil.loadBlocks(UNIT_PACKAGE, ids);
        units = new Hero[HERO_COUNT];
        for (int i = 0; i < units.length; i++) {
            units[i] = new Hero();
            // The record is read first; resetStats builds the stats from it, and initBattle then
            // follows on the built stats.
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
        // loadBlocks takes int ids, so the short ids are widened here.
        int[] idxs = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idxs[i] = ids[i];
        }
        byte[][] blocks = GameUtil.loadBlocks(UNIT_PACKAGE, idxs);
        // The last id is the largest only because the caller passes them sorted. With ids {4, 6}
        // the array has 7 entries, only 4 and 6 are filled and the rest stay null; ids must not be
        // empty.
        Monster[] monsters = new Monster[ids[ids.length - 1] + 1];
        for (int i = 0; i < ids.length; i++) {
            monsters[ids[i]] = new Monster();
            // blocks[i] is the record of ids[i], matched by position.
            monsters[ids[i]].loadFromStream(new DataInputStream(new ByteArrayInputStream(blocks[i])));
        }
        return monsters;
    }

    /**
     * New-game state: the tables and heroes read afresh, the new-game party (members by unitKind,
     * one active), cleared script variables and scene flags, and the quests, codex and cultivation
     * started afresh.
     */
    public static void resetData() {
        // reloadData makes new Hero objects, so no hero from a game before carries into the new
        // one.
        reloadData();
        party = new PlayerParty();
        party.readState(null);
        // Each entry of party.unitIds is a unitKind, and the member is the hero of units with that
        // kind.
        party.members = new Hero[party.unitIds.length];
        for (int i = 0; i < party.members.length; i++) {
            party.members[i] = units[party.unitIds[i]];
        }
        // New zeroed arrays. loadGame relies on them too, since the save holds only entries that
        // are not 0 and the others must read back as 0.
        vars = new int[ID_RANGE];
        slotFlags = new int[ID_RANGE];
        levelFlags = new int[5];
        // New arrays of the same lengths as the quest tables, all unclaimed.
        questClaimedA = new int[questClaimedA.length];
        questClaimedB = new int[questClaimedB.length];
        progress = new int[progress.length];
        // Only the known marks are cleared; the ids in column 0 stay.
        for (int i = 0; i < weaponFlags.length; i++) {
            weaponFlags[i][1] = 0;
        }
        for (int i = 0; i < beastFlags.length; i++) {
            beastFlags[i][1] = 0;
        }
        GameMenu.cultivating = false;
        skipAllowed = false;
        endState = 0;
        // Item 1 counts for every new game once it is bought, since the purchase counters are kept
        // outside the game state.
        lockpickUnlocked = purchases().sentCounts[1] > 0;
    }

    /**
     * Leaves the current scene for sceneId; the scene's loop ends after this frame. A negative
     * sceneId leaves the game for the title (after a defeat or at the end).
     */
    public static void setScene(int sceneId, int x, int y, int direction) {
        // Only records the request; nextScene loads it once the current loop has returned.
        nextSceneId = sceneId;
        nextSceneX = x;
        nextSceneY = y;
        if (sceneId < 0) {
            endState = 1;
        }
        // scene is null before the first scene, when a new game or a load asks for its scene.
        if (scene != null) {
            scene.running = false;
        }
    }

    /**
     * Loads and runs the scene setScene asked for, and returns false once the game is left.
     */
    public static boolean nextScene() {
        // A negative id means either nothing was asked for or setScene asked for the title; both
        // end the scene loop in GameMIDlet.run.
        if (nextSceneId < 0) {
            return false;
        }
        // Set before loading, so that saveGame stores the scene the hero is in.
        currentSceneId = nextSceneId;
        scene = MapScene.loadScene(nextSceneId, nextSceneX, nextSceneY);
        // the hero starts at the place asked for, and the party follows it from there
        if (nextSceneX >= 0 && scene.heroActor != null) {
            scene.heroActor.prevX = scene.heroActor.posX = nextSceneX;
            scene.heroActor.prevY = scene.heroActor.posY = nextSceneY;
            scene.relinkActors();
        }
        // Cleared before the loop runs, so a loop that ends without a new setScene makes the next
        // call return false.
        nextSceneId = -1;
        // Blocks until scene.running is false, which setScene causes.
        scene.runGameLoop();
        return true;
    }

    /**
     * The record of save slot n from its time stamp on, or null while the slot holds no game.
     */
    public static DataInputStream openSlot(int n) {
        try {
            RecordStore store = RecordStore.openStore(SLOT_STORE + n, true);
            // Record ids start at 1, so a store with any record holds the game in record 1.
            byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeStore();
            return record == null ? null : new DataInputStream(new ByteArrayInputStream(record));
        } catch (Exception e) {
            // Any exception reads as an empty slot, the same as a store without a record.
            return null;
        }
    }

    /**
     * Writes the game into save slot n. The record starts with what the slot list shows (the time
     * stamp, the scene's name, the preview's pixels), then the party (PlayerParty.save), the scene
     * and the hero's place and facing, the switches, the story state, the counters, the script
     * variables and the chest bits of every scene.
     */
    public static void saveGame(int n, Image preview) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // These first three fields are what chooseSlot reads for the slot list without loading
            // the rest, and loadGame skips them.
            out.writeUTF(GameUtil.currentTimeStamp());
            out.writeUTF(scene.mapName);
            int[] pixels = new int[previewWidth * previewHeight];
            // Reads the preview row by row with a scan length of previewWidth into the 3780-entry
            // array.
            preview.getRgb(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            for (int i = 0; i < pixels.length; i++) {
                out.writeInt(pixels[i]);
            }
            party.save(out);
            out.writeShort(currentSceneId);
            out.writeShort(scene.heroActor.posX);
            out.writeShort(scene.heroActor.posY);
            // Only the facing, 0..3, is kept from animIndex.
            out.writeByte(scene.heroActor.animIndex % 4);
            out.writeInt(flagBits);
            out.writeBoolean(skipAllowed);
            out.writeInt(chapter);
            out.writeUTF(storyHint);
            out.writeInt(musicTrack);
            // The order must match loadGame, which reads the counters back as counters[0] to
            // counters[6].
            int[] counters = {battleCount, victoryCount, escapeCount, retreatCount, lastTurn, collectedCount,
                    rewardCount};
            // Each writeInts below has a readInts in loadGame in the same order; changing one
            // order without the other shifts every later field.
            writeInts(out, counters);
            writeInts(out, levelFlags);
            writeInts(out, eventFlags);
            writeInts(out, itemTotals);
            writeInts(out, gemTotals);
            writeInts(out, itemUseCounts);
            writeInts(out, vars);
            writeInts(out, slotFlags);
            // The whole record is built in memory before the store is opened, so an error while
            // writing a field leaves the slot as it was.
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openStore(SLOT_STORE + n, true);
            // The first save of a slot adds record 1, and later saves overwrite it, so a slot
            // never holds more than one record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeStore();
        } catch (Exception e) {
            GameUtil.showError("save ", e);
        }
    }

    /**
     * Loads save slot n over a new game and asks for its scene at the hero's saved place; false
     * when the slot holds no game.
     */
    public static boolean loadGame(int n) {
        DataInputStream in = openSlot(n);
        if (in == null) {
            return false;
        }
        try {
            // The time stamp, the scene name and the 3780 preview pixels (15120 bytes) are passed
            // over.
            in.readUTF();
            in.readUTF();
            in.skipBytes(previewWidth * previewHeight * 4);
            // Runs after the header and before the party, giving fresh heroes for party.load and
            // zeroed tables for readInts, which fills only the entries that were saved.
            resetData();
            party.load(in);
            int sceneId = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            // Read to keep the stream in step with what saveGame wrote.
            int direction = in.readByte();
            flagBits = in.readInt();
            skipAllowed = in.readBoolean();
            chapter = in.readInt();
            storyHint = in.readUTF();
            musicTrack = in.readInt();
            int[] counters = new int[7];
            readInts(in, counters);
            battleCount = counters[0];
            victoryCount = counters[1];
            escapeCount = counters[2];
            retreatCount = counters[3];
            lastTurn = counters[4];
            collectedCount = counters[5];
            rewardCount = counters[6];
            readInts(in, levelFlags);
            readInts(in, eventFlags);
            readInts(in, itemTotals);
            readInts(in, gemTotals);
            readInts(in, itemUseCounts);
            readInts(in, vars);
            readInts(in, slotFlags);
            // Only asks for the scene; the game thread loads it with nextScene.
            setScene(sceneId, x, y, direction);
            return true;
        } catch (IOException e) {
            // By this point resetData may already have replaced the game that was running.
            GameUtil.showError("load ", e);
            return false;
        }
    }

    // Only the entries that are not 0: their count, then index and value of each.
    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // Example: a vars array with three entries that are not 0 writes 4 + 3 * 8 = 28 bytes
        // instead of 131072.
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                count++;
            }
        }
        out.writeInt(count);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                out.writeInt(i);
                out.writeInt(values[i]);
            }
        }
    }

    // The entries not read stay as they are.
    private static void readInts(DataInputStream in, int[] values) throws IOException {
        // Each pair is an index and a value; an index must lie inside values, so the array must be
        // at least as long as the one written.
        for (int count = in.readInt(); count > 0; count--) {
            int i = in.readInt();
            values[i] = in.readInt();
        }
    }

    public static void markDirty() {
        dirty = true;
    }

    /**
     * An interrupt ends the sleep early and is ignored.
     */
    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Event NPCs (actor flag 32768) ask for event n; nothing happens.
     */
    public static void startEvent(int n) {
    }

    /**
     * Made on first use; loadState reads its counters once, and every later call shares the same
     * object.
     */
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
        // The game thread polls every 100 ms until the dialog shows soft keys or a menu, so the
        // game is held while it is open.
        purchases().trySend(n);
        while (!purchases.hasSoftKeys() && !purchases.hasMenu()) {
            pause(100);
        }
        // Item 1 may have been bought just now, so the lockpick gate is read again.
        lockpickUnlocked = purchases.sentCounts[1] > 0;
        return purchases.hasSoftKeys();
    }

    /**
     * Paid switches: 3 flight, 5 all chapters. On once bought; until then each ask offers it.
     */
    public static boolean hasSwitch(int n) {
        // Short-circuit: a switch already bought returns true without opening a dialog.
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
            // expTable has 100 entries, so this sets maxLevel back to 99, the last index of the
            // table.
            maxLevel = expTable.length - 1;
        }
    }
}
