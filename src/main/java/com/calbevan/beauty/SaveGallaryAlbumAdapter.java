/*
 * Serves a list of file paths to a grid, one row per path in the list's own order, with positions
 * as item ids. The list is kept by reference rather than copied, so changes the caller makes show
 * at the next refresh.
 */
package com.calbevan.beauty;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of saved pictures. Each cell loads its thumbnail through the ImageLoader, and a tap opens
 * the picture in ShareImageFromAdapterActivity.
 */
public class SaveGallaryAlbumAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String> imgList;
	ImageLoader imgLoader;

	public SaveGallaryAlbumAdapter(Context context, ArrayList<String> imgList, ImageLoader imgLoader) {
		this.mContext = context;
		// Stored as given, not copied.
		this.imgList = imgList;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled; a reused row gets its image and click listener replaced, so a tap
			// opens the path now bound to it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_gallery, parent, false);
		}
		ImageView imgGallery = convertView.findViewById(R.id.imgGallery);
		imgLoader.displayImage("file://" + imgList.get(position), imgGallery);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareImageFromAdapterActivity.class);
				// The path is passed under "ImagePath", the same key EditorActivity uses for
				// ShareImageActivity.
				intent.putExtra("ImagePath", imgList.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
