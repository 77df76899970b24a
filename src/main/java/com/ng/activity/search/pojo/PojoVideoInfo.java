package com.ng.activity.search.pojo;

/**
 * 视频 搜索结果
 */
public class PojoVideoInfo extends PojoSectionContent {

	/**
	 * The content type is fixed at 1 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 1.
		super.setContentType(1);
	}
}
