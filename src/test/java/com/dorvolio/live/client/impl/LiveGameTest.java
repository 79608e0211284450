/*
 * Tests GameImpl as ParseUtils builds it from server JSON: the new game, later states applied
 * through update, move checks against the board, and the local clock that runs for the side to
 * move. Each test parses the same game and then feeds states that repeat the shared players
 * fragment. The last test checks that LiveChessClientImpl rejects a move on a client that never
 * connected.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.ClientTransport;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.HttpConnectionConfiguration;
import com.dorvolio.live.client.impl.handlers.ParseUtils;
import com.dorvolio.live.rules.GameResult;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A live game as the server sends it: parsing, later states, move validation and clocks.
 */
public class LiveGameTest {

    /**
     * Every state must repeat this fragment. The order sets the colours: the first entry is read
     * as white and the second as black, as the first test asserts.
     */
    private static final String PLAYERS = "'players':[{'uid':'alice','blitz':1500},{'uid':'bob','blitz':1600}]";

    /** Decodes JSON written with single quotes, as CometD hands server data to the client. */
    static Object json(String text) {
        // Jetty's JSON parser returns Maps for objects and Object arrays for arrays. Swapping the
        // quotes lets test strings skip escaping, so test data must not contain an apostrophe
        // inside a value.
        return JSON.parse(text.replace('\'', '"'));
    }

    /**
     * The logged-in user is also the first, white player. No state is applied yet, so there are no
     * moves.
     */
    private static GameImpl parseGame() {
        return ParseUtils.parseGame(json("{'id':7,'gametype':'chess','rated':true,'time':{'basetime':3000,'timeinc':0},"
                + PLAYERS + "}"), new SystemUserImpl("alice", "pw"));
    }

    @Test
    public void parsesGameAndAppliesLaterStates() {
        GameImpl game = parseGame();
        assertEquals("alice", game.getWhitePlayer().getUsername());
        assertEquals("bob", game.getBlackPlayer().getUsername());
        assertEquals(Integer.valueOf(3000), game.getGameTimeConfig().getBaseTime());
        assertEquals(Arrays.asList(1500, 1600), game.getRatings());
        // Before any state arrives, both clocks equal the basetime of 3000.
        assertEquals(Arrays.asList(3000L, 3000L), game.getClocks());

        // This state has seq 2, a move string that the test expects to yield two moves, clocks and
        // one draw offer. Update copies all of them into the game.
        game.update(ParseUtils.parseGameState(json("{'id':7,'status':'inprogress','seq':2,'moves':'mC0K',"
                + "'clocks':[2950,2990],'draws':[{'uid':'bob'}]," + PLAYERS + "}")), false);
        assertEquals(Arrays.asList("e2e4", "e7e5"), game.getMoves());
        assertEquals(Integer.valueOf(2), game.getMoveCount());
        assertEquals(Arrays.asList(2950L, 2990L), game.getClocks());
        // Draw offers become one flag per player, in player order, so an offer from the second
        // player sets only index 1.
        assertEquals(Arrays.asList(false, true), game.getDrawOffers());
        // After two moves it is white's turn again.
        assertTrue(game.isMoveOf("alice"));
        assertFalse(game.isGameOver());

        // This finished state has no clocks field, and only the results and the status are
        // checked.
        game.update(ParseUtils.parseGameState(json("{'id':7,'status':'finished','seq':2,'moves':'mC0K',"
                + "'results':['3','1'],'draws':[]," + PLAYERS + "}")), false);
        assertEquals(Arrays.asList(GameResult.RESIGNED, GameResult.WIN), game.getResults());
        assertEquals(Game.GameStatus.Finished, game.getGameStatus());
        assertTrue(game.isGameOver());
    }

    @Test
    public void validatesMovesAndRunsTheClockOfTheSideToMove() throws InterruptedException {
        GameImpl game = parseGame();
        game.update(ParseUtils.parseGameState(json("{'id':7,'status':'inprogress','seq':2,'moves':'mC0K',"
                + "'clocks':[2950,2990]," + PLAYERS + "}")), false);
        // Validity is judged on the board after the two moves. A white knight move passes both in
        // coordinate form and in the encoded form. A white pawn push onto the square black now
        // holds fails, and so does the two-character string that opens the move string.
        assertTrue(game.isMoveValid("g1f3"));
        assertTrue(game.isMoveValid("gv"));
        assertFalse(game.isMoveValid("e4e5"));
        assertFalse(game.isMoveValid("mC"));

        // During the wait only the clock of the side to move counts down from the last state's
        // value. 250 ms leaves margin for the strict less-than check.
        Thread.sleep(250);
        List<Long> clocks = game.getActualClocks();
        assertTrue(clocks.get(0) < 2950L);
        assertEquals(Long.valueOf(2990L), clocks.get(1));

        // Reporting a sent move switches the running clock to black at once, with no server state
        // needed, and freezes white's remaining time.
        game.notifyLastMoveSent("gv");
        long white = game.getActualClocks().get(0);
        Thread.sleep(250);
        assertEquals(Long.valueOf(white), game.getActualClocks().get(0));
        assertTrue(game.getActualClocks().get(1) < 2990L);
        assertEquals("g1f3", game.getLastMove());

        // the moves are taken back to 1. e4: the board and the notation follow
        game.update(ParseUtils.parseGameState(json("{'id':7,'status':'inprogress','seq':1,'moves':'mC',"
                + "'clocks':[2950,2990]," + PLAYERS + "}")), false);
        // A state with a lower seq and a shorter move string still replaces the moves. Black's
        // reply becomes legal again, and the SAN text holds only the first move, followed by a
        // space.
        assertTrue(game.isMoveValid("e7e5"));
        assertEquals("e4 ", game.getMovesInSanNotation());
    }

    /**
     * The client gets no auth URL and a CometD address on port 1, and it is never connected. The
     * exception is expected from makeMove itself.
     */
    @Test(expected = IllegalArgumentException.class)
    public void clientRefusesAMoveToItsCaller() {
        LiveChessClientImpl client = new LiveChessClientImpl(null, Collections.singletonList(
                new HttpConnectionConfiguration(ClientTransport.HTTP, "http://127.0.0.1:1/cometd", null, null)));
        client.makeMove(parseGame(), "e2e4");
    }
}
