/*
 * Turns the maps decoded from the server's JSON messages into the client's model objects: users,
 * settings, server statistics, challenges, games and game states, examine boards, tournaments,
 * chats, admin messages and public events. Jetty's JSON parser gives objects as Map, arrays as
 * Object[], whole numbers as Long and fractions as Double, which is why every field is cast to one
 * of those types. parseUser is the shared building block, called for every nested player, owner,
 * friend or sender. extractGameMap unwraps a message's game payload, which may be an embedded
 * string or a map, before parseGame or parseGameState reads it. The parsing methods are static and
 * ParseUtils keeps no fields, so calls share no state. Most parsers wrap any failure in
 * HandlerException, while parseUserSettings and parseServerStats log a warning and return what
 * they had filled, and timeoutsToList logs and yields null.
 */
package com.dorvolio.live.client.impl.handlers;

import com.dorvolio.live.client.ClientTransportType;
import com.dorvolio.live.client.Constants;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.PublicEventType;
import com.dorvolio.live.client.TournamentStatus;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.ChallengeImpl;
import com.dorvolio.live.client.impl.ChatImpl;
import com.dorvolio.live.client.impl.ExamineBoardImpl;
import com.dorvolio.live.client.impl.GameImpl;
import com.dorvolio.live.client.impl.GameState;
import com.dorvolio.live.client.impl.MemoryUsageImpl;
import com.dorvolio.live.client.impl.PublicEventImpl;
import com.dorvolio.live.client.impl.ServerStatsImpl;
import com.dorvolio.live.client.impl.SystemUserImpl;
import com.dorvolio.live.client.impl.TournamentGameImpl;
import com.dorvolio.live.client.impl.TournamentImpl;
import com.dorvolio.live.client.impl.TournamentUserStandingImpl;
import com.dorvolio.live.client.impl.UserImpl;
import com.dorvolio.live.client.impl.UserSettingsImpl;
import com.dorvolio.live.client.impl.util.DateTimeUtils;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Implementing Constants brings LOG into scope for the warnings logged below. Being abstract, the
 * class cannot be instantiated directly and is used through its static methods.
 */
public abstract class ParseUtils implements Constants {

    /**
     * Reads one user map in which every key is optional: an absent field stays null and reaches
     * UserImpl as null. Any failure is rethrown as HandlerException with the original as its
     * cause. This includes a null or non-map argument, or a key holding the wrong JSON type, such
     * as a fractional rating that arrives as Double and fails the Long cast.
     */
    public static UserImpl parseUser(Object expectedUserParamsMap) {
        try {
            Map pm = (Map) expectedUserParamsMap;
            String uid = (String) pm.get("uid");
            String title = (String) pm.get("title");
            String country = (String) pm.get("country");
            Long lightning = (Long) pm.get("lightning");
            Long blitz = (Long) pm.get("blitz");
            Long standard = (Long) pm.get("standard");
            Long lightning960 = (Long) pm.get("lightning960");
            Long blitz960 = (Long) pm.get("blitz960");
            Long standard960 = (Long) pm.get("standard960");
            Long bughouse = (Long) pm.get("bughouse");
            Boolean isNew = (Boolean) pm.get("new");
            Boolean mod = (Boolean) pm.get("mod");
            Boolean monitor = (Boolean) pm.get("monitor");
            Boolean computer = (Boolean) pm.get("computer");
            Boolean usclplayer = (Boolean) pm.get("usclplayer");
            Boolean usclmod = (Boolean) pm.get("usclmod");
            Boolean av = (Boolean) pm.get("av");
            String avatar = (String) pm.get("avatar");
            Long ml = (Long) pm.get("ml");
            Long lag = (Long) pm.get("lag");
            Long gid = (Long) pm.get("gid");
            Long eid = (Long) pm.get("eid");
            // status is kept as an Object here and cast to String only when it is converted below,
            // so a non-string status still fails inside the try.
            Object status = pm.get("status");
            Boolean pending = (Boolean) pm.get("pending");

            // The LinkedHashMap keeps ratings in the fixed order of the checks below, Lightning
            // first and Bughouse last, so callers iterating it see a stable order. A rating class
            // missing from the message gets no entry rather than a null or zero. intValue keeps
            // only the low 32 bits of a value outside int range.
            Map<GameRatingClass, Integer> ratings = new LinkedHashMap<GameRatingClass, Integer>();
            if (lightning != null) ratings.put(GameRatingClass.Lightning, lightning.intValue());
            if (blitz != null) ratings.put(GameRatingClass.Blitz, blitz.intValue());
            if (standard != null) ratings.put(GameRatingClass.Standard, standard.intValue());
            if (lightning960 != null)
                ratings.put(GameRatingClass.Lightning960, lightning960.intValue());
            if (blitz960 != null) ratings.put(GameRatingClass.Blitz960, blitz960.intValue());
            if (standard960 != null) ratings.put(GameRatingClass.Standard960, standard960.intValue());
            if (bughouse != null) ratings.put(GameRatingClass.Bughouse, bughouse.intValue());

            // Mapping the status text, including a missing one, is left to User.Status.fromString.
            User.Status userStatus = User.Status.fromString((String) status);
            // Avatar variants come from the "avatar"-prefixed keys beyond the plain "avatar",
            // which was already read on its own above.
            Map<String, String> allAvatars = collectAllAvatars(pm);
            return new UserImpl(uid, title, country, ratings, isNew, mod, monitor, computer,
                    usclplayer, usclmod, av, avatar, ml, lag, gid, eid, userStatus, pending,
                    allAvatars);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a User", x);
        }
    }

