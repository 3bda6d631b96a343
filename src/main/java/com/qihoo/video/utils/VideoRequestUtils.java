/*
 * Singleton that runs at most one stream-address request at a time and reports its outcome to a
 * caller's listener. RequestData cancels any earlier request, picks a request class by catalog,
 * registers the shared mRecievedDataListener and starts the request with a VideoRequestParams. The
 * callback turns the result into onRequestSucess or onRequestFailed and clears mRequest. The
 * listener is held only through a SoftReference, so the caller must keep its own reference or the
 * result may be dropped without notice.
 */
package com.qihoo.video.utils;

import android.content.Context;

import com.qihoo.video.R;
import com.qihoo.video.httpservices.EpisodeSingleStreamRequest;
import com.qihoo.video.httpservices.EpisodeSingleZyRequest;
import com.qihoo.video.httpservices.StreamUrlRequest;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.httpservices.XstmAsyncRequest;
import com.qihoo.xstmcrack.httpservices.XstmRequest;

import java.lang.ref.SoftReference;

public enum VideoRequestUtils
{
  INSTANCE;

  private boolean isCancel;
  private SoftReference<OnVideoRequestListener> mSoftRequestListener;
  private XstmRequest mRequest = null;
  /**
   * One callback object shared by every request this singleton starts.
   */
  XstmAsyncRequest.OnXstmRecivedDataListener mRecievedDataListener = new XstmAsyncRequest.OnXstmRecivedDataListener()
  {
    public void OnRecivedData(XstmAsyncRequest request, Object data)
    {
      if (VideoRequestUtils.this.mSoftRequestListener != null){
        if(!(VideoRequestUtils.this.isCancel)) {
          VideoRequestUtils.OnVideoRequestListener videoRequestListener = VideoRequestUtils.this.mSoftRequestListener.get();
          if (videoRequestListener != null)
          {
            // Success needs an XstmInfo with errorCode 0; null data, another type, or a non-zero
            // code are all reported as TIMEOUT.
            if ((data != null) && ((data instanceof XstmInfo)) && (((XstmInfo)data).errorCode == 0)){
              videoRequestListener.onRequestSucess((XstmInfo)data);
            } else {
              videoRequestListener.onRequestFailed(VideoRequestUtils.RequestError.TIMEOUT);
            }
          }
        }
      }
      // Cleared whether or not a listener was notified, so a later RequestData or cancelRequest
      // finds nothing to cancel.
      VideoRequestUtils.this.mRequest = null;
    }
  };

  /**
   * A null listener returns before anything is cancelled or started, and param must not be null.
   * Catalog 3 uses EpisodeSingleZyRequest, 2 and 4 use EpisodeSingleStreamRequest, and 0 and 1 use
   * StreamUrlRequest; any other catalog, including the default -1, starts nothing and the listener
   * is never called.
   */
  public void RequestData(VideoRequestParams param, OnVideoRequestListener listener, Context context)
  {
    if (listener == null) {
      return;
    }
    mSoftRequestListener = new SoftReference(listener);
    String title = null;
    String message = null;
    if (context != null)
    {
      title = context.getResources().getString(R.string.play_request_title);
      message = context.getResources().getString(R.string.play_request_message);
    }
    // Cancelled before replacement so only the newest request stays live.
    if (mRequest != null) {
      mRequest.cancel(true);
      mRequest = null;
    }
    switch (param.catalog) {
      case 3:
        mRequest = new EpisodeSingleZyRequest(context);
        break;
      case 2:
      case 4:
        mRequest = new EpisodeSingleStreamRequest(context);
        break;
      case 0:
      case 1:
        mRequest = new StreamUrlRequest(context);
        break;
    }
    if (mRequest != null) {
      mRequest.setOnXstmRecivedDataListener(mRecievedDataListener);
      // param travels as the single execution argument.
      mRequest.executeOnPoolExecutor(new Object[] { param });
    }
  }

