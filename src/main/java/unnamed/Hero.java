/*
 * Models a player character on top of Combatant. It loads fixed template data and per-level
 * growth, restores and saves progress, and rebuilds derived stats from raw values, flat bonuses,
 * equipped items and some learned skills. checkUsable gates equipping, item use and skill-book
 * use, and leaves its message in failReason; learnSkill also writes its outcome there, and levelUp
 * collects that text for the level-up popup. equipItem and levelUp report changes as differences
 * between statsArray snapshots taken before and after. loadFromStream must run before loadData,
 * because loadData grows raw stats with the per-level gains that loadFromStream reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a hero (player-controlled) character.
 */
public final class Hero extends Combatant {
    /**
     * Item id per equipment slot, with -1 for empty; loadFromStream creates six slots, and
     * equipItem writes recipe bonuses into the last one.
     */
    private short[] equipped;
    /**
     * Persisted as the final field written by save and read by loadData.
     */
    boolean dirty;
    /**
     * checkUsable compares this with an item's requiredClass minus one; it is loaded from a short
     * narrowed to a byte.
     */
    private short classType;
    /**
     * Per-level increments read by loadFromStream and multiplied by a level count in applyGrowth.
     */
    private short gainMaxHp;
    private short gainPower;
    private short gainSpirit;
    private short gainAttack;
    private short gainDefense;
    private short gainAgility;
    private short gainMoveRange;
    private short gainCritRate;
    /**
     * Cleared to zero by initBattle.
     */
    public int pending;
    /**
     * Last battle command, starting at 2; it is passed to the command menu and returned from
     * chooseAction.
     */
    int choice;

    /**
     * Flat stat additions applied after the base stats in applyBaseStats, and saved and loaded
     * with progress.
     */
    public short bonusMaxHp;
    public short bonusMaxEnergy;
    public short bonusMaxRage;
    public short bonusAttack;
    public short bonusDefense;
    public short bonusAgility;
    public short bonusMoveRange;
    public short bonusCritRate;
    public short bonusSpeed;

    public int state;

    public Hero() {
        bonusMaxHp = bonusMaxEnergy = bonusMaxRage = bonusAttack = bonusDefense = bonusAgility = bonusMoveRange = bonusCritRate = bonusSpeed = 0;
        pending = 0;
        choice = 2;
    }

    /**
     * Snapshot of derived stats in a fixed order: attack, defense, max HP, max energy, agility,
     * crit rate, move range. Callers subtract two snapshots to show changes, so the order must
     * stay aligned.
     */
    private int[] statsArray() { return new int[]{ baseAttack, baseDefense, maxHp, maxEnergy, baseAgility, baseCritRate, baseMoveRange }; }

