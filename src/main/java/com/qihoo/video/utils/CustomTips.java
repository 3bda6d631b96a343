/*
 * Builds toasts that pair a message with an image. One decorates the platform's default toast; the
 * other inflates a custom layout whose text view can be updated later through setText.
 * showCustomImageToast returns its toast unshown, so callers call show() themselves and may keep
 * it to change its text.
 */
package com.qihoo.video.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.user.R;

/**
 * 自定义toast工具类
 */
public class CustomTips {
    /**
     * 显示带图片的toast
     */
    public static void showImageToast(Context context, String content, int id) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Relies on the default toast view being a LinearLayout; index 0 puts the image ahead of
        // the message text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(id);
        toastView.addView(imageCodeProject, 0);
        toast.show();
    }

    /**
     * 创建带图片的toast
     *
     * @param context  上下文
     * @param message  消息文本
     * @param idDrawableBottom  显示的图片ID
     */
    public static Toast showCustomImageToast(Context context, String message, int idDrawableBottom, int width){
        View toastRoot = null;
        Toast toast = null;
        if (toastRoot == null) {
            toastRoot = setCustomToastLayout(context, message, idDrawableBottom, width);
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        // 设置Toast居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        // Returned without show(), so the caller decides when it appears.
        return toast;
    }
    
    /**
     * 更新显示的文本内容
     *
     * @param toast    上次的Toast对象
     * @param resId    文字资源ID
     */
    public static void setText(Toast toast, int resId) {
        // Finds the text by R.id.toast_textView, so it only changes toasts built from the custom
        // layout; others keep their text.
        TextView textView = (TextView) toast.getView().findViewById(R.id.toast_textView);
        if (textView != null) {
            textView.setText(resId);
        }
    }
    

    /**
     *初始化Toast要显示的视图
     *
     * @param text     消息文本
     * @param id  顶部图片的资源ID
     */
    private static View setCustomToastLayout(Context context, String text, int id, int width) {
        // The cast means context must be an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_toucher_layout, null);
        //显示的文本内容
        TextView textView = (TextView) layout.findViewById(R.id.toast_textView);
        textView.setText(text);
       // 设置最小显示宽度
        layout.setMinimumWidth(width);
        //为toast文本内容设置顶部图片
        if (id > 0) {
            Drawable buttom = context.getResources().getDrawable(id);
            buttom.setBounds(0, 0, buttom.getMinimumWidth(), buttom.getMinimumHeight());
            textView.setCompoundDrawables(null, buttom, null, null);
        }

        return layout;
    }
}
