// Stand-in for the YC player's kernel factory type (com.yc.kernel.factory, not served by Maven
// Central). The stand-in VideoPlayer renders no video, so a factory only names the kernel the
// caller asked for.
package com.yc.kernel.factory;

public class PlayerFactory {
    public final String kernel;

    public PlayerFactory(String kernel) {
        this.kernel = kernel;
    }
}
