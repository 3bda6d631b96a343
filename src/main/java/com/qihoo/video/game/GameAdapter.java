/*
 * Fills a game list with GameItemInfo rows and drives each row's single action button from the
 * item's mGameState. getView reuses inflated rows through a ViewHolder tag, fills in the icon,
 * title, counts and rating, then paints the button and progress bar for the current state and
 * attaches the click action for it. Clicks start, resume or update downloads through
 * GameDownloadManager, cancel running or queued ones, install the downloaded APK, or launch the
 * installed app. Failure paths reset the item to STATE_INIT with 0 percent and call
 * notifyDataSetChanged so the list repaints from the changed item.
 */
package com.qihoo.video.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.adapter.ListViewAdapter;
import com.qihoo.video.utils.AppFolderManager;
import com.qihoo.video.utils.FileUtils;
import com.qihoo.video.utils.PackageUtils;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

public class GameAdapter extends ListViewAdapter
{

    public GameAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void OnScrapHeap(View mView)
    {
    }

    /**
     * Returns a row for the item at position; a new row is inflated only when no recycled view is
     * passed in, otherwise its stored holder is reused.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.game_home_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.mIconImageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.mTitleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mDownloadTimesTextView = (TextView) convertView.findViewById(R.id.item_download_times);
            viewHolder.mTotalSizeTextView = (TextView) convertView.findViewById(R.id.item_total_size);
            viewHolder.mStarRatingBar = (RatingBar) convertView.findViewById(R.id.star);
            viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            viewHolder.mButton = (TextView) convertView.findViewById(R.id.button);
            // The holder is stored on the row so later calls to getView skip the findViewById
            // lookups for a recycled view.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call because a recycled row still shows the previous
        // item's values.
        final GameItemInfo gameItemInfo = (GameItemInfo) getItem(position);
        FinalBitmap.getInstance().display(viewHolder.mIconImageView, gameItemInfo.mAppIcon, null, R.drawable.default_app_icon, viewHolder.mIconImageView.getWidth(), viewHolder.mIconImageView.getHeight());
        viewHolder.mTitleView.setText(gameItemInfo.mTitle);
        viewHolder.mDownloadTimesTextView.setText(gameItemInfo.mDownloadTimes);
        viewHolder.mTotalSizeTextView.setText(gameItemInfo.mTotalSize);
        viewHolder.mStarRatingBar.setRating(gameItemInfo.mStar);
        setDownloadButtonState(gameItemInfo, viewHolder.mButton, viewHolder.mProgressBar);
        setOnClickListener(gameItemInfo, viewHolder.mButton);

        return convertView;
    }

    /**
     * A new listener replaces the old one on each bind, so a recycled button always acts on the
     * item it currently shows. The mContext must be an Activity for the download branches, since
     * it is cast there.
     */
    private void setOnClickListener(final GameItemInfo gameItemInfo, final TextView mButton)
    {
        mButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.i("xwc", "currentState: " + gameItemInfo.mGameState);
                switch(gameItemInfo.mGameState)
                {
                    case STATE_INIT ://开始下载
                    case STATE_PAUSE ://恢复下载
                    case STATE_UPDATE ://更新
                        // The SD card check gets a callback that first sets the local path to the
                        // game folder plus the package name and ".apk", for example
                        // folder/pkg.apk, and only then starts the download.
                        GameDownloadCheckedSDCardUtil checkedSDCardUtil = new GameDownloadCheckedSDCardUtil((Activity) mContext);
                        checkedSDCardUtil.setonDownloadCheckedSDCardUtilListener(new GameDownloadCheckedSDCardUtil.onDownloadCheckedSDCardUtilListener()
                        {

                            @Override
                            public void onDownloadingVideo()
                            {
                                // 开始下载
                                gameItemInfo.setLocalPath(AppFolderManager.getInstance().getGameFileFolder() + File.separator + gameItemInfo.mPackageName + ".apk");
                                GameDownloadManager.getInstance().downloadApp((Activity) mContext, gameItemInfo);
                            }
                        });
                        // When the check returns false the click stops here, and a download
                        // happens only if the checker later calls onDownloadingVideo; when it
                        // returns true the download starts at once without setting the local path
                        // here.
                        if(!checkedSDCardUtil.getCheckedDefaultSDCard())
                            return;

                        GameDownloadManager.getInstance().downloadApp((Activity) mContext, gameItemInfo);
                        break;
                    // Both running and queued downloads are stopped through the same manager call.
                    case STATE_DOWNLOADING ://取消下载
                    case STATE_WAITING ://取消等待
                        GameDownloadManager.getInstance().stopDownloadApp(gameItemInfo);
                        break;
                    case STATE_INSTALL ://安装
                        startInstall(gameItemInfo);
                        break;
                    case STATE_OPEN ://打开
                        // Launches the installed app through the package manager's launch intent
                        // for the stored package name.
                        try
                        {
                            PackageManager packageManager = mContext.getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(gameItemInfo.mPackageName);
                            mContext.startActivity(intent);
                            Log.i("xwc", "try to open app");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            // Any failure to launch is treated as the app being gone: the item
                            // goes back to the start state so the button offers a new download.
                            gameItemInfo.mGameState = GameItemInfo.GameState.STATE_INIT;
                            gameItemInfo.mPercent = 0;
                            notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Maps each GameState to the button label, text colour, background and progress. Download
     * states show the progress bar with mPercent; the open and update states hide it.
     */
    private void setDownloadButtonState(final GameItemInfo gameItemInfo, TextView button, final ProgressBar progressBar)
    {
        // The bar is made visible first because a recycled row may still have it hidden from an
        // open or update state.
        progressBar.setVisibility(View.VISIBLE);
        switch(gameItemInfo.mGameState)
        {
            case STATE_INIT :
                button.setText(mContext.getString(R.string.game_download_start));
                button.setTextColor(mContext.getResources().getColor(R.color.gray));
                button.setBackgroundResource(R.drawable.game_btn_selector);
                progressBar.setProgress(0);
                break;
            case STATE_DOWNLOADING :
                // While downloading, the button shows the percent itself, for example "42%", over
                // a clear background.
                button.setText(gameItemInfo.mPercent + "%");
                button.setTextColor(mContext.getResources().getColor(R.color.gray));
                button.setBackgroundColor(mContext.getResources().getColor(com.qihoo.video.user.R.color.transparent));
                progressBar.setProgress(gameItemInfo.mPercent);
                break;
            case STATE_PAUSE :
                button.setText(mContext.getString(R.string.game_download_resume));
                button.setTextColor(mContext.getResources().getColor(R.color.gray));
                button.setBackgroundResource(R.drawable.game_btn_selector);
                progressBar.setProgress(gameItemInfo.mPercent);
                break;
            case STATE_OPEN :
                button.setText(mContext.getString(R.string.game_download_open));
                button.setTextColor(mContext.getResources().getColor(R.color.blue));
                button.setBackgroundResource(R.drawable.game_open_btn_selector);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATE_WAITING :
                button.setText(mContext.getString(R.string.game_download_cancel));
                button.setTextColor(mContext.getResources().getColor(R.color.gray));
                button.setBackgroundResource(R.drawable.game_btn_selector);
                progressBar.setProgress(gameItemInfo.mPercent);
                break;
            case STATE_INSTALL :
                button.setText(mContext.getString(R.string.game_download_install));
                button.setTextColor(mContext.getResources().getColor(com.qihoo.video.user.R.color.white));
                button.setBackgroundResource(R.drawable.bt_green_selector);
                break;
            case STATE_UPDATE :
                button.setText(mContext.getString(R.string.game_download_update));
                button.setTextColor(mContext.getResources().getColor(R.color.blue));
                button.setBackgroundResource(R.drawable.game_open_btn_selector);
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Installs the APK at mLocalPath after two checks. A missing file resets the item and deletes
     * its download record; a package name that does not match deletes the file and resets the
     * item.
     */
    private void startInstall(GameItemInfo gameItemInfo)
    {
        String apkPath = gameItemInfo.mLocalPath;
        String packageName = gameItemInfo.mPackageName;
        File pkgFilePath = new File(apkPath);
        Log.i("xwc", "apkPath: " + apkPath);

        // A missing file means the download is gone, so the item returns to STATE_INIT with 0
        // percent and the list is redrawn.
        if(pkgFilePath == null || !pkgFilePath.exists())
        {
            Toast.makeText(mContext, mContext.getString(R.string.game_cannot_find_app), Toast.LENGTH_SHORT).show();
            gameItemInfo.mGameState = GameItemInfo.GameState.STATE_INIT;
            gameItemInfo.mPercent = 0;
            GameDownloadDataUtils.getInstance().deleteDownloadedApp(gameItemInfo);
            notifyDataSetChanged();
            Log.i("xwc", "file not exist");
            return;
        }

        // Only an APK whose package matches the item is handed to the system installer, as a file
        // URI with the package-archive MIME type.
        if(checkApp(pkgFilePath, packageName))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag lets the install screen start from the adapter's context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(pkgFilePath), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            Log.i("xwc", "try to install");
        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.package_name_check_error), Toast.LENGTH_SHORT).show();
            FileUtils.deleteFolder(apkPath);
            gameItemInfo.mGameState = GameItemInfo.GameState.STATE_INIT;
            gameItemInfo.mPercent = 0;
            notifyDataSetChanged();
            Log.i("xwc", "check packageName error");
        }
    }

    /**
     * Returns true when the item has no package name to compare, or when the package name read
     * from the APK file equals the expected one; any other result, including a file whose package
     * cannot be read, gives false.
     */
    private boolean checkApp(File pkgFilePath, String packageName)
    {
        if(TextUtils.isEmpty(packageName))
            return true;
        String newPackageName = PackageUtils.getApkFilePkg(mContext, pkgFilePath.getAbsolutePath());
        if(packageName.equals(newPackageName))
            return true;
        return false;
    }

    /**
     * Keeps the row's child views so a recycled row can be filled again without new lookups.
     */
    public class ViewHolder
    {
        public ImageView mIconImageView;
        public TextView mTitleView;
        public TextView mDownloadTimesTextView;
        public TextView mTotalSizeTextView;
        public RatingBar mStarRatingBar;
        public ProgressBar mProgressBar;
        public TextView mButton;
    }

}
