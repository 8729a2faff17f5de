/*
 * Utility methods for an ad SDK: stream and asset reading, bitmap loading and scaling, date-based
 * expiry checks, unit conversion and device lookups (network, carrier, identifiers, screen,
 * permissions). The central path is buildAdHtml and buildHtml. They collect location, ad fields
 * and device identifiers, format them into sdkScriptTemplate, and splice the result into the ad's
 * HTML where an mraid.js or commented ixrilix.js script tag is found. For mraid ads they also wrap
 * the markup in a page with a viewport meta tag. The ixrilixWidth placeholder in that tag is then
 * replaced by the ad width.
 */
package com.ixrilix.android.ads.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdConstants;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.model.AdInfo2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

	/**
	 * Placeholder token written into the viewport meta tag by wrapHtml and wrapViewportHtml, then
	 * replaced by the builders with the actual ad width.
	 */
	private static final String IXRILIX_WIDTH = "ixrilixWidth";
	
	/** <code>"mraid.js"</code> pattern */	
	private static final Pattern MRAID_SCRIPT_PATTERN =
		Pattern.compile("<script[ ]+(type=['\"]text/javascript['\"][ ]+)?src=['\"]mraid\\.js['\"](/>|></script>)");

	/** <code>"ixrilix.js"</code> pattern */	
	private static final Pattern IXRILIX_SCRIPT_PATTERN =
		Pattern.compile("<!--[ ]*<script[ ]+(type=['\"]text/javascript['\"][ ]+)?src=['\"]ixrilix\\.js['\"](/>|></script>)[ ]*-->");
	
	/**
	 * Holds 24 %s slots, filled in order by the String.format calls in buildAdHtml and buildHtml.
	 * The slots are lbs and mpp, then sysV and sdkV, then the three lbs fields, the seven adInfo
	 * fields, the five deviceID fields and the five deviceInfo fields. Values land inside
	 * single-quoted JavaScript strings, which is why the builders URL-encode the device values.
	 */
	private static String sdkScriptTemplate = 
		"<script type='text/javascript'>" +
			"_acSDK={};" +
			"_acSDK.display='android';" +
			"_acSDK.sysV='" + Build.VERSION.SDK_INT + "';" +
			"_acSDK.sensor=1;" +
			"_acSDK.sdkV='" + "3.2.1" + "';" +
			"_acSDK.lbs='%s';" +
			"_acSDK.mpp='%s';" +
			"_acSDK.sdkParam={" +
				"sysV:'%s'," +
				"sensor:1," +
				"sdkV:'%s'," +
				"display:'android'," +
				"lbs:" + "{" +
					"lat:'%s'," +
					"lng:'%s'," +
					"dfn:'%s'," +
				"}," +
				"adInfo:" + "{" +
					"mid:'%s'," +
					"cid:'%s'," +
					"aid:'%s'," +
					"at:'%s'," +
					"mpp:'%s'," +
					"guid:'%s'," +
					"mpid:'%s'" +
				"}," +
				"deviceID:" + "{" +
					"ut:'%s'," +
					"muid:'%s'," +
					"imei:'%s'," +
					"mac:'%s'," +
					"aaid:'%s'" +
				"}," +
				"deviceInfo:" + "{" +
					"net:'%s'," +
					"bn:'%s'," +
					"mnc:'%s'," +
					"mn:'%s'," +
					"pad:'%s'" +
				"}" +
			"};" +
		"</script>";
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
		'c', 'd', 'e', 'f'};
	

	/**
	 * Appends each part through StringBuffer.append(Object), so a null part becomes the text
	 * "null"; for example concat(1080, "x", 1920) gives "1080x1920".
	 */
	public static String concat(Object... parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			sb.append(parts[i]);
		}
		return sb.toString();
	}
	
	/**
	 * 读取流内容
	 */
	public static String readStreamToString(InputStream stream) {
		// Reads the stream in 1000-char chunks using the platform default charset. An IOException
		// is logged and the text read so far is returned. The stream is closed in every case.
		final BufferedReader bufferedReader = new BufferedReader(
	            new InputStreamReader(stream));
	    StringBuilder builder = new StringBuilder();
	    
	    try {
	    	InputStreamReader inputStreamReader = new InputStreamReader(stream);
	    	char[] buffer = new char[1000]; 
	    	for (int read = -1; (read = inputStreamReader.read(buffer)) > -1;){
	    		builder.append(buffer, 0, read); 
	    	}
	    } catch (IOException e) {
	    	LogUtil.addErrorLog("convertStreamToString:" + e.toString());
	    } finally {
	        AdUtil.closeInputStream(stream);
	        try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    return builder.toString();
	}
	
	/**
	 * Copies the stream in 1 KB blocks until read returns -1, then closes the input. An
	 * IOException from read propagates to the caller.
	 */
	public static byte[] readStreamToBytes(InputStream input)throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = input.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		buffer = null;
		byte[] data = baos.toByteArray();
		input.close();
		baos.flush();
		baos.close();
		return data;
	}
	
	public static Bitmap loadBitmap(Context context, String filename) {
		Bitmap bitmap = null;
		
		try {
			// Lookup order: a resource id registered in AdManager's image source map is tried
			// first, and the asset of the same name is used only if that yields no bitmap. Any
			// exception along the way makes the result null.
			if (AdManager.getImageSource().containsKey(filename)) {
				int id = AdManager.getImageSource().get(filename);
				if (AdUtil.resourceExists(context.getResources(), id)) 
					bitmap = BitmapFactory.decodeResource(
						context.getResources(), id);
			}
			
			// Also reached when the map has the name but the resource id no longer resolves.
			if (bitmap == null) {
				InputStream is = openAsset(context, filename);
				bitmap = decodeBitmap(is);
				closeInputStream(is);
			}
			
		} catch (Exception e) {
			bitmap = null;
		}
				
		return bitmap;
	}

	/**
	 * @param filename	文件名
	 * @return InputStream
	 */
	public static InputStream openAsset(Context context, final String filename) {
		// Returns null rather than throwing when the asset is missing or cannot be opened, so
		// callers must handle a null stream.
		InputStream is = null;
		
		try {
			is = context.getAssets().open(filename);
		} catch (Exception e) {
			
		}
		
		return is;
	}

	/**
	 * 解析图片
	 *
	 * @param is
	 * @return Bitmap
	 */
	public static Bitmap decodeBitmap(final InputStream is) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// With inJustDecodeBounds false this decodes the full image at ARGB_8888, four bytes per
		// pixel; undecodable data yields null.
		bitmap = BitmapFactory.decodeStream(is, null, options);
		int w = options.outWidth;
		int h = options.outHeight;
		
		return bitmap;
	}

	/**
	 * close output stream
	 * 
	 * @param output
	 */
	public static void closeOutputStream(OutputStream output) {
		try {
			if (null != output) {
				// Flushes before closing; an IOException from either call is swallowed.
				output.flush();
				output.close();
			}
		} catch (IOException e) {
		
		}
	}

	/**
	 * close input stream
	 * 
	 * @param input
	 */
	public static void closeInputStream(InputStream input) {
		try {
			if (null != input) {
				input.close();
			}
		} catch (IOException e) {
		
		}
	}
		
	/** 缩放 */
	public static Bitmap scaleBitmap(Bitmap src, float scale) {
		if (src == null) {
			return null;
		}
		
		Matrix matrix = new Matrix();
		// Uniform scale on both axes; for example scale 0.5 on a 200x100 bitmap gives 100x50, with
		// filtering on.
		matrix.postScale(scale, scale); 
		Bitmap bm = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), 
				matrix, true);
		// The source is recycled unless createBitmap returned it, so callers must use only the
		// returned bitmap afterwards.
		if (bm != src && !src.isRecycled()) {
			src.recycle();
		}
		
		return bm;
	}
	
	/**
	 * 根据指定格式获取当前日期字符串
	 * 
	 * @param format 格式字符串，yyyyMMddHHmm等
	 * @return 返回指定格式的日期字符串
	 */
	public static String formatCurrentDate(String format) {
		Date date = new Date();
		// A new formatter is built per call because SimpleDateFormat is not thread-safe; an
		// invalid pattern throws IllegalArgumentException to the caller.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		
		return simpleDateFormat.format(date);
	}
	
	public static String getMnc(Context context) {
		String mnc = "";
		
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telephonyManager.getNetworkOperator();
		// The operator string is MCC followed by MNC, so for "46000" only characters 3 and 4 are
		// kept, giving "00". Strings shorter than five characters, including an empty one when
		// there is no operator, yield "".
		if (networkOperator.length() >= 5) { 
			mnc = networkOperator.substring(3, 5);
		}
		
		return mnc;
	}
	
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or background data turned off, gives an empty string.
		if (networkInfo == null || !connectivityManager.getBackgroundDataSetting()) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
			// An active network that is not connected also gives "". A connected one gives the
			// type name, plus the subtype when it has one, e.g. "MOBILE,LTE", or just "WIFI" when
			// the subtype name is empty.
			if (networkInfo.isConnected()) {
				sb.append(networkInfo.getTypeName());
				if (networkInfo.getSubtypeName().length() > 0) {
					sb.append(",");
					sb.append(networkInfo.getSubtypeName());
				}
			}
		
		return sb.toString();
	}

	public static boolean isCacheExpired(String expires) {
		try {
			// A cache entry lives seven days past its timestamp; an unparsable timestamp is logged
			// and counted as expired.
			return isTimestampExpired(expires, 7);
		} catch (ParseException e) {
			LogUtil.addErrorLog("isCachedFileTimeout:" + e.toString());
		}
		
		return true;
	}
	
	public static boolean isTimestampExpired(String tm, int days)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		int length = "yyyyMMddHHmmss".length();
		// Strings shorter than the 14-character pattern are treated as expired. Longer ones are
		// cut to 14 characters, so any suffix after the seconds is ignored.
		if (tm.length() < length)
			return true;

		tm = tm.substring(0, length);

		Date expires = sdf.parse(tm);
		Calendar cal = Calendar.getInstance();
		cal.setTime(expires);
		// Expired means the parsed moment plus the given days lies before now; with days 7, a
		// timestamp from eight days ago is expired and one from six days ago is not.
		cal.add(Calendar.DATE, days);
		expires = cal.getTime();

		Date now = new Date();
		return expires.before(now);
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 11 dp at density
		// 1.5 gives 16.5 + 0.5 = 17.
		return (int)(dp * scale + 0.5f);
	}

	// like:  int width = divideRounded(400, 1.5f);
	public static int divideRounded(int value, float divisor) {
		// 400 / 1.5 = 266.67, which rounds to 267.
		return Math.round(value / divisor);
	}

	public static int multiplyRounded(int value, float multiplier) {
		// 267 * 1.5 = 400.5, which Math.round turns into 401, so divide and multiply are not exact
		// inverses.
		return Math.round(value * multiplier);
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// without the phone-state permission there is no IMEI
		}
		// Never returns null, which lets buildAdHtml URL-encode the result directly.
		return imei != null ? imei : "";
	}
	
	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		// Returns "" instead of null so callers can encode and compare without null checks.
		return androidId != null ? androidId : "";
	}
	
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null && wm.getConnectionInfo() != null
				&& wm.getConnectionInfo().getMacAddress() != null) {
			// Colons are stripped and letters upper-cased, so the result is twelve hex characters;
			// no Wi-Fi service or no address gives "".
			return wm.getConnectionInfo().getMacAddress().replace(":", "").toUpperCase();
		}
		return "";
	}
	
	
	
	public static String getSdCardPath() {
		// Returns the external storage directory path only when the state is mounted, otherwise
		// "".
		boolean exist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (exist) {
        	sdDir = Environment.getExternalStorageDirectory();
        	return sdDir.toString();
        }
        return "";
	}
	
	/**
	 * 图片/布局资源文件存在性检查
	 * 
	 * @param resources	资源实例
	 * @param resourceId 资源标识
	 * @return	true：资源存在
	 */
	public static boolean resourceExists(Resources resources, int resourceId) {
		try {
			// Used only for its NotFoundException; an id that names no resource makes the method
			// return false.
			resources.getResourceName(resourceId);
		} catch (Resources.NotFoundException e) {
			return false;
		}
		
		return true;
	}
	
	public static String getJsonString(JSONObject jsonObject, String key) {
		String value = "";
		
		try {
			// A missing key, or a value JSONObject cannot turn into a string, leaves the empty
			// default.
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			
		}
		
		return value;
	}
	
	/**
	 * 设置图片资源。防止在低内存手机中出现OOM。
	 * @param imageView
	 * @param bitmap
	 */
	public static void setImageBitmapSafely(ImageView imageView, Bitmap bitmap) {
		try {
			// An OutOfMemoryError while setting the bitmap is swallowed, leaving the view showing
			// whatever it had before.
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			
		}
	}
	
	/**
	 * 检查是否申请了定位权限
	 * @param context
	 * @param permission
	 */
	public static boolean hasFineLocationPermission(Context context, String permission) {
		try {
			// Checks the fine-location permission for the calling process or this app; any
			// exception from the check is printed and the result is false.
			if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			    return true ;
			} else {
			    return false ;
			}
		} catch(Exception e){
			e.printStackTrace();
			
		}
		
		return false;
	}

	public static String getScreenSize(Context context, boolean landscape) {
		String screenSize = "";
		// In landscape mode the raw metrics are reported as given. Otherwise the smaller side is
		// always put first, so metrics of 1920x1080 are reported as "1080x1920".
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (landscape) {
			screenSize = concat(dm.widthPixels, "x", dm.heightPixels);
		} else {
			if (dm.widthPixels >= dm.heightPixels) {
				screenSize = concat(dm.heightPixels, "x", dm.widthPixels);
			} else {
				screenSize = concat(dm.widthPixels, "x", dm.heightPixels);
			}
		}
		
		return screenSize;
	}	
	
	public static String resolveBaseHref(Context context, AdInfo2 ad){
		String html = ad.getHtml();

		String baseDir = "";
		
		//processs IxriLixJS
		Matcher matcher = AdUtil.IXRILIX_SCRIPT_PATTERN.matcher(html);
		// A base tag is added only when the HTML has none and the ad has a URL. Its href is the
		// URL up to and including the last slash, so "ads/x/index.html" gives "ads/x/", and a URL
		// with no slash gives an empty href.
		if(matcher.find()){
			if (!html.contains("<base href=") && ad.getUrl() != null) {				
				baseDir = ad.getUrl().substring(0, ad.getUrl().lastIndexOf("/") + 1);
				baseDir = "<base href=\"" + baseDir + "\"/>";				
				// replaceAll rewrites every matching commented ixrilix.js tag into one normalised
				// commented tag followed by the base tag.
				html = matcher.replaceAll("<!--<script src='ixrilix.js'></script>-->" + baseDir);
			}
		}

		//processs mraidjs
		matcher = AdUtil.MRAID_SCRIPT_PATTERN.matcher(html);
		if(matcher.find()){
			// The ixrilix pass above may already have inserted a base tag, so at most one base tag
			// is added across both passes.
			if (!html.contains("<base href=") && ad.getUrl() != null) {				
				baseDir = ad.getUrl().substring(0, ad.getUrl().lastIndexOf("/") + 1);
				baseDir = "<base href=\"" + baseDir + "\"/>";
				html = matcher.replaceAll("<script src=\"mraid.js\"></script>" + baseDir);
			}
		}
		
		return html;
	}
	
	public static String buildAdHtml(Context context, AdInfo2 ad, AdInfo adInfo) {
		// Returns "" when either input is null, but null when the ad needs mraid.js and the local
		// copy is missing, so callers must tell the two apart.
		if (ad == null || adInfo == null) {
			return "";
		}

		String html = ad.getHtml();
		// Location defaults come from AdConstants and are overridden by non-empty values on
		// adInfo; lbs joins them as a query string, e.g. "lat=1.5&lng=2.5&dfn=<dfn>".
		String lat = String.valueOf(AdConstants.latitude);
		String lng = String.valueOf(AdConstants.longitude);
		if(!TextUtils.isEmpty(adInfo.getLatitude())){
			lat = adInfo.getLatitude();
		}
		if(!TextUtils.isEmpty(adInfo.getLongitude())){
			lng = adInfo.getLongitude();
		}
		String lbs = "lat="+lat+"&lng="+lng+"&dfn="+adInfo.getDfn();
		
		// the template itself stays untouched so every ad gets its own values
		String sdkScript = sdkScriptTemplate;
		// If any step inside this try throws, the catch leaves sdkScript as the template text
		// itself.
		try {
			String mac = URLEncoder.encode(getMacAddress(context),"utf-8");
			String imei = URLEncoder.encode(getImei(context),"utf-8");
			String androidId = URLEncoder.encode(getAndroidId(context),"utf-8");
			
			// The first non-empty identifier among MAC, IMEI and Android ID is chosen, e.g. no MAC
			// but an IMEI gives ut "imei" and muid set to the IMEI.
			String idType = "mac";
			String idValue = mac;
			if(TextUtils.isEmpty(mac)){
				idType = "imei";
				idValue = imei;
			}
			// The Android ID is chosen only when neither a MAC nor an IMEI was found; ut names the
			// chosen source and muid carries its value.
			if(TextUtils.isEmpty(mac) && TextUtils.isEmpty(imei)){
				idType = "aaid";
				idValue = androidId;
			}
			// Arguments follow the template's slot order; the literal "0" fills at and "100" fills
			// mpid. Network, brand, carrier code and model are URL-encoded, and spaces are removed
			// from brand and model first.
			sdkScript = String.format( sdkScriptTemplate, lbs, adInfo.getMpp(), Build.VERSION.SDK_INT, "3.2.1", lat,lng,adInfo.getDfn(),adInfo.getMid(),adInfo.getCid(), adInfo.getAid(),String.valueOf(0),adInfo.getMpp(),adInfo.getGuid(),String.valueOf(100),idType,idValue,imei,mac ,androidId,URLEncoder.encode(getNetworkType(context),"utf-8"),URLEncoder.encode(Build.BRAND.replaceAll(" ", ""),"utf-8"),URLEncoder.encode(getMnc(context),"utf-8"),URLEncoder.encode(Build.MODEL.replaceAll(" ", ""),"utf-8"),adInfo.getPad() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		Matcher matcher = MRAID_SCRIPT_PATTERN.matcher(html);
		if(matcher.find()){
			LogUtil.addLog("ad is mraid. Utils708");
			
			//判断字段，头部mraid.js标签
			ad.setMraid(true);
			File localJS = new File(context.getFilesDir(), "mraid.js");
			if (!localJS.exists())
			{
				LogUtil.addErrorLog("mraid.js不存在");
				return null;
			}
			else
			{
				String localPath = localJS.getAbsolutePath();
				if( localPath!=null && localPath.length() >0 ){
					String scriptTag = String.format("<script src=\"file://%s\" type=\"text/javascript\"></script>", localPath);
				
					// Each mraid.js tag is replaced by the filled SDK script followed by the local
					// script tag, so the SDK values are set before the mraid code runs.
					html = matcher.replaceAll( sdkScript + scriptTag);
					
					// On KitKat and above the viewport uses device-width, so the ixrilixWidth
					// placeholder then only remains if the ad's own HTML contains it.
					html = AdUtil.wrapViewportHtml(html);
					if( ad.getWidth()!=null ){
						try {
							Integer.valueOf(Build.VERSION.SDK);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Replaces every occurrence of the placeholder with the width string from
						// the ad.
						html = html.replace(IXRILIX_WIDTH, ad.getWidth());
					}
				}
			}
		}
		// Runs on the already-rewritten HTML, so an ad can carry both tags; each commented
		// ixrilix.js tag becomes the SDK script with no base tag.
		matcher = IXRILIX_SCRIPT_PATTERN.matcher(html);
		if(matcher.find()){
			LogUtil.addLog("ad is ixrilixJS. Utils737");
			html = matcher.replaceAll(sdkScript );
		}
				
		return html;
	}
	
	public static String buildHtml(Context context, String snippet, 
			String baseDir, Integer width, AdInfo adInfo) {
        // Same flow as buildAdHtml, but the base href comes from baseDir instead of the ad URL.
        // adInfo and baseDir must be non-null, and width must be non-null when the placeholder is
        // present.
        String html = snippet;
        String lat = String.valueOf(AdConstants.latitude);
		String lng = String.valueOf(AdConstants.longitude);
        
        if(!TextUtils.isEmpty(adInfo.getLatitude())){
			lat = adInfo.getLatitude();
		}
		if(!TextUtils.isEmpty(adInfo.getLongitude())){
			lng = adInfo.getLongitude();
		}
		String lbs = "lat="+lat+"&lng="+lng+"&dfn="+adInfo.getDfn();
		
		// the template itself stays untouched so every ad gets its own values
		String sdkScript = sdkScriptTemplate;
		try {
			String mac = URLEncoder.encode(getMacAddress(context),"utf-8");
			String imei = URLEncoder.encode(getImei(context),"utf-8");
			String androidId = URLEncoder.encode(getAndroidId(context),"utf-8");

			String idType = "mac";
			String idValue = mac;
			if(TextUtils.isEmpty(mac)){
				idType = "imei";
				idValue = imei;
			}
			// The Android ID is chosen only when neither a MAC nor an IMEI was found; ut names the
			// chosen source and muid carries its value.
			if(TextUtils.isEmpty(mac) && TextUtils.isEmpty(imei)){
				idType = "aaid";
				idValue = androidId;
			}
			// Same 24-argument order as in buildAdHtml, so both calls must change together if the
			// template changes.
			sdkScript = String.format( sdkScriptTemplate, lbs, adInfo.getMpp(), Build.VERSION.SDK_INT, "3.2.1", lat,lng,adInfo.getDfn(),adInfo.getMid(),adInfo.getCid(), adInfo.getAid(),String.valueOf(0),adInfo.getMpp(),adInfo.getGuid(),String.valueOf(100),idType,idValue,imei,mac ,androidId,URLEncoder.encode(getNetworkType(context),"utf-8"),URLEncoder.encode(Build.BRAND.replaceAll(" ", ""),"utf-8"),URLEncoder.encode(getMnc(context),"utf-8"),URLEncoder.encode( Build.MODEL.replaceAll(" ", ""),"utf-8"),adInfo.getPad() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		Matcher matcher = MRAID_SCRIPT_PATTERN.matcher(html);
		if(matcher.find()){
			// No null is returned in the non-mraid case; a missing local mraid.js makes the whole
			// result null.
			File localJS = new File(context.getFilesDir(), "mraid.js");
			if (!localJS.exists())
			{
				return null;
			}
			else
			{
				LogUtil.addLog("mraid.js length = "+localJS.length());
				String localPath = localJS.getAbsolutePath();
				if( localPath!=null && localPath.length() >0 ){
					String scriptTag = String.format("<script src=\"file://%s\" type=\"text/javascript\"></script>", localPath);
				
					html = matcher.replaceAll( sdkScript + scriptTag);
					
					// wrapHtml receives baseDir cut after its last slash and adds the base tag
					// only if the content has none.
					html = AdUtil.wrapHtml(html, baseDir.substring(0, 
							baseDir.lastIndexOf("/") + 1));	
					// The placeholder always appears here because wrapHtml writes it into the
					// viewport for every SDK level.
					if (html.contains(IXRILIX_WIDTH)) {
						html = html.replace(IXRILIX_WIDTH, width.toString());
					}
				}
			}
		}
		matcher = IXRILIX_SCRIPT_PATTERN.matcher(html);
		if(matcher.find()){
			String baseTag = "";
			// When the mraid pass has already added a base tag, none is added a second time.
			if (!html.contains("<base href=")) {
				String href = baseDir.substring(0, baseDir.lastIndexOf("/") + 1);
				baseTag = "<base href=\"" + href + "\"/>";
			}
			
			html = matcher.replaceAll(sdkScript + baseTag );
		}
				
		return html;
	}
		
	
	private static String wrapHtml(String content, String baseHref) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head>");
		
		// Build.VERSION.SDK is a string; if it fails to parse, sdkVersion stays 0 and the
		// pre-KitKat viewport is used.
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Before KitKat the viewport also sets target-densitydpi=device-dpi; both branches carry
		// the ixrilixWidth placeholder for the caller to replace.
		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			sb.append("<meta name=\"viewport\" content=\"width=" + IXRILIX_WIDTH + ",target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
		} else {
			sb.append("<meta name=\"viewport\" content=\"width=" + IXRILIX_WIDTH + ",minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
		}
		
		// The base tag goes inside head, before the body content, and only when the content does
		// not already have one.
		if (content != null 
				&& baseHref != null 
				&& !content.contains("<base href=")) {
			sb.append("<base href=\"" + baseHref + "\"/>");
		} 
						
		sb.append("</head><body>");
		sb.append(content);
		sb.append("</body></html>");
		
		return sb.toString();
	}
	
	private static String wrapViewportHtml(String content) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head>");
				
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			sb.append("<meta name=\"viewport\" content=\"width=" + IXRILIX_WIDTH + ",target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
		} else {
			// From KitKat on the viewport width is device-width rather than the placeholder.
			sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
		}
						
		sb.append("</head><body>");
		sb.append(content);
		sb.append("</body></html>");
		
		return sb.toString();
	}
	
	/**
	 * Only an Activity whose manifest orientation is unspecified or sensor counts as rotatable.
	 * Any other context, any other orientation, or a component the package manager cannot find
	 * gives false.
	 */
	public static boolean isRotationAllowed( Context context ){
		if( !(context instanceof Activity) )
		{
			return false;
		}
		PackageManager pm = ((Activity)context).getPackageManager();
		ComponentName componentName = ((Activity)context).getComponentName();
		try
		{
			ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
			LogUtil.addLog("config orientation = "+activityInfo.screenOrientation);
			if( activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
				activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR 	)
			{
				LogUtil.addLog("开发者允许转屏");
				return true;
			}else{
				LogUtil.addLog("开发者不允许转屏");
				return false;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		
		return false;
	}
	
	public static boolean hasPermission(Context context, String permission) {
		// Checks the permission as declared for this app's own package, not for the calling
		// process.
		int res = context.getPackageManager().checkPermission(
				permission, context.getPackageName());
		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
}
