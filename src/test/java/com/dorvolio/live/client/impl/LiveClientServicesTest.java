/*
 * Covers the remaining LiveChessClient calls by logging users into an in-process LiveServer on
 * port 0 with six accounts, one marked staff, and checking which callbacks each player gets. setUp
 * logs in alice and bob, and connect adds every player to players so tearDown closes each one
 * before stopping the server. The server answers a client's requests in order, so settle sends a
 * user list query and waits for its reply; after that a test can assert with has that an event did
 * not come. play starts a game through a challenge and returns white's copy, and tournament builds
 * an unrated one-round tournament due an hour ahead. Callback arguments are read by position.
 */
package com.dorvolio.live.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.ExamineBoard;
import com.dorvolio.live.client.ExamineBoardMember;
import com.dorvolio.live.client.ExamineRole;
import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.LiveChessClient;
import com.dorvolio.live.client.PaginationInfo;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.PublicEvent;
import com.dorvolio.live.client.SubscriptionId;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentGame;
import com.dorvolio.live.client.TournamentStatus;
import com.dorvolio.live.client.TournamentUserStanding;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.client.UserSettings;
import com.dorvolio.live.client.VoiceRole;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.live.LiveServer;

/**
 * The rest of the live client's calls through LiveChessClientImpl against the live server
 * stand-in on a free loopback port, one test a group of jobs.
 */
@SuppressWarnings("unchecked")
public class LiveClientServicesTest {

    private LiveServer server;
    private final List<LivePlayer> players = new ArrayList<>();
    private LivePlayer alice;
    private LivePlayer bob;

    @Before
    public void setUp() throws Exception {
        // Only alice's account has the fourth field, staff. She is the user who later adjusts
        // clocks, moderates chats and sends admin and announce messages.
        server = new LiveServer(0, "alice:pa::staff", "bob:pb", "carol:pc", "dave:pd", "erin:pe", "frank:pf");
        server.start();
        alice = connect("alice");
        bob = connect("bob");
    }

    @After
    public void tearDown() throws Exception {
        for (LivePlayer player : players) {
            player.close();
        }
        server.stop();
    }

    private LivePlayer connect(String name) throws Exception {
        // No key or password is given. The wait below means every player handed back is already
        // logged in.
        LivePlayer player = LivePlayer.connect(server, name, null, null);
        players.add(player);
        player.await("onConnectionEstablished");
        return player;
    }

    /** Waits until the server has done the player's requests so far: it answers them in order. */
    private static void settle(LivePlayer player) throws Exception {
        // Querying the player's own name is just a request whose reply proves the earlier requests
        // were handled.
        player.client.queryUserList(player.name, player.listener());
        player.await("onQueriedUserListReceived");
    }

    /** A game of white against black from a challenge; white's copy of it. */
    private static Game play(LivePlayer white, LivePlayer black) throws Exception {
        ChallengeImpl challenge = new ChallengeImpl(null, white.client.getUser());
        challenge.setTo(black.name);
        challenge.setGameType(GameType.Chess);
        challenge.setGameTimeConfig(new GameTimeConfig(1800, 0));
        challenge.setColor(PieceColor.WHITE);
        white.client.sendChallenge(challenge, white.listener());
        // The filter takes the challenge from white and passes over other challenges black may
        // have received.
        black.client.acceptChallenge((Challenge) black.await("onChallengeReceived",
                args -> ((Challenge) args[0]).getFrom().getUsername().equals(white.name))[0], black.listener());
        // Black's reset is taken first, then white's copy is returned.
        black.await("onGameReset");
        return (Game) white.await("onGameReset")[0];
    }

    private static TournamentImpl tournament(String title, int players) {
        TournamentImpl tournament = new TournamentImpl();
        tournament.setTitle(title);
        // Adding 3600000 ms puts the start one hour after now.
        tournament.setStartTime(new Date(System.currentTimeMillis() + 3600000L));
        tournament.setTimeConfig(new GameTimeConfig(1800, 0));
        tournament.setRequiredMembershipLevel(0);
        tournament.setMaxPlayers(players);
        tournament.setTotalRounds(1);
        tournament.setRated(false);
        return tournament;
    }

