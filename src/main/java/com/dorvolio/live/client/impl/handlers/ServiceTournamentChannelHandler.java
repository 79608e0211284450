/*
 * Routes tournament events on the service channel to handlers keyed by event name, added in
 * initEventHandlers on top of the inherited map. A tournament list is parsed through the generic
 * list machinery into a map keyed by tournament id, then emptied unless the user supports the
 * Tournaments client feature, and each remaining tournament is passed to the user. A single
 * tournament event takes the same feature check before notifying the user and then any tournament
 * listener. Cancelled, joined, withdrawn and scheduled events share one template that reads the
 * common fields and lets each subclass pick its user and listener calls.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.PaginationInfoListener;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentListener;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.TournamentImpl;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ServiceTournamentChannelHandler extends GenericListChannelHandler {
	protected static final String EVENT_TOURNAMENT_LIST = "TournamentList";
	protected static final String EVENT_TOURNAMENT = "Tournament";
	protected static final String EVENT_TOURNAMENT_CANCELLED = "TournamentCancelled";
	protected static final String EVENT_TOURNAMENT_JOINED = "TournamentJoined";
	protected static final String EVENT_TOURNAMENT_WITHDRAWN = "TournamentWithdrawn";
	protected static final String EVENT_TOURNAMENT_SCHEDULED = "TournamentScheduled";


    /**
     * All-or-nothing: either every tournament is kept or the collection is cleared. Clearing a
     * map's values view also removes the entries from the map behind it.
     */
    private static void filterTournaments(Collection<TournamentImpl> tournaments, SystemUserImpl user) {
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        if (!features.contains(ClientFeature.Tournaments)) {
            tournaments.clear();
        }
    }

    /**
     * The result depends only on the user's feature set; the tournament argument is not consulted.
     */
    private static boolean isTournamentEnabled(TournamentImpl tournament, SystemUserImpl user) {
        Set<ClientFeature> features = user.getSupportedClientFeatures();
        return features.contains(ClientFeature.Tournaments);
    }

    /**
     * Builds on the parent's map, so a parent entry under one of these event names would be
     * replaced here.
     */
    protected Map<String, EventHandler> initEventHandlers() {
		Map<String, EventHandler> rv = super.initEventHandlers();

        // service tournament messages
		rv.put(EVENT_TOURNAMENT_LIST, new TournamentListEventHandler());
        rv.put(EVENT_TOURNAMENT, new TournamentReceivedEventHandler());
		rv.put(EVENT_TOURNAMENT_CANCELLED, new TournamentCancelledEventHandler());
		rv.put(EVENT_TOURNAMENT_JOINED, new TournamentJoinedEventHandler());
		rv.put(EVENT_TOURNAMENT_WITHDRAWN, new TournamentWithdrawnEventHandler());
		rv.put(EVENT_TOURNAMENT_SCHEDULED, new TournamentScheduledEventHandler());
		return rv;
	}

    /**
     * An inner (non-static) class, so it needs an enclosing handler instance, unlike the other
     * handlers here.
     */
    protected class TournamentListEventHandler extends GenericListEventHandler<TournamentImpl> {
        public void handleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            // A null result means nothing is notified; otherwise the values view is filtered in
            // place before the loop.
            Map<String, TournamentImpl> tournamentMap = doHandleEvent(channelId, user, data, EVENT_TOURNAMENT_LIST, "tournaments");

            if (tournamentMap != null) {
                Collection<TournamentImpl> tournaments = tournamentMap.values();
                filterTournaments(tournaments, user);
                // Runs zero times when the filter cleared the collection because the user lacks
                // the Tournaments feature.
                for (Tournament tournament : tournaments) {
                    user.notifyTournamentReceived(tournament);
                }
            }
        }

        /**
         * Parses one list element and keys it by its id string, so a repeated id replaces the
         * earlier entry; with a null map the tournament is still parsed and returned. The errMsg
         * argument is not used.
         */
        @Override
        public TournamentImpl createEntityFromObjectAndPutToMap(Map<String, TournamentImpl> tournamentMap, Object entity, SystemUserImpl user, String errMsg) {
            TournamentImpl tournament = ParseUtils.parseTournament(entity, user);
            if (tournamentMap != null) {
                tournamentMap.put(tournament.getId().toString(), tournament);
            }
            return tournament;
        }

    }

    /**
     * The tournament is parsed, and the listener fetched, before the feature check, so a disabled
     * user still pays for parsing but gets no callbacks.
     */
    protected static class TournamentReceivedEventHandler extends GenericEventHandler {
        public void doHandleEvent(String channelId, SystemUserImpl user, Map data, String eventId) throws HandlerException {
            Map map = (Map) data.get("tournament");
            TournamentImpl tournament = ParseUtils.parseTournament(map, user);
            TournamentListener listener = user.getTournamentListener();
            if (isTournamentEnabled(tournament, user)) {
                user.notifyTournamentReceived(tournament);
                if (listener != null) {
                    listener.onTournamentReceived(tournament);
                }
            }
        }
    }

	/**
	 * Template for events whose payload is a "tournament" map with id, name, rsvp, codemessage and
	 * txt; subclasses supply only the two calls.
	 */
	protected static abstract class TournamentRsvpEventHandler extends GenericEventHandler {

		public void doHandleEvent(final String channelId, final SystemUserImpl currentUser, final Map data, final String eventId) throws HandlerException {
			Map tournament = (Map) data.get("tournament");

			// A missing key gives null, while a value of another type fails with
			// ClassCastException.
			Long id = (Long) tournament.get("id");
			String name = (String) tournament.get("name");
			Boolean rsvp = (Boolean) tournament.get("rsvp");
			String codemessage = (String) tournament.get("codemessage");
			String txt = (String) tournament.get("txt");

			// notifyUser runs on every event, before and whether or not a listener is set.
			notifyUser(currentUser, id, name, rsvp, codemessage, txt, tournament);

			// The null check is made here, so subclass invokeListener bodies can call
			// getTournamentListener() directly.
			if (currentUser.getTournamentListener() != null) {
				invokeListener(currentUser, id, name, rsvp, codemessage, txt, tournament);
			}
		}

		protected abstract void notifyUser(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament);

		protected abstract void invokeListener(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament);
	}

	/**
	 * Removes the tournament from the user by id and reports the withdrawal to the listener.
	 */
	protected static class TournamentWithdrawnEventHandler extends TournamentRsvpEventHandler {

		protected void notifyUser(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.notifyTournamentWithdrawn(id);
		}

		protected void invokeListener(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.getTournamentListener().onTournamentWithdrawn(id, name, rsvp, codemessage, txt);
		}
	}

	/**
	 * notifyUser is empty, so only the listener hears of it, along with the extra chessgroupname
	 * and chessgroupurl strings.
	 */
	protected static class TournamentJoinedEventHandler extends TournamentRsvpEventHandler {

		protected void notifyUser(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
		}

		protected void invokeListener(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.getTournamentListener().onTournamentJoined(id, name, rsvp, (String) tournament.get("chessgroupname"), (String) tournament.get("chessgroupurl"), codemessage, txt);
		}
	}

	/**
	 * Same shape as withdrawn: the user is told of the cancelled id, then the listener.
	 */
	protected static class TournamentCancelledEventHandler extends TournamentRsvpEventHandler {

		protected void notifyUser(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.notifyTournamentCancelled(id);
		}

		protected void invokeListener(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.getTournamentListener().onTournamentCancelled(id, name, rsvp, codemessage, txt);
		}
	}

	/**
	 * Listener only; starttime is passed on as the raw string from the payload.
	 */
	protected static class TournamentScheduledEventHandler extends TournamentRsvpEventHandler {

		protected void notifyUser(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
		}

		protected void invokeListener(SystemUserImpl currentUser, Long id, String name, Boolean rsvp, String codemessage, String txt, Map tournament) {
			currentUser.getTournamentListener().onTournamentScheduled(id, name, rsvp, (String) tournament.get("starttime"), codemessage, txt);
		}
	}

    /**
     * Returning null turns pagination off for the tournament list.
     */
    protected PaginationInfoListener getPaginationInfoListener(SystemUserImpl user) {
        // do not allow pagination
        return null;
    }

}
