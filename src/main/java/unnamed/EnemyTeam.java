package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class EnemyTeam extends Squad {
	public EnemyTeam ( int squadId ) {
		this.teamId = (short) squadId;
	}

	// Reads enemy team data from byte stream.
	// Skips to this team's entry using the offset table.
	private void loadFrom ( ByteArrayInputStream buffer ) {
		DataInputStream dis = new DataInputStream( buffer );
		try {
			// The offset table is indexed by the id given to the constructor, and the id read next
			// replaces it, so the skip must stay first.
			dis.skip( UnitData.levelRequirements[this.teamId] );
			this.teamId = dis.readShort();
			this.count = dis.readShort();
			this.unitIds = new short[this.count];
			for ( int k = 0; k < this.count; k++ )
				this.unitIds[k] = dis.readShort();
			this.units = new Monster[this.count];

			dis.close();
		} catch ( IOException e ) {}

		// monList holds the monsters loaded for the unit ids, indexed by id.
		Monster[] monList = GameData.loadMonsters( GameUtil.sortUniqueShorts( this.unitIds, true ) );
		for ( int i = 0; i < this.unitIds.length; i++ )
			this.units[i] = new Monster( monList[ this.unitIds[i] ] );

		GameUtil.clearArray( monList );
	}

	// Loads this team from the pending enemy data buffer.
	public final void load () {
		// Each load opens a new stream over enemyTeamData, so the skip offset counts from the
		// start of the buffer.
		loadFrom( new ByteArrayInputStream( GameData.enemyTeamData ) );
	}

	// Always returns null for enemy teams.
	@Override
	public final Combatant getUnit ( int mask ) { return null; }

	@Override
	public final String toString () {
		return new StringBuffer().append("敌方队伍").append(this.teamId).toString();
	}
}
