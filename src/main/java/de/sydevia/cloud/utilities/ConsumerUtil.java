/*
 * Runs callbacks on one of two targets. One is a shared thread pool created when the class loads;
 * the other is the main thread, through a Handler bound to the main looper. The consume variants
 * capture the data at call time and pass it when the task runs.
 */
package de.sydevia.cloud.utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ConsumerUtil {
    private ConsumerUtil(){}
    private static Executor DEFAULT_EXECUTOR;
    private static Handler handler;
    static{
        // The pool holds twice the processor count, for example 8 threads on 4 cores. Tasks run at
        // once, with no scheduling delay.
        DEFAULT_EXECUTOR = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        handler = new Handler(Looper.getMainLooper());
    }

    public static <T> void consumeInBackgroundThread(Consumer<T> consumer, T data){
        DEFAULT_EXECUTOR.execute(()->consumer.consume(data));
    }

    public static void runInBackgroundThread(Runnable runnable){
        DEFAULT_EXECUTOR.execute(runnable::run);
    }

    public static <T> void consumeInUIThread(Consumer<T> consumer, T data){
        handler.post(()->consumer.consume(data));
    }

    public static void runInUIThread(Runnable runnable){
        handler.post(runnable::run);
    }
}
