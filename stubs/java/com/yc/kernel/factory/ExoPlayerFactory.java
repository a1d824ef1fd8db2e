// Stand-in for the YC player's ExoPlayer kernel factory (not served by Maven Central): the player is
// a plain stand-in renderer here, so this only names the kernel.
package com.yc.kernel.factory;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static PlayerFactory create() {
        return new PlayerFactory("exo");
    }
}
