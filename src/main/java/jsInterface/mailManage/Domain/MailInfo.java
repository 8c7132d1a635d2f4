/*
 * Mutable holder for one mail record, with public fields and no methods. Any code holding an
 * instance reads and writes its fields directly.
 */
package jsInterface.mailManage.Domain;

public class MailInfo {
    public int Id;
    public int Status;
    public int DeleteSign;
    public String Sender;
    public int Department;
    public String SenderIp;
    public String SendTime;
    public int ReceiverCount;
    public String MailTitle;
    public String MailContent;
    public String SenderId;
    public String ReceiverId;
    public String ReadCount;
    public float AttachmentSize;
    public String AttachmentPath;
    public int DeleteCount;
    public String FinalDeleteSign;
}
