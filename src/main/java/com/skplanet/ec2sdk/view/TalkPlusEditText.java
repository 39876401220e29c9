/*
 * EditText that records every TextWatcher added through addTextChangedListener, so clearWatchers
 * can detach all of them in one call. The list matches the watchers registered with the parent
 * class as long as watchers are added and removed through these overrides.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class TalkPlusEditText extends EditText {

    private ArrayList<TextWatcher> watchers = null;

    public TalkPlusEditText(Context context) {
        this(context, null);
    }

    public TalkPlusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkPlusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes every TextWatcher that was added to this view.
     */
    public void clearWatchers(){

        if(watchers != null){

            for(TextWatcher watcher : watchers){
                // Calls the parent's remove directly, not the override, so the list is not changed
                // while it is being iterated.
                super.removeTextChangedListener(watcher);
            }

            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if(watchers == null){
            watchers = new ArrayList<>();
        }

        // A watcher added twice is stored twice; each remove drops one entry.
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if(watchers != null){
            int index = watchers.indexOf(watcher);

            if(index >= 0){
                watchers.remove(index);
            }
        }

        // The parent is called even when the watcher is not in the list.
        super.removeTextChangedListener(watcher);
    }
}
