/*
 * Shows photos as a list or grid, turns null entries into a full-width loading row, and opens the
 * tapped photo's details. The constructor installs the grid span rule, derives the image size from
 * the given width and may set up an interstitial ad. Each bound row gets a click listener that
 * builds an intent into a shared field. checkAdsGo then either shows the loaded ad or starts the
 * activity at once, and the ad's close callback starts that same stored intent.
 */
package com.miriria.coc.tips.layouts.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

public class PhotoListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Photo> data = new ArrayList<>();
    int catTypeId = 0;
    private int layoutResourceId;
    int columns = 2;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * The layout manager passed in must be a GridLayoutManager, because it is cast to one to
     * install the span rule.
     */
    public PhotoListRecycleAdapter(Context context, List<Photo> p, int layout, int catTypeId, int width, int columns, LinearLayoutManager mLayoutManager) {
        this.layoutResourceId = layout;
        this.context = context;
        this.data = p;
        this.catTypeId = catTypeId;
        this.width = width;
        this.columns = columns;

        ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A photo takes one column, while the loading row spans all columns so it
                // sits alone on its own line.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_ITEM:
                        return 1;
                    case VIEW_TYPE_LOADING:
                        return columns;
                    default:
                        return -1;
                }
            }
        });

        // For example, a width of 500 gives a height of round(500 * 0.8) = 400. For the list
        // layout both values shrink by 0.6, giving height 240 and width 300. These numbers feed
        // both the image request and the image view size.
        isList = this.layoutResourceId == R.layout.item_map_list;
        this.height = Math.round(this.width * 0.8f);
        if (isList) {
            this.height = Math.round(this.height * 0.6f);
            this.width =  Math.round(this.width * 0.6f);
        }

        startAds();
    }

    /**
     * Ads are set up only when both Keys checks pass; otherwise mInterstitialAd stays null and
     * every click goes straight to go.
     */
    void startAds() {
        if (!Keys.isADSInterClick) {
            return;
        }
        if (!Keys.checkIsAds(context)) {
            return;
        }
        initAdInter();
    }

    /**
     * Counts each tap in Global.ViewItemCount before deciding. When the ad is shown, the activity
     * start waits until onAdClosed calls go.
     */
    void checkAdsGo() {
        Global.ViewItemCount++;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter()) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    /**
     * Requests a new ad only when none is ready, so calling it after each close does not replace
     * an ad that is already loaded.
     */
    void loadInterAd() {
        if (mInterstitialAd == null) return;
        if (!mInterstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            mInterstitialAd.loadAd(interstitialRequest);
        }
    }

    InterstitialAd mInterstitialAd;

    void initAdInter() {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Reloading first keeps an ad ready for the next tap; then the stored intent runs.
                loadInterAd();
                go();
            }
        });
        loadInterAd();
    }

    /**
     * Starts the intent built by the last click; before any click the field is null and nothing
     * happens.
     */
    void go() {
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    int height = 0;
    int width;
    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to the last entry, and a null entry marks the loading
        // row, so a null appended to data shows as a spinner row.
        int i = position;
        if (position >= data.size()) {
            i = data.size() - 1;
        }

        return data.get(i) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEW_TYPE_ITEM) {
                // Photo rows use the layout given to the constructor, so the same adapter serves
                // both the list and the grid layout.
                View v = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
                MyViewHolder vh = new MyViewHolder(v);
                return vh;

            } else if (viewType == VIEW_TYPE_LOADING) {
                View viewLoading = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
                VHLoading vhLoading = new VHLoading(viewLoading);
                return vhLoading;

            }
        }catch(OutOfMemoryError e){

        }catch (Exception e){
            // Other exceptions are reported through Keys, and the method then returns null.
            Keys.reportCrash(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder holder1 = (MyViewHolder) holder;
                final Photo post = data.get(position);

                // A missing name is replaced on the Photo object itself (id 42 becomes "Map# 42"),
                // so later binds see the filled name.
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

                // A null description is stored as an empty string; only the grid layout fixes the
                // description at three lines.
                if (post.des == null)
                    post.des = "";
                holder1.txtDes.setText(post.des);
                if (!isList) {
                    holder1.txtDes.setMaxLines(3);
                    holder1.txtDes.setMinLines(3);
                }
                holder1.txtDes.setVisibility(View.VISIBLE);

                int h = height;
                int w1 = width;
                // The query carries the derived size, e.g. "?w=300&h=240&mode=crop&quality=60" in
                // the list example above.
                String photo = Keys.getFolderPhoto(post.albumId) + post.picture + "?w=" + w1 + "&h=" + h + "&mode=crop&quality=60";
                if (post.categoryId == Keys.CatInstallGuide) {
                    holder1.txtDownloadCount.setVisibility(View.GONE);
                } else {
                    holder1.txtDownloadCount.setVisibility(View.VISIBLE);
                }
                Glide.with(context).load(photo).into(holder1.image);
                // Giving the view the same size as the request keeps the row's size fixed whether
                // or not Glide has delivered the image yet.
                holder1.image.getLayoutParams().height = h;
                holder1.image.getLayoutParams().width = w1;

                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The intent is kept in a field, not a local, because onAdClosed may start
                        // it later, after this listener has returned.
                        intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("catTypeId", catTypeId);
                        intent.putExtra("photoId", post.id);
                        intent.putExtra("albumId", post.albumId);
                        checkAdsGo();
                    }
                });
            } else if (holder instanceof VHLoading) {
                VHLoading tmpHolder = (VHLoading)holder;
                tmpHolder.progressBar.setVisibility(View.VISIBLE);
            }

        }catch(OutOfMemoryError e){

        }catch (Exception e){
            Keys.reportCrash(e);
        }
    }
    Intent intent;
    boolean isList = true;

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Photo getItem(int i) {
        return data.get(i);
    }

    /**
     * Appends to the list passed to the constructor; nothing here notifies the adapter, so callers
     * must do it.
     */
    public void addAll(List<Photo> list) {
        data.addAll(list);
    }

}
