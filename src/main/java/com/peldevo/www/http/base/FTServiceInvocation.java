/*
 * Turns calls on a service interface into asynchronous JSON POST requests. invoke names each
 * argument from its @HttpKeyName annotation and cuts Map arguments down to ten entries sorted by
 * key. It adds the FTRetrofit's common params and takes the last argument as the callback if it is
 * one. It then queues an FTHttpPostThread on FTThreadPoolUtils and returns the JSON body at once,
 * before the request is sent.
 */
package com.peldevo.www.http.base;

import com.peldevo.www.http.base.annotation.HttpKeyName;
import com.peldevo.www.utils.LogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invocation处理类
 */
public class FTServiceInvocation implements InvocationHandler {
    private FTRetrofit mFTRetrofit;

    public FTServiceInvocation(FTRetrofit mFTRetrofit) {
        this.mFTRetrofit = mFTRetrofit;
    }


    /**
     * 每次生成代理对象都需要调用该方法进行绑定
     */
    public static Object newInstance(Class[] interfaces, FTRetrofit mFTRetrofit) {
        return Proxy.newProxyInstance(FTServiceInvocation.class.getClassLoader(),
                interfaces, new FTServiceInvocation(mFTRetrofit));
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
        // Object's own methods (toString, hashCode, equals) are answered here and send nothing.
        if (method.getDeclaringClass() == Object.class) {
            // equals is answered by proxy identity, since invoking it on the handler would compare
            // the handler with the argument; hashCode and toString come from the handler.
            return "equals".equals(method.getName()) ? proxy == params[0] : method.invoke(this, params);
        }
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        ArrayList<String> parameterNames = new ArrayList<String>();

        // Names are collected in parameter order, and parameters without @HttpKeyName add none.
        if (parameterAnnotations != null && parameterAnnotations.length > 0) {
            for (Annotation[] parameterAnnotation : parameterAnnotations) {
                for (Annotation annotation : parameterAnnotation) {
                    if (annotation instanceof HttpKeyName) {
                        HttpKeyName param = ((HttpKeyName) annotation);
                        parameterNames.add(param.value());
                        LogUtil.print(param.value());
                    }
                }
            }
        }
        JSONObject paramsJson = new JSONObject();
        try {
            // Names are matched to arguments by position, so arguments go into the body only when
            // every parameter carries @HttpKeyName; otherwise the counts differ and no argument is
            // added.
            if (parameterNames != null
                    && parameterNames.size() > 0
                    && params != null
                    && parameterNames.size() == params.length) {
                for (int i = 0; i < parameterNames.size(); i++) {
                    if (params[i] instanceof Map) {
                        // Copying into a TreeMap sorts by key, so splitMap keeps the smallest
                        // keys; the resulting JSONObject also replaces the argument in params.
                        Map<String, String> tMap = new TreeMap<>((Map<String, String>) (params[i]));
                        params[i] = new JSONObject(splitMap(tMap, 10));
                    }
                    paramsJson.put(parameterNames.get(i), params[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FTHttpCallBack mFTHttpCallBack;
        // Only the last argument is checked; when it is not a callback, a no-op callback is used
        // instead.
        if (params != null && params.length > 0 && params[params.length - 1] instanceof FTHttpCallBack) {
            mFTHttpCallBack = (FTHttpCallBack) params[params.length - 1];
        } else {
            mFTHttpCallBack = new FTHttpCallBack() {
                @Override
                public void onResponse(int code, FTRequest request, FTResponse response, String tag) {
                }
            };
        }

        // Common params are added after the arguments, so a common key replaces an argument of the
        // same name, and Map values become nested JSONObjects.
        if (!mFTRetrofit.getCommParams().getParams().isEmpty()) {
            for (Map.Entry<String, Object> e : mFTRetrofit.getCommParams().getParams().entrySet()) {
                if (e.getValue() instanceof Map) {
                    try {
                        paramsJson.put(e.getKey(), new JSONObject((Map<?, ?>) e.getValue()));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    paramsJson.put(e.getKey(), e.getValue());
                }
            }
        }

        // The null tag and the four-argument constructor mean the aspect callback comes from the
        // FTRetrofit.
        FTThreadPoolUtils.execute(new FTHttpPostThread(mFTRetrofit, paramsJson, mFTHttpCallBack, null));
        // The interface method's return type must be void or accept a JSONObject, or the proxy
        // throws ClassCastException.
        return paramsJson;
    }

    /**
     * Keeps the first splitCount keys in the map's iteration order and removes the rest through
     * the key set, changing the given map. With keys k01 to k12 and splitCount 10, k01 to k10
     * remain; a null map or one of 10 or fewer entries comes back as is.
     */
    private Map splitMap(Map<String, String> map, int splitCount) {
        if (map == null) {
            return map;
        }
        int mapSize = map.size();
        if (mapSize <= splitCount) {
            return map;
        }
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        for (int i = 0; i < splitCount; i++) {
            if (iterator.hasNext()) {
                iterator.next();
            }
        }
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        return map;
    }

}
