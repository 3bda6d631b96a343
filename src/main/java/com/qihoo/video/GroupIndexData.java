package com.qihoo.video;

/**
 * 列表分组索引数据
 */
class GroupIndexData{
	/**
	 * Locates one item in a grouped list by its section and its row within that section.
	 */
	public int type;
	public int section;// 父项索引
	public int row;// 子项索引
}
