/*
 * Process-wide singleton around a fixed pool of 100 threads. addTask runs a Runnable with no
 * result and logs a failure to queue it, while addTaskCallback wraps a Callable<Boolean> in a
 * FutureTask whose get() returns the result.
 */
package com.github.lzyzsd.jsbridge.cache;

import com.quarotro.oa.common.Utility;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadPoolManager {
    private ExecutorService threadPool = Executors.newFixedThreadPool(100);
    private static final ThreadPoolManager instance = new ThreadPoolManager();

    public static ThreadPoolManager getInstance(){
        return instance;
    }

    public void addTask(Runnable task){
        if (task!=null){
            try{
                threadPool.execute(task);
            }catch (Exception e){
                Utility.outPutLog(e.getMessage());  //不能弹出
            }
        }
    }
    /**
     * A null callback returns null, so callers must check; unlike addTask, an exception from
     * submit is not caught here.
     */
    FutureTask<Boolean> addTaskCallback(Callable<Boolean> callback){
        FutureTask<Boolean> futureTask;
        if(callback == null){
            return null;
        }else{
            futureTask = new FutureTask<Boolean>(callback);
            threadPool.submit(futureTask);
        }
        return futureTask;
    }
}