    /**
     * Returns whether this hero may use the item; on false, failReason holds the message. Level 0
     * items go through unit and class checks, and level 1 rank 1 items go through skill-book
     * checks. Every item then needs the hero alive or item.dirty set, plus the required level
     * unless ignoreReq is true.
     */
    private boolean checkUsable(CombatStats item, boolean ignoreReq) {
        if (!super.checkResources(item)) return false;
        if (item.level == 0) {
            // ownerUnit holds the unit class plus one, so 0 means any class; 3 restricts the
            // item to unitKind 2.
            if (item.ownerUnit != 0 && item.ownerUnit - 1 != unitKind) {
                failReason = "此装备为" + GameData.units[item.ownerUnit - 1].name + "专用";
                return false;
            }
            // requiredClass follows the same rule: 0 means unrestricted, otherwise it must equal
            // classType + 1.
            if (item.requiredClass != 0 && classType != item.requiredClass - 1) {
                failReason = "不能使用";
                return false;
            }
        } else if (item.level == 1 && item.rank == 1) {
            CombatStats skill = UnitData.createUnit(2, item.taughtSkill);
            if (item.ownerUnit != 0 && item.ownerUnit - 1 != unitKind) {
                failReason = "此技能书为" + GameData.units[item.ownerUnit - 1].name + "专用";
                return false;
            }
            if (item.requiredLevel > level) {
                failReason = "使用级别不够";
                return false;
            }
            if (GameUtil.containsShort(item.taughtSkill, skillIds)) {
                failReason = "已领悟此技能";
                return false;
            }
            int skillId = item.taughtSkill;
            // skill tier range that contains this skill
            int start = 0, end = 0, count = 0;
            // Example: skill 9 falls in 7..13, giving start 7 and count 7. Ids 80 to 91 each form
            // a range of their own, and ids outside 0..91 leave start and count at 0.
            if      (skillId >= 0  && skillId <= 4)  { start = 0;  end = 4;  count = end - start + 1; }
            else if (skillId >= 5  && skillId <= 6)  { start = 5;  end = 6;  count = end - start + 1; }
            else if (skillId >= 7  && skillId <= 13) { start = 7;  end = 13; count = end - start + 1; }
            else if (skillId >= 14 && skillId <= 18) { start = 14; end = 18; count = end - start + 1; }
            else if (skillId >= 19 && skillId <= 23) { start = 19; end = 23; count = end - start + 1; }
            else if (skillId >= 24 && skillId <= 27) { start = 24; end = 27; count = end - start + 1; }
            else if (skillId >= 28 && skillId <= 34) { start = 28; end = 34; count = end - start + 1; }
            else if (skillId >= 35 && skillId <= 39) { start = 35; end = 39; count = end - start + 1; }
            else if (skillId >= 40 && skillId <= 44) { start = 40; end = 44; count = end - start + 1; }
            else if (skillId >= 45 && skillId <= 49) { start = 45; end = 49; count = end - start + 1; }
            else if (skillId >= 50 && skillId <= 55) { start = 50; end = 55; count = end - start + 1; }
            else if (skillId >= 56 && skillId <= 61) { start = 56; end = 61; count = end - start + 1; }
            else if (skillId >= 62 && skillId <= 67) { start = 62; end = 67; count = end - start + 1; }
            else if (skillId >= 68 && skillId <= 74) { start = 68; end = 74; count = end - start + 1; }
            else if (skillId >= 75 && skillId <= 79) { start = 75; end = 79; count = end - start + 1; }
            else if (skillId >= 80 && skillId <= 91) { start = skillId; end = skillId; count = end - start + 1; }

            // offset is the skill's position within its range. For skill 9, offset is 2 and the
            // loop checks ids 10 through 13; knowing any of them refuses the book.
            int offset = item.taughtSkill - start;
            for (int i = offset + 1; i < count; i++) {
                if (GameUtil.containsShort((short)(start + i), skillIds)) {
                    failReason = "不可降级学习";
                    return false;
                }
            }
            // Any skill after the first in its range requires its elementC skill to be known
            // already.
            if (offset > 0 && !GameUtil.containsShort(skill.elementC, skillIds)) {
                failReason = "请学习上级技能";
                return false;
            }
        }
        // This level check also governs equipment, and ignoreReq skips it; skill books were
        // already checked against requiredLevel above.
        if (alive || item.dirty) {
            if (!ignoreReq && level < item.requiredLevel) {
                failReason = "使用级别不够";
                return false;
            }
            return true;
        }
        failReason = "角色已经死亡";
        return false;
    }

    /**
     * Returns before minus after for seven fields: min and max damage, attack and defense power,
     * will, attack rate and dodge rate. A null side counts as all zeros, so statDiff(x, null)
     * gives x's own values.
     */
    public static int[] statDiff(CombatStats before, CombatStats after) {
        int[] result = new int[7];
        int[] oldVal = new int[7];
        int[] newVal = new int[7];

        if (before != null) {
            oldVal[0] = before.minDamage;
            oldVal[1] = before.maxDamage;
            oldVal[2] = before.attackPower;
            oldVal[3] = before.defensePower;
            oldVal[4] = before.willValue;
            oldVal[5] = before.attackRate;
            oldVal[6] = before.dodgeRate;
        }
        if (after != null) {
            newVal[0] = after.minDamage;
            newVal[1] = after.maxDamage;
            newVal[2] = after.attackPower;
            newVal[3] = after.defensePower;
            newVal[4] = after.willValue;
            newVal[5] = after.attackRate;
            newVal[6] = after.dodgeRate;
        }
        for (int i = 0; i < 7; i++) result[i] = oldVal[i] - newVal[i];
        return result;
    }

