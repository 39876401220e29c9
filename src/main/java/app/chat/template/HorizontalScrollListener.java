/*
 * Saves the horizontal scroller's offset in the binder under the view's id on every scroll change.
 * When the user scrolls while the binder is active, it sets loading and enabled and queues a
 * ScrollRestoreTask through the scroll view's addProgress.
 */
package app.chat.template;

import android.view.View;

import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;

class HorizontalScrollListener implements TalkPlusHorizontalScrollView.OnScrollChangedListener {

    TalkPlusHorizontalScrollView scrollView;
    ViewPropertyBinder binder;
    View view;

    HorizontalScrollListener(ViewPropertyBinder binder, View view, TalkPlusHorizontalScrollView scrollView) {
        this.binder = binder;
        this.view = view;
        this.scrollView = scrollView;
    }


    @Override
    public void onScrollChanged(final int scrollX, boolean userTouch) {
        binder.putValue(view.getId(), scrollX);
        if(userTouch && binder.active) {
            binder.setLoading(true);
            binder.setEnabled(true);
            scrollView.addProgress(new ScrollRestoreTask(this));
        }
    }

}
