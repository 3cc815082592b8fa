package com.jl.songyuan.adapter;

/**
 * @Description: 该接口完成GridView的重新排序/固定位置
 */
public interface DragGridBaseAdapter {

	/**
	 * 移动交换占位子
	 * 
	 * @param oldPosition
	 * @param newPostion
	 */
	public void reorderItems(int oldPosition, int newPostion);

	/**
	 * 固定占位位子，这个位子的View会被隐藏
	 * 
	 * @param hidePostion
	 */
	public void setHideItem(int hidePostion);
}
