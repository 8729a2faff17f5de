/*
 * Hosts an ad page in a WebView and connects it to native code. The constructor configures
 * WebSettings, creates the MRAID interface, the message handler and the script bridge, then
 * installs the web clients and looks up device sensors. Sensor listeners are registered only while
 * the page has asked for sensors and the view is attached to a window. Readings, device details
 * and share results reach the page as loaded javascript: URLs that call sdkDeviceInfo when the
 * page defines it. MRAID expand, resize and collapse callbacks pause or resume the controller's ad
 * loop, and many public methods forward to listeners set from outside, doing nothing while those
 * are null.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrilix.android.ads.AdConstants;
import com.ixrilix.android.ads.callback.AdActionListener;
import com.ixrilix.android.ads.callback.AdLoadListener;
import com.ixrilix.android.ads.callback.AdStateListener;
import com.ixrilix.android.ads.callback.AdTrackingListener;
import com.ixrilix.android.ads.callback.ResourceCallback;
import com.ixrilix.android.ads.callback.ScreenCallback;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.AdWebEventListener;
import com.ixrilix.android.ads.listener.AdWebViewListener;
import com.ixrilix.android.ads.listener.ContentListener;
import com.ixrilix.android.ads.listener.JavascriptInterface;
import com.ixrilix.android.ads.listener.MraidInterface;
import com.ixrilix.android.ads.listener.OrientationCallback;
import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.share.adapter.sdk.QqFriendSdkAdapter;
import com.ixrilix.android.share.listener.IxrilixShareFinishListener;
import com.ixrilix.android.share.listener.UserEditListener;
import com.ixrilix.android.share.ui.DialogEdit;
import com.ixrilix.android.share.ui.ShareDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

public class AdWebView extends WebView {

	/**
	 * Only fetched on a real device (see isRealDevice), so it stays null on emulators; there every
	 * Sensor field is null too, which keeps the guarded register and unregister calls from
	 * touching it.
	 */
	protected SensorManager sensorManager;

	/**
	 * Set from outside through setReady; loadUrlIfReady loads nothing while it is false.
	 */
	protected boolean pageReady = false;
	/**
	 * API level parsed in configureSettings; it stays 0 if parsing fails, which turns the wide
	 * view port off and skips both reflection blocks.
	 */
	protected int sdkVersion = 0;
	protected Context context;

	EnumUtil.PLACEMENT_TYPES placementType = EnumUtil.PLACEMENT_TYPES.inline;

	/**
	 * Gates injectJavaScript and the MRAID position updates in onSizeChanged; both do nothing
	 * until setJsEnabled(true).
	 */
	boolean jsEnabled = false;

	/**
	 * True from a registerSensors call that passed its guard until the next unregisterSensors, so
	 * listeners are never registered twice.
	 */
	private boolean sensorsRegistered = false;
	/**
	 * Set only by enableSensors and cleared only by disableSensors, so attaching to a window
	 * registers sensors only if they were asked for, and a detach and attach cycle registers them
	 * again.
	 */
	private boolean sensorsWanted = false;

	private boolean transparent = true;

	private OrientationEventListener orientationListener;
	private OrientationCallback orientationCallback;

	private MraidMessageHandler adBridge;

	protected float[] accelerometerValues = new float[3];
	protected float[] gyroscopeValues = new float[3];
	protected float[] magneticValues = new float[3];

	protected int sensorType = 0;

	Object accelerometerLock = new Object();

	protected float[] lightValues = new float[3];

	protected float[] geomagneticValues = new float[3];

	protected float[] rotation = new float[9];

	protected float x;

	protected int count;

	Object gyroscopeLock = new Object();

	protected float temperature;

	protected float airPressure;

	Object magLock = new Object();

	int pendingTimer;

	protected float pressure;

	String adUrl = null;
	String adId = null;
	String adFlag = "false";
	/**
	 * -1 until the constructor reads the current configuration orientation.
	 */
	int orientation = -1;

	ContentListener contentListener;
	AdLoadListener statusListener;
	private AdActionListener adController;
	private AdWebViewListener activityHandler;

	private JavascriptInterface jsInterface;

	MraidInterface mraidInterface;
	DisplayMetrics displayMetrics;
	private View.OnTouchListener touchListener;
	private String extraData;
	private AdWebEventListener eventHandler;
	private AdInfo deviceInfo;
	private String baseUrl;
	private String downloadTrackUrl;
	private String clickUrl;
	boolean hasMaskView = false;
	private ScreenCallback browserStateListener;
	private ResourceCallback browserTrackingListener;

	/**
	 * Stores the three values as given, without checks.
	 */
	public void setAdInfo(String adUrl, String adId, String adFlag)
	{
		this.adUrl = adUrl;
		this.adId = adId;
		this.adFlag = adFlag;
	}

	/**
	 * This and the next five methods delegate to the controller from setController and do nothing
	 * while it is null.
	 */
	public void startAdLoop()
	{
		if (adController != null) adController.startAdLoop();
	}

	public void stopAdLoop()
	{
		if (adController != null) adController.stopAdLoop();
	}

	public void pauseAdLoop()
	{
		if (adController != null) adController.pauseAdLoop();
	}

	public void resumeAdLoop()
	{
		if (adController != null) adController.resumeAdLoop();
	}

	public void showAd()
	{
		if (adController != null) adController.showAd();
	}

	public void destroyAd()
	{
		if (adController != null) adController.destroyAd();
	}

	// MRAID expand, resize and video pause the ad loop until the ad is back
	void onExpanded()
	{
		pauseAdLoop();
	}

	void onResizeStart()
	{
		pauseAdLoop();
	}

	void onVideoShown()
	{
		pauseAdLoop();
	}

	/**
	 * Collapse and resize end resume the loop first, then report the default state.
	 */
	void onCollapsed()
	{
		resumeAdLoop();
		onDefaultState();
	}

	void onResizeEnd()
	{
		resumeAdLoop();
		onDefaultState();
	}

	/**
	 * Notifies statusListener only when the MRAID state is DEFAULT, so a collapse that ends in
	 * another state reports nothing.
	 */
	private void onDefaultState()
	{
		if (statusListener != null && mraidInterface.getState() == EnumUtil.STATES.DEFAULT) statusListener.onDefaultState();
	}

	/**
	 * Casts context to Activity, so with a handler set the view must have been built with an
	 * Activity context or the cast throws.
	 */
	public void attachToActivity()
	{
		if (activityHandler != null) activityHandler.onBrowserOpened((Activity) context, this);
	}

	public void detachFromActivity()
	{
		if (activityHandler != null) activityHandler.onBrowserClosed((Activity) context);
	}

	public void setController(AdActionListener controller)
	{
		this.adController = controller;
	}

	public void setEventHandler(AdWebEventListener handler)
	{
		this.eventHandler = handler;
	}

	public AdWebEventListener getEventHandler()
	{
		return this.eventHandler;
	}

	public void setActivityHandler(AdWebViewListener handler)
	{
		this.activityHandler = handler;
	}

	public AdActionListener getController()
	{
		return this.adController;
	}

	/**
	 * Forwarded to the script bridge; a no-op while it is null.
	 */
	public void setOldSdkListener(AdWebOldSdkListener adWebOldSdkListener)
	{
		if (jsInterface != null) jsInterface.setAdWebOldSdkListener(adWebOldSdkListener);
	}

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public void setJsEnabled(boolean enableJS)
	{
		jsEnabled = enableJS;
	}

	public void setTransparent(boolean isTransparent)
	{
		transparent = isTransparent;
	}

	public boolean isTransparent()
	{
		return transparent;
	}

	/**
	 * Runs script by loading a javascript: URL; with jsEnabled false the script is dropped and
	 * logged, and any exception from loadUrl is logged instead of thrown.
	 */
	public void injectJavaScript(String js)
	{
		// call js method from java
		try {
			if (jsEnabled) loadUrl("javascript:" + js);
			else LogUtil.addErrorLog("injectJavascript disabled, skipping");
		} catch (Exception e) {
			LogUtil.addErrorLog("injectJavascript - exception " + e.getMessage());
		}

	}

	public EnumUtil.PLACEMENT_TYPES getPlacementType()
	{
		return this.placementType;
	}

	public void setPlacementType(EnumUtil.PLACEMENT_TYPES value)
	{
		placementType = value;
	}

	public void setReady(boolean ready)
	{
		this.pageReady = ready;
	}

	public void setContentListener(ContentListener contentListener)
	{
		this.contentListener = contentListener;
	}

	public void setStatusListener(AdLoadListener statusListener)
	{
		this.statusListener = statusListener;
	}

	/**
	 * Kept as the download tracking URL that getDownloadTrackUrl returns.
	 */
	public void setTrackData(String trackData)
	{
		this.downloadTrackUrl = trackData;
	}

	public String getDownloadTrackUrl()
	{
		return downloadTrackUrl;
	}

	public void setClickUrl(String clickUrl)
	{
		this.clickUrl = clickUrl;
	}

	public void setHasMaskView(boolean hasMaskView)
	{
		this.hasMaskView = hasMaskView;
	}

	public void setBrowserStateListener(ScreenCallback listener)
	{
		this.browserStateListener = listener;
	}

	public ScreenCallback getBrowserStateListener()
	{
		return browserStateListener;
	}

	public void setBrowserTrackingListener(ResourceCallback listener)
	{
		this.browserTrackingListener = listener;
	}

	public ResourceCallback getBrowserTrackingListener()
	{
		return browserTrackingListener;
	}

	/**
	 * Forwarded to the message handler the constructor creates.
	 */
	public void setAdStateListener(AdStateListener listener)
	{
		if (this.adBridge != null) this.adBridge.setAdStateListener(listener);
	}

	public void setAdTrackingListener(AdTrackingListener listener)
	{
		if (this.adBridge != null) this.adBridge.setAdTrackingListener(listener);
	}

	/**
	 * adBridge must exist before jsInterface, which wraps it. Field initializers, including the
	 * sensor listeners and the has* flags, run right after super returns and before this body, so
	 * initClientsAndSensors sees the listeners and its flag values are not reset afterwards.
	 */
	public AdWebView(Context context)
	{
		super(context);
		this.context = context;
		this.configureSettings();
		this.mraidInterface = new MraidInterface(context, this);
		this.adBridge = new MraidMessageHandler(context, this);
		this.jsInterface = new JavascriptInterface(adBridge, context);
		// Before API 17 page script could reach every public method of the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page script reaches the bridge as the global object adchinasdk.
			this.addJavascriptInterface(jsInterface, "adchinasdk");
		}
		// Display metrics and orientation are snapshots taken once, at construction.
		this.displayMetrics = context.getResources().getDisplayMetrics();
		this.orientation = context.getResources().getConfiguration().orientation;
		this.initClientsAndSensors();
	}

	public MraidInterface getMraidInterface()
	{
		return mraidInterface;
	}

	public JavascriptInterface getJsInterface()
	{
		return jsInterface;
	}

	public MraidMessageHandler getAdBridge()
	{
		return adBridge;
	}

	protected void configureSettings()
	{
		try {
			// Build.VERSION.SDK is a string; on a parse failure sdkVersion stays 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setSupportZoom(false);
		// Wide view port is on from KitKat (API 19) onward and off below it.
		if (sdkVersion < Build.VERSION_CODES.KITKAT) getSettings().setUseWideViewPort(false);
		else getSettings().setUseWideViewPort(true);

		getSettings().setLoadWithOverviewMode(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		getSettings().setAllowFileAccess(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setDatabaseEnabled(true);
		this.setScrollbarFadingEnabled(true);
		// plugin state is set through reflection
		if (sdkVersion >= Build.VERSION_CODES.FROYO) {
			try {
				// Loads the nested PluginState enum and setPluginState by name, then passes the
				// enum's ON constant; any reflection failure is printed, and the settings made
				// above stay in place.
				final Class<?> pluginStateClass = getSettings().getClass().getClassLoader().loadClass("android.webkit.WebSettings$PluginState");
				final Method pluginsStateMethod = getSettings().getClass().getMethod("setPluginState", pluginStateClass);
				pluginsStateMethod.invoke(getSettings(), pluginStateClass.getField("ON").get(pluginStateClass));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Installs the chrome and view clients with this view. On real devices only, it then looks up
	 * each sensor; a type the device lacks stays null and its has* flag false.
	 */
	protected void initClientsAndSensors()
	{
		setWebChromeClient(new WebChromeClientImpl(this));
		setWebViewClient(new WebViewClientImpl(this));

		if (this.isRealDevice()) {
			this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (this.sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					// TYPE_LINEAR_ACCELERATION is read by reflection, so a failure leaves
					// linearAccelSensor null without stopping the other lookups.
					Method method = this.sensorManager.getClass().getMethod("getDefaultSensor", Integer.TYPE);
					this.linearAccelSensor = (Sensor) method.invoke(this.sensorManager,
							Sensor.class.getField("TYPE_LINEAR_ACCELERATION").getInt(Sensor.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
			// hasSensors, reported to the page as devicemotion, is true when at least one of
			// linear acceleration, accelerometer or gyroscope exists; a device with only an
			// accelerometer reports true.
			if ((this.linearAccelSensor == null) && (this.accelSensor == null) && (this.gyroSensor == null)) hasSensors = false;
			else hasSensors = true;
			if (accelSensor != null) {
				hasAccelerometer = true;
			} else {
				hasAccelerometer = false;
			}

			if (magneticSensor != null) {
				hasMagnetic = true;
			} else {
				hasMagnetic = false;
			}

			if (temperatureSensor != null) {
				hasTemperature = true;
			} else {
				hasTemperature = false;
			}

			if (lightSensor != null) {
				hasLight = true;
			} else {
				hasLight = false;
			}

			if (pressureSensor != null) {
				hasPressure = true;
			} else {
				hasPressure = false;
			}

			if (proximitySensor != null) {
				hasProximity = true;
			} else {
				hasProximity = false;
			}

		}

	}

	/**
	 * Treats the build as an emulator when MODEL or PRODUCT is "sdk" or DEVICE is "generic";
	 * DEVICE "generic" alone is enough to return false.
	 */
	public boolean isRealDevice()
	{
		return (!"sdk".equals(Build.MODEL) && !"sdk".equals(Build.PRODUCT)) && !"generic".equals(Build.DEVICE);
	}

	/**
	 * Acts only when sensors were asked for and are not yet registered. Each listener and sensor
	 * pair registers at SENSOR_DELAY_GAME only when both exist, and sensorsRegistered becomes true
	 * even if no pair qualified.
	 */
	public void registerSensors()
	{
		if (!this.sensorsRegistered && this.sensorsWanted) {
			LogUtil.addLog("webview registerSensor");
			int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
			if (this.linearAccelListener != null && this.linearAccelSensor != null) {
				this.sensorManager.registerListener(this.linearAccelListener, this.linearAccelSensor, sensorDelay);
			}
			if (this.accelListener != null && this.accelSensor != null) {
				this.sensorManager.registerListener(this.accelListener, this.accelSensor, sensorDelay);
			}

			if (this.gyroListener != null && this.gyroSensor != null) {
				this.sensorManager.registerListener(this.gyroListener, this.gyroSensor, sensorDelay);
			}
			if (this.magneticListener != null && this.magneticSensor != null) {
				this.sensorManager.registerListener(this.magneticListener, this.magneticSensor, sensorDelay);
			}
			if (this.lightListener != null && this.lightSensor != null) {
				this.sensorManager.registerListener(this.lightListener, this.lightSensor, sensorDelay);
			}
			if (this.proximityListener != null && this.proximitySensor != null) {
				this.sensorManager.registerListener(this.proximityListener, this.proximitySensor, sensorDelay);
			}
			if (this.temperatureListener != null && this.temperatureSensor != null) {
				this.sensorManager.registerListener(this.temperatureListener, this.temperatureSensor, sensorDelay);
			}
			if (this.pressureListener != null && this.pressureSensor != null) {
				this.sensorManager.registerListener(this.pressureListener, this.pressureSensor, sensorDelay);
			}
			this.sensorsRegistered = true;

		}

	}

	/**
	 * Mirrors registerSensors pair by pair; sensorsWanted is left as it is, so onAttachedToWindow
	 * can register again.
	 */
	public void unregisterSensors()
	{
		if (this.sensorsRegistered) {
			LogUtil.addLog("webview unregisterSensor");
			if (this.linearAccelListener != null && this.linearAccelSensor != null) {
				this.sensorManager.unregisterListener(this.linearAccelListener, this.linearAccelSensor);
			}
			if (this.accelListener != null && this.accelSensor != null) {
				this.sensorManager.unregisterListener(this.accelListener, this.accelSensor);
			}

			if (this.gyroListener != null && this.gyroSensor != null) {
				this.sensorManager.unregisterListener(this.gyroListener, this.gyroSensor);
			}

			if (this.magneticListener != null && this.magneticSensor != null) {
				this.sensorManager.unregisterListener(this.magneticListener, this.magneticSensor);
			}

			if (this.lightListener != null && this.lightSensor != null) {
				this.sensorManager.unregisterListener(this.lightListener, this.lightSensor);
			}
			if (this.proximityListener != null && this.proximitySensor != null) {
				this.sensorManager.unregisterListener(this.proximityListener, this.proximitySensor);
			}
			if (this.temperatureListener != null && this.temperatureSensor != null) {
				this.sensorManager.unregisterListener(this.temperatureListener, this.temperatureSensor);
			}
			if (this.pressureListener != null && this.pressureSensor != null) {
				this.sensorManager.unregisterListener(this.pressureListener, this.pressureSensor);
			}
			this.sensorsRegistered = false;
		}

	}

	/**
	 * Loads only when the page is ready, sensors are registered and the caller says the content is
	 * loadable; otherwise the URL is dropped, not queued.
	 */
	final synchronized void loadUrlIfReady(boolean isContentLoadable, String url)
	{
		if (this.pageReady && this.sensorsRegistered && isContentLoadable) {
			loadUrl(url);
		}
	}

	/**
	 * Fills the nine %s slots in template order: hasSensors as devicemotion, hasAccelerometer as
	 * deviceorientation, then temperature, pressure, proximity, light and magnetic, RECORD_AUDIO
	 * as blow and VIBRATE as vibrate. An accelerometer-only device with neither permission gives
	 * devicemotion and deviceorientation true and the rest false.
	 */
	public void pushSensorSupport()
	{
		String sensorSupport = String.format(sensorSupportTemplate, String.valueOf(hasSensors), String.valueOf(hasAccelerometer), String.valueOf(hasTemperature),
				String.valueOf(hasPressure), String.valueOf(hasProximity), String.valueOf(hasLight), String.valueOf(hasMagnetic), String.valueOf(hasRecordPermission()),
				String.valueOf(hasVibratePermission()));
		LogUtil.addLog("sensor js =" + sensorSupport);
		// The typeof check makes the call a no-op on pages that do not define sdkDeviceInfo.
		loadUrl("javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.setSupports(" + sensorSupport + ");}");
	}

	/**
	 * ambienttemperature and share are fixed values, not placeholders.
	 */
	private String sensorSupportTemplate = "{'devicemotion':%s,'deviceorientation':%s,'temperature':%s,'ambienttemperature':false,'atmpressure':%s,'deviceproximity':%s,'devicelight':%s,'devicemagneticfield':%s,'blow':%s,'share':true,'vibrate':%s}";
	/**
	 * Nine %f slots: acceleration x, y, z, then acceleration including gravity x, y, z, then
	 * rotation rate beta, gamma, alpha.
	 */
	String motionJsTemplate = "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion', acceleration: { x: %f, y: %f, z: %f }, accelerationIncludingGravity: { x: %f, y: %f, z: %f }, rotationRate: { beta: %f, gamma: %f, alpha: %f } });}void(0);";
	/**
	 * Three %f slots, in the order beta, gamma, alpha.
	 */
	String orientationJsTemplate = "javascript: if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('deviceorientation', { type:'deviceorientation',beta: %f, gamma: %f, alpha: %f})}void(0);";
	/**
	 * Fahrenheit, Celsius and Kelvin slots, each sent to the page as a quoted string.
	 */
	String temperatureJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('temperature',{type:'temperature',f:'%f',c:'%f',k:'%f'})}";
	String pressureJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('atmpressure',{type:'atmpressure', value:'%f'})}";
	String proximityJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('deviceproximity',{type:'deviceproximity',value:'%s'})}";
	/**
	 * A %s value first, then the %f light reading.
	 */
	String lightJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('devicelight',{type:'devicelight',value:'%s',lightvalue:'%f'})}";
	/**
	 * A %s value, then the x, y and z field components.
	 */
	String magneticJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('devicemagneticfield',{type:'devicemagneticfield',value:'%s',x:'%f',y:'%f',z:'%f'})}";

	/**
	 * Written once by initClientsAndSensors and read by pushSensorSupport; on emulators they stay
	 * false.
	 */
	boolean hasSensors = false;
	boolean hasAccelerometer = false;
	boolean hasTemperature = false;
	boolean hasPressure = false;
	boolean hasProximity = false;
	boolean hasLight = false;
	boolean hasMagnetic = false;

	/**
	 * The first slot takes the share result boolean and the second the SNS type string from the
	 * share finish callback.
	 */
	public static String shareJsTemplate = "javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('share',{'type':'share','result':%s,'media':%s})}";
	/**
	 * Holds 24 placeholders that pushDeviceInfo fills in order; the top-level sysV and sdkV are
	 * built into the string, while sdkParam repeats them through placeholders.
	 */
	String sdkInfoJs = "javascript:if(typeof sdkDeviceInfo !='undefined')"
			+ "sdkDeviceInfo.setSDKInfo({display:'android',sensor:1,sysV:'"
			+ Build.VERSION.SDK_INT
			+ "',"
			+ "sdkV:'"
			+ "3.2.1"
			+ "',"
			+ "lbs:'%s',"
			+ "mpp:'%s',"
			+ "sdkParam:{"
			+ "sysV:'%s',"
			+ "sensor:1,"
			+ "sdkV:'%s',"
			+ "display:'android',"
			+ "lbs:"
			+ "{"
			+ "lat:'%s',"
			+ "lng:'%s',"
			+ "dst:'%s',"
			+ "},"
			+ "adInfo:"
			+ "{"
			+ "mid:'%s',"
			+ "cid:'%s',"
			+ "aid:'%s',"
			+ "at:'%s',"
			+ "mpp:'%s',"
			+ "guid:'%s',"
			+ "mpid:'%s'"
			+ "},"
			+ "deviceID:"
			+ "{"
			+ "ut:'%s',"
			+ "muid:'%s',"
			+ "imei:'%s',"
			+ "mac:'%s',"
			+ "aaid:'%s'" + "}," + "deviceInfo:" + "{" + "net:'%s'," + "bn:'%s'," + "mnc:'%s'," + "mn:'%s'," + "pad:'%s'" + "}" + "}" + "});";

	/**
	 * Created with each view but attached to the SensorManager only in registerSensors.
	 */
	SensorEventListener linearAccelListener = new LinearAccelListener(this);
	SensorEventListener accelListener = new AccelerometerListener(this);
	SensorEventListener gyroListener = new GyroscopeListener(this);
	SensorEventListener magneticListener = new MagneticFieldListener(this);
	SensorEventListener lightListener = new LightListener(this);
	SensorEventListener proximityListener = new ProximityListener(this);
	SensorEventListener pressureListener = new PressureListener(this);
	SensorEventListener temperatureListener = new TemperatureListener(this);

	/**
	 * Null when the device lacks the sensor, and always null on emulators.
	 */
	protected Sensor linearAccelSensor;
	protected Sensor gyroSensor;
	protected Sensor accelSensor;
	protected Sensor magneticSensor;
	protected Sensor lightSensor;
	protected Sensor proximitySensor;
	protected Sensor pressureSensor;
	protected Sensor temperatureSensor;

	/**
	 * Needs setDeviceInfo first. Any exception, including one from an unset deviceInfo or from URL
	 * encoding, is printed and nothing is loaded; latitude and longitude come from AdConstants
	 * unless deviceInfo holds non-empty values.
	 */
	public synchronized void pushDeviceInfo()
	{
		try {
			String lat = String.valueOf(AdConstants.latitude);
			String lng = String.valueOf(AdConstants.longitude);
			if (!TextUtils.isEmpty(deviceInfo.getLatitude())) {
				lat = deviceInfo.getLatitude();
			}
			if (!TextUtils.isEmpty(deviceInfo.getLongitude())) {
				lng = deviceInfo.getLongitude();
			}
			// With lat "31.2" and lng "121.5" this gives "lat=31.2&lng=121.5&dfn=" followed by
			// getDfn().
			String lbs = "lat=" + lat + "&lng=" + lng + "&dfn=" + deviceInfo.getDfn();
			String mac = URLEncoder.encode(AdUtil.getMacAddress(this.context), "utf-8");
			String imei = URLEncoder.encode(AdUtil.getImei(this.context), "utf-8");
			String aaid = URLEncoder.encode(AdUtil.getAndroidId(this.context), "utf-8");
			// Picks the identifier sent as ut and muid: the encoded MAC when non-empty, otherwise
			// the IMEI, and the Android ID only when both are empty. An empty MAC with a non-empty
			// IMEI gives ut 'imei' and muid set to that IMEI.
			String idType = "mac";
			String idValue = mac;
			if (TextUtils.isEmpty(mac)) {
				idType = "imei";
				idValue = imei;
			}
			if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(imei)) {
				idType = "aaid";
				idValue = aaid;
			}
			// Arguments follow the placeholders one for one; at is always "0" and mpid "100".
			// Brand and model lose their spaces before encoding, so "Galaxy Note" becomes
			// "GalaxyNote".
			String js = String.format(sdkInfoJs, lbs, deviceInfo.getMpp(), Build.VERSION.SDK_INT, "3.2.1", lat, lng, deviceInfo.getDfn(),
					deviceInfo.getMid(), deviceInfo.getCid(), deviceInfo.getAid(), String.valueOf(0), deviceInfo.getMpp(), deviceInfo.getGuid(), String.valueOf(100), idType, idValue, imei, mac, aaid,
					URLEncoder.encode(AdUtil.getNetworkType(this.context), "utf-8"), URLEncoder.encode(Build.BRAND.replaceAll(" ", ""), "utf-8"), URLEncoder.encode(
							AdUtil.getMnc(this.context), "utf-8"), URLEncoder.encode(Build.MODEL.replaceAll(" ", ""), "utf-8"), deviceInfo.getPad());
			loadUrl(js);
			LogUtil.addLog("js=" + js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	public void setDeviceInfo(AdInfo deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	private boolean hasVibratePermission()
	{
		if (AdUtil.hasPermission(this.context, "android.permission.VIBRATE")) {
			return true;
		}
		return false;
	}

	/**
	 * Checked directly through the Context; pushSensorSupport reports this result as the blow
	 * capability.
	 */
	private boolean hasRecordPermission()
	{
		if (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * level is inserted as given, inside single quotes.
	 */
	public void sendBlow(String level)
	{
		loadUrl(String.format("javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('blow',{type:'blow',value:'%s'})}", level));
	}

	public void setOrientationCallback(OrientationCallback orientationCallback)
	{
		this.orientationCallback = orientationCallback;
	}

	/**
	 * Creates the orientation listener once and reuses it on later attaches.
	 */
	private void startOrientationListening()
	{
		if (orientationListener == null) {
			orientationListener = new OrientationSensorListener(this, context);
		}
		orientationListener.enable();
	}

	private void stopOrientationListening()
	{
		if (orientationListener != null) orientationListener.disable();
	}

	/**
	 * Forwards to the callback; the value is dropped while no callback is set.
	 */
	public void notifyOrientation(int orientation)
	{
		if (orientationCallback != null) orientationCallback.onOrientationChanged(orientation);
	}

	public void enableSensors()
	{
		this.sensorsWanted = true;

		registerSensors();
	}

	public void disableSensors()
	{
		this.sensorsWanted = false;
		unregisterSensors();
	}

	/**
	 * Detaching stops orientation and sensor updates but keeps sensorsWanted, so a later attach
	 * restores them.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stopOrientationListening();
		unregisterSensors();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		startOrientationListening();
		registerSensors();
	}

	/**
	 * Only while jsEnabled, the MRAID interface gets the view's on-screen position and new size,
	 * and the page gets a size-change event only in the expanded or resized state; super runs
	 * afterwards either way.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		LogUtil.addLog("adwebview onsizeChanged new w,h=" + w + "," + h);
		if (this.jsEnabled) {
			int[] loc = new int[2];
			this.getLocationOnScreen(loc);
			int x = loc[0];
			int y = loc[1];

			if (this.mraidInterface != null) {
				this.mraidInterface.setCurrentPosition(x, y, w, h);
			}

			if (this.mraidInterface.getState() == EnumUtil.STATES.expanded || this.mraidInterface.getState() == EnumUtil.STATES.resized) {
				LogUtil.addLog("mraid.fireSizeChangeEvent wh=" + w + "," + h);
				this.mraidInterface.fireSizeChangeEvent(w, h);
			}
		}
		super.onSizeChanged(w, h, ow, oh);
	}

	private int[] locationBuffer = new int[2];

	@Override
	public void setOnTouchListener(OnTouchListener l)
	{
		// A null listener still goes to super but does not clear touchListener, so
		// getTouchListener keeps returning the last non-null one.
		if (l != null) {
			this.touchListener = l;
		}
		super.setOnTouchListener(l);
	}

	public OnTouchListener getTouchListener()
	{
		return this.touchListener;
	}

	public String getExtraData()
	{
		return extraData;
	}

	public void setExtraData(String extraData)
	{
		this.extraData = extraData;
	}

	/**
	 * Set by enableShare; share does nothing while it is false.
	 */
	private boolean shareEnabled = false;

	/**页面已提供分享内容**/
	public void enableShare()
	{
		shareEnabled = true;
	}

	/**为当前页面打开分享编辑界面（QQ好友），发送后把分享结果通知页面**/
	public void share()
	{
		if (!shareEnabled) {
			LogUtil.addErrorLog("share: the page gave no share content");
			return;
		}
		// context must be an Activity. The dialog views are built on the UI thread through
		// runOnUiThread, so share can be called from any thread.
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final HashMap<String, Object> shareData = new HashMap<String, Object>();
				shareData.put("SNSID", "3");
				shareData.put("type", "html");
				shareData.put("AppKey", AdManager.getQqAppId());
				// Uses the page title, or an empty string when there is none, and the current page
				// URL.
				shareData.put("title", getTitle() != null ? getTitle() : "");
				shareData.put("text", "");
				shareData.put("url", getUrl());
				final ShareDialog shareDialog = new ShareDialog(activity);
				DialogEdit edit = new DialogEdit(activity, shareData, null, null, false, null);
				// Send closes the dialog and starts the share; onShareFinish then fires a share
				// event to the page with the result and SNS type. Cancel only closes the dialog.
				edit.setUserEditListener(new UserEditListener() {
					public void onSend() {
						shareDialog.dismiss();
						QqFriendSdkAdapter adapter = new QqFriendSdkAdapter(activity, shareData);
						adapter.setShareFinishListener(new IxrilixShareFinishListener() {
							public void onShareFinish(boolean success, String snsType, String msg) {
								loadUrl(String.format(shareJsTemplate, success, snsType));
							}
						});
						adapter.startShare();
					}

					public void onCancel() {
						shareDialog.dismiss();
					}
				});
				// Hands the edit form's built view to the dialog as its content.
				shareDialog.setContent(edit.buildView());
			}
		});
	}
}
