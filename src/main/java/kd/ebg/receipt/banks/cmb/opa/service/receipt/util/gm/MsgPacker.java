/*
 * Encrypts outgoing JSON, and through the package-private sm4 it also does MsgParser's decryption,
 * so both directions share one provider, one cipher mode and the key and IV that OpaConfig gives
 * on every call. Because the settings are read again on each call, a changed system property takes
 * effect on the next message.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * SM4 (CBC, PKCS5 padding) encrypts a request's JSON text into the Base64 message the bank takes.
 */
public class MsgPacker {
    /**
     * The provider object is passed straight to Cipher.getInstance, so SM4 works without
     * registering BouncyCastle in the JVM's security provider list.
     */
    private static final Provider provider = new BouncyCastleProvider();

    public static String getSendMsg(JSONObject request, EBGLogger logger, String funcode) {
        // The JSON text is encrypted as UTF-8 bytes, and the ciphertext is then encoded as
        // standard padded Base64.
        String msg = Base64.getEncoder().encodeToString(sm4(Cipher.ENCRYPT_MODE, request.toJSONString().getBytes(StandardCharsets.UTF_8)));
        logger.info("{}请求-密文：{}", funcode, msg);
        return msg;
    }

    static byte[] sm4(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", provider);
            // Key and IV are hex settings, and SM4 needs 16 bytes of each (32 hex digits). A
            // missing setting reaches parseHex as null and throws NullPointerException.
            cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(OpaConfig.get("cmb.opa.sm4.key")), "SM4"),
                new IvParameterSpec(HexFormat.of().parseHex(OpaConfig.get("cmb.opa.sm4.iv"))));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Only GeneralSecurityException is wrapped, for example a bad key length or bad
            // padding on decryption. Errors from parseHex pass through unwrapped.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
