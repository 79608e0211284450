/*
 * Carries the server statistics as a mutable bean with a setter for every field. The int counts
 * start at 0 and the three maps start as the shared immutable empty map. memoryUsage and
 * dispatchedTimeAverage start as null, so a missing value shows as null for these two but as 0 or
 * empty for the rest. toString prints all eighteen fields in declaration order.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientTransportType;
import com.dorvolio.live.client.ServerStats;

import java.util.Collections;
import java.util.Map;

/**
 * Server statistics sent at login. Counts the server leaves out stay 0, maps stay empty.
 */
public class ServerStatsImpl implements ServerStats {

    /**
     * Being primitive ints, these counts read 0 both when the server sent 0 and when the setter
     * was never called.
     */
    private int usersCount;
    private int gamesCount;
    private int seeksCount;
    private int tournamentsCount;
    private int dcUsersCount;
    private int dcUsersProp;
    private int dcGamesCount;
    private int dcGamesProp;
    /**
     * Collections.emptyMap() cannot be changed: until a setter replaces it, a caller that puts
     * into the returned map gets an UnsupportedOperationException.
     */
    private Map<String, Long> dcSpecCountries = Collections.emptyMap();
    private Map<ClientTransportType, Long> usersCounts = Collections.emptyMap();
    private Map<ClientTransportType, Long> dcUsersCounts = Collections.emptyMap();
    /**
     * Null until setMemoryUsage is called.
     */
    private MemoryUsageImpl memoryUsage;
    private int minDispatchedActive;
    private int avgDispatchedActive;
    private int maxDispatchedActive;
    private int dispatchedActiveMax;
    /**
     * Boxed, unlike the int fields, so it stays null until set.
     */
    private Double dispatchedTimeAverage;
    private int templateServletResponseSenderDirectCount;

    public int getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public void setGamesCount(int gamesCount) {
        this.gamesCount = gamesCount;
    }

    public int getSeeksCount() {
        return seeksCount;
    }

    public void setSeeksCount(int seeksCount) {
        this.seeksCount = seeksCount;
    }

    public int getTournamentsCount() {
        return tournamentsCount;
    }

    public void setTournamentsCount(int tournamentsCount) {
        this.tournamentsCount = tournamentsCount;
    }

    public int getDcUsersCount() {
        return dcUsersCount;
    }

    public void setDcUsersCount(int dcUsersCount) {
        this.dcUsersCount = dcUsersCount;
    }

    public int getDcUsersProp() {
        return dcUsersProp;
    }

    public void setDcUsersProp(int dcUsersProp) {
        this.dcUsersProp = dcUsersProp;
    }

    public int getDcGamesCount() {
        return dcGamesCount;
    }

    public void setDcGamesCount(int dcGamesCount) {
        this.dcGamesCount = dcGamesCount;
    }

    public int getDcGamesProp() {
        return dcGamesProp;
    }

    public void setDcGamesProp(int dcGamesProp) {
        this.dcGamesProp = dcGamesProp;
    }

    public Map<String, Long> getDcSpecCountries() {
        return dcSpecCountries;
    }

    /**
     * Stores the given map itself; passing null replaces the empty default, so later readers of
     * the getter must handle null.
     */
    public void setDcSpecCountries(Map<String, Long> dcSpecCountries) {
        this.dcSpecCountries = dcSpecCountries;
    }

    public Map<ClientTransportType, Long> getUsersCounts() {
        return usersCounts;
    }

    /**
     * Like setDcSpecCountries, this keeps the given reference, and a null argument replaces the
     * empty default.
     */
    public void setUsersCounts(Map<ClientTransportType, Long> usersCounts) {
        this.usersCounts = usersCounts;
    }

    public Map<ClientTransportType, Long> getDcUsersCounts() {
        return dcUsersCounts;
    }

    /**
     * Same rule as the other map setters: the given reference is stored, null included.
     */
    public void setDcUsersCounts(Map<ClientTransportType, Long> dcUsersCounts) {
        this.dcUsersCounts = dcUsersCounts;
    }

    public MemoryUsageImpl getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(MemoryUsageImpl memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public int getMinDispatchedActive() {
        return minDispatchedActive;
    }

    public void setMinDispatchedActive(int minDispatchedActive) {
        this.minDispatchedActive = minDispatchedActive;
    }

    public int getAvgDispatchedActive() {
        return avgDispatchedActive;
    }

    public void setAvgDispatchedActive(int avgDispatchedActive) {
        this.avgDispatchedActive = avgDispatchedActive;
    }

    public int getMaxDispatchedActive() {
        return maxDispatchedActive;
    }

    public void setMaxDispatchedActive(int maxDispatchedActive) {
        this.maxDispatchedActive = maxDispatchedActive;
    }

    public int getDispatchedActiveMax() {
        return dispatchedActiveMax;
    }

    public void setDispatchedActiveMax(int dispatchedActiveMax) {
        this.dispatchedActiveMax = dispatchedActiveMax;
    }

    /**
     * Returns null when the value was never set, so unboxing the result to a double would then
     * throw NullPointerException.
     */
    public Double getDispatchedTimeAverage() {
        return dispatchedTimeAverage;
    }

    public void setDispatchedTimeAverage(Double dispatchedTimeAverage) {
        this.dispatchedTimeAverage = dispatchedTimeAverage;
    }

    public int getTemplateServletResponseSenderDirectCount() {
        return templateServletResponseSenderDirectCount;
    }

    public void setTemplateServletResponseSenderDirectCount(int templateServletResponseSenderDirectCount) {
        this.templateServletResponseSenderDirectCount = templateServletResponseSenderDirectCount;
    }

    @Override
    public String toString() {
        // Maps print through their own toString and memoryUsage through MemoryUsageImpl.toString;
        // any null value prints as null.
        return getClass().getSimpleName() + "{"
                + "usersCount=" + usersCount
                + ", gamesCount=" + gamesCount
                + ", seeksCount=" + seeksCount
                + ", tournamentsCount=" + tournamentsCount
                + ", dcUsersCount=" + dcUsersCount
                + ", dcUsersProp=" + dcUsersProp
                + ", dcGamesCount=" + dcGamesCount
                + ", dcGamesProp=" + dcGamesProp
                + ", dcSpecCountries=" + dcSpecCountries
                + ", usersCounts=" + usersCounts
                + ", dcUsersCounts=" + dcUsersCounts
                + ", memoryUsage=" + memoryUsage
                + ", minDispatchedActive=" + minDispatchedActive
                + ", avgDispatchedActive=" + avgDispatchedActive
                + ", maxDispatchedActive=" + maxDispatchedActive
                + ", dispatchedActiveMax=" + dispatchedActiveMax
                + ", dispatchedTimeAverage=" + dispatchedTimeAverage
                + ", templateServletResponseSenderDirectCount=" + templateServletResponseSenderDirectCount
                + "}";
    }
}
