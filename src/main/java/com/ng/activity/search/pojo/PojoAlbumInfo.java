package com.ng.activity.search.pojo;

/**
 * 专辑 搜索结果
 */
public class PojoAlbumInfo extends PojoSectionContent {

	/**
	 * The content type is fixed at 2 for every item of this tab.
	 */
	@Override
	public int getContentType() {
		return 2;
	}

	@Override
	public void setContentType(int contentType) {
		// The argument is ignored, so the stored field also stays 2.
		super.setContentType(2);
	}
}
