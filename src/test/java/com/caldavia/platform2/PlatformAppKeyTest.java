/*
 * Checks that an app key made with the private key of a pair opens only with that pair's public
 * key. It also checks that the key fails with another public key, a signature over other bytes, or
 * one flipped data bit. Client keys work the other way round: they are made with the public key
 * and read with the private one. A content array whose fields after the code are null parses to
 * null.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldavia.framework2.crypto.RSA;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.platform2.PlatformApp.AppKey;
import com.caldavia.platform2.PlatformApp.AppKey.AppKeyContent;
import org.junit.Test;

public class PlatformAppKeyTest {

    @Test
    public void keyAndClientKeyRoundTripOnlyWithTheirPair() {
        String[] pair = RSA.genKeyPair(), other = RSA.genKeyPair();
        AppKeyContent c = new AppKeyContent();
        c.code = "demo.note";
        c.expiry = "2030-01-02";
        c.pid = "pid";
        c.sn = "sn";
        c.mac = "0A1B2C3D4E5F";
        c.port = 8888;
        c.params = new String[]{"a", "b"};
        c.hardware = String.join("", java.util.Collections.nCopies(100, "long-")); // spans RSA blocks

        // pair[1] is the private key, as its use in signByPrivateKey below shows; pair[0] is the
        // public key.
        AppKey key = AppKey.gen(pair[1], c);
        AppKeyContent got = key.getContent(pair[0]);
        assertEquals(c.toString(), got.toString());
        assertNull(got.pin);
        assertEquals(8888, got.port);
        assertEquals("b", got.getParam(1));
        assertNull(key.getContent(other[0]));
        // The signature comes from the right private key but over other bytes, so the check
        // against the data must fail.
        assertNull(new AppKey(RSA.signByPrivateKey(new byte[1], pair[1]), key.data).getContent(pair[0]));
        byte[] data = key.data.clone();
        // Flipping a single bit of the data must be enough to reject the key.
        data[3] ^= 1;
        assertNull(new AppKey(key.sign, data).getContent(pair[0]));

        String client = AppKey.genClientKey(pair[0], c);
        assertEquals(c.toString(), AppKey.getClientContent(pair[1], client).toString());
        assertNull(AppKey.getClientContent(other[1], client));

        assertNull(AppKeyContent.fromJson(new JSONArray("[\"c\",null,null,null,null,null,null]", true)));
    }
}
