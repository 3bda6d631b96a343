/*
 * Displays one PhotoPlayListItem as a card with a cover image, title and time text, and hides
 * itself when given null. setData picks a landscape or portrait cover, loads it through
 * FinalBitmap with a placeholder drawable, and installs a click listener that opens the item's uri
 * marked as an in-app launch.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.PhotoPlayListItem;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.StartActivityUriUtils;

import net.tsz.afinal.FinalBitmap;

public class PhotoPlayView extends LinearLayout
{
    private ImageView mainView;
    private TextView tvTime,tvTitle;
    private Context mContext;

    public PhotoPlayView(Context context)
    {
        this(context, null);
    }

    public PhotoPlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        setOrientation(VERTICAL);
        // Inflates into this LinearLayout, so the cover, time and title views are its children and
        // can be found by id right after.
        LayoutInflater.from(context).inflate(R.layout.photoplay_view, this);
        //封面
        mainView = (ImageView)findViewById(R.id.photoplay_main_view);
        //时间
        tvTime = (TextView)findViewById(R.id.photoplay_timereward_day);
        //标题
        tvTitle = (TextView)findViewById(R.id.tv_content);
        }

    /**
     * isLand chooses cover_h with the landscape placeholder, otherwise cover_v with the portrait
     * placeholder. The requested size is the image view's current size, which is zero until the
     * view has been laid out.
     */
    public void setData(final PhotoPlayListItem data , boolean isLand) {

        if(data != null){
            setVisibility(View.VISIBLE);
            if(isLand) {
                if (!TextUtils.isEmpty(data.cover_h)) {
                    FinalBitmap.getInstance().display(mainView, data.cover_h, null,
                            R.drawable.photoplay_land_default, mainView.getWidth(), mainView.getHeight());
                } else {
                    // An empty cover passes a single-space address with the landscape placeholder;
                    // the portrait branch below does the same.
                    FinalBitmap.getInstance().display(mainView, " ", null,
                            R.drawable.photoplay_land_default, mainView.getWidth(), mainView.getHeight());
                }
            } else {
                if (!TextUtils.isEmpty(data.cover_v)) {
                    FinalBitmap.getInstance().display(mainView, data.cover_v, null,
                            R.drawable.photoplay_vertical_default, mainView.getWidth(), mainView.getHeight());
                } else {
                    FinalBitmap.getInstance().display(mainView, " ", null,
                            R.drawable.photoplay_land_default, mainView.getWidth(), mainView.getHeight());
                }
            }

            if (!TextUtils.isEmpty(data.title))
            {
                tvTitle.setText(data.title);
            }else{
                // Setting empty text keeps an earlier call's title from staying on screen.
                tvTitle.setText("");
            }
            if (data.moment > 0){
                // moment is multiplied by 1000 before formatting, so 90 becomes 90000; zero or
                // negative values leave the time blank.
                tvTime.setText(DateUtil.formatVideoDuration(data.moment * 1000));
            }else{
                tvTime.setText("");
            }
            // Each call replaces the listener, which captures this call's data.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.uri)) {
                            // 标记为应用内启动
                            Uri uri = Uri.parse(data.uri);
                            // appendQueryParameter keeps the uri's existing parameters and adds
                            // startfrom=inside.
                            uri = uri.buildUpon().appendQueryParameter("startfrom", "inside").build();
                            StartActivityUriUtils.startActivityFormUri(mContext, new Intent(), uri);
                        }
                    }
                }
            });
        }else{
            // Null data hides the whole card and leaves any earlier listener in place.
            setVisibility(View.GONE);
        }
    }

}
