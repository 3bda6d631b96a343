/*
 * Full-screen live-stream player view built on PlayerView: it hides seeking and progress display,
 * and adds a programme-list popup and a multi-source line selector. The inherited lastBuffer field
 * tracks state: -1 while preparing, 100 once the prepare view is hidden, -2 after a network error
 * and -4 after a source fails. Base pre-draw work runs only in the -1 state. Programme data
 * arrives through setPlayerData and feeds a lazily built ProgramsWindow. Source lists arrive
 * through setLiveSourceList and feed a LiveVideoSourceAdapter, whose selection drives
 * selectQuality and the source sync methods.
 */
package com.qihoo.video.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.adapter.LiveVideoSourceAdapter;
import com.qihoo.video.adapter.VideoSourceAdapter;
import com.qihoo.video.listener.IReservationListener;
import com.qihoo.video.model.LivePrograms;
import com.qihoo.video.widget.ProgramsWindow;

import java.util.List;

public class LiveFullPlayerView extends PlayerView implements PlayerView.OnScreenLockedListener {

    private ProgramsWindow mProgramsWindow;
    private LivePrograms mPrograms;
    private CheckBox mProgramsCheckBox;
    private CheckBox mChannelCheckBox;
    /**
     * True only while the line selector is shown for two or more sources; it gates the next-source
     * toast.
     */
    private boolean mIsVisible;
    private IReservationListener mReservListener;
    private LiveVideoSourceAdapter mSourceAdapter;

    public LiveFullPlayerView(Context context) {
        super(context);
        init();
    }
    
