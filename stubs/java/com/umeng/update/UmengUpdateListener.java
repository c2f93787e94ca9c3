// Stand-in for Umeng's update listener.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 newer version, 1 none, 2 no Wi-Fi, 3 time out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
