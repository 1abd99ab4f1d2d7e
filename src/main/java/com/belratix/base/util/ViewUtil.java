package com.belratix.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ProcessingView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Overlays (dialogs and other views) laid over the content of the Activity in front, kept in a
 * stack for Back, and the busy overlay (ProcessingView) that stays above them while shown.
 */
public class ViewUtil {

    /** Login dialogs wait while System.currentTimeMillis() is below this (0: no hold-off). */
    public static long dontShowDialogsUntil = 0;

    private static final ArrayList<View> overlays = new ArrayList<View>();
    private static final WeakHashMap<View, Activity> hosts = new WeakHashMap<View, Activity>();
    private static ProcessingView processingView;
    private static boolean processing;

    private static void onUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** The Activity a view was made for, else the one in front. */
    private static Activity hostFor(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return RootAppBase.instance().currentActivity();
    }

    private static ViewGroup contentOf(Activity activity) {
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** Drops overlays whose Activity is gone. */
    private static void prune() {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Activity host = hosts.get(overlays.get(i));
            if (host == null || host.isDestroyed()) {
                hosts.remove(overlays.remove(i));
            }
        }
    }

    public static void showOverlay(final View view) {
        if (view == null) {
            return;
        }
        onUiThread(() -> {
            Activity activity = hostFor(view.getContext());
            ViewGroup root = contentOf(activity);
            if (root == null || overlays.contains(view)) {
                return;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlays.add(view);
            hosts.put(view, activity);
            if (processingView != null && processingView.getParent() == root) {
                processingView.bringToFront();
            }
        });
    }

    /** Takes a view off the overlay stack and the screen; false if it was not shown. */
    public static boolean removeOverlay(View view) {
        boolean shown = overlays.remove(view);
        hosts.remove(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return shown;
    }

    public static boolean showingOverlay() {
        prune();
        return !overlays.isEmpty() || System.currentTimeMillis() < dontShowDialogsUntil;
    }

    public static void popAllOverlays() {
        onUiThread(() -> {
            while (!overlays.isEmpty()) {
                View top = overlays.get(overlays.size() - 1);
                if (top instanceof DialogView) {
                    ((DialogView) top).dismiss();
                }
                removeOverlay(top);
            }
            setProcessing(false);
        });
    }

    /**
     * Back closes the top overlay of the screen in front (a dialog only if it is dismissable) and
     * is eaten while such an overlay or the busy overlay is up. Returns false when the Activity
     * should handle it.
     */
    public static boolean handleBackPressed() {
        if (isProcessingShowing()) {
            return true;
        }
        View top = null;
        for (View v : overlays) {
            top = hosts.get(v) == RootAppBase.instance().currentActivity() ? v : top;
        }
        if (top == null) {
            return false;
        }
        if (top instanceof DialogView) {
            if (((DialogView) top).isDismissable()) {
                ((DialogView) top).dismiss();
            }
        } else {
            removeOverlay(top);
        }
        return true;
    }

    public static boolean isConnectionErrorShowing() {
        prune();
        for (View v : overlays) {
            if (v instanceof ConnectionErrorDialogView) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProcessingShowing() {
        return processing;
    }

    public static void setProcessing(final boolean show) {
        processing = show;
        onUiThread(() -> {
            if (processingView != null && processingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) processingView.getParent()).removeView(processingView);
            }
            processingView = null;
            if (processing) {
                ViewGroup root = contentOf(RootAppBase.instance().currentActivity());
                if (root != null) {
                    processingView = new ProcessingView(root.getContext());
                    root.addView(processingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    /** A plain system alert with the map's "title" and "message" and an OK button. */
    public static void showAlert(final StormHashMap info) {
        onUiThread(() -> {
            Activity activity = RootAppBase.instance().currentActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity).setTitle(info.getString("title")).setMessage(info.getString("message"))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
