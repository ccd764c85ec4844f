package com.netease.mpay.data.store;

import android.content.Context;

import com.netease.mpay.Config;
import com.netease.mpay.data.model.CarrierList;

/** The carriers of one-pass login, the same for every game on the device; their rules are on the account server. */
public class CarrierStore {
    public CarrierStore(Context context) {
    }

    public CarrierList load() {
        CarrierList list = new CarrierList();
        list.carriers.add(new CarrierList.Carrier("CM", "China Mobile", Config.serverUrl + "rules/onepass_cm"));
        list.carriers.add(new CarrierList.Carrier("CU", "China Unicom", Config.serverUrl + "rules/onepass_cu"));
        list.carriers.add(new CarrierList.Carrier("CT", "China Telecom", Config.serverUrl + "rules/onepass_ct"));
        return list;
    }
}
