/*
 * Immutable chat room that works out its type from the prefix of its id. Static helpers build the
 * room ids for games, tournaments and examine boards and parse a game id back out. Nullable
 * Boolean flags are stored as given and read as false when null.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.UserRoleEnum;

/**
 * A chat room. The room id tells its type: "R&lt;n&gt;" (or any other id) public, "g&lt;n&gt;" chess group, "P&lt;n&gt;"
 * private, "T&lt;tournament id&gt;" tournament, "E&lt;board id&gt;" examine board, and
 * "GP&lt;game id&gt;" / "GO&lt;game id&gt;" the players' and the observers' room of a game. Its identity
 * is the id.
 */
public class ChatImpl implements Chat {

    /**
     * Prefixes are matched case-sensitively, so a lowercase "g" group id never matches the
     * uppercase "GP" or "GO" game prefixes.
     */
    private static final String GROUP_PREFIX = "g";
    private static final String PRIVATE_PREFIX = "P";
    private static final String TOURNAMENT_PREFIX = "T";
    private static final String EXAMINE_PREFIX = "E";
    private static final String GAME_PLAYERS_PREFIX = "GP";
    private static final String GAME_OBSERVERS_PREFIX = "GO";

    private final String id;
    private final String name;
    private final String welcomeMessage;
    private final Boolean onlyModerators;
    private final Integer minMembershipLevel;
    private final Boolean moderated;
    private final Boolean monitored;
    private final UserImpl user;
    private final Game game;
    private final Tournament tournament;
    private final ExamineBoard examineBoard;

    /**
     * Room known only by its id: the id also serves as the name, and the user, game and flags are
     * null.
     */
    public ChatImpl(String id) {
        this(id, id, null, null);
    }

    public ChatImpl(String id, String name, UserImpl user, Game game) {
        this(id, name, null, null, null, null, null, user, game, null, null);
    }

    /**
     * @param user the logged-in user
     * @param game the game of a game room, or null
     */
    public ChatImpl(String id, String name, String welcomeMessage, Boolean onlyModerators, Integer minMembershipLevel,
                    Boolean moderated, Boolean monitored, UserImpl user, Game game, Tournament tournament,
                    ExamineBoard examineBoard) {
        this.id = id;
        this.name = name;
        this.welcomeMessage = welcomeMessage;
        this.onlyModerators = onlyModerators;
        this.minMembershipLevel = minMembershipLevel;
        this.moderated = moderated;
        this.monitored = monitored;
        this.user = user;
        this.game = game;
        this.tournament = tournament;
        this.examineBoard = examineBoard;
    }

    /**
     * @return the room of the given game for users of the given role
     */
    public static ChatImpl createChatForGame(Game game, UserRoleEnum role, UserImpl user) {
        // For game 123, Observer gives "GO123" and the room is named "GO123" too; any other role,
        // null included, gives "GP123".
        String roomId = gameIdToRoomId(game.getId(), role);
        return new ChatImpl(roomId, roomId, user, game);
    }

    public static String gameIdToRoomId(Long gameId, UserRoleEnum role) {
        return (role == UserRoleEnum.Observer ? GAME_OBSERVERS_PREFIX : GAME_PLAYERS_PREFIX) + gameId;
    }

    public static String tournamentIdToRoomId(Long tournamentId) {
        return TOURNAMENT_PREFIX + tournamentId;
    }

    public static String examineIdToRoomId(Long examineBoardId) {
        return EXAMINE_PREFIX + examineBoardId;
    }

    /**
     * @return the game id of a game room's id, or null for any other id
     */
    public static Long roomIdToGameId(String roomId) {
        // Both game prefixes are two characters long, so cutting off GAME_PLAYERS_PREFIX.length()
        // characters strips either one. "GO45" gives 45, while "GPx" or a bare "GP" fail to parse
        // and give null instead of throwing.
        if (roomId != null && (roomId.startsWith(GAME_PLAYERS_PREFIX) || roomId.startsWith(GAME_OBSERVERS_PREFIX))) {
            try {
                return Long.valueOf(roomId.substring(GAME_PLAYERS_PREFIX.length()));
            } catch (NumberFormatException x) {
                return null;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    /**
     * A flag that was never given (null) reads as false.
     */
    public boolean isOnlyModerators() {
        return onlyModerators != null && onlyModerators;
    }

    public Integer getMinMembershipLevel() {
        return minMembershipLevel;
    }

    public boolean isModerated() {
        return moderated != null && moderated;
    }

    public boolean isMonitored() {
        return monitored != null && monitored;
    }

    /**
     * The id must not be null here, because only the game check tolerates null. An id like "GPx"
     * fails the game parse, matches no other prefix and so counts as Public. Any id beginning with
     * a capital P, T or E is taken as Private, Tournament or Examine.
     */
    public RoomType getRoomType() {
        RoomType rv;
        if (roomIdToGameId(id) != null) {
            rv = RoomType.Game;
        } else if (id.startsWith(GROUP_PREFIX)) {
            rv = RoomType.ChessGroup;
        } else if (id.startsWith(PRIVATE_PREFIX)) {
            rv = RoomType.Private;
        } else if (id.startsWith(TOURNAMENT_PREFIX)) {
            rv = RoomType.Tournament;
        } else if (id.startsWith(EXAMINE_PREFIX)) {
            rv = RoomType.Examine;
        } else {
            rv = RoomType.Public;
        }
        return rv;
    }

    public boolean isGameRoom() {
        return getRoomType() == RoomType.Game;
    }

    public UserImpl getUser() {
        return user;
    }

    public Game getGame() {
        return game;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public ExamineBoard getExamineBoard() {
        return examineBoard;
    }

    @Override
    public boolean equals(Object o) {
        // getClass() is compared rather than instanceof, so a subclass instance never equals a
        // plain ChatImpl with the same id. The id must be non-null here and in hashCode.
        return this == o || (o != null && getClass() == o.getClass() && id.equals(((ChatImpl) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // The game is printed by its id only, and the room type is computed on each call.
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", roomType=" + getRoomType()
                + ", monitored=" + isMonitored() + ", moderated=" + isModerated() + ", onlyModerators="
                + isOnlyModerators() + ", minMembershipLevel=" + minMembershipLevel + ", game="
                + (game != null ? game.getId() : null) + "}";
    }
}