    private static List<String> names(Collection<?> users) {
        List<String> names = new ArrayList<>();
        for (Object user : users) {
            names.add(((User) user).getUsername());
        }
        return names;
    }

    @Test
    public void listsShowTheUsersSeeksGamesAndEventsAsTheyCome() throws Exception {
        alice.client.queryUserList("b", alice.listener());
        // The prefix b matches only bob among the two users logged in.
        assertEquals(Arrays.asList("bob"), names((List<?>) alice.await("onQueriedUserListReceived")[1]));
        // The subscription id is kept for unsubscribing below; until then, carol's login is pushed
        // to alice as an added item.
        SubscriptionId users = alice.client.subscribeToUserList(LiveChessClient.UserListOrderBy.Username, 1, alice.listener());
        assertEquals(Arrays.asList("alice", "bob"), names((Collection<?>) alice.await("onUserListReceived")[1]));
        alice.client.requestPaginationInfo("b");
        assertEquals(2, (int) ((PaginationInfo) alice.await("onPaginationInfoReceived")[1]).getItemsCount());
        connect("carol");
        assertEquals("carol", ((User) alice.await("onUserItemAdded")[1]).getUsername());
        alice.client.unsubscribeFromUserList(users);
        // Settling before and after dave logs in ensures any added item for him would already have
        // arrived, so has can prove none did.
        settle(alice);
        connect("dave");
        settle(alice);
        assertFalse(alice.has("onUserItemAdded"));

        alice.client.subscribeToSeekList(LiveChessClient.SeekListOrderBy.Default, 1, alice.listener());
        alice.client.subscribeToGameList(LiveChessClient.GameListOrderBy.Default, 1, alice.listener());
        alice.client.subscribeToPublicEventList(LiveChessClient.PublicEventListOrderBy.Default, 1, alice.listener());
        // Both lists start empty; the filter takes the onGameListReceived call that has three
        // arguments.
        assertEquals(0, ((Collection<?>) alice.await("onSeekListReceived")[1]).size());
        assertEquals(0, ((Collection<?>) alice.await("onGameListReceived", args -> args.length == 3)[1]).size());
        alice.await("onPublicEventListReceived");

        // With no recipient set, bob's challenge is a seek and shows on alice's seek list.
        ChallengeImpl seek = new ChallengeImpl(null, bob.client.getUser());
        seek.setGameType(GameType.Chess);
        seek.setGameTimeConfig(new GameTimeConfig(1800, 0));
        bob.client.sendChallenge(seek, bob.listener());
        Challenge added = (Challenge) alice.await("onSeekItemAdded")[1];
        assertEquals("bob", added.getFrom().getUsername());
        alice.client.acceptChallenge(added, alice.listener());
        // Accepting the seek removes it from the list under its id and adds the new game between
        // alice and bob.
        assertEquals(added.getId(), alice.await("onSeekItemRemoved")[1]);
        Game game = (Game) alice.await("onGameItemAdded")[1];
        assertTrue(game.isPlayer("alice") && game.isPlayer("bob"));

        // A tournament scheduled by bob appears on the public event list with its title.
        bob.client.scheduleTournament(tournament("Evening blitz", 4), bob.listener());
        assertEquals("Evening blitz", ((PublicEvent) alice.await("onPublicEventItemAdded")[1]).getTitle());
    }

