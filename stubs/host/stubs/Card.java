/*
 * Stand-in for a device: a MIFARE Classic card held to the phone. An in-memory card of 16 sectors
 * of 4 blocks of 16 bytes, key A of each sector in bytes 0-5 of its trailer (block 3), and the
 * Robolectric shadow of android.nfc.tech.MifareClassic that serves it: authenticateSectorWithKeyA
 * (refusing a wrong key), readBlock and writeBlock, on Robolectric's connect and close.
 */
package stubs;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

public class Card {
    private static final Map<String, Card> cards = new HashMap<>();

    public final byte[][] blocks = new byte[64][16];

    /**
     * Makes a card whose block 0 holds the given 16 bytes (its first 4 are the card's id) and whose
     * sectors open with the NFC Forum key, sector 0 with key0 where it is given, and returns its tag.
     */
    public static Tag hold(String block0Hex, byte[] key0) {
        Card card = new Card();
        card.blocks[0] = Arrays.copyOf(hex(block0Hex), 16);
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = card.blocks[sector * 4 + 3];
            System.arraycopy(sector == 0 && key0 != null ? key0 : MifareClassic.KEY_NFC_FORUM, 0, trailer, 0, 6);
            System.arraycopy(new byte[]{(byte) 0xff, 0x07, (byte) 0x80, 0x69}, 0, trailer, 6, 4);
            Arrays.fill(trailer, 10, 16, (byte) 0xff);
        }
        byte[] id = Arrays.copyOf(card.blocks[0], 4);
        cards.put(Arrays.toString(id), card);
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x08);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x04, 0x00});
        return Tag.createMockTag(id, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}, new Bundle[]{nfcA, new Bundle()}, 0);
    }

    /** The intent Android hands the foreground activity when the card is held to the device. */
    public static Intent discovered(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static Card of(Tag tag) {
        return cards.get(Arrays.toString(tag.getId()));
    }

    @Implements(MifareClassic.class)
    public static class ShadowMifareClassic extends ShadowBasicTagTechnology {
        @RealObject
        private MifareClassic real;
        private int authenticatedSector = -1;

        private byte[][] blocks() {
            return of(real.getTag()).blocks;
        }

        private void checkSector(int block) throws IOException {
            if (!isConnected() || block < 0 || block >= 64 || block / 4 != authenticatedSector) throw new IOException("block " + block + " not authenticated");
        }

        @Implementation
        protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
            if (!isConnected()) throw new IOException("not connected");
            boolean opened = Arrays.equals(Arrays.copyOf(blocks()[sector * 4 + 3], 6), key);
            authenticatedSector = opened ? sector : -1;
            return opened;
        }

        @Implementation
        protected byte[] readBlock(int block) throws IOException {
            checkSector(block);
            return blocks()[block].clone();
        }

        @Implementation
        protected void writeBlock(int block, byte[] data) throws IOException {
            checkSector(block);
            if (data.length != 16) throw new IllegalArgumentException("must write 16-bytes");
            blocks()[block] = data.clone();
        }
    }
}
