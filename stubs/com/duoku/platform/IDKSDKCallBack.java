/* Stand-in for the Duoku (Baidu) game SDK, which is not served: its answer callback. */
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String paramString);
}
