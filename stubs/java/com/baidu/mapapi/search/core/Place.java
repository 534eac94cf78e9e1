// 替身内部用（不是SDK的类）：地点数据文件 places.txt（stubs/data，类路径根）的一行。
// GeoCoder 与 PoiSearch 从这里计算结果。文件每行：城市<TAB>名称<TAB>地址<TAB>纬度<TAB>经度，# 开头为注释
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Place {

	public final String city;
	public final String name;
	public final String address;
	public final LatLng location;

	private static List<Place> places;

	private Place(String city, String name, String address, LatLng location) {
		this.city = city;
		this.name = name;
		this.address = address;
		this.location = location;
	}

	/** 文件中的全部地点（按文件顺序） */
	public static synchronized List<Place> all() {
		if (places == null) {
			places = Collections.unmodifiableList(load());
		}
		return places;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		InputStream in = Place.class.getClassLoader().getResourceAsStream("places.txt");
		if (in == null) {
			throw new IllegalStateException("places.txt not on the classpath");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				list.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(), new LatLng(
						Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()))));
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read places.txt", e);
		}
		return list;
	}

	/** 两点间的距离（米，小范围内的平面近似） */
	public static double distance(LatLng a, LatLng b) {
		double r = 6371000;
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude)
				* Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
		return r * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	/** 城市名去掉末尾的"市"，便于"青岛"与"青岛市"相互匹配 */
	public static String cityKey(String city) {
		String key = city.trim();
		while (key.endsWith("市")) {
			key = key.substring(0, key.length() - 1);
		}
		return key;
	}
}
