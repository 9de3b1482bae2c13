/*
 * Shows related photos on the detail screen. When one is tapped, it asks the owning DetailActivity
 * to load that photo instead of starting a new activity. A tap stores the photo in a shared field
 * and goes through the same interstitial check as the main photo list: the ad is shown if ready,
 * otherwise go runs at once, and closing the ad runs go. Rows use MyViewHolder, and child photos
 * get a smaller image with their stats hidden.
 */
package com.miriria.coc.tips.layouts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.Global;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.layouts.DetailActivity;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class SimilarRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private List<Photo> data = new ArrayList<>();
    int catTypeId = 0;
    private int layoutResourceId;

    DetailActivity parent;

    /**
     * startAds runs before parent is set, which works because ad setup uses only ctx; parent is
     * first read in go, after a tap.
     */
    public SimilarRecycleAdapter(Context ctx, List<Photo> p, int layout, int catTypeId, DetailActivity detailActivity) {
        this.layoutResourceId = layout;
        this.ctx = ctx;
        this.data = p;
        this.catTypeId = catTypeId;

        startAds();
        this.parent = detailActivity;
    }

    void startAds() {
        if (!Keys.isADSInterClick) {
            return;
        }
        if (!Keys.checkIsAds(ctx)) {
            return;
        }
        initAdInter();
    }

    /**
     * When the ad is shown, loading the tapped photo waits until onAdClosed calls go.
     */
    void checkAdsGo() {
        Global.ViewItemCount++;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter()) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        if (mInterstitialAd == null) return;
        if (!mInterstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            mInterstitialAd.loadAd(interstitialRequest);
        }
    }

    InterstitialAd mInterstitialAd;

    void initAdInter() {
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(ctx.getString(R.string.ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Reloads the ad, then delivers the photo stored by the last tap.
                loadInterAd();
                go();
            }
        });
        loadInterAd();
    }

    /**
     * Does nothing until a row has been tapped, or when no DetailActivity was given.
     */
    void go() {
        if (photo == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        parent.loadOtherPhoto(photo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context rather than ctx. Every row uses MyViewHolder, since
        // this adapter has no loading row.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResourceId, viewGroup, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MyViewHolder holder1 = (MyViewHolder) holder;
        final Photo post = data.get(position);

        // As in the main photo list, the placeholder name is written into the Photo itself.
        if (Helper.isNullOrEmpty(post.name)) {
            post.name = "Map# " + post.id;
        }
        String title = post.name;
        holder1.txtName.setText(title);
        holder1.txtName.setMaxLines(1);
        holder1.txtName.setMinLines(1);

        holder1.txtVoteCount.setText(Function.coolFormat2(post.voteCount));
        holder1.txtViewCount.setText(Function.coolFormat2(post.viewCount));
        holder1.txtDownloadCount.setText(Function.coolFormat2(post.downCount));

        // A null description clears the text but leaves its visibility to the block below.
        if (post.des != null) {
            holder1.txtDes.setText(post.des);
            holder1.txtDes.setMaxLines(3);
            holder1.txtDes.setMinLines(3);
            holder1.txtDes.setVisibility(View.VISIBLE);
        } else {
            holder1.txtDes.setText("");
        }

        // Child photos (parentId > 0) get a 110 x 110 crop and hide their stats and description.
        // Other photos get 200 x 110 and show them again on a recycled row.
        int w = 200;
        if (post.parentId > 0) {
            w = 110;
            holder1.relative_layout_stats.setVisibility(View.GONE);
            holder1.txtDes.setVisibility(View.GONE);
        } else {
            holder1.relative_layout_stats.setVisibility(View.VISIBLE);
            holder1.txtDes.setVisibility(View.VISIBLE);
        }

        // A child photo requests "?w=110&h=110&mode=crop&quality=60", while any other photo
        // requests "?w=200&h=110&mode=crop&quality=60".
        String photo = Keys.getFolderPhoto(post.albumId) + post.picture + "?w=" + w + "&h=110&mode=crop&quality=60";

        if (post.categoryId == Keys.CatInstallGuide) {
            holder1.txtDownloadCount.setVisibility(View.GONE);
        } else {
            holder1.txtDownloadCount.setVisibility(View.VISIBLE);
        }
        Glide.with(ctx).load(photo).into(holder1.image);

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // At tap time the photo is read again from data at the bound position and kept
                    // in a field, so go can use it after an ad closes.
                    SimilarRecycleAdapter.this.photo = data.get(position);
                    checkAdsGo();
                }catch(OutOfMemoryError e){

                }catch (Exception e){

                }
            }
        });
    }
    /**
     * Set by the click listener and read by go.
     */
    Photo photo;

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Photo getItem(int i) {
        return data.get(i);
    }

    /**
     * Appends without notifying the adapter; the caller must refresh it.
     */
    public void addAll(List<Photo> list) {
        data.addAll(list);
    }
}
