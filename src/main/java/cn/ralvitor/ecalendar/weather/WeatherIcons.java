/*
 * Turns weather readings into display assets. Weather condition codes and Chinese condition texts
 * map to indexes into futureWeatherIcons, and codes also map to asset image file names with day
 * and night variants. Air-quality numbers are banded at 50, 100, 150, 200 and 300 into a level
 * label or a background drawable. The AQI helpers that take text parse it first and return a
 * default on any exception. saveShareImage is separate: it flattens a drawable onto white and
 * writes it as a JPEG to one fixed temp file.
 */
package cn.ralvitor.ecalendar.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.ImageFileUtils;
import cn.lannenia.story.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示天气需要的图标
 */
public class WeatherIcons {
	/**
	 * Position matters: the lookup methods return raw indexes into this array (18 is
	 * future_weather_sunny, 14 is future_weather_no), so inserting or reordering entries shifts
	 * every icon they pick.
	 */
	public static int[]  futureWeatherIcons = new int[]{
			R.drawable.future_weather_chancerain,
			R.drawable.future_weather_chancerain_n,
			R.drawable.future_weather_chancesnow,
			R.drawable.future_weather_chancesnow_n,
			R.drawable.future_weather_chancestorm,
			R.drawable.future_weather_chancestorm_n,
			R.drawable.future_weather_mostlycloudy,
			R.drawable.future_weather_dust,
			R.drawable.future_weather_fog,
			R.drawable.future_weather_fog_n,
			R.drawable.future_weather_icyrain,
			R.drawable.future_weather_lightrain,
			R.drawable.future_weather_mostlycloudy,
			R.drawable.future_weather_mostlycloudy_n,
			R.drawable.future_weather_no,
			R.drawable.future_weather_rain,
			R.drawable.future_weather_snow,
			R.drawable.future_weather_storm,
			R.drawable.future_weather_sunny,
			R.drawable.future_weather_sunny_n,
			R.drawable.future_weather_cloudy,
	        };
    /**
     * The result is an index into futureWeatherIcons; read that array to get the drawable resource
     * id.
     */
    public static int getWeatherIconId(int Code,String des,boolean isDay){
		int id = getWeatherIconIdByCode(Code, isDay);
		if (id == -1) {
			return getWeatherIconIdByText(des, isDay);
		}else {
			return id;
		}
	}

	/**
	 * Indexed by digit: numberImageNames[d] is the image for digit d, so 7 gives n7.png; only 0 to
	 * 9 are valid indexes.
	 */
	public static String[] numberImageNames = { "n0.png", "n1.png", "n2.png", "n3.png", "n4.png", "n5.png", "n6.png",
			"n7.png", "n8.png", "n9.png", };

	// 返回 futureWeatherIcons 中对应图标的下标
	public static int getWeatherIconIdByText(String text, boolean isDay) {
		// Compares the whole description exactly with equals, so extra spaces or unlisted phrases
		// fall through to the final 14; a null text throws NullPointerException here.
		if (text.equals("晴")) {
			if (isDay) {
				return 18;
			} else {
				return 19;
			}
		} else if (text.equals("多云")) {
			if (isDay) {
				return 12;
			} else {
				return 13;
			}
		} else if (text.equals("阴")) {
			if (isDay) {
				return 12;
			} else {
				return 13;
			}
		} else if (text.equals("阵雨")) {
			if (isDay) {
				return 0;
			} else {
				return 1;
			}
		} else if (text.equals("雷阵雨")) {
			if (isDay) {
				return 4;
			} else {
				return 5;
			}
		} else if (text.equals("雷阵雨伴有冰雹")) {
			// Apart from 阵雪 and 雾 below, each text from here on returns one index whatever isDay
			// is.
			return 17;
		} else if (text.equals("雨夹雪")) {
			return 10;
		} else if (text.equals("小雨")) {
			return 11;
		} else if (text.equals("中雨")) {
			// Every rain grade from 中雨 upward, including the ranged forms below, shares index 15;
			// snow grades share 16 and dust or haze texts share 7.
			return 15;
		} else if (text.equals("大雨")) {
			return 15;
		} else if (text.equals("暴雨")) {
			return 15;
		} else if (text.equals("大暴雨")) {
			return 15;
		} else if (text.equals("特大暴雨")) {
			return 15;
		} else if (text.equals("阵雪")) {
			if (isDay) {
				return 2;
			} else {
				return 3;
			}
		} else if (text.equals("小雪")) {
			return 16;
		} else if (text.equals("中雪")) {
			return 16;
		} else if (text.equals("大雪")) {
			return 16;
		} else if (text.equals("暴雪")) {
			return 16;
		} else if (text.equals("雾")) {
			if (isDay) {
				return 8;
			} else {
				return 9;
			}
		} else if (text.equals("冻雨")) {
			return 10;
		} else if (text.equals("沙尘暴")) {
			return 7;
		} else if (text.equals("小到中雨")) {
			return 11;
		} else if (text.equals("中到大雨")) {
			return 15;
		} else if (text.equals("大到暴雨")) {
			return 15;
		} else if (text.equals("暴雨到大暴雨")) {
			return 15;
		} else if (text.equals("大暴雨到特大暴雨")) {
			return 15;
		} else if (text.equals("小到中雪")) {
			return 16;
		} else if (text.equals("中到大雪")) {
			return 16;
		} else if (text.equals("大到暴雪")) {
			return 16;
		} else if (text.equals("浮尘")) {
			return 7;
		} else if (text.equals("扬沙")) {
			return 7;
		} else if (text.equals("强沙尘暴")) {
			return 7;
		} else if (text.equals("霾")) {
			return 7;
		} else {
			// Unmatched text, including the empty string, returns 14, the future_weather_no entry.
			return 14;
		}
	}