    @Test
    public void gamesAreWatchedListedAtTheTopArchivedClockedAndAnalysed() throws Exception {
        Game game = play(alice, bob);
        LivePlayer carol = connect("carol");
        // Watching alice yields her running game with bob.
        carol.client.observe("alice", carol.listener(), carol.listener());
        assertEquals(game.getId(), ((Game) carol.await("onGameReset")[0]).getId());
        Chat observers = carol.client.enterChat(game, UserRoleEnum.Observer, carol.listener());
        // The observer chat is entered under the id that enterChat returned.
        carol.await("onChatEntered", args -> ((Chat) args[0]).getId().equals(observers.getId()));
        carol.client.queryForTopGames(GameRatingClass.Blitz, carol.listener());
        // The one running game heads the blitz list.
        assertEquals(game.getId(), ((List<Game>) carol.await("onTopGameListReceived")[0]).get(0).getId());
        LivePlayer dave = connect("dave");
        dave.client.observeTopGame(GameRatingClass.Blitz, dave.listener());
        assertEquals(game.getId(), ((Game) dave.await("onGameReset")[0]).getId());
        LivePlayer erin = connect("erin");
        // Erin becomes bob's friend before calling observeTopGame with no rating class, and that
        // call also yields this game.
        bob.client.subscribeToFriendStatusEvents(bob.listener());
        erin.client.requestFriend(new UserImpl("bob"), erin.listener());
        bob.await("onFriendRequested");
        bob.client.acceptFriendRequest(new UserImpl("erin"), bob.listener());
        erin.await("onFriendRequestAccepted");
        erin.client.observeTopGame(erin.listener());
        assertEquals(game.getId(), ((Game) erin.await("onGameReset")[0]).getId());

        // Carol, as an observer, sees the adjustment with the user at index 1 and the amount at
        // index 4.
        alice.client.adjustClocks(game.getId(), "bob", 1000, null);
        Object[] adjusted = carol.await("onGameClockAdjusted");
        assertEquals("bob", ((User) adjusted[1]).getUsername());
        assertEquals(1000, adjusted[4]);
        alice.client.requestGameComputerAnalysis(game.getId());
        // The flag at index 1 is false while the game runs and true once it has ended.
        assertEquals(false, alice.await("onGameComputerAnalysisRequested")[1]);

        // After carol stops watching, settling on both sides of bob's resignation ensures any
        // update to her would have arrived in time for has to see it.
        carol.client.unobserveGame(game.getId());
        settle(carol);
        bob.client.makeResign(game, null);
        alice.await("onGameOver");
        settle(carol);
        assertFalse(carol.has("onGameUpdated"));
        alice.client.requestGameComputerAnalysis(game.getId());
        assertEquals(true, alice.await("onGameComputerAnalysisRequested")[1]);
        // Bob's archive names bob at index 0 and lists the finished game first.
        carol.client.queryGameArchive("bob");
        Object[] archive = carol.await("onGameArchiveReceived");
        assertEquals("bob", ((User) archive[0]).getUsername());
        assertEquals(game.getId(), ((List<Game>) archive[1]).get(0).getId());
        LivePlayer frank = connect("frank");
        // A finished game can still be observed by id; its reset reports it over, and a state
        // query by id brings another reset.
        frank.client.observeGame(game.getId(), frank.listener());
        assertTrue(((Game) frank.await("onGameReset")[0]).isGameOver());
        frank.client.queryGameState(game.getId(), true, null);
        assertEquals(game.getId(), ((Game) frank.await("onGameReset")[0]).getId());
    }

