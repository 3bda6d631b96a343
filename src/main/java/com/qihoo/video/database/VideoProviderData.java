/*
 * Holds the constants that name one SQLite database file, a content provider authority, and the
 * tables and columns of that database. The tables cover videos, search history, favorites, watch
 * history, push messages, cached responses, channels, downloads, followed series and APK
 * downloads. Each value is the exact name used in SQL or in a content URI. A Java constant can be
 * renamed freely, but changing its string changes which table or column is addressed. Several
 * tables share plain column names such as "id", "title" and "created", which works because a
 * column name only has to be unique within its own table.
 */
package com.qihoo.video.database;

/**
 * Every field is a public static final String or int initialised with a literal, so it is a
 * compile-time constant inlined into the classes that read it. Changing a value therefore requires
 * recompiling those classes too.
 */
public class VideoProviderData {

    /**
     * Content provider authority; a content URI built from it reaches only a provider registered
     * under exactly the same string.
     */
    public static final String AUTHORITY = "com.androidbook.provider.VideoProvider";
    /**
     * Schema version number. If it is passed to SQLiteOpenHelper, raising it makes the helper run
     * its upgrade callback on databases stored with a lower number.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Database file name; when it is opened by name through the platform helpers, it is resolved
     * inside the app's private database directory.
     */
    public static final String DATABASE_NAME = "video.db";

    /**
     * Table
     */
    // Table：视频TV
    public static final String MOVIES_TABLE_NAME = "movies";

    // Column：视频ID
    public static final String VIDEO_ID = "id";

    // Column：视频title
    public static final String VIDEO_TITLE = "title";

    // Column：视频栏目
    public static final String VIDEO_CATALOG = "catalog";

    // Column：视频预览图片
    public static final String VIDEO_COVER = "cover";

    // Column：视频简介
    public static final String VIDEO_DESC = "word";

    // Column：画质
    public static final String VIDEO_SHOW = "show";

    // Column：抓取时间
    public static final String VIDEO_CREATEDATE = "createDate";

    // Column：主演
    public static final String VIDEO_ACTOR = "actor";

    // Column：年份
    public static final String VIDEO_YEAR = "year";

    // Column：地域
    public static final String VIDEO_AREA = "area";

    // Column：导演
    public static final String VIDEO_DIRECTOR = "director";

    // Column：创建时间
    public static final String VIDEO_CREATED = "created";

    // Column：更新时间
    public static final String VIDEO_UPDATAED = "updated";

    // Column: 评分
    public static final String VIDEO_SCORE = "score";

    // Column: 类型
    public static final String VIDEO_TYPE = "type";

    // Column: 综艺最新一期更新信息
    public static final String VIDEO_VARITY_UPINFO = "varity_upinfo";

    // Column：综艺最新一期title
    public static final String VIDEO_VARITY_LASTTITLE = "varity_lasttitle";

    // Colimn: 推荐
    public static final String VIDEO_FINISH = "finish";

    // Column: 标记渲染过的视频
    public static final String VIDEO_RENDER = "render";

    /**
     * Table
     */
    //Table: 搜索历史
    public static final String SEARCHHISTORY_TABLE_NAME = "searchHistory";

    // Column：title
    public static final String SEARCH_TITLE = "title";

    // Column：创建时间
    public static final String SEARCH_CREATED = "created";

    /**
     * Table
     */
    //Table: 收藏
    public static final String FAVORITES_TABLE_NAME = "favorites";

    // Column：收藏ID
    public static final String FAVORITES_ID = "id";

    // Column：收藏title
    public static final String FAVORITES_TITLE = "title";

    // Column：收藏栏目
    public static final String FAVORITES_CATALOG = "catalog";

    // Column：收藏简介
    public static final String FAVORITES_DESC = "desc";

    // Column：收藏Cover
    public static final String FAVORITES_COVER = "cover";

    // Column：创建时间
    public static final String FAVORITES_CREATED = "createDate";