	// 返回 futureWeatherIcons 中对应图标的下标
	public static int getWeatherIconIdByCode(int code, boolean isDay) {
		// The day and night tables differ only for codes 1, 2, 3, 4, 19, 27 and 33; code 2, for
		// example, gives 12 by day and 13 at night.
		if (isDay) {
			switch (code) {
			case 1:
				return 18;
			case 2:
				return 12;
			case 3:
				return 0;
			case 4:
				return 4;
			case 5:
				return 17;
			case 6:
			case 7:
				return 10;
			case 8:
			case 9:
				return 11;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return 15;
			case 19:
				return 2;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				return 16;
			case 27:
			case 33:
				return 8;
			case 28:
			case 29:
			case 30:
			case 31:
				return 7;
			case 34:
				return 20;
			default:
				break;
			}
		} else {
			switch (code) {
			case 1:
				return 19;
			case 2:
				return 13;
			case 3:
				return 1;
			case 4:
				return 5;
			case 5:
				return 17;
			case 6:
			case 7:
				return 10;
			case 8:
			case 9:
				return 11;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return 15;
			case 19:
				return 3;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				return 16;
			case 27:
			case 33:
				return 9;
			case 28:
			case 29:
			case 30:
			case 31:
				return 7;
			case 34:
				return 20;
			default:
				break;
			}
		}

		// Reached through the default branches: any code without a case, such as 0 or 35, ends
		// here with index 14.
		return 14;
	}

	/**
	 * Uses the same code groups as getWeatherIconIdByCode but returns an asset file name; night
	 * changes the name only for codes 1, 2, 3, 4, 19, 27 and 33, and a code without a case gives
	 * weather_no.png.
	 */
	public static String getWeatherImageName(int Code, boolean isDay) {
		if (isDay) {
			switch (Code) {
			case 1:
				return "weather_sunny.png";
			case 2:
				return "weather_mostlycloudy.png";
			case 3:
				return "weather_chancerain.png";
			case 4:
				return "weather_chancestorm.png";
			case 5:
				return "weather_storm.png";
			case 6:
			case 7:
				return "weather_icyrain.png";
			case 8:
			case 9:
				return "weather_lightrain.png";
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "weather_rain.png";
			case 19:
				return "weather_chancesnow.png";
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				return "weather_snow.png";
			case 27:
			case 33:
				return "weather_fog.png";
			case 28:
			case 29:
			case 30:
			case 31:
				return "weather_dust.png";
			case 34:
				return "weather_cloudy.png";
			default:
				break;
			}
		} else {
			switch (Code) {
			case 1:
				return "weather_sunny_n.png";
			case 2:
				return "weather_mostlycloudy_n.png";
			case 3:
				return "weather_chancerain_n.png";
			case 4:
				return "weather_chancestorm_n.png";
			case 5:
				return "weather_storm.png";
			case 6:
			case 7:
				return "weather_icyrain.png";
			case 8:
			case 9:
				return "weather_lightrain.png";
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "weather_rain.png";
			case 19:
				return "weather_chancesnow_n.png";
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				return "weather_snow.png";
			case 27:
			case 33:
				return "weather_fog_n.png";
			case 28:
			case 29:
			case 30:
			case 31:
				return "weather_dust.png";
			case 34:
				return "weather_cloudy.png";
			default:
				break;
			}
		}
		return "weather_no.png";
	}

