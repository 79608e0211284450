package com.renrilin.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.renrilin.R;
import com.renrilin.utilities.AppUtils;

/**
 * Cursor-backed list of the user's finished daily games (rows of PROJECTION_FINISHED_GAMES), in the
 * rows of the current games list. Each row shows the opponent with title and rating, and the
 * result for the user.
 */
public class DailyFinishedGamesCursorAdapter extends DailyCurrentGamesCursorAdapter {

    private final ForegroundColorSpan chessTitleSpan;

    public DailyFinishedGamesCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        chessTitleSpan = new ForegroundColorSpan(resources.getColor(R.color.red_button));
    }

    /**
     * The result for the user: a score of 1 means won and 2 means draw; any other score is a loss.
     */
    public static int getResultId(int gameScore) {
        if (gameScore == 1) {
            return R.string.won;
        } else if (gameScore == 2) {
            return R.string.draw;
        }
        return R.string.lost;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        String gameType = "";
        if (getInt(cursor, "game_type") == 2) {
            gameType = CHESS_960;
        }

        // The opponent: white when the user played black (i_play_as 2), else black.
        String chessTitle;
        String player;
        if (getInt(cursor, "i_play_as") == 2) {
            chessTitle = getString(cursor, "white_chess_title");
            player = getString(cursor, "white_username") + " (" + getInt(cursor, "white_rating") + ")" + gameType;
        } else {
            chessTitle = getString(cursor, "black_chess_title");
            player = getString(cursor, "black_username") + " (" + getInt(cursor, "black_rating") + ")" + gameType;
        }

        holder.playerTxt.setText(AppUtils.setChessTitleToUser(player, chessTitle, chessTitleSpan));
        holder.gameInfoTxt.setText(AppUtils.upCaseFirst(context.getString(getResultId(getInt(cursor, "game_score")))));
    }
}
