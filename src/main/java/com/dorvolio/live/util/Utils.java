package com.dorvolio.live.util;

import com.dorvolio.live.client.Constants;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.cometd.bayeux.Message;

/**
 * The Class Utils.
 * 
 */
public abstract class Utils implements Constants {
    /** The Constant RANDOM. */
    private static final Random RANDOM = new Random();

    /**
     * Sleep.
     * 
     * @param msecs
     *            the msecs
     */
    public static void sleep(long msecs) {
        try {
            Thread.sleep(msecs);
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sleep.
     * 
     * @param secs
     *            the secs
     */
    public static void sleep(float secs) {
        // Seconds are scaled to milliseconds and the fraction is dropped, so 1.5 gives 1500 ms and
        // 0.0004 gives 0 ms.
        sleep((long) (1000 * secs));
    }

    /**
     * Find resource.
     * 
     * @param filename
     *            the filename
     * @return the uri
     */
    public static URI findResource(String filename) {
        // Returns null when the name is neither an existing file nor a classpath resource, or when
        // the resource URL cannot be turned into a URI.
        URI rv = null;
        File f = new File(filename);
        // A file on disk takes precedence over a classpath resource with the same name.
        if (f.exists()) {
            rv = f.toURI();
        } else {
            ClassLoader cl = Utils.class.getClassLoader();
            URL url = cl.getResource(filename);
            if (url != null)
                try {
                    rv = url.toURI();
                } catch (URISyntaxException ignored) {
                }
        }
        return rv;
    }

    /**
     * Gets the class compile time stamp.
     * 
     * @param cls
     *            the cls
     * @return the class compile time stamp
     */
    public static Date getClassCompileTimeStamp(Class<?> cls) {
        Date rv = null;
        try {
            ClassLoader loader = cls.getClassLoader();
            // Turns the class name into its resource path, e.g. com.dorvolio.live.util.Utils becomes
            // com/dorvolio/live/util/Utils.class.
            String filename = cls.getName().replace('.', '/') + ".class";
            // Classes loaded by the bootstrap loader report a null class loader, so the system
            // resource lookup is used for them.
            URL url = loader != null ? loader.getResource(filename) : ClassLoader.getSystemResource(filename);
            URLConnection connection = url.openConnection();
            long time = connection.getLastModified();
            // URLConnection reports 0 when the modification time is unknown, and that case is left
            // as null.
            if (time != 0)
                rv = new Date(time);
            connection.getInputStream().close();
        } catch (Exception x) {
            // Any failure, including a resource that cannot be found, ends here and returns null
            // instead of throwing.
            LOG.warn("Unable to get class compile time stamp: class=" + cls.getName(), x);
        }
        return rv;
    }

    /**
     * Random select.
     * 
     * @param min
     *            the min inclusive
     * @param max
     *            the max inclusive
     * @return the integer from interval: [min,max]
     */
    public static int selectRandom(int min, int max) {
        // Both ends are inclusive. For min 3 and max 5, nextInt(3) yields 0..2, and adding 3 gives
        // 3..5. max must not be below min, because nextInt rejects a bound that is not positive.
        return RANDOM.nextInt(max - min + 1) + min;
    }

    /**
     * Message to string.
     * 
     * @param message
     *            the message
     * @param linePref
     *            the line pref
     * @param stackTrace
     *            the stack trace
     * @return the string
     */
    public static String messageToString(Message message, String linePref, boolean stackTrace) {
        // Each field goes on its own line, starting with linePref. Nested maps are indented two
        // spaces further by passing linePref plus two spaces.
        return linePref + "Message" + linePref + "{" + linePref + "  class          = " + message.getClass().getName()
                + linePref + "  id             = " + message.getId() + linePref + "  isMeta         = "
                + message.isMeta() + linePref + "  isPublishReply = " + message.isPublishReply() + linePref
                + "  isSuccessful   = " + message.isSuccessful() + linePref + "  clientId       = "
                + message.getClientId() + linePref + "  channel        = " + message.getChannel() + linePref
                + "  channelId      = " + message.getChannelId() + linePref + "  advice         = "
                + (message.getAdvice() != null ? mapToString(message.getAdvice(), linePref + "  ") : null) + linePref
                + "  data.class     = " + (message.getData() != null ? message.getData().getClass().getName() : null)
                + linePref + "  data           = " + message.getData() + linePref + "  dataAsMap      = "
                + (message.getDataAsMap() != null ? mapToString(message.getDataAsMap(), linePref + "  ") : null)
                + linePref + "  JSON           = " + message.getJSON() + linePref + "  ext            = "
                + (message.getExt() != null ? mapToString(message.getExt(), linePref + "  ") : null) + linePref + "}"
                + (stackTrace ? (linePref + "StackTrace: " + stackTraceToString("\n\t")) : "");
    }

    /**
     * Map to string.
     * 
     * @param map
     *            the map
     * @return the string
     */
    public static String mapToString(Map<?, ?> map) {
        return mapToString(map, "\n");
    }

    /**
     * Map to string.
     * 
     * @param map
     *            the map
     * @param linePref
     *            the line pref
     * @return the string
     */
    public static String mapToString(Map<?, ?> map, String linePref) {
        return mapToString(map, linePref, " -> ");
    }

    /**
     * Map to string.
     * 
     * @param map
     *            the map
     * @param linePref
     *            the line pref
     * @param delimiter
     *            the delimiter
     * @return the string
     */
    public static String mapToString(Map<?, ?> map, String linePref, String delimiter) {
        return mapToString(map, linePref, delimiter, true);
    }

    /**
     * Map to string.
     * 
     * @param map
     *            the map
     * @param linePref
     *            the line pref
     * @param delimiter
     *            the delimiter
     * @param braces
     *            the braces
     * @return the string
     */
    public static String mapToString(Map<?, ?> map, String linePref, String delimiter, boolean braces) {
        return mapToString(map, linePref, delimiter, braces, true);
    }

    /**
     * Map to string.
     * 
     * @param map
     *            the map
     * @param linePref
     *            the line pref
     * @param delimiter
     *            the delimiter
     * @param braces
     *            the braces
     * @param mapClassName
     *            the map class name
     * @return the string
     */
    public static String mapToString(Map<?, ?> map, String linePref, String delimiter, boolean braces,
            boolean mapClassName) {
        // With the defaults, a map holding a=1 renders as the map class name, then a line with
        // "{", then a line "  a -> 1", then a line with "}". Entries appear in the map's own
        // iteration order.
        String rv = (mapClassName ? map.getClass().getName() : "") + (braces ? (linePref + "{") : "");
        for (Map.Entry<?, ?> me : map.entrySet()) {
            rv += linePref + "  " + me.getKey() + delimiter + me.getValue();
        }
        return rv + (braces ? (linePref + "}") : "");
    }

    /**
     * Stack trace to string.
     * 
     * @param pref
     *            the pref
     * @return the string
     */
    public static String stackTraceToString(String pref) {
        String rv = "";
        StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
        // Each frame is prefixed by pref plus "at ", innermost frame first.
        for (StackTraceElement e : stackTrace)
            rv += (pref + "at " + e.toString());
        return rv;
    }

    /**
     * Gets the environment info.
     * 
     * @return the environment info
     */
    public static String getEnvironmentInfo() {
        StringBuilder rv = new StringBuilder("Java Application Environment Info:");
        // Copying into a TreeMap sorts the properties by name, so the output order is stable
        // between runs.
        TreeMap<Object, Object> properties = new TreeMap<Object, Object>(System.getProperties());
        for (Map.Entry<Object, Object> property : properties.entrySet()) {
            rv.append("\n  ").append(property.getKey()).append(" -> ").append(property.getValue());
        }
        return rv.toString();
    }

}
