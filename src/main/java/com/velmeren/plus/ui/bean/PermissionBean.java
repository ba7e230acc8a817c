package com.velmeren.plus.ui.bean;

/**
 * One row of the permission list: the permission's name and what the app uses it for.
 */
public class PermissionBean {

    private String permissionName;
    private String permissionDes;

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionDes() {
        return permissionDes;
    }

    public void setPermissionDes(String permissionDes) {
        this.permissionDes = permissionDes;
    }
}
