package com.dorvolio.live.client;

import com.dorvolio.live.util.GameRatingClass;

import java.util.Map;

/**
 * A user of the live server as other users see it. The flags are never null except
 * {@link #isPending()}.
 */
public interface User {

    /**
     * What a user is doing, as the server reports it.
     */
    enum Status {
        Online("online"), Idle("idle"), Playing("playing"), Observing("observing"), Examining("examining"),
        Offline("offline");

        private final String code;

        Status(String code) {
            this.code = code;
        }

        /**
         * @return the wire code
         */
        public String getCode() {
            return code;
        }

        /**
         * @return the status with the given wire code, or null for null or an unknown code
         */
        public static Status fromString(String code) {
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * @return the auth key of the logged-in user; null for other users
     */
    String getAuthKey();

    String getUsername();

    String getChessTitle();

    String getCountryCode();

    /**
     * @return the rating in the given class, or null when not known
     */
    Integer getRatingFor(GameRatingClass grc);

    Boolean isNewcomer();

    Boolean isModerator();

    Boolean isMonitor();

    Boolean isStaff();

    Boolean isComputer();

    Boolean isUsclPlayer();

    Boolean isUsclModerator();

    Boolean isAvatarPresent();

    String getAvatarUrl();

    /**
     * @return the avatar URLs by size
     */
    Map<String, String> getAllAvatars();

    Long getMembershipLevel();

    Long getLag();

    /**
     * @return the id of the game the user plays, or null
     */
    Long getGameId();

    Status getStatus();

    /**
     * @return whether a friend request is pending; null when not reported
     */
    Boolean isPending();

    /**
     * @return the username and ratings, for logs
     */
    String toShortString();
}
