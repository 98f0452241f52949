/*
 * A named HandlerThread that supplies a looper for background work and adds no behavior of its
 * own.
 */
package com.peldevo.www.logical;

import android.os.HandlerThread;

/**
 * 数据处理线程
 */
public class DataProcessThread extends HandlerThread {

    public DataProcessThread(String name) {
        super(name);
    }

}
