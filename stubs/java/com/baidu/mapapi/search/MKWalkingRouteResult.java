// Stand-in for the Baidu search SDK's MKWalkingRouteResult: the stand-in MKSearch runs no such search.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
