package com.dorvolio.live.client;

/**
 * Stages of a tournament.
 */
public enum TournamentStatus {
    Scheduled("scheduled"), Registration("registration"), InProgress("inprogress"), Finished("finished"),
    Cancelled("cancelled");

    private final String code;

    TournamentStatus(String code) {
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
    public static TournamentStatus getInstance(String code) {
        for (TournamentStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
