package standin.live;

import com.dorvolio.live.client.PublicEventType;
import com.dorvolio.live.client.TournamentStatus;
import com.dorvolio.live.client.impl.ChannelDefinition;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the live chess server: its tournament service ("tserv"). Tournaments are
 * scheduled by users, take players until full or until their start time, and are then played
 * in rounds: the players, ordered by score, are paired into games on this server, an odd one
 * out gets a bye worth a point, and the next round starts when every game of a round is over.
 */
class TournamentDesk {

    private static final String TIME_FORMAT = "yyyy.MM.dd HH:mm:ss";

    private final LiveServer server;
    private final Map<Long, Tournament> tournaments = new LinkedHashMap<>();
    private final Timer timer = new Timer("live-tournaments", true);
    private long lastTournamentId;

    TournamentDesk(LiveServer server) {
        this.server = server;
    }

    void stop() {
        timer.cancel();
    }

    /** One tournament: its settings as the protocol names them, players with scores, games. */
    static class Tournament {
        final long id;
        final String owner;
        final Map<String, Object> settings = new HashMap<>();
        final Map<String, Double> scores = new LinkedHashMap<>();
        final List<LiveGame> games = new ArrayList<>();
        TournamentStatus status = TournamentStatus.Registration;
        int round;

        Tournament(long id, String owner) {
            this.id = id;
            this.owner = owner;
        }

