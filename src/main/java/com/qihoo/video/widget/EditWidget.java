/*
 * Provides an abstract layout with a title area, a content area and a bottom edit bar that holds
 * select-all and delete buttons. Subclasses supply lifecycle hooks, deletion, select-all and
 * whether editing applies. setEdit records the edit state and shows or hides the bar. Clicks on
 * the two buttons are turned into OnEditListener mode codes and passed, with this widget, to the
 * registered listener.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.video.R;

public abstract class EditWidget extends RelativeLayout implements View.OnClickListener {

	private OnEditListener mOnEditListener;
	private boolean isEditing = false; // 是否进入编辑状态
	
	protected Button mSelectAllButton;	// 全选按钮
	protected Button mDeleteButton;		// 删除按钮
	
	protected LinearLayout mTitleLayout;	// 标题布局
	protected FrameLayout mContentLayout;	// 填充布局
	protected LinearLayout mEditLayout;		// 操作栏布局
	
	public EditWidget(Context context) {
		this(context, null);
	}
	
	public EditWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so every instance inflates edit_layout into itself and
	 * routes both button clicks to onClick.
	 */
	public EditWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.edit_layout, this);
		
		mTitleLayout = (LinearLayout) findViewById(R.id.title_section);
		mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
		mEditLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mDeleteButton = (Button) findViewById(R.id.delete_btn);
		// The select-all button is the view with id delete_tv; onClick maps that id to
		// MODE_SELECT_ALL.
		mSelectAllButton = (Button) findViewById(R.id.delete_tv);
		
		mDeleteButton.setOnClickListener(this);
		mSelectAllButton.setOnClickListener(this);
	}
	
	public abstract void onResume();
	
	public abstract void onPause();
	
	/** 删除选中 */
	public abstract void delete();
	
	/** 全选 */
	public abstract void selectAll(boolean isCheckAll);
	
	/** 是否全部选中 */
	public abstract boolean isSelectAll();
	
	/** 设置是否编辑 */
	public void setEdit(boolean isEdit) {
		isEditing = isEdit;
		// GONE takes the bar out of the layout entirely while not editing.
		mEditLayout.setVisibility(isEdit ? View.VISIBLE:View.GONE);
	}
	
	public boolean isEditing() {
		return isEditing;
	}
	
	/** 是否需要编辑 */
	public abstract boolean isEditable();
	
	/**
	 * 设置编辑监听器
	 */
	public void setOnEditListener(OnEditListener listener) {
		mOnEditListener = listener;
	}
	
	public OnEditListener getOnEditListener() {
		return mOnEditListener;
	}
	
	/**
	 * Clicks on delete_tv give MODE_SELECT_ALL and on delete_btn give MODE_DELETE. Any other id
	 * leaves type at -1, which is still passed on. Without a listener the click is dropped.
	 */
	@Override
	public void onClick(View v) {
		int type = -1;
		if (v.getId() == R.id.delete_tv) {
			type = OnEditListener.MODE_SELECT_ALL;
		} else if (v.getId()== R.id.delete_btn) {
			type = OnEditListener.MODE_DELETE;
		}
		
		if (mOnEditListener != null) {
			mOnEditListener.onEdit(this, type);
		}
	}
	
	/**
	 * 编辑状态监听器
	 * 
	 */
	public interface OnEditListener {
		/** 模式 - 全选 */
		public static final int MODE_SELECT_ALL = 0;
		
		/** 模式 - 删除 */
		public static final int MODE_DELETE = 1;
		
		/** 编辑操作 */
		public void onEdit(EditWidget v, int mode);
		
		public void onEdited(EditWidget v);
	}
}
