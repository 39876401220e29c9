/*
 * Full-screen loading dialog fragment whose indicator depends on the chat room code. Room "01"
 * gets a looping six-frame image animation, and any other code gets a progress bar. Callers can
 * poll isShowing, and when the fragment is destroyed an optional end listener is notified.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

/**
 * showing is set by the two show overrides and cleared in dismiss() and onDismiss(), so isShowing()
 * reflects those calls.
 */
public class LoadingDialog extends DialogFragment {
    public interface LoadingEndListener {
        void onFinished();
    }
    LoadingEndListener endListener;
    private boolean showing;
    /**
     * Both indicator views come from the layout set in onCreateDialog, so this must run after
     * setContentView; only the chosen view is made visible. Each frame lasts 300 ms, so one pass
     * of the six frames takes 1800 ms and then restarts because the animation is not one-shot.
     */
    private void startLoadingAnimation(Dialog dialog) {


        if (ChatConfig.getRoomCode().equals("01")) {
            ImageView imageView = (ImageView)dialog.findViewById(ViewIds.loadingIcon);
            AnimationDrawable eggMotion = new AnimationDrawable();
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_01_ec2), 300);
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_02_ec2), 300);
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_03_ec2), 300);
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_04_ec2), 300);
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_05_ec2), 300);
            eggMotion.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_06_ec2), 300);
            eggMotion.setOneShot(false);
            imageView.setImageDrawable(eggMotion);
            eggMotion.start();
            imageView.setVisibility(View.VISIBLE);
        } else {
            ProgressBar progressBar = (ProgressBar) dialog.findViewById(ViewIds.lodingProgressBar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public LoadingDialog() {

    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Needed besides dismiss(): closing by back press, or by the outside touch enabled in
        // onCreateDialog, does not pass through dismiss() but does reach onDismiss.
        showing = false;
        super.onDismiss(dialog);
    }

    public static LoadingDialog newInstance() {

        LoadingDialog frag = new LoadingDialog();
        return frag;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = new Dialog(getActivity(), StyleRes.CustomFullDialogTheme);
        dialog.setContentView(LayoutRes2.layout_loading_ec2);
        dialog.setCanceledOnTouchOutside(true);
        startLoadingAnimation(dialog);
        return dialog;
    }

    /**
     * Runs when the fragment is torn down by any route, including the activity being destroyed, so
     * the listener also fires when the dialog was never dismissed explicitly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (endListener != null){
            endListener.onFinished();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        showing = true;
        return super.show(transaction, tag);
    }

}
