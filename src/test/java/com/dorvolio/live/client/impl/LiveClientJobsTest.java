/*
 * Logs players into an in-process LiveServer on port 0 and checks the main jobs of
 * LiveChessClientImpl end to end. Each player is a LivePlayer whose client reports callbacks that
 * await looks up by name, optionally filtered by a predicate on the arguments. Most tests begin
 * with startGame, which logs alice in by password and bob by key, then runs nextGame. In nextGame
 * alice challenges bob as white, bob accepts, and both copies of the new game are awaited. setUp
 * and tearDown give each test a fresh server and close whichever players were made.
 */
package com.dorvolio.live.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChatMember;
import com.dorvolio.live.client.ChatMessage;
import com.dorvolio.live.client.FailureDetails;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserRoleEnum;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.util.Arrays;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.live.LiveServer;

/**
 * The live client's jobs through LiveChessClientImpl against the live server stand-in on a free
 * loopback port: login, challenges, moves, game ends and game chat.
 */
public class LiveClientJobsTest {

    private LiveServer server;
    private LivePlayer alice;
    private LivePlayer bob;

    @Before
    public void setUp() throws Exception {
        // Each string gives a user name and a password; bob's has a third field, the key kb he
        // logs in with below.
        server = new LiveServer(0, "alice:pa", "bob:pb:kb", "carol:pc");
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Either player may be null when a test did not connect it or failed before doing so.
        for (LivePlayer player : new LivePlayer[] {alice, bob}) {
            if (player != null) {
                player.close();
            }
        }
        server.stop();
    }

    /** Connects alice (by password) and bob (by key) and plays alice's challenge to bob. */
    private Game[] startGame() throws Exception {
        alice = LivePlayer.connect(server, "alice", null, "pa");
        bob = LivePlayer.connect(server, "bob", "kb", null);
        // Both logins must finish before any challenge is sent.
        alice.await("onConnectionEstablished");
        bob.await("onConnectionEstablished");
        return nextGame(3000);
    }

    /** Alice's challenge to bob, accepted: alice's and bob's copy of the new game. */
    private Game[] nextGame(int baseTime) throws Exception {
        alice.client.sendChallenge(challenge(baseTime), alice.listener());
        Challenge challenge = (Challenge) bob.await("onChallengeReceived")[0];
        bob.client.acceptChallenge(challenge, bob.listener());
        // Only a fresh game with the requested base time matches, so resets of earlier games in
        // the test, which are over or already have moves, are skipped.
        Predicate<Object[]> newGame = args -> ((Game) args[0]).getGameTimeConfig().getBaseTime() == baseTime
                && ((Game) args[0]).getMoveCount() == 0 && !((Game) args[0]).isGameOver();
        // Index 0 is alice's copy and index 1 is bob's.
        return new Game[] {(Game) alice.await("onGameReset", newGame)[0], (Game) bob.await("onGameReset", newGame)[0]};
    }

    private static Predicate<Object[]> same(Game game) {
        return args -> ((Game) args[0]).getId().equals(game.getId());
    }

    private ChallengeImpl challenge(int baseTime) {
        // The challenge comes from alice's user, goes to bob and asks for white, so alice is white
        // in every game made here.
        ChallengeImpl challenge = new ChallengeImpl(null, alice.client.getUser());
        challenge.setTo("bob");
        challenge.setGameType(GameType.Chess);
        challenge.setGameTimeConfig(new GameTimeConfig(baseTime, 20));
        challenge.setColor(PieceColor.WHITE);
        return challenge;
    }

    @Test
    public void logsInByKeyAndByPasswordAndRefusesAWrongPassword() throws Exception {
        bob = LivePlayer.connect(server, "bob", "kb", null);
        assertEquals("bob", ((User) bob.await("onConnectionEstablished")[0]).getUsername());
        alice = LivePlayer.connect(server, "alice", null, "pa");
        assertEquals("alice", ((User) alice.await("onConnectionEstablished")[0]).getUsername());

        LivePlayer wrong = LivePlayer.connect(server, "carol", null, "wrong");
        // The third argument of onConnectionFailure carries the reason, here a failed password.
        assertSame(FailureDetails.PASSWORD_FAILED, wrong.await("onConnectionFailure")[2]);
        wrong.close();
    }

    @Test
    public void challengeAcceptedStartsTheGameRejectedAndCancelledReachTheChallenger() throws Exception {
        Game[] games = startGame();
        // Both copies name the same game and alice as white.
        assertEquals(games[0].getId(), games[1].getId());
        assertEquals("alice", games[1].getWhitePlayer().getUsername());

        alice.client.sendChallenge(challenge(3000), alice.listener());
        Challenge rejected = (Challenge) bob.await("onChallengeReceived")[0];
        bob.client.rejectChallenge(rejected, bob.listener());
        // Index 1 of onChallengeRejected names the user who turned the challenge down.
        assertEquals("bob", alice.await("onChallengeRejected")[1]);

        alice.client.sendChallenge(challenge(3000), alice.listener());
        // Alice also receives her own challenge; the id test skips any earlier challenge still
        // waiting in her events.
        Challenge own = (Challenge) alice.await("onChallengeReceived", args -> ((Challenge) args[0]).getId() > rejected.getId())[0];
        alice.client.cancelChallenge(own);
        // Cancelling is reported to alice and removes the challenge from bob's list under the same
        // id.
        assertEquals(own.getId(), alice.await("onChallengeCancelled")[0]);
        assertEquals(own.getId(), bob.await("onChallengeRemoved")[0]);
    }

