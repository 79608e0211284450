/*
 * Binds a list of finished daily games to list rows that show a player name and the game's result.
 * createView inflates the row layout and stores its two text views in a ViewHolder tag, and
 * bindView fills them from one DailyFinishedGameData item. The base ItemsAdapter calls both from
 * getView.
 */
package com.renrilin.ui.adapters;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.utilities.AppUtils;

import java.util.List;

public class DailyFinishedGamesAdapter extends ItemsAdapter<DailyFinishedGameData> {

  /**
   * Suffix appended to the player name for games whose type is 2.
   */
  protected static final String CHESS_960 = " (960)";
  private final String lostStr, winStr, drawStr;
  private final ForegroundColorSpan chessTitleSpan;

  public DailyFinishedGamesAdapter(Context context, List<DailyFinishedGameData> itemList) {
    super(context, itemList);
    lostStr = AppUtils.upCaseFirst(context.getString(R.string.lost));
    winStr = AppUtils.upCaseFirst(context.getString(R.string.won));
    drawStr = context.getString(R.string.draw);
    chessTitleSpan = new ForegroundColorSpan(resources.getColor(R.color.red_button));
  }

  @Override
  protected View createView(ViewGroup parent) {
    final View view = inflater.inflate(R.layout.game_list_item, parent, false);

    // Kept as the view's tag so bindView can reach both text views on recycled rows without
    // lookups.
    ViewHolder holder = new ViewHolder();
    holder.playerTxt = (TextView) view.findViewById(R.id.playerTxt);
    holder.gameInfoTxt = (TextView) view.findViewById(R.id.gameInfoTxt);
    view.setTag(holder);
    return view;
  }

  @Override
  protected void bindView(DailyFinishedGameData item, int pos, View convertView) {
    final ViewHolder holder = (ViewHolder) convertView.getTag();
    String gameType = "";

    if (item.getGameType() == 2) {
      gameType = CHESS_960;
    }

    // Lost is the default: a score of 1 maps to won, 2 maps to draw, and any other value stays
    // lost.
    String result = context.getString(R.string.lost);
    if (item.getGameScore() == 1) {
      result = context.getString(R.string.won);
    } else if (item.getGameScore() == 2) {
      result = context.getString(R.string.draw);
    }

    String chessTitle;
    String playerName;

    // When getIPlayAs returns 2 the white side's title and name are used, otherwise the black
    // side's. The 960 suffix and the result text are appended directly to the name.
    if (item.getIPlayAs() == 2) {
      chessTitle = item.getWhiteChessTitle();
      playerName = item.getWhiteUsername() + gameType + result;
    } else {
      chessTitle = item.getBlackChessTitle();
      playerName = item.getBlackUsername() + gameType + result;
    }

    // The chess title is applied with the red_button color span built once in the constructor and
    // shared by every row.
    holder.playerTxt.setText(AppUtils.setChessTitleToUser(playerName, chessTitle, chessTitleSpan));
    holder.gameInfoTxt.setText(result);
  }

  protected class ViewHolder {
    public TextView playerTxt;
    public TextView gameInfoTxt;
  }
}
