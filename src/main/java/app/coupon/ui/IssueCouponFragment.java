/*
 * Lists the coupons fetched for a seller and buyer pair, and lets the user open a coupon's details
 * or hand one back to the calling activity. newInstance stores seller and buyer as arguments, and
 * onCreate reads them back. onCreateView starts a looping loading animation and calls loadCoupons.
 * The API callback then calls setupList, which hides the animation and binds the adapter.
 * Confirming the issue button in its dialog returns the coupon through setResult and finishes the
 * hosting activity.
 */
package app.coupon.ui;

import app.core.ModuleProvider;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.talk.util.PageTracker;
import app.ui.coupon.CouponListAdapter;
import app.ui.dialog.CouponDetailDialog;
import app.ui.dialog.MessageDialog;
import app.util.TextHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.skplanet.ec2sdk.data.Coupon;

import java.util.ArrayList;

public class IssueCouponFragment extends Fragment {

    ListView couponList;
    CouponListAdapter adapter;


    LinearLayout emptyView;
    ImageView loadingIcon;

    /**
     * Starts as an empty list in onCreateView and is replaced wholesale by the list the API
     * delivers. The adapter is built over whichever list is current when setupList runs.
     */
    ArrayList<Coupon> coupons;

    String seller;
    String buyer;


    /**
     * Runs from both the info and warn callbacks. On warn, coupons is still the empty list from
     * onCreateView, so the list shows its empty view.
     */
    private void setupList() {
        loadingIcon.setVisibility(View.GONE);

        couponList.setEmptyView(emptyView);

        adapter = new CouponListAdapter(getContext(), coupons);
        couponList.setAdapter(adapter);


        adapter.setOnCouponClickListener(new CouponListAdapter.CouponClickListener() {
            @Override
            public void onCouponClick(final View v) {

                // A single listener receives clicks from both row buttons. The view id tells them
                // apart, and the view's tag carries the coupon.
                if (v.getId() == ViewIds.btn_detail) {

                    Coupon coupon = (Coupon) v.getTag();

                    // A button without a coupon tag opens no dialog.
                    if (coupon != null) {
                        CouponDetailDialog dialog = CouponDetailDialog.newInstance(coupon);
                        dialog.show(getFragmentManager(), "detail_dlg");
                        dialog.setActionListener(new CouponDetailDialog.CouponActionListener() {
                            @Override
                            public void onAction(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (v.getId() == ViewIds.btn_issue) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(TextHelper.getAppString(ResourceIds.tp_issue_coupon));
                    // A single-message dialog with OK and Cancel buttons.
                    final MessageDialog messageDialog = MessageDialog.newInstanceWithItems(0, list, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_okcancel, false);
                    messageDialog.show(getFragmentManager(), "alert");


                    messageDialog.setResultListener(new MessageDialog.ResultListener() {

                        @Override
                        public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {

                            // Only OK returns the coupon; every other action just closes the
                            // dialog.
                            if (clickAction == MessageDialog.ClickAction.e_click_ok) {

                                PageTracker.logEvent("click", "issuance", "issuance");


                                // The tag is read again from the clicked button at confirmation
                                // time, not captured when the dialog opened.
                                Coupon couponData = (Coupon) v.getTag();
                                Intent intent = new Intent();
                                intent.putExtra("couponData", couponData);
                                // Returns result code 200 with the coupon under couponData.
                                // Finishing the activity also removes this fragment.
                                getActivity().setResult(200, intent);
                                getActivity().finish();

                                messageDialog.dismiss();
                            } else {
                                messageDialog.dismiss();
                            }
                        }
                    });
                }

            }
        });
    }


    /**
     * Arguments survive fragment recreation, and onCreate reads seller and buyer back from them.
     */
    public static IssueCouponFragment newInstance(String seller, String buyer) {
        IssueCouponFragment fragment = new IssueCouponFragment();
        Bundle args = new Bundle();
        args.putString("seller", seller);
        args.putString("buyer", buyer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, seller and buyer stay null and are passed that way to the coupon
        // request.
        if (getArguments() != null) {
            seller = getArguments().getString("seller");
            buyer = getArguments().getString("buyer");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.fragment_issue_coupon, container, false);

        couponList = rootView.findViewById(ViewIds.coupon_list);
        emptyView = rootView.findViewById(ViewIds.coupon_emptyView);
        loadingIcon = rootView.findViewById(ViewIds.loadingIcon);


        // Six frames at 100 ms each, looping, give a 600 ms cycle that runs until setupList hides
        // the icon.
        AnimationDrawable animationDrawable = new AnimationDrawable();

        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_01_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_02_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_03_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_04_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_05_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_06_ec2), 100);

        animationDrawable.setOneShot(false);
        loadingIcon.setImageDrawable(animationDrawable);
        animationDrawable.start();
        // Must be set before loadCoupons, so that setupList has a non-null list even when the
        // request only warns.
        coupons = new ArrayList<>();


        loadCoupons();

        return rootView;
    }


    /**
     * Creates a new ModuleProvider for each request. The coupon list arrives as the first element
     * passed to info. An info call with no elements never calls setupList, so the loading
     * animation keeps showing.
     */
    public void loadCoupons() {
        ModuleProvider module = new ModuleProvider();

        module.getShopApi().getCouponList(seller, buyer, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... objects) {
                if (objects.length > 0) {
                    // Unchecked cast; the adapter in setupList is built over this new list.
                    coupons = (ArrayList<Coupon>) objects[0];
                    setupList();
                }

            }

            @Override
            public void warn(Object... objects) {
                setupList();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
