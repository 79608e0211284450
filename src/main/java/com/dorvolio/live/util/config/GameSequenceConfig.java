/*
 * Reads a classpath text file of tab-separated lines into a map from each GameSequence outcome to
 * an ordered set of move-text strings. Before reading, the map is seeded with every constant's
 * built-in default. Each line's two result codes are joined and matched to a constant by its key.
 * selectRandomSequence then picks one string from a chosen or randomly chosen outcome. If the file
 * is missing or a line is malformed, the error is logged and whatever was gathered so far is
 * returned.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.tools.Assert;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Handler for {@link GameSequence} loading from <code>com/dorvolio/live/util/config/game_sequences.txt</code> file.
 */
public class GameSequenceConfig {

    /**
     * Resolved through the class loader, so it is a classpath resource path rather than a
     * filesystem path.
     */
    public static final String DEFAULT_GAME_SEQUENCES_FILENAME = "com/dorvolio/live/util/config/game_sequences.txt";

    public static Map<GameSequence, Set<String>> loadGameSequences() {
        return loadGameSequences(DEFAULT_GAME_SEQUENCES_FILENAME);
    }

    public static Map<GameSequence, Set<String>> loadGameSequences(String sequencesFilename) {
        // LinkedHashMap and LinkedHashSet keep enum order and file order, which fixes what each
        // index in selectRandomSequence refers to.
        Map<GameSequence, Set<String>> result = new LinkedHashMap<GameSequence, Set<String>>();

        // Seeding every key first means each set holds at least one entry, even when the resource
        // cannot be read.
        for (GameSequence sequenceKey : GameSequence.values()) {
            Set<String> sequences = new LinkedHashSet<String>();
            result.put(sequenceKey, sequences);
            sequences.add(sequenceKey.defaultSequence);
        }

        // A missing resource gives a null stream, and the InputStreamReader constructor then
        // throws NullPointerException; the catch below turns that into defaults only.
        try (InputStream inputStream = GameSequenceConfig.class.getClassLoader().getResourceAsStream(sequencesFilename);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            String line;
            StringTokenizer tokenizer;
            int count = 0;

            while ((line = reader.readLine()) != null) {
                // StringTokenizer skips empty tokens, so runs of tabs count as one separator.
                tokenizer = new StringTokenizer(line, "\t");

                // A line with fewer than three tokens makes nextToken throw
                // NoSuchElementException, which ends the whole read; lines added before it are
                // kept.
                String whiteResultCode = tokenizer.nextToken();
                String blackResultCode = tokenizer.nextToken();

                String moveText = tokenizer.nextToken();
                Assert.assertFalse(tokenizer.hasMoreTokens());

                Assert.assertTrue(moveText.length() > 0);

                // The key is the plain concatenation of the two codes: "2" and "1" give "21"
                // (WHITE_CHECKMATED), and "11" and "11" give "1111" (DRAW_BY_50_MOVE). A key that
                // matches no constant leaves the line ignored and uncounted.
                GameSequence sequenceKey = GameSequence.getByKey(whiteResultCode + blackResultCode);

                if (sequenceKey != null) {
                    result.get(sequenceKey).add(moveText);
                    // The count includes lines whose text was already in the set, so it can exceed
                    // the number of distinct strings added.
                    count++;
                }
            }

            Config.LOG.info("Game Sequences Loaded: " + count);

        } catch (Exception x) {
            Config.LOG.error("Unable to load game sequences, the only default will be provided...", x);
        }

        return result;
    }

