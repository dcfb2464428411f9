/*
 * Adds monster data and battle AI to a Combatant. After the base fields, loadFromStream reads a
 * type, an overall skill chance, five counted short arrays, strength and hpRate. On an automatic
 * turn, chooseAction rolls the overall chance and then each per-skill chance, and it stores the
 * picked id in selectedSkill. chooseSkill turns that id into a unit with UnitData.createUnit(2,
 * id), so chooseAction must run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 表示怪物
 */
public final class Monster extends Combatant {
	
	public int type;
	public short strength;
	public short skillChance;
	public short hpRate;
	public short[] hitRates;
	public short[] atkIds;
	public short[] buffIds;
	public short[] healIds;
	public short[] skillChances;

	
	public short selectedSkill = 0;

	public Monster() {
	}
	
	public Monster(Monster other) {
		super(other);
		this.type = other.type;
		this.skillChance = other.skillChance;
		this.hitRates = GameUtil.copyShorts(other.hitRates);
		this.atkIds = GameUtil.copyShorts(other.atkIds);
		this.buffIds = GameUtil.copyShorts(other.buffIds);
		this.healIds = GameUtil.copyShorts(other.healIds);
		this.skillChances = GameUtil.copyShorts(other.skillChances);
		this.hpRate = other.hpRate;
		this.strength = other.strength;
	}
	
	@Override
	public final void loadFromStream(DataInputStream ds) {
		// The base fields are read first because the 0x40 scaling and the energy and rage
		// overrides act on the values just loaded, and the monster's own fields follow them in the
		// stream.
		super.loadFromStream(ds);
		
		//战斗标志0x40时怪物防御和攻击放大10倍
		if ((Battle.battleFlags & 0x40) != 0) {
			rawDefense *= 10;
			rawAttack *= 10;
		}
		// Max energy and rage are set to 999999999, whatever the file holds.
		this.rawMaxEnergy = 999999999;
		this.rawMaxRage = 999999999;
		
		// If the stream fails part way, the exception is dropped and fields not yet read keep
		// their earlier values.
		try {
			this.type = ds.readShort();
			this.skillChance = ds.readShort();
			// Each array is stored as a short count followed by that many shorts, in the order
			// hitRates, atkIds, buffIds, healIds, skillChances; a count of 0 gives an empty array.
			this.hitRates = new short[ds.readShort()];
			for (int i = 0; i < hitRates.length; i++) {
				this.hitRates[i] = ds.readShort();
			}
			
			this.atkIds = new short[ds.readShort()];
			for (int i = 0; i < atkIds.length; i++) {
				this.atkIds[i] = ds.readShort();
			}
			
			this.buffIds = new short[ds.readShort()];
			for (int i = 0; i < buffIds.length; i++) {
				this.buffIds[i] = ds.readShort();
			}
			
			this.healIds = new short[ds.readShort()];
			for (int i = 0; i < healIds.length; i++) {
				this.healIds[i] = ds.readShort();
			}

			this.skillChances = new short[ds.readShort()];
			for (int i = 0; i < skillChances.length; i++) {
				this.skillChances[i] = ds.readShort();
			}
			
			this.strength = ds.readShort();
			this.hpRate = ds.readShort();
			
			// 跳过一个未使用的值
			ds.readShort();
			
		} catch (IOException ex) {
		}
	}
	
	@Override
	public final boolean takeTurnAgainst(Combatant other) {
		// A monster at 0 HP or below is marked not alive, its sprite is deactivated, animation 6
		// plays, its status is cleared and true is returned; a living monster is left unchanged
		// and gets false.
		if (this.currentHp <= 0) {	
			if (this.waitFrames == Battle.instance.turn) {
				Battle.instance.turn = 0;
			}	
			
			this.alive = false;
			if (sprite != null) {
				sprite.setActive(false);
			}

			this.playAnim(6);
			this.clearStatus();

			// A reward is given only when this monster's opponents are the party, and the killer
			// is passed only if it is a Hero.
			if (this.opponents == GameData.party) {
				if (other instanceof Hero) {
					GameData.party.applyBattleReward(this, (Hero) other);
				} else {
					GameData.party.applyBattleReward(this, null);
				}
			}

			return true;
		}
		return false;
	}
	
	@Override
	public final int chooseAction(boolean automatic) {
		// Returns 1 when a skill was picked and 2 otherwise, which covers manual mode, status type
		// 3 and failed rolls. skillIds is read by the index of skillChances, so it must hold at
		// least as many entries. Under flag 0x40 the last skill is taken even when its roll fails,
		// if checkResources accepts it.
		if (automatic) {
			if (statusType == 3) {
				return 2;
			}

			//根据技能释放概率来选择释放不同的技能
			if (GameUtil.randomUpTo(99) < this.skillChance
					&& this.skillIds.length > 0) {
				for (int i = 0; i < this.skillChances.length; i++) {				
					CombatStats skill = UnitData.createUnit(2, this.skillIds[i]); 
					skill.count = 0;
					if ((GameUtil.randomUpTo(99) < this.skillChances[i]
							|| ((Battle.battleFlags & 0x40) != 0 
							&& i + 1 == this.skillChances.length))
							&& this.checkResources(skill)) {
						this.selectedSkill = this.skillIds[i];
						return 1;
					}
				}
			}
		}
		return 2;
	}
	
	@Override
	public final CombatStats chooseSkill(boolean automatic) {
		return UnitData.createUnit(2, this.selectedSkill);
	}
	
	@Override
	public final CombatStats chooseItem(boolean automatic) {
		//不用道具
		return null;
	}
	
	//回满生命、能量和怒气
	@Override
	public final void recalcStats() {
		super.recalcStats();
		this.currentHp = this.maxHp;
		this.energy = this.maxEnergy;
		this.rage = this.maxRage;
	}
	
	/**
	 * Negative states are ignored. States 0 and 3 use animation 0 with the fourth place flag set,
	 * state 1 uses animation 3, state 5 uses animation 0, and any other state is its own animation
	 * index.
	 */
	@Override
	public final void setState(int state) {
		if (state < 0)
			return;

		switch (state) {
		case 0:
		case 3:
			this.sprite.place(0, true, false, true, this.sprite.posX, this.sprite.posY);
			break;
		case 1:
			this.sprite.place(3, true, false, false, this.sprite.posX, this.sprite.posY);
			break;
		case 5:
			this.sprite.place(0, true, false, false, this.sprite.posX, this.sprite.posY);
			break;
		default:
			this.sprite.place(state, true, false, false, this.sprite.posX, this.sprite.posY);
			break;
		}
		this.pendingFrames = this.sprite.getFrameCount();
	}
}
