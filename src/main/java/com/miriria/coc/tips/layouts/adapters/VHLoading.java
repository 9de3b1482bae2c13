/*
 * Holds the spinner for the loading row; the photo list adapter makes it visible each time that
 * row is bound.
 */
package com.miriria.coc.tips.layouts.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miriria.coc.tips.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class VHLoading extends RecyclerView.ViewHolder {
    public ProgressWheel progressBar;
    public VHLoading(View itemView) {
        super(itemView);

        progressBar = (ProgressWheel) itemView.findViewById(R.id.progressBar);

    }
}
