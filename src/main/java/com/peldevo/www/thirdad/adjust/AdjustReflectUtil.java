/*
 * Implements the SDK interface on top of Adjust, reaching every Adjust class and method by
 * reflection so the app runs whether or not Adjust is linked. getInstance reads the app token and
 * debug flag from AdEventConfig and loads the Adjust classes, returning null when they or the
 * token are missing. Adjust_OnCreate builds an AdjustConfig, attaches a proxy from
 * FTAttributionChangedHandler as the attribution listener and starts Adjust, and onResume and
 * onPause forward lifecycle calls. Login, registration and purchase calls become Adjust events
 * through Adjust_trackEvent, each with its own event token from AdEventConfig, while the other
 * interface methods do nothing.
 */
package com.peldevo.www.thirdad.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.http.base.FTHttpCallBack;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.model.AdEventConfig;
import com.peldevo.www.thirdad.FTAttributionChangedHandler;
import com.peldevo.www.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * adjust推广
 * 
 */
public class AdjustReflectUtil implements IFTDSdkApi {
	
	private static AdjustReflectUtil instance;
	/**
	 * Adjust classes loaded once by getInstance; each stays null when its class could not be
	 * loaded.
	 */
	private static Class Class_adjust;
	private static Class Class_AdjustConfig;
	private static Class Class_AdjustEvent;
	private static Class Class_LogLevel;
	private static Class Class_OnAttributionChangedListener;

	private AdjustReflectUtil(){
		
	}

	// =================private=================
	private static String appToken;
	/**
	 * When true, Adjust starts in the sandbox environment with verbose logging; otherwise it
	 * starts in production.
	 */
	private static boolean isDebug = false;
	// 定义常量：key， value
	public final static String KEY_BI_DEVICE_ID = "bi_device_id";
	public final static String KEY_GPS_ADID = "bi_gps_adid";
	public final static String KEY_UID = "uid";

	/**
	 * Class loading stops at the first exception, so later Class fields stay null. The check below
	 * runs on every call and clears instance when Adjust or the token is missing, so callers get
	 * null and a later call repeats the whole lookup.
	 */
	public static synchronized AdjustReflectUtil getInstance() {
		if (instance == null) {
			try {
				instance = new AdjustReflectUtil();
				appToken = AdEventConfig.getInstance(PELDEVOLogical.appContext).getAdjust().getAppToken();
				isDebug = AdEventConfig.getInstance(PELDEVOLogical.appContext).getAdjust().isDebug();
				Class_adjust = Class.forName("com.adjust.sdk.Adjust");
				Class_AdjustConfig = Class.forName("com.adjust.sdk.AdjustConfig");
				Class_AdjustEvent = Class.forName("com.adjust.sdk.AdjustEvent");
				Class_LogLevel = Class.forName("com.adjust.sdk.LogLevel");
				Class_OnAttributionChangedListener = Class.forName("com.adjust.sdk.OnAttributionChangedListener");
			} catch (Exception e) {
				LogUtil.print("无Adjust模块");
			}
		}
		if (Class_adjust==null || Class_AdjustConfig==null || Class_AdjustEvent==null || TextUtils.isEmpty(appToken)) {
			LogUtil.print("PeldeVo 无Adjust模块");
			instance = null;
		}
		return instance;
	}
	
