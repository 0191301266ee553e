package com.getui.gis.sdk.net.crypto;

/** Gives the cipher for the requests by its id; "0" is the only one. */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();
    private final AesCipher cipher0 = new AesCipher("0");

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public AesCipher getCipher(String id) {
        return "0".equals(id) ? cipher0 : null;
    }
}
