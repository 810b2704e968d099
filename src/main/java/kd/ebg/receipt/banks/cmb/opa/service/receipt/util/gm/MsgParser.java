package kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * Decrypts the bank's Base64 SM4 message back into its JSON text.
 */
public class MsgParser {
    public static String getReceMsg(String msg, EBGLogger logger) {
        logger.info("收到-密文：{}", msg);
        return new String(MsgPacker.sm4(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(msg.trim())), StandardCharsets.UTF_8);
    }
}
