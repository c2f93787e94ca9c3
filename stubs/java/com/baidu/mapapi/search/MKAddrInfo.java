// Stand-in for the Baidu search SDK's address answer.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
