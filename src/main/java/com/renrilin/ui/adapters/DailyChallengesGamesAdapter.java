/*
 * Lists the daily-game challenges the user has received. Each row shows the challenger's name and
 * rating, with a 960 suffix for game type 2, and below it the challenger's win, loss and draw
 * counts. Rows are inflated once with a ViewHolder tag and filled again for each item.
 */
package com.renrilin.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.R;
import com.renrilin.backend.entity.api.daily.DailyChallengeItem;

import java.util.List;

/**
 * Challenges to daily games sent to the user: the challenger with rating, and the challenger's
 * record of wins, losses and draws.
 */
public class DailyChallengesGamesAdapter extends ItemsAdapter<DailyChallengeItem.Data> {

    /**
     * The suffix added to the player line when a challenge has game type 2.
     */
    protected static final String CHESS_960 = " (960)";

    public DailyChallengesGamesAdapter(Context context, List<DailyChallengeItem.Data> itemList) {
        super(context, itemList);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The holder is stored as the view's tag so that bindView can reuse the text views without
        // looking them up again.
        final View view = inflater.inflate(R.layout.game_list_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.playerTxt = (TextView) view.findViewById(R.id.playerTxt);
        holder.gameInfoTxt = (TextView) view.findViewById(R.id.gameInfoTxt);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(DailyChallengeItem.Data item, int pos, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // For example, a challenger rated 1500 with game type 2 reads as the name followed by
        // (1500) (960), and any other type drops the suffix.
        String gameType = item.getGameType() == 2 ? CHESS_960 : "";
        holder.playerTxt.setText(item.getOpponentUsername() + " (" + item.getOpponentRating() + ")" + gameType);
        // Each count follows its label, and the pairs are separated by two spaces.
        holder.gameInfoTxt.setText(context.getString(R.string.win_) + " " + item.getOpponentWinCount()
                + "  " + context.getString(R.string.loss_) + " " + item.getOpponentLossCount()
                + "  " + context.getString(R.string.draw_) + " " + item.getOpponentDrawCount());
    }

    protected class ViewHolder {
        public TextView playerTxt;
        public TextView gameInfoTxt;
    }
}
