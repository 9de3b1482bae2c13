/*
 * Holds the views of one photo row, looked up once by id when the holder is made, so the adapters'
 * binding code can fill them without searching the layout again.
 */
package com.miriria.coc.tips.layouts.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.coc.tips.R;

public class MyViewHolder extends RecyclerView.ViewHolder {

	TextView txtName;
	TextView txtDes;
	TextView txtVoteCount;
	TextView txtViewCount;
	TextView txtDownloadCount;
	ImageView image;
	CardView cardView;
	/**
	 * The stat counters sit inside this group, and the similar-photo adapter hides the whole group
	 * for child photos.
	 */
	View relative_layout_stats;
	public MyViewHolder(View v) {
		super(v);

		txtName = (TextView) v.findViewById(R.id.txtName);
		txtDes = (TextView)v.findViewById(R.id.txtDes);
		txtVoteCount = (TextView)v.findViewById(R.id.txtVoteCount);
		txtViewCount = (TextView)v.findViewById(R.id.txtViewCount);
		txtDownloadCount = (TextView)v.findViewById(R.id.txtDownloadCount);
		image = (ImageView) v.findViewById(R.id.image);
		cardView = (CardView)v.findViewById(R.id.cardView);
		relative_layout_stats = v.findViewById(R.id.relative_layout_stats);
	}

}
