package com.weltaria.common.login;

/**
 * A signed-in player as the login server knows them.
 */
public class UserInfo {
    /**
     * Public mutable fields; nothing here checks or copies them.
     */
    public String userId;
    public String openId;
    public String nickName;
    public String userName;
}
