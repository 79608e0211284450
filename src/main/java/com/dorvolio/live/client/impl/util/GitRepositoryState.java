package com.dorvolio.live.client.impl.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build information of the library, read from "git.properties" on the class path when a build put
 * it there. Never fails: missing values read "unknown".
 */
public final class GitRepositoryState {

    private static final String UNKNOWN = "unknown";
    private static final GitRepositoryState INSTANCE = new GitRepositoryState();

    private final Properties properties = new Properties();

    private GitRepositoryState() {
        try (InputStream in = GitRepositoryState.class.getResourceAsStream("/git.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception x) {
            // no build information
        }
    }

    public static GitRepositoryState instance() {
        return INSTANCE;
    }

    public String getBranch() {
        return properties.getProperty("git.branch", UNKNOWN);
    }

    public String getCommitId() {
        return properties.getProperty("git.commit.id.abbrev", UNKNOWN);
    }

    public String getBuildTime() {
        return properties.getProperty("git.build.time", UNKNOWN);
    }

    public String getVersionStr() {
        return "Live chess client: branch=" + getBranch() + ", commit=" + getCommitId() + ", built=" + getBuildTime();
    }
}
