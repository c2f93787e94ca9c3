// Stand-in for the Baidu map SDK's general listener (network and key checks).
package com.baidu.mapapi;

public interface MKGeneralListener {
}
