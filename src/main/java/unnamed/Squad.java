package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A team of combatants in battle; initLayout must run before runTurn, which uses the slots,
 * positions and opponent it sets.
 */
public abstract class Squad {
	public Combatant[] units;
	public short[] unitIds; // unit ids read from the team data
	public short count;     // number of units
	public short teamId;
	Squad opponent;

	public short reserve;
	public short[] flags;

	public int[] slots;         // index into units for each slot, -1 when empty
	public int[][] positions;   // {x, y}. screen position for slots
	public int turn = 0;
	public int phase = 0;
	public int baseValue = 0;
	public int layer = 1;
	public int averageValue = 0;   // average of unit level values

	public boolean finished;

	public abstract Combatant getUnit ( int mask );

	// Reads the team id, the unit count and the unit ids.
	public void readState ( DataInputStream buffer ) {
		try {
			this.teamId = buffer.readShort();
			this.count = buffer.readShort();
			this.unitIds = new short[ this.count ];
			for ( int j = 0; j < this.count; j++ )
				this.unitIds[j] = buffer.readShort();
		} catch ( IOException e ) {}
	}

	// Places the units in their slots and resets them for a battle.
	public void initLayout ( int[][] layout, Squad opposing ) {
		this.opponent = opposing;
		this.slots = new int[ layout.length ];
		this.positions = new int[ layout.length ][ 2 ];
		// Example: layout {50, 25} gives x = 50*240/100 + 70 = 190 and y = 25*240/100 + 120 = 180.
		for ( int i = 0; i < this.slots.length; i++ ) {
			this.slots[i] = -1;
			// layout[i][0] is % of a 240 pixel width; left margin added
			this.positions[i][0] = layout[i][0] * 240 / 100 +
					60 + 10;
			// layout[i][1] is % of a 240 pixel height; 120 is hard coded difference.
			if ( this instanceof EnemyTeam && i > 2 ) // back row enemies sit one pixel lower
				this.positions[i][1] = layout[i][1] * 240 / 100 + 120 + 1;
			else this.positions[i][1] = layout[i][1] * 240 / 100 + 120;
		}
		this.layer = this.baseValue;

		// Slot i holds unit i while units remain; units beyond the slot count get no slot and are
		// not placed, but still count toward averageValue.
		for ( int i = 0; i < this.slots.length; i++ ) {
			this.slots[i] = -1;
			if (i < this.units.length) {
				this.units[i].actionFlag = 0;
				this.slots[i] = i;
				this.units[i].waitFrames = i;
			}
		}

		this.finished = false;
		this.phase = 0;
		this.turn = 0;
		for ( int i = 0; i < this.slots.length; i++ ) {
			int u = this.slots[i];
			if ( u == -1 ) continue;
			Combatant e = this.units[u];
			e.allies = this;
			e.opponents = this.opponent;
			e.setState( 0 );
			e.resetStats();
			// init positions and facing
			e.sprite.posX = this.positions[i][0];
			e.sprite.posY = this.positions[i][1];
			e.posX = (short) e.sprite.posX;
			e.posY = (short) e.sprite.posY;
			// This reads the facing from before this battle, because facingLeft is recomputed from
			// posX only below.
			if (e.facingLeft) {
				if (i > 2)
					e.posY--;
			}
			// Units placed at x below 180 face left; the attack and action sprites of the others
			// are flipped.
			e.facingLeft = e.posX < 180;
			e.attackSprite.posX = e.posX - 4;
			e.attackSprite.posY = (e.posY - e.height) + 2;
			if (e.mirrored) {
				e.sprite.flipX = true;
			}
			if ( !e.facingLeft ) {
				e.attackSprite.flipX = true;
				e.actionSprite.flipX = true;
			}
		}

		int total = 0;
		for (int i = 0; i < this.units.length; i++) {
			total += this.units[i].level;
		}
		// Integer division, so an empty units array throws ArithmeticException. Example: levels 3,
		// 5 and 7 give 15 / 3 = 5.
		this.averageValue = total / this.units.length;
	}

