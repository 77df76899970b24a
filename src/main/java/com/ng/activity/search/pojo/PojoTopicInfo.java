package com.ng.activity.search.pojo;

/**
 * 专题 搜索结果
 */
public class PojoTopicInfo extends PojoSectionContent {

	/**
	 * The content type is fixed at 3 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 3;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 3.
		super.setContentType(3);
	}
}
