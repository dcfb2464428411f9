/*
 * Checks the record store inside the Activity that Robolectric sets up. Records that are written
 * and closed must come back after a reopen. Add, set and read must honour their offset and length
 * arguments. Opening a store that does not exist with the create flag off must throw. Each test
 * sets up GameActivity before its first openStore call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {

    @Test
    public void recordsSurviveAReopen() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        final RecordStore store = RecordStore.openStore("save/1", true);
        final byte[] data = {1, 2, 3, 4};
        assertEquals(1, store.addRecord(data, 0, data.length));
        store.closeStore();

        // Create is off here, so the store must already exist and the record must have outlived
        // closeStore.
        final RecordStore reopened = RecordStore.openStore("save/1", false);
        assertEquals(1, reopened.getNumRecords());
        assertArrayEquals(data, reopened.getRecord(1));
    }

    @Test
    public void recordsKeepTheirIdsAndOffsets() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        final RecordStore store = RecordStore.openStore("offsets", true);
        final byte[] data = {9, 1, 2, 3};
        store.addRecord(data, 0, 1);
        store.addRecord(data, 1, 3);
        // Record 1 first held {9} and record 2 held {1, 2, 3}. Copying two bytes from offset 2
        // replaces record 1 with {2, 3} and leaves record 2 alone.
        store.setRecord(1, data, 2, 2);
        assertArrayEquals(new byte[] {2, 3}, store.getRecord(1));
        assertEquals(3, store.getRecordSize(2));
        final byte[] buf = new byte[4];
        // Record 2's three bytes land from buf[1] on, so buf[0] keeps its zero, and the count of
        // bytes read is returned.
        assertEquals(3, store.readRecordInto(2, buf, 1));
        assertArrayEquals(new byte[] {0, 1, 2, 3}, buf);
    }

    @Test(expected = RecordStoreNotFoundException.class)
    public void aMissingStoreIsNotCreatedUnasked() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        RecordStore.openStore("none", false);
    }
}