	// Lets units act until the turn ends, then checks for the end of the battle.
	public final boolean runTurn ( Squad defender, boolean scheduledTurn ) {
		if ( !this.finished ) {

			for ( int i = 0; i < this.units.length; i++ )
				this.units[i].endTurn();

			// action types, tried in this order
			int[] teamOrder = { 22, 18, 2 };

			boolean turnProgressed = false;
			Combatant u;
			int turnType = 0;

			// Three action types are tried. When no unit acts for a type, the next type is tried
			// and units are picked by the scheduled rule from then on.
			while ( !turnProgressed && turnType < 3 ) {
				if ( scheduledTurn ) {
					int ub = 0;
					for ( u = null; ub < this.units.length; ub++ )
						if ( !this.units[ub].turnEnded && this.units[ub].canPerform( teamOrder[turnType] ) ) { 
							u = this.units[ub]; break;
						}
				} else u = this.getUnit( teamOrder[turnType] );
				if ( u != null ) {
					Battle.rotateToTarget( u, 16 );
					u.acting = false;
					// The unit moves 4 pixels in x before acting and the same 4 back afterwards,
					// so its place is unchanged.
					if ( u.facingLeft ) u.setPosition( u.sprite.posX + 4, u.sprite.posY );
					else u.setPosition( u.sprite.posX - 4, u.sprite.posY );
					GameMenu.repeatDraw( 2 );

					int turnRes = u.takeTurn( scheduledTurn );

					if ( u.facingLeft ) u.setPosition( u.sprite.posX - 4, u.sprite.posY );
					else u.setPosition( u.sprite.posX + 4, u.sprite.posY );
					GameMenu.repeatDraw( 1 );

					// While bit value 4 of battleFlags is set, a finished team keeps looping.
					if ( this.finished && ( Battle.battleFlags & 4 ) == 0 )
						turnProgressed = true;
					if ( 2 == turnRes ) turnProgressed = true;
				} else { turnType++; scheduledTurn = true; }
				// The loop also ends when this team counts no units or the defender has none
				// alive.
				if (this.count == 0 || defender.countAlive() == 0)
					turnProgressed = true;
			}

			Battle.instance.checkBattleEnd();
		}
		// Counted even when the team was already finished; the result is always true.
		this.turn++;
		return true;
	}

	// Collects the units able to use the skill, excluding source,
	// and lets the menu select up to max of them.
	public final Combatant[] findTargets ( int skillId, Combatant source, int max ) {
		Vector targetList = new Vector( 5 );
		for ( int t = 0; t < this.units.length; t++ )
			if ( this.units[t].canPerform( skillId ) &&
					this.units[t] != source ) targetList.addElement( this.units[t] );

		Combatant[] vv = new Combatant[ targetList.size() ];
		targetList.copyInto( vv );
		return GameMenu.selectTargets( source, vv, max, true );
	}

	// Picks up to count consecutive units able to use the skill, excluding owner,
	// starting at a random offset.
	public final Combatant[] pickTargets ( int skillFlags, Combatant owner, int count ) {
		int i;
		Vector selectable = new Vector();

		for ( i = 0; i < this.units.length; i++ )
			if ( this.units[i] != owner && this.units[i].canPerform( skillFlags ) )
			     selectable.addElement( this.units[i] );

		// Clamped so the offset range is never negative. Example: 5 candidates and count 2 give
		// offsets 0 to 3 and two adjacent picks; no candidates give an empty array.
		count = Math.min( count, selectable.size() );

		int offset = GameUtil.randomRange( 0, selectable.size() - count );
		Combatant[] picks = new Combatant[ count ];
		for ( i = 0; i < count; i++ )
			picks[i] = (Combatant )selectable.elementAt( offset + i );
		return picks;
	}

	// Releases the unit sprites and drops all references held by the team.
	public final void release () {
		// After this, units is null, so methods that loop over units throw until the team is
		// loaded again.
		for ( int i = 0; i < this.units.length; i++ ) {
			this.units[i].allies = null;
			this.units[i].opponents = null;
			this.units[i].sprite.release();
			this.units[i].actionSprite.release();
			this.units[i].attackSprite.release();
			this.units[i].statusSprite.release();
			this.units[i].sprite = null;
			this.units[i].actionSprite = null;
			this.units[i].attackSprite = null;
			this.units[i].statusSprite = null;
			this.units[i] = null;
		}
		this.units = null;
		this.opponent = null;
	}

	// Counts the units flagged alive.
	public final short countAlive () {
		int count = 0;
		for (int i = 0; i < this.units.length; i++)
			if (this.units[i].alive) {
				count++;
			}
		return (short) count;
	}

	// Resets the units before a battle; without units the roster is reset instead.
	public final void reset () {
		// The null check lets reset run after release.
		if ( this.units == null ) {
			for ( int i = 0; i < GameData.party.memberCount; i++ )
				GameData.party.members[i].initBattle();
		} else {
			for ( int i = 0; i < this.units.length; i++ ) {
				this.units[i].initBattle();
				this.units[i].actionSprite.setAlive( false );
				this.units[i].statusSprite.setAlive( false );
			}
			this.count = (short) this.units.length;
		}
	}

	// Applies a large negative hp adjustment to each unit flagged alive and clears its target.
	public final void clearDead () {
		// Does nothing when units is null, as after release.
		if ( this.units != null ) for ( int i = 0; i < this.units.length; i++ )
		if ( this.units[i].alive ) {
			this.units[i].adjustHp( -999999999 );
			this.units[i].takeTurnAgainst( null );
		}
	}
}
