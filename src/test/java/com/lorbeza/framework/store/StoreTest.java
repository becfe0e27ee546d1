/*
 * Checks two purchase safeguards. Building a Store after a plain launch must throw with the exact
 * manifest-key message. Security.verifyPurchase must accept only the exact data that was signed by
 * the private half of the given public key. The second test makes its own RSA key pairs and starts
 * from one known-good triple of key, data and signature. Each refusal case then changes a single
 * input.
 */
package com.lorbeza.framework.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.framework.store.util.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The Store stops at its purchase-key check; Security refuses what is not signed by the key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class StoreTest
{
    @Test
    public void storeStopsWithoutTheGooglePlayKey()
    {
        StartTest.launch(null);
        // The test expects the manifest seen in this launch to lack the key, so the constructor's
        // message is compared word for word.
        RuntimeException e = assertThrows(RuntimeException.class, Store::new);
        assertEquals("Store - Cannot find Google Play Key in the manifest.", e.getMessage());
    }

    /**
     * Base64 with no line breaks, which is the form in which keys and signatures are passed to
     * verifyPurchase.
     */
    private static String b64(byte[] bytes)
    {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String sign(KeyPair keys, String data) throws Exception
    {
        // Signs the UTF-8 bytes with SHA1withRSA. The matching case must pass, so verifyPurchase
        // has to check with the same algorithm and encoding.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return b64(signer.sign());
    }

    @Test
    public void securityRefusesWhatTheKeyDidNotSign() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // A second pair from the same generator. It gives valid keys and signatures that do not
        // belong with the first pair.
        KeyPair otherKeys = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, which is then base64-encoded.
        String key = b64(keys.getPublic().getEncoded());
        String data = "{\"productIds\":[\"coins_100\"],\"purchaseState\":1}";
        String signature = sign(keys, data);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing 100 to 900 alters the signed bytes, so the untouched signature no longer
        // matches.
        assertFalse(Security.verifyPurchase(key, data.replace("100", "900"), signature));
        assertFalse(Security.verifyPurchase(key, data, sign(otherKeys, data)));
        assertFalse(Security.verifyPurchase(b64(otherKeys.getPublic().getEncoded()), data, signature));
        // Each remaining case is malformed, empty or null input. Each must return false rather
        // than throw, because an exception would fail the test instead of satisfying assertFalse.
        assertFalse(Security.verifyPurchase("not a key", data, signature));
        assertFalse(Security.verifyPurchase(key, data, "AAAA"));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(null, data, signature));
        assertFalse(Security.verifyPurchase(key, "", signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase(key, data, null));
    }
}
