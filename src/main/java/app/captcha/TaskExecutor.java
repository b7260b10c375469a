/*
 * Holds one shared cached thread pool with no core threads and no upper limit; idle threads end
 * after 120 seconds, and a SynchronousQueue hands each submitted task straight to an idle or new
 * thread.
 */
package app.captcha;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static ThreadPoolExecutor executor;
    static {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());;
    }

    public static ThreadPoolExecutor getExecutor(){
        if(executor != null){
            return executor;
        }
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());;
        return executor;
    }

    public static Future<?> submitTask(Runnable task){
        return getExecutor().submit(task);
    }

}
