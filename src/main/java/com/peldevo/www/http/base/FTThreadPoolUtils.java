/*
 * Holds one static thread pool, built when the class loads, that runs each request task queued
 * through execute.
 */
package com.peldevo.www.http.base;

import android.util.Log;

import com.peldevo.www.utils.LogUtil;
import com.peldevo.www.utils.Util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FTThreadPoolUtils {
    private FTThreadPoolUtils() {
    }

    private static int cPUCoresCount = Util.getNumberOfCPUCores();
    //核心线程池大小
    private static int CORE_POOL_SIZE = (cPUCoresCount == -1) ? 5 : (cPUCoresCount + 1);
    //最大线程池大小,当阻塞队列满时，会创建直至到最大线程数量的线程。
    private static int MAX_POOL_SIZE = (cPUCoresCount == -1) ? 10 : (2 * cPUCoresCount + 1);
    //线程空闲后的存活时长,当设置allowCoreThreadTimeOut(true)时，核心线程超时后会被回收
    private static int KEEP_ALIVE_TIME = 10;//单位是s
    //任务队列,可以选择有界/无界队列，有界队列(如ArrayBlockingQueue)可以防止资源耗尽的情况发生
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(50);
    //RejectedExecutionHandler(拒绝定位Handler):当workQueue任务缓存区满了,并且workers数量达到maxPools时的风险控制
    private static ThreadPoolExecutor threadpool;

    static {

        LogUtil.i("FTThreadPoolUtils", "CORE_POOL_SIZE : " + CORE_POOL_SIZE);
        LogUtil.i("FTThreadPoolUtils", "MAX_POOL_SIZE : " + MAX_POOL_SIZE);

        threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, workQueue, Executors.defaultThreadFactory(), new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // A rejected task is only logged and dropped, so its callbacks never run.
                Log.e("rejectedExecution", "Task " + r.toString() + " rejected from " + e.toString());
            }
        });
    }

    public static void execute(Runnable runnable) {
        threadpool.execute(runnable);
    }
}
