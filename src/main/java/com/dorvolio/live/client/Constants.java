package com.dorvolio.live.client;

import org.apache.log4j.Logger;

/**
 * Constants shared by the live chess client classes.
 */
public interface Constants {
    /** The logger of the live chess client. */
    Logger LOG = Logger.getLogger("com.dorvolio.live");

    /**
     * Protocol version sent in the handshake; it must equal the server's "VersionInfo" protocol,
     * or the client logs itself out as obsolete.
     */
    String VERSION_INFO_PROTOCOL_VERSION = "1";
}
