/*
 * Plain mutable holder describing one tab of the player screen: its kind as one of the TAB_
 * constants, plus id, title, controller, position, date and content type, all public fields filled
 * in by whoever builds the tab.
 */
package com.ng.activity.player.fragments;

import com.ng.activity.player.IController;

import java.util.Date;

public class TabInfo {
   public static final int TAB_LIVE = 0;
   public static final int TAB_COMMENT = 1;
   public static final int TAB_ALBUM = 2;
   public static final int TAB_ALBUM_INFO = 3;
   public static final int TAB_VIDEO_INFO = 4;
   public static final int TAB_ORIGINAL_VIDEO_INFO = 5;
   public static final int TAB_MUTUALITY_VIDEO = 6;
   public static final int TAB_MUTUALITY_ALBUM = 7;
   public static final int TAB_MUTUALITY_ORIGINAL_VIDEO = 8;
   public static final int TAB_GATHER_VIDEO_INFO = 9;
   public static final int TAB_MUTUALITY_GATHER_VIDEO = 10;

   /**
    * Object id the tab's content is about; OriginalMutualityFragment copies it into the objectId
    * of its related-search request.
    */
   public int id;
   public int type;
   public String title;
   public IController controller;
   public int index;

   public Date date;

   public int contentType;

   public TabInfo(IController controller) {
      this.controller = controller;
   }

   public TabInfo() {
   }
}
