/*
 * Handles events on one tournament's channel. FullTournament and TournamentState both parse the
 * tournament, its standings and its games and attach the two lists to the tournament. The full
 * event registers the tournament as entered on the user, while the state event merges into the
 * user's stored copy when there is one. Game and Bye events go only to the tournament listener,
 * and every listener call is skipped when no listener is set.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.TournamentGameImpl;
import com.dorvolio.live.client.impl.TournamentImpl;
import com.dorvolio.live.client.impl.TournamentUserStandingImpl;
import com.dorvolio.live.tools.Assert;

import java.util.List;
import java.util.Map;

public class TournamentChannelHandler extends GenericMultiEventChannelHandler {

    protected static final String EVENT_FULL_TOURNAMENT = "FullTournament";
    protected static final String EVENT_TOURNAMENT_STATE = "TournamentState";
	protected static final String EVENT_TOURNAMENT_GAME = "TournamentGame";
	protected static final String EVENT_TOURNAMENT_BYE = "TournamentBye";

    protected Map<String, EventHandler> initEventHandlers() {
		Map<String, EventHandler> rv = super.initEventHandlers();

        rv.put(EVENT_FULL_TOURNAMENT, new FullTournamentEventHandler());
        rv.put(EVENT_TOURNAMENT_STATE, new TournamentStateEventHandler());
		rv.put(EVENT_TOURNAMENT_GAME, new TournamentGameEventHandler());
		rv.put(EVENT_TOURNAMENT_BYE, new TournamentByeEventHandler());

        return rv;
    }

    /**
     * The user records the tournament as entered before the listener sees it.
     */
    protected class FullTournamentEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            TournamentImpl tournament = ParseUtils.parseTournament(data.get("tournament"), user);
            List<TournamentUserStandingImpl> standings = ParseUtils.parseTournamentStandings(data.get("standings"));
            List<TournamentGameImpl> games = ParseUtils.parseTournamentGames(data.get("games"), user);
            tournament.setStandings(standings);
            tournament.setGames(games);
            user.notifyTournamentEntered(tournament);
            if (user.getTournamentListener() != null) {
                user.getTournamentListener().onFullTournamentReceived(tournament);
            }
        }
    }

    protected class TournamentStateEventHandler extends GenericEventHandler {
        protected void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws Exception {
            TournamentImpl tournament = ParseUtils.parseTournament(data.get("tournament"), user);
            List<TournamentUserStandingImpl> standings = ParseUtils.parseTournamentStandings(data.get("standings"));
            List<TournamentGameImpl> games = ParseUtils.parseTournamentGames(data.get("games"), user);
            tournament.setStandings(standings);
            tournament.setGames(games);

            // When the user already holds this tournament, the stored instance is updated from the
            // parsed one and that instance is what the listener receives; otherwise the freshly
            // parsed tournament is passed on without being registered with the user.
            TournamentImpl userTournament = user.getTournamentById(tournament.getId());
            if (userTournament != null) {
                userTournament.update(tournament);
            } else {
                userTournament = tournament;
            }
            if (user.getTournamentListener() != null) {
                user.getTournamentListener().onTournamentStateChanged(userTournament);
            }
        }
    }

	protected class TournamentGameEventHandler extends GenericEventHandler {
		protected void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws Exception {
			// Unlike parseTournamentGames, this parser is not given the user.
			final TournamentGameImpl game = ParseUtils.parseTournamentGame(data.get("game"));
			if (user.getTournamentListener() != null) {
				user.getTournamentListener().onTournamentGameReceived(game);
			}
		}
	}

	protected class TournamentByeEventHandler extends GenericEventHandler {
		protected void doHandleEvent(final String channelId, final SystemUserImpl user, final Map data, final String eventId) throws Exception {
			// The "tournament" map must be present; both id and currentround are checked with
			// Assert.assertNotNull before use.
			final Map tournament = (Map) data.get("tournament");
			final Long id = (Long) tournament.get("id");
			final Long currentround = (Long) tournament.get("currentround");

			Assert.assertNotNull(id);
			Assert.assertNotNull(currentround);

			if (user.getTournamentListener() != null) {
				// intValue narrows the long round number to an int.
				user.getTournamentListener().onTournamentBye(id, currentround.intValue());
			}
		}
	}
}
