/*
 * Turns the image view into a tappable button. After the parent setup applies the style and loads
 * the image, it adds the same press dimming and click dispatch of the model's "onPress" actions
 * that ComponentView uses, with the style's view-data label as the message name.
 */
package com.skplanet.ec2sdk.cux.component.basic;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.skplanet.ec2sdk.cux.CuxDispatcher;
import com.skplanet.ec2sdk.cux.CuxMessage;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

class ImageButtonView extends ImageTarget {

    public ImageButtonView(Context context) {
        super (context);
    }

    @Override
    public void setup(final JsonObject data) {
        // Any exception during setup, including one from reading the model, is logged and
        // swallowed. If setup fails early, the view is left without listeners.
        try {
            super.setup(data);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        view.setAlpha(0.3f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.setAlpha(1.0f);
                    }
                    return false;
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CuxMessage event = new CuxMessage();
                    // The stored model, not the setup parameter, supplies the actions at click
                    // time.
                    JsonObject data = model;
                    event.name = (style.viewData.label);

                    JsonArray actions = data.getArray("onPress");
                    actions.refresh();

                    if (actions.size() > 0) {
                        event.data = actions;
                        CuxDispatcher.getInstance().dispatch(event);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("CuxImageButtonView", e.toString());
        }
    }

}
