// Stand-in for the Baidu Location SDK's BDLocationListener (the old v4 API): the callback of a
// LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	/** A location fix, on the main thread. */
	void onReceiveLocation(BDLocation location);

	/** A fix with nearby points of interest; this stand-in never sends one. */
	void onReceivePoi(BDLocation location);
}
