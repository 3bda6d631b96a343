/*
 * Binds AlbumListItem entries to rows that show a poster and a title, reusing rows through a
 * ViewHolder. FinalBitmap loads the covers, and every poster is given a height that is derived
 * once from the screen width. getItem checks bounds against the inherited infos list and returns
 * null outside it. OnScrapHeap only logs scrapped rows that carry a holder.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.AlbumListItem;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

/**
 * 栏目详情适配器
 */
public class AlbumListViewAdapter extends ListViewAdapter {
	/**
	 * Poster height in pixels, computed on the first getView call and then reused for every row; 0
	 * means it has not been computed yet.
	 */
	private int IMAGE_HEIGHT = 0;

	static class ViewHolder {
		ImageView albumPoster;
		TextView albumTitle;
	}

	public AlbumListViewAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid positions run from 0 to getCount()-1; any other position gives null, and so does
		// every position while infos is null.
		if (position < getCount() && position > -1) {
			return infos.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item,
					null);
			holder = new ViewHolder();
			holder.albumPoster = (ImageView) convertView.findViewById(R.id.albumPoster);
			holder.albumTitle = (TextView) convertView.findViewById(R.id.list_selected_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder myHolder = holder;
		AlbumListItem info = (AlbumListItem) getItem(position);
		// The anonymous listener only forwards onLoadingComplete to SimpleImageLoadingListener.
		FinalBitmap.getInstance().display(myHolder.albumPoster, info.cover,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage,
							byte[] gifdata) {
						super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
					}

				}, R.drawable.album_default_poster, myHolder.albumPoster.getWidth(),
				myHolder.albumPoster.getHeight());
		// Height is (screen width minus both side margins) * 291 / 680, a fixed aspect ratio. For
		// example, a 1080px screen with 24px margins gives 1032 * 291 / 680 = 441 after integer
		// division. Multiplying before dividing keeps the precision.
		if (IMAGE_HEIGHT == 0) {
			IMAGE_HEIGHT = (mContext.getResources().getDisplayMetrics().widthPixels - 2 * mContext
					.getResources().getDimensionPixelSize(R.dimen.album_list_margin))
					* 291 / 680;
		}

		/**
		 * 根据屏幕相关设置图片高度
		 */
		LayoutParams params = myHolder.albumPoster.getLayoutParams();
		// The existing LayoutParams object is changed in place; it is not reassigned to the view.
		params.height = IMAGE_HEIGHT;

		// A null title leaves the previous item's title on a reused row.
		if (info.title != null) {
			myHolder.albumTitle.setText(info.title);
		}
		return convertView;
	}

	protected void OnScrapHeap(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			Log.d("OnScrapHeap ", "OnScrapHeap ======== " + view);
		}
	}
}
