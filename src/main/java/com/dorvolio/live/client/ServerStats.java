package com.dorvolio.live.client;

import java.util.Map;

/**
 * Statistics the server sends at login. The "dc" figures are those of the data centre the user is
 * connected to.
 */
public interface ServerStats {

    int getUsersCount();

    int getGamesCount();

    int getSeeksCount();

    int getTournamentsCount();

    int getDcUsersCount();

    int getDcUsersProp();

    int getDcGamesCount();

    int getDcGamesProp();

    Map<String, Long> getDcSpecCountries();

    Map<ClientTransportType, Long> getUsersCounts();

    Map<ClientTransportType, Long> getDcUsersCounts();

    /**
     * @return the memory figures, or null when not sent
     */
    MemoryUsage getMemoryUsage();

    int getMinDispatchedActive();

    int getAvgDispatchedActive();

    int getMaxDispatchedActive();

    int getDispatchedActiveMax();

    Double getDispatchedTimeAverage();

    int getTemplateServletResponseSenderDirectCount();
}
