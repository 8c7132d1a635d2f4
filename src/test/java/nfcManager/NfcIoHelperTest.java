/*
 * Exercises NfcIoHelper's block read, write and key change on simulated MIFARE Classic tags. Each
 * test holds a tag whose first block carries the given hex, writes or changes a key, then reads
 * blocks back: a wrong key must change nothing, and after a key change only the new key opens the
 * sector.
 */
package nfcManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Card;

@RunWith(RobolectricTestRunner.class)
public class NfcIoHelperTest {
    /**
     * The NFC Forum default key, which opens the held tag here.
     */
    private static final byte[] KEY = MifareClassic.KEY_NFC_FORUM;

    @Test
    public void writtenBlockIsReadBackAndAWrongKeyWritesNothing() {
        Tag tag = Card.hold("11223344000000000000000000000000", null);
        byte[] data = Card.hex("000102030405060708090A0B0C0D0E0F");
        // The write with key FFFFFFFFFFFF fails with -1; reading 1,0 below gives zeros, which
        // shows that nothing was written.
        assertEquals(-1, NfcIoHelper.writeBlock(tag, 1, 0, Card.hex("FFFFFFFFFFFF"), data));
        assertEquals(1, NfcIoHelper.writeBlock(tag, 1, 2, KEY, data));
        assertEquals("000102030405060708090A0B0C0D0E0F", NfcIoHelper.readBlock(tag, 1, 2, KEY));
        assertEquals("00000000000000000000000000000000", NfcIoHelper.readBlock(tag, 1, 0, KEY));
    }

    @Test
    public void encryptedSectorOpensOnlyWithTheNewKey() {
        Tag tag = Card.hold("11223344000000000000000000000000", null);
        byte[] newKey = Card.hex("B0B1B2B3B4B5");
        assertEquals(1, NfcIoHelper.encryptBlock(tag, 2, 3, KEY, newKey));
        // The old key no longer reads the sector, so null comes back.
        assertNull(NfcIoHelper.readBlock(tag, 2, 0, KEY));
        // The trailer now holds the new key on both sides of the access bytes FF078069.
        assertEquals("B0B1B2B3B4B5FF078069B0B1B2B3B4B5", NfcIoHelper.readBlock(tag, 2, 3, newKey));
    }
}
