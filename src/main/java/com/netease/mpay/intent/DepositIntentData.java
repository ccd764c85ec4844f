package com.netease.mpay.intent;

/** Launch data of the deposit page (not in this code base): the account and the kind of deposit. */
public class DepositIntentData extends IntentData {
    public String uid;
    public int type;

    /** extras: more of the deposit, which the user centre does not give. */
    public DepositIntentData(CommonData common, String uid, int type, Object... extras) {
        super(common);
        this.uid = uid;
        this.type = type;
    }
}