    @Test
    public void followsFriendsAndBlocksChangeWhatUsersGet() throws Exception {
        // Three listeners are passed. The confirmation carries bob and true, and the followed list
        // then holds only bob.
        alice.client.follow("bob", alice.listener(), alice.listener(), alice.listener());
        assertEquals(Arrays.asList("bob", true), Arrays.asList(alice.await("onFollowConfirmed")));
        assertEquals(Arrays.asList("bob"), names((List<?>) alice.await("onFollowedUserListReceived")[0]));
        LivePlayer carol = connect("carol");
        Game followed = play(carol, bob);
        // A game bob starts with carol reaches alice through the follow.
        assertEquals(followed.getId(), ((Game) alice.await("onGameReset")[0]).getId());
        alice.client.unfollow("bob", alice.listener());
        // Unfollowing is confirmed with the same pair.
        assertEquals(Arrays.asList("bob", true), Arrays.asList(alice.await("onUnfollowConfirmed")));

        // Both sides subscribe first so the request and the acceptance are delivered.
        alice.client.subscribeToFriendStatusEvents(alice.listener());
        bob.client.subscribeToFriendStatusEvents(bob.listener());
        bob.client.requestFriend(new UserImpl("alice"), bob.listener());
        assertEquals("bob", ((User) alice.await("onFriendRequested")[0]).getUsername());
        alice.client.acceptFriendRequest(new UserImpl("bob"), alice.listener());
        assertEquals("alice", ((User) bob.await("onFriendRequestAccepted")[0]).getUsername());
        alice.client.queryFriendList(alice.listener());
        // After acceptance bob is alice's only friend.
        assertEquals(Arrays.asList("bob"), names((List<?>) alice.await("onFriendListReceived")[0]));
        carol.client.subscribeToFriendStatusEvents(carol.listener());
        // Carol subscribes before asking so the decline reaches her, naming alice.
        carol.client.requestFriend(new UserImpl("alice"), carol.listener());
        alice.await("onFriendRequested", args -> ((User) args[0]).getUsername().equals("carol"));
        alice.client.declineFriendRequest(new UserImpl("carol"), alice.listener());
        assertEquals("alice", ((User) carol.await("onFriendRequestDeclined")[0]).getUsername());
        // Bob logging off reaches alice, his friend, as the status Offline.
        bob.client.disconnect(true);
        User offline = (User) alice.await("onFriendStatusReceived")[0];
        assertEquals(Arrays.asList("bob", User.Status.Offline), Arrays.asList(offline.getUsername(), offline.getStatus()));
        alice.client.deleteFriend(new UserImpl("bob"), alice.listener());
        // Index 1 of onFriendDeleted names the removed friend.
        assertEquals("bob", ((User) alice.await("onFriendDeleted")[1]).getUsername());

        // Settling puts the block in force before carol's challenge, which is then removed instead
        // of delivered.
        alice.client.blockUser(new UserImpl("carol"));
        settle(alice);
        ChallengeImpl challenge = new ChallengeImpl(null, carol.client.getUser());
        challenge.setTo("alice");
        challenge.setGameType(GameType.Chess);
        challenge.setGameTimeConfig(new GameTimeConfig(1800, 0));
        carol.client.sendChallenge(challenge, carol.listener());
        carol.await("onChallengeRemoved");
        alice.client.unblockUser(new UserImpl("carol"));
        settle(alice);
        // The same challenge object is sent again once the block is lifted, and this time it
        // reaches alice.
        carol.client.sendChallenge(challenge, carol.listener());
        assertEquals("carol", ((Challenge) alice.await("onChallengeReceived")[0]).getFrom().getUsername());
    }

    @Test
    public void publicAndPrivateChatsCarryRemoveAndCloseLines() throws Exception {
        // The public chat list arrives without a request after login; its first entry serves as
        // the lobby.
        Chat lobby = (Chat) ((List<?>) alice.await("onPublicChatListReceived")[0]).get(0);
        alice.client.enterChat(lobby, alice.listener());
        alice.await("onChatEntered", args -> ((Chat) args[0]).getId().equals(lobby.getId()));
        alice.client.requestPublicChatInfo();
        // Counts are keyed by chat id, and alice is the lobby's one member.
        assertEquals(1, (int) ((Map<String, Integer>) alice.await("onPublicChatInfoReceived")[0]).get(lobby.getId()));
        alice.client.requestVoiceKey(lobby, VoiceRole.Speaker);
        // Index 1 of onVoiceKeyReceived repeats the requested role.
        assertEquals(VoiceRole.Speaker, alice.await("onVoiceKeyReceived")[1]);

        // A null room is passed; the room bob is invited to is then reused for each later
        // invitation.
        alice.client.inviteToPrivateChat(null, "bob");
        Chat room = (Chat) bob.await("onInvitedToPrivateChat")[0];
        // Rejecting, cancelling and accepting are each reported with the other user at index 1.
        bob.client.rejectPrivateChatInvitation(room, "alice");
        assertEquals("bob", ((User) alice.await("onPrivateChatInvitationRejected")[1]).getUsername());
        alice.client.inviteToPrivateChat(room, "bob");
        bob.await("onInvitedToPrivateChat");
        alice.client.cancelPrivateChatInvitation(room, "bob");
        assertEquals("alice", ((User) bob.await("onPrivateChatInvitationCancelled")[1]).getUsername());
        alice.client.inviteToPrivateChat(room, "bob");
        // Bob accepts the room taken from the newest invitation.
        bob.client.acceptPrivateChatInvitation((Chat) bob.await("onInvitedToPrivateChat")[0], "alice");
        assertEquals("bob", ((User) alice.await("onPrivateChatInvitationAccepted")[1]).getUsername());
        // The filter waits for bob's own entry into the room.
        bob.await("onChatEntered", args -> ((ChatMember) args[1]).getUsername().equals("bob"));

        bob.client.sendChatMessage(room, "hello");
        ChatMessage hello = (ChatMessage) alice.await("onMessageReceived")[1];
        bob.client.removeChatMessage(room, hello.getId());
        // Index 2 of onMessageRemoved is the removed message's id.
        assertEquals(hello.getId(), alice.await("onMessageRemoved")[2]);
        bob.client.sendChatMessage(room, "again");
        alice.await("onMessageReceived");
        // Clearing bob's lines is reported to bob with him at index 2.
        alice.client.removeUserChatMessages(room, new UserImpl("bob"));
        assertEquals("bob", ((User) bob.await("onUserMessagesRemoved")[2]).getUsername());
        alice.client.disableChat(room);
        // Disabling the chat and removing bob are both reported to bob with alice as the actor.
        assertEquals("alice", ((ChatMember) bob.await("onChatDisabled")[1]).getUsername());
        alice.client.removeFromPrivateChat(room, "bob");
        assertEquals("alice", ((User) bob.await("onRemovedFromPrivateChat")[1]).getUsername());
    }

