package com.netease.mpay;

import java.io.Serializable;

/** The game's SDK settings, handed from screen to screen; no screen here reads a value from it. */
public class MpayConfig implements Serializable {
}
