package com.netease.mpay.data.model;

import com.netease.mpay.storage.model.Account;

import java.util.ArrayList;

/** The stored accounts, the most recent login first. */
public class AccountList {
    public ArrayList<Account> accounts = new ArrayList<>();
    public String lastAccountId;
}
