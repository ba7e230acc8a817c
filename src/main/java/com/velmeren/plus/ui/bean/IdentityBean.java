package com.velmeren.plus.ui.bean;

/**
 * One joinable role: its code as sent to the server (userrole) and its display name.
 */
public class IdentityBean {

    private int userrole;
    private String name;

    public IdentityBean(int userrole, String name) {
        this.userrole = userrole;
        this.name = name;
    }

    public int getUserrole() {
        return userrole;
    }

    public String getName() {
        return name;
    }
}
