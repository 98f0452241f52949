/*
 * Hands out one IFTDSdkApi built as a JDK dynamic proxy. The proxy's handler forwards every
 * interface call to each object in its array, currently the PELDEVOLogical instance, and logs the
 * call. Callers reach the SDK logic only through getApi, which builds the proxy on first use.
 */
package com.peldevo.www;

import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PELDEVO implements InvocationHandler {

    private static String TAG = "InvocationHandler";

    /**
     * These are the targets of each proxied call, tried in order with null entries skipped. Each
     * entry must be an instance of IFTDSdkApi, or Method.invoke throws for it.
     */
    private Object objects[] = {PELDEVOLogical.getInstance()};
    private static IFTDSdkApi mApi;

    private PELDEVO() {
    }

    public static IFTDSdkApi getApi() {
        if (mApi == null) {
            Class targetClass = IFTDSdkApi.class;
            //动态代理
            PELDEVO handler = new PELDEVO();
            mApi = (IFTDSdkApi) Proxy.newProxyInstance(targetClass.getClassLoader(), new Class[]{targetClass}, handler);
        }
        return mApi;
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        for (Object obj : objects) {
            if (obj != null) {
                Object returnObj = method.invoke(obj, args);
                LogUtil.i(TAG, "obj=" + obj);
                LogUtil.i(TAG, "args=" + args);
                LogUtil.i(TAG, "method=" + method.getName());
                LogUtil.i(TAG, "return=" + returnObj);
            }
        }
        // The targets' results are only logged and null is returned, which matches every
        // IFTDSdkApi method being void.
        return null;
    }
}
