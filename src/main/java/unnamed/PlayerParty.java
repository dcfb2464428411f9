/*
 * Holds the player's party: inventory kept as parallel id and count arrays for items and gems,
 * gold, xian, fight count, realm level and a roster of Heroes whose first memberCount entries form
 * the active party. A battle runs as initLayout, which clears pending rewards and sets baseValue
 * from average speed, then one applyBattleReward call per defeated monster to collect random
 * drops, gold, xian and experience. settleBattleRewards then moves these into the party and shows
 * popups, while clearPending discards them instead. save and load serialize inventory, currencies,
 * members and several shared GameData tables, and both must keep the same field order. Static
 * helpers such as trade, getMembers and useOnMember act on the shared GameData.party, not on a
 * given instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerParty extends Squad {

	/**
	 * Held item ids; itemCounts holds the count for the same index, and addItem and consumeItem
	 * resize both arrays together so their lengths stay equal.
	 */
	public short[]	itemIds;
	/**
	 * Gem ids dropped during the current battle and not yet in the inventory; null after
	 * initLayout or clearPending until applyBattleReward starts it as an empty array.
	 */
	public short[]	pendingGemIds;
	public short[]	itemCounts;
	/**
	 * Held gem ids, kept parallel to gemCounts in the same way as itemIds and itemCounts.
	 */
	public short[]	gemIds;
	public short[]	gemCounts;
	public short[]	pendingItemIds;
	/**
	 * Kept as a short; applyBattleReward narrows each running sum with a cast, so very large
	 * totals wrap.
	 */
	public short	pendingGold;
	public short	pendingRewardType;
	public short	pendingXian;
	private int	gold;
	// 仙缘
	private int	xian;
	/**
	 * Hero roster; slots below memberCount are in the party, and addMember and removeMember swap
	 * heroes across that boundary.
	 */
	public Hero[]	members;
	public int		memberCount;
	private int		fightCount;
	/**
	 * Static, so it is shared by all instances, and it is written to and read from the save
	 * record.
	 */
	public static int	partyCount;
	// set to 300 by a paid retreat
	public int		cooldown;
	// 修真境界, 0 = none, up to 10
	private int		realmLevel;

	/**
	 * Only the counters are set here; the inventory arrays stay null until readState or load
	 * assigns them.
	 */
	public PlayerParty() {
		gold = 0;
		xian = 0;
		fightCount = 0;

	}

	/**
	 * selling true sells at bonusDefense per unit; false buys at bonusSpeed / sellDivisor per unit.
	 * level 0 selects the gem list, otherwise the item list, and maxHp is the id.
	 */
	public static boolean trade(final CombatStats obj, final boolean selling, final int count) {
		int num = 0;
		if (selling) {
			num = obj.bonusDefense;
		} else {
			// Buying costs bonusSpeed divided by sellDivisor with integer division; for example,
			// bonusSpeed 100 and sellDivisor 3 give 33 per unit.
			num = obj.bonusSpeed / GameData.sellDivisor;
		}
		final byte level = obj.level;
		final PlayerParty party = GameData.party;
		if (selling) { // 出售
			// Gold is credited before the stock is removed, and when count exceeds the held amount
			// the consume call simply deletes the entry.
			party.addGold(num * count);
			if (level == 0) {
				party.consumeGem(obj.maxHp, count);
			} else {
				party.consumeItem(obj.maxHp, count);
			}
			GameMenu.showTimedNotice("\u552e\u51fa#ff0000" + obj.label + "#0000ff"+count+"@\u4E2A!|\u83b7\u5f97#0000ff"+num * count+"@\u94B1!",10);
		} else {
			// A refused payment returns false before anything is added, and spendGold shows its
			// own notice and opens the shop.
			if(!party.spendGold(num * count))return false;
			if (level == 0) {
				party.addGem(obj.maxHp, count);
			} else {
				party.addItem(obj.maxHp, count);
			}
			GameMenu.showTimedNotice("\u83b7\u5f97#ff0000" + obj.label + "#0000ff" +count+ "@\u4E2A!", 10);
		}
		return true;
	}

	public static Hero[] getMembers() {
		// Copies the first memberCount roster entries into a new array of exactly that length.
		final Hero[] aheros = new Hero[GameData.party.memberCount];
		for (int i = 0; i < aheros.length; i++) {
			aheros[i] = GameData.party.members[i];
		}
		return aheros;
	}

	public static boolean isRecipeItem(final CombatStats obj) {
		// Ids 107 through 112 inclusive count as recipe items; buildStatBonus uses id minus 107,
		// which gives rows 0 to 5 of equipBonusTable.
		return obj.maxHp >= 107 && obj.maxHp <= 112;
	}

	private static int[] buildStatBonus(final CombatStats obj) {
		// Seven-slot bonus vector. Each table row is a pair of stat index and value, and the value
		// goes into slot index plus one; index 0 also fills slot 0. For example, row {0,5} sets
		// slots 0 and 1 to 5, and row {2,3} sets slot 3 to 3. An index above 5 would fall outside
		// the seven slots.
		final int[] ai = { 0, 0, 0, 0, 0, 0, 0 };
		final int[][] ai1 = GameData.equipBonusTable[obj.maxHp - 107];
		for (int i = 0; i < ai1.length; i++) {
			if (ai1[i][0] == 0) {
				ai[ai1[i][0]] = ai1[i][1];
			}
			ai[ai1[i][0] + 1] = ai1[i][1];
		}

		return ai;
	}

	public static boolean useOnMember(final CombatStats obj) {
		boolean flag = false;
		final Hero hero = GameMenu.pickCharacter();

		// A null pick, meaning the selection was cancelled, returns false and consumes nothing.
		if (hero == null) {
			return false;
		} else {
			if (!hero.applyItem(obj)) {
				// On refusal the hero's failReason is shown and the item is kept.
				GameMenu.showTimedNotice(hero.failReason, -1);
				return false;
			} else {
				// Always takes one unit from the item list, never from the gems.
				GameData.party.consumeItem(obj.maxHp, 1);
				flag = true;
			}
			return flag;
		}
	}

	public final int getFightCount() {
		return fightCount;
	}

	public final int getGold() {
		return gold;
	}

	public final int getRealmLevel() {
		return realmLevel;
	}

	public final void raiseRealm() {
		realmLevel++;
	}

	/**
	 * Drops the rewards and exp gathered in a battle that were not settled (no victory).
	 */
	public final void clearPending() {
		pendingGold = 0;
		pendingRewardType = 0;
		pendingXian = 0;
		pendingItemIds = null;
		pendingGemIds = null;
		for (int i = 0; i < memberCount; i++) {
			members[i].pending = 0;
		}
	}

	public final int getXian() {
		return xian;
	}

	public final void incrementFightCount() {
		fightCount++;
	}

	public final CombatStats[] getGemItems() {
		final Vector vector = new Vector();
		// Walks gemTable rather than the inventory, so results follow table order and include only
		// the gems that are held.
		for (int i = 0; i < GameData.gemTable.length; i++) {
			final int j = GameData.gemTable[i][0];
			final int k = GameUtil.indexOfShort(j, gemIds);

			if (k >= 0) {
				final CombatStats dataobj = UnitData.createUnit(0, j);
				// baseAttack is reused to pass the held count to the caller.
				dataobj.baseAttack = gemCounts[k];
				vector.addElement(dataobj);
			}
		}

		return UnitData.toArray(vector);
	}

	/**
	 * Type 0 searches gems and type 1 searches items; any other type, or an id that is not held,
	 * gives 0.
	 */
	public final int getCountOf(final int type, final int id) {
		int result = 0;
		if (type == 0) {
			for (int i = 0; i < gemIds.length; i++) {
				if (gemIds[i] != id) {
					continue;
				}
				result = gemCounts[i];
				break;
			}
		} else if (type == 1) {
			for (int j = 0; j < itemIds.length; j++) {
				if (itemIds[j] != id) {
					continue;
				}
				result = itemCounts[j];
				break;
			}
		}
		return result;
	}

	public final int getValueOf(final int num, final int type,
			final boolean special) {
		int result = 0;
		switch (type) {
		case 1:
			for (int i = 0; i < itemIds.length; i++) {
				if (num != itemIds[i]) {
					continue;
				}
				result = itemCounts[i];
				break;
			}
			break;
		case 0:
			for (int j = 0; j < gemIds.length; j++) {
				if (num != gemIds[j]) {
					continue;
				}
				result = gemCounts[j];
				break;
			}
			break;

		default:
			break;
		}
		// Unless special is set, the result is the space left under the cap of 99 that addItem and
		// addGem clamp to; for example, 40 held gives 59, and an id that is not held gives 99.
		if (!special) {
			result = 99 - result;
		}
		return result;
	}

	@Override
	public final Combatant getUnit(final int i) {
		final Vector vector = new Vector(3);
		// Candidates are units whose turn has not ended and that can perform action i; with none,
		// the method returns null without opening a menu.
		for (int j = 0; j < units.length; j++) {
			if (!units[j].turnEnded && units[j].canPerform(i)) {
				vector.addElement(units[j]);
			}
		}

		if (vector.size() <= 0) {
			return null;
		} else {
			Battle.setCaption("\u9009\u62E9\u51FA\u624B\u4EBA\u7269");
			final Combatant aobj[] = new Combatant[vector.size()];
			vector.copyInto(aobj);
			final Combatant aobj1[] = GameMenu.selectTargets(null, aobj, 1,
					false);
			// A cancelled or empty selection also gives null.
			return aobj1 != null && aobj1.length > 0 ? aobj1[0] : null;
		}
	}

	public final void applyBattleReward(final Monster obj, final Hero hero) {
		// Null pending arrays start out empty, so the first monster of a battle appends to them
		// cleanly.
		if (pendingItemIds == null) {
			pendingItemIds = new short[0];
		}
		// The scratch array is sized for the case where every drop hits, and it is trimmed to the
		// real hit count further down.
		short[] newone = new short[pendingItemIds.length
				+ obj.hitRates.length];
		GameUtil.copyArray(pendingItemIds, 0, newone, 0, pendingItemIds.length);
		short num = 0;
		for (int drop = 0; drop < obj.hitRates.length; drop++) {
			// hitRates supplies the item ids and atkIds, at the same index, the threshold that the
			// random roll must be below for that item to drop.
			if (GameUtil.randomUpTo(99) < obj.atkIds[drop]){
				newone[pendingItemIds.length + num] = obj.hitRates[drop];
				num++;
			}
		}
		pendingItemIds = new short[pendingItemIds.length + num];
		GameUtil.copyArray(newone, 0, pendingItemIds, 0, pendingItemIds.length);
		if (pendingGemIds == null) {
			pendingGemIds = new short[0];
		}
		newone = new short[pendingGemIds.length + obj.buffIds.length];
		GameUtil.copyArray(pendingGemIds, 0, newone, 0, pendingGemIds.length);
		num = 0;
		// Gem drops work the same way, with buffIds as the gem ids and healIds as their
		// thresholds.
		for (int drop = 0; drop < obj.buffIds.length; drop++) {
			if (GameUtil.randomUpTo(99) < obj.healIds[drop]){
				newone[pendingGemIds.length + num] = obj.buffIds[drop];
				num++;
			}
		}
		pendingGemIds = new short[pendingGemIds.length + num];
		GameUtil.copyArray(newone, 0, pendingGemIds, 0, pendingGemIds.length);
		int goldGain = obj.type;
		// When the party average exceeds the monster's level, gold is cut in proportion to the
		// gap. For example, type 50, gap 2 and penaltyRate 10 give 50*2*10/100 = 10, so 40 remains
		// before goldRate is applied. Large gaps can make the gain negative.
		if (averageValue > obj.level) {
			goldGain -= obj.type * (averageValue - obj.level)
					* GameData.penaltyRate / 100;
		}
		pendingGold = (short) (pendingGold + goldGain * GameData.goldRate);
		// Xian is only ever reduced here, by hpRate times the level gap times penaltyRate/100;
		// settleBattleRewards adds it only if the total is positive.
		if (averageValue > obj.level) {
			pendingXian = (short) (pendingXian - obj.hpRate
					* (averageValue - obj.level) * GameData.penaltyRate / 100);
		}
		final Hero aheros[] = getActiveMembers(true);
		// When a hero is passed, that hero first takes leaderShare percent of the experience, and
		// the rest is split evenly with integer division. For example, 100 experience, a share of
		// 20 and 3 living members give that hero 20, and each member gets 26.
		int exp = obj.strength * GameData.expRate;
		if (hero != null) {
			int leaderExp = GameData.leaderShare * exp / 100;
			hero.pending = hero.pending + leaderExp;
			exp -= leaderExp;
		}
		// This needs at least one living active member, because the share is divided by their
		// count.
		exp /= aheros.length;
		for (int i = 0; i < aheros.length; i++) {
			aheros[i].pending = aheros[i].pending + exp;
		}
	}

	@Override
	public final void readState(final DataInputStream datainputstream) {
		// 队伍号
		teamId = -1;
		// 成员
		count = 3 + 1;
		// New-game state: unit ids 0 to 3. The stream argument is not read.
		unitIds = new short[count];
		for (byte byte0 = 0; byte0 < count; byte0 = (byte) (byte0 + 1)) {
			unitIds[byte0] = byte0;
		}

		// 物品
		itemIds = GameUtil.copyShorts(GameData.defaultItemIds);
		// 物品 count
		itemCounts = GameUtil.copyShorts(GameData.defaultItemCounts);
		// 宝石
		gemIds = GameUtil.copyShorts(GameData.defaultGemIds);
		// 宝石count
		gemCounts = GameUtil.copyShorts(GameData.defaultGemCounts);
		// A new game starts with a single member in the party.
		memberCount = 1;
		// flags is assigned the same array object as GameData.defaultFlags, and reserve takes its
		// first element.
		flags = GameData.defaultFlags;
		reserve = flags[0];
	}

	/** 保存进度 **/
	public final void save(final DataOutputStream dataoutputstream) {
		try {
			// 物品
			dataoutputstream.writeShort(itemIds.length);
			for (int i = 0; i < itemIds.length; i++) {
				dataoutputstream.writeShort(itemIds[i]);
				dataoutputstream.writeShort(itemCounts[i]);
			}

			// 宝石
			dataoutputstream.writeShort(gemIds.length);
			for (int j = 0; j < gemIds.length; j++) {
				dataoutputstream.writeShort(gemIds[j]);
				dataoutputstream.writeShort(gemCounts[j]);
			}
			// 金钱
			dataoutputstream.writeInt(gold);
			dataoutputstream.writeByte(memberCount);
			// 仙缘
			dataoutputstream.writeInt(xian);
			dataoutputstream.writeInt(fightCount);
			dataoutputstream.writeInt(partyCount);
			// 成员索引
			for (int k = 0; k < members.length; k++) {
				dataoutputstream.writeByte(members[k].unitKind);
			}

			// 成员数据
			for (int l = 0; l < members.length; l++) {
				members[l].save(dataoutputstream);
			}

			// Only column 1 of each weaponFlags and beastFlags row is stored.
			for (int i1 = 0; i1 < GameData.weaponFlags.length; i1++) {
				dataoutputstream.writeInt(GameData.weaponFlags[i1][1]);
			}

			for (int j1 = 0; j1 < GameData.beastFlags.length; j1++) {
				dataoutputstream.writeInt(GameData.beastFlags[j1][1]);
			}
			for (int k1 = 0; k1 < GameData.questClaimedA.length; k1++) {
				dataoutputstream.writeInt(GameData.questClaimedA[k1]);
			}

			for (int l1 = 0; l1 < GameData.questClaimedB.length; l1++) {
				dataoutputstream.writeInt(GameData.questClaimedB[l1]);
			}

			for (int i2 = 0; i2 < GameData.progress.length; i2++) {
				dataoutputstream.writeInt(GameData.progress[i2]);
			}

		} catch (final IOException ioexception) {
		}
	}

	public final void consumeGem(final short gemId, final int count) {
		// Finds the first matching entry and subtracts from it. At zero or below, the later
		// entries shift left and both arrays shrink by one. For example, ids [3,7,9] with counts
		// [2,1,5], consuming one of gem 7, become [3,9] and [2,5]. An id that is not held changes
		// nothing.
		boolean gemFound = false;
		int index = 0;
		while (index < gemIds.length && !gemFound) {
			if (gemId == gemIds[index]) {
				gemFound = true;
				gemCounts[index] -= count;
				if (gemCounts[index] <= 0) {
					while (index < gemIds.length - 1) {
						gemIds[index] = gemIds[index + 1];
						gemCounts[index] = gemCounts[index + 1];
						index++;
					}
					final short[] newGemIds = new short[gemIds.length - 1];
					final short[] newGemCounts = new short[newGemIds.length];
					GameUtil.copyArray(gemCounts, 0, newGemCounts, 0,
							newGemCounts.length);
					GameUtil.copyArray(gemIds, 0, newGemIds, 0,
							newGemIds.length);
					gemCounts = newGemCounts;
					gemIds = newGemIds;
				}
			} else {
				index++;
			}
		}
	}

	@Override
	public final void initLayout(final int[][] layout, final Squad opposing) {
		int total = 0;
		int idx = 0;
		while (idx < units.length) {
			total += ((Hero) units[idx]).speed;
			idx++;
		}
		// Integer average speed of the units, set before the superclass layout runs; every unit
		// must be a Hero and the array must not be empty.
		baseValue = total / units.length;
		super.initLayout(layout, opposing);
		// Clearing pending rewards at battle start means rewards from an earlier battle never
		// carry over.
		pendingGold = 0;
		pendingRewardType = 0;
		pendingXian = 0;
		pendingItemIds = null;
		pendingGemIds = null;
	}

	public final boolean useItem(final CombatStats item) {
		if (isRecipeItem(item)) {
			final Hero hero = GameMenu.pickCharacter();
			if (hero != null) {
				// Recipe items need a hero of class type 1; any other hero gets a notice and
				// nothing is spent.
				if (hero.getClassType() != 1) {
					GameMenu.showNotice(item.label + "\u836F\u6027\u81F3\u9634\u4E0D\u9002\u4E8E\u7537\u6027\u4F53\u8D28");
				} else if (GameMenu.showCharacterStats(hero,
						buildStatBonus(item), true, true)
						&& GameData.party.spendXian(1)) {

					final short item_id = item.maxHp;
					GameMenu.applyStatGroup(item_id, hero);
					GameData.party.consumeItem(item_id, 1);
					GameMenu.showTimedNotice("\u6D88\u8017\u4E861\u4E2A\u4ED9\u7F18",5);
					return true;
				}
			}
		} else if (!item.flagD && !item.flagC && !item.flagB && !item.flagA) {
			Hero ahero[] = null;
			// gemB equal to 2 targets every valid member; otherwise one picked hero is the target.
			if (item.gemB == 2) {
				ahero = GameMenu.filterValid(PlayerParty.getMembers());
			} else {

				final Hero hero1 = GameMenu.pickCharacter();
				if (hero1 != null) {
					final Hero ahero1[] = { hero1 };
					ahero = ahero1;
				}
			}
			if (ahero != null && ahero.length > 0) {
				final int i = ahero.length;
				// HP and energy are recorded before use so that showStatBars can display the
				// change.
				final int hpBefore[] = new int[i];
				final int energyBefore[] = new int[i];
				boolean applied = false;
				// The item is applied to every target, but only one unit is consumed if at least
				// one target accepts it.
				for (int j = 0; j < ahero.length; j++) {
					hpBefore[j] = ahero[j].currentHp;
					energyBefore[j] = ahero[j].energy;
					if (ahero[j].applyItem(item)) {
						applied = true;
					}
				}
				if (applied) {
					GameMenu.showStatBars(ahero, hpBefore, energyBefore);
					GameData.party.consumeItem(item.maxHp, 1);
					return true;
				}	
				// When no target accepts the item, only the first target's failReason is shown.
				GameMenu.showTimedNotice(ahero[0].failReason, -1);
			}
		} else {
			// Items with any of flags A to D are refused here, and nothing is consumed.
			GameMenu.showNotice("\u6218\u6597\u4E2D\u4F7F\u7528\u7684\u7269\u54C1\uFF0C\u6B64\u5904\u4E0D\u53EF\u7528");
		}
		return false;
	}

	public final CombatStats[] getItemsByIds(final int[] ai, final boolean quantity) {
		final Vector vector = new Vector();
		for (int i = 0; i < itemIds.length; i++) {
			if (GameUtil.containsInt(UnitData.getKind(1, itemIds[i]), ai)) {
					final CombatStats dataobj = UnitData.createUnit(1,
						itemIds[i]);
					// baseAttack carries the held count, as in the gem lists.
					dataobj.baseAttack = itemCounts[i];
					vector.addElement(dataobj);
			}
		}
		return UnitData.toArray(vector);
	}

	public final CombatStats[] getAllItems() {
		// Returns gems, not items, of kinds 0 through 8.
		return getGemItemsByTypes(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
	}

	public final void resetFightCount(final int i) {
		fightCount = 0;
	}

	public final void load(final DataInputStream datainputstream) {
		try {
			itemIds = new short[datainputstream.readShort()];
			itemCounts = new short[itemIds.length];
			for (int i = 0; i < itemIds.length; i++) {
				itemIds[i] = datainputstream.readShort();
				itemCounts[i] = datainputstream.readShort();
			}
			gemIds = new short[datainputstream.readShort()];
			gemCounts = new short[gemIds.length];
			for (int j = 0; j < gemIds.length; j++) {
				gemIds[j] = datainputstream.readShort();
				gemCounts[j] = datainputstream.readShort();
			}

			gold = datainputstream.readInt();
			memberCount = datainputstream.readByte();
			xian = datainputstream.readInt();
			fightCount = datainputstream.readInt();
			partyCount = datainputstream.readInt();

			// Exactly four member kinds are read, matching the four slots that save writes.
			final short[] memberKinds = new short[4];
			for (int k = 0; k < memberKinds.length; k++) {
				memberKinds[k] = datainputstream.readByte();
			}
			members = new Hero[4];
			for (int k = 0; k < members.length; k++) {
				// Roster entries are the shared GameData.units objects themselves, so their state
				// is loaded in place and members aliases those objects.
				members[k] = GameData.units[memberKinds[k]];
				members[k].loadData(datainputstream);
			}

			// Loop lengths come from the current GameData tables, so these must have the same
			// sizes they had when the record was saved.
			for (int k = 0; k < GameData.weaponFlags.length; k++) {
				GameData.weaponFlags[k][1] = datainputstream.readInt();
			}
			for (int k = 0; k < GameData.beastFlags.length; k++) {
				GameData.beastFlags[k][1] = datainputstream.readInt();
			}

			for (int k = 0; k < GameData.questClaimedA.length; k++) {
				GameData.questClaimedA[k] = datainputstream.readInt();
			}

			for (int k = 0; k < GameData.questClaimedB.length; k++) {
				GameData.questClaimedB[k] = datainputstream.readInt();
			}

			for (int k = 0; k < GameData.progress.length; k++) {
				GameData.progress[k] = datainputstream.readInt();
			}

		} catch (final IOException ioexception) {

		}
	}

	public final CombatStats[] getGemItemsByTypes(final int[] ai) {
		final Vector vector = new Vector();
		for (int i = 0; i < gemIds.length; i++) {
			if (GameUtil.containsInt(
					UnitData.getKind(0, gemIds[i]), ai)) {
				final CombatStats dataobj = UnitData.createUnit(0,
						gemIds[i]);
				dataobj.baseAttack = gemCounts[i];
				vector.addElement(dataobj);
			}
		}

		return UnitData.toArray(vector);
	}

	public final CombatStats[] getItemsFiltered(final int[] ai,
			final boolean quantity) {
		final Vector vector = new Vector();
		for (int i = 0; i < itemIds.length; i++) {
			if (!GameUtil.containsInt(
					UnitData.getKind(1, itemIds[i]), ai)) {
				continue;
			}
			final CombatStats item = UnitData.createUnit(1,
					itemIds[i]);
			// Items whose maxHp, the field this class treats as the id, is 120 or more are left
			// out.
			if (item.maxHp < 120) {
				item.baseAttack = itemCounts[i];
				vector.addElement(item);
			}
		}

		return UnitData.toArray(vector);
	}

	public final void consumeItem(final int itemId, final int count) {
		// Same search, subtract and shrink steps as consumeGem, applied to the item arrays.
		boolean itemFound = false;
		int index = 0;
		while (index < itemIds.length && !itemFound) {
			if (itemId == itemIds[index]) {
				itemFound = true;
				itemCounts[index] -= count;
				if (itemCounts[index] <= 0) {
					while (index < itemIds.length - 1) {
						itemIds[index] = itemIds[index + 1];
						itemCounts[index] = itemCounts[index + 1];
						index++;
					}
					final short[] newItemIds = new short[itemIds.length - 1];
					final short[] newItemCounts = new short[newItemIds.length];
					GameUtil.copyArray(itemCounts, 0, newItemCounts, 0,
							newItemCounts.length);
					GameUtil.copyArray(itemIds, 0, newItemIds, 0,
							newItemIds.length);
					itemCounts = newItemCounts;
					itemIds = newItemIds;
				}
			} else {
				index++;
			}
		}
	}

	public final void addItem(final int itemIndex, final int quantity) {

		// Zero or negative quantities are ignored completely, and the global total is left
		// unchanged as well.
		if (quantity <= 0) {
			return;
		}
		// The running total counts every unit added, including any above the cap.
		GameData.itemTotals[itemIndex] += quantity;

		for (int i = 0; i < itemIds.length; i++) {
			if (itemIndex == itemIds[i]) {
				itemCounts[i] += quantity;				
				// The count is clamped to 99, so any excess is lost; for example, 95 plus 10
				// stores 99.
				itemCounts[i] = (short) GameUtil.clamp(itemCounts[i], 0, 99);
				return;
			}
		}
		// A new id is appended at the end with its clamped count.
		final short[] newItemIds = new short[itemIds.length + 1];
		final short[] newItemCounts = new short[newItemIds.length];
		GameUtil.copyArray(itemCounts, 0, newItemCounts, 0, itemCounts.length);
		newItemCounts[newItemIds.length - 1] = (short) quantity;
		newItemCounts[newItemIds.length - 1] = (short) GameUtil.clamp(newItemCounts[newItemIds.length - 1], 0, 99);
		GameUtil.copyArray(itemIds, 0, newItemIds, 0, itemIds.length);
		newItemIds[newItemIds.length - 1] = (short) itemIndex;
		itemIds = newItemIds;
		itemCounts = newItemCounts;
	}

	public final void addXian(final int amount) {
		xian += amount;
	}

	public final void consumeItemOf(final CombatStats dataobj) {
		if (dataobj.level == 0) {
			consumeGem(dataobj.maxHp, 1);
		} else {
			consumeItem(dataobj.maxHp, 1);
		}
	}

	public final void setGold(final int amount) {
		gold = amount;
	}

	public final void addGem(final int gemIndex, final int quantity) {
		// Unlike addItem, a negative id is also rejected here.
		if (quantity <= 0 || gemIndex < 0) {
			return;
		}
		GameData.gemTotals[gemIndex] += quantity;
		for (int i = 0; i < gemIds.length; i++) {
			if (gemIndex == gemIds[i]) {
				gemCounts[i] += quantity;				
				gemCounts[i] = (short) GameUtil.clamp(gemCounts[i], 0, 99);
				return;
			}
		}

		final short[] newGemIds = new short[gemIds.length + 1];
		final short[] newGemCounts = new short[newGemIds.length];
		GameUtil.copyArray(gemCounts, 0, newGemCounts, 0, gemCounts.length);
		newGemCounts[newGemIds.length - 1] = (short) quantity;
		newGemCounts[newGemIds.length - 1] = (short) GameUtil.clamp(newGemCounts[newGemIds.length - 1], 0, 99);
		GameUtil.copyArray(gemIds, 0, newGemIds, 0, gemIds.length);
		newGemIds[newGemIds.length - 1] = (short) gemIndex;
		gemIds = newGemIds;
		gemCounts = newGemCounts;
	}

	public final void addMember(final int unitKind) {
		// A kind that is already in the party changes nothing.
		boolean flag = false;
		int i = 0;
		do {
			if (i >= memberCount) {
				break;
			}
			if (members[i].unitKind == unitKind) {
				return;
			}
			i++;
		} while (true);
		// If the next free slot holds another kind, the hero of this kind is looked for among the
		// reserve slots; if none is found, unitKind itself is used as the slot index. That hero is
		// then swapped into the free slot. For example, kinds [0,2,1,3] with memberCount 1, adding
		// kind 1, become [0,1,2,3] with memberCount 2. memberCount must be below the roster
		// length.
		if (unitKind != members[memberCount].unitKind) {
			i = memberCount;
			do {
				if (i >= members.length) {
					break;
				}
				if (unitKind == members[i].unitKind) {
					flag = true;
					break;
				}
				i++;
			} while (true);
			if (!flag) {
				i = unitKind;
			}
			final Hero heroData = members[memberCount];
			members[memberCount] = members[i];
			members[i] = heroData;
		}
		memberCount++;
		// The hero is marked dirty only while at most three members count as active.
		if (getActiveMembers(false).length <= 3) {
			GameData.units[unitKind].dirty = true;
		} else {
			GameData.units[unitKind].dirty = false;
		}
	}

	public final void removeMember(final int unitKind) {
		// The removed hero is moved to the first slot after the shrunken party, later members
		// shift left, and the Squad state is reset; an unknown kind changes nothing.
		int i = -1;
		for (int j = 0; j < memberCount; j++) {
			if (members[j].unitKind == unitKind) {
				i = j;
				break;
			}
		}

		if (i >= 0) {
			final Hero heroData = members[i];
			while (i < memberCount - 1) {
				members[i] = members[i + 1];
				i++;
			}
			members[memberCount - 1] = heroData;
			memberCount--;
			reset();
		}
	}

	/**
	 * Requires baseDefense > 0, and alive too when aliveOnly is set. This also overwrites count.
	 */
	public final Hero[] getActiveMembers(final boolean aliveOnly) {
		// Reads GameData.party rather than this instance.
		final Vector vector = new Vector(4);
		for (int i = 0; i < memberCount; i++) {
			if (GameData.party.members[i].baseDefense > 0
					&& (!aliveOnly || GameData.party.members[i].alive)) {
				vector.addElement(GameData.party.members[i]);
			}
		}

		final Hero aherodata[] = new Hero[vector.size()];
		vector.copyInto(aherodata);
		count = (short) aherodata.length;
		return aherodata;
	}

	public final void settleBattleRewards() {
		final StringBuffer stringbuffer = new StringBuffer();
		if (pendingGemIds == null) {
			pendingGemIds = new short[0];
		}
		if (pendingItemIds == null) {
			pendingItemIds = new short[0];
		}
		// Experience is shown and applied before gold, xian and drops, and each member's pending
		// experience is cleared once levelUp has used it.
		final Hero aheros[] = getActiveMembers(true);
		for (int k = 0; k < aheros.length; k++) {
			stringbuffer.append(aheros[k].name);
			stringbuffer.append("\u83B7\u5F97:");
			stringbuffer.append(aheros[k].pending);
			stringbuffer.append('|');
		}

		GameMenu.showListPopup("\u6218\u6597\u83B7\u5F97\u7ECF\u9A8C", stringbuffer.toString(), false);
		GameMenu.repeatDraw(1);
		GameMenu.repeatDraw(1);
		for (int l = 0; l < aheros.length; l++) {
			aheros[l].levelUp(aheros[l].pending, true);
			aheros[l].pending = 0;
		}

		stringbuffer.delete(0, stringbuffer.length());
		// A negative gold total from level penalties becomes 1, while zero adds nothing.
		if (pendingGold < 0) {
			pendingGold = 1;
		}
		if (pendingGold > 0) {
			gold += pendingGold * 1;
			stringbuffer.append("\u83B7\u5F97\u91D1\u94B1:");
			stringbuffer.append(pendingGold * 1);
			stringbuffer.append('|');
		}
		// A xian total of zero or below is discarded.
		if (pendingXian > 0) {
			xian += pendingXian;
			stringbuffer.append("\u83B7\u5F97\u4ED9\u7F18:");
			stringbuffer.append(pendingXian);
			stringbuffer.append('|');
		}
		// For each id in the result with the true flag, the loop counts how many entries of the
		// result with the false flag equal it.
		short asortedgemids[] = GameUtil.sortUniqueShorts(pendingGemIds, false);
		final short[] someGemIds = GameUtil.sortUniqueShorts(pendingGemIds,
				true);
		// This local gemCounts hides the field of the same name, but addGem below still updates
		// the inventory field.
		final short[] gemCounts = new short[someGemIds.length];
		for (int i = 0; i < asortedgemids.length; i++) {
			for (int index = 0; index < someGemIds.length; index++) {
				if (asortedgemids[i] == someGemIds[index]) {
					gemCounts[index]++;
				}
			}
		}
		for (int i1 = 0; i1 < someGemIds.length; i1++) {
			stringbuffer.append("\u83B7\u5F97:");
			stringbuffer.append(UnitData.equipStrings[someGemIds[i1]][0]);
			stringbuffer.append('X');
			stringbuffer.append(gemCounts[i1]);
			stringbuffer.append('|');
			// addGem clamps each stored count to 99; the pending arrays are cleared only at the
			// next initLayout or clearPending.
			addGem(someGemIds[i1], gemCounts[i1]);
		}
		asortedgemids = GameUtil.sortUniqueShorts(pendingItemIds, false);
		final short[] someItemIds = GameUtil.sortUniqueShorts(pendingItemIds,
				true);
		final short[] itemCounts = new short[someItemIds.length];
		for (int j1 = 0; j1 < asortedgemids.length; j1++) {
			for (int k1 = 0; k1 < someItemIds.length; k1++) {
				if (asortedgemids[j1] == someItemIds[k1]) {
					itemCounts[k1]++;
				}
			}

		}

		for (int l1 = 0; l1 < someItemIds.length; l1++) {
			stringbuffer.append("\u83B7\u5F97:");
			stringbuffer.append(UnitData.itemStrings[someItemIds[l1]][0]);
			stringbuffer.append('X');
			stringbuffer.append(itemCounts[l1]);
			stringbuffer.append('|');
			addItem(someItemIds[l1], itemCounts[l1]);
		}
		// The reward popup appears only when something was gained.
		if (stringbuffer.length() > 0) {
			GameMenu.showListPopup("\u6218\u6597\u5956\u52b1", stringbuffer.toString(), false);
		}
		GameMenu.repeatDraw(1);
	}

	public final boolean spendGold(final int amount) {
		boolean flag = false;
		// When gold is short, a notice is shown, the shop opens, false is returned and nothing is
		// deducted; otherwise the amount is taken and true is returned.
		if (gold < amount) {
			GameMenu.showTimedNotice("\u91D1\u94B1\u4E0D\u8DB3!", 3);
			GameMenu.openShop();
		} else {
			while (gold < amount) {
				if (!GameData.askContinue(8))
					break;
				if (gold < amount) {
					GameMenu.showTimedNotice("\u91D1\u94B1\u8FD8\u662F\u4E0D\u8DB3!", 10);
				}
			}
			if (gold >= amount) {
				gold -= amount;
				flag = true;
			}
		}
		return flag;
	}

	public final boolean spendXian(final int amount) {
		boolean flag = false;
		// While xian is short, the loop keeps calling askContinue(2) and repeats the notice. It
		// ends when the player declines or xian reaches the amount during that call.
		if (xian < amount) {
			GameMenu.showTimedNotice("\u4ED9\u7F18\u4E0D\u8DB3!", 3);
		}
		while (xian < amount) {
			if (!GameData.askContinue(2)){
				break;
			}
			if (xian < amount) {
				GameMenu.showTimedNotice("\u4ED9\u7F18\u4F9D\u7136\u4E0D\u8DB3!", 10);
			}			
		}
		
		if (xian >= amount) {

			xian -= amount;
			flag = true;
		}
		return flag;
	}

	public final void refreshMembers() {
		// Replaces units with the members that have baseDefense above 0, alive or not.
		units = getActiveMembers(false);
	}

	@Override
	public final String toString() {
		return "\u6211\u65B9\u961F\u4F0D";
	}

	public final void addGold(final int amount) {
		// Gold has no cap and no check, so a negative amount lowers it.
		gold += amount;
	}
}