    public LiveFullPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public LiveFullPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        lastBuffer = -1;//直播播放器内部需要使用
        // The seek bar is made INVISIBLE, keeping its layout space, while the time text is GONE.
        mProgressSeekBar.setVisibility(View.INVISIBLE);
        mCurrentPlayTimeTextView.setVisibility(View.GONE);
        findViewById(R.id.middle_buffer_image).setVisibility(View.GONE);
        // This view registers as the change listener for both boxes, so its onCheckedChanged
        // receives their events.
        mChannelCheckBox = (CheckBox) findViewById(R.id.channel_checkbox);
        mChannelCheckBox.setOnCheckedChangeListener(this);
        mProgramsCheckBox = (CheckBox) findViewById(R.id.programs_checkbox);
        mProgramsCheckBox.setVisibility(View.VISIBLE);
        mProgramsCheckBox.setOnCheckedChangeListener(this);
        mLiveSourceView = (TextView) findViewById(R.id.live_source_tv);
        // Sets the inherited toast hide delay to 15 seconds (15 * 1000 ms).
        DELAY_HIDE_TOAST_TIME = 15 * 1000;
        mAnthologyCheckBox.setVisibility(View.GONE);
        // The quality box is relabelled as the line selector; setLiveSourceList may hide it again
        // later.
        mQualityCheckBox.setText(mContext.getString(R.string.live_player_ui_line));
        mQualityCheckBox.setVisibility(View.VISIBLE);
        setOnScreenLockedListener(this);
    }
    
    @Override
    protected void onViewPreDraw() {
        // Base pre-draw runs only while preparing (-1); after the prepare view is hidden (100) or
        // an error (-2, -4) it is skipped.
        if(lastBuffer == -1){
            super.onViewPreDraw();
        }
    }
    
    @Override
    public void setMediaPlayer(IMediaPlayerController listener){
        super.setMediaPlayer(listener);
        // Called only to disable the seek bar, because this class's setDuration ignores the value.
        setDuration(listener.getDuration());
    }
    
    @Override
    public void updateBuffer(int percent) {
        super.updateBuffer(percent);
        // A full buffer during preparation ends it: updateBuffer(100) while preparing calls
        // hidePrepareView, moving lastBuffer from -1 to 100.
        if(percent == 100 && isPrepareing()){
            hidePrepareView();
        }
    }
    
    public boolean isPlayerCheck(){
        return mPlayerCheckBox.isChecked();
    }
    
    public void setPlayerCheck(boolean isChecked){
        // Check-state changes are ignored while the base reports video buffering.
        if(isVideoBuffer){
            return;
        }
        setPlayerCheckView(isChecked);
    }

    @Override
    public void hidePrepareView() {
        super.hidePrepareView();
        lastBuffer = 100;
    }
    
    /**
     * Exposes the state code in lastBuffer; this class sets -1, 100, -2 or -4.
     */
    public int getVideoBuffer(){
        return lastBuffer;
    }
    
    @Override
    public void showNetworkErrorView(){
        super.showNetworkErrorView();
        this.lastBuffer = -2;
    }

    @Override
    public void setPlayerData(Object object) {
        // A null payload keeps the previous programmes. An already built window is refreshed here;
        // otherwise showProgramsWindow passes the data on when it builds the window.
        if (object != null) {
            mPrograms = (LivePrograms) object;
            if (mProgramsWindow != null) {
                mProgramsWindow.setPrograms(mPrograms);
            }
        }
        // With no programmes the programme box is disabled; otherwise it is enabled.
        if (mPrograms == null || mPrograms.getLivePrograms() == null || mPrograms.getLivePrograms().size() == 0) {
            mProgramsCheckBox.setEnabled(false);
        } else {
            mProgramsCheckBox.setEnabled(true);
        }
    }
    
    @Override
    public void setDuration(int progress) {
        mProgressSeekBar.setEnabled(false);
    }
    
    public void setReservationListener(IReservationListener listener){
        // Read only when the programme window is first built, so setting it afterwards does not
        // reach an existing window.
        mReservListener = listener;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
        case R.id.programs_checkbox:
            if (isChecked) {
                mutexCheckBox((CheckBox) buttonView);
                showProgramsWindow(buttonView);
            } else {
                dismissProgramsWindows();
            }
            break;
        default:
            break;
        }
        // The base handling runs for every box, including the programme box, after the programme
        // handling above.
        super.onCheckedChanged(buttonView, isChecked);
    }
    
    private void showProgramsWindow(View view) {
        // No popup is shown for an activity that is finishing, or before any programmes have
        // arrived.
        if (mContext instanceof Activity
                && ((Activity)mContext).isFinishing()) {
            return;
        }
        if (mPrograms == null)
            return;
        // The popup fills the space between the top and bottom bars, e.g. 720 - 100 - 120 = 500.
        int popHeight = getHeight() - mTopView.getHeight() - mBottomView.getHeight();
        // The window is built once and reused; later programme data reaches it through setPrograms
        // in setPlayerData.
        if (mProgramsWindow == null) {
            mProgramsWindow = new ProgramsWindow(mContext, 0, popHeight);
            mProgramsWindow.setPrograms(mPrograms);
            mProgramsWindow.setReservationListener(mReservListener);
            mProgramsWindow.setOnScrollListener(this);
            mProgramsWindow.setAnimationStyle(R.style.FullScreenVideoInfoSettingsView);
        }
        // The max height is reapplied on each show, since the view's height can differ between
        // shows.
        mProgramsWindow.setMaxHeight(popHeight);
        // The x offset right-aligns the popup with this view, e.g. 1280 - 400 = 880.
        mProgramsWindow.showAsDropDown(mTopView, getWidth() - mProgramsWindow.getWidth(), 0);// 顶部显示
    }
    
    private void dismissProgramsWindows() {
        if (mProgramsWindow != null) {
            mProgramsWindow.dismiss();
        }
    }
    
    @Override
    public void onScrollBegin(GestureDetectorController.ScrollViewType scrollViewType) {
        super.onScrollBegin(scrollViewType);
        // After the base handling, a horizontal drag hides the drag-progress text, matching the
        // hidden seek bar.
        if (scrollViewType == GestureDetectorController.ScrollViewType.HORIZONTAL) {
            mDragProgressTextView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Position and progress display are disabled for live playback.
     */
    @Override
    protected void updateProgress(int currPosition, boolean isStr) {
        //do nothing
    }
    
    @Override
    protected void setPlayProgressView(int progress) {
        //do nothing
    }
    
    /**
     * 更新正在播放的节目单
     */
    public void updatePlayingProgram(){
        if(mProgramsWindow != null){
            mProgramsWindow.updatePlayingProgram();
        }
    }
    
    @Override
    protected void selectQuality(AdapterView<?> adapterView, int which){
        // Only the live source adapter is handled, and choosing the line already selected does
        // nothing. Otherwise the selection moves, the source changes and the listener gets the new
        // index, e.g. moving from 0 to 2 calls playVideo(this, 2).
        if(adapterView.getAdapter() instanceof LiveVideoSourceAdapter){
            LiveVideoSourceAdapter adapter = (LiveVideoSourceAdapter) adapterView.getAdapter();
            int selectPos = adapter.getSelectPosition();
            if(selectPos != which){
                adapter.setSelectPosition(which);
                changePlaySource();
                if (mViewListener != null) {
                    mViewListener.playVideo(this, which);
                }
            }
        }
    }
    
    @Override
    public boolean isShowQuaityAnimation() {
        return false;
    }
    
    @Override
    protected void setQualityText(){
        //do nothing
    }
    
    @Override
    public void changePlayError() {
        super.changePlayError();
        // Shown only when several lines exist to switch to.
        if (mIsVisible)
            toastSelectQuality(R.string.play_error_next_source);
        // State -4 marks a failed source: the buffer animation stops and a failure image replaces
        // it.
        this.lastBuffer = -4;
        mBufferAnim.stop();
        mBufferImage.setImageResource(R.drawable.ic_live_loading_fail);
    }
    
    @Override
    public void showPrepareView() {
        super.showPrepareView();
        // Returns to the preparing state, so base pre-draw work resumes.
        lastBuffer = -1;
    }
    
    @Override
    protected VideoSourceAdapter createQualityAdapter(){
        // The adapter is kept so the sync and index methods can reach the selection; the field
        // stays null until the base asks for the adapter.
        mSourceAdapter = new LiveVideoSourceAdapter(mContext, true);
        return mSourceAdapter;
    }
    
    public void setLiveSourceList(List<String> sourceList){
        // A selector appears only for two or more sources; a one-item or null list hides it and
        // clears mIsVisible.
        if(sourceList != null && sourceList.size() > 1){
            mQualityCheckBox.setVisibility(View.VISIBLE);
            initQualityView(sourceList.toArray());
            mIsVisible = true;
        }else {
            mQualityCheckBox.setVisibility(View.GONE);
            mIsVisible = false;
        }
    }
    
    public void synPlaySource(int pos){
        // Moves the selection without notifyDataSetChanged, so the list is not redrawn;
        // changePlaySourceIndex below also redraws it.
        if(mSourceAdapter != null && mSourceAdapter.getSelectPosition() != pos){
            mSourceAdapter.setSelectPosition(pos);
        }
    }
    
    public void changePlaySourceIndex(int pos) {
        if (mSourceAdapter != null && mSourceAdapter.getSelectPosition() != pos){
            mSourceAdapter.setSelectPosition(pos);
            mSourceAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected int getSelectSourceIndex(){
        // Index 0 is reported before any adapter exists.
        return mSourceAdapter == null ? 0 : mSourceAdapter.getSelectPosition();
    }
    
    public void showLiveSourceView(boolean isShow){
        if(mLiveSourceView == null){
            return;
        }
        if(isShow){
            mLiveSourceView.setVisibility(View.VISIBLE);
        }else{
            mLiveSourceView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onScreenLocked() {
        // Unchecking fires onCheckedChanged, which dismisses the window. The direct dismiss covers
        // a box that was already unchecked, where no change event fires.
        mProgramsCheckBox.setChecked(false);
        dismissProgramsWindows();
    }
}
