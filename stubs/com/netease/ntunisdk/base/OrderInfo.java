/* Stand-in for the UniSDK core's order type (the host program); the plug-ins only name it. */
package com.netease.ntunisdk.base;

public class OrderInfo {
}
