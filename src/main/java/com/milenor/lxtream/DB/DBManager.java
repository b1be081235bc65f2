package com.milenor.lxtream.DB;

import com.milenor.lxtream.Utils.SP;

/** The signed-in user's data, as sign-in stored it. */
public class DBManager {
    public static UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.activeCode = SP.get("activeCode");
        return info;
    }

    public static class UserInfo {
        public String activeCode;
    }
}
