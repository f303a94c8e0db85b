/*
 * Shows a fullscreen dialog with a three-page stamp picker, three indicator dots and a banner ad
 * chosen by device locale. Callers use one shared static instance and set its listener, callback
 * and dismiss listener before showing it; these references stay on the instance between shows.
 * onCreateDialog builds the pager over the Normal, Font and Character categories, and updates the
 * dots and the adapter's page type when a page settles. On detach it clears the AppState showing
 * flag, asks the callback to refresh the tool buttons and dismisses the linked BaseDialog.
 * onDestroy releases the ad host.
 */
package com.galnono.app.doodlemaker.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.BaseDialog;
import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.StampActionListener;
import com.galnono.app.doodlemaker.StampCategory;
import com.galnono.app.doodlemaker.StampPagerAdapter;

import app.ads.targeting.AdHost;
import app.ads.targeting.AdSdkConfig;

import java.util.ArrayList;
import java.util.Locale;

public class StampPagerDialog extends DialogFragment {
    private FunctionListener callback;
    private ImageView dot0;
    private ImageView dot1;
    private ImageView dot2;
    /**
     * Optional BaseDialog that onDetach dismisses, so closing this dialog closes that one too.
     */
    private BaseDialog dismissListener;
    private ViewPager pager;

    /**
     * Every getInstance call returns this one object, so its fields carry over from one show to
     * the next.
     */
    private static StampPagerDialog instance = new StampPagerDialog();
    /**
     * Only checked in onActivityCreated, where null makes the dialog close itself as soon as it is
     * created.
     */
    private StampActionListener listener = null;

    public static StampPagerDialog getInstance() {
        return instance;
    }

    public void setDismissListener(BaseDialog dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setListener(StampActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the callback that onCreateDialog passes to the pager adapter. It must be set before
     * showing, because the return button calls it directly.
     */
    public void setCallback(StampActionListener listener, FunctionListener callback, int type) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        Log.d("DoodleMaker", "onActivityCreated");
        // A missing listener clears the flag and closes the dialog as soon as the activity is
        // ready.
        if (listener == null) {
            AppState.state.dialogShowing = false;
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature is called before setContentView, as the platform requires.
        dialog.setContentView(R.layout.stamp_pager_dialog);

        Window window = dialog.getWindow();

        dot0 = (ImageView) dialog.findViewById(R.id.page_0);
        // The pager opens on page 0, so dot 0 starts lit; dots 1 and 2 keep the images the layout
        // gives them.
        dot0.setImageResource(R.drawable.page_point_on);

        final View return_button = dialog.findViewById(R.id.return_button);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.state.dialogShowing = false;
                dismiss();
                // onDetach also calls callback.updateToolButtons when the fragment detaches.
                callback.updateToolButtons();
            }
        });

        // Category order sets page order: index 0 Normal, 1 Font, 2 Character. Each type equals
        // its page index, matching the positions the indicator switch uses.
        ArrayList<StampCategory> categories = new ArrayList<>();
        StampCategory stampCategory = new StampCategory();
        stampCategory.title = "Normal";
        stampCategory.type = 0;
        StampCategory stampCategory_second = new StampCategory();
        stampCategory_second.title = "Font";
        stampCategory_second.type = 1;
        StampCategory stampCategory_third = new StampCategory();
        stampCategory_third.title = "Character";
        stampCategory_third.type = 2;

        categories.add(stampCategory);
        categories.add(stampCategory_second);
        categories.add(stampCategory_third);

        // The adapter is given the dialog and the callback, so it is created only after
        // setCallback has run.
        final StampPagerAdapter adapter = new StampPagerAdapter(getActivity(), categories, dialog, callback);
        pager = (ViewPager) dialog.findViewById(R.id.view_pager);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // update the page indicator once the pager is settling on a page
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // While settling, getCurrentItem already holds the page being snapped to, so
                    // the dots change while the animation is still running.
                    int position_number = pager.getCurrentItem();
                    Log.v("position_number",String.valueOf(position_number));
                    adapter.setPageType(position_number);

                    // Positions 1 and 2 light their own dot; any other value, including 0, goes to
                    // default and lights dot 0.
                    switch (position_number) {
                        case 1:
                            dot0 = (ImageView) dialog.findViewById(R.id.page_0);
                            dot0.setImageResource(R.drawable.page_point_off);

                            dot1 = (ImageView) dialog.findViewById(R.id.page_1);
                            dot1.setImageResource(R.drawable.page_point_on);

                            dot2 = (ImageView) dialog.findViewById(R.id.page_2);
                            dot2.setImageResource(R.drawable.page_point_off);
                            break;
                        case 2:
                            dot0 = (ImageView) dialog.findViewById(R.id.page_0);
                            dot0.setImageResource(R.drawable.page_point_off);

                            dot1 = (ImageView) dialog.findViewById(R.id.page_1);
                            dot1.setImageResource(R.drawable.page_point_off);

                            dot2 = (ImageView) dialog.findViewById(R.id.page_2);
                            dot2.setImageResource(R.drawable.page_point_on);
                            break;
                        default:
                            dot0 = (ImageView) dialog.findViewById(R.id.page_0);
                            dot0.setImageResource(R.drawable.page_point_on);

                            dot1 = (ImageView) dialog.findViewById(R.id.page_1);
                            dot1.setImageResource(R.drawable.page_point_off);

                            dot2 = (ImageView) dialog.findViewById(R.id.page_2);
                            dot2.setImageResource(R.drawable.page_point_off);
                    }
                }
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The factor of 1 makes the window the full screen size in pixels, e.g. 1080×1920.
        int height = 1 * dm.heightPixels;
        int width = 1 * dm.widthPixels;
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.height = height;
        attr.width = width;
        window.setAttributes(attr);

        // The locale string must equal ja_JP exactly; Japanese with another region, or with no
        // region, takes the else branch.
        if (Locale.getDefault().toString().equals("ja_JP")) {
            //日本時
            AdHost.registerSpot(getActivity(), "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID");
            // The spot is registered before it is started and shown. All three calls use the same
            // spot string, and the ad goes into the advertise view group.
            String adSpot = "SPOT_ID";
            AdHost.start(adSpot);
            AdSdkConfig config = new AdSdkConfig();
            config.setDisplayType(6);
            ViewGroup adParentView = (ViewGroup) dialog.findViewById(R.id.advertise);
            AdHost.show(getActivity(), "SPOT_ID", adParentView, config);

        } else {
            //それ以外の国
            AdView adView = new AdView(getActivity());
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout addview = (LinearLayout) dialog.findViewById(R.id.advertise);
            addview.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whichever ad branch the locale chose.
        AdHost.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("DoodleMaker", "fragment_onDetach");
        // Detach is the shared exit for the return button and any other dismissal; the null checks
        // let it run when the callback or dismiss listener was never set.
        AppState.state.dialogShowing = false;
        if(callback != null)
            callback.updateToolButtons();
        if(dismissListener != null)
            dismissListener.dismiss();
    }
}
