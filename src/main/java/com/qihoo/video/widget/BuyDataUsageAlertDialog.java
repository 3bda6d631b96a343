/*
 * Builds a data-usage alert from an inflated layout with an underlined buy link. The link is made
 * visible when DataUsageUtils reports a data-usage activity, and tapping it opens that activity's
 * URL through ACTION_VIEW. Callers set buttons and show the dialog through the inherited Builder
 * methods.
 */
package com.qihoo.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.utils.DataUsageUtils;

public class BuyDataUsageAlertDialog extends AlertDialog.Builder {
    private TextView buyText;

    private Context ctx;
    public BuyDataUsageAlertDialog(Context context) {
        super(context);
        ctx = context;
        initView();
    }

    private void initView() {
        LayoutInflater factory = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) factory.inflate(
                R.layout.buy_data_usage_alert_dialog, null);
        setView(layout);
        buyText = (TextView) layout.findViewById(R.id.buy_now_text);
        // 设置 下划线
        buyText.setPaintFlags(buyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buyText.getPaint().setAntiAlias(true);
        // Otherwise the link keeps whatever visibility the layout gives it.
        if(DataUsageUtils.getInstance().getHasDataUsageActivity()){
            buyText.setVisibility(View.VISIBLE);
        }

        buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL does nothing. Any exception while starting the viewer, such as no
                // app able to handle the URI, shows a toast instead.
                try {
                    String url = DataUsageUtils.getInstance().getDataUsageUrl();
                    if(!TextUtils.isEmpty(url)){
                        Uri content_url = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                        ctx.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ctx, R.string.open_broswer_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
