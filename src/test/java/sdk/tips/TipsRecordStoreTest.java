package sdk.tips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsRecordStoreTest {

    @Test
    public void aGuideIsShownOnceAndOthersStayPending() {
        TipsRecordStore store = new TipsRecordStore(RuntimeEnvironment.getApplication());
        assertFalse(store.isDisplayed(1));
        store.markDisplayed(1);
        assertTrue(new TipsRecordStore(RuntimeEnvironment.getApplication()).isDisplayed(1));
        assertFalse(store.isDisplayed(2));
    }
}
