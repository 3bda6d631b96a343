/*
 * Shows shared-user entries as a list that seems endless. getCount reports Integer.MAX_VALUE for
 * any non-empty list, and every position is reduced modulo the list size, so the entries repeat in
 * order. Each row keeps a ViewHolder with its views, the wrapped index and the hosting ListView,
 * and a click on the row is passed back to that ListView as an ordinary item click.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.SharedUserInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 显示分享列表
 */
public class SharedUserListAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<SharedUserInfo> list = new ArrayList<SharedUserInfo>(0);
    private Context mContext;

    public SharedUserListAdapter(Context ctx,  ArrayList<SharedUserInfo> list) {
        // A null or empty argument keeps the empty default list, so list is never null and the
        // empty check in getCount holds.
        if (list != null && list.size()>0) {
            this.list = list;
        }
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        // endless list; an empty list has nothing to repeat
        return list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }


    @Override
    public Object getItem(int position) {
        // Example with 3 entries: position 7 gives 7 % 3 = 1, the second entry.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int position = pos % list.size();
        ViewHolder viewHolder;
        // A recycled view without a tag is inflated fresh rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.sharelist_item, null);
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.image_photo);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.gradeText = (TextView) convertView.findViewById(R.id.text_grade);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.text_desc);
            // The parent must be a ListView; the holder keeps it so onClick can report the click.
            viewHolder.parent = (ListView) parent;

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SharedUserInfo userInfo = list.get(position);
        FinalBitmap.getInstance().display(viewHolder.photoImage, userInfo.getIconUrl(), null, R.drawable.shared_user_default_photo, viewHolder.photoImage.getWidth(), viewHolder.photoImage.getHeight());
        viewHolder.titleText.setText(mContext.getString(R.string.fenxiangtitle,  userInfo.getTitle(), userInfo.getVnum()));
        viewHolder.descText.setText(userInfo.getDesc());
        viewHolder.gradeText.setText(userInfo.getGrade());
        // Stores the wrapped index, so click listeners receive a position inside the real list,
        // not the huge virtual one.
        viewHolder.position = position;

        convertView.setOnClickListener(this);
        return convertView;
    }

    static class ViewHolder {
        public ImageView photoImage;
        public TextView titleText;
        public TextView descText;
        public TextView gradeText;
        public int position;
        public ListView parent;

    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            // The wrapped index is passed as both position and id.
            holder.parent.performItemClick(v, holder.position, holder.position);
        }
    }

}
