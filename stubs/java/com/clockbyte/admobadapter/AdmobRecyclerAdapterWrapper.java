/*
 * Stand-in for AdmobAdapter's AdmobRecyclerAdapterWrapper: a RecyclerView adapter that would mix
 * native ads into a wrapped adapter. Its ad loader never fills, so it shows the wrapped adapter
 * as it is and passes every change the wrapped adapter notifies on to the RecyclerView.
 */
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.EnumSet;
import java.util.List;

@SuppressWarnings("unchecked")
public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AdLoader adLoader;
    private RecyclerView.Adapter adapter;
    private int limitOfAds;
    private int firstAdIndex;
    private int noOfDataBetweenAds;
    private InstallAppAdLayoutContext installAdsLayoutContext;
    private ContentAdLayoutContext contentAdsLayoutContext;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView moves one item at a time; a wider move is shown as a full change.
            if (itemCount == 1)
                notifyItemMoved(fromPosition, toPosition);
            else
                notifyDataSetChanged();
        }
    };

    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId, EnumSet<EAdType> adTypes) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        // Showing an ad needs ad views, which this stand-in does not have; the loader never
        // delivers one anyway, so a delivered ad is just released.
        if (adTypes.contains(EAdType.ADVANCED_INSTALLAPP)) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    ad.destroy();
                }
            });
        }
        if (adTypes.contains(EAdType.ADVANCED_CONTENT)) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    ad.destroy();
                }
            });
        }
        adLoader = builder.build();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        if (adapter != null) {
            if (!hasObservers())
                setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(observer);
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * The limit is only read by requestUpdateAd here; the library also uses it, with the first
     * index and the spacing, to place ad rows.
     */
    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    /**
     * Both layout contexts are stored but never read in this stub, whereas the library uses them
     * to build the ad views.
     */
    public void setInstallAdsLayoutContext(InstallAppAdLayoutContext context) {
        installAdsLayoutContext = context;
    }

    public void setContentAdsLayoutContext(ContentAdLayoutContext context) {
        contentAdsLayoutContext = context;
    }

    /** Asks the ad loader for an ad again; it never fills, so the list stays as it is. */
    public void requestUpdateAd() {
        if (limitOfAds > 0)
            adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public int getItemCount() {
        // Never counts ad rows, unlike the library, which adds one row per ad it places, so every
        // position maps straight to the wrapped adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (adapter != null)
            adapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (adapter != null)
            adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (adapter != null)
            adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (adapter != null)
            adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (adapter != null)
            adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
