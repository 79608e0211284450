/*
 * Maps the finished-games answer, whose list sits one level deeper than the current games' list,
 * inside the "games" object of data.
 */
package com.renrilin.backend.entity.api.daily;

import com.renrilin.backend.entity.api.BaseResponseItem;

import java.util.List;

/**
 * The user's finished daily games: {"data": {"games": [...]}}.
 */
public class DailyFinishedGamesItem extends BaseResponseItem<DailyFinishedGamesItem.Data> {

    public static class Data {
        private List<DailyFinishedGameData> games;

        /**
         * Null when the answer has no "games" key, and not an empty list.
         */
        public List<DailyFinishedGameData> getGames() {
            return games;
        }
    }
}
