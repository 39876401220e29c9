package app.chat.room2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Detects the soft keyboard by watching global layout passes of the activity's root view and
 * measuring how far the visible window frame falls short of the root view's height.
 */
public class KeyboardVisibilityDetector {

    private InputMethodManager inputMethodManager;
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> layoutListenerRef;
    private KeyboardListener listener;
    private List<KeyboardListener> pendingListeners = new ArrayList<>();
    private boolean keyboardVisible = false;

    public interface KeyboardListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * The main listener is called right away. Queued one-shot callbacks run later on the UI thread
     * through post() and are then cleared, so each one fires once. activityRef must already be set
     * by startListening.
     */
    private void notifyListeners(final boolean isVisible) {
        if (listener != null) {
            listener.onVisibilityChanged(isVisible);
        }
        final Activity currentActivry = activityRef.get();
        View rootView = currentActivry.getWindow().getDecorView().getRootView(); // 최상위뷰
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // This is the same class-level lock used when a callback is queued, so queuing and
                // the drain-and-clear cannot interleave.
                synchronized (KeyboardVisibilityDetector.class) {
                    for(KeyboardListener listener : pendingListeners) {
                        listener.onVisibilityChanged(isVisible);
                    }
                    pendingListeners.clear();
                }
            }
        });

    }


    /**
     * Keyboard height in pixels is the root height minus the visible frame bottom, minus the
     * navigation bar on API 18+. For example, root 1920, bottom 1000 and bar 0 give 920. Returns 0
     * once the activity has been collected.
     */
    private int getKeyboardHeight() {
        Activity activity = activityRef.get();
        if (activity == null) return 0;

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();

        int height = screenHeight - rect.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 4.3 이상에서는 네비게이션 바의 높이 별도 처리
            height -= getNavigationBarHeight(activity);
        }
        return height;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        display.getRealMetrics(metrics);

        // 실제 스크린 높이, 물리적 해상도로 가져와야하기 때문에 API17<= 되야 사용가능
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            navigationBarHeight = realHeight - usableHeight;
        }
        return navigationBarHeight;
    }

    /**
     * Each call registers a new layout listener. Only the latest one is reachable from
     * stopListening.
     */
    public void startListening(Activity activity, KeyboardListener listener) {
        if (activity == null) return;

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;

        View rootView = activity.getWindow().getDecorView().getRootView();
        layoutListenerRef = new WeakReference<>(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (inputMethodManager.isFullscreenMode()) return;

                int heightDiff = getKeyboardHeight();
                // A difference of 100 pixels or less counts as hidden.
                boolean isVisible = heightDiff > 100;

                // Listeners are notified only when visibility changes, not on every layout pass.
                if (isVisible == keyboardVisible) return;
                keyboardVisible = isVisible;
                notifyListeners(isVisible);
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListenerRef.get());
    }

    public void stopListening() {
        Activity activity = activityRef.get();
        if (activity == null) return;


        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListenerRef.get();
        if (layoutListener == null) return;

        View rootView = activity.getWindow().getDecorView().getRootView();
        // removeOnGlobalLayoutListener exists from API 16. Older versions only have the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else
        {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Runs the callback at once when the keyboard is not visible. Otherwise it is queued and runs
     * once on the next visibility change.
     */
    public void requestVisibilityCallback(KeyboardListener callback) {
        if (callback == null) return;

        if (!isKeyboardVisible()) {
            // 키보드가 꺼져있으면 즉시 호출
            callback.onVisibilityChanged(false);
        } else {
            synchronized (KeyboardVisibilityDetector.class) {
                pendingListeners.add(callback);
            }
        }
    }
}
