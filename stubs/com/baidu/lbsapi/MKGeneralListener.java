/* Stand-in for the Baidu panorama SDK's MKGeneralListener: only the members this app calls. */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int error);
}
