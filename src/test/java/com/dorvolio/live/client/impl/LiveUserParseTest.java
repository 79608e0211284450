/*
 * Checks ParseUtils on the User event sent at login. parseUser feeds SystemUserImpl.update, and a
 * later partial user must not wipe the fields it lacks. parseUserSettings reads settings, friends
 * and blocked users from the whole event map.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.User;
import com.dorvolio.live.client.impl.handlers.ParseUtils;
import com.dorvolio.live.util.GameRatingClass;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static com.dorvolio.live.client.impl.LiveGameTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Users and settings from the "User" event the server sends at login.
 */
public class LiveUserParseTest {

    @Test
    public void parsesUserAndSettingsOfTheUserEvent() {
        // The raw map is kept because parseUser takes only its user part, while parseUserSettings
        // takes the whole event.
        Map data = (Map) json("{'user':{'uid':'alice','title':'FM','country':'NO','blitz':1800,'standard':1900,"
                + "'mod':true,'ml':50,'status':'playing','avatar':'a.png','avatar100':'a100.png'},"
                + "'friends':[{'uid':'bob'}],'blocked':['eve'],'settings':{'pieces':'wood','size':4,'flip':true,"
                + "'seekbasetime':3000,'autotop':false}}");
        SystemUserImpl user = new SystemUserImpl("alice", "pw");
        user.update(ParseUtils.parseUser(data.get("user")));
        assertEquals("FM", user.getChessTitle());
        assertEquals(Integer.valueOf(1800), user.getRatingFor(GameRatingClass.Blitz));
        assertEquals(Integer.valueOf(1900), user.getRatingFor(GameRatingClass.Standard));
        assertTrue(user.isModerator());
        assertEquals(User.Status.Playing, user.getStatus());
        // Only sized avatar keys go into this map, keyed by their size suffix. The plain avatar
        // stays the avatar URL.
        assertEquals(Collections.singletonMap("100", "a100.png"), user.getAllAvatars());

        // a later partial user keeps what it does not carry
        user.update(ParseUtils.parseUser(json("{'uid':'alice','lag':12}")));
        assertEquals("a.png", user.getAvatarUrl());
        assertEquals(Collections.singletonMap("100", "a100.png"), user.getAllAvatars());

        // Parsing the settings needs the user as well as the event map.
        UserSettingsImpl settings = ParseUtils.parseUserSettings(data, user);
        assertEquals("wood", settings.getPieceStyle());
        assertEquals(Integer.valueOf(4), settings.getBoardSize());
        assertEquals(Boolean.TRUE, settings.isFlipBoard());
        assertEquals(Integer.valueOf(3000), settings.getSeekBaseTime());
        assertEquals(Boolean.FALSE, settings.getAutoTop());
        // A setting missing from the event stays null and gets no default.
        assertNull(settings.getIdleTimeout());
        assertTrue(settings.toString(), settings.toString().contains(", seekBaseTime=3000, "));
        // Friends arrive as user maps and blocked users as bare names, yet both become users with
        // no ratings in the short form.
        assertEquals("[UserImpl{username=bob, ratings={}}]", UserImpl.toShortString(settings.getFriends()));
        assertEquals("[UserImpl{username=eve, ratings={}}]", UserImpl.toShortString(settings.getBlockedUsers()));
        assertEquals("[]", UserImpl.toShortString(Collections.<User>emptyList()));
    }
}
