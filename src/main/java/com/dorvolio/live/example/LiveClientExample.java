/*
 * main drives two Player objects through one scripted session. Each Player wraps a
 * LiveChessClientImpl and a dynamic proxy whose every listener call lands in Player.invoke. invoke
 * prints the call, records it in calls and wakes any thread waiting on that Player, so main blocks
 * in await or awaitMoves until the client reports the expected event or WAIT_MS runs out. Both
 * clients share one Jetty HttpClient that main starts first and stops last. Each step waits for a
 * listener call caused by the step before it, so the order of steps in main matters.
 */
package com.dorvolio.live.example;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.Chat;
import com.dorvolio.live.client.ChallengeListener;
import com.dorvolio.live.client.ChatListener;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientTransport;
import com.dorvolio.live.client.ConnectionListener;
import com.dorvolio.live.client.Game;
import com.dorvolio.live.client.GameListener;
import com.dorvolio.live.client.HttpConnectionConfiguration;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.impl.ChallengeImpl;
import com.dorvolio.live.client.impl.LiveChessClientImpl;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.eclipse.jetty.client.HttpClient;

/**
 * The library's example: two users connect to a live server on this machine (alice with her
 * password, bob with his auth key), alice challenges bob, bob accepts, they play a few moves,
 * alice says something in the game chat and bob resigns. Every listener call of each user is
 * printed.
 * <p>
 * Arguments: PORT ALICE PASSWORD BOB [BOBKEY]; the server is the live server stand-in (see the
 * README) or any server speaking the same protocol at http://127.0.0.1:PORT.
 */
public class LiveClientExample {

    /**
     * Time limit in milliseconds for each single await or awaitMoves call, here 15 seconds;
     * reaching it throws IllegalStateException.
     */
    private static final long WAIT_MS = 15000L;

    /** One user: a client and a listener that prints and keeps every call. */
    static class Player implements InvocationHandler {
        final String name;
        final LiveChessClientImpl client;
        final Object listener;
        final List<Object[]> calls = new ArrayList<>();

        Player(String name, String base, HttpClient http) {
            this.name = name;
            client = new LiveChessClientImpl(base + "/auth?u=%s&p=%s",
                    Collections.singletonList(new HttpConnectionConfiguration(ClientTransport.HTTP, base + "/cometd", null, http)));
            client.setSupportedClientFeature(ClientFeature.GenericGameSupport, true);
            client.setSupportedClientFeature(ClientFeature.GenericChatSupport, true);
            // One proxy object implements all four listener interfaces, so the same instance is
            // passed as connection, challenge, game and chat listener.
            listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ConnectionListener.class,
                    ChallengeListener.class, GameListener.class, ChatListener.class}, this);
        }

        void listen() {
            client.subscribeToChallengeEvents((ChallengeListener) listener);
            client.subscribeToGameEvents((GameListener) listener);
            client.subscribeToChatEvents((ChatListener) listener);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // equals and hashCode are answered by identity and toString with the player's name, so
            // these calls are neither printed nor recorded.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            System.out.println(name + " <- " + method.getName() + (args != null ? Arrays.toString(args) : "()"));
            // Accepts any received challenge whose sender is not this player's own user name, on
            // the thread that delivered the call and before the call is recorded.
            if (method.getName().equals("onChallengeReceived") && !name.equals(((Challenge) args[0]).getFrom().getUsername())) {
                client.acceptChallenge((Challenge) args[0], (ChallengeListener) listener);
            }
            // The Player's lock guards calls; notifyAll wakes await and awaitMoves so they check
            // again.
            synchronized (this) {
                calls.add(new Object[] {method.getName(), args});
                notifyAll();
            }
            // Listener methods returning boolean get false; all others get null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }

        /** The arguments of the first call of the method; waits for it. */
        synchronized Object[] await(String method) throws InterruptedException {
            // Scans every recorded call, so a call that came before await began is found at once;
            // a wakeup with nothing new loops back and waits for the time left.
            long end = System.currentTimeMillis() + WAIT_MS;
            while (true) {
                for (Object[] call : calls) {
                    if (call[0].equals(method)) {
                        return (Object[]) call[1];
                    }
                }
                if (System.currentTimeMillis() >= end) {
                    throw new IllegalStateException(name + ": no " + method);
                }
                wait(end - System.currentTimeMillis());
            }
        }

        /** Waits until the game has the number of moves. */
        synchronized void awaitMoves(Game game, int count) throws InterruptedException {
            long end = System.currentTimeMillis() + WAIT_MS;
            // The move count is re-checked only when a listener call of this player wakes the wait
            // or the time left runs out.
            while (game.getMoveCount() < count) {
                if (System.currentTimeMillis() >= end) {
                    throw new IllegalStateException(name + ": move " + count + " missing");
                }
                wait(end - System.currentTimeMillis());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: LiveClientExample PORT ALICE PASSWORD BOB [BOBKEY]");
            System.exit(2);
        }
        // A port that is not a number ends here with NumberFormatException.
        String base = "http://127.0.0.1:" + Integer.parseInt(args[0]);
        HttpClient http = new HttpClient();
        http.start();
        Player alice = new Player(args[1], base, http);
        Player bob = new Player(args[3], base, http);

        alice.client.connect(args[1], args[2], (ConnectionListener) alice.listener, null);
        alice.listen();
        // Bob connects with one credential: the fifth argument when given, else his user name.
        bob.client.connect(args.length > 4 ? args[4] : args[3], (ConnectionListener) bob.listener, null);
        bob.listen();
        alice.await("onConnectionEstablished");
        bob.await("onConnectionEstablished");

        ChallengeImpl challenge = new ChallengeImpl(null, alice.client.getUser());
        challenge.setTo(bob.name);
        challenge.setGameType(GameType.Chess);
        // 3000 and 20 tenths of a second are 5 minutes base and 2 seconds a move; 3000 + 40 * 20 =
        // 3800 is under 9000, so the time class is blitz.
        challenge.setGameTimeConfig(new GameTimeConfig(3000, 20));
        challenge.setColor(PieceColor.WHITE);
        challenge.setRated(false);
        alice.client.sendChallenge(challenge, (ChallengeListener) alice.listener);

        // Each player's Game is the first argument of that player's first onGameReset call.
        Game aliceGame = (Game) alice.await("onGameReset")[0];
        Game bobGame = (Game) bob.await("onGameReset")[0];
        String[] moves = {"e2e4", "e7e5", "g1f3", "b8c6"};
        // Even moves are alice's, who asked for white; after each move the other player's game
        // must reach i + 1 moves, so after g1f3 at i = 2 bob's game must show 3.
        for (int i = 0; i < moves.length; i++) {
            Player mover = i % 2 == 0 ? alice : bob;
            Player other = i % 2 == 0 ? bob : alice;
            mover.client.makeMove(mover == alice ? aliceGame : bobGame, moves[i]);
            other.awaitMoves(other == alice ? aliceGame : bobGame, i + 1);
        }

        Chat chat = (Chat) alice.await("onChatEntered")[0];
        alice.client.sendChatMessage(chat, "Good game so far");
        bob.await("onMessageReceived");

        // Resigning ends the game; both sides must report onGameOver before the moves are printed.
        bob.client.makeResign(bobGame, "I resign");
        alice.await("onGameOver");
        bob.await("onGameOver");
        System.out.println("Moves: " + aliceGame.getMoves());

        alice.client.disconnect(true);
        bob.client.disconnect(true);
        http.stop();
        // System.exit ends the JVM even if threads started by the clients are still running.
        System.exit(0);
    }
}
