package com.ng.activity.search.pojo;

/**
 * 图集 搜索结果
 */
public class PojoGalleryInfo extends PojoSectionContent {

	/**
	 * The content type is fixed at 6 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 6;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 6.
		super.setContentType(6);
	}
}