    @Test
    public void movesReachTheOpponentAndAnIllegalMoveIsRefused() throws Exception {
        Game[] games = startGame();
        // Debug events expose the move publishing and republishing checked below.
        alice.client.subscribeToDebugGameEvents(alice.listener());
        alice.client.makeMove(games[0], "e2e4");
        // Arguments 1 and 2 of onMovePublished are the count and the move.
        assertEquals(Arrays.asList(1, "e2e4"), Arrays.asList(alice.await("onMovePublished")).subList(1, 3));
        bob.await("onGameUpdated", args -> ((Game) args[0]).getMoveCount() == 1);
        // the server's state holds the move, so its resending ends; the task has the count from before the move
        assertEquals(Arrays.asList(0, "e2e4"), Arrays.asList(alice.await("onMoveRepublishCancelled")).subList(1, 3));
        bob.client.makeMove(games[1], "e7e5");
        alice.await("onGameUpdated", args -> ((Game) args[0]).getMoveCount() == 2);
        // games[0] is alice's own copy, updated in place with both moves.
        assertEquals(Arrays.asList("e2e4", "e7e5"), games[0].getMoves());
        // Asking for the full state brings a reset with the same two moves.
        alice.client.queryGameState(games[0], true, null);
        alice.await("onGameReset", args -> ((Game) args[0]).getMoveCount() == 2);
        assertTrue(games[1].getClocks().get(0) <= 3020L);
        try {
            // The client refuses e4e6 by throwing, and the game still has two moves afterwards.
            alice.client.makeMove(games[0], "e4e6");
            fail("illegal move sent");
        } catch (IllegalArgumentException expected) {
            assertEquals(2, (int) games[0].getMoveCount());
        }
    }

    @Test
    public void drawResignationAndAbortEndTheGameWithTheirResults() throws Exception {
        Game[] games = startGame();
        alice.client.makeDraw(games[0], null);
        // Bob waits for the offer to show and rejects it, and alice waits until no offer is left
        // before offering again. Bob's own makeDraw then meets her standing offer and ends the
        // game.
        bob.await("onGameUpdated", args -> ((Game) args[0]).getDrawOffers().contains(true));
        bob.client.rejectDraw(games[1], null);
        alice.await("onGameUpdated", args -> !((Game) args[0]).getDrawOffers().contains(true));
        alice.client.makeDraw(games[0], null);
        bob.await("onGameUpdated", args -> ((Game) args[0]).getDrawOffers().contains(true));
        bob.client.makeDraw(games[1], null);
        Game drawn = (Game) alice.await("onGameOver")[0];
        // Both players get DRAW_AGREED.
        assertEquals(Arrays.asList(GameResult.DRAW_AGREED, GameResult.DRAW_AGREED), ((GameImpl) drawn).getResults());

        // Bob resigns his own copy, and the results read WIN then RESIGNED.
        Game second = nextGame(3000)[1];
        bob.client.makeResign(second, null);
        Game resigned = (Game) alice.await("onGameOver", same(second))[0];
        assertEquals(Arrays.asList(GameResult.WIN, GameResult.RESIGNED), ((GameImpl) resigned).getResults());

        Game third = nextGame(3000)[0];
        // An abort by alice gives ABORTED to both players.
        alice.client.abortGame(third, null);
        Game aborted = (Game) bob.await("onGameOver", same(third))[0];
        assertEquals(Arrays.asList(GameResult.ABORTED, GameResult.ABORTED), ((GameImpl) aborted).getResults());
    }

    @Test
    public void anOpponentWhoseClockRunsOutLosesOnTimeWithNoMoveOfTheirs() throws Exception {
        startGame();
        // A second game with a base time of 30 instead of 3000. After alice's one move bob makes
        // none, and the game ends with alice winning on time at one move.
        Game game = nextGame(30)[0];
        alice.client.makeMove(game, "e2e4");
        GameImpl won = (GameImpl) alice.await("onGameOver", same(game))[0];
        assertEquals(Arrays.asList(GameResult.WIN, GameResult.TIMEOUT), won.getResults());
        assertEquals("alice won on time", won.getGameOverMessage());
        assertEquals(1, (int) won.getMoveCount());
    }

    @Test
    public void aChatLineReachesTheOpponent() throws Exception {
        Game game = startGame()[0];
        Chat room = (Chat) alice.await("onChatEntered")[0];
        // The game chat's id is derived from the game id and the player role.
        assertEquals(ChatImpl.gameIdToRoomId(game.getId(), UserRoleEnum.Player), room.getId());
        bob.await("onChatEntered");
        alice.client.sendChatMessage(room, "good luck");
        // Index 1 of onMessageReceived holds the message, sent by alice.
        ChatMessage line = (ChatMessage) bob.await("onMessageReceived")[1];
        assertEquals("good luck", line.getText());
        assertEquals("alice", line.getFrom().getUsername());
        // Bob leaving the room reaches alice with him as the member at index 1.
        bob.client.exitChat(room);
        assertEquals("bob", ((ChatMember) alice.await("onChatExited")[1]).getUsername());
    }
}