        int getInt(String key, int otherwise) {
            Object value = settings.get(key);
            return value instanceof Number ? ((Number) value).intValue() : otherwise;
        }
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        Tournament tournament = tournaments.get((Long) data.get("id"));
        if ("ScheduleTournament".equals(tid)) {
            schedule(user, data);
        } else if (tournament == null) {
            System.out.println("LiveServer: not answered: " + data);
        } else if ("JoinTournament".equals(tid)) {
            boolean joined = tournament.status == TournamentStatus.Registration && !tournament.scores.containsKey(user.getName())
                    && tournament.scores.size() < tournament.getInt("maxplayers", Integer.MAX_VALUE);
            if (joined) {
                tournament.scores.put(user.getName(), 0.0);
            }
            answer(user, tournament, "TournamentJoined", joined, joined ? "Joined" : "Cannot join now");
            publishState(tournament);
            if (tournament.scores.size() == tournament.getInt("maxplayers", Integer.MAX_VALUE)) {
                start(tournament);
            }
        } else if ("WithdrawFromTournament".equals(tid)) {
            boolean withdrawn = tournament.status == TournamentStatus.Registration && tournament.scores.remove(user.getName()) != null;
            answer(user, tournament, "TournamentWithdrawn", withdrawn, withdrawn ? "Withdrawn" : "Not registered");
            publishState(tournament);
        } else if ("CancelTournament".equals(tid)) {
            boolean cancelled = user.getName().equals(tournament.owner) && tournament.status == TournamentStatus.Registration;
            if (cancelled) {
                tournament.status = TournamentStatus.Cancelled;
                Map<String, Object> removed = new HashMap<>();
                removed.put("id", String.valueOf(tournament.id));
                Map<String, Object> removal = new HashMap<>();
                removal.put("event", removed);
                server.publishToLists(ChannelDefinition.Events, "PublicEventRemove", removal);
                for (String player : tournament.scores.keySet()) {
                    answer(server.getUser(player), tournament, "TournamentCancelled", true, "Cancelled by " + user.getName());
                }
                publishState(tournament);
            }
            answer(user, tournament, "TournamentCancelled", cancelled, cancelled ? "Cancelled" : "Cannot cancel");
        } else if ("QueryTournamentState".equals(tid) && user.getSession() != null) {
            server.deliver(user.getSession(), channel(tournament), "TournamentState", state(tournament));
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    /**
     * A new tournament is confirmed to its scheduler and announced to everyone online; it starts at
     * its start time if it can.
     */
    private void schedule(LiveUser user, Map<String, Object> data) {
        final Tournament tournament = new Tournament(++lastTournamentId, user.getName());
        for (String key : new String[] {"name", "starttime", "minml", "maxplayers", "rounds", "rated", "titled",
                "minplayers", "minrating", "maxrating", "basetime", "timeinc"}) {
            if (data.get(key) != null) {
                tournament.settings.put(key, data.get(key));
            }
        }
        tournaments.put(tournament.id, tournament);
        Map<String, Object> event = new HashMap<>();
        event.put("event", toEvent(tournament));
        server.publishToLists(ChannelDefinition.Events, "PublicEvent", event);
        Map<String, Object> scheduled = new HashMap<>();
        scheduled.put("starttime", data.get("starttime"));
        answer(user, tournament, "TournamentScheduled", true, "Scheduled", scheduled);
        Map<String, Object> payload = new HashMap<>();
        payload.put("tournament", toMap(tournament));
        for (LiveUser each : server.getUsers().values()) {
            server.deliver(each, ChannelDefinition.TournamentServices, "Tournament", payload);
        }
        try {
            Date start = new SimpleDateFormat(TIME_FORMAT).parse((String) data.get("starttime"));
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (server) {
                        if (tournament.status == TournamentStatus.Registration) {
                            if (tournament.scores.size() >= Math.max(2, tournament.getInt("minplayers", 2))) {
                                start(tournament);
                            } else {
                                tournament.status = TournamentStatus.Cancelled;
                                publishState(tournament);
                            }
                        }
                    }
                }
            }, start);
        } catch (ParseException | RuntimeException x) {
            System.out.println("LiveServer: tournament " + tournament.id + " has no start time: " + x);
        }
    }

    private void start(Tournament tournament) {
        tournament.status = TournamentStatus.InProgress;
        nextRound(tournament);
    }

    /** Pairs the players by score; the last round over finishes the tournament. */
    private void nextRound(Tournament tournament) {
        if (tournament.round >= tournament.getInt("rounds", 1)) {
            tournament.status = TournamentStatus.Finished;
            publishState(tournament);
            return;
        }
        tournament.round++;
        List<String> players = new ArrayList<>(tournament.scores.keySet());
        players.sort((a, b) -> Double.compare(tournament.scores.get(b), tournament.scores.get(a)));
        GameTimeConfig time = new GameTimeConfig(tournament.getInt("basetime", 600), tournament.getInt("timeinc", 0));
        for (int i = 0; i + 1 < players.size(); i += 2) {
            LiveUser white = server.getUser(players.get(tournament.round % 2 == 1 ? i : i + 1));
            LiveUser black = server.getUser(players.get(tournament.round % 2 == 1 ? i + 1 : i));
            LiveGame game = server.getGameDesk().startGame(white, black, GameType.Chess, time,
                    Boolean.TRUE.equals(tournament.settings.get("rated")), tournament.id);
            tournament.games.add(game);
            Map<String, Object> payload = new HashMap<>();
            payload.put("game", toMap(tournament, game));
            server.publish(channel(tournament), "TournamentGame", payload);
        }
        if (players.size() % 2 == 1) {
            String bye = players.get(players.size() - 1);
            tournament.scores.put(bye, tournament.scores.get(bye) + 1.0);
            Map<String, Object> byeMap = new HashMap<>();
            byeMap.put("id", tournament.id);
            byeMap.put("currentround", (long) tournament.round);
            Map<String, Object> payload = new HashMap<>();
            payload.put("tournament", byeMap);
            LiveUser byePlayer = server.getUser(bye);
            if (byePlayer.getSession() != null) {
                server.deliver(byePlayer.getSession(), channel(tournament), "TournamentBye", payload);
            }
        }
        publishState(tournament);
        if (players.size() < 2) {
            nextRound(tournament);
        }
    }

    /** A finished tournament game scores its players; the round's last game starts the next. */
    void gameEnded(LiveGame game, GameResult white, GameResult black) {
        Tournament tournament = game.getTournamentId() != null ? tournaments.get(game.getTournamentId()) : null;
        if (tournament == null) {
            return;
        }
        tournament.scores.merge(game.getPlayer(0).getName(), score(white, black), Double::sum);
        tournament.scores.merge(game.getPlayer(1).getName(), score(black, white), Double::sum);
        Map<String, Object> payload = new HashMap<>();
        payload.put("game", toMap(tournament, game));
        server.publish(channel(tournament), "TournamentGame", payload);
        for (LiveGame each : tournament.games) {
            if (!each.isOver()) {
                publishState(tournament);
                return;
            }
        }
        nextRound(tournament);
    }

    private static double score(GameResult own, GameResult other) {
        return own == GameResult.WIN ? 1.0 : own == GameResult.ABORTED || other == GameResult.WIN ? 0.0 : 0.5;
    }

    /** The public events are the tournaments that are not cancelled. */
    void sendEventList(LiveUser user, String channelId) {
        List<Object> events = new ArrayList<>();
        for (Tournament tournament : tournaments.values()) {
            if (tournament.status != TournamentStatus.Cancelled) {
                events.add(toEvent(tournament));
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("events", events.toArray());
        payload.put("total", (long) events.size());
        server.deliver(user.getSession(), channelId, "PublicEventList", payload);
    }

    /** A tournament as a public event. */
    private Map<String, Object> toEvent(Tournament tournament) {
        Map<String, Object> event = new HashMap<>();
        event.put("id", String.valueOf(tournament.id));
        event.put("type", PublicEventType.TOURNAMENT.name().toLowerCase());
        event.put("title", tournament.settings.get("name"));
        event.put("users", server.getUserDesk().toMaps(tournament.scores.keySet()));
        event.put("status", tournament.status.getCode());
        event.put("date", tournament.settings.get("starttime"));
        event.put("servertime", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        return event;
    }

    /** Entering or observing a tournament (subscribing its channel) brings all of it. */
    void sendFullTournament(LiveUser user, long id) {
        Tournament tournament = tournaments.get(id);
        if (tournament != null) {
            server.deliver(user.getSession(), channel(tournament), "FullTournament", state(tournament));
        }
    }

    private void answer(LiveUser user, Tournament tournament, String event, boolean rsvp, String txt) {
        answer(user, tournament, event, rsvp, txt, new HashMap<String, Object>());
    }

    /** An answer about a tournament to one user, with any further keys given. */
    private void answer(LiveUser user, Tournament tournament, String event, boolean rsvp, String txt, Map<String, Object> answer) {
        answer.put("id", tournament.id);
        answer.put("name", tournament.settings.get("name"));
        answer.put("rsvp", rsvp);
        answer.put("codemessage", txt);
        answer.put("txt", txt);
        Map<String, Object> payload = new HashMap<>();
        payload.put("tournament", answer);
        server.deliver(user, ChannelDefinition.TournamentServices, event, payload);
    }

    private void publishState(Tournament tournament) {
        server.publish(channel(tournament), "TournamentState", state(tournament));
    }

    private Map<String, Object> state(Tournament tournament) {
        List<Object> standings = new ArrayList<>();
        for (String player : tournament.scores.keySet()) {
            standings.add(standing(tournament, player, null));
        }
        List<Object> games = new ArrayList<>();
        for (LiveGame game : tournament.games) {
            games.add(toMap(tournament, game));
        }
        Map<String, Object> state = new HashMap<>();
        state.put("tournament", toMap(tournament));
        state.put("standings", standings.toArray());
        state.put("games", games.toArray());
        return state;
    }

    /** The TOURN object. */
    private Map<String, Object> toMap(Tournament tournament) {
        Map<String, Object> map = new HashMap<>(tournament.settings);
        map.remove("basetime");
        map.remove("timeinc");
        Map<String, Object> time = new HashMap<>();
        time.put("basetime", (long) tournament.getInt("basetime", 600));
        time.put("timeinc", (long) tournament.getInt("timeinc", 0));
        map.put("time", time);
        map.put("id", tournament.id);
        map.put("status", tournament.status.getCode());
        map.put("owner", server.getUser(tournament.owner).toMap());
        map.put("players", tournament.scores.keySet().toArray());
        map.put("currentround", (long) tournament.round);
        map.put("servertime", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        return map;
    }

    /** The STANDING object: place by score, points as decimals; in a pairing, the opponent's score. */
    private Map<String, Object> standing(Tournament tournament, String player, String opponent) {
        List<String> order = new ArrayList<>(tournament.scores.keySet());
        int startPlace = order.indexOf(player) + 1;
        order.sort((a, b) -> Double.compare(tournament.scores.get(b), tournament.scores.get(a)));
        long played = 0;
        for (LiveGame game : tournament.games) {
            if (game.isOver() && game.indexOf(server.getUser(player)) >= 0) {
                played++;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tournamentid", tournament.id);
        map.put("user", server.getUser(player).toMap());
        map.put("startplace", (long) startPlace);
        map.put("place", (long) order.indexOf(player) + 1);
        map.put("games", played);
        map.put("score", tournament.scores.get(player));
        if (opponent != null) {
            map.put("opponentscore", tournament.scores.get(opponent));
        }
        GameTimeConfig time = new GameTimeConfig(tournament.getInt("basetime", 600), tournament.getInt("timeinc", 0));
        map.put("rating", server.getUser(player).getRating(
                GameRatingClass.fromGameTypeAndTimeClass(GameType.Chess, time.getGameTimeClass())));
        return map;
    }

    /** The TGAME object. */
    private Map<String, Object> toMap(Tournament tournament, LiveGame game) {
        Map<String, Object> map = new HashMap<>();
        map.put("tournamentid", tournament.id);
        map.put("gameid", game.getId());
        String white = game.getPlayer(0).getName();
        String black = game.getPlayer(1).getName();
        map.put("players", new Object[] {standing(tournament, white, black), standing(tournament, black, white)});
        map.put("results", game.isOver() ? game.toGameMap().get("results") : new Object[0]);
        return map;
    }

    private static String channel(Tournament tournament) {
        return ChannelDefinition.Tournaments.getChannelId() + "/" + tournament.id;
    }
}
