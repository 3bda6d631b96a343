/*
 * Identifies a download and carries the descriptive data saved with it. equals uses only id, xstm
 * and catelog, so keys that differ in episode or title still match, and a key with a null id or
 * xstm equals only itself. isInSeries, isInVariety and isExistEpisode compare narrower field sets
 * for grouping. initDownloadKey builds a TYPE_NORMAL key from a WebsiteInfo.
 */
package com.qihoo.video.download;

import com.qihoo.video.model.WebsiteInfo;

public class DownloadKey {
    public String id;
    public String title;
    public String subTitle;
    public int autoId;
    public DownloadType type;
    public int catelog;
    public int episode;
    public String website;
    public String quality;
    public String coverImage;
    public String refUrl;
    public String duration;
    public int serieTotal;//系列总集数
    public String zsParmas;
    public String xstm;
    public boolean is3G = false;
    public String tracename;
    public String requestSource;

    @Override
	public String toString() {
		return "DownloadKey [id=" + id + ", catelog=" + catelog + ", episode="
				+ episode + ", title=" + title + "]";
	}

	public boolean isInSeries(DownloadKey aKey) {
        // id must be non-null here or the call throws.
        return (id.equals(aKey.id) && catelog == aKey.catelog);
    }

    public boolean isSeries() {
        return serieTotal > 1;
    }

    public boolean isInVariety(DownloadKey aKey) {
        // Also compares refUrl, which must be non-null along with id.
        return (id.equals(aKey.id) && catelog == aKey.catelog && refUrl.equals(aKey.refUrl));
    }

    public boolean isExistEpisode(DownloadKey aKey) {
        if (isInSeries(aKey)) {
            // The id and catelog checks repeat isInSeries, so within a series the result comes
            // down to equal episode numbers.
            return (id.equals(aKey.id) && catelog == aKey.catelog && episode == aKey.episode);
        } else {
            return false;
        }
    }

    public boolean isVariety(DownloadKey aKey) {
        // Ignores this key and tests only the argument's catelog; 3 is the same value compareTo in
        // DownloadInfo sorts by date.
        return (aKey.catelog == 3);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DownloadKey)) {
            return false;
        }

        DownloadKey other = (DownloadKey) o;
        return (this.id != null && this.xstm != null
                && this.id.equals(other.id)
                && this.xstm.equals(other.xstm) && this.catelog == other.catelog);
    }


    @Override
    public int hashCode() {
        int hashCode = 0;
        // Gives 0 when id or xstm is null; otherwise xstm's hash plus catelog. This matches
        // equals, since equal keys share xstm and catelog.
        hashCode = id == null ? 0
                : (xstm == null ? 0 : xstm.hashCode() + catelog);
        return hashCode;
    }

    public static DownloadKey initDownloadKey(String id, byte catelog, int episode, WebsiteInfo websiteInfo, String coverImgUrl, boolean is3G, String requestSource, String zsParmas) {
        DownloadKey key = new DownloadKey();
        key.id = id;
        key.catelog = catelog;
        key.episode = episode;
        // websiteInfo must be non-null; title, subTitle, refUrl and xstm stay null, so the key
        // equals no other key object until xstm is set.
        key.website = websiteInfo.getWebsiteKey();
        key.coverImage = coverImgUrl;
        key.type = DownloadType.TYPE_NORMAL;
        key.quality = websiteInfo.getQualityKey();
        key.is3G = is3G;
        key.requestSource = requestSource;
        key.zsParmas = zsParmas;
        return key;
    }



}
