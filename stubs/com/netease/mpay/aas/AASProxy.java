package com.netease.mpay.aas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the anti-addiction SDK, another product that this code base does not hold: it
 * records the real-name status that it is told, the last one for each uid, and prints it.
 */
public class AASProxy {
    private static final AASProxy INSTANCE = new AASProxy();
    /** The last status told for each uid, as its values in the order given. */
    public final Map<String, String> statuses = new ConcurrentHashMap<>();

    public static AASProxy getInstance() {
        return INSTANCE;
    }

    public void updateRealnameStatus(String uid, String account, String text, boolean first, boolean second,
                                     boolean adult, boolean realnameRequired, int number, int age) {
        String status = account + " " + text + " " + first + " " + second + " adult=" + adult
                + " realnameRequired=" + realnameRequired + " " + number + " age=" + age;
        statuses.put(uid, status);
        System.out.println("[AASProxy] " + uid + ": " + status);
    }
}