    /**
     * Adds an item's bonuses to derived stats, each field feeding a fixed stat and some adding a
     * percentage of the raw value. Example: attackPower 5, tierB 10 and rawMaxHp 200 add 5 + 20 to
     * maxHp. The division truncates, so tierB 10 on rawMaxHp 15 adds only 1.
     */
    private void applyItemStats(CombatStats item) {
        maxHp += item.attackPower + item.tierB * rawMaxHp / 100;
        maxEnergy += item.defensePower + item.tierC * rawMaxEnergy / 100;
        maxRage += item.hitValue;
        baseAttack += item.minDamage + item.tierD * rawAttack / 100;
        // tierD scales both attack and defense.
        baseDefense += item.maxDamage + item.tierD * rawDefense / 100;
        baseAgility += item.willValue + item.tierE * rawAgility / 100;
        baseMoveRange += item.attackRate;
        baseSpeed += item.speedValue;
        baseCritRate += item.dodgeRate;
    }

    public final int getClassType() { return classType; }

    @Override
    public final void applyBaseStats() {
        // Bonuses, then equipment, then qualifying skills are added on top of the superclass
        // result.
        super.applyBaseStats();
        maxHp      += bonusMaxHp;
        maxEnergy   += bonusMaxEnergy;
        maxRage     += bonusMaxRage;
        baseAttack  += bonusAttack;
        baseDefense += bonusDefense;
        baseAgility += bonusAgility;
        baseMoveRange += bonusMoveRange;
        baseCritRate  += bonusCritRate;
        baseSpeed   += bonusSpeed;
        // A negative id marks an empty slot.
        for (int i = 0; i < equipped.length; i++)
            if (equipped[i] >= 0) applyItemStats(UnitData.createUnit(0, equipped[i]));
        // Only skills whose kind is 2 in group 2 add stats.
        for (int i = 0; i < skillIds.length; i++)
            if (skillIds[i] >= 0 && UnitData.getKind(2, skillIds[i]) == 2)
                applyItemStats(UnitData.createUnit(2, skillIds[i]));
    }

    /**
     * Builds a skill record for each learned id, skipping -1 entries.
     */
    public final CombatStats[] getSkillItems() {
        Vector tmp = new Vector();
        for (int i = 0; i < skillIds.length; i++)
            if (skillIds[i] != -1) tmp.addElement(UnitData.createUnit(2, skillIds[i]));
        return UnitData.toArray(tmp);
    }

    /**
     * Adds exp to the counter in extraFlags and levels up while the counter covers the threshold
     * for the current level, then shows the gains. Does nothing for a dead hero or one already at
     * the last table index.
     */
    public final void levelUp(int exp, boolean redraw) {
        if (!alive || level >= GameData.expTable.length - 1) return;
        extraFlags += exp;
        StringBuffer sb = new StringBuffer();
        int[] beforeStats = statsArray();
        short oldLevel = level;

        // Example: level 3 with threshold 100 and a counter of 250 becomes level 4 with 150, and
        // the loop then tests level 4's threshold.
        while (extraFlags >= GameData.expTable[level]) {
            // At the cap, checkLevelCap(9) is called and the cap is tested again. If it is still
            // reached, a notice shows and leveling stops with the surplus kept; otherwise the loop
            // tries again.
            if (level >= GameData.maxLevel) {
                GameData.checkLevelCap(9);
                if (level >= GameData.maxLevel) {
                    GameMenu.showTimedNotice("等级限制无法升级", 0);
                    break;
                }
                continue;
            }
            extraFlags -= GameData.expTable[level];
            level++;
            // Reaching the last table index pins the counter to the final entry and skips growth
            // for that level.
            if (level >= GameData.expTable.length - 1) { extraFlags = GameData.expTable[GameData.expTable.length - 1]; break; }
            applyGrowth(1);
            resetStats();
            initBattle();
            // A level can grant a skill from levelItems; learnSkill's message goes into the popup
            // text, with '|' separating entries.
            short itemId = GameData.levelItems[unitKind][level];
            if (itemId != -1) { learnSkill(itemId); sb.append(failReason); sb.append('|'); }
        }

        if (level > oldLevel) {
            GameMenu.showListPopup(name + "升级了",
                oldLevel + "级->" + level + "级|" + sb.toString(), true);
            if (redraw) GameMenu.repeatDraw(1);
            int[] afterStats = statsArray();
            // afterStats becomes the per-stat gain across all levels gained in this call.
            for (int i = 0; i < afterStats.length; i++) afterStats[i] -= beforeStats[i];
            GameMenu.showCharacterStats(this, afterStats, true, false);
        }
        // For unitKind 0, each band of ten levels from 10 to 59 shows its message once, guarded by
        // levelFlags. Only the band of the final level is checked, so a jump from 9 to 25 shows
        // only the second message.
        if (unitKind == 0) {
            short playerLv = level;
            System.out.println("level == " + playerLv);
            String msg = "";
            if (playerLv >= 10 && playerLv < 20 && GameData.levelFlags[0] == 0) {
                msg = "" + GameData.levelMessages[0];
                System.out.println(GameData.levelMessages[0] + "levelUpwarn调用了！！！");
                System.out.println("=====" + msg);
                GameData.levelFlags[0] = 1;
            } else if (playerLv >= 20 && playerLv < 30 && GameData.levelFlags[1] == 0) {
                msg = "" + GameData.levelMessages[1];
                GameData.levelFlags[1] = 1;
            } else if (playerLv >= 30 && playerLv < 40 && GameData.levelFlags[2] == 0) {
                msg = "" + GameData.levelMessages[2];
                GameData.levelFlags[2] = 1;
            } else if (playerLv >= 40 && playerLv < 50 && GameData.levelFlags[3] == 0) {
                msg = "" + GameData.levelMessages[3];
                GameData.levelFlags[3] = 1;
            } else if (playerLv >= 50 && playerLv < 60 && GameData.levelFlags[4] == 0) {
                msg = "" + GameData.levelMessages[4];
                GameData.levelFlags[4] = 1;
            }
            if (!msg.equals("")) GameMenu.showTimedNotice(msg, 5);
        }
        if (redraw) GameMenu.repeatDraw(1);
    }

