package com.ng.activity.search.pojo;

/**
 * 原创视频 搜索结果
 */
public class PojoOriginalVideo extends PojoSectionContent {

	/**
	 * The content type is fixed at 7 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 7;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 7.
		super.setContentType(7);
	}
}
