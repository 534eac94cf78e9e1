// 替身：百度地图SDK的 MapPoi（底图上的兴趣点；代码只在监听器签名里用到）
package com.baidu.mapapi.map;

public class MapPoi {
}
