/*
 * Binds download tasks held by the shared MagicProvider into list rows that show title, size
 * ratio, progress, speed, duration and poster, plus a checkbox that appears only in editing mode.
 * getView does the full bind. onStatusChanged and onStatusUpdate are push callbacks: they post to
 * the main thread and patch only the on-screen row for that task, which they find through
 * getDownloadItemViewHolder. Each row's ViewHolder caches the last status it rendered, so the
 * progress drawable is swapped only when the status changes. Checkbox state lives on each
 * DownloadInfo; onCheckedChanged, changeSelectedAllStatus and setEditing write to it and report
 * through onSelectedListener.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.MagicProvider;
import com.qihoo.video.utils.FormatData;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

/**
 * 魔法口袋列表的数据适配器
 * @see ListViewAdapter
 */
public class MagicPocketAdapter extends ListViewAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Source of both the row count and the row data; getCount and getItem read from it instead of
     * the base adapter's list, so positions here are provider indices.
     */
    private MagicProvider provider = null;
    /**
     * Controls whether checkboxes are shown; getView applies it, and notifyVisableDataSetChange
     * applies it to visible rows when it changes.
     */
    private boolean editing = false;

    /**
     * Optional; every call site checks it for null before use.
     */
    private onSelectedListener selectedListener = null;

    public void setSelectedListener(onSelectedListener listener) {
        selectedListener = listener;
    }

    public MagicPocketAdapter(Context context) {
        super(context);
        provider = MagicProvider.getInstance();
    }

    @Override
    protected void OnScrapHeap(View view) {
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }

    @Override
    public Object getItem(int position) {
        return provider.getDownloadInfo(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DownloadInfo info = (DownloadInfo) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.magic_pocket_item, null);
            holder = new ViewHolder();
            holder.timeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
            holder.downloadPoster = (ImageView) convertView.findViewById(R.id.videoPoster);
            holder.magicPockerTitle = (TextView) convertView.findViewById(R.id.download_video_title);
            holder.magicPockerRatio = (TextView) convertView.findViewById(R.id.magic_pocker_ratio);
            holder.bottomPanel = (LinearLayout) convertView.findViewById(R.id.bottom_panel);
            holder.downloadingProgress = (ProgressBar) convertView.findViewById(R.id.download_img_progress);
            holder.downloadCheckBox = (CheckBox) convertView.findViewById(R.id.downloadCheckBox);
            holder.speedtext = (TextView) convertView.findViewById(R.id.speed_text);
            // The speed text starts visible when the row is inflated; onUpdateDownloadStatus hides
            // it for finished tasks and shows it again for downloading or merging ones.
            holder.speedtext.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset to visible on every bind because a recycled row may have been hidden for a
        // finished task; the finished check further down hides it again when needed.
        holder.downloadingProgress.setVisibility(View.VISIBLE);

        // Runs before text and progress are filled in, and swaps the progress drawable only if
        // this holder last showed a different status.
        onUpdateDownloadStatus(holder, info);
        
        if (info.getTitle() != null) {
            holder.magicPockerTitle.setText(info.getTitle());
        }

        if (info.getTotal() > 0) {
            String totalsize = FormatData.FormatDownloadSize(info.getTotal());
            String downloadedSize = FormatData.FormatDownloadSize(info.getDownloaded());
            // When both formatted sizes are equal and neither is "0", only the total is shown;
            // otherwise the row reads downloaded / total.
            if (!TextUtils.isEmpty(totalsize) && !TextUtils.isEmpty(downloadedSize) && !downloadedSize.equals("0")
                    && !totalsize.equals("0") && totalsize.equals(downloadedSize)) {
                holder.magicPockerRatio.setText(totalsize);
            } else {
                holder.magicPockerRatio.setText(downloadedSize + " / " + totalsize);
            }
            // Multiplies before dividing, in long arithmetic, so the percentage is not truncated
            // to zero; e.g. 30,000,000 of 120,000,000 gives 3,000,000,000 / 120,000,000 = 25.
            int progress = (int) (info.getDownloaded() * 100 / info.getTotal());
            holder.downloadingProgress.setProgress(progress);

            if (info.getDownloadKey() != null) {
                holder.timeStamp.setText(info.getDownloadKey().duration);
            } else {
                holder.timeStamp.setText("");
            }

            String speed = FormatData.FormatDownloadSpeed(info.getSpeed());
            if (TextUtils.isEmpty(speed)) {
                holder.speedtext.setText(R.string.speed_zero);
            } else {
                holder.speedtext.setText(speed);
            }
        } else {
            // With no known total size, the row shows zero speed, a zero ratio and an empty bar
            // instead of dividing by zero.
            holder.speedtext.setText(R.string.speed_zero);
            holder.magicPockerRatio.setText(R.string.magic_pocket_ratio_zero);
            holder.downloadingProgress.setProgress(0);
            holder.timeStamp.setText("");
        }
        // Runs after the reset to VISIBLE above, so finished tasks end up with the bar removed
        // from the layout.
        if (info.getStatus() == DownloadStatus.STATUS_FINISHED) {
            holder.downloadingProgress.setVisibility(View.GONE);
        }
        // The final copy lets the image callback below reach this row's views.
        final ViewHolder viewHolder = holder;
        // The bottom panel stays hidden until the poster finishes loading, and then the callback
        // shows it.
        holder.bottomPanel.setVisibility(View.GONE);
        FinalBitmap.getInstance()
                .display(holder.downloadPoster, info.getDownloadKey().coverImage,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] gifdata) {
                                super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
                                viewHolder.bottomPanel.setVisibility(View.VISIBLE);
                            }
                        }, R.drawable.default_poster_horizontal, holder.downloadPoster.getWidth(),
                        holder.downloadPoster.getHeight()
                );

        holder.setEditing(editing);
        // The tag is set before setChecked, so if the reused checkbox's listener fires,
        // onCheckedChanged writes to this row's DownloadInfo and not to the item the view showed
        // before.
        holder.downloadCheckBox.setTag(info);
        holder.downloadCheckBox.setChecked(info.getChecked());
        holder.downloadCheckBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    /**
     * Per-row view cache stored as the row view's tag; getDownloadItemViewHolder reads it back to
     * patch rows in place.
     */
    static class ViewHolder {
        /**
         * Last status rendered into this row, compared in onUpdateDownloadStatus to skip redundant
         * drawable swaps; it stays with the holder when the view is recycled for another task.
         */
        DownloadStatus status;
        TextView timeStamp;
        ImageView downloadPoster;
        TextView magicPockerTitle;
        TextView magicPockerRatio;
        LinearLayout bottomPanel;
        ProgressBar downloadingProgress;
        CheckBox downloadCheckBox;
        TextView speedtext;

        /**
         * GONE rather than INVISIBLE lets the row reclaim the checkbox's space outside editing
         * mode.
         */
        public void setEditing(boolean editing) {
            if (editing) {
                downloadCheckBox.setVisibility(View.VISIBLE);
            } else {
                downloadCheckBox.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 根据下载状态更新View
     * @param viewHolder
     * @param info
     */
    private void onUpdateDownloadStatus(ViewHolder viewHolder, DownloadInfo info) {
        DownloadStatus status = info.getStatus();

        Log.e("onUpdateDownloadStatus", "onUpdateDownloadStatus ===== " + status);

        // Only a change from the holder's cached status reaches the switch; a recycled holder
        // compares against the status of the task it showed last.
        if (viewHolder.status != status) {
            switch (status) {
                case STATUS_ERROR:
                    // Each drawing branch builds a fresh drawable sized to the bar's current size,
                    // installs it, then forces a redraw.
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.magic_progress_error);
                    drawable.setBounds(0, 0, viewHolder.downloadingProgress.getWidth(), viewHolder.downloadingProgress.getHeight());
                    viewHolder.downloadingProgress.setProgressDrawable(drawable);
                    refreshProgressBar(viewHolder.downloadingProgress);
                    break;
                case STATUS_PAUSED:
                case STATUS_TERMINAL:
                    drawable = mContext.getResources().getDrawable(R.drawable.magic_progress_paused);
                    drawable.setBounds(0, 0, viewHolder.downloadingProgress.getWidth(), viewHolder.downloadingProgress.getHeight());
                    viewHolder.downloadingProgress.setProgressDrawable(drawable);
                    refreshProgressBar(viewHolder.downloadingProgress);
                    break;
                case STATUS_DOWNLOADING:
                case STATUS_MERGING:
                    Drawable downloadingDrawable = mContext.getResources().getDrawable(R.drawable.magic_progress_downloading);
                    downloadingDrawable.setBounds(0, 0, viewHolder.downloadingProgress.getWidth(), viewHolder.downloadingProgress.getHeight());
                    viewHolder.downloadingProgress.setProgressDrawable(downloadingDrawable);
                    refreshProgressBar(viewHolder.downloadingProgress);
                    if (viewHolder.speedtext.getVisibility() != View.VISIBLE) {
                        viewHolder.speedtext.setVisibility(View.VISIBLE);
                    }
                    break;
                case STATUS_FINISHED:
                    Log.e("devuser", "onUpdateDownloadStatus info = " + info.getTitle() + " status = " + info.getStatus());
                    viewHolder.downloadingProgress.setVisibility(View.INVISIBLE);
                    viewHolder.speedtext.setVisibility(View.INVISIBLE);
                    // Finished triggers a full rebind through the base class so getView applies
                    // the finished layout; the cached status set below stops this holder from
                    // repeating it for the same status.
                    super.notifyDataSetChanged();
                    break;
                // Other statuses leave the views untouched, but the cached status below is still
                // updated.
                default:
                    break;
            }
        }
        viewHolder.status = status;
    }

    /**
     * Changing the progress value makes the bar redraw with the drawable just installed;
     * ProgressBar ignores a setProgress call with an unchanged value.
     */
    private void refreshProgressBar(ProgressBar downloadingProgress) {
        int origin = downloadingProgress.getProgress();
        downloadingProgress.setProgress(origin + 1);
        downloadingProgress.setProgress(origin - 1);
    }

    /**
     * Maps an adapter position to its on-screen row by offsetting from the first visible position;
     * e.g. with rows 5 to 12 visible, position 7 is child 2. Returns null for off-screen positions
     * and for rows without a ViewHolder tag.
     */
    private ViewHolder getDownloadItemViewHolder(int index) {
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        if (index >= first && index <= end) {
            View downloadView = mListView.getChildAt(index - first);
            if (downloadView != null) {
                Object o = downloadView.getTag();
                if (o != null && o instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) o;
                    return viewHolder;
                }
            }
        }
        return null;
    }

    private void updateView(final int position, DownloadInfo info, final long downloaded, final long totalSize, final int speed) {
        // Posted to the main thread so views are changed only there, whatever thread reports
        // progress; the row is looked up when the runnable runs, because scrolling may have moved
        // it.
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            public void run() {
                ViewHolder viewHolder = getDownloadItemViewHolder(position);
                if (mListView != null && viewHolder != null) {
                    String totalsize = FormatData.FormatDownloadSize(totalSize);
                    String downloadSize = FormatData.FormatDownloadSize(downloaded);
                    // The ratio text is left unchanged when either formatted size is empty.
                    if (!TextUtils.isEmpty(totalsize) && !TextUtils.isEmpty(downloadSize)) {
                        if (downloadSize.equals(totalsize) && !downloadSize.equals("0") && !totalsize.equals("0")) {
                            viewHolder.magicPockerRatio.setText(totalsize);
                        } else {
                            viewHolder.magicPockerRatio.setText(downloadSize + " / " + totalsize);
                        }
                    }
                    // A zero total shows an empty bar instead of dividing by zero.
                    if (totalSize != 0) {
                        int progress = (int) ((downloaded * 100) / totalSize);
                        viewHolder.downloadingProgress.setProgress(progress);
                    } else {
                        viewHolder.downloadingProgress.setProgress(0);
                    }
                    String speeds = FormatData.FormatDownloadSpeed(speed);
                    if (TextUtils.isEmpty(speeds)) {
                        viewHolder.speedtext.setText(R.string.speed_zero);
                    } else {
                        viewHolder.speedtext.setText(speeds);
                    }
                } 
            }
        });

    }

    // 更新下载状态
    public void onStatusChanged(final DownloadInfo info) {

        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            public void run() {
                // The index is resolved on the main thread; an off-screen index yields a null
                // holder, and then nothing is updated.
                int index = provider.getDownloadOnTaskIndex(info);
                ViewHolder viewHolder = getDownloadItemViewHolder(index);
                if (viewHolder != null) {
                    onUpdateDownloadStatus(viewHolder, info);
                }
            }
        });

    }

    // 刷新进度和速度
    public void onStatusUpdate(DownloadInfo info, final long downloaded, final long totalSize, final int speed) {
        // Here the index is resolved on the calling thread, and tasks the provider cannot find
        // (negative index) are dropped before anything is posted.
        final int index = provider.getDownloadOnTaskIndex(info);
        if (index >= 0) {
            updateView(index, info, downloaded, totalSize, speed);
        }
    }

    /**
     * 将所有Item设为同一选中状态
     */
    public void changeSelectedAllStatus(boolean aSelectedAll) {
        // Updates every task in the provider, not only the visible ones, then notifies the
        // listener and rebinds all rows.
        int count = provider.getCount();
        for (int i = 0; i < count; i++) {
            DownloadInfo info = provider.getDownloadInfo(i);
            if (info.getChecked() != aSelectedAll) {
                info.setChecked(aSelectedAll);
            }
        }

        if (selectedListener != null) {
            selectedListener.getSelectedCount();
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the rows on screen, updating checkbox visibility and progress without a full
     * rebind; off-screen rows pick up the state in getView when they scroll in.
     */
    private void notifyVisableDataSetChange() {
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        for (int i = first; i <= end; i++) {
            ViewHolder holder = getDownloadItemViewHolder(i);
            if (holder != null) {
                DownloadInfo info = provider.getDownloadInfo(i);
                if (info != null) {
                    holder.setEditing(editing);
                    long totalSize = info.getTotal();
                    // A zero total leaves that row's bar as it was.
                    if (totalSize != 0) {
                        int progress = (int) ((info.getDownloaded() * 100) / totalSize);
                        holder.downloadingProgress.setProgress(progress);
                    }
                }
            }
        }
    }

    public void setEditing(boolean editing) {
        // A repeated value returns early, so nothing is cleared or refreshed twice.
        if (this.editing == editing) {
            return;
        }
        this.editing = editing;
        // Leaving editing mode unchecks every task and triggers a full rebind through
        // changeSelectedAllStatus.
        if (!editing) {
            changeSelectedAllStatus(false);
        }
        notifyVisableDataSetChange();
    }

    /**
     * 选择下载项事件监听
     */
    public interface onSelectedListener {
        /**
         * Called after a single row's checkbox is toggled.
         */
        void refreshCheched();

        /**
         * Called after changeSelectedAllStatus sets every task; it returns nothing, so the
         * listener must read any count itself.
         */
        void getSelectedCount();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the row checkbox is handled; its tag is the DownloadInfo that getView set.
        if (buttonView.getId() == R.id.downloadCheckBox) {
            DownloadInfo info = (DownloadInfo) buttonView.getTag();
            info.setChecked(isChecked);
            if (selectedListener != null) {
                selectedListener.refreshCheched();
            }
        }
    }
}
