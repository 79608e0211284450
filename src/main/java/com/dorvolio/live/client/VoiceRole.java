package com.dorvolio.live.client;

/**
 * Roles in the voice channel of a chat room.
 */
public enum VoiceRole {
    Speaker("speaker"), Listener("listener");

    private final String code;

    VoiceRole(String code) {
        this.code = code;
    }

    /**
     * @return the wire code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the role with the given wire code, or null for null or an unknown code
     */
    public static VoiceRole getInstance(String code) {
        for (VoiceRole role : values()) {
            if (role.code.equals(code)) {
                return role;
            }
        }
        return null;
    }
}
