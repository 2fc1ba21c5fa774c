/* Stand-in for the U8 channel framework's UserExtraData: the role data a game submits
 * (submitExtraData) and the plug-in reports to analytics (UDAgent). */
package com.u8.sdk;

public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    private int serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** Not read by anything here. */
    public void setMoneyNum(int moneyNum) {
    }

    /** Not read by anything here. */
    public void setRoleCreateTime(long roleCreateTime) {
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /** Not read by anything here. */
    public void setRoleLevel(String roleLevel) {
    }

    /** Not read by anything here. */
    public void setRoleLevelUpTime(long roleLevelUpTime) {
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
