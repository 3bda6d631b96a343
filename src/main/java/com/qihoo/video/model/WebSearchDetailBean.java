/*
 * Holds a web-search album result with its episode items. The static parse reads the payload
 * nested under data.data, rejects it when error is non-zero, and fills one WebSearchDetailItem per
 * object in list. Equality and hashing depend only on url.
 */
package com.qihoo.video.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页搜索的专辑、全集、播放线路的信息
 * 
 *
 */
public class WebSearchDetailBean {

	/** 封面 */
	private String cover;
	/** 名称 */
	private String title;
	/** word id */
	private String word;
	private String url;
	/** 分集列表 */
	private List<WebSearchDetailItem> itemList;
	/**
	 * 分类id，见数据字典
	 */
	private int cid = 0;
	/**
	 * 视频id
	 */
	private int entid = 0;
	/**
	 * 站点信息
	 */
	private String site = null;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getEntid() {
		return entid;
	}

	public void setEntid(int entid) {
		this.entid = entid;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	public String getWord() {
		return word;
	}

	
	public void setWord(String word) {
		this.word = word;
	}

	
	public String getUrl() {
		return url;
	}

	
	public void setUrl(String url) {
		this.url = url;
	}

	
	public List<WebSearchDetailItem> getItemList() {
		return itemList;
	}

	
	public void setItemList(List<WebSearchDetailItem> itemList) {
		this.itemList = itemList;
	}

	/**
	 * Uses only url, matching equals, so two beans with the same url hash alike whatever their
	 * title or items.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WebSearchDetailBean other = (WebSearchDetailBean) obj;
		// Two beans with null urls are equal; a null and a non-null url are not.
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "WebSearchDetailBean [cover=" + cover + ", title=" + title
				+ ", word=" + word + ", url=" + url + ", itemList="
				+ itemList + "]";
	}

	/**
	 * 解析网页视频搜索结果
	 * 
	 * @param jsonData
	 * @return
	 */
	public static WebSearchDetailBean parse(JSONObject jsonData) {
		Log.i("jy", "WebSearchBean parse: " + jsonData);
		// Each missing level, the outer object, data or the inner data, returns null rather than a
		// partial bean.
		if (null == jsonData) {
			return null;
		}

		// 数据
		jsonData = jsonData.optJSONObject("data");

		if (null == jsonData) {
			return null;
		}

		jsonData = jsonData.optJSONObject("data");

		if (null == jsonData) {
			return null;
		}

		// A missing error key reads as 0 and is treated as success; any other value, e.g. 1,
		// returns null.
		int error = jsonData.optInt("error");

		if (error != 0) {
			return null;
		}

		WebSearchDetailBean webSearchDetailBean = new WebSearchDetailBean();
		webSearchDetailBean.setCover(jsonData.optString("cover"));
		webSearchDetailBean.setTitle(jsonData.optString("title"));
		webSearchDetailBean.setWord(jsonData.optString("word"));
		webSearchDetailBean.setUrl(jsonData.optString("url"));
		webSearchDetailBean.setCid(jsonData.optInt("cid"));
		webSearchDetailBean.setEntid(jsonData.optInt("entid"));
		webSearchDetailBean.setSite(jsonData.optString("site"));

		// The list is attached before filling, so a parsed bean always has a non-null item list,
		// empty when list is absent.
		List<WebSearchDetailItem> itemList = new ArrayList<WebSearchDetailItem>();
		webSearchDetailBean.setItemList(itemList);

		JSONArray jsonArray = jsonData.optJSONArray("list");

		if (null != jsonArray) {
			int size = jsonArray.length();

			for (int i = 0; i < size; i++) {
				JSONObject jsonItem = jsonArray.optJSONObject(i);
				// Non-object entries are skipped, so the item count can be smaller than the JSON
				// array length.
				if (jsonItem == null) {
					continue;
				}

				WebSearchDetailItem searchItem = new WebSearchDetailItem();
				searchItem.setTitle(jsonItem.optString("title"));
				searchItem.setPlayUrl(jsonItem.optString("playUrl"));
				searchItem.setDownloadUrl(jsonItem.optString("downloadUrl"));
				// A missing directplay gives false.
				searchItem.setDirectPlay(jsonItem.optBoolean("directplay"));

				itemList.add(searchItem);
			}
		}

		Log.i("jy", webSearchDetailBean.toString());

		return webSearchDetailBean;
	}
}
