package com.netease.mpay.data.model;

import java.util.ArrayList;

/** The mobile carriers whose one-pass login the SDK knows, by their code. */
public class CarrierList {
    public final ArrayList<Carrier> carriers = new ArrayList<>();

    public static class Carrier {
        public final String code;
        public final String name;
        /** The rules of the carrier's one-pass service. */
        public final String protocolUrl;

        public Carrier(String code, String name, String protocolUrl) {
            this.code = code;
            this.name = name;
            this.protocolUrl = protocolUrl;
        }
    }

    /** Null for a carrier that is not known. */
    public Carrier find(String code) {
        for (Carrier carrier : carriers) {
            if (carrier.code.equals(code)) {
                return carrier;
            }
        }
        return null;
    }
}
