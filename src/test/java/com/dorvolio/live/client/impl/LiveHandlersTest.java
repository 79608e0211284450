/*
 * Checks the channel handlers that turn server event batches into listener calls on a
 * SystemUserImpl. Each test registers a proxy listener that records the arguments of its latest
 * call under the method name. It then passes a decoded batch and a channel name to handleMessage
 * and inspects what was recorded. A batch is an array of events, each an array of event name, id
 * string and data map. The tournament and examine tests also require incoming state to merge into
 * the object already registered as entered, not to arrive as a new object.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.AnnounceListener;
import com.dorvolio.live.client.ExamineBoardListener;
import com.dorvolio.live.client.Tournament;
import com.dorvolio.live.client.TournamentListener;
import com.dorvolio.live.client.TournamentStatus;
import com.dorvolio.live.client.User;
import com.dorvolio.live.client.UserInfoListener;
import com.dorvolio.live.client.impl.handlers.AnnounceChannelHandler;
import com.dorvolio.live.client.impl.handlers.ExamineChannelHandler;
import com.dorvolio.live.client.impl.handlers.ServiceUserChannelHandler;
import com.dorvolio.live.client.impl.handlers.TournamentChannelHandler;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.dorvolio.live.client.impl.LiveGameTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Server events on the channels, as the handlers turn them into listener calls.
 */
public class LiveHandlersTest {

    /**
     * JUnit makes a new instance for each test method, so this user and its listeners never carry
     * over between tests.
     */
    private final SystemUserImpl user = new SystemUserImpl("alice", "pw");
    /** The arguments of the last call of each listener method. */
    private final Map<String, Object[]> calls = new HashMap<String, Object[]>();

    /**
     * Calls are keyed by method name only, so overloads share one entry and a later call
     * overwrites earlier arguments. Boolean methods answer true and all others null, so this suits
     * interfaces whose methods return void, boolean or an object.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.put(method.getName(), args);
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
    }

    @Test
    public void resetListenersAlsoDropsTheUserInfoListener() {
        user.setUserInfoListener(listener(UserInfoListener.class));
        Object userList = json("[['UserList','1',{'pattern':'b','users':[{'uid':'bob'}]}]]");
        new ServiceUserChannelHandler().handleMessage("/service/user", user, userList);
        // Removing the entry means the second check sees only calls made after the reset.
        assertNotNull(calls.remove("onQueriedUserListReceived"));
        // After resetListeners the user info listener must be gone, so the same batch reaches no
        // listener.
        user.resetListeners();
        new ServiceUserChannelHandler().handleMessage("/service/user", user, userList);
        assertNull(calls.get("onQueriedUserListReceived"));
    }

    @Test
    public void tournamentStateMergesIntoTheEnteredTournament() {
        TournamentImpl entered = new TournamentImpl();
        entered.setId(3L);
        entered.setTitle("Arena");
        // The tournament is entered before its state arrives, so the handler has an object to
        // merge into.
        user.notifyTournamentEntered(entered);
        user.setTournamentListener(listener(TournamentListener.class));
        // The state carries no title. The entered object keeps its title while its status, round
        // and trophy URLs change, and that same instance is passed to the listener.
        new TournamentChannelHandler().handleMessage("/tournaments/3", user, json("[['TournamentState','3',"
                + "{'tournament':{'id':3,'status':'inprogress','currentround':2,'trophyurls':['cup.png']}}]]"));
        Tournament tournament = (Tournament) calls.get("onTournamentStateChanged")[0];
        assertSame(entered, tournament);
        assertEquals("Arena", tournament.getTitle());
        assertEquals(TournamentStatus.InProgress, tournament.getStatus());
        assertEquals(Integer.valueOf(2), tournament.getCurrentRound());
        assertEquals(Arrays.asList("cup.png"), tournament.getTrophyUrls());
    }

    @Test
    public void examineBoardStateMergesIntoTheEnteredBoard() {
        // Built with id 4 and the title Study; the other arguments are left null or false.
        ExamineBoardImpl entered = new ExamineBoardImpl(4L, "Study", null, false, false, null);
        user.notifyExamineBoardEntered(entered);
        user.setExamineBoardListener(listener(ExamineBoardListener.class));
        // The state brings moves and a ply, and the title set by the constructor must survive the
        // merge.
        new ExamineChannelHandler().handleMessage("/examineboards/4", user, json("[['ExamineBoardState','4',"
                + "{'examine':{'id':4,'moves':'mC','ply':1}}]]"));
        assertSame(entered, calls.get("onExamineBoardStateUpdated")[0]);
        assertEquals("mC", entered.getMoves());
        assertEquals(Integer.valueOf(1), entered.getCurrentPly());
        assertEquals("Study", entered.getTitle());
    }

    @Test
    public void announceAfterABadEvent() {
        user.setAnnounceListener(listener(AnnounceListener.class));
        // The first event has a number where a user map is expected. The handler must get past it
        // so that the second, well-formed event still reaches the listener.
        new AnnounceChannelHandler().handleMessage("/announces", user, json("[['Announce','1',{'from':5}],"
                + "['Announce','2',{'from':{'uid':'mod'},'type':'chatreportuser','txt':'spam','codemessage':'c',"
                + "'object':'bob'}]]"));
        // Only the last call is kept, so these arguments come from the second event. They are the
        // sender, the type mapped from its lowercase string, then the code message, the text and
        // the object, in that order.
        Object[] args = calls.get("onAnnounceMessageReceived");
        assertEquals("mod", ((User) args[0]).getUsername());
        assertEquals(AnnounceListener.AnnounceType.ChatReportUser, args[1]);
        assertEquals(Arrays.asList("c", "spam", "bob"), Arrays.asList(args[2], args[3], args[4]));
    }
}
