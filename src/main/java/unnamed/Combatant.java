/*
 * Models one fighter in a turn-based battle: its stats read from a data stream, its derived combat
 * values, and the frame-by-frame staging of attacks, skills and items. takeTurn runs a unit's
 * turn: it asks the subclass for a choice through chooseAction, chooseSkill or chooseItem, then
 * runs performAttack, useSkill or useItemAction. Each of these computes per-target HP changes into
 * lastDelta, splits them into per-hit slices and feeds them to adjustHp and the floating-number
 * queue, calling GameMenu.repeatDraw to advance frames. Stats pass through three layers: raw
 * values from loadFromStream, base values from applyBaseStats, and current values from recalcStats
 * and updateBuffs, so resetStats runs applyBaseStats before recalcStats. posX and posY hold a
 * unit's home spot while sprite.posX and sprite.posY hold where it is drawn; animations move the
 * sprite and setPosition(posX, posY) brings it back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Subclasses supply chooseAction, chooseSkill, chooseItem, takeTurnAgainst and setState. The
 * instanceof checks for Hero and Monster select hero- or monster-specific hit frames, approach
 * distances and the rules that apply under battle flag 64.
 */
public abstract class Combatant {
    public String name;
    public String spriteName;
    public String description;
    public String battleQuote;
    /**
     * For heroes this indexes GameData.heroHitFrames. A positive value also lets a hero close
     * right up to its target in approachTarget instead of stopping 10 pixels short.
     */
    public short unitKind;
    public short quoteTiming;
    public short quoteChance;
    public short level;
    public int extraFlags = 0;
    public short rawLevel;
    /**
     * Raw values come straight from loadFromStream. applyBaseStats copies them into the base
     * layer, and recalcStats copies that layer into the current values that combat reads.
     */
    public int rawMaxHp;
    public int rawAttack;
    public int rawDefense;
    public int rawAgility;
    public int rawMoveRange;
    public int rawCritRate;
    public int maxHp;
    public int rawMaxEnergy;
    public int maxEnergy;
    public int rawMaxRage;
    public int maxRage;
    public short rawDodgeRate;
    public short dodgeRate;
    public short rawArmor;
    public short armor;
    /**
     * Used as the divisor of the defender's agility in calcDamage.
     */
    public short rawHitBonus;
    public short rawEvasion;
    public short evasion;
    public short rawHitRate;
    public short hitRate;
    public int baseMoveRange;
    /**
     * performAttack rolls randomUpTo(9999) against a target's moveRange to let it slip a hit that
     * would otherwise land, so 500 evades on rolls below 500.
     */
    public int moveRange;
    public short rawAttackBuff;
    public short attackBuffBase;
    /**
     * In useSkill, a target's attackBuff, evadeBuff and speedBuff are subtracted from a skill's
     * chance of inflicting status 1, 2 and 3 respectively.
     */
    public short attackBuff;
    public short rawDefenseBuff;
    public short defenseBuffBase;
    public short defenseBuff;
    public short rawAgilityBuff;
    public short agilityBuffBase;
    public short agilityBuff;
    public short rawEvadeBuff;
    public short evadeBuffBase;
    public short evadeBuff;
    public short rawCritBuff;
    public short critBuffBase;
    public short critBuff;
    public short rawArmorBuff;
    public short armorBuffBase;
    public short armorBuff;
    public short rawSpeedBuff;
    public short speedBuffBase;
    public short speedBuff;
    public int rawSpeed;
    public int speed;
    public int baseSpeed;
    public int baseAttack;
    public int attack;
    public int baseDefense;
    public int defense;
    public int baseAgility;
    public int agility;
    public int baseCritRate;
    /**
     * Both performAttack and applySkillToTargets roll randomUpTo(9999) against this value to
     * decide a critical hit.
     */
    public int critRate;
    public short baseDodgeRate;
    public short baseArmor;
    public short baseEvasion;
    public short baseHitRate;
    public int currentHp;
    public int energy;
    public int rage;
    /**
     * These bonuses are added on top of the base values by updateBuffs, but only while buffTurns
     * is above zero.
     */
    public int defenseBonus;
    public int attackBonus;
    public int agilityBonus;
    public int speedBonus;
    /**
     * updateBuffs counts buffTurns down at each endTurn and clears buffType when it reaches zero.
     */
    public short buffTurns = 0;
    public short buffType = 0;
    /**
     * statusType 1 skips the unit's action and stops its sprite frame from advancing. Type 2
     * drains a tenth of max HP per turn, and type 3 swaps allies and opponents for the turn.
     * takeTurn counts statusTurns down.
     */
    public short statusTurns = 0;
    public short statusType = 0;
    public boolean mirrored;
    public boolean facingLeft;
    public short targetId = -1;
    /**
     * Home coordinates. Animations move sprite.posX and sprite.posY, and setPosition(posX, posY)
     * returns the sprite here.
     */
    public short posX = 20;
    public short posY = 20;
    public boolean alive = true;
    public int waitFrames;
    public short width;
    public short height;
    /**
     * A ring buffer of eight floating numbers. In each slot, column 0 and column 1 hold the x and
     * y drift, column 4 the frames left, column 5 the value and column 6 the display type.
     */
    public int[][] effectData;
    /**
     * effectHead is the oldest live slot and effectTail the next free one. The queue is empty when
     * the two are equal.
     */
    public int effectHead;
    public int effectTail;
    /**
     * For the whole of a confused unit's turn, takeTurn swaps these two references and then swaps
     * them back.
     */
    public Squad allies;
    public Squad opponents;
    public Actor sprite;
    public Actor actionSprite;
    /**
     * statusSprite shows the current status or buff animation above the unit, or at its feet for
     * status 1.
     */
    public Actor statusSprite;
    public Actor attackSprite;
    public boolean turnEnded;
    public short[] skillIds = new short[0];
    public String failReason;
    public short actionFlag;
    /**
     * While this is true, draw shows attackSprite over the unit. Attack and skill code clears it
     * on targets.
     */
    public boolean acting;
    /**
     * useSkill keeps drawing frames while targets[0] has pendingFrames left and its animation has
     * not ended.
     */
    public int pendingFrames;
    /**
     * Per-frame drift of a floating number. drawEffect reads row 0 first and then rows 1 to 7,
     * each of which lifts the number 12 pixels.
     */
    public static final int[][] animOffsets =
            {
                    {0, 0},
                    {0, -12},
                    {0, -12},
                    {0, -12},
                    {0, -12},
                    {0, -12},
                    {0, -12},
                    {0, -12}
            };
    public static final int animFrameCount = animOffsets.length;
    /**
     * A static counter shared by every combatant; addEffect increments it on each call.
     */
    public static int effectCount = 0;
    /**
     * The energy change actually applied by the last changeEnergy call, after clamping.
     */
    int energyDelta;
    /**
     * The HP change planned or applied for this unit. It is negative for damage, and zero means
     * the attack missed or was evaded.
     */
    private int lastDelta;
    /**
     * Marks whether the last skill hit on this unit was a critical; useSkill reads it to pick the
     * tint and the number style.
     */
    private boolean critical;

    /**
     * Only the effect queue is allocated here. Every stat stays zero until loadFromStream,
     * applyBaseStats and recalcStats run.
     */
    public Combatant() {
        this.effectData = new int[8][7];
    }

