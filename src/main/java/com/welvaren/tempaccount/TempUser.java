/*
 * Immutable holder for one temp-login answer: the constructor sets the three fields once, and they
 * are only read through the getters.
 */
package com.welvaren.tempaccount;

/**
 * A temporary device account as temp_login answers it. A device already bound to a normal
 * account gives only bindAccount, with suid and username empty.
 */
public class TempUser {

    private final String suid;
    private final String username;
    private final String bindAccount;

    /**
     * No null or empty checks; the values are kept exactly as given.
     */
    public TempUser(String suid, String username, String bindAccount) {
        this.suid = suid;
        this.username = username;
        this.bindAccount = bindAccount;
    }

    public String getSuid() {
        return suid;
    }

    public String getUsername() {
        return username;
    }

    public String getBindAccount() {
        return bindAccount;
    }
}