	// ===========================public=======================
	/**
	 * Adjust配置加载
	 */
	public void Adjust_OnCreate() {
		try {
			Constructor<?> AdjustConfigCons = Class_AdjustConfig.getConstructor(Context.class,String.class,String.class);
			String ENVIRONMENT = "ENVIRONMENT_PRODUCTION";
			if(isDebug){
				ENVIRONMENT = "ENVIRONMENT_SANDBOX";
			}
			// Reads the static environment constant of AdjustConfig by name; its value is passed
			// to the AdjustConfig constructor along with the context and app token.
			String environment = Class_AdjustConfig.getField(ENVIRONMENT).get(Class_AdjustConfig).toString();
			Method onCreate = Class_adjust.getMethod("onCreate",Class_AdjustConfig);
			Method setOnAttributionChangedListener = Class_AdjustConfig.getMethod("setOnAttributionChangedListener",Class_OnAttributionChangedListener);
			Object adjustConfig = AdjustConfigCons.newInstance(PELDEVOLogical.appContext, appToken, environment);
			if (isDebug) {
				Method setLogLevel = Class_AdjustConfig.getMethod("setLogLevel",Class_LogLevel);
				// LogLevel is an enum loaded at runtime, so its VERBOSE constant is looked up with
				// Enum.valueOf.
				setLogLevel.invoke(adjustConfig, Enum.valueOf(Class_LogLevel, "VERBOSE"));
			}
			// The listener is attached to the config before the config is handed to the static
			// Adjust.onCreate below.
			setOnAttributionChangedListener(adjustConfig,setOnAttributionChangedListener,Class_OnAttributionChangedListener);
			onCreate.invoke(null, adjustConfig);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Event Token上报事件
	 * 
	 * @param eventToken
	 * @param parameter
	 */
	private void Adjust_trackEvent(String eventToken,TreeMap<String, String> parameter) {
		LogUtil.print("Adjust_trackEvent开始");
		// Without an event token no AdjustEvent is built or tracked.
		if (TextUtils.isEmpty(eventToken))
			return;
		try {
			Constructor<?> AdjustEventCons = Class_AdjustEvent.getConstructor(String.class);
			Object AdjustEvent = AdjustEventCons.newInstance(eventToken);
			if (parameter!=null && !parameter.isEmpty()) {
				// Revenue is set only when both amount and currency are present and non-empty; for
				// amount "4.99" and currency "USD", setRevenue gets 4.99 and "USD". A non-numeric
				// amount throws in parseDouble, is caught here, and the event is still tracked
				// without revenue.
				if (parameter.containsKey("amount") && parameter.containsKey("currency")) {
					if (!TextUtils.isEmpty(parameter.get("amount")) && !TextUtils.isEmpty(parameter.get("currency"))) {
						try {
							// 货币价值
							eventSetRevenue(AdjustEvent,Double.parseDouble(parameter.get("amount")),parameter.get("currency"));
						} catch (Exception e) {
							LogUtil.print("adjust上报支付数据错误");
							e.printStackTrace();
						}
					}
				}
				// Each callback key is handled in its own try, so one failure does not stop the
				// others or the tracking call.
				if (parameter.containsKey(KEY_GPS_ADID)) {
					try {
						eventAddCallbackParameter(AdjustEvent, KEY_GPS_ADID,parameter.get(KEY_GPS_ADID));
					} catch (Exception e) {
						LogUtil.print("adjust上报支付callback数据错误");
						e.printStackTrace();
					}
				}
				if (parameter.containsKey(KEY_BI_DEVICE_ID)) {
					try {
						eventAddCallbackParameter(AdjustEvent,KEY_BI_DEVICE_ID,parameter.get(KEY_BI_DEVICE_ID));
					} catch (Exception e) {
						LogUtil.print("adjust上报支付callback数据错误");
						e.printStackTrace();
					}
				}
				if (parameter.containsKey(KEY_UID)) {
					try {
						eventAddCallbackParameter(AdjustEvent,KEY_UID,parameter.get(KEY_UID));
					} catch (Exception e) {
						LogUtil.print("adjust上报支付callback数据错误");
						e.printStackTrace();
					}
				}
			}
			
			// trackEvent is static, hence the null receiver.
			Method trackEvent = Class_adjust.getMethod("trackEvent",Class_AdjustEvent);
			trackEvent.invoke(null, AdjustEvent);
		} catch (NoSuchMethodException e) {
			LogUtil.print("adjust上报数据错误");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			LogUtil.print("adjust上报数据错误");
			e.printStackTrace();
		} catch (InstantiationException e) {
			LogUtil.print("adjust上报数据错误");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			LogUtil.print("adjust上报数据错误");
			e.printStackTrace();
		}
	}
	
	/**
	 * The boxed revenue is unboxed by reflection to match setRevenue(double, String).
	 */
	private void eventSetRevenue(Object AdjustEvent,Double revenue,String currency){
		try {
			Method setRevenue = Class_AdjustEvent.getMethod("setRevenue",double.class,String.class);
			setRevenue.invoke(AdjustEvent,revenue,currency);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	private void eventAddCallbackParameter(Object AdjustEvent,String key,String value){
		try {
			Method addCallbackParameter = Class_AdjustEvent.getMethod("addCallbackParameter",String.class,String.class);
			addCallbackParameter.invoke(AdjustEvent,key,value);
			LogUtil.print("eventAddCallbackParameter:"+ key+" = "+value);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendAttributeData(String channel, JSONObject conversionData) {

	}

	@Override
	public void logEventLogin(String loginChannel,String name, String way, long intime, long outtime,Map<String,String> customParams) {
		// A null map is replaced so putAll below has something to copy.
		if (customParams==null) {
			customParams = new HashMap<String, String>();
		}
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("channel", loginChannel);
		treeMap.put("name", name);
		treeMap.put("way", way);
		treeMap.put("intime", intime+"");
		treeMap.put("outtime", outtime+"");
		// customParams goes in last, so an entry with a fixed key such as name replaces it; from
		// this map Adjust_trackEvent forwards only amount and currency as revenue and uid,
		// bi_device_id and bi_gps_adid as callback parameters.
		treeMap.putAll(customParams);
		Adjust_trackEvent(AdEventConfig.getInstance(PELDEVOLogical.appContext).getAdjust().getLoginToken(), treeMap);
	}

	@Override
	public void logEventRegist(String registChannel, String name,Map<String, String> customParams) {
		if (customParams==null) {
			customParams = new HashMap<String, String>();
		}
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("channel", registChannel);
		treeMap.put("name", name);
		treeMap.putAll(customParams);
		Adjust_trackEvent(AdEventConfig.getInstance(PELDEVOLogical.appContext).getAdjust().getRegistToken(), treeMap);
	}

	@Override
	public void logEventPurchase(String channel,String itemid, String itemName, int usdPrice,int price, String currency,Map<String, String> customParams) {
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// usdPrice is taken as cents, so 499 becomes "4.99". The amount is always tagged USD, and
		// the other arguments are not reported.
		treeMap.put("amount", (usdPrice/100.0)+"");
		treeMap.put("currency", "USD");
		Adjust_trackEvent(AdEventConfig.getInstance(PELDEVOLogical.appContext).getAdjust().getRevenueToken(), treeMap);
	}

	/**
	 * This and the remaining event methods are empty, so these events are not sent to Adjust.
	 */
	@Override
	public void logEventCompletedTutorial(boolean isSuccess,Map<String, String> customParams) {
	}

	@Override
	public void logCustomEvent(String eventName, String eventId,Map<String, String> params) {
	}

	@Override
	public void setTags(String... tags) {
		
	}
	
	@Override
	public void setOnlineTimeParams(Map<String, String> params) {
	}

	@Override
	public void setOnAttributeListener(FTAttributionListener mListener) {
	}

	@Override
	public void onResume() {
		try {
			LogUtil.print("adjust onResume");
			// Adjust.onResume is static and takes no arguments; failures are only printed.
			Method onResume = Class_adjust.getMethod("onResume");
			onResume.invoke(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		try {
			LogUtil.print("adjust onPause");
			// Same pattern as onResume, for Adjust.onPause.
			Method onPause = Class_adjust.getMethod("onPause");
			onPause.invoke(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void adDisplayEvent(String ad_app, String ad_media_source,String ad_campaign, String ad_channel, String ad,Map<String, String> params) {
	}

	@Override
	public void adClickEvent(String ad_app, String ad_media_source,String ad_campaign, String ad_channel, String ad,Map<String, String> params) {
	}

	@Override
	public void trackLevelIn(String level, String way, long intime,long outtime, Map<String, String> customParams) {
	}

	@Override
	public void trackLevelDone(boolean isSuccess, String level,Map<String, String> customParams) {
	}

	@Override
	public void trackPropPurchase(String propid, String propname,int propnum, String coinid, String coinname, int costcoin,Map<String, String> customParams) {
		
	}

	@Override
	public void trackPropUse(String propid, String propname, int propnum,Map<String, String> customParams) {
	}

	@Override
	public void trackEventLoading(boolean isSuccess,Map<String, String> customParams) {
	}
	
	/**
	 * The proxy passed to setOnAttributionChangedListener implements the given listener interface,
	 * so Adjust's attribution callbacks reach FTAttributionChangedHandler.
	 */
	private <T> void setOnAttributionChangedListener(Object obj,Method mt,Class<T> interfaces)
			throws InvocationTargetException, IllegalAccessException {
    	mt.invoke(obj,FTAttributionChangedHandler.getInstance(interfaces));
	}

	@Override
	public void setHttpCallback(FTHttpCallBack callback) {

	}

}
