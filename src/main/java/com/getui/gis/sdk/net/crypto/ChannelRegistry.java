package com.getui.gis.sdk.net.crypto;

/** Gives the cipher that reads the answers on a channel; channel "0" uses cipher "0". */
public class ChannelRegistry {
    private static final ChannelRegistry INSTANCE = new ChannelRegistry();

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }

    public AesCipher getChannel(String id) {
        return ConfigProvider.getInstance().getCipher(id);
    }
}
