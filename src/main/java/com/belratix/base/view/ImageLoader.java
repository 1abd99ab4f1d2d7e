package com.belratix.base.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs image loading jobs (DownloadManager's reads) one at a time off the UI thread and posts
 * their results to the UI thread. clearTasks drops the jobs not yet started, e.g. when the game
 * stops. The delegate is the image cache (ImageUtil).
 */
public class ImageLoader {

    public interface ImageDelegate {
        void imageLoaded(String url, BitmapDrawable image);
    }

    /** Placeholder shown while an image loads; never cached under a URL. None by default. */
    public static BitmapDrawable defaultImageDrawable;

    private static ImageLoader instance;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "ImageLoader");
                t.setDaemon(true);
                return t;
            });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageDelegate delegate;

    public static synchronized ImageLoader instance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setLoadImageDelegate(ImageDelegate delegate) {
        this.delegate = delegate;
    }

    /** Queues a job for the loader thread. */
    public void execute(Runnable job) {
        executor.execute(job);
    }

    /** Runs a result on the UI thread. */
    public void post(Runnable result) {
        mainHandler.post(result);
    }

    public void clearTasks() {
        executor.getQueue().clear();
    }
}
