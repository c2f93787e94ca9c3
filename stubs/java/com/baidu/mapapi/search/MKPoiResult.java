// Stand-in for the Baidu search SDK's MKPoiResult: the stand-in MKSearch runs no such search.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
