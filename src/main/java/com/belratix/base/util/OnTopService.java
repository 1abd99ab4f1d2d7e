/*
 * Bound service that shows views as overlay windows through WindowManager. Clients bind, get the
 * service instance from LocalBinder and call show or hide. Each add and remove is posted to a
 * Handler created in onCreate, so it runs on the main thread. The service keeps the list of added
 * views so that onDestroy can remove any that are still shown.
 */
package com.belratix.base.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class OnTopService extends Service {
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Views currently added to the window manager. show adds to it, hide removes from it, and
     * onDestroy reads it.
     */
    private List<View> mViewList = new ArrayList<View>();
    private Handler handler;

    public OnTopService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Service.onCreate runs on the main thread, so this Handler posts its work to the main
        // looper.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every overlay still on screen so that no window outlives the service.
        if (mViewList != null && !mViewList.isEmpty()) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            for (View mView : mViewList) {
                windowManager.removeView(mView);
            }
        }
    }

    public class LocalBinder extends Binder {
        OnTopService getService() {
            // Return this instance of OnTopService so clients can call public methods
            return OnTopService.this;
        }
    }

    public void show(final View view) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,

                // Android 8 and later refuse the system overlay type to apps; they take the application overlay.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,

                // receive touch events that happen outside the view
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                PixelFormat.TRANSLUCENT);

        // Anchors the window to the bottom-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        show (view, layoutParams);
    }

    public void show(final View view, final WindowManager.LayoutParams layoutParams) {
        handler.post(() -> {
            // The view is recorded before it is added, so onDestroy can find it once it is shown.
            mViewList.add(view);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, layoutParams);
        });
    }

    public void hide(final View view) {
        handler.post(() -> {
            // Only a view that is currently shown may be passed here, since WindowManager rejects
            // removing a view it does not hold.
            mViewList.remove(view);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
        });
    }
}
