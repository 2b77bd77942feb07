// Stand-in for the Baidu location SDK's BDLocationListener, written from this project's callers
// (MapGroupActivity, ShareMapActivity, Issue_Share, Issue_JoinShare).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
