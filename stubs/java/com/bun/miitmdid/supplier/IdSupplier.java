package com.bun.miitmdid.supplier;

/** Stand-in for the MSA device-id SDK: the source of the advertising ids. */
public interface IdSupplier {
    String getOAID();

    String getAAID();

    void shutDown();
}
