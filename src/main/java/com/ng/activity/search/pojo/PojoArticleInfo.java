package com.ng.activity.search.pojo;

/**
 * 文章 搜索结果
 */
public class PojoArticleInfo extends PojoSectionContent {

	/**
	 * The content type is fixed at 5 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 5;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 5.
		super.setContentType(5);
	}
}
