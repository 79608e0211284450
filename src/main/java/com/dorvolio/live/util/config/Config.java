/*
 * Loads a Properties set from a file path, or else from a classpath resource, and offers typed
 * lookups on it that return null instead of throwing. The constructor records the two resource
 * names and may call init at once; otherwise init must run before any getter returns a value.
 * While properties is null, the getters return null and getIndexedStringProperties returns an
 * empty map. The numeric getters parse the raw string and log an error when it does not parse.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.client.ClientTransport;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Config {
    // logger
    public static final Logger LOG = Logger.getLogger(Config.class);

    // members
    private Properties properties;
    private String externalResourceName;
    private String internalResourceName;

    /**
     * With initImmediately false the caller must call init before reading values.
     */
    public Config(String externalResourceName, String internalResourceName, boolean initImmediately) {
        this.externalResourceName = externalResourceName;
        this.internalResourceName = internalResourceName;

        if (initImmediately)
            init();
    }

    /**
     * Tries the external name as a file path first and falls back to the classpath only if opening
     * or loading the file throws. Returns null only when both attempts fail, so callers must check
     * for null.
     */
    public static Properties readProperties(String externalResourceName, String internalResourceName) {
        Properties rv = new Properties();
        try {
            // try external resource
            try (InputStream in = new FileInputStream(externalResourceName)) {
                rv.load(in);
            }
            LOG.info("Using configuration from: " + externalResourceName);
        } catch (Exception x) {
            // try internal resource
            try {
                if (LOG.isEnabledFor(Level.WARN))
                    LOG.warn("Unable to read configuration from the external resource '" + externalResourceName + "': " + x.getMessage(), x);
                // getResourceAsStream returns null for a missing resource; load then throws a
                // NullPointerException, which the enclosing catch turns into a null result. The
                // internal resource loads into the same Properties object used for the file
                // attempt.
                try (InputStream in = Config.class.getClassLoader().getResourceAsStream(internalResourceName)) {
                    rv.load(in);
                }
                LOG.info("Using configuration from: " + internalResourceName);
            } catch (Exception xx) {
                rv = null;
                if (LOG.isEnabledFor(Level.ERROR))
                    LOG.error("Unable to read configuration from the internal resource '" + internalResourceName + "': " + xx.getMessage(), xx);
            }
        }

        return rv;
    }

    /**
     * Returns defaultValue only for null, so get(0, 5) is 0 and get(null, 5) is 5.
     */
    public static <T> T get(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Each comma-separated piece must match a ClientTransport constant name exactly after
     * trimming, or valueOf throws IllegalArgumentException. A null input throws
     * NullPointerException. Duplicates collapse while the first-seen order is kept.
     */
    public static LinkedHashSet<ClientTransport> parseClientTransports(String clientTransports) {
        LinkedHashSet<ClientTransport> rv = new LinkedHashSet<ClientTransport>();
        String[] strs = clientTransports.split(",");
        for (String s : strs) {
            ClientTransport clientTransport = ClientTransport.valueOf(s.trim());
            rv.add(clientTransport);
        }
        return rv;
    }

    /**
     * Returns whether loading succeeded. Calling it again rereads the resources and replaces the
     * current values.
     */
    public boolean init() {
        properties = readProperties(this.externalResourceName, this.internalResourceName);
        return properties != null;
    }

    public boolean isInitialized() {
        return properties != null;
    }

    public String getString(String propertyName) {
        return properties != null ? properties.getProperty(propertyName) : null;
    }

    public Character getCharacter(String propertyName) {
        String property = properties != null ? properties.getProperty(propertyName) : null;
        // Only values whose length is not one are logged; a missing property logs nothing.
        if (property != null && property.length() != 1 && LOG.isEnabledFor(Level.ERROR))
            LOG.error("Property value is not a character: propertyName=" + propertyName + ", value=" + property);
        // Only the first character is used. A longer value is logged as an error but still yields
        // its first character; an empty value yields null.
        return property != null && property.length() > 0 ? property.charAt(0) : null;
    }

    public Integer getInteger(String propertyName) {
        Integer rv = null;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing property
            // as well as a malformed one lands in the catch, is logged as an error and yields
            // null. An uninitialized config yields null without logging.
            rv = properties != null ? Integer.parseInt(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not an integer: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Long getLong(String propertyName) {
        Long rv = null;
        try {
            // Same handling as getInteger: a missing or malformed value is logged and yields null.
            rv = properties != null ? Long.parseLong(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a long: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Short getShort(String propertyName) {
        Short rv = null;
        try {
            // Values outside the short range, such as 40000, also throw and yield null, as do
            // missing keys.
            rv = properties != null ? Short.parseShort(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a short: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Byte getByte(String propertyName) {
        Byte rv = null;
        try {
            // The range is -128 to 127, so "200" is rejected, logged and yields null.
            rv = properties != null ? Byte.parseByte(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a byte: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Boolean getBoolean(String propertyName) {
        Boolean rv = null;
        try {
            // Checks for a missing key first, so a missing key yields null. Boolean.parseBoolean
            // does not throw and gives true only for "true" in any letter case, so "yes" or "1"
            // yield false rather than null.
            rv = properties != null && properties.getProperty(propertyName) != null ? Boolean.parseBoolean(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a boolean: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Float getFloat(String propertyName) {
        Float rv = null;
        try {
            // Unlike the integral getters, a missing key gives null without an error log; only a
            // present but malformed value is logged.
            rv = properties != null && properties.getProperty(propertyName) != null ? Float.parseFloat(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a fFloat: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public Double getDouble(String propertyName) {
        Double rv = null;
        try {
            // Same handling as getFloat, with double precision.
            rv = properties != null && properties.getProperty(propertyName) != null ? Double.parseDouble(properties.getProperty(propertyName)) : null;
        } catch (NumberFormatException e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Property value is not a double: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
        }
        return rv;
    }

    public LinkedHashSet<ClientTransport> getClientTransports(String propertyName) {
        LinkedHashSet<ClientTransport> rv = null;
        try {
            // There is no null check on properties here: an uninitialized config, a missing key or
            // an unknown transport name all end in the catch, are logged, and return null.
            rv = parseClientTransports(properties.getProperty(propertyName));
        } catch (Exception e) {
            if (LOG.isEnabledFor(Level.ERROR))
                LOG.error("Client Transport read error: propertyName=" + propertyName + ", value=" + getString(propertyName));
        }
        return rv;
    }

    /**
     * Collects prefix + index + suffix properties, starting at startIndex, until the first missing index.
     */
    public Map<String, String> getIndexedStringProperties(String propertiesPrefix, String propertiesSuffix, int startIndex) {
        // Keys are the full property names, and the LinkedHashMap keeps them in index order. For
        // prefix "p.", suffix ".s" and startIndex 1, with p.1.s and p.2.s present but p.3.s
        // absent, the result has those two entries. A gap ends the scan, and an uninitialized
        // config gives an empty map.
        Map<String, String> rv = new LinkedHashMap<String, String>();
        while (true) {
            String propertyName = propertiesPrefix + startIndex + propertiesSuffix;
            if (properties == null || !properties.containsKey(propertyName)) {
                break;
            }
            rv.put(propertyName, properties.getProperty(propertyName));
            startIndex++;
        }
        return rv;
    }
}