    /**
     * Gathers every key that starts with "avatar" and is longer than those six letters, storing
     * the value under the remaining suffix. For example, key "avatar50" with value "x.png" becomes
     * the entry "50" → "x.png", while the bare "avatar" key is skipped. With no such keys the map
     * is empty. A value that is not a String throws ClassCastException, which parseUser turns into
     * HandlerException.
     */
    private static Map<String, String> collectAllAvatars(Map<String, Object> map) {
        Map<String, String> allAvatars = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("avatar") && key.length() > 6) {
                allAvatars.put(key.substring(6), (String) entry.getValue());
            }
        }
        return allAvatars;
    }

    /**
     * Builds the current user's settings. The result is created with the username before the try,
     * so a failure inside the try is logged and the object comes back with whatever setters had
     * already run, instead of an exception. A null currentUser fails on this first line, outside
     * the try, with NullPointerException.
     */
    public static UserSettingsImpl parseUserSettings(Object expectedParamsMap,
                                                     SystemUserImpl currentUser) {
        UserSettingsImpl rv = new UserSettingsImpl(currentUser.getUsername());
        try {
            Map pm = (Map) expectedParamsMap;
            // The four user lists and idletimeout come from the top-level map, while every display
            // and seek preference comes from the nested settings map read below.
            Object[] blocked = (Object[]) pm.get("blocked");
            Object[] blocking = (Object[]) pm.get("blocking");
            Object[] friends = (Object[]) pm.get("friends");
            Object[] pendingfriends = (Object[]) pm.get("pendingfriends");
            Long idletimeout = (Long) pm.get("idletimeout");
            // The settings map is required. Without it the next line throws, the whole block is
            // abandoned and only the username is set.
            Map settings = (Map) pm.get("settings");
            String pieces = (String) settings.get("pieces");
            String board = (String) settings.get("board");
            Long size = (Long) settings.get("size");
            Boolean coord = (Boolean) settings.get("coord");
            Boolean outsidecoord = (Boolean) settings.get("outsidecoord");
            Boolean autoqueen = (Boolean) settings.get("autoqueen");
            Boolean sounds = (Boolean) settings.get("sounds");
            String config = (String) settings.get("config");
            Boolean multi = (Boolean) settings.get("multi");
            Boolean hl = (Boolean) settings.get("hl");
            Long challenge = (Long) settings.get("challenge");
            Long chatrequest = (Long) settings.get("chatrequest");
            Boolean pre = (Boolean) settings.get("pre");
            Boolean neverchat = (Boolean) settings.get("neverchat");
            Boolean flip = (Boolean) settings.get("flip");
            Long seekpresetindex = (Long) settings.get("seekpresetindex");
            Long seekbasetime = (Long) settings.get("seekbasetime");
            Long seekincrement = (Long) settings.get("seekincrement");
            Long seekminrating = (Long) settings.get("seekminrating");
            Long seekmaxrating = (Long) settings.get("seekmaxrating");
            Long seekcolor = (Long) settings.get("seekcolor");
            Long seekrated = (Long) settings.get("seekrated");
            Long seekfiltermintime = (Long) settings.get("seekfiltermintime");
            Long seekfiltermaxtime = (Long) settings.get("seekfiltermaxtime");
            Long seekfilterminrating = (Long) settings.get("seekfilterminrating");
            Long seekfiltermaxrating = (Long) settings.get("seekfiltermaxrating");
            Boolean seekfilterpremiumonly = (Boolean) settings.get("seekfilterpremiumonly");
            Boolean seekfilterratedonly = (Boolean) settings.get("seekfilterratedonly");
            String seekfiltergametype = (String) settings.get("seekfiltergametype");
            Boolean seekfilterhidecomputers = (Boolean) settings.get("seekfilterhidecomputers");
            Boolean seekgraph = (Boolean) settings.get("seekgraph");
            Long layout = (Long) settings.get("layout");
            Long challengeminrating = (Long) settings.get("challengeminrating");
            Long challengemaxrating = (Long) settings.get("challengemaxrating");
            Long challengealert = (Long) settings.get("challengealert");
            Long friendalert = (Long) settings.get("friendalert");
            Long eventannouncement = (Long) settings.get("eventannouncement");
            String layoutconfig = (String) settings.get("layoutconfig");
            String tabsconfig = (String) settings.get("tabsconfig");
            Boolean autotop = (Boolean) settings.get("autotop");


            // Each optional Long is narrowed to Integer only when present, so an absent key
            // reaches its setter as null instead of failing on unboxing.
            Integer iSize = null;
            if (size != null) iSize = size.intValue();
            Integer iChallenge = null;
            if (challenge != null) iChallenge = challenge.intValue();
            Integer iChatRequest = null;
            if (chatrequest != null) iChatRequest = chatrequest.intValue();
            Integer iSeekPresetIndex = null;
            if (seekpresetindex != null) iSeekPresetIndex = seekpresetindex.intValue();
            Integer iSeekBaseTime = null;
            if (seekbasetime != null) iSeekBaseTime = seekbasetime.intValue();
            Integer iSeekIncrement = null;
            if (seekincrement != null) iSeekIncrement = seekincrement.intValue();
            Integer iSeekMinRating = null;
            if (seekminrating != null) iSeekMinRating = seekminrating.intValue();
            Integer iSeekMaxRating = null;
            if (seekmaxrating != null) iSeekMaxRating = seekmaxrating.intValue();
            Integer iSeekColor = null;
            if (seekcolor != null) iSeekColor = seekcolor.intValue();
            Integer iSeekRated = null;
            if (seekrated != null) iSeekRated = seekrated.intValue();
            Integer iSeekFilterMinTime = null;
            if (seekfiltermintime != null) iSeekFilterMinTime = seekfiltermintime.intValue();
            Integer iSeekFilterMaxTime = null;
            if (seekfiltermaxtime != null) iSeekFilterMaxTime = seekfiltermaxtime.intValue();
            Integer iSeekFilterMinRating = null;
            if (seekfilterminrating != null)
                iSeekFilterMinRating = seekfilterminrating.intValue();
            Integer iSeekFilterMaxRating = null;
            if (seekfiltermaxrating != null)
                iSeekFilterMaxRating = seekfiltermaxrating.intValue();
            Integer iLayout = null;
            if (layout != null) iLayout = layout.intValue();
            Integer iChallengeMinRating = null;
            if (challengeminrating != null) iChallengeMinRating = challengeminrating.intValue();
            Integer iChallengeMaxRating = null;
            if (challengemaxrating != null) iChallengeMaxRating = challengemaxrating.intValue();
            Integer iChallengeAlert = null;
            if (challengealert != null) iChallengeAlert = challengealert.intValue();
            Integer iFriendAlert = null;
            if (friendalert != null) iFriendAlert = friendalert.intValue();
            Integer iEventAnnouncement = null;
            if (eventannouncement != null) iEventAnnouncement = eventannouncement.intValue();

            // A missing idletimeout stays null. The stored value is the received one times 100,
            // e.g. 30 becomes 3000.
            rv.setIdleTimeout(idletimeout != null ? idletimeout * 100 : null);
            // These setters run before the user lists are parsed, so a failure while parsing a
            // friend below still leaves every preference applied.
            rv.setPieceStyle(pieces);
            rv.setBoardColor(board);
            rv.setBoardSize(iSize);
            rv.setShowCoords(coord);
            rv.setOutsideCoords(outsidecoord);
            rv.setAutoQueen(autoqueen);
            rv.setSoundsEnabled(sounds);
            rv.setWindowConfig(config);
            rv.setPlayMultipleGames(multi);
            rv.setHighlightLastMoves(hl);
            rv.setAllowChallengesFrom(iChallenge);
            rv.setAllowChatRequestFrom(iChatRequest);
            rv.setPremoveEnabled(pre);
            rv.setNeverChat(neverchat);
            rv.setFlipBoard(flip);
            rv.setSeekPresetIndex(iSeekPresetIndex);
            rv.setSeekBaseTime(iSeekBaseTime);
            rv.setSeekIncrement(iSeekIncrement);
            rv.setSeekMinRating(iSeekMinRating);
            rv.setSeekMaxRating(iSeekMaxRating);
            rv.setSeekColor(iSeekColor);
            rv.setSeekRated(iSeekRated);
            rv.setSeekFilterMinTime(iSeekFilterMinTime);
            rv.setSeekFilterMaxTime(iSeekFilterMaxTime);
            rv.setSeekFilterMinRating(iSeekFilterMinRating);
            rv.setSeekFilterMaxRating(iSeekFilterMaxRating);
            rv.setSeekFilterPremiumOnly(seekfilterpremiumonly);
            rv.setSeekFilterRatedOnly(seekfilterratedonly);
            rv.setSeekFilterGameType(seekfiltergametype);
            rv.setSeekFilterHideComputers(seekfilterhidecomputers);
            rv.setSeekGraph(seekgraph);
            rv.setLayout(iLayout);
            rv.setChallengeMinRating(iChallengeMinRating);
            rv.setChallengeMaxRating(iChallengeMaxRating);
            rv.setChallengeAlert(iChallengeAlert);
            rv.setFriendAlert(iFriendAlert);
            rv.setEventAnnouncement(iEventAnnouncement);
            rv.setLayoutConfig(layoutconfig);
            rv.setTabsConfig(tabsconfig);
            rv.setAutoTop(autotop);

            // Blocked and blocking entries are bare usernames, turned through toString into
            // UserImpl objects built from the name alone, whereas friend entries are full user
            // maps. A missing or empty array means the setter is not called at all.
            if (blocked != null && blocked.length > 0) {
                List<UserImpl> blockedUsers = new ArrayList<UserImpl>(blocked.length);
                for (Object username : blocked) {
                    blockedUsers.add(new UserImpl(username.toString()));
                }
                rv.setBlockedUsers(blockedUsers);
            }

            if (blocking != null && blocking.length > 0) {
                List<UserImpl> blockingUsers = new ArrayList<UserImpl>(blocking.length);
                for (Object username : blocking) {
                    blockingUsers.add(new UserImpl(username.toString()));
                }
                rv.setBlockingUsers(blockingUsers);
            }

            // Friends and pending friends go through parseUser. One malformed entry raises
            // HandlerException, which the catch below logs. That drops this whole list and every
            // list after it.
            if (friends != null && friends.length > 0) {
                List<UserImpl> friendUsers = new ArrayList<UserImpl>(friends.length);
                for (Object o : friends) {
                    friendUsers.add(ParseUtils.parseUser(o));
                }
                rv.setFriends(friendUsers);
            }

            if (pendingfriends != null && pendingfriends.length > 0) {
                List<UserImpl> pendingFriendUsers = new ArrayList<UserImpl>(pendingfriends.length);
                for (Object o : pendingfriends) {
                    pendingFriendUsers.add(ParseUtils.parseUser(o));
                }
                rv.setPendingFriends(pendingFriendUsers);
            }
        } catch (Exception x) {
            // Logging with the username, rather than rethrowing, is what lets a partly filled
            // settings object be returned.
            LOG.warn("Unable to parse UserSettings: username=" + currentUser.getUsername(), x);
        }
        return rv;
    }

    /**
     * Fills server statistics from the optional "stats" sub-map. Without that sub-map, the result
     * is an empty ServerStatsImpl. A failure midway is logged and the partly filled object
     * returned. currentUser serves only to name the user in that warning.
     */
    public static ServerStatsImpl parseServerStats(Object expectedParamsMap,
                                                   SystemUserImpl currentUser) {
        ServerStatsImpl rv = new ServerStatsImpl();
        try {
            Map pm = (Map) expectedParamsMap;
            Map stats = (Map) pm.get("stats");

            if (stats != null) {
                Long users = (Long) stats.get("users");
                Long games = (Long) stats.get("games");
                Long seeks = (Long) stats.get("seeks");
                Long tournaments = (Long) stats.get("tournaments");
                Long dcusers = (Long) stats.get("dcusers");
                Long dcusersprop = (Long) stats.get("dcusersprop");
                Long dcgames = (Long) stats.get("dcgames");
                Long dcgamesprop = (Long) stats.get("dcgamesprop");
                Long muinit = (Long) stats.get("muinit");
                Long muused = (Long) stats.get("muused");
                Long mucommitted = (Long) stats.get("mucommitted");
                Long mumax = (Long) stats.get("mumax");
                //noinspection unchecked
                Map<String, Long> userssplit = (Map) stats.get("userssplit");
                //noinspection unchecked
                Map<String, Long> dcuserssplit = (Map) stats.get("dcuserssplit");
                //noinspection unchecked
                Map<String, Long> dcspeccountries = (Map) stats.get("dcspeccountries");
                Long mindispatchedactive = (Long) stats.get("mindispatchedactive");
                Long avgdispatchedactive = (Long) stats.get("avgdispatchedactive");
                Long maxdispatchedactive = (Long) stats.get("maxdispatchedactive");
                Long dispatchedactivemax = (Long) stats.get("dispatchedactivemax");
                Double dispatchedtimeavg = (Double) stats.get("dispatchedtimeavg");
                Long templateservletresponsesendredirectcount = (Long) stats.get(
                        "templateservletresponsesendredirectcount");


                // Each figure is applied only when present, so a missing one leaves that property
                // as ServerStatsImpl initialises it.
                if (users != null) rv.setUsersCount(users.intValue());
                if (games != null) rv.setGamesCount(games.intValue());
                if (seeks != null) rv.setSeeksCount(seeks.intValue());
                if (tournaments != null) rv.setTournamentsCount(tournaments.intValue());
                if (dcusers != null) rv.setDcUsersCount(dcusers.intValue());
                if (dcusersprop != null) rv.setDcUsersProp(dcusersprop.intValue());
                if (dcgames != null) rv.setDcGamesCount(dcgames.intValue());
                if (dcgamesprop != null) rv.setDcGamesProp(dcgamesprop.intValue());
                if (dcspeccountries != null) rv.setDcSpecCountries(dcspeccountries);

                // Keys of userssplit are transport names resolved through
                // ClientTransportType.getClientTransportTypeFor. A name it maps to null is
                // dropped, so {"a": 3, "b": 2} with only "a" recognised yields one entry. The
                // LinkedHashMap keeps the server's iteration order for the recognised types, and
                // the map is set even when empty or when userssplit is missing.
                LinkedHashMap<ClientTransportType, Long> usersCounts =
                        new LinkedHashMap<ClientTransportType, Long>();
                if (userssplit != null) {
                    for (Map.Entry<String, Long> entry : userssplit.entrySet()) {
                        ClientTransportType clientTransportType =
                                ClientTransportType.getClientTransportTypeFor(entry.getKey());
                        if (clientTransportType != null) {
                            usersCounts.put(clientTransportType, entry.getValue());
                        }
                    }
                }
                rv.setUsersCounts(usersCounts);

                // The same translation for dcuserssplit, but into a HashMap, so no order is kept.
                // This map is also set even when empty.
                HashMap<ClientTransportType, Long> dcUsersCounts =
                        new HashMap<ClientTransportType, Long>();
                if (dcuserssplit != null) {
                    for (Map.Entry<String, Long> entry : dcuserssplit.entrySet()) {
                        ClientTransportType clientTransportType =
                                ClientTransportType.getClientTransportTypeFor(entry.getKey());
                        if (clientTransportType != null) {
                            dcUsersCounts.put(clientTransportType, entry.getValue());
                        }
                    }
                }
                rv.setDcUsersCounts(dcUsersCounts);

                // Memory usage is built only when all four figures are present. If any one is
                // missing, it is left unset rather than partly filled.
                if (muinit != null && muused != null && mucommitted != null && mumax != null) {
                    rv.setMemoryUsage(new MemoryUsageImpl(muinit, muused, mucommitted, mumax));
                }

                if (mindispatchedactive != null) {
                    rv.setMinDispatchedActive(mindispatchedactive.intValue());
                }

                if (avgdispatchedactive != null) {
                    rv.setAvgDispatchedActive(avgdispatchedactive.intValue());
                }

                if (maxdispatchedactive != null) {
                    rv.setMaxDispatchedActive(maxdispatchedactive.intValue());
                }

                if (dispatchedactivemax != null) {
                    rv.setDispatchedActiveMax(dispatchedactivemax.intValue());
                }

                // dispatchedtimeavg is the one fractional figure and is passed on as a Double
                // without narrowing.
                if (dispatchedtimeavg != null) {
                    rv.setDispatchedTimeAverage(dispatchedtimeavg);
                }

                if (templateservletresponsesendredirectcount != null) {
                    rv.setTemplateServletResponseSenderDirectCount(
                            templateservletresponsesendredirectcount.intValue());
                }
            }
        } catch (Exception x) {
            LOG.warn("Unable to parse ServerStats: username=" + currentUser.getUsername(), x);
        }
        return rv;
    }

    /**
     * Builds a challenge whose sender is either the current user object itself, when the "from"
     * uid matches its username, or a UserImpl parsed from "from". The "from" and "time" maps are
     * required: without either, the get on null fails and the call ends in HandlerException. "to"
     * may be absent, which leaves the recipient null.
     */
    public static ChallengeImpl parseChallenge(Object expectedChallengeParamsMap,
                                               SystemUserImpl currentUser) {
        try {
            Map challenge = (Map) expectedChallengeParamsMap;
            Long id = (Long) challenge.get("id");
            Map from = (Map) challenge.get("from");
            String fromUsername = (String) from.get("uid");
            Map to = (Map) challenge.get("to");
            String gameType = (String) challenge.get("gametype");
            Long color = (Long) challenge.get("color");
            Boolean rated = (Boolean) challenge.get("rated");
            Map time = (Map) challenge.get("time");
            Long baseTime = (Long) time.get("basetime");
            Long timeIncrement = (Long) time.get("timeinc");
            Long minML = (Long) challenge.get("minml");
            Long minRating = (Long) challenge.get("minrating");
            Long maxRating = (Long) challenge.get("maxrating");
            Long rematchGid = (Long) challenge.get("rematchgid");

            String toUsername = to != null ? (String) to.get("uid") : null; //challenge to user

            // When the current user sent the challenge, the object the client already holds is
            // reused instead of one built from the message. A null fromUsername never matches, so
            // such a map goes through parseUser.
            UserImpl user = currentUser;
            if (!user.getUsername().equals(fromUsername)) {
                user = parseUser(from); //challenge from user
            }

            ChallengeImpl rv = new ChallengeImpl(id, user); //always challenge from user here

            rv.setTo(toUsername);
            // A missing color stays null and a missing rated flag becomes false. The game type
            // code is mapped by GameType.fromCode.
            rv.setGameType(GameType.fromCode(gameType));
            rv.setColor(color != null ? PieceColor.fromInteger(color.intValue()) : null);
            rv.setRated(rated != null ? rated.booleanValue() : false);

            // A time config is created when at least one of the two values is present, with the
            // other set to null. With both missing, no config is set.
            if (baseTime != null || timeIncrement != null) {
                GameTimeConfig gtc = new GameTimeConfig();
                gtc.setBaseTime(baseTime != null ? baseTime.intValue() : null);
                gtc.setTimeIncrement(timeIncrement != null ? timeIncrement.intValue() : null);
                rv.setGameTimeConfig(gtc);
            }

            rv.setMinMembershipLevel(minML != null ? minML.intValue() : null);
            rv.setMinRating(minRating != null ? minRating.intValue() : null);
            rv.setMaxRating(maxRating != null ? maxRating.intValue() : null);

            rv.setRematchGameId(rematchGid);

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a Challenge", x);
        }
    }

    /**
     * Extracts a message's "game" payload, which is either a JSON string, parsed here with Jetty's
     * JSON.parse, or already a map. A missing key or any other type raises HandlerException. There
     * is no try here, so a null data argument throws NullPointerException directly.
     */
    public static Map extractGameMap(Map data) throws HandlerException {
        Object gameData = data.get("game");
        Map rv;
        if (gameData instanceof String) { // game data may arrive as a JSON string
            rv = (Map) JSON.parse((String) data.get("game"));
        } else if (gameData instanceof Map) {
            rv = (Map) gameData;
        } else {
            throw new HandlerException("Unable to parse game data");
        }
        return rv;
    }

    /**
     * Finds, among the user's games, the one whose id the map carries. No other key of the map is
     * read.
     */
    public static GameImpl extractGame(SystemUserImpl user, Map gameMap)
            throws HandlerException {
        Long id = (Long) gameMap.get("id");
        return user.findGameById(id);
    }

    /**
     * Builds a GameImpl from a game map, tagged with the current user's username. Players are
     * parsed in message order. Time, results and the three timeout arrays are optional, and any
     * failure outside timeoutsToList becomes HandlerException.
     */
    public static GameImpl parseGame(Object gameMap, SystemUserImpl currentUser) {
        try {
            Map game = (Map) gameMap;
            Long id = (Long) game.get("id");
            String gametype = (String) game.get("gametype");
            Map time = (Map) game.get("time");
            Boolean rated = (Boolean) game.get("rated");
            Boolean uscl = (Boolean) game.get("uscl");
            Object[] players = (Object[]) game.get("players");
            Object[] results = (Object[]) game.get("results");
            Long gameage = (Long) game.get("gameage");
            Long tournamentid = (Long) game.get("tournamentid");

            Object[] stallTimeouts = (Object[]) game.get("stalltimeouts");
            Object[] abandonTimeouts = (Object[]) game.get("abandontimeouts");
            Object[] disconnectTimeouts = (Object[]) game.get("disconnecttimeouts");

            GameType gameType = GameType.fromCode(gametype);

            // The time config exists only when the "time" map is present; either value inside it
            // may still be null.
            GameTimeConfig tc = null;
            if (time != null) {
                Long basetime = (Long) time.get("basetime");
                Long timeinc = (Long) time.get("timeinc");
                tc = new GameTimeConfig(basetime != null ? basetime.intValue() : null,
                        timeinc != null ? timeinc.intValue() : null);
            }

            // Each player entry is a full user map. A missing players array gives an empty list
            // rather than null.
            List<UserImpl> pUsers = new ArrayList<UserImpl>(2);
            if (players != null) {
                for (Object player : players) {
                    pUsers.add(ParseUtils.parseUser(player));
                }
            }

            // A results list is made only for a present array, and is turned back into null when
            // the array is empty, so callers see null for both a missing and an empty array. A
            // null entry is passed to GameResult.getGameResultByCode as a null code.
            List<GameResult> resultsList = null;
            if (results != null) {
                resultsList = new ArrayList<GameResult>();
            }

            if (results != null) {
                for (Object result : results) {
                    GameResult gr = GameResult.getGameResultByCode(result != null ? result.toString() : null);
                    resultsList.add(gr);
                }
                if (resultsList.isEmpty()) {
                    resultsList = null;
                }
            }

            // rated and uscl default to false when absent.
            GameImpl rv = new GameImpl(id, currentUser.getUsername(), gameType, tc,
                    rated != null ? rated.booleanValue() : false,
                    uscl != null ? uscl.booleanValue() : false,
                    pUsers);
            rv.setResults(resultsList);
            rv.setGameAge(gameage);
            rv.setTournamentId(tournamentid);

            // Each timeout array goes through timeoutsToList, so a malformed array yields null for
            // that list only and does not abort the game parse.
            rv.setStallTimeouts(timeoutsToList(stallTimeouts));
            rv.setAbandonTimeouts(timeoutsToList(abandonTimeouts));
            rv.setDisconnectTimeouts(timeoutsToList(disconnectTimeouts));

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a Game", x);
        }
    }

    /**
     * Converts an array of Longs into an unmodifiable list of Integers, so [30, 45] becomes a
     * two-element Integer list. A null array returns null. If any element is not a Long, including
     * a null element, which fails on unboxing, the warning logs the whole array and null is
     * returned instead of a partial list.
     */
    private static List<Integer> timeoutsToList(Object[] timeouts) {
        List list = null;
        if (timeouts != null) {
            try {
                ArrayList<Integer> values = new ArrayList<Integer>(timeouts.length);
                for (Object timeout : timeouts) {
                    values.add(((Long) timeout).intValue());
                }
                 list = Collections.unmodifiableList(values);

            } catch (Exception e) {
                LOG.warn("ParseUtils.parseGame: Cannot convert timeouts to list: timeouts=" + Arrays.asList(timeouts), e);
            }
        }

        return list;
    }

    /**
     * Parses a game's live state into a GameState. The player, abortable, clock and draw lists
     * passed on are non-null, though possibly empty. Results, grudge-match scores, tournament
     * scores and squares are null when their arrays are absent. Any failure becomes
     * HandlerException.
     */
    public static GameState parseGameState(Object gameMap) throws HandlerException {
        try {
            Map game = (Map) gameMap;
            Long gameId = (Long) game.get("id");
            String status = (String) game.get("status");
            Object[] players = (Object[]) game.get("players");
            Object[] abortable = (Object[]) game.get("abortable");
            Long seq = (Long) game.get("seq");
            String moves = (String) game.get("moves");
            Object[] draws = (Object[]) game.get("draws");
            Object[] clocks = (Object[]) game.get("clocks");
            Object[] results = (Object[]) game.get("results");
            Object[] grudgematchscores = (Object[]) game.get("grudgematchscores");
            Long gameage = (Long) game.get("gameage");
            String aborteruid = (String) game.get("aborteruid");
            Long tournamentid = (Long) game.get("tournamentid");
            Object[] tournamentscores = (Object[]) game.get("tournamentscores");
            Object[] squares = (Object[]) game.get("squares");

            List<UserImpl> playersList = new ArrayList<UserImpl>(2);
            if (players != null && players.length > 0) {
                for (Object player : players) {
                    UserImpl user = parseUser(player);
                    playersList.add(user);
                }
            }

            List<Boolean> abortableList = new ArrayList<Boolean>(2);
            // Abortable flags are copied only when there is exactly one per player. With two
            // players and one flag, the list stays empty rather than misaligned.
            if (abortable != null && abortable.length == players.length) {
                for (Object o : abortable) {
                    abortableList.add((Boolean) o);
                }
            }

            // Only Long entries are kept and others are skipped, so [300, null, 250] yields [300,
            // 250]. The list can therefore end up shorter than the player list.
            List<Long> clocksList = new ArrayList<Long>(2);
            if (clocks != null && clocks.length > 0) {
                for (Object clock : clocks) {
                    if (clock instanceof Long) {
                        clocksList.add((Long) clock);
                    }
                }
            }

            // Draw entries are maps carrying a "uid". The result has one flag for each of the
            // first two players, true when any draw entry names that player: players a and b with
            // draws [{uid: "b"}] give [false, true]. Flags follow player order, not the order of
            // the draws array, and without draws the list stays empty.
            List<Boolean> drawsList = new ArrayList<Boolean>(2);
            if (draws != null && draws.length > 0) {
                for (int i = 0; i < 2; i++) {
                    UserImpl player = playersList.get(i);
                    boolean playerDrawn = false;
                    for (Object draw : draws) {
                        String drawUid = (String) ((Map) draw).get("uid");
                        if (drawUid != null && drawUid.equals(player.getUsername())) {
                            playerDrawn = true;
                            break;
                        }
                    }
                    drawsList.add(playerDrawn);
                }
            }

            // Unlike parseGame, an empty results array yields an empty list here, not null.
            List<GameResult> resultsList = null;
            if (results != null) {
                resultsList = new ArrayList<GameResult>();
            }
            if (results != null) {
                for (Object result : results) {
                    resultsList.add(GameResult.getGameResultByCode(result != null ? result.toString() : null));
                }
            }

            // Scores are cast to Double entry by entry; a null entry is kept as null.
            List<Double> grudgeMatchScoresList = null;
            if (grudgematchscores != null) {
                grudgeMatchScoresList = new ArrayList<Double>();
            }
            if (grudgematchscores != null) {
                for (Object grudgeMatchScore : grudgematchscores) {
                    grudgeMatchScoresList.add((Double) grudgeMatchScore);
                }
            }

            List<Double> tournamentScoresList = null;
            if (tournamentscores != null) {
                tournamentScoresList = new ArrayList<Double>();
            }
            if (tournamentscores != null) {
                for (Object tournamentScore : tournamentscores) {
                    tournamentScoresList.add((Double) tournamentScore);
                }
            }

            List<Integer> toggleRateList = null;
            if (squares != null) {
                toggleRateList = new ArrayList<Integer>();
            }
            // Each square is a Long narrowed to an Integer, in array order.
            if (squares != null) {
                for (Object square : squares) {
                    toggleRateList.add(((Long) square).intValue());
                }
            }

            // A missing seq becomes 0. The status text is mapped by
            // Game.GameStatus.getGameStatusFor.
            return new GameState(gameId,
                    tournamentid,
                    Game.GameStatus.getGameStatusFor(status),
                    gameage,
                    aborteruid,

                    playersList,
                    abortableList,
                    clocksList,
                    drawsList,

                    resultsList,
                    grudgeMatchScoresList,
                    tournamentScoresList,
                    toggleRateList,

                    seq != null ? seq.intValue() : 0,
                    moves
            );
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a GameState", x);
        }
    }

    /**
     * Builds an examine board. The owner is optional and is parsed with parseUser when present.
     * minml and ply become Integer or null, and the Boolean flags pass through as Boolean,
     * possibly null. Any failure becomes HandlerException.
     */
    public static ExamineBoardImpl parseExamineBoard(Object boardMap, SystemUserImpl currentUser) {
        try {
            Map board = (Map) boardMap;
            Long id = (Long) board.get("id");
            String title = (String) board.get("title");
            Boolean isPrivate = (Boolean) board.get("private");
            Boolean presented = (Boolean) board.get("presented");
            Boolean invited = (Boolean) board.get("invited");
            Long minml = (Long) board.get("minml");
            String initpos = (String) board.get("initpos");
            String moves = (String) board.get("moves");
            Long ply = (Long) board.get("ply");
            String squares = (String) board.get("squares");
            String arrows = (String) board.get("arrows");
            String pgn = (String) board.get("pgn");
            Boolean rules = (Boolean) board.get("rules");
            Boolean resetallowed = (Boolean) board.get("resetallowed");
            Boolean flip = (Boolean) board.get("flip");
            Object[] results = (Object[]) board.get("results");
            Long totalmemberscount = (Long) board.get("totalmemberscount");
            Boolean limited = (Boolean) board.get("limited");

            Object owner = board.get("owner");
            UserImpl ownerUser = null;
            if (owner != null) {
                ownerUser = parseUser(owner);
            }

            ExamineBoardImpl rv = new ExamineBoardImpl(id, title, ownerUser, isPrivate, presented,
                    minml != null ? minml.intValue() : null);

            rv.setInvited(invited);
            rv.setInitPos(initpos);
            rv.setMoves(moves);
            rv.setCurrentPly(ply != null ? ply.intValue() : null);
            rv.setSquares(squares);
            rv.setArrows(arrows);
            rv.setPgn(pgn);
            rv.setRulesEnabled(rules);
            rv.setResetAllowedForStudents(resetallowed);
            rv.setFlipped(flip);
            rv.setTotalMembersCount(totalmemberscount);
            rv.setLimited(limited);

            // Results are kept as strings, with null entries left null so positions are preserved.
            // Without a results array, the setter is not called.
            if (results != null) {
                ArrayList<String> resultList = new ArrayList<String>(results.length);
                for (Object o : results) {
                    resultList.add(o != null ? o.toString() : null);
                }
                rv.setResults(resultList);
            }

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse an ExamineBoard", x);
        }
    }

    /**
     * Parses a tournament map. id and status are required and are checked with
     * Assert.assertNotNull before any setter runs; anything that check throws is wrapped in
     * HandlerException like every other failure. Optional fields are set only when present, so
     * absent ones keep TournamentImpl's initial values.
     */
    public static TournamentImpl parseTournament(Object tournamentMap, SystemUserImpl currentUser) {
        try {
            Map tournament = (Map) tournamentMap;
            Long id = (Long) tournament.get("id");
            String name = (String) tournament.get("name");
            Long currentround = (Long) tournament.get("currentround");
            Long minml = (Long) tournament.get("minml");
            Long minplayers = (Long) tournament.get("minplayers");
            Long maxplayers = (Long) tournament.get("maxplayers");
            Long minrating = (Long) tournament.get("minrating");
            Long maxrating = (Long) tournament.get("maxrating");
            Long rounds = (Long) tournament.get("rounds");
            Boolean rated = (Boolean) tournament.get("rated");
            Boolean titled = (Boolean) tournament.get("titled");
            String status = (String) tournament.get("status");
            // The status text is resolved through TournamentStatus.getInstance; its result is what
            // the assertion below checks.
            TournamentStatus tournamentStatus = TournamentStatus.getInstance(status);

            // Server and start times are converted with DateTimeUtils.toDateTime using
            // DEFAULT_PATTERN, and only when their strings are present.
            String servertime = (String) tournament.get("servertime");
            Date serverTime = null;
            if (servertime != null) {
                serverTime = DateTimeUtils.toDateTime(servertime, DateTimeUtils.DEFAULT_PATTERN);
            }

            String starttime = (String) tournament.get("starttime");
            Date startTime = null;
            if (starttime != null) {
                startTime = DateTimeUtils.toDateTime(starttime, DateTimeUtils.DEFAULT_PATTERN);
            }

            Object owner = tournament.get("owner");
            UserImpl ownerUser = null;
            if (owner != null) {
                ownerUser = parseUser(owner);
            }

            // Players here are plain username strings, not user maps, so a non-string entry fails
            // the cast.
            Object[] players = (Object[]) tournament.get("players");
            List<String> playersList = new ArrayList<String>();
            if (players != null && players.length > 0) {
                for (Object player : players) {
                    playersList.add((String) player);
                }
            }

            Map time = (Map) tournament.get("time");
            Long basetime = null;
            if (time != null) {
                basetime = (Long) time.get("basetime");
            }
            Long timeincrement = null;
            if (time != null) {
                timeincrement = (Long) time.get("timeinc");
            }

            Object[] trophyurls = (Object[]) tournament.get("trophyurls");
            List<String> trophyUrlList = new ArrayList<String>();
            if (trophyurls != null && trophyurls.length > 0) {
                for (Object trophyUrl : trophyurls) {
                    trophyUrlList.add((String) trophyUrl);
                }
            }

            TournamentImpl rv = new TournamentImpl();

            Assert.assertNotNull(id);
            Assert.assertNotNull(tournamentStatus);

            rv.setId(id);
            if (name != null) rv.setTitle(name);
            if (ownerUser != null) rv.setOwner(ownerUser);
            rv.setStatus(tournamentStatus);
            rv.setPlayers(playersList);

            if (serverTime != null) rv.setServerTime(serverTime);
            if (startTime != null) rv.setStartTime(startTime);
            // A time map lacking either basetime or timeinc explicitly sets the time config to
            // null, so {basetime: 5} gives null. When the map is absent, the setter is not called
            // at all.
            if (time != null) {
                rv.setTimeConfig(basetime == null || timeincrement == null ? null : new GameTimeConfig(basetime.intValue(), timeincrement.intValue()));
            }
            if (currentround != null) rv.setCurrentRound(currentround.intValue());
            if (minml != null) rv.setRequiredMembershipLevel(minml.intValue());
            if (minplayers != null) rv.setMinPlayers(minplayers.intValue());
            if (maxplayers != null) rv.setMaxPlayers(maxplayers.intValue());
            if (minrating != null) rv.setMinRating(minrating.intValue());
            if (maxrating != null) rv.setMaxRating(maxrating.intValue());
            if (rounds != null) rv.setTotalRounds(rounds.intValue());
            if (titled != null) rv.setTitled(titled);
            if (rated != null) rv.setRated(rated);
            // Trophy URLs are set only when at least one is present.
            if (!trophyUrlList.isEmpty()) rv.setTrophyUrls(trophyUrlList);

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a Tournament/FullTournament", x);
        }
    }

    /**
     * Parses one standing map into a TournamentUserStandingImpl. The user is optional. The scores
     * are narrowed from Double to float and the counts and rating to Integer, with absent values
     * passed as null. tournamentid is required and asserted before construction.
     */
    public static TournamentUserStandingImpl parseTournamentStanding(Object standing) {
        try {
            Map standingMap = (Map) standing;
            Long tournamentid = (Long) standingMap.get("tournamentid");
            Long startplace = (Long) standingMap.get("startplace");
            Long place = (Long) standingMap.get("place");
            Long games = (Long) standingMap.get("games");
            Double score = (Double) standingMap.get("score");
            Double opponentscore = (Double) standingMap.get("opponentscore");
            Long rating = (Long) standingMap.get("rating");

            Object user = standingMap.get("user");
            UserImpl userObject = null;
            if (user != null) {
                userObject = parseUser(user);
            }

            Assert.assertNotNull(tournamentid);

            return new TournamentUserStandingImpl(tournamentid,
                    userObject,
                    startplace != null ? startplace.intValue() : null,
                    place != null ? place.intValue() : null,
                    games != null ? games.intValue() : null,
                    score != null ? score.floatValue() : null,
                    opponentscore != null ? opponentscore.floatValue() : null,
                    rating != null ? rating.intValue() : null);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse TournamentUserStanding", x);
        }
    }

    /**
     * Parses a standings array in order. A null or empty array gives an empty list. One bad entry
     * fails the whole call, with its HandlerException becoming the cause of this one.
     */
    public static List<TournamentUserStandingImpl> parseTournamentStandings(Object standings) {
        try {
            Object[] standingsArray = (Object[]) standings;

            List<TournamentUserStandingImpl> rv = new ArrayList<TournamentUserStandingImpl>();
            if (standingsArray != null && standingsArray.length > 0) {
                for (Object standing : standingsArray) {
                    rv.add(parseTournamentStanding(standing));
                }
            }

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse TournamentUserStandings", x);
        }
    }

    /**
     * Player entries are standing maps parsed with parseTournamentStanding, and results are plain
     * strings. tournamentid and gameid are required, and both are asserted before construction.
     */
    public static TournamentGameImpl parseTournamentGame(Object game) {
        try {
            Map gameMap = (Map) game;
            Long tournamentid = (Long) gameMap.get("tournamentid");
            Long gameid = (Long) gameMap.get("gameid");
            Object[] players = (Object[]) gameMap.get("players");
            List<TournamentUserStandingImpl> standingList = new ArrayList<TournamentUserStandingImpl>(2);
            if (players != null && players.length > 0) {
                for (Object player : players) {
                    standingList.add(parseTournamentStanding(player));
                }
            }

            Object[] results = (Object[]) gameMap.get("results");
            List<String> resultsList = new ArrayList<String>();
            if (results != null && results.length > 0) {
                for (Object result : results) {
                    resultsList.add((String) result);
                }
            }

            Assert.assertNotNull(tournamentid);
            Assert.assertNotNull(gameid);

            return new TournamentGameImpl(tournamentid,
                    gameid,
                    standingList,
                    resultsList);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse TournamentGame", x);
        }
    }

    /**
     * Parses a games array in order, as parseTournamentStandings does for standings. A null or
     * empty array gives an empty list, and one bad game fails the whole call.
     */
    public static List<TournamentGameImpl> parseTournamentGames(Object games, SystemUserImpl currentUser) {
        try {
            Object[] gamesArray = (Object[]) games;

            List<TournamentGameImpl> rv = new ArrayList<TournamentGameImpl>();
            if (gamesArray != null && gamesArray.length > 0) {
                for (Object game : gamesArray) {
                    rv.add(parseTournamentGame(game));
                }
            }

            return rv;
        } catch (Exception x) {
            throw new HandlerException("Unable to parse TournamentGames", x);
        }
    }

    /**
     * Builds a chat room and links it to a game. The link is whatever currentUser.findGameById
     * returns for the id that ChatImpl.roomIdToGameId derives from the room id. The constructor's
     * last two arguments are passed as null.
     */
    public static ChatImpl parseChat(Object expectedChatParamsMap, SystemUserImpl currentUser) {
        try {
            Map chat = (Map) expectedChatParamsMap;
            String id = (String) chat.get("id");
            String name = (String) chat.get("name");
            String welcomeMsg = (String) chat.get("message");
            Boolean onlyMods = (Boolean) chat.get("modonly");
            Long reqML = (Long) chat.get("minml");
            Boolean moderated = (Boolean) chat.get("moderated");
            Boolean monitored = (Boolean) chat.get("monitored");

            GameImpl game = currentUser.findGameById(ChatImpl.roomIdToGameId(id));

            return new ChatImpl(id, name, welcomeMsg, onlyMods, reqML != null ? reqML.intValue() : null, moderated, monitored, currentUser, game, null, null);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse a Room", x);
        }
    }

    /**
     * Parses an admin message. The sender is optional, but the target is required: a missing "to"
     * makes parseUser fail, which ends in HandlerException. messageType appears only in that error
     * text.
     */
    public static AdminMessage parseAdminMessage(Object expectedParamsMap,
                                           LiveChessClient.AdminMessageType messageType) {
        try {
            Map map = (Map) expectedParamsMap;
            Map from = (Map) map.get("from");
            Map to = (Map) map.get("to");
            String reason = (String) map.get("reason");
            String txt = (String) map.get("txt");
            Long period = (Long) map.get("period");

            UserImpl sender = from != null ? parseUser(from) : null;
            UserImpl target = parseUser(to);

            return new AdminMessage(sender, target, reason, txt, period);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse Admin Message: " + messageType, x);
        }
    }

    /**
     * Plain value holder: every field is set once by the constructor and exposed only through
     * getters.
     */
    public static class AdminMessage {
        private UserImpl sender;
        private UserImpl target;
        private String reason;
        private String txt;
        private Long period;

        public AdminMessage(UserImpl sender,
                            UserImpl target,
                            String reason,
                            String txt,
                            Long period) {
            this.sender = sender;
            this.target = target;
            this.reason = reason;
            this.txt = txt;
            this.period = period;
        }

        public UserImpl getSender() {
            return sender;
        }

        public UserImpl getTarget() {
            return target;
        }

        public String getReason() {
            return reason;
        }

        public String getTxt() {
            return txt;
        }

        public Long getPeriod() {
            return period;
        }
    }

    /**
     * Parses a public event. Its users are kept in a LinkedHashMap keyed by username, so the order
     * of first appearance is preserved. A duplicate username keeps the last parsed object at the
     * position first seen, and only the map's values are handed on.
     */
    public static PublicEventImpl parsePublicEvent(Object expectedPublicEventParamsMap,
                                                   SystemUserImpl currentUser) {
        try {
            Map event = (Map) expectedPublicEventParamsMap;
            String type = (String) event.get("type");
            String id = (String) event.get("id");
            String title = (String) event.get("title");
            Object[] users = (Object[]) event.get("users");
            String status = (String) event.get("status");
            String date = (String) event.get("date");
            String servertime = (String) event.get("servertime");

            Map<String, User> userMap = new LinkedHashMap<String, User>();
            if (users != null && users.length > 0) {
                for (Object userObject : users) {
                    UserImpl user = parseUser(userObject);
                    userMap.put(user.getUsername(), user);
                }
            }

            // These are the keys read explicitly above. Every other key of the event is copied
            // with its raw value into extraParams.
            Set<String> basicParamNames = new HashSet<String>();
            basicParamNames.add("type");
            basicParamNames.add("id");
            basicParamNames.add("title");
            basicParamNames.add("users");
            basicParamNames.add("status");
            basicParamNames.add("servertime");
            basicParamNames.add("date");

            // An event with keys type, id and round yields extraParams {round: value}. If no extra
            // key exists, null is passed instead of an empty map.
            Map<String, Object> extraParams = new HashMap<String, Object>();
            for (Object paramName : event.keySet()) {
                if (!basicParamNames.contains(paramName.toString())) {
                    extraParams.put(paramName.toString(), event.get(paramName));
                }
            }

            // The type text is upper-cased and looked up with PublicEventType.valueOf, so "abc" is
            // looked up as "ABC". A missing type throws NullPointerException and an unknown one
            // IllegalArgumentException, both wrapped in HandlerException.
            return new PublicEventImpl(id,
                    PublicEventType.valueOf(type.toUpperCase()),
                    title,
                    userMap.values(),
                    status,
                    servertime,
                    date,
                    !extraParams.isEmpty() ? extraParams : null);
        } catch (Exception x) {
            throw new HandlerException("Unable to parse Public Event", x);
        }
    }
}
