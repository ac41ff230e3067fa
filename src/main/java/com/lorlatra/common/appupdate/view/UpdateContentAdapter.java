/*
 * Feeds a RecyclerView with update notes, one row per line of a newline-separated string, each row
 * showing a dot image and the line's text. The highlight flag given at construction applies to
 * every row: it sets the dot's selected state and picks one of two text colours.
 */
package com.lorlatra.common.appupdate.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateContentAdapter extends RecyclerView.Adapter {

	private List<String> items = new ArrayList<>();
	private boolean highlight;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder , int position) {
		// The cast holds because every holder is created by createUpdateViewHolder.
		bindItem((UpdateViewHolder) holder , position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
		return createUpdateViewHolder(parent , viewType);
	}

	/**
	 * UpdateContentAdapter initialize
	 *
	 * @param content update content text, each line content is split by '\n'
	 */
	public UpdateContentAdapter(String content , boolean highlight) {
		this.highlight = highlight;
		// content must be non-null. String.split keeps blank lines in the middle but drops
		// trailing empty strings, so "a\n\nb\n" gives three rows: "a", an empty row and "b".
		this.items.addAll(Arrays.asList(content.split("\n")));
	}

	/**
	 * The view type is ignored; every row uses the same layout.
	 */
	public UpdateViewHolder createUpdateViewHolder(ViewGroup parent , int type) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.dbt_update_content_item_layout , parent , false);
		return new UpdateViewHolder(view);
	}

	public void bindItem(UpdateViewHolder holder , int position) {
		String text = items.get(position);
		holder.dotView.setSelected(highlight);
		holder.contentView.setText(text);
		if(highlight){
			holder.contentView.setTextColor(Color.parseColor("#81889C"));
		}else{
			holder.contentView.setTextColor(Color.parseColor("#747474"));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class UpdateViewHolder extends RecyclerView.ViewHolder {
		private ImageView dotView;
		private TextView  contentView;

		public UpdateViewHolder(View itemView) {
			super(itemView);
			dotView = itemView.findViewById(R.id.iv_update_dot);
			contentView = itemView.findViewById(R.id.tv_update_content);
		}
	}
}
