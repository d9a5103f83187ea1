package com.sylevia.wheelview;

/**
 * Supplies a wheel with its item count, each item's text and the longest text length.
 */
public interface WheelAdapter {
	/**
	 * 获取项目总数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取指定索引位置的标题
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * 获取不同项目之间的标题的最大长度
	 * 
	 * @return the maximum length of text items
	 */
	public int getMaximumLength();
}