    /**
     * Table WatchHistory
     */
    //Table: 观看历史
    public static final String WATCHHISTORY_TABLE_NAME = "watchHistory";

    // Column：观看视频ID
    public static final String WATCH_ID = "id";

    // Column：观看title
    public static final String WATCH_TITLE = "title";

    // Column：观看时间
    public static final String WATCH_TIME = "watchTime";

    // Column：创建时间
    public static final String WATCH_CREATED = "created";

    // Column：观看集数
    public static final String WATCH_JISHU = "playIndex";

    // Column：观看网站
    public static final String WEB_SITE = "website";
    
    // Column:画质显示
    public static final String QUALITY = "quality";

    /*
     * Table:Push
     */
    public static final String PUSH_TABLE_NAME = "push";

    // Column：Push图标
    public static final String VIDEO_ICON = "icon";

    // Column：Push消息
    public static final String VIDEO_MESSAGE = "message";

    // Column：Push时间
    public static final String VIDEO_TIME = "time";

    /**
     * Table VideoCaches
     */
    public static final String VIDEOCACHES_TABLE_NAME = "videoCaches";

    // Column：请求字符串
    public static final String VIDEO_REQUESTSTRING = "requestString";

    // Column：创建日期
    public static final String VIDEO_CREATEDDATE = "createdDate";

    // Column：Body
    public static final String VIDEO_BODY_STRING = "bodyString";

    /**
     * Table
     */
    public static final String CHANNEL_TABLE_NAME = "channel";

    // Column：频道ID
    public static final String CHANNEL_ID = "id";

    // 分类下默认显示的图片或者视频
    public static final String CHANNEL_INDEX = "channel_index";

    // 是否是新标签，更新后置YES
    public static final String CHANNEL_ISNEW = "isnew";

   //分类名
    public static final String CHANNEL_CATALOG = "catalog";

    // 是否只有文字
    public static final String CHANNEL_ONLYREADER = "onlyreader";

    // 标题
    public static final String CHANNEL_CHANNEL_NAME = "channel_name";

    // channelurl
    public static final String CHANNEL_IMAGEURLSTRING = "imageUrlString";

    /**
     * Table download
     */
    public static final String DOWNLOAD_TABLE_NAME = "download";

    // Column 下载ID
    public static final String DOWNLOAD_ID = "id";

    /**
     * Download-table column whose value is spelled "catelog", unlike the "catalog" columns of the
     * video, favorites, channel and following tables; queries on this table must use this exact
     * spelling.
     */
    public static final String DOWNLOAD_CATELOG = "catelog";

    /**
     * Episode column of the download table; the following table has its own "episode" column,
     * under FOLLOWING_EPISODE.
     */
    public static final String DOWNLOAD_EPISODE = "episode";

    /**
     * Same "title" string as the video, search history, favorites, watch history and following
     * tables, which is allowed because each is a separate table.
     */
    public static final String DOWNLOAD_TITLE = "title";

    /**
     * "website" is also the value of WEB_SITE and FOLLOWING_WEBSITE, each used in its own table.
     */
    public static final String DOWNLOAD_WEBSITE = "website";

    /**
     * Column named "coverImage", which differs from the "cover" column name used by the video and
     * favorites tables.
     */
    public static final String DOWNLOAD_COVERIMAGE = "coverImage";

    /**
     * Only the value "refUrl" reaches SQL; the constant's own name does not have to match it.
     */
    public static final String DOWNLOAD_REFULR = "refUrl";

    /**
     * Column named "aIndex", kept exactly as stored.
     */
    public static final String DOWNLOAD_AINDEX = "aIndex";

    // Column 下载本地文件
    public static final String DOWNLOAD_LOCAL_FILE = "localFile";

    // Column 对应型字符串，逗号隔开   
    public static final String DOWNLOAD_PLAY_POSITION = "playPosition";

    // Column 下载尺寸
    public static final String DOWNLOAD_DOWNLOADED_SIZE = "downloadedSize";

