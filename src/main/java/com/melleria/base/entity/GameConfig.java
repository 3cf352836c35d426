/*
 * Immutable game values built by ConfigService.getGameInfo from the string resources
 * melleria_game, melleria_channel, melleria_game_name, melleria_screenorientation and
 * melleria_version, in constructor order; a missing resource arrives as an empty string.
 */
package com.melleria.base.entity;

public class GameConfig {
    private final String game;
    private final String channel;
    private final String gameName;
    private final String screenOrientation;
    private final String sdkVer;

    public GameConfig(String game, String channel, String gameName, String screenOrientation, String sdkVer) {
        this.game = game;
        this.channel = channel;
        this.gameName = gameName;
        this.screenOrientation = screenOrientation;
        this.sdkVer = sdkVer;
    }

    public String getGame() {
        return game;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameName() {
        return gameName;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public String getSdkVer() {
        return sdkVer;
    }
}
