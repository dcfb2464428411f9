/*
 * Parses packed binary records into three parallel sets of static tables (equip, item and skill)
 * and turns single records into CombatStats objects. loadData wraps a byte array, and readSection
 * decodes one section into the pending arrays, then hands those arrays to that section's tables.
 * createUnit later points the shared attr fields at one record's arrays and copies values into a
 * new CombatStats, using a layout chosen by the table kind and the record's leading byte.
 * createUnits and selectUnits build arrays of such units. A section must be loaded before
 * createUnit, getKind or getName reads its tables, since until then they are null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class UnitData {
	public static int loadedCount = 0;
	/**
	 * Set by createUnit to the arrays of the record it is building. Each call overwrites them, so
	 * they describe only the last record looked up.
	 */
	public static short[] attrShorts = null;
	public static int[] attrInts = null;
	public static boolean[] attrFlags = null;
	public static short[][] attrShortGroups = null;
	public static byte[] attrBytes = null;
	public static String[] attrStrings = null;
	public static byte[][] attrByteGroups = null;
	public static byte[] attrLevels = null;
	/**
	 * Each section's tables are parallel: entry i of every array belongs to record i, and the
	 * section's count field holds the record count read from its header.
	 */
	public static int itemCount = 0;
	/**
	 * Per record, shorts slot 0 holds maxHp, strings slots 0 and 1 hold label and title, and bytes
	 * slot 0 holds the rank. Values read from the stream follow these reserved slots.
	 */
	public static short[][] itemShorts = null;
	public static int[][] itemInts = null;
	public static boolean[][] itemFlags = null;
	public static short[][][] itemShortGroups = null;
	public static byte[][] itemBytes = null;
	public static String[][] itemStrings = null;
	public static byte[][][] itemByteGroups = null;
	public static byte[][] itemLevels = null;
	public static int equipCount = 0;
	public static short[][] equipShorts = null;
	public static int[][] equipInts = null;
	public static boolean[][] equipFlags = null;
	public static short[][][] equipShortGroups = null;
	public static byte[][] equipBytes = null;
	public static String[][] equipStrings = null;
	public static byte[][][] equipByteGroups = null;
	public static byte[][] equipLevels = null;
	public static int skillCount = 0;
	public static short[][] skillShorts = null;
	public static int[][] skillInts = null;
	public static boolean[][] skillFlags = null;
	public static short[][][] skillShortGroups = null;
	public static byte[][] skillBytes = null;
	public static String[][] skillStrings = null;
	public static byte[][][] skillByteGroups = null;
	public static byte[][] skillLevels = null;
	public static String[][] scratchStrings = null;
	public static byte[] scratchBytes = null;
	/**
	 * Working arrays that readSection fills and then assigns to one section's tables. Each call
	 * allocates fresh arrays, so sections loaded earlier keep their own.
	 */
	public static short[][] pendingShorts = null;
	public static int[][] pendingInts = null;
	public static boolean[][] pendingFlags = null;
	public static short[][][] pendingShortGroups = null;
	public static byte[][] pendingBytes = null;
	public static String[][] pendingStrings = null;
	public static byte[][][] pendingByteGroups = null;
	public static byte[][] pendingLevels = null;
	/**
	 * Number of reserved byte slots per record: 1 for the rank, or 3 for skill records, which also
	 * reserve the two trailing slots. It is reset for every record read.
	 */
	private static int headerLength = 0;
	/**
	 * Three rows of display strings. Empty entries pad the rows to 12, 12 and 10 entries.
	 */
	public static final String[][] categoryNames = { new String[] { "\u5934\u76d4", "\u94e0\u7532", "\u6b66\u5668",
			"\u9774\u5b50", "\u9996\u9970", "\u6302\u4ef6", "\u795e\u5668", "", "", "", "", "" },
			new String[] { "\u4e39\u836f", "\u79d8\u7c4d", "\u4e39\u836f", "\u4efb\u52a1\u7269\u54c1", "\u6676\u77f3",
					"\u6750\u6599", "", "", "", "", "", "" },
			new String[] { "\u653b\u51fb\u6280\u80fd", "\u8f85\u52a9\u6280\u80fd", "\u88ab\u52a8\u6280\u80fd",
					"\u7279\u6b8a\u6280\u80fd", "", "", "", "", "", "" } };
	/**
	 * Holds 114 strictly increasing values, from 2 up to 1120.
	 */
	public static final int[] levelRequirements = { 2, 10, 18, 28, 36, 46, 54, 62, 72, 80, 88, 96, 104, 112, 120, 130,
			140, 150, 162, 176, 188, 200, 214, 228, 240, 254, 266, 280, 292, 304, 316, 330, 342, 352, 366, 378, 392,
			404, 418, 430, 444, 458, 472, 486, 498, 510, 520, 534, 548, 562, 576, 582, 592, 602, 608, 618, 628, 634,
			644, 654, 664, 674, 684, 694, 704, 714, 724, 730, 740, 746, 752, 758, 766, 776, 788, 794, 804, 810, 824,
			838, 848, 858, 866, 874, 884, 898, 912, 918, 926, 940, 950, 956, 962, 968, 974, 980, 986, 992, 998, 1008,
			1014, 1028, 1034, 1040, 1054, 1060, 1066, 1072, 1082, 1092, 1102, 1108, 1114, 1120 };

	// Reads one section of records; section 0 fills the equip tables, 1 the item tables, 2 the skill tables.
	private static void readSection(DataInputStream inputStream, int section) {
		// If reading fails partway, for example when the data ends early, the IOException is
		// caught and the method returns before the final copy. The section's count then already
		// holds the new value, while its tables keep their earlier arrays.
		try {
			// The record count is a signed short. Every per-record list count below is a signed
			// byte, so no list holds more than 127 stream values.
			short count = inputStream.readShort();
			switch (section) {
			case 0:
				equipCount = count;
				break;
			case 1:
				itemCount = count;
				break;
			case 2:
				skillCount = count;
				break;
			}
			// Fresh arrays are allocated for each call, so assigning them to one section never
			// aliases another section's tables.
			pendingBytes = new byte[count][];
			pendingShorts = new short[count][];
			pendingInts = new int[count][];
			pendingFlags = new boolean[count][];
			pendingShortGroups = new short[count][][];
			pendingLevels = new byte[count][];
			pendingStrings = new String[count][];
			pendingByteGroups = new byte[count][][];
			for (int i = 0; i < count; i++) {
				// Stream order is rank, label, title, maxHp. These are held in locals and stored
				// into their reserved slots once the variable-length parts are read.
				byte rank = inputStream.readByte();
				String label = inputStream.readUTF();
				String title = inputStream.readUTF();
				short maxHp = inputStream.readShort();
				// skill records carry two extra trailing bytes
				if (section == 2) {
					headerLength = 3;
				} else {
					headerLength = 1;
				}
				// Example: a skill record with extraBytes 10 gets a 13-slot array: slot 0 for the
				// rank, slots 1 to 10 from the stream, and slots 11 and 12 for the trailing pair.
				// An equip or item record with 10 gets 11 slots.
				byte extraBytes = inputStream.readByte();
				pendingBytes[i] = new byte[headerLength + extraBytes];
				for (int j = 1; j <= extraBytes; j++) {
					pendingBytes[i][j] = inputStream.readByte();
				}
				pendingBytes[i][0] = rank;
				// Slot 0 is reserved for maxHp, so a count byte of 12 gives 13 shorts, with the
				// stream values in slots 1 to 12.
				pendingShorts[i] = new short[inputStream.readByte() + 1];
				for (int j = 1; j < pendingShorts[i].length; j++) {
					pendingShorts[i][j] = inputStream.readShort();
				}
				pendingShorts[i][0] = maxHp;
				// Ints and flags have no reserved slot, so their count byte is the exact array
				// length.
				pendingInts[i] = new int[inputStream.readByte()];
				for (int j = 0; j < pendingInts[i].length; j++) {
					pendingInts[i][j] = inputStream.readInt();
				}
				pendingFlags[i] = new boolean[inputStream.readByte()];
				for (int j = 0; j < pendingFlags[i].length; j++) {
					pendingFlags[i][j] = inputStream.readBoolean();
				}
				// Two slots are reserved for label and title, which are stored after every other
				// part is read. Stream strings land from slot 2 on.
				pendingStrings[i] = new String[inputStream.readByte() + 2];
				for (int j = 2; j < pendingStrings[i].length; j++) {
					pendingStrings[i][j] = inputStream.readUTF();
				}
				// Each byte group has its own length byte, so groups in one record can differ in
				// size, and a group of length 0 is allowed.
				pendingByteGroups[i] = new byte[inputStream.readByte()][];
				for (int j = 0; j < pendingByteGroups[i].length; j++) {
					pendingByteGroups[i][j] = new byte[inputStream.readByte()];
					for (int k = 0; k < pendingByteGroups[i][j].length; k++) {
						pendingByteGroups[i][j][k] = inputStream.readByte();
					}
				}
				// Short groups follow the same scheme: a group count, then for each group a length
				// byte and that many shorts.
				pendingShortGroups[i] = new short[inputStream.readByte()][];
				for (int j = 0; j < pendingShortGroups[i].length; j++) {
					pendingShortGroups[i][j] = new short[inputStream.readByte()];
					for (int k = 0; k < pendingShortGroups[i][j].length; k++) {
						pendingShortGroups[i][j][k] = inputStream.readShort();
					}
				}
				pendingLevels[i] = new byte[inputStream.readByte()];
				for (int j = 0; j < pendingLevels[i].length; j++) {
					pendingLevels[i][j] = inputStream.readByte();
				}
				// These are read after the level bytes, so they sit at the very end of a skill
				// record. They fill the two slots that headerLength 3 reserved, and createUnit
				// reads them back as armorBonus and weaponBonus.
				if (section == 2) {
					pendingBytes[i][pendingBytes[i].length - 2] = inputStream.readByte();
					pendingBytes[i][pendingBytes[i].length - 1] = inputStream.readByte();
				}
				pendingStrings[i][0] = label;
				pendingStrings[i][1] = title;
			}
			// The pending arrays are handed to the chosen section. For a section number other than
			// 0 to 2, the data is read but stored in no table and no count is set.
			switch (section) {
			case 0:
				equipShorts = pendingShorts;
				equipInts = pendingInts;
				equipFlags = pendingFlags;
				equipShortGroups = pendingShortGroups;
				equipBytes = pendingBytes;
				equipStrings = pendingStrings;
				equipByteGroups = pendingByteGroups;
				equipLevels = pendingLevels;
				break;
			case 1:
				itemShorts = pendingShorts;
				itemInts = pendingInts;
				itemFlags = pendingFlags;
				itemShortGroups = pendingShortGroups;
				itemBytes = pendingBytes;
				itemStrings = pendingStrings;
				itemByteGroups = pendingByteGroups;
				itemLevels = pendingLevels;
				break;
			case 2:
				skillShorts = pendingShorts;
				skillInts = pendingInts;
				skillFlags = pendingFlags;
				skillShortGroups = pendingShortGroups;
				skillBytes = pendingBytes;
				skillStrings = pendingStrings;
				skillByteGroups = pendingByteGroups;
				skillLevels = pendingLevels;
				break;
			}
		} catch (IOException e) {

		}
	}

	/**
	 * Decodes one section from a byte array whose first short is the section's record count. Read
	 * failures are absorbed inside readSection, so only a failure on close reaches
	 * GameUtil.showError, labelled with the section number.
	 */
	public static void loadData(byte[] data, int section) {
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
		readSection(inputStream, section);
		try {
			inputStream.close();
		} catch (IOException e) {
			GameUtil.showError(new StringBuffer().append("loadData ").append(section).toString(), e);
		}
	}

	/**
	 * Builds units from the skill tables for every non-negative id and keeps, in input order,
	 * those whose rank passes the test below. Example: for ids {3, -1, 7}, where skill 3 has rank
	 * 0 and skill 7 has rank 2, -1 is skipped and the result holds only skill 3's unit.
	 */
	public static CombatStats[] selectUnits(int kind, short[] ids, int flag) {

		Vector units = new Vector(ids.length);
		for (int j = 0; j < ids.length; j++) {
			if (ids[j] >= 0) {
				// A non-negative id never makes createUnit return null, so unit.rank can be read
				// directly. Each call also repoints the shared attr fields.
				CombatStats unit = createUnit(2, ids[j]);
				// fixed category mask 0x600000: only ranks 0 and 1 pass
				if ((unit.rank == 0 && (0x600000 & 0x1) != 0 ? true
						: unit.rank == 1 && (0x600000 & 0x2) != 0 ? true
								: unit.rank == 2 && (0x600000 & 0x4) != 0 ? true
										: unit.rank == 3 && (0x600000 & 0x8) != 0 ? true
												: unit.rank == 4 && (0x600000 & 0x10) != 0 ? true
														: unit.rank == 5 && (0x600000 & 0x20) != 0 ? true
																: unit.rank == 6 && (0x600000 & 0x40) != 0 ? true
																		: unit.rank == 0
																				&& (0x200000 & 0x600000) != 0 ? true
																						: unit.rank == 1
																								&& (0x400000 & 0x600000) != 0
																										? true
																										: unit.rank == 2
																												&& (0x600000 & 0x800000) != 0)) {
					units.addElement(unit);
				}
			}
		}
		return toArray(units);
	}

	/**
	 * Copies the vector's elements in order into an array of exactly its size. An empty vector
	 * gives a zero-length array, and an element that is not a CombatStats makes copyInto throw
	 * ArrayStoreException.
	 */
	public static CombatStats[] toArray(Vector vector) {
		CombatStats[] units = new CombatStats[vector.size()];
		vector.copyInto(units);
		return units;
	}

	/**
	 * Returns string slot 0 of an equip record, which is where readSection stores the record's
	 * label.
	 */
	public static String getName(int kind, int index, boolean flag) {
		return equipStrings[index][0];
	}

	/**
	 * Maps type 0 to GameData.tableA and type 1 to GameData.tableB. Any other type yields null, so
	 * callers must check the result.
	 */
	public static int[][] getTable(byte type) {
		return type == 0 ? GameData.tableA : (type == 1 ? GameData.tableB : null);
	}

	/**
	 * The result keeps the order of indices. A negative index leaves null in its slot, because
	 * createUnit returns null for it.
	 */
	public static CombatStats[] createUnits(int kind, short[] indices) {

		CombatStats[] resultUnits = new CombatStats[indices.length];
		for (int i = 0; i < indices.length; i++) {
			resultUnits[i] = createUnit(kind, indices[i]);
		}
		return resultUnits;
	}

	/**
	 * Returns byte slot 0 of the record, which readSection fills with the record's leading rank
	 * byte and which createUnit uses to choose the field layout. An unknown category gives -1.
	 */
	public static byte getKind(int category, int index) {
		byte kind;
		switch (category) {
		case 0:
			kind = equipBytes[index][0];
			break;
		case 1:
			kind = itemBytes[index][0];
			break;
		case 2:
			kind = skillBytes[index][0];
			break;
		default:
			kind = -1;
			break;
		}
		return kind;
	}

	/**
	 * Builds one CombatStats from record index of table kind 0 (equip), 1 (item) or 2 (skill). A
	 * negative index prints a message and returns null. kind must be 0, 1 or 2, since each table
	 * switch and levelGrid have entries for those kinds only.
	 */
	public static CombatStats createUnit(int kind, int index) {

		CombatStats result;
		if (index < 0) {
			System.out.println(new StringBuffer().append("Unit\u7d22\u5f15\u9519\u8bef ").append(index).toString());
			result = null;
		} else {
			// The shared attr fields are pointed at the record's own arrays and nothing is copied,
			// so group arrays later stored in stats are the same arrays the table holds.
			switch (kind) {
			case 0:
				attrShorts = equipShorts[index];
				attrInts = equipInts[index];
				attrFlags = equipFlags[index];
				attrShortGroups = equipShortGroups[index];
				attrBytes = equipBytes[index];
				attrStrings = equipStrings[index];
				attrByteGroups = equipByteGroups[index];
				attrLevels = equipLevels[index];
				break;
			case 1:
				attrShorts = itemShorts[index];
				attrInts = itemInts[index];
				attrFlags = itemFlags[index];
				attrShortGroups = itemShortGroups[index];
				attrBytes = itemBytes[index];
				attrStrings = itemStrings[index];
				attrByteGroups = itemByteGroups[index];
				attrLevels = itemLevels[index];
				break;
			case 2:
				attrShorts = skillShorts[index];
				attrInts = skillInts[index];
				attrFlags = skillFlags[index];
				attrShortGroups = skillShortGroups[index];
				attrBytes = skillBytes[index];
				attrStrings = skillStrings[index];
				attrByteGroups = skillByteGroups[index];
				attrLevels = skillLevels[index];
				break;
			}
			// The leading byte picks the layout. Slot 0 of bytes and shorts, and string slots 0
			// and 1, are the common fields set after the switch, which is why type-specific reads
			// start at index 1, or at 2 for strings. A type with no case below leaves only the
			// common fields and the gemC adjustment applied.
			byte unitType = attrBytes[0];
			CombatStats stats = new CombatStats();
			switch (kind) {
			// Types 0, 1 and 3 read the same layout: eleven shorts from slot 1, one int and five
			// level bytes. Type 2 instead reads a damage range and two more bytes. Types 4 and 5
			// move hitValue and damage to other short slots, and type 5 adds three element shorts
			// and a sixth level byte.
			case 0:
				switch (unitType) {
				case 0:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.attackPower = attrShorts[3];
					stats.defensePower = attrShorts[4];
					stats.resistValue = attrShorts[5];
					stats.attackRate = attrShorts[6];
					stats.dodgeRate = attrShorts[7];
					stats.critValue = attrShorts[8];
					stats.willValue = attrShorts[9];
					stats.speedValue = attrShorts[10];
					stats.bonusAttackSpeed = attrShorts[11];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.modeCode = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.requiredClass = attrLevels[3];
					stats.gemC = attrLevels[4];
					break;
				case 1:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.attackPower = attrShorts[3];
					stats.defensePower = attrShorts[4];
					stats.resistValue = attrShorts[5];
					stats.attackRate = attrShorts[6];
					stats.dodgeRate = attrShorts[7];
					stats.critValue = attrShorts[8];
					stats.willValue = attrShorts[9];
					stats.speedValue = attrShorts[10];
					stats.bonusAttackSpeed = attrShorts[11];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.modeCode = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.requiredClass = attrLevels[3];
					stats.gemC = attrLevels[4];
					break;
				case 2:
					stats.requiredLevel = attrBytes[1];
					stats.typeA = attrBytes[2];
					stats.countA = attrBytes[3];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.minDamage = attrShorts[3];
					stats.maxDamage = attrShorts[4];
					stats.dodgeRate = attrShorts[5];
					stats.bonusAttackSpeed = attrShorts[6];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.countB = attrLevels[1];
					stats.modeCode = attrLevels[2];
					stats.ownerUnit = attrLevels[3];
					stats.requiredClass = attrLevels[4];
					stats.gemC = attrLevels[5];
					break;
				case 3:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.attackPower = attrShorts[3];
					stats.defensePower = attrShorts[4];
					stats.resistValue = attrShorts[5];
					stats.attackRate = attrShorts[6];
					stats.dodgeRate = attrShorts[7];
					stats.critValue = attrShorts[8];
					stats.willValue = attrShorts[9];
					stats.speedValue = attrShorts[10];
					stats.bonusAttackSpeed = attrShorts[11];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.modeCode = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.requiredClass = attrLevels[3];
					stats.gemC = attrLevels[4];
					break;
				case 4:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.attackPower = attrShorts[3];
					stats.defensePower = attrShorts[4];
					stats.resistValue = attrShorts[5];
					stats.attackRate = attrShorts[6];
					stats.dodgeRate = attrShorts[7];
					stats.hitValue = attrShorts[8];
					stats.speedValue = attrShorts[9];
					stats.minDamage = attrShorts[10];
					stats.maxDamage = attrShorts[11];
					stats.bonusAttackSpeed = attrShorts[12];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.modeCode = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.requiredClass = attrLevels[3];
					stats.gemC = attrLevels[4];
					break;
				case 5:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.attackPower = attrShorts[3];
					stats.defensePower = attrShorts[4];
					stats.resistValue = attrShorts[5];
					stats.attackRate = attrShorts[6];
					stats.dodgeRate = attrShorts[7];
					stats.hitValue = attrShorts[8];
					stats.speedValue = attrShorts[9];
					stats.minDamage = attrShorts[10];
					stats.maxDamage = attrShorts[11];
					stats.bonusAttackSpeed = attrShorts[12];
					stats.elementA = attrShorts[13];
					stats.elementB = attrShorts[14];
					stats.elementC = attrShorts[15];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.modeCode = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.requiredClass = attrLevels[3];
					stats.gemC = attrLevels[4];
					stats.codeA = attrLevels[5];
					break;
				}
				break;
			// Item layouts differ widely. Types 6 to 10 read no int. Types 6, 8 and 9 take whole
			// short groups. In type 8, shorts 3 and 4 map to statusB and statusA, the reverse of
			// types 7, 9 and 10.
			case 1:
				switch (unitType) {
				case 0:
					stats.shieldBonus = attrBytes[1];
					stats.helmBonus = attrBytes[2];
					stats.bootsBonus = attrBytes[3];
					stats.ringBonus = attrBytes[4];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.bonusStrength = attrShorts[3];
					stats.bonusAgility = attrShorts[4];
					stats.bonusWill = attrShorts[5];
					stats.bonusAttackSpeed = attrShorts[6];
					stats.exp = attrInts[0];
					stats.locked = attrFlags[0];
					stats.dirty = attrFlags[1];
					stats.gemA = attrLevels[0];
					stats.gemB = attrLevels[1];
					stats.gemC = attrLevels[2];
					break;
				case 1:
					stats.requiredLevel = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.taughtSkill = attrShorts[3];
					stats.bonusAttackSpeed = attrShorts[4];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.requiredClass = attrLevels[1];
					stats.ownerUnit = attrLevels[2];
					stats.gemC = attrLevels[3];
					break;
				case 2:
					stats.shieldBonus = attrBytes[1];
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.bonusAttackSpeed = attrShorts[3];
					stats.exp = attrInts[0];
					stats.flagA = attrFlags[0];
					stats.flagB = attrFlags[1];
					stats.flagC = attrFlags[2];
					stats.flagD = attrFlags[3];
					stats.locked = attrFlags[4];
					stats.gemA = attrLevels[0];
					stats.gemB = attrLevels[1];
					stats.gemC = attrLevels[2];
					break;
				case 3:
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.bonusAttackSpeed = attrShorts[3];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.gemC = attrLevels[1];
					break;
				case 4:
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.bonusAttackSpeed = attrShorts[3];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.gemC = attrLevels[1];
					stats.modeCode = attrLevels[2];
					break;
				case 5:
					stats.bonusSpeed = attrShorts[1];
					stats.bonusDefense = attrShorts[2];
					stats.bonusAttackSpeed = attrShorts[3];
					stats.exp = attrInts[0];
					stats.gemA = attrLevels[0];
					stats.gemC = attrLevels[1];
					stats.modeCode = attrLevels[2];
					break;
				case 6:
					stats.enabled = attrFlags[0];
					stats.slotsA = attrShortGroups[0];
					stats.slotsB = attrShortGroups[1];
					stats.slotsC = attrShortGroups[2];
					stats.slotsD = attrShortGroups[3];
					stats.slotsE = attrShortGroups[4];
					stats.gemA = attrLevels[0];
					break;
				case 7:
					stats.baseAgility = attrShorts[1];
					stats.baseDefense = attrShorts[2];
					stats.statusA = attrShorts[3];
					stats.statusB = attrShorts[4];
					stats.gemA = attrLevels[0];
					stats.stateCode = attrLevels[1];
					break;
				case 8:
					stats.baseAgility = attrShorts[1];
					stats.baseDefense = attrShorts[2];
					stats.statusB = attrShorts[3];
					stats.statusA = attrShorts[4];
					stats.statusC = attrShorts[5];
					stats.valuesA = attrShortGroups[0];
					stats.stateCode = attrLevels[0];
					break;
				case 9:
					stats.baseAgility = attrShorts[1];
					stats.baseDefense = attrShorts[2];
					stats.statusA = attrShorts[3];
					stats.statusB = attrShorts[4];
					stats.statusC = attrShorts[5];
					stats.valuesB = attrShortGroups[0];
					stats.valuesC = attrShortGroups[1];
					stats.valuesD = attrShortGroups[2];
					stats.stateCode = attrLevels[0];
					break;
				case 10:
					stats.baseAgility = attrShorts[1];
					stats.baseDefense = attrShorts[2];
					stats.statusA = attrShorts[3];
					stats.statusB = attrShorts[4];
					stats.stateCode = attrLevels[0];
					break;
				}
				break;
			// Skill layouts read up to eleven extra bytes after the rank and take string slots 2
			// and 3, the first two stream strings, as nameA and nameB.
			case 2:
				switch (unitType) {
				case 0:
					stats.codeB = attrBytes[1];
					stats.requiredLevel = attrBytes[2];
					stats.codeC = attrBytes[3];
					stats.codeD = attrBytes[4];
					stats.codeE = attrBytes[5];
					stats.codeF = attrBytes[6];
					stats.shieldBonus = attrBytes[7];
					stats.typeA = attrBytes[8];
					stats.countA = attrBytes[9];
					stats.codeG = attrBytes[10];
					stats.boostA = attrShorts[1];
					stats.boostB = attrShorts[2];
					stats.boostC = attrShorts[3];
					stats.boostD = attrShorts[4];
					stats.boostE = attrShorts[5];
					stats.bonusAttackSpeed = attrShorts[6];
					stats.elementB = attrShorts[7];
					stats.elementC = attrShorts[8];
					stats.openA = attrFlags[0];
					stats.openB = attrFlags[1];
					stats.openC = attrFlags[2];
					stats.openD = attrFlags[3];
					stats.openE = attrFlags[4];
					stats.listA = attrShortGroups[0];
					stats.listB = attrShortGroups[1];
					stats.listC = attrShortGroups[2];
					stats.listD = attrShortGroups[3];
					stats.nameA = attrStrings[2];
					stats.nameB = attrStrings[3];
					stats.gemC = attrLevels[0];
					stats.gemB = attrLevels[1];
					stats.countB = attrLevels[2];
					stats.flagCodeA = attrLevels[3];
					stats.flagCodeB = attrLevels[4];
					stats.flagCodeC = attrLevels[5];
					stats.flagCodeD = attrLevels[6];
					stats.flagCodeE = attrLevels[7];
					stats.flagCodeF = attrLevels[8];
					break;
				case 1:
					stats.codeB = attrBytes[1];
					stats.requiredLevel = attrBytes[2];
					stats.codeC = attrBytes[3];
					stats.codeD = attrBytes[4];
					stats.codeE = attrBytes[5];
					stats.codeF = attrBytes[6];
					stats.helmBonus = attrBytes[7];
					stats.bootsBonus = attrBytes[8];
					stats.shieldBonus = attrBytes[9];
					stats.flagCodeG = attrBytes[10];
					stats.flagCodeH = attrBytes[11];
					stats.boostA = attrShorts[1];
					stats.boostB = attrShorts[2];
					stats.boostC = attrShorts[3];
					stats.bonusStrength = attrShorts[4];
					stats.bonusAgility = attrShorts[5];
					stats.bonusTotal = attrShorts[6];
					stats.bonusAttackSpeed = attrShorts[7];
					stats.elementB = attrShorts[8];
					stats.elementC = attrShorts[9];
					stats.dirty = attrFlags[0];
					stats.openA = attrFlags[1];
					stats.openB = attrFlags[2];
					stats.openC = attrFlags[3];
					stats.openD = attrFlags[4];
					stats.openE = attrFlags[5];
					stats.listB = attrShortGroups[0];
					stats.listC = attrShortGroups[1];
					stats.listD = attrShortGroups[2];
					stats.nameA = attrStrings[2];
					stats.nameB = attrStrings[3];
					stats.gemC = attrLevels[0];
					stats.gemB = attrLevels[1];
					stats.tierA = attrLevels[2];
					stats.flagCodeA = attrLevels[3];
					stats.flagCodeB = attrLevels[4];
					stats.flagCodeC = attrLevels[5];
					stats.flagCodeD = attrLevels[6];
					stats.flagCodeE = attrLevels[7];
					stats.flagCodeF = attrLevels[8];
					break;
				case 2:
					stats.requiredLevel = attrBytes[1];
					stats.codeC = attrBytes[2];
					stats.tierB = attrBytes[3];
					stats.tierC = attrBytes[4];
					stats.tierD = attrBytes[5];
					stats.tierE = attrBytes[6];
					stats.typeA = attrBytes[7];
					stats.countA = attrBytes[8];
					stats.attackPower = attrShorts[1];
					stats.defensePower = attrShorts[2];
					stats.hitValue = attrShorts[3];
					stats.minDamage = attrShorts[4];
					stats.maxDamage = attrShorts[5];
					stats.willValue = attrShorts[6];
					stats.attackRate = attrShorts[7];
					stats.dodgeRate = attrShorts[8];
					stats.bonusAttackSpeed = attrShorts[9];
					stats.elementB = attrShorts[10];
					stats.elementC = attrShorts[11];
					stats.listB = attrShortGroups[0];
					stats.listC = attrShortGroups[1];
					stats.listD = attrShortGroups[2];
					stats.nameA = attrStrings[2];
					stats.nameB = attrStrings[3];
					stats.gemC = attrLevels[0];
					stats.countB = attrLevels[1];
					break;
				case 3:
					stats.requiredLevel = attrBytes[1];
					stats.codeC = attrBytes[2];
					stats.codeE = attrBytes[3];
					stats.codeF = attrBytes[4];
					stats.shieldBonus = attrBytes[5];
					stats.typeA = attrBytes[6];
					stats.countA = attrBytes[7];
					stats.boostB = attrShorts[1];
					stats.boostC = attrShorts[2];
					stats.boostD = attrShorts[3];
					stats.boostE = attrShorts[4];
					stats.bonusAttackSpeed = attrShorts[5];
					stats.elementB = attrShorts[6];
					stats.elementC = attrShorts[7];
					stats.listB = attrShortGroups[0];
					stats.listC = attrShortGroups[1];
					stats.listD = attrShortGroups[2];
					stats.nameA = attrStrings[2];
					stats.nameB = attrStrings[3];
					stats.gemC = attrLevels[0];
					stats.gemB = attrLevels[1];
					stats.countB = attrLevels[2];
					break;
				}
				// These two reads rely on the trailing pair that readSection appends only to skill
				// records. With extraBytes 10, they are slots 11 and 12.
				stats.armorBonus = attrBytes[attrBytes.length - 2];
				stats.weaponBonus = attrBytes[attrBytes.length - 1];
				break;
			}
			stats.rank = attrBytes[0];
			stats.label = attrStrings[0];
			stats.title = attrStrings[1];
			stats.maxHp = attrShorts[0];
			// baseCounts is indexed by record index alone, whichever table kind is being built.
			stats.count = GameData.baseCounts[index];
			// level stores the table kind, 0 to 2.
			stats.level = (byte) kind;
			// Has one row per kind and one column per rank, and is rebuilt on each call. Row 0
			// covers ranks 0 to 5, row 1 ranks 0 to 14 and row 2 ranks 0 to 3. A rank past its row
			// throws ArrayIndexOutOfBoundsException.
			int[][] levelGrid = { { 100, 103, 106, 115, 118, 118 }, { 136, 125, 136, 125, 143, 143, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 152, 152, 152, 152 } };
			// The sum is cast to a byte and can wrap. For kind 0, rank 2 and gemC 5, the result is
			// 5 + 106 = 111, but gemC 30 gives 136, which is stored as -120.
			stats.gemC = (byte) (stats.gemC + levelGrid[kind][stats.rank]);
			result = stats;
		}
		return result;
	}
}
