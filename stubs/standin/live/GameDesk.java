package standin.live;

import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.impl.ChannelDefinition;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.cometd.bayeux.server.ServerSession;

/**
 * Stand-in for the live chess server: its game service ("gserv"). It keeps the open challenges
 * and the games, makes a game of an accepted challenge or a match, plays the moves it is sent
 * and ends games by resignation, agreement, abort, timeout or the position itself.
 */
class GameDesk {

    /** The rating points at stake in a rated game between equals. */
    private static final double RATING_FACTOR = 16.0;

    private final LiveServer server;
    private final Map<Long, Map<String, Object>> challenges = new LinkedHashMap<>();
    private final Map<Long, LiveUser> challengers = new HashMap<>();
    private final Map<Long, LiveGame> games = new LinkedHashMap<>();
    private long lastChallengeId;
    private long lastGameId;

    GameDesk(LiveServer server) {
        this.server = server;
    }

    void handle(LiveUser user, String tid, Map<String, Object> data) {
        if ("Challenge".equals(tid)) {
            challenge(user, data);
        } else if ("ChallengeRSVP".equals(tid)) {
            challengeRsvp(user, (Long) data.get("id"), Boolean.TRUE.equals(data.get("rsvp")));
        } else if ("Match".equals(tid)) {
            match(user, data);
        } else if ("Move".equals(tid)) {
            move(user, (Map<String, Object>) data.get("move"));
        } else if ("Timeout".equals(tid)) {
            timeout(user, games.get((Long) data.get("gid")));
        } else if ("Draw".equals(tid)) {
            draw(user, games.get((Long) data.get("gid")), Boolean.TRUE.equals(data.get("decline")));
        } else if ("Resign".equals(tid)) {
            resign(user, games.get((Long) data.get("gid")));
        } else if ("Abort".equals(tid)) {
            abort(user, games.get((Long) data.get("gid")));
        } else if ("QueryGameState".equals(tid)) {
            queryGameState(user, games.get((Long) data.get("gid")), Boolean.TRUE.equals(data.get("fullgame")));
        } else if ("QueryGameArchive".equals(tid)) {
            queryGameArchive(user, server.getUser((String) data.get("uid")));
        } else if ("AdjustClocks".equals(tid)) {
            adjustClocks(games.get((Long) data.get("gid")), server.getUser((String) data.get("uid")),
                    (Long) data.get("clock"), (Long) data.get("adjustclock"));
        } else if ("RequestComputerAnalysis".equals(tid)) {
            requestComputerAnalysis(user, (Long) data.get("gid"));
        } else if (tid != null && tid.endsWith("BughousePair") || tid != null && tid.endsWith("BughousePairRequest")) {
            bughousePair(user, tid, server.getUser((String) data.get("to")));
        } else {
            System.out.println("LiveServer: not answered: " + data);
        }
    }

    int countRunningGames() {
        int n = 0;
        for (LiveGame game : games.values()) {
            if (!game.isOver()) {
                n++;
            }
        }
        return n;
    }

    LiveGame getGame(Long id) {
        return games.get(id);
    }

    // -------------------------------------------------------------------------
    // Challenges
    // -------------------------------------------------------------------------

