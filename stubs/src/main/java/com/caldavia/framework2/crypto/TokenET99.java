/* Stand-in for the ET99 hardware token: no token is ever attached. */
package com.caldavia.framework2.crypto;

/** No device is ever found, so nothing opens and nothing verifies. */
public class TokenET99 {

    /** The arguments name the token to look for; with no device they are not used. */
    public TokenET99(String pid, String pin, boolean flag) {
    }

    public int tokenCount() {
        return 0;
    }

    public boolean tokenOpen(int index) {
        return false;
    }

    public String tokenSN() {
        return null;
    }

    public boolean tokenVerify() {
        return false;
    }

    public void tokenClose() {
    }
}
