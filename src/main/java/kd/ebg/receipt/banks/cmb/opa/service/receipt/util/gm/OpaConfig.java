package kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings of the bank's open API from cmb-opa.properties; a system property of the same name wins.
 */
public class OpaConfig {
    private static final Properties defaults = new Properties();

    static {
        try (InputStream in = OpaConfig.class.getResourceAsStream("/cmb-opa.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String get(String name) {
        return System.getProperty(name, defaults.getProperty(name));
    }
}