    /**
     * Copies identity, quote, size, home position, skill list, the main sprite and the raw stats.
     * Derived and current stats, squads and the action, status and attack sprites are not copied,
     * so resetStats is what fills in the base and current values.
     */
    public Combatant(Combatant other) {
        this.effectData = new int[8][7];
        this.name = other.name;
        this.spriteName = other.spriteName;
        this.unitKind = other.unitKind;
        this.description = other.description;
        this.targetId = other.targetId;
        this.skillIds = GameUtil.copyShorts(other.skillIds);
        if (other.sprite != null) {
            this.sprite = other.sprite.copy();
        }

        this.level = other.level;
        this.extraFlags = other.extraFlags;
        this.battleQuote = other.battleQuote;
        this.quoteTiming = other.quoteTiming;
        this.quoteChance = other.quoteChance;
        this.width = other.width;
        this.height = other.height;
        this.posX = other.posX;
        this.posY = other.posY;
        this.rawAttack = other.rawAttack;
        this.rawDefense = other.rawDefense;
        this.rawAgility = other.rawAgility;
        this.rawMoveRange = other.rawMoveRange;
        this.rawCritRate = other.rawCritRate;
        this.rawMaxHp = other.rawMaxHp;
        this.rawMaxEnergy = other.rawMaxEnergy;
        this.rawMaxRage = other.rawMaxRage;
        this.rawDodgeRate = other.rawDodgeRate;
        this.rawArmor = other.rawArmor;
        this.rawHitBonus = other.rawHitBonus;
        this.rawEvasion = other.rawEvasion;
        this.rawHitRate = other.rawHitRate;
        this.rawAttackBuff = other.rawAttackBuff;
        this.rawDefenseBuff = other.rawDefenseBuff;
        this.rawAgilityBuff = other.rawAgilityBuff;
        this.rawEvadeBuff = other.rawEvadeBuff;
        this.rawCritBuff = other.rawCritBuff;
        this.rawArmorBuff = other.rawArmorBuff;
        this.rawSpeedBuff = other.rawSpeedBuff;
    }

    /**
     * Hides the unit's own side, plays animation 22 on this unit frame by frame, then removes the
     * dead units from the enemy army and shows its own side again. It always returns true, so
     * takeTurn treats the action as done.
     */
    private boolean instantKill() {
        GameMenu.repeatDraw(3);
        GameMenu.setPaused(true);

        int clock;
        for (clock = 0; clock < this.allies.units.length; ++clock) {
            this.allies.units[clock].sprite.setActive(false);
        }

        this.playAnim(22);
        // The variable clock is reused here to hold the animation length in frames for the loop
        // below.
        clock = this.actionSprite.getAnimDuration();
        short camX = this.posX;
        short camY = this.opponents.units[0].posX;

        for (int tick = 0; tick < clock; ++tick) {
            // The screen is tinted on each frame listed as a hit frame for animation 22.
            if (GameUtil.indexOf(tick, GameData.animHitFrames[22]) >= 0) {
                GameMenu.setTint(1, (byte) 2);
            }

            GameMenu.repeatDraw(1);
        }

        // The shown code sets no enemy HP here; removal is left to enemyArmy.clearDead.
        Battle.instance.enemyArmy.clearDead();
        GameMenu.repeatDraw(5);
        GameMenu.setPaused(false);

        for (clock = 0; clock < this.allies.units.length; ++clock) {
            this.allies.units[clock].sprite.setActive(true);
        }

        return true;
    }

    /**
     * A retreat succeeds only when battle flags 8 and 64 are both clear and feature 7 is on.
     * Success bumps GameData.retreatCount, gives the party a cooldown of 300 and sets battleResult
     * to 0.
     */
    private static boolean tryRetreat() {
        boolean retreated;
        if (((Battle.battleFlags & 8) == 0) && ((Battle.battleFlags & 64) == 0) && GameData.checkFeature(7)) {
            ++GameData.retreatCount;
            GameData.party.cooldown = 300;
            Battle.battleResult = 0;
            retreated = true;
        } else {
            retreated = false;
        }

        return retreated;
    }

    /**
     * Turns a raw damage roll into the HP loss for one target. Under battle flag 64 a Monster
     * attacker deals maxHp + 9999, which is more than any HP the target can hold.
     */
    private int calcDamage(Combatant unit, int baseDamage) {
        int finalDmg;
        if ((Battle.battleFlags & 64) != 0 && this instanceof Monster) {
            finalDmg = unit.maxHp + 9999;
        } else {
            // Example: armor 10, agility 30 and rawHitBonus 10 give 100 - 10 - 3 = 87, so a
            // baseDamage of 50 becomes 87 * 50 / 100 = 43.
            finalDmg = (100 - unit.armor - unit.agility / unit.rawHitBonus) * baseDamage / 100;
            // A negative result becomes 1, but a result of exactly 0 stays 0, which callers treat
            // as no hit.
            if (finalDmg < 0) {
                finalDmg = 1;
            }
        }

        return finalDmg;
    }

    /**
     * Draws one queued floating number and advances its drift. When its countdown passes zero it
     * drops the head slot, so slots expire in the order they were queued.
     */
    private void drawEffect(Canvas g, int slot) {
        if (this.sprite.alive && this.sprite.active) {
            if (g != null) {
                int type = this.effectData[slot][6];
                int value = this.effectData[slot][5];
                byte[] text;
                int style;
                // Types 0 and 1 show a plus value in style 9, type 2 a minus value in style 7,
                // type 3 a prefixed minus value in style 8, and type 4 a fixed word with no
                // number.
                switch (type) {
                    case 0:
                        text = GameMenu.encodeText("+" + Math.abs(value));
                        style = 9;
                        break;
                    case 1:
                        text = GameMenu.encodeText("+" + Math.abs(value));
                        style = 9;
                        break;
                    case 2:
                        style = 7;
                        text = GameMenu.encodeText("-" + Math.abs(value));
                        break;
                    case 3:
                        text = GameMenu.encodeText("暴抱-" + Math.abs(value));
                        style = 8;
                        break;
                    case 4:
                        text = GameMenu.encodeText("闪避");
                        style = 8;
                        break;
                    default:
                        text = null;
                        style = 8;
                }

                // Monsters place their number 3 pixels right of home and other units 20 pixels
                // left. Both positions are relative to the camera angles Battle.angleX and
                // Battle.angleY.
                UiRenderer.drawDigitRow((byte) style, 0, text, (this instanceof Monster ? 3 : -20) + (this.posX - Battle.angleX + this.effectData[slot][0]), this.posY - Battle.angleY + this.effectData[slot][1], (byte) 2);
                // addEffect starts the countdown at 8, so a slot is drawn nine times: after draws
                // one to eight the counter goes from 7 down to 0, and the ninth draw takes it to
                // -1 and frees the slot.
                if (--this.effectData[slot][4] < 0) {
                    ++this.effectHead;
                    this.effectHead %= 8;
                } else {
                    // float the number along the offset table
                    int step = animOffsets.length - 1 - this.effectData[slot][4];
                    // Trace: counter 7 gives step 0, so no move; counters 6 to 0 give steps 1 to
                    // 7, each moving up 12, for a total rise of 84 pixels.
                    this.effectData[slot][0] += animOffsets[step][0];
                    this.effectData[slot][1] += animOffsets[step][1];
                }
            }
        }

    }

    /**
     * Works out each target's lastDelta for the skill and starts the targets' reaction animation.
     * The actual HP change is applied later, hit by hit, in useSkill.
     */
    private void applySkillToTargets(CombatStats skill, Combatant[] targets) {
        if (skill.rank == 0) {
            // One crit roll is made for the whole skill, so every target shares the same critical
            // flag.
            boolean crit = GameUtil.randomUpTo(9999) < this.critRate;
            // Example with no crit: a randomRange roll of 40 with boostD 50 and boostE 5 gives 40
            // * 150 / 100 + 5 = 65, before calcDamage applies each target's armor.
            int damage = (GameUtil.randomRange(this.attack, this.defense) + (crit ? this.defense : 0)) * (skill.boostD + 100) / 100 + skill.boostE;

            for (int idx = 0; idx < targets.length; ++idx) {
                Combatant target = targets[idx];
                target.lastDelta = -this.calcDamage(target, damage);
                target.critical = crit;
            }
        } else if (skill.rank == 1) {
            // Healing waits for the caster's action animation to finish before any target values
            // are set.
            GameMenu.repeatDraw(this.actionSprite.getAnimDuration());

            for (int idx = 0; idx < targets.length; ++idx) {
                Combatant target = targets[idx];
                // The heal lands in slices on the hit frames; overheal is left out, as adjustHp does.
                target.lastDelta = Math.min(target.maxHp * skill.helmBonus / 100 + skill.bonusStrength, target.maxHp - target.currentHp);
                // Unlike HP, energy and rage change at once and are not sliced over hit frames.
                target.changeEnergy(target.maxEnergy * skill.bootsBonus / 100 + skill.bonusAgility);
                target.changeRage(target.maxRage * skill.ringBonus / 100 + skill.bonusWill);
                // A dirty skill revives each target and wipes both status and buff, though HP
                // still comes only from the sliced heal.
                if (skill.dirty) {
                    target.alive = true;
                    target.statusTurns = 0;
                    target.statusType = 0;
                    target.buffTurns = 0;
                    target.buffType = 0;
                }
            }
        } else {
            // Ranks other than 0 and 1 only print a message; no targets are changed.
            System.out.println("这块儿还没实现呢,找程序员解决,哦买嘎~");
        }

        // A negative armorBonus makes playAnim do nothing, so a skill can skip the target
        // animation.
        for (int idx = 0; idx < targets.length; ++idx) {
            targets[idx].acting = false;
            targets[idx].playAnim(skill.armorBonus);
        }

    }