    @Test
    public void examineBoardsAreSetUpSharedAndModerated() throws Exception {
        LivePlayer carol = connect("carol");
        // All three players get examine board events.
        for (LivePlayer player : players) {
            player.client.subscribeToExamineBoardEvents(player.listener());
        }
        // Bob watches the board list, where alice's new board appears by title.
        bob.client.subscribeToExamineBoardList(LiveChessClient.ExamineBoardListOrderBy.Default, 1, bob.listener());
        bob.await("onExamineBoardListReceived");
        alice.client.startExamineBoard("Study", false, false, 0, alice.listener());
        ExamineBoard board = (ExamineBoard) alice.await("onExamineBoardStarted")[0];
        alice.await("onFullExamineBoardReceived");
        assertEquals("Study", ((ExamineBoard) bob.await("onExamineBoardItemAdded")[1]).getTitle());
        alice.client.makeMovesOnExamineBoard(board, "mC", 1);
        // Each change is awaited until the state shows the value just sent, and the last state
        // awaited must still hold all four values.
        alice.await("onExamineBoardStateUpdated", args -> "mC".equals(((ExamineBoard) args[0]).getMoves()));
        alice.client.setupExamineBoardSquares(board, "mCm", null);
        alice.await("onExamineBoardStateUpdated", args -> "mC".equals(((ExamineBoard) args[0]).getSquares()));
        alice.client.setupExamineBoardArrows(board, "mC", null);
        alice.await("onExamineBoardStateUpdated", args -> "mC".equals(((ExamineBoard) args[0]).getArrows()));
        alice.client.setupExamineBoard(board, "Open study", null, null, null, null, true, null, null, null);
        ExamineBoard state = (ExamineBoard) alice.await("onExamineBoardStateUpdated", args -> "Open study".equals(((ExamineBoard) args[0]).getTitle()))[0];
        assertEquals(Arrays.asList("mC", 1, "mC", "mC"), Arrays.asList(state.getMoves(), state.getCurrentPly(), state.getSquares(), state.getArrows()));

        alice.client.inviteUserToExamineBoard(board, "bob");
        // Bob accepts the board from his invitation and receives the full board with alice's
        // moves.
        bob.client.acceptInvitationToExamineBoard((ExamineBoard) bob.await("onInvitedToExamineBoard")[0]);
        assertEquals("bob", ((User) alice.await("onInvitationToExamineBoardAccepted")[1]).getUsername());
        assertEquals("mC", ((ExamineBoard) bob.await("onFullExamineBoardReceived")[0]).getMoves());
        // bob's status comes once he accepts and once he enters the board, the student's last
        alice.await("onExamineMemberStatusUpdated");
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).getRole() == ExamineRole.Student);
        // Mute and unmute are done both for the one member and for groups by flags, and each step
        // is awaited until bob's muted flag flips.
        alice.client.muteExamineBoardMember(board, "bob");
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).isMuted());
        alice.client.unmuteExamineBoardMembers(board, true, true, null);
        alice.await("onExamineMemberStatusUpdated", args -> !((ExamineBoardMember) args[1]).isMuted());
        alice.client.muteExamineBoardMembers(board, true, false, null);
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).isMuted());
        alice.client.unmuteExamineBoardMember(board, "bob");
        alice.await("onExamineMemberStatusUpdated", args -> !((ExamineBoardMember) args[1]).isMuted());
        // Granting Observer and then kicking show up as bob's role changing to Observer and then
        // to null.
        alice.client.grantExamineBoardRole(board, "bob", ExamineRole.Observer);
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).getRole() == ExamineRole.Observer);
        alice.client.kickExamineBoardMember(board, "bob");
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).getRole() == null);

        alice.client.inviteUserToExamineBoard(board, "carol");
        carol.await("onInvitedToExamineBoard");
        // Cancelling an invitation reaches carol under the board id. A second invitation is
        // rejected and reported to alice with carol at index 1.
        alice.client.cancelUserInvitationToExamineBoard(board, "carol");
        assertEquals(board.getId(), carol.await("onInvitationToExamineBoardCancelled")[0]);
        alice.client.inviteUserToExamineBoard(board, "carol");
        carol.client.rejectInvitationToExamineBoard((ExamineBoard) carol.await("onInvitedToExamineBoard")[0]);
        assertEquals("carol", ((User) alice.await("onInvitationToExamineBoardRejected")[1]).getUsername());
        // Observing by id sends the full board. The state query by id returns the current title,
        // and the query on the board object brings another full board.
        carol.client.observeExamineBoard(board.getId(), carol.listener());
        carol.await("onFullExamineBoardReceived");
        carol.client.queryExamineBoardState(board.getId(), null, true);
        assertEquals("Open study", ((ExamineBoard) carol.await("onExamineBoardStateUpdated")[0]).getTitle());
        carol.client.queryExamineBoardState(board, true, null);
        carol.await("onFullExamineBoardReceived");
        carol.client.exitExamineBoard(board.getId());
        // Carol leaving shows up as her status with a null role.
        alice.await("onExamineMemberStatusUpdated", args -> ((ExamineBoardMember) args[1]).getUser().getUsername().equals("carol")
                && ((ExamineBoardMember) args[1]).getRole() == null);

        Game game = play(alice, bob);
        alice.client.makeMove(game, "e2e4");
        bob.await("onGameUpdated", args -> ((Game) args[0]).getMoveCount() == 1);
        // A board started from bob's game after its one move is expected to hold the moves value
        // mC.
        bob.client.startExamineBoard(game.getId(), false, bob.listener());
        assertEquals("mC", ((ExamineBoard) bob.await("onExamineBoardStarted")[0]).getMoves());
    }

    @Test
    public void tournamentsAreScheduledJoinedAndPlayedInRounds() throws Exception {
        LivePlayer carol = connect("carol");
        // All three players get tournament events.
        for (LivePlayer player : players) {
            player.client.subscribeToTournamentEvents(player.listener());
        }
        // The spare tournament is scheduled with explicit values and its id taken from
        // onTournamentReceived. Scheduling and cancelling both report id, title and true as their
        // first three arguments.
        alice.client.scheduleTournament("Spare", new Date(System.currentTimeMillis() + 3600000L), new GameTimeConfig(1800, 0),
                false, 0, null, 4, null, null, alice.listener());
        Long spare = ((Tournament) alice.await("onTournamentReceived")[0]).getId();
        assertEquals(Arrays.asList(spare, "Spare", true), Arrays.asList(alice.await("onTournamentScheduled")).subList(0, 3));
        alice.client.cancelTournament(spare);
        assertEquals(Arrays.asList(spare, "Spare", true), Arrays.asList(alice.await("onTournamentCancelled")).subList(0, 3));

        // Club takes three players over two rounds.
        TournamentImpl club = tournament("Club", 3);
        club.setTotalRounds(2);
        alice.client.scheduleTournament(club, alice.listener());
        // Bob learns the id from the tournament received with the title Club.
        Long id = ((Tournament) bob.await("onTournamentReceived", args -> "Club".equals(((Tournament) args[0]).getTitle()))[0]).getId();
        bob.client.joinTournament(id);
        // Index 2 of onTournamentJoined and onTournamentWithdrawn is true on success.
        assertEquals(true, bob.await("onTournamentJoined")[2]);
        carol.client.joinTournament(id);
        carol.await("onTournamentJoined");
        carol.client.withdrawFromTournament(id);
        assertEquals(true, carol.await("onTournamentWithdrawn")[2]);
        carol.client.joinTournament(id);
        carol.await("onTournamentJoined");
        carol.client.enterTournament(id, carol.listener());
        // Entering shows carol the players bob and carol, in that order.
        carol.await("onFullTournamentReceived", args -> ((Tournament) args[0]).getPlayers().equals(Arrays.asList("bob", "carol")));

        // Alice joins third and gets a bye with the arguments id and 1, while bob meets carol in
        // the first game.
        alice.client.joinTournament(id);
        assertEquals(Arrays.asList(id, 1), Arrays.asList(alice.await("onTournamentBye")));
        TournamentGame first = (TournamentGame) alice.await("onTournamentGameReceived")[0];
        assertEquals(Arrays.asList("bob", "carol"), Arrays.asList(first.getPlayers().get(0).getUser().getUsername(),
                first.getPlayers().get(1).getUser().getUsername()));
        // Carol resigns; alice then meets bob, who has black, in the second game and resigns too.
        carol.client.makeResign((Game) carol.await("onGameReset")[0], null);
        Game second = (Game) alice.await("onGameReset")[0];
        assertEquals("bob", second.getBlackPlayer().getUsername());
        alice.client.makeResign(second, null);
        Tournament done = (Tournament) alice.await("onTournamentStateChanged",
                args -> ((Tournament) args[0]).getStatus() == TournamentStatus.Finished)[0];
        TournamentUserStanding winner = done.getStandings().get(0);
        // Bob has won both games by resignation, giving place 1 and score 2.0.
        assertEquals(Arrays.asList("bob", 1, 2.0f), Arrays.asList(winner.getUser().getUsername(), winner.getPlace(), winner.getScore()));
        // toString begins with the class name and the tournament id.
        assertTrue(winner.toString().startsWith("TournamentUserStandingImpl{tournamentId=" + id + ", "));

        LivePlayer dave = connect("dave");
        // A player who logs in later sees the finished tournament and its three standings.
        dave.client.observeTournament(id, dave.listener());
        assertEquals(TournamentStatus.Finished, ((Tournament) dave.await("onFullTournamentReceived")[0]).getStatus());
        dave.client.queryTournamentState(id);
        assertEquals(3, ((Tournament) dave.await("onTournamentStateChanged")[0]).getStandings().size());
    }

    @Test
    public void matchesPairsSettingsPingsModerationAndAnnouncementsReachTheirListeners() throws Exception {
        // The match is confirmed to alice with its id at index 0, and bob's game with that id has
        // alice as black.
        alice.client.sendMatch("bob", "alice", GameType.Chess, new GameTimeConfig(600, 0), false, alice.listener());
        Long matched = (Long) alice.await("onMatchReceived")[0];
        Game match = (Game) bob.await("onGameReset", args -> ((Game) args[0]).getId().equals(matched))[0];
        assertEquals("alice", match.getBlackPlayer().getUsername());
        // a move made while alice's network is down reaches her once she is reconnected
        alice.client.disconnectAbnormally(2000L, false);
        bob.client.makeMove(match, "e2e4");
        alice.await("onConnectionLost");
        alice.await("onConnectionRestored");
        alice.await("onGameUpdated", args -> ((Game) args[0]).getMoveCount() == 1);

        for (LivePlayer player : players) {
            // Every player listens for bughouse, admin and announce events before the requests
            // below.
            player.client.subscribeToBughouseEvents(player.listener());
            player.client.subscribeToAdminEvents(player.listener());
            player.client.subscribeToAnnounces(player.listener());
        }
        // Each pair request, cancel, accept and decline reaches the other user; bob's accept and
        // decline come after alice has cancelled.
        alice.client.requestBughousePair("bob", alice.listener());
        assertEquals("alice", ((User) bob.await("onBughousePairRequested")[0]).getUsername());
        alice.client.cancelBughousePairRequest("bob", alice.listener());
        bob.await("onBughousePairRequestCanceled");
        bob.client.acceptBughousePairRequest("alice", bob.listener());
        assertEquals("bob", ((User) alice.await("onBughousePairRequestAccepted")[0]).getUsername());
        bob.client.declineBughousePairRequest("alice", bob.listener());
        alice.await("onBughousePairRequestDeclined");

        UserSettingsImpl settings = new UserSettingsImpl("alice");
        settings.setBoardSize(7);
        alice.client.saveSettings(settings);
        alice.client.notifyOnIdle(60000L);
        alice.client.sendErrorMessage("a client error");
        alice.client.setHotConfigProperty("motd", "hello");
        // Settling ensures the settings and idle notice have reached the server before alice logs
        // in a second time.
        settle(alice);
        LivePlayer again = LivePlayer.connect(server, "alice", null, null);
        players.add(again);
        // The new login gets the saved board size 7 at index 1, and alice's first client is told
        // another client entered.
        assertEquals(7, (int) ((UserSettings) again.await("onConnectionEstablished")[1]).getBoardSize());
        alice.await("onOtherClientEntered");
        bob.client.queryUserList("alice", bob.listener());
        // After notifyOnIdle, bob sees alice's status as Idle.
        assertEquals(User.Status.Idle, ((User) ((List<?>) bob.await("onQueriedUserListReceived")[1]).get(0)).getStatus());
        bob.client.queryLagInfo("alice");
        assertEquals("alice", ((User) bob.await("onLagInfoReceived")[0]).getUsername());
        bob.client.pingCometd(bob.listener());
        bob.await("onCometdPinged");
        // The HTTP ping targets the /ping path on the server's own port.
        bob.client.pingHttp("127.0.0.1", server.getPort(), "/ping", "http://127.0.0.1:" + server.getPort() + "/ping", bob.listener());
        bob.await("onHttpPinged");

        LivePlayer carol = connect("carol");
        alice.client.sendAdminMessage(LiveChessClient.AdminMessageType.Warn, "bob", "mind your language", null);
        // The warning names alice as sender, bob as target and Warn as the type.
        Object[] warning = bob.await("onAdminMessageReceived");
        assertEquals(Arrays.asList("alice", "bob", LiveChessClient.AdminMessageType.Warn), Arrays.asList(
                ((User) warning[0]).getUsername(), ((User) warning[1]).getUsername(), warning[2]));
        alice.client.sendAdminMessage(LiveChessClient.AdminMessageType.Mute, "bob", "quiet", 60L);
        bob.await("onAdminMessageReceived");
        // The ban kicks carol, and a fresh login as carol fails with AUTH_KEY_FAILED and leaves
        // that client invalid.
        alice.client.sendAdminMessage(LiveChessClient.AdminMessageType.Ban, "carol", "gone", 3600L);
        carol.await("onKicked");
        LivePlayer banned = LivePlayer.connect(server, "carol", null, null);
        players.add(banned);
        assertEquals(FailureDetails.AUTH_KEY_FAILED, banned.await("onConnectionFailure")[2]);
        assertTrue(banned.client.isInvalid());

        alice.client.sendAnnounceMessage("Simul at eight");
        // Index 3 of onAnnounceMessageReceived holds the text, and the shutdown alert's text must
        // contain 5.
        assertEquals("Simul at eight", bob.await("onAnnounceMessageReceived")[3]);
        alice.client.sendServerShutdownAlert(5);
        assertTrue(((String) bob.await("onAnnounceMessageReceived")[3]).contains("5"));
        alice.client.enableMaintenance(true);
        // Enabling maintenance is announced with the type Announce at index 1.
        assertEquals(AnnounceListener.AnnounceType.Announce, bob.await("onAnnounceMessageReceived")[1]);
    }
}
