/*
 * Stand-in for the 4399 operate SDK, which can't be had here: the signed-in 4399 user that
 * OperateCenter hands to its login listeners.
 */
package cn.m4399.operate;

public class User {

    private final String uid;
    private final String nick;
    private final String state;

    public User(String uid, String nick, String state) {
        this.uid = uid;
        this.nick = nick;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    /**
     * The state token the game's server checks: lowercase hex MD5 of "m4399-" + uid.
     */
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", nick=" + nick + ", state=" + state + "}";
    }
}
