/*
 * Three-level region tree in which a province holds prefecture cities and each city holds
 * districts, with ids, keys and a center value at the lower levels. Each level overrides toString
 * to print its own fields. List fields print through their elements' toString, so printing a City
 * dumps the whole tree. Any list that is null prints as "null".
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class City {
	public long id;
	public String prov_name;
	public String prov_key;
	public List<PrefectureCity> prefecture_cities;


	public static class PrefectureCity {
		public String prefecture_name;
		public long id;
		public String prefecture_key;
		public String center;
		public List<District> districts;


		@Override
		public String toString() {
			return "PrefectureCity{" +
					"id=" + id +
					", prefecture_name='" + prefecture_name + '\'' +
					", prefecture_key='" + prefecture_key + '\'' +
					", center='" + center + '\'' +
					", districts=" + districts +
					'}';
		}
	}

	public static class District {
		public String district_name;
		public long id;
		public String district_key;
		public String center;
		/**
		 * Only the district level carries an ad_code.
		 */
		public String ad_code;


		@Override
		public String toString() {
			return "District{" +
					"id=" + id +
					", district_name='" + district_name + '\'' +
					", district_key='" + district_key + '\'' +
					", center='" + center + '\'' +
					", ad_code='" + ad_code + '\'' +
					'}';
		}
	}


	@Override
	public String toString() {
		return "City{" +
				"id=" + id +
				", prov_name='" + prov_name + '\'' +
				", prov_key='" + prov_key + '\'' +
				", prefecture_cities=" + prefecture_cities +
				'}';
	}
}
