package nfcManager;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

public class NfcIoHelper {
    public static String readBlock(Tag t,Integer Index,Integer ReadBlockIndex,byte[] key){
        String sInfo="";
        MifareClassic mc=MifareClassic.get(t);
        try{
           mc.connect();
           boolean Auth= mc.authenticateSectorWithKeyA(Index,key);
           if(Auth==true){
               int blockIndexInTag=Index*4+ReadBlockIndex;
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

    public static int writeBlock(Tag t,Integer Index,Integer WriteBlockIndex,byte[] key,byte[] b){
        MifareClassic mf=MifareClassic.get(t);
        try{
            mf.connect();
            boolean cont=mf.authenticateSectorWithKeyA(Index,key);
            if(cont){
                int indexTag=Index*4+WriteBlockIndex;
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

    public static int encryptBlock(Tag mTag,Integer Index,Integer BlockIdx,byte[] key,byte[] bContent){
        byte[] bBlock=new byte[16];
        for(int i=0;i<=5;i++)
            bBlock[i]=bContent[i];
        for(int j=10;j<=15;j++)
            bBlock[j]=bContent[j-10];
        bBlock[6]=(byte)0xff;
        bBlock[7]=(byte)0x07;
        bBlock[8]=(byte)0x80;
        bBlock[9]=(byte)0x69;
        return writeBlock(mTag,Index,BlockIdx,key,bBlock);
    }
}
