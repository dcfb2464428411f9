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

        final RecordStore reopened = RecordStore.openStore("save/1", false);
        assertEquals(1, reopened.getNumRecords());
        assertArrayEquals(data, reopened.getRecord(1));
    }

    @Test(expected = RecordStoreNotFoundException.class)
    public void aMissingStoreIsNotCreatedUnasked() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        RecordStore.openStore("none", false);
    }
}