    /**
     * Reads template data after the superclass fields. Values that are not kept are still read, so
     * the stream stays aligned with the format. A read error ends loading quietly and leaves the
     * fields read so far.
     */
    @Override
    public final void loadFromStream(DataInputStream in) {
        super.loadFromStream(in);
        try {
            rawMaxEnergy = in.readShort();
            rawMaxRage = in.readShort();
            // Only the low eight bits of the stored value survive the byte cast.
            classType = (byte) in.readShort();
            in.readShort();
            // Speed comes from a per-kind table rather than from the stream.
            rawSpeed = GameData.baseSpeeds[unitKind];
            gainPower = in.readShort();
            gainSpirit = in.readShort();
            gainAttack = in.readShort();
            gainDefense = in.readShort();
            gainAgility = in.readShort();
            gainMoveRange = in.readShort();
            gainCritRate = in.readShort();
            gainMaxHp = in.readShort();
            int skipCount = in.readShort();
            for (int i = 0; i < skipCount; i++) in.readShort();
            // Equipment starts as six empty slots; saved ids arrive later through loadData.
            equipped = new short[6];
            for (int i = 0; i < equipped.length; i++) equipped[i] = -1;
            short[] temp = new short[equipped.length];
            for (int i = 0; i < temp.length; i++) temp[i] = 0;
            int[] items = new int[in.readShort()];
            for (int i = 0; i < items.length; i++) items[i] = in.readShort();
            in.readUTF();
        } catch (IOException e) {}
    }

    /**
     * Writes progress in the exact order loadData reads it. Slot count, skill count and level are
     * single bytes, and write errors are dropped.
     */
    public final void save(DataOutputStream out) {
        try {
            out.writeByte(equipped.length);
            for (int i = 0; i < equipped.length; i++) out.writeShort(equipped[i]);
            out.writeByte(skillIds.length);
            for (int i = 0; i < skillIds.length; i++) out.writeShort(skillIds[i]);
            out.writeByte(level);
            out.writeInt(extraFlags);
            out.writeShort(bonusAttack);
            out.writeShort(bonusDefense);
            out.writeShort(bonusAgility);
            out.writeShort(bonusCritRate);
            out.writeShort(bonusMoveRange);
            out.writeShort(bonusMaxHp);
            out.writeShort(bonusMaxEnergy);
            out.writeShort(bonusMaxRage);
            out.writeShort(bonusSpeed);
            out.writeShort(rawMaxHp);
            out.writeShort(currentHp);
            out.writeShort(energy);
            out.writeShort(rage);
            out.writeBoolean(dirty);
        } catch (IOException e) {}
    }

