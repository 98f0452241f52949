/*
 * Creates a dynamic proxy for an attribution listener interface and turns its callbacks into
 * reports. An Adjust onAttributionChanged call or an AppsFlyer onInstallConversionDataLoaded call
 * has its first argument converted to JSON and wrapped with the channel value and device ID. The
 * wrapper is posted to PELDEVOLogical.mDataProcessHandler as a SENDAGENTATTRIBUTE_MSG message,
 * then passed as a string to PELDEVOLogical.mFTAttributionListener when one is set. Any other
 * method returns null without reporting.
 */
package com.peldevo.www.thirdad;

import android.os.Message;

import com.peldevo.www.logical.DataProceeTag;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.LogUtil;
import com.peldevo.www.utils.Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FTAttributionChangedHandler implements InvocationHandler {

	private FTAttributionChangedHandler() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> interfaces) {
		FTAttributionChangedHandler handler = new FTAttributionChangedHandler();
		return (T) Proxy.newProxyInstance(interfaces.getClassLoader(),
				new Class[] { interfaces }, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		LogUtil.i("FTAttributionHandler","proxy.getClass() : "+proxy.getClass().getSimpleName());
		LogUtil.i("FTAttributionHandler","method : "+method.getName());
		LogUtil.i("FTAttributionHandler","args : "+(args!=null && args.length>0 ? args[0] : null));
		// Object's own methods (toString, hashCode, equals) are answered here and report nothing.
		if (method.getDeclaringClass() == Object.class) {
			// equals is answered by identity with the proxy, while toString and hashCode run on
			// this handler object.
			return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
		}
		if(args==null || args.length<1){
			return null;
		}
		JSONObject attr = null;
		JSONObject jsonObject = new JSONObject();
		FTAdChannel channel=null;
		if("onAttributionChanged".equals(method.getName())){
			attr = getAdjustAttribution(args);
			channel = FTAdChannel.ADJUST;
		}else if("onInstallConversionDataLoaded".equals(method.getName())){
			// A non-Map argument leaves attr null, and org.json's put with a null value drops the
			// key, so the message then has no attribution entry.
			if(args[0]!=null && args[0] instanceof Map){
				attr = new JSONObject((Map)args[0]);
			}
			channel = FTAdChannel.APPFLYER;
		}else{
			return null;
		}
		try {
			jsonObject.put("channel",channel.getValue());
			jsonObject.put("deviceid",Util.getUniquePsuedoID());
			jsonObject.put("attribution",attr);
			Message msg = Message.obtain();
			msg.what = DataProceeTag.SENDAGENTATTRIBUTE_MSG;
			msg.obj = jsonObject;
			PELDEVOLogical.mDataProcessHandler.sendMessage(msg);
		} catch(Exception e) {
			e.printStackTrace();
		}
		byte[] lock = new byte[0];
		synchronized (lock) {
			if (PELDEVOLogical.mFTAttributionListener != null) {
				PELDEVOLogical.mFTAttributionListener.onAttributionChanged(channel.getValue(),jsonObject.toString());
			}
		}
		return null;
	}

	/**
	 * Copies every field declared by the argument's runtime class, not inherited ones, into JSON
	 * as strings, so a null field becomes "null". Serialization fields are skipped, and a field
	 * that cannot be read is left out.
	 */
	private JSONObject getAdjustAttribution(Object[] args){
		JSONObject attr = new JSONObject();
		Field[] fields = args[0].getClass().getDeclaredFields();
		for (int j = 0; j < fields.length; j++) {
			try {
				fields[j].setAccessible(true);
				String name = fields[j].getName();
				if("serialPersistentFields".equals(name) || "serialVersionUID".equals(name)){
					continue;
				}
				String value = fields[j].get(args[0])+"";
				attr.put(name, value);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return attr;
	}
	
}
