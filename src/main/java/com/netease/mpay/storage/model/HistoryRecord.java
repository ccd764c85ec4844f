package com.netease.mpay.storage.model;

/** One row of the account's history on the server; the screens here only wait for the rows to arrive. */
public class HistoryRecord {
}
