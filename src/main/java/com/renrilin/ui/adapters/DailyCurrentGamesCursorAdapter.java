/*
 * Binds rows of a database cursor of ongoing daily games to list rows, each showing a player line
 * and an optional time-left line. The constructor reads the current username and the colors once,
 * and newView and bindView then share them. newView inflates a row and caches its two text views
 * in a ViewHolder tag, and bindView reads the cursor's current row into that holder. The player
 * line carries a 960 marker, a draw-offer note and a colored chess title. The time line is shown
 * only on the user's turn.
 */
package com.renrilin.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.db.DbDataManager;
import com.renrilin.statics.AppData;
import com.renrilin.utilities.AppUtils;

public class DailyCurrentGamesCursorAdapter extends ItemsCursorAdapter {

  /**
   * Suffix added to the player name when the row's game_type is 2.
   */
  protected static final String CHESS_960 = " (960)";

  private final String username;
  private final int redColor;
  private final int whiteColor;
  private final ForegroundColorSpan chessTitleSpan;

  protected static final String HOUR_SYMBOL = "h";

  public DailyCurrentGamesCursorAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    // Read once here, so rows bound later compare against the username current at construction.
    username = new AppData(context).getUsername();
    redColor = resources.getColor(R.color.red);
    whiteColor = resources.getColor(R.color.white);
    chessTitleSpan = new ForegroundColorSpan(resources.getColor(R.color.red_button));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final View view = inflater.inflate(R.layout.game_list_item, parent, false);

    // The holder is stored as the view's tag so bindView can skip repeated findViewById lookups on
    // recycled rows.
    ViewHolder holder = new ViewHolder();
    holder.playerTxt = (TextView) view.findViewById(R.id.playerTxt);
    holder.gameInfoTxt = (TextView) view.findViewById(R.id.gameInfoTxt);

    view.setTag(holder);
    return view;
  }

  @Override
  public void bindView(View convertView, Context context, Cursor cursor) {
    final ViewHolder holder = (ViewHolder) convertView.getTag();

    String gameType = "";
    long amount;
    String gameInfo, player;

    if (getInt(cursor, "game_type") == 2) {
      gameType = CHESS_960;
    }

    // check if the opponent offered a draw to the user
    boolean drawOfferedForUser;
    int draw_offered = DbDataManager.getInt(cursor, "opponent_offered_draw");
    boolean isUserPlayWhite = DbDataManager.getString(cursor, "white_username").equals(username);

    if (draw_offered == 0) {
      drawOfferedForUser = false;
    } else if (isUserPlayWhite) {
      if (draw_offered == 2) {
        drawOfferedForUser = true;
      } else {
        drawOfferedForUser = false;
      }
    } else if (draw_offered == 1) {
      drawOfferedForUser = true;
    } else {
      drawOfferedForUser = false;
    }

    String draw = "";
    if (drawOfferedForUser) {
      draw = "\n" + context.getString(R.string.drawoffered);
    }

    String chessTitle;
    // When i_play_as is 2, the white side's name and title are shown, otherwise the black side's.
    // The 960 suffix and the draw line are appended to that name.
    if (getInt(cursor, "i_play_as") == 2) {
      chessTitle = getString(cursor, "white_chess_title");
      player = getString(cursor, "white_username") + gameType + draw;

    } else {
      chessTitle = getString(cursor, "black_chess_title");
      player = getString(cursor, "black_username") + gameType + draw;
    }
    holder.playerTxt.setText(AppUtils.setChessTitleToUser(player, chessTitle, chessTitleSpan));

    // On the user's turn the remaining time is shown, red when under a day and white otherwise.
    // The color is set on both branches because recycled rows keep the previous row's color.
    if (getInt(cursor, "is_my_turn") > 0) {
      amount = getLong(cursor, "time_remaining");
      if (lessThanDay(amount)) {
        holder.gameInfoTxt.setTextColor(redColor);
      } else {
        holder.gameInfoTxt.setTextColor(whiteColor);
      }

      // A remaining time of exactly 0 shows the few-minutes text instead of a formatted duration.
      if (amount == 0) {
        gameInfo = context.getString(R.string.few_min);
      } else {
        gameInfo = AppUtils.getTimeLeftFromSeconds(amount, context);
      }

      holder.gameInfoTxt.setVisibility(View.VISIBLE);
      holder.gameInfoTxt.setText(gameInfo);
    } else {
      // GONE removes the line from the layout, and the VISIBLE above restores it when the row is
      // reused.
      holder.gameInfoTxt.setVisibility(View.GONE);
    }
  }

  /**
   * Integer division makes this true for values 0 to 86399. For example, 86399 / 86400 is 0, so
   * the row is red, while 86400 gives 1, so it is white.
   */
  private boolean lessThanDay(long amount) {
    return (amount / 86400) < 1;
  }

  protected class ViewHolder {
    public TextView playerTxt;
    public TextView gameInfoTxt;
  }
}
