/*
 * Offers a chat's shared map location to one of four map apps. The public constructor applies the
 * custom dialog theme through the private one, then stores the context and location that onClick
 * later reads. onCreate wires the four app rows and the close button to this one listener. onClick
 * dismisses the dialog, builds an app-specific URL from the location and hands it to
 * AppUtil.openUrl.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.skplanet.ec2sdk.data.ChatData.MapLocation;

import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.AppUtil;

public class MapLaunchDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private MapLocation location;

	public MapLaunchDialog(@NonNull Context context, MapLocation location)
	{
		// The theme comes from the private constructor, which has to run before the fields can be
		// set.
		this(context, StyleRes.CustomDialogTheme);

		this.context = context;
		this.location = location;
	}

	private MapLaunchDialog(@NonNull Context context, int themeResId)
	{
		super(context, themeResId);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		String url = "";

		// Dismissing before the branch is chosen means every button, close included, closes the
		// dialog.
		dismiss();
		// TMap takes longitude as goalx and latitude as goaly, the reverse of the latitude-first
		// order in the other three URLs.
		if (id == ViewIds.layout_tmap)
		{
			url = String.format("tmap://route?goalx=%s&goaly=%s&goalname=%s", location.getLongitude(), location.getLatitude(), location.getTitle());
		}
		else if (id == ViewIds.layout_google_map)
		{
			url = String.format("http://maps.google.com/maps?f=q&q=%s,%s", location.getLatitude(), location.getLongitude());
		}
		else if (id == ViewIds.layout_kakao_map)
		{
			url = String.format("daummaps://look?p=%s,%s", location.getLatitude(), location.getLongitude());
		}
		else if (id == ViewIds.layout_naver_map)
		{
			url = String.format("navermaps://?menu=location&pinType=place&lat=%s+&lng=%s&title=%s", location.getLatitude(), location.getLongitude(), location.getTitle());
		}

		// The close button matches no branch, so url stays empty and no app is opened.
		if (!TextUtils.isEmpty(url))
		{
			AppUtil.openUrl(context, url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes2.dialog_lauch_map);

		LinearLayout tmapLayout = (LinearLayout)findViewById(ViewIds.layout_tmap);
		LinearLayout googleMapLayout = (LinearLayout)findViewById(ViewIds.layout_google_map);
		LinearLayout naverMapLayout = (LinearLayout)findViewById(ViewIds.layout_naver_map);
		LinearLayout kakaoMapLayout = (LinearLayout)findViewById(ViewIds.layout_kakao_map);
		ImageButton closeButton = (ImageButton)findViewById(ViewIds.button_close);

		tmapLayout.setOnClickListener(this);
		googleMapLayout.setOnClickListener(this);
		naverMapLayout.setOnClickListener(this);
		kakaoMapLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// A touch outside also closes the dialog without opening any app.
		setCanceledOnTouchOutside(true);
	}
}
