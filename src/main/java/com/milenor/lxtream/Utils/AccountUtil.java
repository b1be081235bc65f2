package com.milenor.lxtream.Utils;

/** The signed-in account, as sign-in stored it: its product type ("001" and so on) and its code. */
public class AccountUtil {
    public static LXtreamEntry getLXtreamEntry() {
        return new LXtreamEntry(SP.get("type"), SP.get("code"));
    }

    public static class LXtreamEntry {
        private final String type;
        private final String code;

        LXtreamEntry(String type, String code) {
            this.type = type;
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public String getCode() {
            return code;
        }
    }
}
