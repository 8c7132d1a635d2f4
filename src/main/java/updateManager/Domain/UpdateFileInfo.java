/*
 * Fields of one update file entry, filled from JSON by Gson in VersionControl.
 */
package updateManager.Domain;

public class UpdateFileInfo {
    public long Id;
    public String FilePath;
    public String FileName;
    public String FileHash;
    public String AppVersion;
    public String AppId;
}
