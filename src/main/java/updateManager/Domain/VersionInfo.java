/*
 * Server version record; VersionControl compares CurrentVersion with the installed versionName and
 * shows ChangeLog.
 */
package updateManager.Domain;

import java.util.Date;

public class VersionInfo {
    public String Id;
    public String OwnerId;
    public Date CreateTime;
    public String AppName;
    public String CurrentVersion;
    public String ChangeLog;
    public int AppType;
    public Date UpdateTime;
}