    /**
     * A challenge gets an id and goes to both sides, so the challenger learns the id; a
     * challenge to no one is a seek and goes to the seek lists. A challenge to someone offline,
     * unknown or blocking the challenger is removed at once.
     */
    private void challenge(LiveUser from, Map<String, Object> data) {
        GameType gameType = GameType.fromCode((String) data.get("gametype"));
        String to = (String) data.get("to");
        long id = ++lastChallengeId;
        Map<String, Object> time = new HashMap<>();
        time.put("basetime", data.get("basetime"));
        time.put("timeinc", data.get("timeinc"));
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("id", id);
        challenge.put("from", from.toMap());
        if (to != null) {
            Map<String, Object> toUser = new HashMap<>();
            toUser.put("uid", to);
            challenge.put("to", toUser);
        }
        challenge.put("gametype", gameType != null ? gameType.getCode() : null);
        challenge.put("time", time);
        for (String key : new String[] {"color", "rated", "minml", "minrating", "maxrating", "rematchgid"}) {
            if (data.get(key) != null) {
                challenge.put(key, data.get(key));
            }
        }
        LiveUser recipient = server.getUser(to);
        if (gameType == null || data.get("basetime") == null || (to != null && (recipient == null || !recipient.isOnline()))) {
            server.deliver(from, ChannelDefinition.GameServices, "ChallengeRemove", removal(id,
                    gameType == null ? "Unknown game type" : to != null ? to + " is not online" : "No time given"));
            return;
        }
        if (recipient != null && recipient.getBlocked().contains(from.getName())) {
            server.deliver(from, ChannelDefinition.GameServices, "ChallengeRemove", removal(id, to + " does not take challenges from you"));
            return;
        }
        challenges.put(id, challenge);
        challengers.put(id, from);
        Map<String, Object> payload = new HashMap<>();
        payload.put("challenge", challenge);
        server.deliver(from, ChannelDefinition.GameServices, "Challenge", payload);
        if (recipient != null) {
            server.deliver(recipient, ChannelDefinition.GameServices, "Challenge", payload);
        } else {
            Map<String, Object> seek = new HashMap<>();
            seek.put("seek", challenge);
            server.publishToLists(ChannelDefinition.Seeks, "Seek", seek);
            server.publishToLists(ChannelDefinition.FastSeeks, "Seek", seek);
        }
    }

