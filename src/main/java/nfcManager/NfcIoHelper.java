/*
 * Reads and writes single 16-byte blocks of a Mifare Classic tag after authenticating the sector
 * with key A. Each call connects, acts and closes the connection in finally. encryptBlock builds a
 * block from six content bytes plus fixed bytes and hands it to writeBlock.
 */
package nfcManager;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

public class NfcIoHelper {
    /**
     * Returns the block as a hex string, or null when key A is rejected or any exception is
     * thrown, including a tag that is not Mifare Classic.
     */
    public static String readBlock(Tag t,Integer sectorIndex,Integer blockIndex,byte[] key){
        String sInfo="";
        MifareClassic mc=MifareClassic.get(t);
        try{
           mc.connect();
           boolean auth= mc.authenticateSectorWithKeyA(sectorIndex,key);
           if(auth){
               // The absolute index assumes four blocks per sector: sector 2, block 1 gives 2*4+1
               // = 9.
               int blockIndexInTag=sectorIndex*4+blockIndex;
               byte[]bInfo=mc.readBlock(blockIndexInTag);
               sInfo=NfcConverter.ByteArrayToHexString(bInfo);
           }
           else {
               return null;
           }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        finally {
            if(mc!=null){
                try{
                    mc.close();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return sInfo;
    }

    /**
     * Returns 1 when the block is written, -1 when key A is rejected and 0 on any exception; the
     * index is computed as in readBlock.
     */
    public static int writeBlock(Tag t,Integer sectorIndex,Integer blockIndex,byte[] key,byte[] b){
        MifareClassic mf=MifareClassic.get(t);
        try{
            mf.connect();
            boolean auth=mf.authenticateSectorWithKeyA(sectorIndex,key);
            if(auth){
                int indexTag=sectorIndex*4+blockIndex;
                mf.writeBlock(indexTag,b);
                return 1;
            }
            else return -1;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return 0;
        }
        finally {
            if(mf!=null)
                try{
                    mf.close();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
        }
    }

    /**
     * bContent needs at least six bytes. Bytes 0–5 of it are copied to both 0–5 and 10–15 of the
     * new block, with four constant bytes in 6–9.
     */
    public static int encryptBlock(Tag mTag,Integer sectorIndex,Integer blockIndex,byte[] key,byte[] bContent){
        byte[] bBlock=new byte[16];
        for(int i=0;i<=5;i++)
            bBlock[i]=bContent[i];
        for(int j=10;j<=15;j++)
            bBlock[j]=bContent[j-10];
        bBlock[6]=(byte)0xff;
        bBlock[7]=(byte)0x07;
        bBlock[8]=(byte)0x80;
        bBlock[9]=(byte)0x69;
        return writeBlock(mTag,sectorIndex,blockIndex,key,bBlock);
    }
}
