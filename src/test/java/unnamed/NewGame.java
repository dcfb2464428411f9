package unnamed;

import android.app.Activity;

/**
 * For the tests of the screens people of scene 1 open: a new game played through the scene's
 * opening, then the hero put beside someone and keys given one after another.
 */
final class NewGame {

    private NewGame() {
    }

    /**
     * Starts a new game from the title and pages through the opening until it is done (script
     * variable 10).
     */
    static Activity onMap() throws Exception {
        final Activity activity = Play.start();
        Play.run(1000);
        for (long end = System.currentTimeMillis() + 180000; GameData.vars[10] == 0
                && System.currentTimeMillis() < end;) {
            Play.apply(activity, "FIRE");
        }
        Play.run(1000);
        return activity;
    }

    /**
     * An empty inventory with gold, so the lists the screens show hold only what a test adds.
     */
    static PlayerParty emptyParty(final int gold) {
        final PlayerParty party = GameData.party;
        party.itemIds = new short[0];
        party.itemCounts = new short[0];
        party.gemIds = new short[0];
        party.gemCounts = new short[0];
        party.setGold(gold);
        return party;
    }

    static void standAt(final int x, final int y) {
        final Actor hero = GameData.scene.heroActor;
        hero.prevX = hero.posX = x;
        hero.prevY = hero.posY = y;
    }

    /**
     * The keys, space-separated, as Play takes them. '#' closes a notice and does nothing else on
     * these screens, so it ends one that may still be shown.
     */
    static void keys(final Activity activity, final String keys) throws Exception {
        for (final String key : keys.split(" ")) {
            Play.apply(activity, key);
        }
    }
}
