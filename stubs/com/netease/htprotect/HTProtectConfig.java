package com.netease.htprotect;

/**
 * Stand-in for the anti-cheat SDK's configuration (the SDK is not served).
 */
public class HTProtectConfig {
    String gameKey;
    int serverType;
    String channel;

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