    // Column 下载总尺寸
    public static final String DOWNLOAD_TOTAL_SIZE = "totalSize";

    /**
     * Column named "speed". Further down, DOWNLOAD_URL and XSTM_URL share the value "xstm", so
     * they name the same column wherever both are used against one table.
     */
    public static final String DOWNLOAD_SPEED = "speed";

    // Column 创建日期
    public static final String DOWNLOAD_CREATGED_DATE = "createdDate";

    // Column 下载完成日期
    public static final String DOWNLOAD_DOWNLOADED_DATE = "downloadedDate";

    // Column 下载状态信息
    public static final String DOWNLOAD_STATUS = "status";

    // Column 下载类型,p2p,http
    public static final String DOWNLOAD_TYPE = "type";

    // Column 下载URL
    public static final String DOWNLOAD_URL = "xstm";

    // Column 时长 HH:MM:SS
    public static final String DOWNLOAD_DURATION = "duration";

    // Column 剧集是否播放过
    public static final String DOWNLOAD_PLAYED = "played";

    // Column 下载完成， 移除下载文件
    public static final String DOWNLOAD_REMOVE_LOCALFILE = "removeLocalFile";

    // Column 字幕地址
    public static final String DOWNLOAD_SUBTITLE = "subTitle";
    
    // Column 主键ID
    public static final String DOWNLOAD_AUTOID = "autoId";
    
    // Column 下载来源
    public static final String DOWNLOAD_FROM = "downloadFrom";
    
    // Column 下载类型
    public static final String DOWNLOAD_TASKTYPE = "tasktype";
    
    // Column 分段大小
    public static final String DOWNLOAD_SEGMENT_SIZE = "segmentSize";

    // Column 分段数目
    public static final String DOWNLOAD_SEGMENT_COUNT = "segmentCount";
    
    // Column 是否可以播放
    public static final String DOWNLOAD_CAN_PLAY = "canplay";
    
    /**
     * Table 我的追剧
     */
    public static final String FOLLOWING_TABLE_NAME = "following";

    // Column 追剧主键ID
    public static final String FOLLOWING_ID = "id";

    // Column 追剧栏目
    public static final String FOLLOWING_CATALOG = "catalog";

    // Column 追剧集数
    public static final String FOLLOWING_EPISODE = "episode";

    // Column 追剧标题
    public static final String FOLLOWING_TITLE = "title";

    // Column 追剧网站
    public static final String FOLLOWING_WEBSITE = "website";

    // Column 最后更新时间
    public static final String FOLLOWING_UPDATEDDATE = "updatedDate";

    // Column 创建时间
    public static final String FOLLOWING_CREATGED = "created";

    // Column  XSTM 地址
    public static final String XSTM_URL = "xstm";

    // Column  xstmtype
    public static final String XSTM_URL_TYPE = "xstmType";

    // Column  goingto
    public static final String GOINGTO_TYPE = "goingToType";

    /**
     *  Table-ApkDownload
     */
    public static final String APKDOWNLOAD_TABLE_NAME = "apkDownload";

    // Column 应用名称
    public static final String APKDOWNLOAD_APPNAME = "appName";

    // Column 应用包名
    public static final String APKDOWNLOAD_PACKAGENAME = "packageName";

    // Column 应用版本号
    public static final String APKDOWNLOAD_VERSIONCODE = "versionCode";

    // Column 应用保存路径
    public static final String APKDOWNLOAD_SAVEPATH = "savePath";

    // Column 下载地址
    public static final String APKDOWNLOAD_DOWNLOADURL = "downloadUrl";

    // Column 下载进度
    public static final String APKDOWNLOAD_DOWNLOADPERCENT = "downloadPercent";

    // Column 下载状态
    public static final String APKDOWNLOAD_DOWNLOADSTATUS = "downloadStatus";

    // Column 创建时间
    public static final String APKDOWNLOAD_CREATED = "created";

}
