/*
 * Base activity that installs a custom window title bar holding a title text and two checkbox
 * buttons, and lets subclasses style them and react to them. Either setContentView overload
 * requests the custom title feature, sets the content, picks one of two title layouts from
 * launchFrom and then runs initTitleBar, which looks up the title views and wires their listeners.
 * Setters that touch those views therefore expect one of these calls to have run first. Title
 * clicks go to the abstract onBackClick, and button clicks and check changes go to the optional
 * clickListener and checkedListener. The second button swaps between two stored labels as its
 * checked state changes, and onResume and onPause switch the application-wide show-toast flag on
 * and off.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.privateutils.ActivatingAgent;

/**
 * 自定义标题，左边Tab,右边按钮
 */
@SuppressLint("NewApi")
public abstract class CustomActivity extends FrameActivity {
    /**
     * Filled by initTitleBar and null before that, which is why both setTitle overloads check for
     * null.
     */
    private TextView titleView = null;
    /**
     * With no clickListener registered, a click on this button opens SearchActivity.
     */
    private CheckBox firstButton = null;
    /**
     * Its text follows selectedLabel and unselectedLabel whenever its checked state changes.
     */
    private CheckBox secondButton = null;
    /**
     * setSecondButtonText sets these two labels to different texts, while setButtonText sets both
     * to the same text, so toggling then leaves the text unchanged.
     */
    private String selectedLabel = "";
    private String unselectedLabel = "";
    /** 加入一个参数，标志startActivity是否有效 */
    private boolean isStart = false;
    /**
     * Only initTitleBar sets this; addTitleButton inserts extra checkboxes into it.
     */
    private LinearLayout mRootView;
    /**自定义的HeaderView被点击时的监听*/
    protected OnRightButtonClickListener clickListener = null;
    /**自定义的HeaderView状态改变时的监听*/
    protected OnRightButtonCheckedListener checkedListener = null;
    
