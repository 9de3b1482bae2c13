/*
 * Shows the photo bitmap held in Global in a zoomable view and toggles the toolbar on each tap. It
 * runs a download or set-as-wallpaper action, putting an interstitial ad in front when one is
 * loaded. The image, form and photo come from static fields in Global; if any of them is null the
 * activity finishes at once. The chosen action is kept in keyAction so the ad-closed callback can
 * run it later through go().
 */
package com.miriria.coc.tips.layouts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.CommonActivity;
import com.miriria.coc.tips.common.Global;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.layouts.utils.UIUtil;


public class ImageActivity extends CommonActivity {
    PhotoView    photoView;
    Toolbar      toolbar;
    Context      context = this;
    /**
     * Tracks whether the toolbar is shown; toggleToolbar flips it and calls the matching
     * CommonActivity method.
     */
    boolean      isShow  = true;
    Context      ctx = this;
    /**
     * Action run by go(); the menu handler sets it before checkAdsGo so it survives until the ad
     * closes.
     */
    int keyAction = Keys.ActionDownloadImg;


    void toggleToolbar() {
        if (isShow) {
            super.hideTBar();
            isShow = false;
        } else {
            isShow = true;
            super.showTBar();
        }
    }


    /**
     * All three Global fields are dereferenced later (bitmapPhoto in onCreate, photo in share,
     * form in go), so any null means there is nothing to show.
     */
    boolean isValid() {
        if (Global.bitmapPhoto == null || Global.form == null || Global.photo == null)
            return false;
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.map_activity_image);
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);

        photoView = (PhotoView) findViewById(R.id.iv_photo);
        // Checked before the attacher is built, so a missing image closes the activity without
        // wiring the tap listener or loading ads.
        if (!isValid()) {
            finish();
            return;
        }
        photoView.setImageBitmap(Global.bitmapPhoto);
        mAttacher = new PhotoViewAttacher(photoView);

        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {


            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                toggleToolbar();
            }
        });

        setScale();
        initAdInter();
        // isShow starts true, so this call hides the toolbar; onCreateOptionsMenu toggles again,
        // so after both calls it is shown.
        toggleToolbar();


    }

    void share() {

        // Falls back to the launcher icon if the bitmap is null; Global.photo is still
        // dereferenced for the name, so it must be non-null.
        if (Global.bitmapPhoto == null)
            Global.bitmapPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        UIUtil.sharing(ctx, Global.bitmapPhoto, Global.photo.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_img, menu);
        toggleToolbar();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super runs first so CommonActivity handles its own items; the checks below are
        // independent ifs, and the method returns true for every item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_set_as_wallpaper) {
            keyAction=Keys.ActionSetWP;
            checkAdsGo();
        }
        if (item.getItemId() == R.id.action_share) {
            share();
        }
        if (item.getItemId() == R.id.action_download) {
            keyAction=Keys.ActionDownloadImg;
            checkAdsGo();
        }
        // Rate and more apps are shown by CommonActivity's handler above.
        return true;
    }

    void setScale() {

        // Fit-centre first, then animate to the attacher's medium scale, so the photo opens
        // already enlarged.
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        float mediumScale = mAttacher.getMediumScale();

        mAttacher.setScale(mediumScale, true);
    }

    private InterstitialAd mInterstitialAd;

    /**
     * If an ad is ready it is shown and go() waits for onAdClosed; otherwise the action runs
     * immediately.
     */
    void checkAdsGo() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        // Does nothing before initAdInter or while a loaded ad is still unused, which avoids a
        // second request.
        if (mInterstitialAd == null)
            return;
        if (mInterstitialAd.isLoaded())
            return;
        AdRequest interstitialRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    void initAdInter() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }


            // Reloads first so another ad may be ready for the next action, then runs the action
            // stored in keyAction.
            @Override
            public void onAdClosed() {
                loadInterAd();
               go();
            }
        });
        // Starts the first load right away so an ad may be ready by the time the first menu action
        // is chosen.
        loadInterAd();
    }

    void go() {
        // Hands the download or wallpaper work to the shared form, passing the stored action key.
        Global.form.downloadWp(keyAction, ctx);
    }



}
