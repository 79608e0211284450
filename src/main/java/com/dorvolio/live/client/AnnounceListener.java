package com.dorvolio.live.client;

/**
 * Receives announcements sent to all users or to moderators.
 */
public interface AnnounceListener {

    /**
     * Kinds of announcements.
     */
    enum AnnounceType {
        /** A moderator's announcement to all users. */
        Announce("announce"),
        /** A user reported a chat user to the moderators. */
        ChatReportUser("chatreportuser");

        private final String code;

        AnnounceType(String code) {
            this.code = code;
        }

        /**
         * @return the wire code
         */
        public String getCode() {
            return code;
        }

        /**
         * @return the type with the given wire code, or null for null or an unknown code
         */
        public static AnnounceType fromString(String code) {
            for (AnnounceType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * @param from   the sender, or null
     * @param object what the announcement is about, or null
     */
    void onAnnounceMessageReceived(User from, AnnounceType type, String codeMessage, String message, Object object);
}