    /**
     * A null key picks an outcome uniformly at random. The chosen key's set must exist and be
     * non-empty: nextInt(0) throws IllegalArgumentException, and a missing key gives a
     * NullPointerException. Sets built by loadGameSequences always satisfy this.
     */
    public static Map.Entry<GameSequence, String> selectRandomSequence(Map<GameSequence, Set<String>> gameSequences, GameSequence key) {
        final Random random = new Random();
        
        if (key == null) {
            key = GameSequence.values()[random.nextInt(GameSequence.values().length)];
        }

        Set<String> subset = gameSequences.get(key);
        // The set cannot be indexed, so the iterator is advanced index times. For example, with a
        // size of 3 and an index of 2, two elements are skipped and the third is returned.
        final int index = random.nextInt(subset.size());

        Iterator<String> iterator = subset.iterator();

        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        
        // key is reassigned above, so it is copied to a final local that the anonymous entry can
        // capture.
        final GameSequence selectedKey = key;
        final String sequence = iterator.next();

        return new Map.Entry<GameSequence, String>() {
            public GameSequence getKey() {
                return selectedKey;
            }

            public String getValue() {
                return sequence;
            }

            // The returned entry is read-only.
            public String setValue(String value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * key is the joined white and black result codes from a file line. defaultSequence guarantees
     * that each outcome's set is never empty.
     */
    public static enum GameSequence {
        WHITE_CHECKMATED("21", "mu0KdN70fA!TNL2ULt9Vjr5Qbq8!cjZRjKRKqHWOHY0YgvKCtsCvovYRecXHAtTJsaV2ksRqckQGuCJDtfHzsz2adaqziqzIkj6SrzIBjbGrqyrapF45fO5zbcBnCKnvFNvhOfhf"),
        BLACK_CHECKMATED("12", "mCYIgv0SlBIAbs7Gcl5QfA2MvM!Teg3NsJG7JD?!DN!MlM92N280CK09MT7PksZJdNPYN?"),
        DRAW_BY_REPETITION("44", "iy0KmC5QkA!Tlt9zclzlblZRgxTEfm7TmE6EdEQBac8!EMTSnD3VMwYIDLS0xn2MpF1TFMTMhVRJAJ91nx13VU32UM2MxM!9MS91w2182!8Z!40FefFhfnhFnfFhfnhFnf"),
        DRAW_BY_INSUFFICIENT_MATERIAL("99", "pF3NnD1LlBZJjzXHoE2MmC0KkAYIiyWGyHJAFMLCENKDBIGzNV7ded6xfx4axS!VMV?VSAVhcDabdl9ID5bg5phpAmgUldUPmAPHAH89HtpVtCVSCkzrkrSur191dlIBlkuwklwMltMNtB10Bu07uD76DCNHCB65BA54As4WskWOkdOGdeGyefyqfoqiowiawDabDCbcCBcdBAHNAzdezyefyqfgqiN?ia?5ai5ziazCabghbcCycdhpdeyiefpxfgxFghiahpFNpxNVxFV3FN3?NV?!VUahUThgTKgeKJ!1JB1TBseCstTStC"),
        DRAW_BY_50_MOVE("1111", "mCZJCJ7JdvJvgv6EvKESbs2UsH5OHB92fOXOKQSJQzJohg2BzOBKgo!TnDKDonTJkADRAJ8!lt98cD46DR0Rnm8memYQJQ6QO5QP5ZPjmdjpacphdlhpldpiZT!2TJiqJsqGsCRJcIGqIJWGtBGyCIqadlyqIrablkqiJGbrkriaGa2TafTSfeSJe0JB013N12NF2UFxUVBCVxCDrsDEx?EMstMU?!U1!410tB0R47RS7JSTJKT1BJ1TJCTUKLUVCDVULMUTMLTSLKSRDCRQKSQISOIAOyAIyBIQCKQIBJIAJBAIBJIAKRAsRQsAJIABIJBCQRCuRSuCJlCuliuBipBCpiCBipBCpiCBipBupiuvipvwpiwxi4xE4?ED?hDChaCBa4BC4?CB?hBChaCBa4Bt4?"),
        STALEMATE("77", "lBXPow6XBJZRfo2UdB0KBy5Zjr92cj!0nD8!DKRKjqKCJR2aR076gx98ksYIoC80xn1LyA!9CX6XegPHAFHzszaTFA48bs0uzITsIQ80QXumq0m0As3NX5Z5s?91?5UM5?NFwFMEnE1SfeS1?319309!EV!?09?3e03U92UN0WNFVLFNWy");

        public final String key;
        public final String defaultSequence;

        GameSequence(String key, String defaultSequence) {
            this.key = key;
            this.defaultSequence = defaultSequence;
        }

        /**
         * Linear scan by key; it returns null for an unknown or null key, because equals(null) is
         * false.
         */
        protected static GameSequence getByKey(String key) {
            for (GameSequence s : GameSequence.values()) {
                if (s.key.equals(key)) {
                    return s;
                }
            }

            return null;
        }
    }
}
