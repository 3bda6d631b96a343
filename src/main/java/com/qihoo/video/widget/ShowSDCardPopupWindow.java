/*
 * Shows a full-screen, dimmed popup that lists storage cards so the user can pick the download
 * card, and stores the pick in the SDCardManager singleton. The constructor only builds the
 * window; a later popup() call shows it, and calling popup() while it is showing dismisses it.
 * While shown, the instance is registered for card changes and refreshes its rows; onDismiss
 * unregisters it and tells the optional listener. Row clicks and the adapter's checkbox callback
 * both end in checkedChangeCheckbox, which updates the selection, dismisses the window and shows a
 * toast.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.adapter.ShowSDCardAdapter;
import com.qihoo.video.manager.SDCardManager;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.SDCardInfo;

public class ShowSDCardPopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, View.OnClickListener, ShowSDCardAdapter.onCheckedChangedListener, SDCardManager.OnSDCardChangeListener {

    /**
     * Must be an Activity: the layout inflater, the window manager and the isFinishing check are
     * all reached by casting it.
     */
    private Context mContext = null;

    private PopupWindow popupWindow = null;

    /**
     * Anchor view passed to showAtLocation; it is set in initCreateView, so popup() can only show
     * the window after that first build.
     */
    private View header = null;

    private ShowSDCardAdapter showSDCardAdapter = null;

    public void setOnSDCardPopupWindowListener(onSDCardPopupWindowListener listener) {
        this.listener = listener;
    }

    private onSDCardPopupWindowListener listener = null;

    private ListView listView = null;

    public ShowSDCardPopupWindow(Context context) {
        mContext = context;
        popup();
    }

    /**
     * Builds the window and its views; popup() calls it only while popupWindow is null, and it
     * does not show the window.
     */
    private void initCreateView() {
        LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
        View mView = layoutInflater.inflate(R.layout.popup_window_temp, null);

        header = mView.findViewById(R.id.download_sdcard_header);
        TextView titleTextView = (TextView) mView.findViewById(R.id.popup_title);
        TextView closeImageView = (TextView) mView.findViewById(R.id.download_sdcard_close);
        closeImageView.setOnClickListener(this);
        titleTextView.setText(mContext.getString(R.string.download_select_sdcard));

        // Consuming every touch on the header keeps it from reaching the root view's listener
        // below, which would dismiss the window.
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The divider also consumes its touches, so touching it does not close the popup.
        ImageView imgView = (ImageView) mView.findViewById(R.id.header_body_divider_img);
        imgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        showSDCardAdapter = new ShowSDCardAdapter(mContext);
        showSDCardAdapter.setonCheckedChangedListener(this);
        listView = (ListView) mView.findViewById(R.id.download_sdcard_listview);
        listView.requestFocus();
        listView.setOnItemClickListener(this);

        // The footer row sits at position getCount() in the list, which onItemClick filters out.
        // Its empty click listener makes it clickable, so it consumes its own touches.
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.popup_listview_footer, null);
        TextView cloTextView = (TextView) footerView.findViewById(R.id.popup_footer_close);
        listView.addFooterView(footerView);
        cloTextView.setOnClickListener(this);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }

        });

        listView.setAdapter(showSDCardAdapter);

        popupWindow = new PopupWindow(mView);
        popupWindow.setAnimationStyle(R.style.popup_window_posi);
        // Sizes the window to the whole display in pixels by filling the metrics object from the
        // default display.
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        popupWindow.setWidth(outMetrics.widthPixels);
        popupWindow.setHeight(outMetrics.heightPixels);


        // Alpha 140 out of 255 turns solid black into a partial dim over the screen behind the
        // list.
        Drawable drawable = mContext.getResources().getDrawable(android.R.color.black);
        drawable.setAlpha(140);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.setFocusable(true);
        // Any touch that no child consumed reaches the root and closes the window; returning false
        // leaves the event unhandled.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        popupWindow.update();
    }

    /**
     * Works as a toggle after construction. The first call only builds; later calls show the
     * window when it is hidden and the Activity is not finishing, and dismiss it in every other
     * case.
     */
    public void popup() {
        if (popupWindow == null) {
            initCreateView();
        } else if (popupWindow != null && !popupWindow.isShowing() && !((Activity) mContext).isFinishing()) {
            // Reloads the card list before showing and registers for card changes; onDismiss
            // removes the registration, so each show pairs with one removal.
            showSDCardAdapter.updateSDCardList();
            SDCardManager.getInstance().addOnSDCardChangeListener(this);
            popupWindow.showAtLocation(header, Gravity.CENTER, 0, 0);
        } else {
            popupWindow.dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound check drops the footer row, whose position equals getCount(), for example 2
        // when there are two cards.
        if (showSDCardAdapter != null && position < showSDCardAdapter.getCount()) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_btn_hand);
            Object object = showSDCardAdapter.getItem(position);
            if (object instanceof SDCardInfo) {
                SDCardInfo info = (SDCardInfo) object;
                // Sets the box to the card's current flag; the selection itself is changed in
                // checkedChangeCheckbox.
                checkBox.setChecked(info.isSelected());
                checkedChangeCheckbox(info);
            }
        }
    }

    public void onDismiss() {
        if (listener != null) {
            listener.onDismissSDCardPopupWindow();
        }
        SDCardManager.getInstance().removeSDCardChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
    }

    @Override
    public void checkChanged(SDCardInfo info) {
        checkedChangeCheckbox(info);
    }

    /**
     * Compares by identity. Choosing the card that is already selected skips the store and the
     * reset, but still refreshes, dismisses and shows the toast.
     */
    private void checkedChangeCheckbox(SDCardInfo info) {
        if (SDCardManager.getInstance().getSelectedSdCardInfo() != info) {
            Log.e("TAG_SDCARD", "ShowSDCardPopupWindow-checkedChangeCheckbox: setSelectedSdcardInfo  " + info.getPath());
            SDCardManager.getInstance().setSelectedSdCardInfo(info);
            int total = showSDCardAdapter.getCount();
            // Clears the selected flag on every other card so only the chosen one stays marked;
            // the cast requires every adapter item to be an SDCardInfo.
            for (int i = 0; i < total; i++) {
                SDCardInfo aInfo = (SDCardInfo) showSDCardAdapter.getItem(i);
                if (aInfo != info) {
                    aInfo.setSelected(false);
                }
            }
        }
        showSDCardAdapter.notifyDataSetChanged();
        popupWindow.dismiss();
        Toast.makeText(mContext, mContext.getResources().getString(R.string.down_select_sdcard), Toast.LENGTH_SHORT).show();
    }

    public interface onSDCardPopupWindowListener {
        public void onDismissSDCardPopupWindow();
    }

    @Override
    public void onChangeSDCard(SDCardChangeType sdChangeType) {
        // Only list or info changes refresh the rows; other change types are ignored.
        if (SDCardChangeType.SDCARD_LIST == sdChangeType || SDCardChangeType.SDCARD_INFO == sdChangeType) {
            showSDCardAdapter.updateSDCardList();
            showSDCardAdapter.notifyDataSetChanged();
        }
    }
}