	public static int getAqiBackgroundIdByText(String text) {
		int background = R.drawable.aqi_bg_1;
		// Integer.parseInt accepts only whole numbers, so null, blank or decimal text such as
		// "35.5" throws, is caught, and gives aqi_bg_1; "120" gives aqi_bg_3.
		try {
			background = getAqiBackground(Integer.parseInt(text));
		} catch (Exception e) {
			e.printStackTrace();
			background = R.drawable.aqi_bg_1;
		}
		return background;
	}

	public static String getEnvironmentLevelByText(Context c, String text){
		String levelText = "";
		// Parse and lookup share one try, so non-numeric text or any failure reading the level
		// array returns an empty string instead of throwing.
		try {
			levelText = getEnvironmentLevel(c, Integer.parseInt(text));
		} catch (Exception e) {
			e.printStackTrace();
			levelText = "";
		}
		return levelText;
	}

	public static String getEnvironmentLevel(Context c,int PM25Value){
		String levelText = "";
		// The string array needs at least six entries, one for each band below.
		String[] enviromentLeveles = c.getResources().getStringArray(R.array.weather_enviroment_level);
		// Each band includes its upper bound: up to 50 is entry 0, 51 to 100 is entry 1, and so
		// on, with anything over 300 at entry 5. For example, 180 gives entry 3; zero and negative
		// values fall in the first band.
		if (PM25Value<=50) {
			levelText = enviromentLeveles[0];
		}else if (PM25Value>50 && PM25Value<=100) {
			levelText = enviromentLeveles[1];
		}else if (PM25Value>100 && PM25Value<=150) {
			levelText = enviromentLeveles[2];
		}else if (PM25Value>150 && PM25Value<=200) {
			levelText = enviromentLeveles[3];
		}else if (PM25Value>200 && PM25Value<=300) {
			levelText = enviromentLeveles[4];
		}else if (PM25Value>300) {
			levelText = enviromentLeveles[5];
		}
		return levelText;
	}

	public static int getAqiBackground(int value) {
		int background = R.drawable.aqi_bg_1;
		// Uses the same bands as getEnvironmentLevel, so the label and background for one value
		// agree; 250 gives aqi_bg_5 and 301 gives aqi_bg_6.
		if (value <= 50) {
			background = R.drawable.aqi_bg_1;
		} else if (value > 50 && value <= 100) {
			background = R.drawable.aqi_bg_2;
		} else if (value > 100 && value <= 150) {
			background = R.drawable.aqi_bg_3;
		} else if (value > 150 && value <= 200) {
			background = R.drawable.aqi_bg_4;
		} else if (value > 200 && value <= 300) {
			background = R.drawable.aqi_bg_5;
		} else if (value > 300) {
			background = R.drawable.aqi_bg_6;
		} else {
			background = R.drawable.aqi_bg_1;
		}
		return background;
	}

	public static String saveShareImage(Activity act, int imageRes) {
		String path = "";
		BufferedOutputStream fos = null;
		try {
			// The cast assumes a bitmap-backed drawable; any other drawable type throws
			// ClassCastException, which the final catch turns into an empty result.
			Bitmap bitmap = ((BitmapDrawable) act.getResources().getDrawable(imageRes)).getBitmap();
			if (bitmap == null){
				return path;
			}
			// Draws the image onto an opaque white ARGB_8888 copy because JPEG keeps no alpha, so
			// transparent areas come out white in the saved file.
			Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			canvasBitmap.eraseColor(act.getResources().getColor(R.color.white));
			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			File file = new File(AppConstants.TEMP_DIR + "share.jpg");

			// With no mounted card nothing is written and an empty path is returned.
			if (!ImageFileUtils.isSdCardMounted())
				return "";

			// Every call reuses the one share.jpg and deletes any earlier file, so each call
			// overwrites the previous share image.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			fos = new BufferedOutputStream(new FileOutputStream(file));
			canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();

			// The path is set only after the write succeeds, so an exception at any earlier step
			// leaves the returned path empty.
			path = AppConstants.TEMP_DIR + "share.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

}
