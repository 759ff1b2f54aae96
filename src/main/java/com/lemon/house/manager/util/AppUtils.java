/*
 * Static helpers for screen size, date-string arithmetic and formatting, app version lookup, local
 * IPv4 discovery, network status, and saving a login response into SharedPreferences. Each date
 * helper builds a fresh SimpleDateFormat on every call, so they share no state and can run on any
 * thread. Most of them swallow parse failures and return a fallback (0, the empty string, null or
 * the current time) instead of throwing. saveLoginInfo writes through several separate commits, so
 * the stored login is updated in steps rather than all at once.
 */
package com.lemon.house.manager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lemon.house.manager.response.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class AppUtils {
	
	/**
	 * Reads the pixel width from the resources' current display metrics, so the value follows the
	 * current orientation; getScreenHeight works the same way for height.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mWidthPixels = dm.widthPixels;
		return mWidthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mHeightPixels = dm.heightPixels;
		return mHeightPixels;
	}
	
	/**
	 * Whole days from the older yyyy-MM-dd date to the newer one, truncated toward zero and
	 * negative when the arguments are reversed; from the 1st to the 3rd of a month gives 172800000
	 * ms / 86400000 = 2. Both dates are midnight in the default time zone, so a 23-hour span
	 * across a daylight-saving change truncates to 0. Unlike the other helpers, bad text throws
	 * ParseException to the caller.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int daysBetweenDates(String olderDateString, String newerDateString) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar olderCalendar = Calendar.getInstance();
		Calendar newerCalendar = Calendar.getInstance();
		olderCalendar.setTime(dateFormat.parse(olderDateString));
		long l1 = olderCalendar.getTimeInMillis();
		newerCalendar.setTime(dateFormat.parse(newerDateString));
		long l2 = newerCalendar.getTimeInMillis();
		long day = (l2 - l1) / (24 * 60 * 60 * 1000);
		// Narrows the long day count to int by way of its decimal text.
		return Integer.parseInt(String.valueOf(day));
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static long parseDateToMillis(String calDate){
		Date newDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		try {
			newDate = format.parse(calDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate.getTime();
	}
	
	/**
	 * Whole days from date1 to date2, both yyyy-MM-dd HH:mm:ss, truncated toward zero: 10:00 one
	 * day to 09:00 two days later is 47 hours and gives 1. Any parse failure, including null
	 * input, is swallowed and returns 0, the same as two times less than a day apart.
	 */
	public static long daysBetweenDateTimes(String date1, String date2) {
		long nowDate_long = 0;
		@SuppressLint("SimpleDateFormat") DateFormat df;
		try {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
			return nowDate_long;
		}
		try {
			java.util.Date endDate = df.parse(date2);
			java.util.Date now_date = df.parse(date1);
			nowDate_long = (endDate.getTime() - now_date.getTime())
					/ (3600 * 24 * 1000);

		} catch (Exception e) {
		}
		return nowDate_long;
	}
	
	/**
	 * Whole minutes from date1 to date2, with leftover seconds dropped: 10:00:59 to 10:02:00 is 61
	 * seconds and gives 1. Any parse failure returns 0.
	 */
	public static long minutesBetweenDateTimes(String date1, String date2) {
		long nowDate_long = 0;
		@SuppressLint("SimpleDateFormat") DateFormat df;
		try {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
			return nowDate_long;
		}
		try {
			java.util.Date endDate = df.parse(date2);
			java.util.Date now_date = df.parse(date1);
			nowDate_long = (endDate.getTime() - now_date.getTime())
					/ (60 * 1000);

		} catch (Exception e) {
		}
		return nowDate_long;
	}
	
	/**
	 * Parses a full date-time and reformats only its HH:mm:ss part, so unpadded fields come back
	 * zero-padded; on failure the exception is printed and the empty string is returned.
	 */
	public static String extractTime(String date) {
		String result = "";
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date2 = null;
		try {
			date2 = sdf.parse(date);
			String format2 = "HH:mm:ss";
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
			result = sdf2.format(date2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the parsed Date, or null when the text is null or does not match the pattern, so
	 * callers must check for null. The formatter is lenient by default, so an out-of-range field
	 * rolls over instead of failing; month 13, for example, becomes January of the next year.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static Date parseDateTime(String time) {
		DateFormat format = null;

		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Date strDate = null;
		try {
			strDate = format.parse(time);
		} catch (Exception e) {
		}
		return strDate;
	}
	/**
	 * Round-trips the text through yyyy-MM-dd parse and format. Parsing ignores text after the
	 * pattern, so a trailing time part is dropped and a single-digit month or day comes back
	 * padded. Returns the empty string on failure.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String normalizeDate(String date) {
		String dateTime = "";

		DateFormat format = null;

		try {
			format = new SimpleDateFormat("yyyy-MM-dd");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			dateTime = format.format(format.parse(date));
		} catch (Exception e) {
		}
		return dateTime;
	}

	/**
	 * Same round trip with yyyy-MM-dd HH:mm, so any seconds in the input are dropped; returns the
	 * empty string on failure.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String normalizeDateTimeMinutes(String date) {
		String dateTime = "";

		DateFormat format = null;

		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			dateTime = format.format(format.parse(date));
		} catch (Exception e) {
		}
		return dateTime;
	}
	
	/**
	 * Like parseDateToMillis but to the second; on a ParseException the current time is returned.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static long parseDateTimeToMillis(String date) {
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date2 = new Date();
		try {
			date2 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date2.getTime();
	}

	/**
	 * Canonicalises a yyyy-MM-dd HH:mm:ss string by parsing and reformatting it; text that does
	 * not parse yields the empty string.
	 */
	public static String formatDateTime(String time) {
		DateFormat format = null;

		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		String dateTime = "";
		try {
			dateTime = format.format(format.parse(time));
		} catch (Exception e) {
		}
		return dateTime;
	}

	/**
	 * Formats epoch millis as yyyy-MM-dd HH:mm in the default time zone and locale, dropping
	 * seconds.
	 */
	public static String formatMillisToDateTime(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return format.format(cal.getTime());
	}

	/**
	 * Reads versionName from this app's own PackageInfo; returns null if the lookup fails, so
	 * callers should handle null.
	 */
	public static String getVersionName(Context context){  
        String versionName=null;  
        try {  
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            versionName=packageInfo.versionName;  
      
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionName;  
    }
	
	/**
	 * Returns 0 when the lookup fails, which a caller cannot tell apart from a real version code
	 * of 0.
	 */
	public static int getVersionCode(Context context){  
        int versionCode=0;  
        try {  
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            versionCode=packageInfo.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionCode;  
    }
	
	/**
	 * Walks every network interface and each of its addresses in enumeration order and returns the
	 * first non-loopback IPv4 address. It returns the empty string if none is found and the
	 * initial text if enumerating throws SocketException.
	 */
	public static String getLocalIp() {
		String ipaddress = "ip is error";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ip.getHostAddress().toString();
					}
				}
			}
			// Reached only after both loops finish without a match; a SocketException jumps past
			// this line and keeps the initial text.
			ipaddress="";
		} catch (SocketException ex) {
		}
		return ipaddress;
	}

	/**
	 * True only when a context is given, an active network exists and it reports available; a null
	 * context or no active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;

	}

	/**
	 * Builds the current Monday-based week as two MM月dd日 dates joined by 至. Sunday is first
	 * stepped back one day so that it ends the running week instead of starting the next one. The
	 * second date is Monday plus 7, so run on a Wednesday the 10th it gives the 8th and the 15th.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getCurrentWeekRange() {
		String monday = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
				cal.add(Calendar.DATE, -1);
			}
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers MONDAY as 2 and SATURDAY as 7, so a Saturday moves back 5 days; an
			// unshifted Sunday (1) would move forward 1, which the earlier step prevents.
			cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
			monday = df.format(cal.getTime()) + "至";
			cal.add(Calendar.DATE, 7);
			monday += df.format(cal.getTime());

		} catch (Exception e) {
		}
		return monday;
	}
	
	//月的格式化
	@SuppressLint("SimpleDateFormat")
	public static String formatMonth(long times){
		// Month only, in the default time zone, so millis from different years give the same text.
		Date date=new Date(times);
		SimpleDateFormat format=new SimpleDateFormat("MM月");
		String str = format.format(date);
		return str;
	}
	
	/**
	 * Year and month in the default time zone, so any instant within a month maps to the same
	 * text.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatYearMonth(long times){
		Date date=new Date(times);
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月");
		String str = format.format(date);
		return str;
	}
	
	/**
	 * 保存登录信息
	 */
	public static void saveLoginInfo(Context activity,
			SharedPreferences preferences, LoginResponse response,
			String password, boolean isRemind) {
		// Stores nothing unless code is 200. response.data and response.hotel are dereferenced
		// without checks, so a 200 response missing either one throws NullPointerException before
		// the first commit.
		if (response.code == 200) {
			// When a different user id logs in, every stored key is wiped first, so counters,
			// roomsId, roomTime and the serialized blobs of the previous account do not carry
			// over. The same user keeps any key this call does not rewrite, such as roomsId when
			// the new list is empty.
			if(!preferences.getString("userId", "").equals(""+response.data.id)){
				preferences.edit().clear().commit();
			}
			
			// One chained editor commits all scalar fields together. Values built with ""+ store
			// the text "null" when the value is null, endHour gets ":00" appended so 18 becomes
			// "18:00", and price is narrowed to float.
			preferences.edit().putInt("billNum", response.billNum)
					.putInt("msgNum", response.msgNum)
					.putInt("inNum", response.inNum)
					.putInt("orderNum", response.orderNum)
					.putInt("inOrderNum", response.inOrderNum)
					.putInt("outOrderNum", response.outOrderNum)
					.putInt("canelOrderNum", response.canelOrderNum)
					.putInt("baobeiNum", response.baobeiNum)// 预约下单
					.putInt("official", response.official)//官方指定商家
					.putInt("runDay", response.runDay)//订单自动取消时间
					.putString("matchesMobile", ""+response.matchesMobile)//员工分享的收款码
					.putString("hotelIds", ""+response.hotelIds)//第三方
					.putInt("isdefault", response.data.isdefault)// 登入用户信息
					.putInt("roleId", response.data.roleId)// 管理员角色类型
					.putString("userId", ""+response.data.id)// 账号信息
					.putString("userName", response.data.userName)// 用户名
					.putString("reserveName", response.data.reserveName)// 姓名
					.putString("passWord", password)// 密码
					.putInt("state", response.data.state)// 账号状态
					.putInt("hotelId", response.data.hotelId)// 商家id
					.putString("hotelname", response.hotel.hotelname)// 公司名称
					.putString("hotelinfo", response.hotel.hotelinfo)// 公司简介
					.putString("hoteladdress", response.hotel.hoteladdress)
					.putString("linkman", response.hotel.linkman)//商家联系人
					.putString("phone", response.hotel.phone)//商家联系人电话
					.putString("lat", response.hotel.lat)
					.putString("lon", response.hotel.lon)//商家坐标
					.putString("endHour", response.hotel.endHour+":00")//夜审时间
					.putString("unLockStartTime", response.hotel.unLockStartTime)
					.putString("unLockEndTime", response.hotel.unLockEndTime)
					.putFloat("price", (float) response.hotel.price)
					.putInt("unLockTime", response.hotel.unLockTime)
					.putString("cardMan", response.hotel.cardMan)//绑定银行卡信息
					.putString("cardNo", response.hotel.cardNo)//绑定银行卡信息
					.putString("cardFrom", response.hotel.cardFrom)//绑定银行卡信息
					.putInt("receivables", response.receivables)//是否有押金商品
					.commit();
			// Joins the room ids into a comma list and cuts the trailing comma: [3, 7, 12] becomes
			// "3,7,12". A null or empty list skips this write.
			if(response.roomsId!=null&&response.roomsId.size() > 0){
				String j="";
				for(Integer i:response.roomsId){
					j+=i+",";
				}
				j = j.substring(0,j.length()-1);
				preferences.edit().putString("roomsId", j).commit();
			}
			if(response.roomTime!=null&&response.roomTime.length()>0){
				// Integer.parseInt throws NumberFormatException on non-numeric text; nothing here
				// catches it, so the two serialized writes below would be skipped.
				preferences.edit().putInt("roomTime", Integer.parseInt(response.roomTime)).commit();
			}
			
			// Preferences hold only primitives and strings, so depart is written with Java
			// serialization, encoded with the package's Base64 helper and stored as a string;
			// readers must decode and deserialize it with the same class. A
			// NotSerializableException is an IOException, so it is printed and skips only this
			// key.
			try {
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream os;
				os = new ObjectOutputStream(arrayOutputStream);
				os.writeObject(response.depart);
				String encoded = new String(Base64.encode(arrayOutputStream
						.toByteArray()));
				preferences.edit().putString("depart", encoded).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Same encoding for thirddeals, in its own try block, so a failure in one blob does
			// not stop the other from being written.
			try {
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream os;
				os = new ObjectOutputStream(arrayOutputStream);
				os.writeObject(response.thirddeals);
				String encoded = new String(Base64.encode(arrayOutputStream
						.toByteArray()));
				preferences.edit().putString("thirddeals", encoded).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

}
