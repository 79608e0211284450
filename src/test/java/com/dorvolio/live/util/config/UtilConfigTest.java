/*
 * Tests configuration and utility helpers. The game-sequence config gives one default move
 * sequence per kind of ending, and each sequence is replayed to confirm the result codes its key
 * names. A properties file written to a temporary folder is read through Config's typed getters,
 * indexed-property scan and challenge configs. Other tests check Utils' text dumps of maps and
 * CometD messages and its inclusive random pick. A final test maps game type and time control to a
 * rating class.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.client.ClientTransport;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.rules.GameResult;
import com.dorvolio.live.rules.GameRules;
import com.dorvolio.live.rules.GameSetup;
import com.dorvolio.live.rules.chess.ChessRules;
import com.dorvolio.live.rules.chess.StandardChessMoveEncoder;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;
import com.dorvolio.live.util.Utils;
import com.dorvolio.live.util.config.GameSequenceConfig.GameSequence;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cometd.common.HashMapMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultSequencesReplayToTheResultTheirKeyNames() {
        Map<GameSequence, Set<String>> sequences = GameSequenceConfig.loadGameSequences();
        // The loader returns one entry for every GameSequence constant.
        assertEquals(GameSequence.values().length, sequences.size());
        GameRules rules = ChessRules.getInstance();
        for (GameSequence key : GameSequence.values()) {
            assertEquals(1, sequences.get(key).size());
            String moves = sequences.get(key).iterator().next();
            GameSetup setup = rules.createDefaultGameSetup();
            // The sequence is a run of two-character live move codes, and each one is decoded
            // against the current position before it is played.
            for (int i = 0; i < moves.length(); i += 2) {
                rules.makeMove(StandardChessMoveEncoder.decodeMove(moves.substring(i, i + 2), setup), setup);
            }
            List<GameResult> result = rules.getResultList(setup);
            // The key must equal the codes of both result entries joined, first entry first.
            assertEquals(key.key, result.get(0).getCode() + result.get(1).getCode());
        }

        // Asking for a given sequence kind returns that kind with its default sequence.
        Map.Entry<GameSequence, String> entry = GameSequenceConfig.selectRandomSequence(sequences, GameSequence.STALEMATE);
        assertEquals(GameSequence.STALEMATE, entry.getKey());
        assertEquals(GameSequence.STALEMATE.defaultSequence, entry.getValue());
        // With null, any kind may be chosen, but the value must come from that kind's own set.
        entry = GameSequenceConfig.selectRandomSequence(sequences, null);
        assertTrue(sequences.get(entry.getKey()).contains(entry.getValue()));
    }

    @Test
    public void configReadsAPropertiesFileAndChallengeConfigs() throws Exception {
        File file = folder.newFile("bot.properties");
        FileWriter writer = new FileWriter(file);
        // The file holds valid numbers, an unparsable integer, an empty value, transport lists
        // with a duplicate and an unknown name, and indexed keys with a gap at 3.
        writer.write("port=8080\nratio=0.5\nverbose=true\nbad=x1\nempty=\n"
                + "transports=WS, HTTP,WS\nwrong=WS,FTP\nbot.1.name=alice\nbot.2.name=bob\nbot.4.name=dan\n"
                + "c.1.color=2\nc.1.rated=false\nc.1.gameTimeConfig.baseTime=1800\nc.2.to=bob\n");
        writer.close();

        // The third argument true loads at construction. The second path names no existing file,
        // and the config still initializes from the first.
        Config config = new Config(file.getPath(), "absent.properties", true);
        assertTrue(config.isInitialized());
        assertEquals(Integer.valueOf(8080), config.getInteger("port"));
        assertEquals(Double.valueOf(0.5), config.getDouble("ratio"));
        assertEquals(Boolean.TRUE, config.getBoolean("verbose"));
        // A value that does not parse gives null rather than an exception.
        assertNull(config.getInteger("bad"));
        assertNull(config.getLong("missing"));
        assertNull(config.getFloat("missing"));
        assertNull(config.getDouble("missing"));
        assertNull(config.getCharacter("empty"));
        // "WS, HTTP,WS" gives WS then HTTP: spaces are trimmed, the duplicate is dropped, and the
        // first-seen order is kept.
        assertEquals(Arrays.asList(ClientTransport.WS, ClientTransport.HTTP), Arrays.asList(config.getClientTransports("transports").toArray()));
        // One unknown name such as FTP makes the whole list null.
        assertNull(config.getClientTransports("wrong"));
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("bot.1.name", "alice");
        expected.put("bot.2.name", "bob");
        // The scan starts at index 1 and stops at the first missing index. bot.3 is absent, so
        // bot.4 is never read.
        assertEquals(expected, config.getIndexedStringProperties("bot.", ".name", 1));

        List<ChallengeConfig> challenges = ChallengeConfig.readChallengeConfigs(config, "c.", true);
        assertEquals(2, challenges.size());
        // c.1.color=2 maps to BLACK, and gameTimeConfig.baseTime supplies the base time of 1800.
        assertEquals(PieceColor.BLACK, challenges.get(0).getColor());
        assertEquals(Boolean.FALSE, challenges.get(0).isRated());
        assertEquals(Integer.valueOf(1800), challenges.get(0).getBaseTime());
        assertEquals("bob", challenges.get(1).getTo());
        // A challenge with no color key gets a null color, not UNDEFINED.
        assertNull(challenges.get(1).getColor());
        challenges = ChallengeConfig.readChallengeConfigs(config, "none.", true);
        // With no keys under the prefix, one default challenge still comes back, with the default
        // base time and an UNDEFINED color.
        assertEquals(1, challenges.size());
        assertEquals(ChallengeConfig.DEFAULT_BASE_TIME, challenges.get(0).getBaseTime());
        assertEquals(PieceColor.UNDEFINED, challenges.get(0).getColor());

        // With false nothing is loaded, so every getter returns null.
        Config unloaded = new Config(file.getPath(), "absent.properties", false);
        assertFalse(unloaded.isInitialized());
        assertNull(unloaded.getString("port"));
        assertNull(unloaded.getClientTransports("transports"));
        // init() reports false when neither path exists.
        assertFalse(new Config("absent.properties", "absent.properties", false).init());
    }

    @Test
    public void utilsDumpsMessagesAndMapsAndSelectsInRange() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("a", 1);
        map.put("b", "x");
        // The default dump puts the class name on the first line, then braces, with each entry
        // indented two spaces as "key -> value".
        assertEquals("java.util.LinkedHashMap\n{\n  a -> 1\n  b -> x\n}", Utils.mapToString(map));
        // Here each entry starts with the given prefix plus the two-space indent and uses "=".
        // Neither the class name nor the braces appear.
        assertEquals("|  a=1|  b=x", Utils.mapToString(map, "|", "=", false, false));

        HashMapMessage message = new HashMapMessage();
        message.setChannel("/service/game");
        message.setData(map);
        String dump = Utils.messageToString(message, "\n", false);
        // Field names are padded to a fixed width before " = ". The data map is nested with two
        // more spaces of indent.
        assertTrue(dump, dump.contains("\n  channel        = /service/game\n"));
        assertTrue(dump, dump.contains("\n  dataAsMap      = java.util.LinkedHashMap\n  {\n    a -> 1\n    b -> x\n  }"));

        Set<Integer> seen = new HashSet<Integer>();
        // With 200 draws the chance of missing one of three values is about 3·(2/3)^200, so every
        // value in the inclusive range 3 to 5 should appear.
        for (int i = 0; i < 200; i++) {
            int value = Utils.selectRandom(3, 5);
            assertTrue(value >= 3 && value <= 5);
            seen.add(value);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5)), seen);
    }

    @Test
    public void timeControlsGiveTheRatingClass() {
        // A chess game code with time control (1200, 10) is classed Lightning.
        assertEquals(GameRatingClass.Lightning, GameRatingClass.fromGameTypeAndTimeClass(GameType.fromCode("chess"),
                new GameTimeConfig(1200, 10).getGameTimeClass()));
        assertEquals(GameRatingClass.Blitz960, GameRatingClass.fromGameTypeAndTimeClass(GameType.Chess960,
                new GameTimeConfig(3000, 20).getGameTimeClass()));
        // A null game type still gives the plain Standard class, not a 960 one.
        assertEquals(GameRatingClass.Standard, GameRatingClass.fromGameTypeAndTimeClass(null,
                new GameTimeConfig(9000, null).getGameTimeClass()));
        // A time config built with no values has no rating class, so the result is null.
        assertNull(GameRatingClass.fromGameTypeAndTimeClass(GameType.Chess, new GameTimeConfig().getGameTimeClass()));
        assertNull(GameType.fromCode(null));
    }
}
