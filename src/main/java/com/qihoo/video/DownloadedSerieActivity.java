/*
 * Lists the downloaded episodes of one video group and lets the user enter an edit mode through
 * the title bar's second button. onCreate reads the id, catalog and title from the data URI or the
 * extras. It finishes when neither source is present or no group matches; otherwise it sets a
 * DownloadedSeriesWidget as the content and registers itself as both title-bar listeners. Check
 * changes of the second button drive widget.setEditing, and the widget reports back through the
 * edit-title-bar callbacks. On leaving, a result carrying the group's new-episode flag and count
 * is set for the caller, and observer callbacks refresh the list when a downloaded file is deleted
 * or external videos change.
 */
package com.qihoo.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.manager.ExternalVideoManager;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.utils.DownloadFileChangedObservable;
import com.qihoo.video.utils.IntentParser;
import com.qihoo.video.widget.DownloadedSeriesWidget;
import com.qihoo.video.widget.OffLineWidget;

import java.util.Observable;
import java.util.Observer;

public class DownloadedSerieActivity extends CustomActivity implements CustomActivity.OnRightButtonCheckedListener,
        CustomActivity.OnRightButtonClickListener, OffLineWidget.OnEditTitleBarButtonListener, Observer {
    private DownloadedSeriesWidget widget;
    private DownloadGroup downloadGroup;
    private int catalog;
    private String videoId;
    private ExternalVideoManager mExternalManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleData = getIntent().getExtras();
        String titile = null;
        Uri uri = getIntent().getData();
        if(bundleData == null && uri == null){
            finish();
        } else {
            // A URI takes priority over the extras. A missing or non-numeric catalog makes
            // parseInt throw, which finishes the activity with an error toast and returns before
            // the observers are registered.
            if (uri != null) {
                try {
                    videoId = uri.getQueryParameter("id");
                    catalog = Integer.parseInt(uri.getQueryParameter("catalog"));
                    titile = uri.getQueryParameter("title");
                } catch (Exception e) {
                    finish();
                    Toast.makeText(this, R.string.filejump_uri_invalid, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                videoId = IntentParser.getStringExtra("id", getIntent());
                catalog = IntentParser.BundleParser.getInt("catalog", bundleData);
                titile = IntentParser.getStringExtra("title", getIntent());
            }
            downloadGroup = CommonProvider.getInstance().getDownloadedGroupManager().getDownloadGroup(videoId, catalog);
            if(downloadGroup != null){
                widget = new DownloadedSeriesWidget(this, downloadGroup);
                widget.setEditListener(this);
                setContentView(widget);
                setTitle(titile);
                // Assigning the protected fields directly has the same effect as calling the
                // setters.
                checkedListener = this;
                clickListener = this;
                // A launchFrom of 1 shows the share background on the second button; any other
                // value shows the edit icon with its content description.
                if (launchFrom == 1) {
                    setSecondButtonBackgroundDrawable(R.drawable.share_header_bg_selector);
                } else {
                    setSecondButtonDrawable(R.drawable.icon_header_edit_selector , getResources().getString(R.string.btn_edit_desc));
                }
            }else{
                finish();
            }
        }
        DownloadFileChangedObservable.getInstance().addObserver(this);
        mExternalManager = ExternalVideoManager.getInstance();
        mExternalManager.addObserver(this);
    }
    
    @Override
    public void onResume() {
        // Leaves edit mode on each resume. Unchecking fires onSecondButtonChecked(false) only if
        // the button was checked, so setEditing(false) also covers the case where it was not.
        setSecondButtonChecked(false);
        widget.setEditing(false);
        widget.onResumeView();
        super.onResume();
    }
    
    /**
     * 判断是否是新的已更新的剧集
     */
    public void checkedDownloadedSeriesIsNew() {
        boolean isNew = downloadGroup.getDownloadedSeriesIsNew();
        int count = downloadGroup.getCount();
        Log.e(DownloadedSerieActivity.this.getClass().toString(), "count =  " + count);
        Intent intent = new Intent(DownloadedSerieActivity.this, OffLineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("catalog", catalog);
        bundle.putString("id", videoId);
        bundle.putBoolean("isNew", isNew);
        bundle.putInt("series", count);
        intent.putExtras(bundle);
        // The result code is RESULT_CANCELED, but the intent still carries catalog, id, isNew and
        // series; for example, a group of 5 episodes sends series=5.
        setResult(RESULT_CANCELED, intent);
    }

    public void onBackClick() {
        // Edit mode is closed before the result is built and the activity finishes.
        if(widget != null && widget.isEditing()){
            widget.setEditing(false);
        }
        checkedDownloadedSeriesIsNew();
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back while editing only leaves edit mode and unchecks the button, consuming the key.
            // Otherwise the result is set and the superclass handles the key.
            if(widget.isEditing()){
                widget.setEditing(false);
                DownloadedSerieActivity.this.setSecondButtonChecked(false);
                return true;
            }else{
                checkedDownloadedSeriesIsNew();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFirstButtonChecked(boolean isChecked) {
        
    }

    @Override
    public void onSecondButtonChecked(boolean isChecked) {
        widget.setEditing(isChecked);
    }

    @Override
    public void onFirstButtonClick() {

    }

    @Override
    public void onSecondButtonClick() {

    }

    @Override
    public void setEditTitleBarButton(boolean enabled) {
        // Only false is acted on: unchecking ends edit mode through onSecondButtonChecked, while
        // true leaves the button as it is.
        if(!enabled){
            setSecondButtonChecked(enabled);
        }
    }

    @Override
    public void setEditTitleBarButtonEnabled(boolean enabled, int currentPos) {
        // currentPos is ignored; the flag sets both the enabled state and the text colour.
        setSecondButtonEnabled(enabled);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadFileChangedObservable.getInstance().deleteObserver(this);
        // onCreate may return early before the manager is set
        if (mExternalManager != null) {
            mExternalManager.deleteObserver(this);
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof DownloadFileChangedObservable) {
            if (data == null) {
                return;
            }
            if (data instanceof DownloadFileChangedObservable.FileInfo) {
                DownloadFileChangedObservable.FileInfo info = (DownloadFileChangedObservable.FileInfo) data;
                if (info != null && info.isDeleted()) {
                    // Walks the group from the last index down and marks each entry whose local
                    // file equals the deleted path as checked. It then passes the whole group to
                    // deleteDownloadSeries and refreshes the adapter.
                    int total = downloadGroup.getCount();
                    for (int i = total - 1; i >= 0; i--) {
                        DownloadInfo downloadInfo = downloadGroup.getAt(i);
                        if (downloadInfo.getLocalFile() != null
                                && info.getPath().equals(downloadInfo.getLocalFile())) {
                            downloadInfo.setChecked(true);
                        }
                    }
                    CommonProvider.getInstance().getDownloadedGroupManager().deleteDownloadSeries(downloadGroup);
                    widget.onChangeAdapter();
                }
            }
        } else if (observable instanceof ExternalVideoManager) {
            // Any notification from ExternalVideoManager refreshes the group and the list,
            // whatever data it carries.
            downloadGroup.refreshDownloadedSeriesManager();
            widget.onChangeAdapter();
        }
    }
}
