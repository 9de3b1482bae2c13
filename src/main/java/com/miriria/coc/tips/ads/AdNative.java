package com.miriria.coc.tips.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.Keys;

import java.util.List;

/**
 * Native ads shown in a FrameLayout placeholder. Until an ad arrives the placeholder stays as it
 * is, so a screen without ads keeps working.
 */
public class AdNative {
    private static final String TAG = "AdNative";
    private static final long REFRESH_DELAY = 60000;//Request a new ad every 60 seconds

    /**
     * Same as refreshAdBanner with the banner layouts.
     */
    public static void refreshAd(boolean isHasGoogle, boolean isAutoFresh, Activity activity, String adUnitId, int placeholderId) {
        refreshAdBanner(isHasGoogle, isAutoFresh, activity, adUnitId, placeholderId, R.layout.ad_app_install_banner, R.layout.ad_content_banner);
    }

    /**
     * Requests one native ad for adUnitId; an app install ad is shown with installLayout and a
     * content ad with contentLayout, replacing what the placeholder held. isHasGoogle false loads
     * nothing. isAutoFresh repeats the request every REFRESH_DELAY ms until the activity finishes.
     */
    public static void refreshAdBanner(final boolean isHasGoogle, final boolean isAutoFresh, final Activity activity, final String adUnitId,
                                       final int placeholderId, final int installLayout, final int contentLayout) {
        if (!isHasGoogle || activity == null || isGone(activity))
            return;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    View adView = inflateInto(activity, placeholderId, installLayout, ad);
                    if (adView == null)
                        return;
                    ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon);
                    if (icon != null && ad.getIcon() != null)
                        icon.setImageDrawable(ad.getIcon().getDrawable());
                    bindTexts(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    View adView = inflateInto(activity, placeholderId, contentLayout, ad);
                    if (adView == null)
                        return;
                    ImageView image = (ImageView) adView.findViewById(R.id.ad_image);
                    List<NativeAd.Image> images = ad.getImages();
                    if (image != null && images != null && images.size() > 0 && images.get(0) != null)
                        image.setImageDrawable(images.get(0).getDrawable());
                    bindTexts(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The placeholder keeps its current content (an earlier ad or nothing).
                    Log.d(TAG, "Native ad failed to load: " + errorCode);
                }
            });
            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        if (isAutoFresh) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each refresh schedules the next one; a finished activity ends the chain.
                    if (!isGone(activity))
                        refreshAdBanner(isHasGoogle, true, activity, adUnitId, placeholderId, installLayout, contentLayout);
                }
            }, REFRESH_DELAY);
        }
    }

    private static boolean isGone(Activity activity) {
        if (activity.isFinishing())
            return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Inflates layout into the placeholder in place of the previous ad, which is destroyed. Returns
     * null (and destroys the new ad) when the activity or the placeholder is gone.
     */
    private static View inflateInto(Activity activity, int placeholderId, int layout, Object ad) {
        try {
            FrameLayout frameLayout = isGone(activity) ? null : (FrameLayout) activity.findViewById(placeholderId);
            if (frameLayout == null) {
                destroyAd(ad);
                return null;
            }
            View adView = activity.getLayoutInflater().inflate(layout, frameLayout, false);
            destroyAd(frameLayout.getTag());
            frameLayout.setTag(ad);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.setVisibility(View.VISIBLE);
            return adView;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return null;
    }

    private static void bindTexts(View adView, CharSequence headline, CharSequence body, CharSequence callToAction) {
        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        if (headlineView != null)
            headlineView.setText(headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        if (bodyView != null)
            bodyView.setText(body);
        Button actionView = (Button) adView.findViewById(R.id.ad_call_to_action);
        if (actionView != null) {
            actionView.setText(callToAction);
            actionView.setVisibility(callToAction == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private static void destroyAd(Object ad) {
        if (ad instanceof NativeAppInstallAd)
            ((NativeAppInstallAd) ad).destroy();
        else if (ad instanceof NativeContentAd)
            ((NativeContentAd) ad).destroy();
    }
}
