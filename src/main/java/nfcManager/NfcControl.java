/*
 * Routes NFC tag discoveries to one activity and reads a Mifare Classic block from them. InitNfc
 * must run first: until it has found an adapter and built the pending intent, each other method
 * returns early with nothing, false or null. processIntent reads sector 0, block 0 with the NFC
 * Forum key and returns it as hex.
 */
package nfcManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

public class NfcControl {
    private static NfcAdapter mNfcAdapter;
    private static PendingIntent pi=null;
    private static Boolean nfcInit=false;

    public static void InitNfc(Activity appActivity){
        mNfcAdapter = NfcAdapter.getDefaultAdapter(appActivity);
        // SINGLE_TOP relaunches the same activity class, so tag intents reach the running
        // instance.
        pi=PendingIntent.getActivity(appActivity,0,
                new Intent(appActivity, appActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
        if(mNfcAdapter != null &&pi!=null)
            nfcInit =true;
    }

    public static void processForeground(Activity appActivity){
        if(nfcInit==false) return;
        // Null filters and tech lists dispatch every tag as ACTION_TAG_DISCOVERED, the action
        // isNfcIntent checks.
        mNfcAdapter.enableForegroundDispatch(appActivity,pi,null,null);
    }
    public static Boolean isNfcIntent(Intent intent){
        if(nfcInit==false) return false;
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
            return true;
        return false;
    }

    public static String processIntent(Intent intent){
        if(nfcInit==false) return null;
        Tag t= intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        //read part block
        return NfcIoHelper.readBlock(t, 0,0,MifareClassic.KEY_NFC_FORUM);
    }
}