    /** Subscribing a seek list brings the open seeks (challenges to no one). */
    void sendSeekList(LiveUser user, String channelId) {
        List<Object> seeks = new ArrayList<>();
        for (Map<String, Object> challenge : challenges.values()) {
            if (challenge.get("to") == null) {
                seeks.add(challenge);
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("seeks", seeks.toArray());
        payload.put("total", (long) seeks.size());
        server.deliver(user.getSession(), channelId, "SeekList", payload);
    }

    private void removeChallenge(Long id) {
        Map<String, Object> challenge = challenges.remove(id);
        challengers.remove(id);
        if (challenge != null && challenge.get("to") == null) {
            Map<String, Object> seek = new HashMap<>();
            seek.put("id", id);
            Map<String, Object> payload = new HashMap<>();
            payload.put("seek", seek);
            server.publishToLists(ChannelDefinition.Seeks, "SeekRemove", payload);
            server.publishToLists(ChannelDefinition.FastSeeks, "SeekRemove", payload);
        }
    }

    /**
     * rsvp false from the challenger cancels, from the recipient rejects; rsvp true accepts and
     * starts the game, if the acceptor's rating and membership fit the challenge. Cancelling a
     * challenge that is gone fails.
     */
    private void challengeRsvp(LiveUser user, Long id, boolean rsvp) {
        Map<String, Object> challenge = challenges.get(id);
        LiveUser challenger = challengers.get(id);
        if (challenge == null) {
            if (!rsvp) {
                server.deliver(user, ChannelDefinition.GameServices, "ChallengeRSVP", rsvpPayload(id, user, true, "Challenge not found"));
            } else {
                server.deliver(user, ChannelDefinition.GameServices, "ChallengeRemove", removal(id, "Challenge not found"));
            }
            return;
        }
        String to = challenge.get("to") != null ? (String) ((Map) challenge.get("to")).get("uid") : null;
        if (user == challenger) {
            if (rsvp) {
                return;
            }
            removeChallenge(id);
            server.deliver(challenger, ChannelDefinition.GameServices, "ChallengeRSVP", rsvpPayload(id, user, false, null));
            server.deliver(server.getUser(to), ChannelDefinition.GameServices, "ChallengeRemove",
                    removal(id, challenger.getName() + " cancelled the challenge"));
            return;
        }
        if (to != null ? !to.equals(user.getName()) : !rsvp) {
            return;
        }
        String refusal = refusal(challenge, user);
        if (rsvp && refusal != null) {
            server.deliver(user, ChannelDefinition.GameServices, "ChallengeRemove", removal(id, refusal));
            return;
        }
        removeChallenge(id);
        server.deliver(challenger, ChannelDefinition.GameServices, "ChallengeRSVP", rsvpPayload(id, user, rsvp, null));
        if (rsvp) {
            Map time = (Map) challenge.get("time");
            Long color = (Long) challenge.get("color");
            boolean challengerBlack = color != null && PieceColor.fromInteger(color.intValue()) == PieceColor.BLACK;
            startGame(challengerBlack ? user : challenger, challengerBlack ? challenger : user,
                    GameType.fromCode((String) challenge.get("gametype")),
                    new GameTimeConfig(((Long) time.get("basetime")).intValue(), toInt((Long) time.get("timeinc"))),
                    Boolean.TRUE.equals(challenge.get("rated")), null);
        }
    }

    /** Why the user may not take the challenge: a rating or membership level outside its limits. */
    private static String refusal(Map<String, Object> challenge, LiveUser user) {
        Map time = (Map) challenge.get("time");
        GameTimeConfig timeConfig = new GameTimeConfig(((Long) time.get("basetime")).intValue(), toInt((Long) time.get("timeinc")));
        long rating = user.getRating(GameRatingClass.fromGameTypeAndTimeClass(
                GameType.fromCode((String) challenge.get("gametype")), timeConfig.getGameTimeClass()));
        Long minRating = (Long) challenge.get("minrating");
        Long maxRating = (Long) challenge.get("maxrating");
        Long minLevel = (Long) challenge.get("minml");
        if (minRating != null && rating < minRating || maxRating != null && rating > maxRating) {
            return "Your rating " + rating + " is outside the challenge's range";
        }
        return minLevel != null && user.getMembershipLevel() < minLevel ? "Your membership level is too low" : null;
    }

    /** A match names both players; it starts at once when both are online. */
    private void match(LiveUser user, Map<String, Object> data) {
        LiveUser white = server.getUser((String) data.get("white"));
        LiveUser black = server.getUser((String) data.get("black"));
        GameType gameType = GameType.fromCode((String) data.get("gametype"));
        Map<String, Object> payload = new HashMap<>();
        if (white == null || black == null || white == black || !white.isOnline() || !black.isOnline()
                || gameType == null || data.get("basetime") == null) {
            payload.put("success", false);
            payload.put("codemessage", "Both players must be online and the game fully given");
        } else {
            LiveGame game = startGame(white, black, gameType,
                    new GameTimeConfig(((Long) data.get("basetime")).intValue(), toInt((Long) data.get("timeinc"))),
                    Boolean.TRUE.equals(data.get("rated")), null);
            payload.put("gameId", game.getId());
            payload.put("success", true);
        }
        server.deliver(user, ChannelDefinition.GameServices, "Match", payload);
    }

    /**
     * A new game: both players are told of it and of its chat room, each follower of a player
     * gets it as observing that player would bring it, and the game lists show it.
     */
    LiveGame startGame(LiveUser white, LiveUser black, GameType gameType, GameTimeConfig timeConfig, boolean rated,
                       Long tournamentId) {
        LiveGame game = new LiveGame(++lastGameId, gameType, timeConfig, rated, white, black, tournamentId);
        games.put(game.getId(), game);
        Map<String, Object> payload = new HashMap<>();
        payload.put("game", game.toGameMap());
        for (LiveUser player : game.getPlayers()) {
            server.deliver(player, ChannelDefinition.GameServices, "Game", payload);
        }
        for (LiveUser user : server.getUsers().values()) {
            LiveUser followed = user.getFollowed().contains(white.getName()) ? white
                    : user.getFollowed().contains(black.getName()) ? black : null;
            if (followed != null && game.indexOf(user) < 0) {
                observe(user, followed);
            }
        }
        server.getChatDesk().openGameRoom(game);
        server.publishToLists(ChannelDefinition.Games, "Game", payload);
        return game;
    }

    // -------------------------------------------------------------------------
    // Watching and looking back
    // -------------------------------------------------------------------------

    /** Subscribing the game list brings the running games. */
    void sendGameList(LiveUser user, String channelId) {
        List<Object> list = new ArrayList<>();
        for (LiveGame game : games.values()) {
            if (!game.isOver()) {
                list.add(game.toGameMap());
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("games", list.toArray());
        payload.put("total", (long) list.size());
        server.deliver(user.getSession(), channelId, "GameList", payload);
    }

    /** Observing a user who plays brings their game, as a Game event naming them. */
    void observe(LiveUser user, LiveUser observed) {
        LiveGame game = runningGameOf(observed);
        if (game != null) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("game", game.toGameMap());
            payload.put("observed", observed.toMap());
            server.deliver(user, ChannelDefinition.GameServices, "Game", payload);
        }
    }

    LiveGame runningGameOf(LiveUser user) {
        LiveGame found = null;
        for (LiveGame game : games.values()) {
            if (!game.isOver() && game.indexOf(user) >= 0) {
                found = game;
            }
        }
        return found;
    }

    /** The games of the rating class (of the user's friends for a null class), best rated first. */
    List<LiveGame> topGames(GameRatingClass ratingClass, LiveUser friendsOf) {
        List<LiveGame> top = new ArrayList<>();
        for (LiveGame game : games.values()) {
            boolean wanted = ratingClass != null ? game.getRatingClass() == ratingClass
                    : friendsOf.getFriends().contains(game.getPlayer(0).getName())
                    || friendsOf.getFriends().contains(game.getPlayer(1).getName());
            if (!game.isOver() && wanted) {
                top.add(game);
            }
        }
        top.sort((a, b) -> Long.compare(b.getRatingSum(), a.getRatingSum()));
        return top;
    }

    /** The finished games the user played. */
    private void queryGameArchive(LiveUser user, LiveUser player) {
        if (player == null) {
            return;
        }
        List<Object> archive = new ArrayList<>();
        for (LiveGame game : games.values()) {
            if (game.isOver() && game.indexOf(player) >= 0) {
                archive.add(game.toGameMap());
            }
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("user", player.toMap());
        payload.put("games", archive.toArray());
        server.deliver(user, ChannelDefinition.GameServices, "GameArchive", payload);
    }

    /** A player's clock is set, or moved by an amount; everyone on the game hears of it. */
    private void adjustClocks(LiveGame game, LiveUser player, Long clock, Long adjustment) {
        int side = game != null && player != null ? game.indexOf(player) : -1;
        if (side < 0 || game.isOver() || (clock == null) == (adjustment == null)) {
            return;
        }
        long result = game.adjustClock(side, clock, adjustment);
        Map<String, Object> payload = new HashMap<>();
        payload.put("gid", game.getId());
        payload.put("player", player.toMap());
        payload.put("clock", clock);
        payload.put("adjustclock", adjustment);
        payload.put("resultclock", result);
        server.publish(gameChannel(game), "AdjustClocks", payload);
    }

    /** Only a finished game can be analysed. */
    private void requestComputerAnalysis(LiveUser user, Long gameId) {
        LiveGame game = games.get(gameId);
        Map<String, Object> payload = new HashMap<>();
        payload.put("gid", gameId);
        payload.put("success", game != null && game.isOver());
        payload.put("codeMessage", game == null ? "No such game" : game.isOver() ? "Analysis requested" : "The game is still on");
        server.deliver(user, ChannelDefinition.GameServices, "RequestComputerAnalysis", payload);
    }

    /** A bughouse partnership request and its answers go to both sides. */
    private void bughousePair(LiveUser user, String tid, LiveUser to) {
        if (to == null || to == user) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("from", user.toMap());
        payload.put("to", to.toMap());
        server.deliver(user, ChannelDefinition.GameServices, tid, payload);
        server.deliver(to, ChannelDefinition.GameServices, tid, payload);
    }

    // -------------------------------------------------------------------------
    // Play
    // -------------------------------------------------------------------------

    /** Subscribing /games/<gid> is answered with the whole game. */
    void sendFullGame(ServerSession session, long gameId) {
        LiveGame game = games.get(gameId);
        if (game != null) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("game", game.toFullMap());
            server.deliver(session, gameChannel(game), "FullGame", payload);
        }
    }

    /**
     * A move counts when it is the mover's turn, its seq is the move count and the rules allow
     * it. Anything else, such as a repeated move, is answered with the current state alone. A
     * move that comes after the mover's time ran out (their lag allowed for) loses on time.
     */
    private void move(LiveUser user, Map<String, Object> move) {
        LiveGame game = games.get((Long) move.get("gid"));
        if (game == null) {
            return;
        }
        int side = game.indexOf(user);
        Long seq = (Long) move.get("seq");
        if (!game.isOver() && side >= 0 && side == game.getSideToMove() && game.getRunningClock() + user.getLag() / 100L <= 0) {
            timeout(user, game);
            return;
        }
        if (game.isOver() || side != game.getSideToMove() || seq == null || seq != game.getMoveCount()
                || !game.play((String) move.get("move"), (Long) move.get("clock"))) {
            sendState(user, game);
            return;
        }
        // moving on answers the opponent's draw offer
        game.getDrawOffers().remove(game.getPlayer(1 - side).getName());
        List<GameResult> position = game.getPositionResults();
        GameResult white = position.get(0);
        if (white == GameResult.WIN || white == GameResult.CHECKMATED || white == GameResult.STALEMATE
                || white == GameResult.DRAW_BY_INSUFFICIENT_MATERIAL) {
            end(game, white, position.get(1), null, describe(game, position.get(0), position.get(1)));
        } else {
            publishState(game);
        }
    }

    /** The player to move loses when their clock, counted here, has run out. */
    private void timeout(LiveUser user, LiveGame game) {
        if (game == null || game.indexOf(user) < 0) {
            return;
        }
        if (!game.isOver() && game.getRunningClock() <= 0) {
            int loser = game.getSideToMove();
            end(game, loser == 0 ? GameResult.TIMEOUT : GameResult.WIN, loser == 0 ? GameResult.WIN : GameResult.TIMEOUT, null,
                    game.getPlayer(1 - loser).getName() + " won on time");
        } else {
            sendState(user, game);
        }
    }

    /**
     * An offer is shown to both in the state; the opponent's own offer, or a position where a
     * draw can be claimed, ends the game drawn. Declining takes the opponent's offer away.
     */
    private void draw(LiveUser user, LiveGame game, boolean decline) {
        int side = game != null ? game.indexOf(user) : -1;
        if (side < 0 || game.isOver()) {
            return;
        }
        String opponent = game.getPlayer(1 - side).getName();
        if (decline) {
            game.getDrawOffers().remove(opponent);
            publishState(game);
            return;
        }
        GameResult claim = game.getPositionResults().get(0);
        if (claim == GameResult.DRAW_BY_REPETITION || claim == GameResult.DRAW_BY_50_MOVE) {
            end(game, claim, claim, null, describe(game, claim, claim));
        } else if (game.getDrawOffers().contains(opponent)) {
            end(game, GameResult.DRAW_AGREED, GameResult.DRAW_AGREED, null, "Game drawn by agreement");
        } else {
            game.getDrawOffers().add(user.getName());
            publishState(game);
        }
    }

    private void resign(LiveUser user, LiveGame game) {
        int side = game != null ? game.indexOf(user) : -1;
        if (side < 0 || game.isOver()) {
            return;
        }
        end(game, side == 0 ? GameResult.RESIGNED : GameResult.WIN, side == 0 ? GameResult.WIN : GameResult.RESIGNED, null,
                game.getPlayer(1 - side).getName() + " won by resignation");
    }

    private void abort(LiveUser user, LiveGame game) {
        int side = game != null ? game.indexOf(user) : -1;
        if (side < 0 || game.isOver()) {
            return;
        }
        if (!game.isAbortable(side)) {
            sendState(user, game);
            return;
        }
        end(game, GameResult.ABORTED, GameResult.ABORTED, user.getName(), "Game aborted by " + user.getName());
    }

    private void queryGameState(LiveUser user, LiveGame game, boolean fullGame) {
        if (game == null || user.getSession() == null) {
            return;
        }
        if (fullGame) {
            sendFullGame(user.getSession(), game.getId());
        } else {
            sendState(user, game);
        }
    }

    /**
     * The game ends with results for white and black. Both players get EndGame with the new
     * ratings of a rated game; everyone else watching the game gets its final state.
     */
    private void end(LiveGame game, GameResult white, GameResult black, String aborter, String message) {
        game.finish(white, black, aborter);
        Map<String, Object> payload = new HashMap<>();
        payload.put("game", game.toFullMap());
        payload.put("message", message);
        payload.put("codemessage", message);
        if (game.isRated() && white != GameResult.ABORTED) {
            GameRatingClass ratingClass = game.getRatingClass();
            long ratingWhite = game.getPlayer(0).getRating(ratingClass);
            long ratingBlack = game.getPlayer(1).getRating(ratingClass);
            double score = white == GameResult.WIN ? 1.0 : black == GameResult.WIN ? 0.0 : 0.5;
            double expected = 1.0 / (1.0 + Math.pow(10.0, (ratingBlack - ratingWhite) / 400.0));
            long change = Math.round(RATING_FACTOR * (score - expected));
            game.getPlayer(0).setRating(ratingClass, ratingWhite + change);
            game.getPlayer(1).setRating(ratingClass, ratingBlack - change);
            payload.put("ratings", new Object[] {ratingWhite + change, ratingBlack - change});
            payload.put("ratingchanges", new Object[] {change, -change});
        }
        for (LiveUser player : game.getPlayers()) {
            server.deliver(player, ChannelDefinition.GameServices, "EndGame", payload);
        }
        Map<String, Object> state = new HashMap<>();
        state.put("game", game.toStateMap());
        for (ServerSession watcher : server.getSubscribers(gameChannel(game))) {
            if (game.indexOf(server.userOf(watcher)) < 0) {
                server.deliver(watcher, gameChannel(game), "GameState", state);
            }
        }
        Map<String, Object> removed = new HashMap<>();
        removed.put("id", game.getId());
        Map<String, Object> removal = new HashMap<>();
        removal.put("game", removed);
        server.publishToLists(ChannelDefinition.Games, "GameRemove", removal);
        server.getTournamentDesk().gameEnded(game, white, black);
    }

    private String describe(LiveGame game, GameResult white, GameResult black) {
        if (white == GameResult.WIN) {
            return game.getPlayer(0).getName() + " won by checkmate";
        } else if (black == GameResult.WIN) {
            return game.getPlayer(1).getName() + " won by checkmate";
        }
        return "Game drawn: " + white;
    }

    private void publishState(LiveGame game) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("game", game.toStateMap());
        server.publish(gameChannel(game), "GameState", payload);
    }

    private void sendState(LiveUser user, LiveGame game) {
        if (user.getSession() != null) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("game", game.toStateMap());
            server.deliver(user.getSession(), gameChannel(game), "GameState", payload);
        }
    }

    static String gameChannel(LiveGame game) {
        return ChannelDefinition.Games.getChannelId() + "/" + game.getId();
    }

    private static Map<String, Object> rsvpPayload(Long id, LiveUser by, boolean rsvp, String codeMessage) {
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("id", id);
        challenge.put("by", by.getName());
        challenge.put("rsvp", String.valueOf(rsvp));
        if (codeMessage != null) {
            challenge.put("codemessage", codeMessage);
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("challenge", challenge);
        return payload;
    }

    private static Map<String, Object> removal(Long id, String txt) {
        Map<String, Object> challenge = new HashMap<>();
        challenge.put("id", id);
        challenge.put("expire", false);
        challenge.put("txt", txt);
        Map<String, Object> payload = new HashMap<>();
        payload.put("challenge", challenge);
        return payload;
    }

    private static Integer toInt(Long value) {
        return value != null ? value.intValue() : 0;
    }
}
