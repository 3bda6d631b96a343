package com.qihoo.video.widget;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.manager.SDCardManager;

import java.util.Observer;

/**
 * 离线 Widget.
 * 
 */
public abstract class OffLineWidget extends LinearLayout implements SDCardManager.OnSDCardChangeListener,
		View.OnClickListener, IListView, Observer {

	/**
	 * Lets the host title bar follow the edit state of this widget.
	 */
	public interface OnEditTitleBarButtonListener {
		/**
		 * 是否开启编辑界面
		 * 
		 * @param is
		 */
		void setEditTitleBarButton(boolean is);

		/**
		 * 编辑界面时是否可点击编辑按钮,position
		 * 
		 * @param is
		 * @param position
		 */
		void setEditTitleBarButtonEnabled(boolean is, int position);
	}
	
	public interface OnClosedMagicPockerListener {
		/**
		 * 当点击了关闭魔盒之后删除了全部视频会执行本函数
		 * 
		 */
		void callBackClosed();
	}

	/** The m list view. */
	protected ListView mListView = null;


	/** The sdcard state. */
	public StorageStateBar sdcardState = null;
	private LinearLayout bottomPanelLayout = null;
	//消息提示栏
	public final StatusBarHelper STATUS_BAR_HELPER;

	protected LinearLayout editorlayout = null;
	
	/** Show edit view. */
	protected boolean editing = false;

	/** 全选按钮 */
	protected TextView selectAllTextView = null;
	/** 删除按钮 */
	protected TextView deleteTextView = null;
	/** 关闭魔盒 */
	protected LinearLayout linear_closed_magicPocker = null;
	/** 关闭魔盒 */
	protected TextView closed_magicPocker_tv = null;

	protected String deleteString;

	protected Context mContext = null;

	protected boolean deleteEnabled = false;

	protected OnEditTitleBarButtonListener editListener = null;
	/** 关闭魔盒回调函数 */
	protected OnClosedMagicPockerListener closedListener = null;

	/**
	 * On resume.注册SD卡侦听器并刷新存储状态
	 */
	public void onResumeView() {
		// 注册侦听器
		SDCardManager.getInstance().addOnSDCardChangeListener(this);
		// 刷新存储状态
		if (sdcardState != null) {
			// sdcardState is always set in the constructor, so this null check never fails here.
			sdcardState.update();
		}
	}

	/**
	 * On pause.解除侦听器。
	 */
	public void onPauseView() {
		// Must pair with onResumeView so the global SDCardManager does not keep holding this view.
		SDCardManager.getInstance().removeSDCardChangeListener(this);
	}

	/**
	 * On change adapter.
	 */
	public abstract void onChangeAdapter();

	/**
	 * On data changed.
	 */
	public abstract void onDataChanged();

	public void setClosedMagicPockerListener(OnClosedMagicPockerListener listener) {
		closedListener = listener;
	}

	/**
	 * Sets the edits if the titleBar edit button.
	 * 
	 * @param listener
	 *            the new edits if the titleBar edit button
	 */
	public void setEditListener(OnEditTitleBarButtonListener listener) {
		editListener = listener;
	}

	/**
	 * Instantiates a new v offline widget.
	 * 
	 * @param context
	 *            the context
	 */
	public OffLineWidget(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.offline_widget, this);
		this.mListView = (ListView) findViewById(R.id.listview_magicPocker);
		bottomPanelLayout = (LinearLayout)findViewById(R.id.linaer_mybottom_panel_layout);
		sdcardState = new StorageStateBar(context);
		sdcardState.isShowCleanMasterView = true;
		bottomPanelLayout.addView(sdcardState.getView());

		// The message bar is looked up inside offline_widget, so it must be created after the
		// inflate.
		STATUS_BAR_HELPER = new StatusBarHelper(findViewById(R.id.message_bar_layout));
		
		editorlayout = (LinearLayout) findViewById(R.id.linaer_editor_layout);

		linear_closed_magicPocker = (LinearLayout) findViewById(R.id.linear_closed_magicPocker);
		closed_magicPocker_tv = (TextView) findViewById(R.id.closed_magicPocker_tv);
		closed_magicPocker_tv.setOnClickListener(this);

		selectAllTextView = (TextView) findViewById(R.id.editor_selectAll);
		selectAllTextView.setOnClickListener(this);
		deleteTextView = (TextView) findViewById(R.id.editor_Delete);
		deleteTextView.setOnClickListener(this);
		deleteString = context.getString(R.string.delete);

	}


	/**
	 * Sets the editing.
	 * 
	 * @param enabled
	 *            the new editing
	 */
	public void setEditing(boolean enabled) {
		editing = enabled;
		if (editing) {
			bottomPanelLayout.setVisibility(View.GONE);
			editorlayout.setVisibility(View.VISIBLE);
			linear_closed_magicPocker.setVisibility(View.GONE);

			// Delete starts disabled until refreshDeleteTextView reports a selection.
			deleteTextView.setEnabled(false);
		} else {
			deleteTextView.setEnabled(true);
			deleteTextView.setText(deleteString);
			selectAllTextView.setText(mContext.getString(R.string.selectall));

			// For MagicPocketWidget the bottom panel is INVISIBLE rather than GONE, so it keeps
			// its space. The close bar is hidden only when the widget is empty and
			// getNoVideoLayout returns false.
			if(this instanceof MagicPocketWidget) {
				MagicPocketWidget  mpw = (MagicPocketWidget)this;

				if(mpw.isEmpty()) {
					if(mpw.getNoVideoLayout()) {
						linear_closed_magicPocker.setVisibility(View.VISIBLE);
					} else {
						linear_closed_magicPocker.setVisibility(View.GONE);
					}
				} else {
					linear_closed_magicPocker.setVisibility(View.VISIBLE);
				}
				bottomPanelLayout.setVisibility(View.INVISIBLE);
			} else {
				bottomPanelLayout.setVisibility(View.VISIBLE);
			}
			editorlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 外部应用可以通过 {@link #isEditing()} 了解当前编辑器是否打开.
	 * 
	 * @return true, if is editing
	 */
	public boolean isEditing() {
		return editing;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.editor_Delete) {
			// Pressing delete only leaves edit mode here; subclasses that override onClick decide
			// what is removed.
			setEditing(false);
			if (editListener != null) {
				editListener.setEditTitleBarButton(editing);
			}
		}
	}

	/**
	 * Checks if is edits if button enabled.
	 * 
	 * @return true, if is edits if button enabled
	 */
	public boolean isEditButtonEnabled() {
		return false;
	}

	/**
	 * Refresh select all text view.
	 * 根据多选中选中的项目刷新选择按钮只需显示 全选 还是 取消全选
	 * @param b the new select all enable
	 */
	private void refreshSelectAllTextView(boolean b) {
		if (b) {
			selectAllTextView.setText(mContext.getResources().getString(
					R.string.cancel_selectall));
		} else {
			selectAllTextView.setText(mContext.getResources().getString(
					R.string.selectall));
		}
	}

	/**
	 * 根据需要刷新删除按钮
	 */
	public void refreshDeleteTextView(int total, int selectedCount, int fit) {
		// When nothing is left, edit mode ends and the title bar edit button is disabled.
		if (total == 0) {// 全部删除完毕
			deleteTextView.setEnabled(false);
			deleteTextView.setText(deleteString);
			setEditing(false);
			if (editListener != null) {
				editListener.setEditTitleBarButton(editing);
				editListener.setEditTitleBarButtonEnabled(false, fit);
			}
		} else {
			refreshSelectAllTextView(total == selectedCount);
		}

		// Runs after the block above, so with total 0 and selectedCount 0 the button stays
		// disabled. The count shows as, for example, "delete(3)" when selectedCount is 3.
		if (selectedCount > 0) {
			deleteTextView.setEnabled(true);
			deleteTextView.setText(deleteString + "(" + selectedCount + ")");
		} else {
			deleteTextView.setEnabled(false);
			deleteTextView.setText(deleteString);
		}
	}
	
	/**
	 * checkedSdCard.
	 */
	public void checkedSdCard() {
	}

	/* (non-Javadoc)
	 * @see com.qihoo.video.widget.IListView#onSaveState()
	 */
	@Override
	public Parcelable onSaveState() {
		if(mListView != null) {
			return mListView.onSaveInstanceState();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.qihoo.video.widget.IListView#onRestoreState(android.os.Parcelable)
	 */
	@Override
	public void onRestoreState(Parcelable parcelable) {
		if(mListView != null) {
			mListView.onRestoreInstanceState(parcelable);
		}
	}

	/* (non-Javadoc)
	 * @see com.qihoo.video.widget.IListView#invalidateViews()
	 */
	@Override
	public void invalidateViews() {
		onChangeAdapter();
	}

	/**
	 * 通用方法。通过该类来可以显示消息 文本.可手动关闭。
	 */
	public class StatusBarHelper implements View.OnClickListener {

		private View container;
		private ImageView closeView;
		private TextView contentView;

		private StatusBarHelper(View v) {
			container = v;
			closeView = (ImageView) container.findViewById(R.id.btn_close_widget);
			closeView.setOnClickListener(this);
			contentView = (TextView) container.findViewById(R.id.btn_widget_title);
		}

		@Override
		public void onClick(View v) {
			container.setVisibility(View.GONE);
		}

		/**
		 * Show message.
		 * 
		 * @param content the content
		 * @param closeBtnEnabled the close btn enabled
		 */
		public void showMessage(String content, boolean closeBtnEnabled) {
			container.setVisibility(View.VISIBLE);
			contentView.setText(content);			
			closeView.setVisibility(closeBtnEnabled ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Show message.
		 * 
		 * @param resId the res id
		 * @param closeBtnEnabled the close btn enabled
		 */
		public void showMessage(int resId, boolean closeBtnEnabled) {
			// getResources() comes from the enclosing OffLineWidget.
			showMessage(getResources().getString(resId), closeBtnEnabled);
		}

		/**
		 * Hides the message bar.
		 */
		public void hide(){			
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onChangeSDCard(SDCardManager.OnSDCardChangeListener.SDCardChangeType type) {
		// 刷新存储状态
		sdcardState.update();
	}
}
