package com.renrilin.backend.entity.api.daily;

import com.renrilin.backend.entity.api.BaseResponseItem;

import java.util.List;

/**
 * The user's current daily games.
 */
public class DailyCurrentGamesItem extends BaseResponseItem<List<DailyCurrentGameData>> {
}
