// Stand-in for the Baidu map SDK's MapPoi: a named place on the map (the stand-in map shows
// none).
package com.baidu.mapapi.map;

public class MapPoi {
	public String strText;
}