    /**
     * Runs the resource check through checkUsable with the level requirement enforced.
     */
    @Override
    public final boolean checkResources(CombatStats item) {
        return checkUsable(item, false);
    }

    /**
     * Returns false while HP is above zero. Otherwise it marks the hero dead, switches to state 4,
     * clears status and returns true.
     */
    @Override
    public final boolean takeTurnAgainst(Combatant target) {
        if (currentHp > 0) return false;
        alive = false;
        setState(4);
        clearStatus();
        return true;
    }

    /**
     * Returns new minus old stats in statsArray order, or null if the item is unusable. The
     * previous item goes back to the party and the new one leaves it. item.maxHp is the id stored
     * in the slot.
     */
    public final int[] equipItem(int slot, CombatStats item) {
        if (item != null && !checkUsable(item, false)) return null;
        int[] oldStats = statsArray();
        // The old item returns to party stock before the new one is taken, so swapping an item for
        // itself leaves the count unchanged.
        if (equipped[slot] >= 0) GameData.party.addGem(equipped[slot], 1);
        if (item == null) equipped[slot] = -1;
        else { equipped[slot] = item.maxHp; GameData.party.consumeGem(item.maxHp, 1); }
        // The first recipe whose matched part count equals an entry of recipes[r][1] puts the
        // paired recipes[r][2] id into the last slot. A recipe that gives no bonus clears that
        // slot and resets count.
        if (equipped != null) {
            int count = 0;
            boolean found = false;
            for (int r = 0; r < GameData.recipes.length; r++) {
                for (int i = 0; i < GameData.recipes[r][0].length; i++) {
                    // Example: a recipe with four parts, three of them equipped, gives count 3; if
                    // recipes[r][1] holds 3, the paired id goes into the last slot.
                    if (GameUtil.containsShort((short) GameData.recipes[r][0][i], equipped)) count++;
                }
                if (count >= 3) {
                    for (int j = 0; j < GameData.recipes[r][1].length; j++) {
                        if (count == GameData.recipes[r][1][j]) {
                            equipped[equipped.length - 1] = (short) GameData.recipes[r][2][j];
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
                equipped[equipped.length - 1] = -1; count = 0;
            }
        }
        // Stats are rebuilt from the new slots before the after snapshot is taken.
        resetStats();
        int[] diff = statsArray();
        for (int i = 0; i < oldStats.length; i++) diff[i] -= oldStats[i];
        return diff;
    }

    /**
     * Returns one record per slot, with null where the slot is empty.
     */
    public final CombatStats[] getEquipped() {
        CombatStats[] items = new CombatStats[equipped.length];
        for (int i = 0; i < equipped.length; i++) items[i] = getEquippedItem(i);
        return items;
    }

    /**
     * Adds levels times each per-level gain to the raw stats; a negative count lowers them.
     */
    public final void applyGrowth(int levels) {
        rawMaxHp += gainMaxHp * levels;
        rawMaxEnergy += gainPower * levels;
        rawMaxRage += gainSpirit * levels;
        rawAttack += gainAttack * levels;
        rawDefense += gainDefense * levels;
        rawAgility += gainAgility * levels;
        rawMoveRange += gainMoveRange * levels;
        rawCritRate += gainCritRate * levels;
    }

    /**
     * Restores progress written by save, field for field; the saved equipment and skill ids
     * replace the template values.
     */
    public final void loadData(DataInputStream in) {
        try {
            equipped = new short[in.readByte()];
            for (int i = 0; i < equipped.length; i++) equipped[i] = in.readShort();
            skillIds = new short[in.readByte()];
            for (int i = 0; i < skillIds.length; i++) skillIds[i] = in.readShort();
            level = in.readByte();
            // Raw stats grow from the template's rawLevel to the saved level using gains from
            // loadFromStream. Max HP is then replaced by the saved raw value.
            applyGrowth(level - rawLevel);
            extraFlags = in.readInt();
            bonusAttack = in.readShort();
            bonusDefense = in.readShort();
            bonusAgility = in.readShort();
            bonusCritRate = in.readShort();
            bonusMoveRange = in.readShort();
            bonusMaxHp = in.readShort();
            bonusMaxEnergy = in.readShort();
            bonusMaxRage = in.readShort();
            bonusSpeed = in.readShort();
            rawMaxHp = in.readShort();
            // Derived stats are rebuilt before current HP, energy and rage are read, so the saved
            // values are the ones left in place. Zero or negative HP restores the hero as dead.
            resetStats();
            initBattle();
            currentHp = in.readShort();
            energy = in.readShort();
            rage = in.readShort();
            if (currentHp <= 0) { currentHp = 0; alive = false; }
            dirty = in.readBoolean();
        } catch (IOException e) {}
    }

    /**
     * Rank 1 items are skill books: they must pass checkUsable, showing the reason on failure, and
     * then teach their skill. Other items go to the superclass. Stats are rebuilt whenever the
     * item was handled.
     */
    @Override
    public final boolean applyItem(CombatStats item) {
        boolean result;
        if (item.rank != 1) result = super.applyItem(item);
        else {
            if (!checkUsable(item, false)) { GameMenu.showNotice(failReason); return false; }
            result = learnSkill(item.taughtSkill);
        }
        resetStats();
        return result;
    }

    /**
     * Automatic play sets choice to 2; otherwise the command menu decides, given the previous
     * choice.
     */
    @Override
    public final int chooseAction(boolean auto) {
        Battle.setCaption(name);
        if (auto) {
            if (GameUtil.randomUpTo(99) < 50) choice = 2; else choice = 2;
        } else choice = GameMenu.chooseCommand(this, choice);
        return choice;
    }

    /**
     * Returns the item's stats minus those of the item in its slot (item.rank), with an empty slot
     * counted as zeros, or null if the item is unusable. Entries 5 and 6 hold dodge and attack
     * rate divided by 100, so differences under 100 show as 0.
     */
    public final int[] compareWith(CombatStats item) {
        if (!checkUsable(item, false)) return null;
        int[] diff = statsArray();
        CombatStats current = getEquippedItem(item.rank);
        if (current == null) current = new CombatStats();
        diff[0] = item.minDamage - current.minDamage;
        diff[1] = item.maxDamage - current.maxDamage;
        diff[2] = item.attackPower - current.attackPower;
        diff[3] = item.defensePower - current.defensePower;
        diff[4] = item.willValue - current.willValue;
        diff[5] = (item.dodgeRate - current.dodgeRate) / 100;
        diff[6] = (item.attackRate - current.attackRate) / 100;
        return diff;
    }

    /**
     * Automatic play picks a random selected skill, or null when none qualifies; otherwise the
     * skill menu decides.
     */
    @Override
    public final CombatStats chooseSkill(boolean auto) {
        CombatStats[] skills = UnitData.selectUnits(2, skillIds, 6291456);
        return auto ? (skills != null && skills.length > 0 ? skills[GameUtil.randomUpTo(skills.length - 1)] : null)
                    : GameMenu.chooseSkill(skills, this);
    }

    /**
     * Equips {@code item} in its own slot and returns the resulting stat
     * changes, or null if the item is not usable.
     */
    public final int[] equipStats(CombatStats item) {
        return equipItem(item.rank, item);
    }

    /**
     * Offers party items whose group 1 kind is 0 or 2, leaving out recipe items. Each record's
     * baseAttack carries the stack count from itemCounts. Automatic play picks one at random, or
     * returns null when the list is empty.
     */
    @Override
    public final CombatStats chooseItem(boolean auto) {
        int[] groupKinds = { 0, 2 };
        Vector filtered = new Vector();
        for (int i = 0; i < GameData.party.itemIds.length; i++) {
            if (GameUtil.containsInt(UnitData.getKind(1, GameData.party.itemIds[i]), groupKinds)) {
                CombatStats item = UnitData.createUnit(1, GameData.party.itemIds[i]);
                if (PlayerParty.isRecipeItem(item)) continue;
                item.baseAttack = GameData.party.itemCounts[i];
                filtered.addElement(item);
            }
        }
        CombatStats[] items = UnitData.toArray(filtered);
        return auto
            ? (items.length > 0 ? items[GameUtil.randomRange(0, items.length - 1)] : null)
            : GameMenu.pickItem(items);
    }

    /**
     * Equips the item of type {@code typeId} in {@code slot} and returns the
     * resulting stat changes, or null if the item is not usable.
     */
    public final int[] equipStatsFor(int slot, int typeId) {
        return equipItem(slot, UnitData.createUnit(0, typeId));
    }

    /**
     * Also clears pending after the superclass step.
     */
    @Override
    public final void initBattle() { super.initBattle(); pending = 0; }

    /**
     * Adds skillId and returns true, or returns false if the skill is already known; failReason
     * holds the message either way. If a known skill equals the new skill's elementC, that entry
     * is replaced in place, so an upgrade keeps the list length. Example: list [3, 8] and new
     * skill 9 with elementC 8 becomes [3, 9].
     */
    public final boolean learnSkill(int skillId) {
        CombatStats skill = UnitData.createUnit(2, skillId);
        if (GameUtil.containsShort((short) skillId, skillIds)) {
            failReason = "已经领悟" + skill.label;
            return false;
        }
        for (int i = 0; i < skillIds.length; i++) {
            if (skillIds[i] == skill.elementC) {
                failReason = skill.label + "等级提升";
                skillIds[i] = (short) skillId;
                return true;
            }
        }
        failReason = "习得" + skill.label;
        short[] newSkills = new short[skillIds.length + 1];
        GameUtil.copyArray(skillIds, 0, newSkills, 0, skillIds.length);
        newSkills[skillIds.length] = (short) skillId;
        skillIds = newSkills;
        return true;
    }

    /**
     * Removes skillId by shifting later entries down one place. Example: [3, 7, 9] without 7
     * becomes [3, 9]; an absent id returns false and changes nothing.
     */
    public final boolean forgetSkill(int skillId) {
        if (!GameUtil.containsShort(skillId, skillIds)) return false;
        short[] newSkills = new short[skillIds.length - 1];
        boolean found = false;
        for (int i = 0; i < skillIds.length; i++) {
            if (skillIds[i] == skillId) found = true;
            else if (found) newSkills[i - 1] = skillIds[i];
            else newSkills[i] = skillIds[i];
        }
        skillIds = newSkills;
        return true;
    }

    /**
     * Picks the sprite sequence for the action and records its frame count in pendingFrames.
     * Negative actions are ignored, and a dead hero always shows state 4.
     */
    @Override
    public final void setState(int action) {
        if (action < 0) return;
        if (!alive) action = 4;
        switch (action) {
            case 5:
                // State 5 falls back to 0 when the sprite has no non-empty sequence 5.
                if (sprite.getSequenceCount() <= 5 || sprite.spriteData.sequences[5].length <= 0) action = 0;
                sprite.place(action, true, false, false, sprite.posX, sprite.posY);
                break;
            case 0:
                // Below a third of max HP, idle shows sequence 3; for example, maxHp 90 and
                // currentHp 29 is under the threshold of 30.
                if (currentHp < maxHp / 3) sprite.place(3, true, false, true, sprite.posX, sprite.posY);
                else sprite.place(action, true, false, true, sprite.posX, sprite.posY);
                break;
            default:
                sprite.place(action, true, false, false, sprite.posX, sprite.posY);
                break;
        }
        pendingFrames = sprite.getFrameCount();
    }

    /**
     * Negative ids mean an empty slot and return null.
     */
    public final CombatStats getEquippedItem(int slot) {
        return equipped[slot] < 0 ? null : UnitData.createUnit(0, equipped[slot]);
    }

    /**
     * Items of the given kind in the player's inventory that could be
     * equipped to this hero's {@code slot}. Skips the item already on
     * that slot and drops items that fail {@code checkUsable(item, true)}.
     */
    public final CombatStats[] getTradeable(int slot) {
        CombatStats[] inventory = GameData.party.getGemItemsByTypes(new int[]{ slot });
        Vector eligible = new Vector();
        CombatStats current = getEquippedItem(slot);
        for (int i = 0; i < inventory.length; i++) {
            // Items are matched by maxHp, the same id that equipped stores.
            if ((current == null || current.maxHp != inventory[i].maxHp)
                    && checkUsable(inventory[i], true)) {
                eligible.addElement(inventory[i]);
            }
        }
        return UnitData.toArray(eligible);
    }
}