    /**
     * openA sets the pause state, openB hides every ally except this unit, and openC hides every
     * opponent except the target. Nothing here shows the hidden sprites again.
     */
    private void playSkillEffect(CombatStats skill, Combatant target) {
        GameMenu.setPaused(skill.openA);
        int idx;
        if (skill.openB) {
            for (idx = 0; idx < this.allies.units.length; ++idx) {
                this.allies.units[idx].sprite.setActive(false);
            }

            this.sprite.setActive(true);
        }

        if (skill.openC) {
            for (idx = 0; idx < this.opponents.units.length; ++idx) {
                this.opponents.units[idx].sprite.setActive(false);
            }

            target.sprite.setActive(true);
        }

    }

    /**
     * Walks the sprite toward the target over one run of its current animation, panning the camera
     * along with it. The home posX and posY stay unchanged.
     */
    private void approachTarget(Combatant target, boolean fast) {
        if (target != null) {
            // State 5 is set before the move so that getAnimDuration below measures that state's
            // animation.
            this.setState(5);
            int dx = target.sprite.posX - this.sprite.posX;
            int dy = target.sprite.posY - this.sprite.posY;
            int distance;
            if (this instanceof Hero && this.unitKind > 0) {
                // Example: dx 100 and widths 20 and 30 give 100 - 25 = 75 for a hero with unitKind
                // above 0, and 65 for any other unit.
                distance = (dx > 0 ? 1 : -1) * (Math.abs(dx) - (target.width + this.width) / 2);
            } else {
                distance = (dx > 0 ? 1 : -1) * (Math.abs(dx) - (target.width + this.width) / 2 - 10);
            }

            int steps = this.sprite.getAnimDuration();
            // Monster sprites with five frames or fewer always take 3 steps, whatever their
            // animation length.
            if (this instanceof Monster && this.sprite.spriteData.frameData.length <= 5) {
                steps = 3;
            }

            // Integer division can leave a remainder. With distance 65 and 6 steps, stepX is 10
            // and the last step reaches 60, stopping 5 pixels short.
            int stepX = distance / steps;
            int stepY = dy / steps;

            for (int step = 1; step <= steps; ++step) {
                this.setPosition(this.posX + GameUtil.clamp(stepX * step, 0, distance), this.posY + GameUtil.clamp(stepY * step, 0, dy));
                // The camera pans by the same step in x only.
                Battle.rotateBy(stepX, 0);
                GameMenu.repeatDraw(1);
            }

            // The unit ends at least one pixel below the target's y.
            int finalY = Math.max(this.sprite.posY, target.sprite.posY + 1);
            this.playStatusAnim(true);
            this.setPosition(this.sprite.posX, finalY);
        }

    }

    /**
     * true shows the statusType animation (0 to 2) and false the buffType animation (3 to 5). Type
     * 0 or any unknown type leaves statusSprite as it is.
     */
    private void playStatusAnim(boolean status) {
        if (status) {
            switch (this.statusType) {
                case 1:
                    this.statusSprite.place(2, true, false, true, this.sprite.posX, this.sprite.posY);
                    break;
                case 2:
                    this.statusSprite.place(0, true, false, true, this.sprite.posX, this.sprite.posY - this.height);
                    break;
                case 3:
                    this.statusSprite.place(1, true, false, true, this.sprite.posX, this.sprite.posY - this.height);
            }
        } else {
            switch (this.buffType) {
                case 1:
                    this.statusSprite.place(3, true, true, false, this.sprite.posX, this.sprite.posY - this.height);
                    break;
                case 2:
                    this.statusSprite.place(4, true, true, false, this.sprite.posX, this.sprite.posY - this.height);
                    break;
                case 3:
                    this.statusSprite.place(5, true, true, false, this.sprite.posX, this.sprite.posY);
            }
        }

    }

