/*
 * Serializable share payload passed through an intent. It carries text segments, a picture path,
 * the user, video id and content type. The url is derived at construction from
 * Public.getShareUrl(videoId, contentType), and setUrl can replace it.
 */
package com.ng.activity.share;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ng.data.Public;

import java.io.Serializable;

public class ShareContent implements Serializable
{

	private static final long serialVersionUID = 4373861044732336023L;
	
	
	private String[] content;
	private String picPath ;
	private int userId;
	private int videoId;
    private int contentType;
    
	private String url;
	

	public ShareContent(String[] content, String picPath, int userId, int videoId, int contentType)
	{
		super();
		this.content = content;
		this.picPath = picPath;
		this.userId = userId;
		this.videoId = videoId;
		this.contentType = contentType;
		
		this.url = Public.getShareUrl(videoId, contentType);
	}


	public String[] getContent()
	{
		return content;
	}
	

	
	/**
	 * Joins the segments and colors every odd-index one opaque red. For example, {"Watch ",
	 * "title", " now"} reads "Watch title now" with "title" in red. A null content array throws
	 * here.
	 */
	public SpannableStringBuilder getSpanStrBuiContent(){
		SpannableStringBuilder content = new SpannableStringBuilder();
		for(int index = 0;index<this.content.length;index++){
			SpannableStringBuilder ssb = new SpannableStringBuilder(this.content[index]);
			if(1 == index%2){
				ssb.setSpan(new ForegroundColorSpan(0xffff0000), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			content.append(ssb);
		}
		return content;
	}

	public String getPicPath()
	{
		return picPath;
	}

	public void setPicPath(String picPath)
	{
		this.picPath = picPath;
	}


	public String getUrl()
	{
		return url;
	}


	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	public int getVideoId(){
		return videoId;
	}
	
	public int getContentType(){
		return contentType;
	}

}
