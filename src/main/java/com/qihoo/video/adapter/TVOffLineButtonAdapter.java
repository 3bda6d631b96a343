/*
 * Draws episode buttons labelled with their play number and a part suffix, marking the ones
 * already downloaded and disabling those listed in mLost. Downloaded entries are zero-based
 * indexes, while play numbers start at one.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.user.R;
import com.qihoo.video.widget.PlayButton;

import java.util.ArrayList;

public class TVOffLineButtonAdapter extends ButtonAdapter {

	private ArrayList<Integer> downloadedIndexs = null;

	public void setDownloadIndex(ArrayList<Integer> downloadIndexs){
		downloadedIndexs = downloadIndexs;
		// A null argument becomes an empty list without a redraw; any other list is kept as given
		// and the buttons are redrawn.
		if(downloadedIndexs == null){
			downloadedIndexs = new ArrayList<Integer>();
		}else{
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Taking Object makes ArrayList.remove remove by value; an int argument would remove by
	 * position.
	 */
	public void removeDownloadIndex(Object downloadIndex){
		if(downloadedIndexs.contains(downloadIndex)){
			downloadedIndexs.remove(downloadIndex);
		}
	}

	/**
	 * Skips duplicates; neither adding nor removing redraws, so call notifyDataSetChanged
	 * afterwards to show the change.
	 */
	public void addDownloadIndex(Integer downloadIndex){
		if(!downloadedIndexs.contains(downloadIndex)){
			downloadedIndexs.add(downloadIndex);
		}
	}

	public TVOffLineButtonAdapter(Context context){
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayButton btn = null;
		if(convertView == null){
			btn = new PlayButton(mContext);
		}else{
			btn = (PlayButton)convertView;
		}
		int playnumber = getPlayNumber(position);

		// Cleared first because a recycled button may still carry the mark of an earlier episode.
		btn.setAlreadyDownloadStatus(false);
		if(downloadedIndexs!= null &&downloadedIndexs.size() > 0){
			for(int downloadedIndex:downloadedIndexs){
				// Index 0 matches play number 1 and index 4 matches play number 5; negative
				// indexes never match.
				if(downloadedIndex > -1 && playnumber == (downloadedIndex + 1)){
					btn.setAlreadyDownloadStatus(true);
				}
			}
		}

		if(mLost !=null && mLost.length >0){
			for(int lost:mLost){
				// Lost entries are compared with the play number itself, with no offset.
				if(lost > -1 && playnumber == lost){
					btn.setButtonDisable(true);
				}
			}
		}

		// A play number of zero or less hides the button but keeps its cell in the layout.
		if(playnumber > 0){
			btn.setVisibility(View.VISIBLE);
			String title = String.valueOf(playnumber);
			btn.setPlayIndex(playnumber);
			title = title+mContext.getString(R.string.nb_play_part);
			btn.setText(title);
		}else{
			btn.setVisibility(View.INVISIBLE);
		}
		return btn;
	}

}