    /**
     * Runs a basic attack on the given targets. It rolls one damage value, decides a hit or miss
     * per target, then plays the strike frame by frame, applying sliced damage on hit frames. It
     * returns true if any target's takeTurnAgainst returned true.
     */
    private boolean performAttack(Combatant[] targets) {
        // Battle.pendingRounds is reset to 0 at the start of every basic attack.
        Battle.pendingRounds = 0;
        boolean is_Crit = GameUtil.randomUpTo(9999) < this.critRate;
        // The crit roll is made once, so all targets share it; a crit adds this unit's defense
        // again.
        int baseDamage = GameUtil.randomRange(this.attack, this.defense) + (is_Crit ? this.defense : 0);
        int idx;

        for (idx = 0; idx < targets.length; ++idx) {
            targets[idx].acting = false;
            Combatant target = targets[idx];
            // A lastDelta left at 0 marks a target as missed, which drives the dodge step on frame
            // 1 and skips damage.
            target.lastDelta = 0;
            // The attacker's chance to connect is recalculated per target from the level gap. Base
            // 80 with levels 10 against 4 gives 80 + 2 = 82, and 4 against 10 gives 80 - 2 = 78.
            this.dodgeRate = (short) (this.baseDodgeRate + (this.level - target.level) / 3);
            if ((Battle.battleFlags & 64) != 0 && this instanceof Monster) {
                this.dodgeRate = 999;
            }

            // Failing this roll leaves lastDelta at 0, so the target dodges.
            if (GameUtil.randomUpTo(99) < this.dodgeRate) {
                // Even after a connecting roll, a target that is not in status 1 can evade on its
                // moveRange roll. Under flag 64 the value 999 turns this check off.
                if (this.dodgeRate != 999 && GameUtil.randomUpTo(9999) < target.moveRange && target.statusType != 1) {
                    Battle.setCaption(target.name + "躲过攻击");
                } else {
                    target.lastDelta = -this.calcDamage(target, baseDamage);
                    // Each landed hit gives 10 rage to both attacker and target, clamped to their
                    // maximums.
                    this.changeRage(10);
                    target.changeRage(10);
                }
            }
        }

        this.setState(1);
        int[] hitFrames = null;
        if (!(this instanceof Hero)) {
            idx = -1;

            // The monster's hit frames are found by matching the end of each entry in
            // monsterSpriteNames against its sprite path; the first match wins.
            for (int entry = 0; entry < GameData.monsterSpriteNames.length; ++entry) {
                if (GameData.monsterSpriteNames[entry].endsWith(this.sprite.spriteData.path)) {
                    idx = entry;
                    break;
                }
            }

            if (idx >= 0) {
                hitFrames = GameData.monsterHitFrames[idx];
            }
        } else {
            // Heroes have two hit-frame sets per unitKind: index 1 for crits and 0 otherwise.
            hitFrames = GameData.heroHitFrames[this.unitKind][is_Crit ? 1 : 0];
        }

        // With no hit frames found, frame 0 becomes the only hit.
        if (hitFrames == null || hitFrames.length <= 0) {
            hitFrames = new int[]{0};
        }

        int[][] slices = new int[targets.length][];
        int hitCount = hitFrames.length;
        int totalFrames = 0;

        for (idx = 0; idx < targets.length; ++idx) {
            // Damage is split into one slice per hit frame, so slices[idx][hit] is what hit number
            // hit deals.
            if (targets[idx].lastDelta != 0 && hitCount > 0) {
                slices[idx] = GameUtil.computeSlices(targets[idx].lastDelta, hitCount, 30);
            }

            // With no slices (a miss, or computeSlices returning null), hitFrames collapses to a
            // single frame 1 and the whole delta is one slice. The run is then 5 frames.
            // totalFrames keeps the value set for the last target.
            if (slices[idx] == null) {
                hitFrames = new int[]{1};
                slices[idx] = new int[]{targets[idx].lastDelta};
                totalFrames = 5;
            } else {
                totalFrames = Math.max(3, this.sprite.getAnimDuration());
            }
        }

        int direction;
        // direction is -1 when the attacker stands right of the first target, so knockback and
        // dodging push targets away from the attacker.
        if (this.posX > targets[0].posX) {
            direction = -1;
        } else {
            direction = 1;
        }

        int lunge = direction * 4;
        int dodgeStep = direction * 10;
        int recoil = direction * 4;
        int shake = 0;

        for (int frame = 0; frame < totalFrames; ++frame) {
            for (idx = 0; idx < targets.length; ++idx) {
                // A missed target steps 10 pixels away on frame 1 and shows the type 4 floating
                // text.
                if (frame == 1 && targets[idx].lastDelta == 0) {
                    targets[idx].setPosition(targets[idx].posX + dodgeStep, targets[idx].posY);
                    targets[idx].addEffect(0, 4);
                }
            }

            // Hits are checked only on the first tick of a sprite frame. Other ticks run the
            // knockback wobble instead.
            if (this.sprite.frameTicks == 0) {
                int hit;
                if (1 < this.sprite.getFrameCount()) {
                    hit = GameUtil.indexOf(this.sprite.frameIndex, hitFrames);
                } else if (frame == hitFrames[0]) {
                    this.setPosition(this.sprite.posX + lunge, this.sprite.posY);
                    hit = 0;
                } else {
                    hit = -1;
                }

                if (hit >= 0) {
                    for (idx = 0; idx < targets.length; ++idx) {
                        if (targets[idx].lastDelta != 0) {
                            targets[idx].setPosition(targets[idx].posX + recoil, targets[idx].posY);
                            // The HP change and the floating number use the same slice, so the
                            // numbers shown add up to lastDelta.
                            targets[idx].addEffect(slices[idx][hit], is_Crit ? 3 : 2);
                            targets[idx].adjustHp(slices[idx][hit]);
                            if (is_Crit) {
                                GameMenu.setShake(hitFrames.length, 1);
                            }

                            this.actionSprite.place(7, true, true, false, targets[idx].sprite.posX, targets[idx].sprite.posY);
                        }
                    }

                    shake = 1;
                }
            } else if (shake != 0) {
                boolean settled = true;

                for (idx = 0; idx < targets.length; ++idx) {
                    Combatant target = targets[idx];
                    if (target.lastDelta != 0 && Math.abs(target.posX - target.sprite.posX) > 1) {
                        if (shake == 1) {
                            target.setPosition(target.sprite.posX - direction * 4, target.posY);
                        } else {
                            target.setPosition(target.sprite.posX + direction * 2, target.posY);
                        }

                        settled = false;
                    } else {
                        target.setPosition(target.posX, target.posY);
                    }
                }

                shake *= -1;
                if (settled) {
                    shake = 0;
                }
            }

            GameMenu.repeatDraw(1);
        }

        Battle.enabledFlag = false;

        // Frames keep being drawn until the first target's floating-number queue empties. Other
        // targets' queues are not waited on.
        while (targets[0].effectHead != targets[0].effectTail) {
            GameMenu.repeatDraw(1);
        }

        boolean result = false;

        for (idx = 0; idx < targets.length; ++idx) {
            // Knockback moved only the drawn sprite, so it is snapped back to home before the
            // target reacts.
            targets[idx].sprite.posX = targets[idx].posX;
            if (targets[idx].takeTurnAgainst(this)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Chooses skill or item targets from skill.gemB: 0 to 2 choose from allies and 3 to 5 from
     * opponents, taking one unit, shieldBonus units or the whole squad.
     */
    private Combatant[] resolveTargets(boolean automatic, CombatStats skill) {
        boolean pick = true;
        int count;
        Squad squad;
        switch (skill.gemB) {
            case 0:
                squad = this.allies;
                count = 1;
                pick = automatic;
                break;
            case 1:
                squad = this.allies;
                count = skill.shieldBonus;
                pick = automatic;
                break;
            case 2:
                squad = this.allies;
                count = this.allies.units.length;
                break;
            case 3:
                squad = this.opponents;
                count = 1;
                pick = automatic;
                break;
            case 4:
                squad = this.opponents;
                count = skill.shieldBonus;
                pick = automatic;
                break;
            case 5:
                squad = this.opponents;
                count = this.opponents.units.length;
                break;
            default:
                count = 1;
                squad = null;
                pick = automatic;
        }

        // Mode 0 is used for dirty (reviving) skills and mode 2 otherwise, and is passed through
        // to the squad's target search.
        byte mode = 0;
        if (!skill.dirty) {
            mode = 2;
        }

        Combatant[] result;
        // The whole-squad cases 2 and 5 always use pickTargets. The others use pickTargets only
        // when automatic and findTargets for manual control.
        if (pick) {
            result = squad.pickTargets(mode, null, count);
        } else {
            result = squad.findTargets(mode, null, count);
        }

        return result;
    }

    /**
     * Draws the queue from head to tail. When the tail has wrapped past slot 7, it draws head to 7
     * and then 0 to tail.
     */
    private void drawEffects(Canvas g) {
        if (this.effectHead != this.effectTail) {
            int slot;
            if (this.effectHead < this.effectTail) {
                for (slot = this.effectHead; slot < this.effectTail; ++slot) {
                    this.drawEffect(g, slot);
                }
            } else {
                for (slot = this.effectHead; slot < 8; ++slot) {
                    this.drawEffect(g, slot);
                }

                for (slot = 0; slot < this.effectTail; ++slot) {
                    this.drawEffect(g, slot);
                }
            }
        }

    }

    /**
     * Queues a floating number starting half the unit's height above its home point, with a
     * countdown of 8 frames.
     */
    private void addEffect(int value, int type) {
        ++effectCount;
        this.effectData[this.effectTail][0] = 0;
        this.effectData[this.effectTail][1] = -this.height / 2;
        this.effectData[this.effectTail][4] = animFrameCount;
        this.effectData[this.effectTail][5] = value;
        this.effectData[this.effectTail][6] = type;
        ++this.effectTail;
        this.effectTail %= 8;
        // When the queue is full, the oldest entry is dropped so that head stays ahead of tail.
        // Eight adds in a row therefore leave seven live slots.
        if (this.effectTail == this.effectHead) {
            ++this.effectHead;
            this.effectHead %= 8;
        }

        // With a null canvas drawEffect returns before touching any slot, so this call changes
        // nothing.
        this.drawEffects(null);
    }

    /**
     * Called once per endTurn and once when a buff is applied. Example: a buff set to 2 turns
     * drops to 1 on apply and 0 at the next endTurn, both with bonuses; the endTurn after that
     * clears it.
     */
    private void updateBuffs() {
        if (this.buffTurns > 0) {
            --this.buffTurns;
            this.attack = this.baseAttack + this.attackBonus;
            this.defense = this.baseDefense + this.defenseBonus;
            this.agility = this.baseAgility + this.agilityBonus;
            this.speed = this.baseSpeed + this.speedBonus;
        } else {
            this.buffType = 0;
            this.buffTurns = 0;
            this.attack = this.baseAttack;
            this.defense = this.baseDefense;
            this.agility = this.baseAgility;
            this.speed = this.baseSpeed;
        }
    }

    /**
     * Example: energy 90 with max 100 and +30 ends at 100, with energyDelta 10.
     */
    private void changeEnergy(int amount) {
        int previous = this.energy;
        this.energy = GameUtil.clamp(this.energy + amount, 0, this.maxEnergy);
        this.energyDelta = this.energy - previous;
    }

    /**
     * Runs a full skill action. It picks the skill and targets, pays the caster's HP, energy and
     * rage costs, computes effects, plays the target animation with sliced hits, then may inflict
     * a status or grant a buff. It returns false when no skill or no target is chosen, so takeTurn
     * asks again.
     */
    private boolean useSkill(boolean automatic) {
        Battle.setCaption("选择技能");
        CombatStats skill = this.chooseSkill(automatic);
        boolean used;
        if (skill == null) {
            used = false;
        } else {
            Combatant[] targets = this.resolveTargets(automatic, skill);
            if (targets != null && targets.length > 0) {
                Battle.rotateToTarget(this, 32);
                Battle.setCaption(new StringBuffer().append("使用技能").append(skill.label).toString());
                // flagCodeC 2 shows the skill staging before the cast, and flagCodeC 1 shows it on
                // the codeB frame in the loop below.
                if (skill.flagCodeC == 2) {
                    this.playSkillEffect(skill, targets[0]);
                    GameMenu.repeatDraw(2);
                }

                // openD moves caster and first target to fixed staging spots, mirrored by facing,
                // and resets the camera x to 0.
                if (skill.openD) {
                    Combatant targetUnit = targets[0];
                    if (this.facingLeft) {
                        this.setPosition(108, 281);
                        targetUnit.setPosition(252, 280);
                    } else {
                        this.setPosition(252, 281);
                        targetUnit.setPosition(108, 280);
                    }

                    Battle.setRotation(0, Battle.angleY);
                }

                // Costs are percentages of the current value plus a flat amount. Example: 200 HP
                // with codeD -10 and boostA -5 changes HP by -25.
                if (skill.codeD != 0 || skill.boostA != 0) {
                    this.adjustHp(skill.codeD * this.currentHp / 100 + skill.boostA);
                }

                this.changeEnergy(skill.codeE * this.energy / 100 + skill.boostB);
                this.changeRage(skill.codeF * this.rage / 100 + skill.boostC);
                // Monsters go back to state 0 for the cast, while other units use state 2.
                if (this instanceof Monster) {
                    this.setState(0);
                } else {
                    this.setState(2);
                }

                Battle.rotateToTarget(targets[0], 32);
                this.applySkillToTargets(skill, targets);
                int[] hitFrames = GameData.animHitFrames[targets[0].actionSprite.animIndex];
                // Overwrites the skill's codeB with the first hit frame of the target's action
                // animation. This frame then starts the shake, tint and late effect in the loop
                // below.
                skill.codeB = (byte) hitFrames[0];
                // Rows stay empty for targets with lastDelta 0. They are read only when lastDelta
                // is non-zero.
                int[][] slices = new int[targets.length][0];

                for (int idx = 0; idx < targets.length; ++idx) {
                    if (targets[idx].lastDelta != 0) {
                        slices[idx] = GameUtil.computeSlices(targets[idx].lastDelta, hitFrames.length, 30);
                    }
                }

                // The sequence lasts as long as the first target's action animation.
                int totalFrames = targets[0].actionSprite.getAnimDuration();
                int direction = 1;
                if (this.posX > targets[0].posX) {
                    direction = -1;
                }

                int push = direction * 3;
                int frameCount = 0;
                int shake = 0;

                for (int frame = 0; frame < totalFrames; ++frame) {
                    if (frame == skill.codeB) {
                        this.actionSprite.getAnimDuration();
                        GameMenu.setShake(2, skill.flagCodeD);

                        for (int idx = 0; idx < targets.length; ++idx) {
                            // The tint is applied once if any target took a critical.
                            if (targets[idx].critical) {
                                GameMenu.setTint(2, skill.flagCodeE);
                                break;
                            }
                        }

                        if (skill.flagCodeC == 1) {
                            this.playSkillEffect(skill, targets[0]);
                        }
                    }

                    // Slices are indexed by position in the first target's hit frames, and ranks
                    // other than 0 and 1 show no hits.
                    int hit = GameUtil.indexOf(frame, hitFrames);
                    if (hit >= 0 && (skill.rank == 0 || skill.rank == 1)) {
                        for (int idx = 0; idx < targets.length; ++idx) {
                            if (targets[idx].lastDelta != 0) {
                                targets[idx].adjustHp(slices[idx][hit]);
                                if (skill.rank == 0) {
                                    targets[idx].addEffect(slices[idx][hit], targets[idx].critical ? 3 : 2);
                                } else {
                                    targets[idx].addEffect(slices[idx][hit], 0);
                                }
                            } else if (skill.rank == 1) {
                                if (skill.bonusStrength != 0 || skill.helmBonus != 0) {
                                    targets[idx].addEffect(0, 0);
                                }
                            } else {
                                targets[idx].addEffect(0, 2);
                            }

                            // Damage skills push every target 3 pixels back and start the wobble,
                            // even targets that took nothing.
                            if (skill.rank == 0) {
                                targets[idx].setPosition(targets[idx].posX + push, targets[idx].posY);
                                shake = 1;
                            }
                        }
                    }

                    if (shake != 0) {
                        boolean settled = true;

                        for (int idx = 0; idx < targets.length; ++idx) {
                            Combatant target = targets[idx];
                            // Unlike performAttack, this wobble continues until the target is
                            // exactly at home.
                            if (target.lastDelta != 0 && Math.abs(target.posX - target.sprite.posX) > 0) {
                                target.setPosition(target.sprite.posX - (shake == 1 ? 4 : -2) * direction, target.posY);
                                settled = false;
                            } else {
                                target.setPosition(target.posX, target.posY);
                            }
                        }

                        shake *= -1;
                        if (settled) {
                            shake = 0;
                        }
                    }

                    ++frameCount;
                    GameMenu.repeatDraw(1);
                }

                GameMenu.setPaused(false);
                this.setState(0);

                // frameCount already includes the main loop. If that ran more than 30 frames, this
                // wait draws once and stops.
                while (!targets[0].sprite.animEnded && targets[0].pendingFrames != 0) {
                    GameMenu.repeatDraw(1);
                    if (frameCount > 30) {
                        System.out.println("出问题了这里,唉杯具");
                        break;
                    }

                    ++frameCount;
                }

                for (int idx = 0; idx < targets.length; ++idx) {
                    targets[idx].setState(0);
                }

                int waitTime = 0;

                // Status and buff effects are rolled per target after the animation ends.
                for (int idx = 0; idx < targets.length; ++idx) {
                    if (skill.rank == 0 && skill.countB != 0) {
                        Combatant target = targets[idx];
                        byte status = skill.countB;
                        short turns = skill.countA;
                        int chance = skill.typeA;
                        boolean applied;
                        if (status != 0 && turns > 0) {
                            switch (status) {
                                case 1:
                                    // Example: typeA 60 for status 2 against a target with
                                    // evadeBuff 20 leaves a chance of 40.
                                    chance -= target.attackBuff;
                                    break;
                                case 2:
                                    chance -= target.evadeBuff;
                                    break;
                                case 3:
                                    chance -= target.speedBuff;
                            }

                            // The status lands when the roll is below the reduced chance and sets
                            // both type and turn count, replacing any current status.
                            if (GameUtil.randomUpTo(99) >= chance) {
                                applied = false;
                            } else {
                                target.statusType = status;
                                target.statusTurns = turns;
                                String[] statusNames = new String[]{"无", "冰冻", "灼烧", "混乱"};
                                Battle.setCaption(new StringBuffer().append(target.name).append(statusNames[target.statusType]).append(turns).append("回合").toString());
                                target.playStatusAnim(true);
                                applied = true;
                            }
                        } else {
                            applied = false;
                        }

                        if (applied) {
                            waitTime = Math.max(waitTime, targets[idx].statusSprite.getAnimDuration());
                        }

                        // waitTime ends up as the longest status animation among the targets.
                        waitTime = Math.max(waitTime, targets[idx].statusSprite.getAnimDuration());
                    } else if (skill.rank == 1) {
                        Combatant target = targets[idx];
                        boolean applied;
                        // tierA picks the stat and flagCodeG the turns. Buffs set no status; they
                        // only change bonuses that updateBuffs applies.
                        if (skill.tierA != 0 && skill.flagCodeG > 0) {
                            target.buffTurns = skill.flagCodeG;
                            target.buffType = skill.tierA;
                            switch (skill.tierA) {
                                case 1:
                                    // Example: baseAttack 80 with flagCodeH 25 and bonusTotal 5
                                    // gives an attack bonus of 80 * 25 / 100 + 5 = 25.
                                    target.defenseBonus = target.baseDefense * skill.flagCodeH / 100 + skill.bonusTotal;
                                    target.attackBonus = target.baseAttack * skill.flagCodeH / 100 + skill.bonusTotal;
                                    break;
                                case 2:
                                    target.agilityBonus = target.baseAgility * skill.flagCodeH / 100 + skill.bonusTotal;
                                    break;
                                case 3:
                                    target.speedBonus = target.baseSpeed * skill.flagCodeH / 100 + skill.bonusTotal;
                            }

                            target.playStatusAnim(false);
                            // Calling updateBuffs here applies the bonus at once and already uses
                            // up one turn.
                            target.updateBuffs();
                            applied = true;
                        } else {
                            applied = false;
                        }

                        if (applied) {
                            waitTime = targets[idx].statusSprite.getAnimDuration();
                        }
                    }

                    // When a target reacts, the wait becomes that target's action animation
                    // length, replacing any status wait.
                    if (targets[idx].takeTurnAgainst(this)) {
                        waitTime = targets[idx].actionSprite.getAnimDuration();
                    }
                }

                // applyUnitResults runs only after the closing wait.
                GameMenu.repeatDraw(waitTime + 2);
                Battle.instance.applyUnitResults();
                return true;
            }

            used = false;
        }

        return used;
    }

    /**
     * Runs an item action and returns whether the turn is spent. item.maxHp serves as the item
     * index for consumeItem and itemUseCounts here.
     */
    private boolean useItemAction(boolean automatic) {
        Battle.setCaption("选择物品");
        CombatStats item = this.chooseItem(automatic);
        boolean used;
        if (item == null) {
            used = false;
        } else if (item.maxHp >= 107 && item.maxHp <= 112) {
            GameMenu.showNotice(item.label + "不能在战斗中使用");
            used = false;
        } else {
            Battle.setCaption("使用物品" + item.label);
            // flagD items end the battle for the party unless battle flag 4 blocks it.
            // battleResult becomes 3 and every party unit is marked as having ended its turn.
            if (item.flagD) {
                if ((Battle.battleFlags & 4) != 0) {
                    GameMenu.showTimedNotice("不允许逃跑", -1);
                    used = false;
                } else {
                    this.applyItem(item);
                    GameData.party.consumeItem(item.maxHp, 1);
                    this.playAnim(2);
                    GameMenu.repeatDraw(this.actionSprite.getAnimDuration());
                    this.setState(0);
                    GameMenu.repeatDraw(2);
                    Battle.battleResult = 3;

                    for (int idx = 0; idx < GameData.party.units.length; ++idx) {
                        GameData.party.units[idx].turnEnded = true;
                    }

                    used = true;
                }
            } else {
                // The item is consumed once, however many targets it reaches.
                Combatant[] targets = this.resolveTargets(automatic, item);
                if (targets != null && targets.length != 0) {
                    GameData.party.consumeItem(item.maxHp, 1);

                    for (int idx = 0; idx < targets.length; ++idx) {
                        targets[idx].applyItem(item);
                        // An HP item shows the healed amount as type 0, and otherwise an energy
                        // item shows the energy gained as type 1.
                        if (item.helmBonus != 0 || item.bonusStrength != 0) {
                            targets[idx].addEffect(targets[idx].lastDelta, 0);
                        } else if (item.bootsBonus != 0 || item.bonusAgility != 0) {
                            targets[idx].addEffect(targets[idx].energyDelta, 1);
                        }

                        targets[idx].playAnim(2);
                    }

                    GameMenu.repeatDraw(Math.max(targets[0].sprite.getAnimDuration(), targets[0].actionSprite.getAnimDuration()));
                    this.setState(0);

                    for (int idx = 0; idx < targets.length; ++idx) {
                        targets[idx].setState(0);
                    }

                    GameMenu.repeatDraw(1);
                    // A locked item still applies and is consumed, but returns false, so takeTurn
                    // lets the unit choose again.
                    used = !item.locked;
                } else {
                    used = false;
                }
            }
        }

        return used;
    }

    /**
     * Battles whose battleId is in this list never attempt a retreat when the battle ends.
     */
    private static boolean isKeyBlocked(int charCode) {
        int[] blockedIds = new int[]{56, 91, 92, 93, 94, 95, 96, 97, 102};
        return GameUtil.containsInt(charCode, blockedIds);
    }

    /**
     * Copies every raw stat into the base layer. Current values change only when recalcStats runs
     * after this.
     */
    public void applyBaseStats() {
        this.maxHp = this.rawMaxHp;
        this.maxEnergy = this.rawMaxEnergy;
        this.maxRage = this.rawMaxRage;
        this.baseAttack = this.rawAttack;
        this.baseDefense = this.rawDefense;
        this.baseAgility = this.rawAgility;
        this.baseMoveRange = this.rawMoveRange;
        this.baseCritRate = this.rawCritRate;
        this.baseDodgeRate = this.rawDodgeRate;
        this.baseArmor = this.rawArmor;
        this.baseSpeed = this.rawSpeed;
        this.baseEvasion = this.rawEvasion;
        this.baseHitRate = this.rawHitRate;
        this.attackBuffBase = this.rawAttackBuff;
        this.defenseBuffBase = this.rawDefenseBuff;
        this.agilityBuffBase = this.rawAgilityBuff;
        this.evadeBuffBase = this.rawEvadeBuff;
        this.critBuffBase = this.rawCritBuff;
        this.armorBuffBase = this.rawArmorBuff;
        this.speedBuffBase = this.rawSpeedBuff;
        if (Battle.instance != null && this.actionFlag == 0) {
        }

    }

    /**
     * Fields are read in a fixed order that matches the data layout, and the values read into
     * nothing are discarded. If an IOException occurs it is swallowed, and fields read before the
     * failure keep their new values.
     */
    public void loadFromStream(DataInputStream input) {
        try {
            this.name = input.readUTF();
            this.spriteName = input.readUTF();
            this.unitKind = input.readShort();
            input.readShort();
            this.rawAttack = input.readInt();
            this.rawDefense = input.readInt();
            this.rawAgility = input.readInt();
            this.rawMoveRange = input.readInt();
            this.rawCritRate = input.readInt();
            this.rawMaxHp = input.readInt();
            input.readShort();
            this.rawDodgeRate = input.readShort();
            this.rawArmor = input.readShort();
            this.rawHitBonus = input.readShort();
            input.readShort();
            input.readShort();
            this.rawAttackBuff = input.readShort();
            this.rawEvasion = input.readShort();
            this.rawHitRate = input.readShort();
            this.rawEvadeBuff = input.readShort();
            this.rawDefenseBuff = input.readShort();
            this.rawAgilityBuff = input.readShort();
            this.rawSpeedBuff = input.readShort();
            this.rawCritBuff = input.readShort();
            this.rawArmorBuff = input.readShort();
            this.rawLevel = input.readShort();
            this.level = this.rawLevel;
            // extraFlags is read unsigned, so it ranges from 0 to 65535.
            this.extraFlags = input.readUnsignedShort();
            this.description = input.readUTF();
            this.targetId = input.readShort();
            this.battleQuote = input.readUTF();
            this.quoteTiming = input.readShort();
            this.quoteChance = input.readShort();
            this.width = input.readShort();
            this.height = input.readShort();
            // The skill count is a short read just before the ids.
            this.skillIds = new short[input.readShort()];

            for (int idx = 0; idx < this.skillIds.length; ++idx) {
                this.skillIds[idx] = input.readShort();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Checks the caster's costs only for skills with level 2. HP must stay above zero while energy
     * and rage may reach zero; on failure failReason holds the message.
     */
    protected boolean checkResources(CombatStats skill) {
        this.failReason = null;
        if (skill.level == 2) {
            // Example: 20 HP with boostA -15 and codeD -30 gives 20 - 15 - 6 = -1, so the skill is
            // refused.
            if (this.currentHp + skill.boostA + skill.codeD * this.currentHp / 100 <= 0) {
                this.failReason = "生命不足";
                return false;
            }

            if (this.energy + skill.boostB + skill.codeE * this.energy / 100 < 0) {
                this.failReason = "真气不足";
                return false;
            }

            if (this.rage + skill.boostC + skill.codeF * this.rage / 100 < 0) {
                this.failReason = "怒气不足";
                return false;
            }
        }

        return true;
    }

    /**
     * Called on a unit after an attack or skill reaches it, or with a null attacker when burning
     * takes it to zero HP. A true result makes performAttack report a reaction and useSkill wait
     * for the unit's action animation.
     */
    protected abstract boolean takeTurnAgainst(Combatant attacker);

    /**
     * Applies an item to this unit and reports success. Rank 0 heals or revives and rank 2 cures a
     * matching status; other ranks fail. The use count is bumped unless a dead unit rejected a
     * rank 0 item.
     */
    public boolean applyItem(CombatStats item) {
        boolean res = true;
        switch (item.rank) {
            case 0:
                // A dirty item revives first, and in battle it also wipes status and buff and
                // hides the status sprite.
                if (item.dirty) {
                    this.alive = true;
                    if (Battle.instance != null) {
                        this.clearStatus();
                        if (this.statusSprite != null) {
                            this.statusSprite.alive = false;
                        }
                    }
                } else {
                    if (!this.alive) {
                        this.failReason = "死亡角色无法使用";
                        res = false;
                        return res;
                    }
                }

                if (this.alive) {
                    // Healing goes through adjustHp, so overheal is trimmed and lastDelta holds
                    // the amount actually added.
                    this.adjustHp(this.maxHp * item.helmBonus / 100 + item.bonusStrength);
                    this.changeEnergy(this.maxEnergy * item.bootsBonus / 100 + item.bonusAgility);
                }
                break;
            case 2:
                // flagA, flagB and flagC cure status 1, 2 and 3 respectively. An item that does
                // not match the current status still counts as used.
                if (item.flagA && this.statusType == 1 || item.flagB && this.statusType == 2 || item.flagC && this.statusType == 3) {
                    this.statusTurns = 0;
                    this.statusType = 0;
                    if (this.statusSprite != null) {
                        this.statusSprite.alive = false;
                    }
                }
                break;
            default:
                System.out.println("这里不应该出现此物,哦买嘎~ " + this.name);
                res = false;
        }

        GameData.itemUseCounts[item.maxHp]++;
        return res;
    }

    /**
     * Applies an HP change and returns the real change. Under battle flag 64 a Monster's HP stays
     * unchanged, but lastDelta still records the amount.
     */
    protected final int adjustHp(int amount) {
        int previous = this.currentHp;
        if ((Battle.battleFlags & 64) == 0 || !(this instanceof Monster)) {
            this.currentHp += amount;
        }

        this.lastDelta = amount;
        // Reaching zero kills the unit. On the low side lastDelta is not trimmed, so 20 HP taking
        // -25 returns -20 while lastDelta stays -25.
        if (this.currentHp <= 0) {
            this.currentHp = 0;
            this.alive = false;
        } else if (this.currentHp > this.maxHp) {
            // Example: 90 of 100 HP with +30 ends at 100, with lastDelta and the return value both
            // 10.
            this.lastDelta -= this.currentHp - this.maxHp;
            this.currentHp = this.maxHp;
        }

        return this.currentHp - previous;
    }

    /**
     * Returns 0 when the action is cancelled, 2 when the battle ended and no retreat applies, and
     * 1 when the turn finished. Dead or status 1 units skip straight to the status countdown.
     */
    protected final int takeTurn(boolean automatic) {
        // Monsters always act automatically.
        if (this instanceof Monster) {
            automatic = true;
        }

        int result;
        if (this.alive && this.statusType != 1) {
            // confused units act for the other side
            if (this.statusType == 3) {
                Squad swap = this.allies;
                this.allies = this.opponents;
                this.opponents = swap;
            }

            boolean done = false;

            // The loop repeats until an action reports done. checkBattleEnd runs after every
            // choice, and a battleResult of 2 ends the turn with result 2.
            while (true) {
                choice:
                {
                    if (!done) {
                        Battle.rotateToTarget(this, 32);
                        // chooseAction's result maps to the cases below, and acting is cleared
                        // after every choice.
                        int action = this.chooseAction(automatic);
                        this.acting = false;
                        switch (action) {
                            // Cancelling returns 0 straight away, after swapping a confused unit's
                            // squads back.
                            case 0:
                                Battle.setCaption("取消出手");
                                result = 0;
                                break choice;
                            case 1:
                                Battle.setCaption("释放技能");
                                done = this.useSkill(automatic);
                                break;
                            case 2: {
                                Battle.setCaption("普通攻击");
                                Battle.setCaption("选择被打的对象");
                                Combatant[] targets;
                                if (automatic) {
                                    targets = this.opponents.pickTargets(2, this, 1);
                                    GameMenu.repeatDraw(5);
                                    // An automatic attacker with no valid target still spends its
                                    // turn.
                                    if (targets == null || targets.length <= 0) {
                                        done = true;
                                        break;
                                    }
                                } else {
                                    // A manual attacker with no valid target falls through to done
                                    // false and picks again.
                                    targets = this.opponents.findTargets(2, this, 1);
                                }

                                if (targets != null && targets.length > 0) {
                                    Battle.setCaption(this.name + "开始攻击");
                                    // quoteTiming 0 says the quote before the approach and 1 after
                                    // the attack, each on a quoteChance roll.
                                    if (this.battleQuote.length() > 0 && this.quoteTiming == 0) {
                                        if (GameUtil.randomUpTo(99) < this.quoteChance) {
                                            Battle.setCaption(this.battleQuote);
                                            GameMenu.repeatDraw(3);
                                        }
                                    }

                                    boolean flipped = this.sprite.flipX;
                                    // A confused unit flips its sprite to face a target on its own
                                    // side, and the original flip is restored afterwards.
                                    if (this.statusType == 3) {
                                        if (this.facingLeft && this.posX >= targets[0].posX) {
                                            this.sprite.flipX = !this.sprite.flipX;
                                        } else if (!this.facingLeft && this.posX <= targets[0].posX) {
                                            this.sprite.flipX = !this.sprite.flipX;
                                        }
                                    }

                                    this.approachTarget(targets[0], false);
                                    boolean res = this.performAttack(targets);
                                    if (this.battleQuote.length() > 0 && this.quoteTiming == 1 && GameUtil.randomUpTo(99) < this.quoteChance) {
                                        Battle.setCaption(this.battleQuote);
                                    }

                                    // approachTarget and performAttack moved only the drawn
                                    // sprite, so this returns it home.
                                    this.setPosition(this.posX, this.posY);
                                    this.setState(0);
                                    if (res) {
                                        GameMenu.repeatDraw(5);
                                    }

                                    Battle.rotateToTarget(this, 32);
                                    this.sprite.flipX = flipped;
                                    GameMenu.repeatDraw(5);
                                    Battle.setCaption(null);
                                    done = true;
                                    break;
                                }

                                done = false;
                                break;
                            }
                            case 3:
                                Battle.setCaption("使用物品");
                                done = this.useItemAction(automatic);
                                break;
                            case 4:
                                Battle.setCaption("商店购物");
                                // The shop never ends the turn.
                                GameMenu.openBattleShop(UnitData.createUnits(1, GameData.shopTable[0][1]));
                                done = false;
                                break;
                            case 5:
                                // The instant kill is unavailable under battle flag 64 and needs
                                // feature 6.
                                if ((Battle.battleFlags & 64) == 0) {
                                    if (GameData.checkFeature(6)) {
                                        done = this.instantKill();
                                    } else {
                                        done = false;
                                    }
                                } else {
                                    GameMenu.showTimedNotice("当前操作不可用", -1);
                                    done = false;
                                }

                                Battle.setCaption("一击必杀");
                                break;
                            default:
                                break;
                        }

                        Battle.instance.checkBattleEnd();
                        if (Battle.battleResult != 2) {
                            continue;
                        }

                        // The return value of tryRetreat is not used, so the result is 2 either
                        // way.
                        if (!isKeyBlocked(Battle.battleId)) {
                            tryRetreat();
                        }

                        result = 2;
                    } else {
                        result = 1;
                    }
                }

                // Every exit from the labelled block passes here, so a confused unit's squads are
                // restored before returning or ending the turn.
                if (this.statusType == 3) {
                    Squad swap = this.allies;
                    this.allies = this.opponents;
                    this.opponents = swap;
                }

                if (result == 1) {
                    this.acting = false;
                    break;
                }

                return result;
            }
        }

        // When the unit's squad is finished, the status countdown is skipped.
        if (this.allies.finished) {
            this.turnEnded = true;
            result = 1;
        } else {
            // A battleResult of 1 wipes status and buff before the countdown.
            if (Battle.battleResult == 1) {
                this.statusTurns = 0;
                this.clearStatus();
            }

            // The countdown also runs for dead and status 1 units, since they reach this point
            // directly.
            if (this.statusTurns > 0) {
                --this.statusTurns;
                if (this.statusType == 2) {
                    // burning costs a tenth of the maximum HP each turn
                    this.addEffect(this.adjustHp(-this.maxHp * 10 / 100), 2);
                    GameMenu.repeatDraw(5);
                    Battle.instance.checkBattleEnd();
                    // The floating number shows the actual loss from adjustHp, so 20 HP against a
                    // 250 max shows -20, not -25. At zero HP the unit gets its takeTurnAgainst
                    // call with a null attacker.
                    if (this.currentHp <= 0) {
                        this.takeTurnAgainst(null);
                    }

                    // A battle ended by burning returns 2 unless a retreat goes through.
                    if (Battle.battleResult == 2 && (isKeyBlocked(Battle.battleId) || !tryRetreat())) {
                        return 2;
                    }
                }

                // When the last turn runs out, the status is cleared and its sprite hidden.
                if (this.statusTurns <= 0) {
                    this.statusTurns = 0;
                    this.statusType = 0;
                    this.statusSprite.setAlive(false);
                }
            }

            this.turnEnded = true;
            result = 1;
        }

        return result;
    }

    /**
     * Draws, in order, the body, the status overlay, the attack overlay while acting, the action
     * animation and the floating numbers, advancing each animation by one frame.
     */
    protected final void draw(Canvas g) {
        boolean isSpriteVisible = this.sprite.alive && this.sprite.active;
        if (isSpriteVisible) {
            this.sprite.draw(g, Battle.angleX, Battle.angleY);
        }

        // A status 1 unit's frame does not advance, even when its sprite is hidden.
        if (this.statusType != 1) {
            this.sprite.advanceFrame();
        }

        if (isSpriteVisible && this.statusSprite.alive && this.alive) {
            this.statusSprite.posX = this.sprite.posX;
            this.statusSprite.posY = this.sprite.posY - this.height;
            // The status 1 overlay sits at the feet; every other status sits a full height above.
            if (this.statusType == 1) {
                this.statusSprite.posY = this.sprite.posY;
            }

            this.statusSprite.draw(g, Battle.angleX, Battle.angleY);
            this.statusSprite.advanceFrame();
        }

        if (isSpriteVisible && this.acting) {
            this.attackSprite.alive = true;
            this.attackSprite.active = true;
            this.attackSprite.forward = true;
            this.attackSprite.draw(g, Battle.angleX, Battle.angleY);
            this.attackSprite.advanceFrame();
        } else {
            this.attackSprite.alive = false;
            this.attackSprite.active = false;
        }

        if (this.actionSprite.alive) {
            int[] offset;
            // Animation 22 is drawn at a fixed screen point, ignoring the camera: -12 + 120 = 108
            // and -42 + 254 = 212.
            if (this.actionSprite.animIndex == 22) {
                offset = new int[]{-12, -42};
                this.actionSprite.spriteData.draw(g, offset[0] + 120, offset[1] + 254, false, false, this.actionSprite.frame);
            } else {
                this.actionSprite.draw(g, Battle.angleX, Battle.angleY);
            }

            this.actionSprite.advanceFrame();
        }

        // Floating numbers are drawn even when the sprite is hidden, but drawEffect itself skips
        // them then.
        this.drawEffects(g);
    }

    /**
     * takeTurn maps 0 to cancelling, 1 to a skill, 2 to a basic attack, 3 to an item, 4 to the
     * battle shop and 5 to the instant kill. Other values change nothing and the loop asks again.
     */
    protected abstract int chooseAction(boolean automatic);

    /**
     * Resets both status and buff and hides the overlay; the stat bonuses are left for updateBuffs
     * to drop.
     */
    public final void clearStatus() {
        this.statusTurns = 0;
        this.statusType = 0;
        this.buffTurns = 0;
        this.buffType = 0;
        if (this.statusSprite != null) {
            this.statusSprite.setAlive(false);
        }

    }

    /**
     * A null result makes useSkill return false, so the unit chooses again.
     */
    protected abstract CombatStats chooseSkill(boolean automatic);

    /**
     * Moves the drawn sprite and the action animation together without touching the home posX and
     * posY. It also re-places the status overlay.
     */
    public final void setPosition(int x, int y) {
        this.sprite.posX = x;
        this.sprite.posY = y;
        this.actionSprite.posX = this.sprite.posX;
        this.actionSprite.posY = this.sprite.posY;
        this.playStatusAnim(true);
    }

    /**
     * A null result makes useItemAction return false, so the unit chooses again.
     */
    protected abstract CombatStats chooseItem(boolean automatic);

    /**
     * Rage is clamped to 0 through maxRage, with no delta recorded.
     */
    protected final void changeRage(int amount) {
        this.rage = GameUtil.clamp(this.rage + amount, 0, this.maxRage);
    }

    /**
     * Negative indexes are ignored. Animation 3 is raised two thirds of the height, for example 45
     * / 3 * 2 = 30, and heroes shift it 15 pixels right; other animations start at the sprite
     * position.
     */
    protected final void playAnim(int anim) {
        if (anim >= 0) {
            this.actionSprite.place(anim, true, true, false, this.sprite.posX, this.sprite.posY);
            if (anim == 3) {
                this.actionSprite.posY = this.sprite.posY - this.height / 3 * 2;
                if (this.spriteLocked) {
                    this.actionSprite.posX = this.sprite.posX - 30;
                }

                this.spriteLocked = false;
                if (this instanceof Hero) {
                    this.actionSprite.posX += 15;
                }
            } else {
                this.spriteLocked = false;
                this.actionSprite.posY = this.sprite.posY;
                this.actionSprite.posX = this.sprite.posX;
            }
        }

    }

    /**
     * playAnim reads this flag and clears it on every call.
     */
    private boolean spriteLocked;

    /**
     * Refills HP and energy and clears status and buff. Rage keeps its value apart from the clamp
     * done in recalcStats.
     */
    public void initBattle() {
        this.alive = true;
        this.currentHp = this.maxHp;
        this.energy = this.maxEnergy;
        this.buffTurns = 0;
        this.buffType = 0;
        this.statusTurns = 0;
        this.statusType = 0;
        this.recalcStats();
    }

    /**
     * Clamps the pools to their maximums and copies every base value into the current values. Buff
     * bonuses are dropped until updateBuffs runs again.
     */
    public void recalcStats() {
        this.currentHp = GameUtil.clamp(this.currentHp, 0, this.maxHp);
        this.energy = GameUtil.clamp(this.energy, 0, this.maxEnergy);
        this.rage = GameUtil.clamp(this.rage, 0, this.maxRage);
        this.attack = this.baseAttack;
        this.defense = this.baseDefense;
        this.agility = this.baseAgility;
        this.speed = this.baseSpeed;
        this.moveRange = this.baseMoveRange;
        this.critRate = this.baseCritRate;
        this.dodgeRate = this.baseDodgeRate;
        this.armor = this.baseArmor;
        this.evasion = this.baseEvasion;
        this.hitRate = this.baseHitRate;
        this.attackBuff = this.attackBuffBase;
        this.defenseBuff = this.defenseBuffBase;
        this.agilityBuff = this.agilityBuffBase;
        this.evadeBuff = this.evadeBuffBase;
        this.critBuff = this.critBuffBase;
        this.armorBuff = this.armorBuffBase;
        this.speedBuff = this.speedBuffBase;
    }

    /**
     * applyBaseStats runs first, so recalcStats copies freshly refreshed base values.
     */
    public final void resetStats() {
        this.applyBaseStats();
        this.recalcStats();
    }

    /**
     * Only living units reset their turn flags and tick their buffs.
     */
    public final void endTurn() {
        if (this.alive) {
            this.turnEnded = false;
            this.acting = false;
            this.setState(0);
            this.updateBuffs();
        }

    }

    /**
     * Mask bits list blockers: 2 blocks dead units, 4 status 3, 8 status 2 and 16 status 1. For
     * example, mask 6 is refused for a confused unit.
     */
    public final boolean canPerform(int mask) {
        boolean allowed;
        if (!this.alive && (mask & 2) != 0) {
            allowed = false;
        } else if (this.statusType == 3 && (mask & 4) != 0) {
            allowed = false;
        } else if (this.statusType == 2 && (mask & 8) != 0) {
            allowed = false;
        } else {
            allowed = this.statusType != 1 || (mask & 16) == 0;
        }

        return allowed;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * useSkill uses states 0 and 2, performAttack 1, and approachTarget 5, which sets the sprite
     * animation whose length the walk uses.
     */
    protected abstract void setState(int state);
}