    /**
     * 点击左上角标题时调用
     */
    public abstract void onBackClick();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QihuVideoApplication.libraryErrorExit(this);
    }
    
    /**
     * 自定义的HeaderView被点击时的监听
     * @param l
     */
    public void setOnRightButtonClickListener(final OnRightButtonClickListener l) {
        this.clickListener = l;
    }
    
    /**
     * 自定义的HeaderView状态改变时的监听
     * @param l
     */
    public void setOnRightButtonCheckedListener(final OnRightButtonCheckedListener l) {
        this.checkedListener = l;
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        // The root id comes from the user module's R class and the other ids from this package's
        // R. All four lookups need the custom title layout that setContentView installs.
        mRootView = (LinearLayout) findViewById(com.qihoo.video.user.R.id.custom_titlebar_root);
        titleView = (TextView) findViewById(R.id.custom_title_text);
        firstButton = (CheckBox) findViewById(R.id.custom_title_first_button);
        secondButton = (CheckBox) findViewById(R.id.custom_title_second_button);

        // 设置点击侦听器，当点击后，调用子类的方法
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored while isStart is true; onResume resets it to false.
                if(!isStart){
                    onBackClick();
                }
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 发送搜索请求
                if(!isStart){
                    // A registered clickListener replaces the default search launch entirely
                    // rather than running alongside it.
                    if (null != clickListener) {
                        clickListener.onFirstButtonClick();
                    } else {
                        Intent intent = new Intent(CustomActivity.this, SearchActivity.class);
                        CustomActivity.this.startActivity(intent);
                    }
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isStart){
                    if(null != clickListener){
                        clickListener.onSecondButtonClick();
                    }
                }
            }
        });

        firstButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The first button's check changes are only forwarded; its text is left alone.
                if(null!= checkedListener){
                    checkedListener.onFirstButtonChecked(isChecked);
                }
            }
        });
        secondButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked and selectedLabel is non-null, that label is shown. Every other
                // case, including checked with a null selectedLabel, falls back to
                // unselectedLabel, and if that is also null the text stays as it is.
                if (isChecked && selectedLabel != null) {
                    buttonView.setText(selectedLabel);
                } else if (unselectedLabel != null) {
                    buttonView.setText(unselectedLabel);
                }
                if(null!= checkedListener){
                    checkedListener.onSecondButtonChecked(isChecked);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        // The feature must be requested before content is added, because the window refuses
        // feature requests after that. setFeatureInt then relies on the content already being in
        // place.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(view); // 必须先调用setContentView再调用initTitleBar
        // requestWindowFeature(7) 使窗口标题栏布局可用
        if(launchFrom != 0){
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_box);
        }
        initTitleBar();
    }
    
    /**
     * Skips both the title feature and initTitleBar, so the title-bar fields stay null and setters
     * that use them unchecked will throw.
     */
    public void setNoTitleContentView(int resID) {
        super.setContentView(resID);
    }

    /**
     * Same steps as the View overload, but for a layout resource.
     */
    public void setContentView(int layoutResID) {
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(layoutResID); // 必须先调用setContentView再调用initTitleBar
        // requestWindowFeature(7) 使窗口标题栏布局可用
        if(launchFrom != 0){
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_box);
        }
        initTitleBar();
    }

    /**
     * 设置标题
     * @param resourceId
     */
    public void setTitle(int resourceId) {
        // Non-positive ids and calls made before initTitleBar are ignored. A valid call also makes
        // a hidden title visible.
        if (titleView != null && resourceId > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resourceId);
        }
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        // A null title leaves the current text unchanged.
        if (titleView != null && title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }
    
    protected void onResume() {
        super.onResume();
        // Re-enables title and button clicks each time the activity comes back to the foreground.
        isStart = false;
        ActivatingAgent.onResume(this);
        // The flag is on only while this activity is resumed; onPause and onDestroy turn it off
        // again.
        if(!QihuVideoApplication.getInstance().isShowToast()){
            QihuVideoApplication.getInstance().setShowToast(true);
        }
    }
    
    protected void onPause() {
        super.onPause();
        if(QihuVideoApplication.getInstance().isShowToast()){
            QihuVideoApplication.getInstance().setShowToast(false);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(QihuVideoApplication.getInstance().isShowToast()){
            QihuVideoApplication.getInstance().setShowToast(false);
        }
    }

    /**
     * 设置按钮的文字
     * 
     * @param index   按钮的下标：0 下标标示第一个按钮，1 下标标示第二个按钮
     * @param text   按钮的文字
     * @param isSingleLine true : 文字只有一行 , false ： 文字可以有多行
     */
    public void setButtonText(int index, String text, boolean isSingleLine) {
        // Index 0 maps to the first button and 1 to the second; any other index does nothing.
        CheckBox button = null;
        if (index == 0) {
            button = firstButton;
        } else if (index == 1) {
            button = secondButton;
        }
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            // A transparent button drawable hides the check mark so that only the text shows.
            button.setButtonDrawable(android.R.color.transparent);
            button.setText(text);
            button.setSingleLine(isSingleLine);
            // Both labels take the new text whatever the index, so later check changes on the
            // second button show this text instead of any earlier labels.
            selectedLabel = text;
            unselectedLabel = text;
        }
    }
    public void setButtonVisable(int index,boolean isVisable){
        // Indexes other than 0 and 1 return here, so the ternary below only ever sees 0 or 1.
        switch(index){
        case 0:break;
        case 1:break;
        default:return;
        }
        CheckBox button = index == 0? firstButton:secondButton;
        if(isVisable){
            button.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden button gives up its space in the bar.
            button.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * 设置第一个按钮的背景图
     * @param id
     */
    public void setFirstButtonDrawable(int id) {
        // Non-positive ids and calls made before initTitleBar are ignored; a valid id also makes
        // the button visible.
        if (firstButton != null && id > 0) {
            if (firstButton.getVisibility() != View.VISIBLE) {
                firstButton.setVisibility(View.VISIBLE);
            }
            firstButton.setButtonDrawable(id);
        }
    }
    
    /**
     * 设置第一个按钮的背景图
     * @param id
     * @param contentDescriptionStr 控件描述
     */
    public void setFirstButtonDrawable(int id, String contentDescriptionStr) {
        if (firstButton != null && id > 0) {
            if (firstButton.getVisibility() != View.VISIBLE) {
                firstButton.setVisibility(View.VISIBLE);
            }
            firstButton.setButtonDrawable(id);
            // An empty or null description keeps the existing one.
            if (!TextUtils.isEmpty(contentDescriptionStr)) {
                firstButton.setContentDescription(contentDescriptionStr);
            }
        }
    }
    
    /**
     * 设置第一个按钮的背景图
     * @param id
     */
    public void setFirstButtonBackgroundDrawable(int id) {
        if (firstButton != null && id > 0) {
            if (firstButton.getVisibility() != View.VISIBLE) {
                firstButton.setVisibility(View.VISIBLE);
            }
            // The button becomes visible for any launchFrom, but the background replaces the check
            // mark only when launchFrom is 0.
            if(launchFrom == 0){
                firstButton.setButtonDrawable(android.R.color.transparent);
                firstButton.setBackgroundResource(id);
            }
        }
    }

    /**
     * 给第一个按钮设置文字
     * @param resourceId
     */
    public void setFirstButtonText(int resourceId) {
        // There is no null check here, so a call before initTitleBar throws.
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setButtonDrawable(android.R.color.transparent);
        firstButton.setText(resourceId);
    }

    /**
     * 给第一个按钮设置文字
     * @param text
     */
    public void setFirstButtonText(String text) {
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setButtonDrawable(android.R.color.transparent);
        firstButton.setText(text);
    }

    /**
     * 设置第二个按钮的内间距
     */
    public void setSecondButtonPaddings(int left, int top, int right, int bottom) {
        secondButton.setPadding(left, top, right, bottom);
    }
    
    /**
     * 设置第二个按钮的背景图
     * @param id
     */
    public void setSecondButtonDrawable(int id) {
        // A positive id shows the button with that drawable, an id of 0 hides it, and a negative
        // id leaves it unchanged.
        if (secondButton != null && id > 0) {
            if (secondButton.getVisibility() != View.VISIBLE) {
                secondButton.setVisibility(View.VISIBLE);
            }
            secondButton.setButtonDrawable(id);
        } else if (id == 0) {
            secondButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置第二个按钮的背景图
     * @param id
     * @param contentDescriptionStr 控件描述
     */
    public void setSecondButtonDrawable(int id, String contentDescriptionStr) {
        if (secondButton != null && id > 0) {
            if (secondButton.getVisibility() != View.VISIBLE) {
                secondButton.setVisibility(View.VISIBLE);
            }
            secondButton.setButtonDrawable(id);
            if (!TextUtils.isEmpty(contentDescriptionStr)) {
                secondButton.setContentDescription(contentDescriptionStr);
            }
        } else if (id == 0) {
            secondButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置第二个按钮的背景图
     * @param id
     */
    public void setSecondButtonBackgroundDrawable(int id) {
        if (secondButton != null && id > 0) {
            if (secondButton.getVisibility() != View.VISIBLE) {
                secondButton.setVisibility(View.VISIBLE);
            }
            if(launchFrom == 0){
                secondButton.setButtonDrawable(android.R.color.transparent);
                secondButton.setBackgroundResource(id);
            }
        }
    }

    public void clearSecondBackGroundDrawable() {
        if (secondButton != null) {
            // Replaces any background set by setSecondButtonBackgroundDrawable with a transparent
            // one; the button drawable and visibility are not touched.
            secondButton.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * 给第二个按钮设置动态文字
     * @param checkedTitle 被选中时的文字
     * @param unCheckedTitle 被未选中时的文字
     */
    public void setSecondButtonText(String checkedTitle, String unCheckedTitle) {
        // The stored labels drive later text swaps in the check-change listener. Storing them does
        // not fire that listener, so the current text is set here from the present state.
        // Visibility is not changed.
        selectedLabel = checkedTitle;
        unselectedLabel = unCheckedTitle;
        secondButton.setButtonDrawable(android.R.color.transparent);
        if (secondButton.isChecked()) {
            secondButton.setText(checkedTitle);
        } else {
            secondButton.setText(unCheckedTitle);
        }
    }

    /**
     *  给第二个按钮设置文字
     * @param text
     */
    public void setSecondButtonText(String text) {
        // A null text is ignored. The stored labels are not updated, so the next check change on
        // this button replaces this text with one of them.
        if (text != null) {
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setButtonDrawable(android.R.color.transparent);
            secondButton.setText(text);
        }
    }

    /**
     * 设置第二个按钮的显示状态
     * @param visibility
     */
    public void setSecondButtonVisibility(int visibility){
        secondButton.setVisibility(visibility);
    }
    
    /**
     * 设置第二个按钮能否点击
     * @param enabled
     */
    public void setSecondButtonEnabled(boolean enabled){
        if(!enabled){
            // The text colour marks the state: the disabled colour comes from this package's
            // resources and the pressed colour from the user module's.
            secondButton.setTextColor(getResources().getColor(R.color.text_color_disabled));
        }else{
            secondButton.setTextColor(getResources().getColor(com.qihoo.video.user.R.color.text_color_pressed));
        }
        secondButton.setEnabled(enabled);
    }
    
    /**
     * 设置第二个按钮是否被选中
     * @param checked
     */
    public void setSecondButtonChecked(boolean checked){
        secondButton.setChecked(checked);
    }
    
    public boolean getSecondButtonIsChecked() {
        Log.d(this.getClass().toString(), " secondButton.isChecked() = " + secondButton.isChecked());
        return secondButton.isChecked();
    }
    /**
     * 设置第二个按钮的外间距
     * @param left
     * @param top
     * @param rignt
     * @param bottom
     */
    public void setSecondButtonMargins(int left, int top, int rignt, int bottom) {
        // The cast needs the button's parent to be a LinearLayout and throws ClassCastException
        // otherwise. The params are set back so that the new margins take effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
        lp.setMargins(left, top, rignt, bottom);
        secondButton.setLayoutParams(lp);
    }
    
    
    /**
     * 设置第二个按钮的字号
     * @param size
     */
    public void setSecondButtonTextSize(int size) {
        // Makes the button visible if needed, then sets the size in density-independent pixels, so
        // 14 gives 14dp text.
        if (secondButton != null && secondButton.getVisibility() !=  View.VISIBLE) {
            secondButton.setVisibility(View.VISIBLE);
        }
        if(secondButton != null){
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }
        
    /**
     * resid becomes the check drawable, and index is the child position in mRootView, which must
     * lie between 0 and the child count (-1 appends). This needs initTitleBar to have run first.
     */
    public CheckBox addTitleButton(int resid, int index){
        CheckBox cbx = createCheckBox();
        cbx.setButtonDrawable(resid);
        mRootView.addView(cbx, index);
        return cbx;
    }
    
    private CheckBox createCheckBox(){
        // Buttons added at runtime get wrap-content size, the shared header background and centred
        // content.
        CheckBox cbx = new CheckBox(this);
        cbx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cbx.setBackgroundResource(R.drawable.header_bg_drawable);
        cbx.setGravity(Gravity.CENTER);
        return cbx;
    }

    /**
     * Receives check-state changes of the two title buttons, registered through
     * setOnRightButtonCheckedListener or the protected field.
     */
    public interface OnRightButtonCheckedListener {
        void onFirstButtonChecked(boolean isChecked);
        void onSecondButtonChecked(boolean isChecked);
    }

    /**
     * Receives clicks on the two title buttons; for the first button, a registered listener
     * replaces the default search launch.
     */
    public interface OnRightButtonClickListener {
        void onFirstButtonClick();
        void onSecondButtonClick();
    }
}
