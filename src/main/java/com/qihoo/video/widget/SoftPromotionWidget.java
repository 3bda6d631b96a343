/*
 * A compound view holding a promotion checkbox and image, built by inflating a layout into this
 * LinearLayout from each constructor.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.video.R;

public class SoftPromotionWidget extends LinearLayout {
    private CheckBox mCheckBox;
    private ImageView mPromotionImage;

    @SuppressLint("NewApi")
    public SoftPromotionWidget(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SoftPromotionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoftPromotionWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with this view as the parent, so the lookups below search the new children
     * directly.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.download_promotion_widget, this);
        mCheckBox = (CheckBox) findViewById(R.id.soft_promotion_check_box);
        mPromotionImage = (ImageView) findViewById(R.id.soft_promotion_image);
    }

    /**
     * Reads the box's state at call time; no value is cached.
     */
    public boolean isCheck() {
        return mCheckBox.isChecked();
    }

    public void setPromotionImage(Bitmap bitmap) {
        // A null bitmap leaves the current image unchanged rather than clearing it.
        if (mPromotionImage != null && bitmap != null) {
            mPromotionImage.setImageBitmap(bitmap);
        }
    }
}
