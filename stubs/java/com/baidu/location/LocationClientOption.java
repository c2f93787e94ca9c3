// Stand-in for the Baidu location SDK's options: only the scan span (ms between fixes; below
// 1000 means a single fix per start or request).
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
