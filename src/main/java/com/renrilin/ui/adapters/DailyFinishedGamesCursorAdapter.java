package com.renrilin.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.utilities.AppUtils;

/**
 * Cursor-backed list of the user's finished daily games (rows of PROJECTION_FINISHED_GAMES). Each
 * row shows the opponent with title and rating, and the result for the user.
 */
public class DailyFinishedGamesCursorAdapter extends ItemsCursorAdapter {

    protected static final String CHESS_960 = " (960)";

    private final ForegroundColorSpan chessTitleSpan;

    public DailyFinishedGamesCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        chessTitleSpan = new ForegroundColorSpan(resources.getColor(R.color.red_button));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.game_list_item, parent, false);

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
        if (getInt(cursor, "game_type") == 2) {
            gameType = CHESS_960;
        }

        // A score of 1 means won and 2 means draw; any other score is a loss.
        int score = getInt(cursor, "game_score");
        String result = context.getString(R.string.lost);
        if (score == 1) {
            result = context.getString(R.string.won);
        } else if (score == 2) {
            result = context.getString(R.string.draw);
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
        holder.gameInfoTxt.setText(AppUtils.upCaseFirst(result));
    }

    protected class ViewHolder {
        public TextView playerTxt;
        public TextView gameInfoTxt;
    }
}