  public void cancelRequest()
  {
    if (mRequest != null) {
      mRequest.cancel(true);
      mRequest = null;
    }
  }

  public static abstract interface OnVideoRequestListener
  {
    public abstract void onRequestSucess(XstmInfo info);

    public abstract void onRequestFailed(VideoRequestUtils.RequestError error);
  }

  public static enum RequestError
  {
    TIMEOUT, NONETWORK;
  }

  public static class VideoRequestParams
  {
    String videoId = null;
    /**
     * -1 matches no case in RequestData until setCatalog or parseToParams sets it.
     */
    byte catalog = -1;
    String index = null;
    String siteKey = null;
    String qualityKey = null;
    String xstmUrl = null;
    int playerSDK = 0;

    private String action = null;
    private String requestSource = null;
    private String zsParams = null;


      public String getRequestSource() {
          return requestSource;
      }

      public void setRequestSource(String requestSource) {
          this.requestSource = requestSource;
      }

      public String getZsParams() {
          return zsParams;
      }

      public void setZsParams(String zsParams) {
          this.zsParams = zsParams;
      }

      public int getPlayerSDK() {
          return playerSDK;
      }

    public String getVideoId()
    {
      return this.videoId;
    }

    public byte getCatalog()
    {
      return this.catalog;
    }

    public String getIndex()
    {
      return this.index;
    }

    public String getSiteKey()
    {
      return this.siteKey;
    }

    public String getQualityKey()
    {
      return this.qualityKey;
    }

    public String getXstmUrl()
    {
      return this.xstmUrl;
    }

    public void setVideoId(String videoId)
    {
      this.videoId = videoId;
    }

    public void setCatalog(byte catalog)
    {
      this.catalog = catalog;
    }

    public void setIndex(String index)
    {
      this.index = index;
    }

    public void setSiteKey(String siteKey)
    {
      this.siteKey = siteKey;
    }

    public void setQualityKey(String qualityKey)
    {
      this.qualityKey = qualityKey;
    }

    public void setXstmUrl(String xstmUrl)
    {
      this.xstmUrl = xstmUrl;
    }

    public String getAction() {
      return this.action;
    }

    public void setAction(String action) {
      this.action = action;
    }

    /**
     * For requests built straight from an xstm address; catalog stays -1 here.
     */
    public VideoRequestParams(String xstmUrl, String quality)
    {
      this.xstmUrl = xstmUrl;
      this.qualityKey = quality;
    }

    public VideoRequestParams()
    {
    }

    /**
     * Copies playback fields from info. The index is the variety index for catalog 3 and the play
     * count as text otherwise, so a play count of 5 gives "5". Site, quality and player SDK are
     * taken only when catalog is not 0 and a website is set; otherwise the earlier values stay.
     * The xstm address prefers the selected website's, falling back to info.getXstmUrl().
     */
    public void parseToParams(PlayerInfo info)
    {
        videoId = info.getVideoId();
        catalog = info.getCatlog();
        index = catalog == 3 ? info.getVarietyIndex() : String.valueOf(info.getPlayCount());
        if (catalog != 0) {
            if (null != info.getVideoWebSite()) {
                siteKey = info.getVideoWebSite().getSelectedWebsiteInfo().getWebsiteKey();
                qualityKey = info.getVideoWebSite().getSelectedWebsiteInfo().getQualityKey();
                playerSDK = info.getVideoWebSite().getSelectedWebsiteInfo().getPlayerSDK();
            }
        }
        if (null != info.getVideoWebSite()
                && null != info.getVideoWebSite().getSelectedWebsiteInfo()) {
            xstmUrl = info.getVideoWebSite().getSelectedWebsiteInfo().getXstm();
        } else {
            xstmUrl = info.getXstmUrl();
        }
        // Always "play" after parsing.
        action = "play";
        zsParams = info.getZsParams();
        requestSource = info.getRequestSource();
    }
  }
}
