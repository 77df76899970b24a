/*
 * Opens the screen for a piece of content, choosing it from a numeric content type code and
 * passing the ids to that screen as Intent extras. The two play overloads use the same mapping:
 * one forwards a section id, the other sends -1, and their advert branches work differently.
 * Player screens read the keys videoId and videoType, while article, gallery and topic screens
 * read id and contentType. No state is kept, and each call builds and starts a new Intent. No
 * intent adds FLAG_ACTIVITY_NEW_TASK, so callers pass a context that can start activities
 * directly, such as an Activity.
 */
package com.ng.data.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.ng.activity.GalleryActivity;
import com.ng.activity.bbs.BbsActivity;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.section.SectionActivity;
import com.ng.activity.web.ArticleActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.activity.web.GatherArticleActivity;
import com.ng.activity.web.TopicActivity;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.AdvertController;
import com.jalnefen.pms.core.pojo.SectionContent;

import org.ql.utils.debug.QLLog;

public class PlayerManager {

    /**
     * Dispatches on the content type code and forwards sectionId to the screens that accept it.
     * Types 5, 6 and 8 drop it because their screens take none. Type 10, and any code not listed,
     * falls to default and starts nothing.
     */
    public static void play(Context context, int type, int contentId, int feeFlag, int sectionId) {
        switch (type) {
            case 1:
                // 单个视频
                playSingleVideo(context, contentId, type, feeFlag, sectionId);
                break;
            // Case 2 has no break, so type 2 shares the album path with type 12. playAlbumVideo
            // later maps the 2 to 12 for the player.
            case 2:
                // 多集视频
            case 12:
                // 点播直播
                playAlbumVideo(context, contentId, type, feeFlag, sectionId);
                break;
            case 3:
                // 专题
                playTopic(context, contentId, type, feeFlag, sectionId);
                break;
            case 4:
                // 电台
                playBroadcast(context, contentId, type, feeFlag, sectionId);
                break;
            case 5:
                // 文章详情
                playArticle(context, contentId, type, feeFlag);
                break;
            case 6:
                // 图集
                playGallery(context, contentId, type, feeFlag);
                break;
            case 7:
                // 单个节目
                playOriginalVideo(context, contentId, type, feeFlag, sectionId);
                break;
            case 8:
                // 采集新闻
                playGatherNews(context, contentId, type, feeFlag);
                break;
            case 9:
                // 采集视频
                playGatherVideo(context, contentId, type, feeFlag, sectionId);
                break;
            // The advert detail is fetched asynchronously, so nothing opens until the listener
            // runs. The status flag is ignored, and only the returned URL decides the outcome.
            case 11:// 加载广告数据
                AdvertController.detail(context, contentId, new Listener<Boolean, SectionContent>() {
                    @Override
                    public void onCallBack(Boolean status, SectionContent reply) {
                        if (reply != null && !TextUtils.isEmpty(reply.getUrl())) {
                            Uri uri = Uri.parse(reply.getUrl());
                            // A non-empty gameid query parameter sends the user to the game
                            // center's detail screen. Without one, the URL opens in the in-app
                            // browser. Example: a URL ending in ?gameid=42 opens game detail 42.
                            String gameid = uri.getQueryParameter("gameid");
                            if (TextUtils.isEmpty(gameid)) {
                                Intent intent = new Intent(context, BrowserActivity.class);
                                intent.putExtra("url", reply.getUrl());
                                context.startActivity(intent);
                            } else {
                                GameCenterSdk.getInstance().enterGameDetail(context, gameid);
                            }
                        } else {
                            // Shown both when the reply is null and when its URL is empty.
                            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // The community screen receives the content id under the extra key id.
            case 13://社区
                Intent intent = new Intent(context, BbsActivity.class);
                intent.putExtra("id", contentId);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same type mapping as the five-argument overload, but every screen that takes a
     * section gets -1. The three inputs are logged at error level before dispatch.
     */
    public static void play(Context context, int type, int contentId, int feeFlag) {
        QLLog.e("PlayerManager", "contentType="+type);
        QLLog.e("PlayerManager", "contentId="+contentId);
        QLLog.e("PlayerManager", "feeFlag="+feeFlag);
        switch (type) {
            case 1:
                // 单个视频
                playSingleVideo(context, contentId, type, feeFlag, -1);
                break;
            case 2:
                // 多集视频
            case 12:
                // 点播直播
                playAlbumVideo(context, contentId, type, feeFlag, -1);
                break;
            case 3:
                // 专题
                playTopic(context, contentId, type, feeFlag, -1);
                break;
            case 4:
                // 电台
                playBroadcast(context, contentId, type, feeFlag, -1);
                break;
            case 5:
                // 文章详情
                playArticle(context, contentId, type, feeFlag);
                break;
            case 6:
                // 图集
                playGallery(context, contentId, type, feeFlag);
                break;
            case 7:
                // 单个节目
                playOriginalVideo(context, contentId, type, feeFlag, -1);
                break;
            case 8:
                // 采集新闻
                playGatherNews(context, contentId, type, feeFlag);
                break;
            case 9:
                // 采集视频
                playGatherVideo(context, contentId, type, feeFlag, -1);
                break;
            // This advert branch differs from the other overload. A dialog stays up during the
            // fetch, and the URL goes to whatever app handles ACTION_VIEW, without any gameid
            // check.
            case 11:// 加载广告数据
                final AppDialog dialog = new AppDialog(context, true);
                dialog.show();
                AdvertController.detail(context, contentId, new Listener<Boolean, SectionContent>() {
                    @Override
                    public void onCallBack(Boolean status, SectionContent reply) {
                        // The dialog is dismissed before branching, so it closes on both success
                        // and failure. The isShowing check skips a dialog that is already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (reply != null && !TextUtils.isEmpty(reply.getUrl())) {
                            Uri uri = Uri.parse(reply.getUrl());
                            // This is an implicit view intent, so the system picks the handler
                            // from the URI. startActivity throws ActivityNotFoundException if no
                            // handler matches.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 13://社区
                Intent intent = new Intent(context, BbsActivity.class);
                intent.putExtra("id", contentId);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 电台
     */
    public static void playBroadcast(Context context, int id, int contentType, int feeFlag, int parentId) {
        // Broadcast, single video, original video and gather video all build this same player
        // intent. Only the contentType passed in lets the player tell them apart.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 电台全屏
     */
    public static void playBroadcastHorizontal(Context context, int id, int contentType, int feeFlag) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        // Apart from the missing sectionId, the screenOrientation value of 2 is the only
        // difference from playBroadcast.
        intent.putExtra("screenOrientation", 2);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * 单个视频
     */
    public static void playSingleVideo(Context context, int id, int contentType, int feeFlag, int parentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 单个节目
     */
    public static void playOriginalVideo(Context context, int id, int contentType, int feeFlag, int parentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 采集视频
     */
    public static void playGatherVideo(Context context, int id, int contentType, int feeFlag, int parentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 多集视频
     */
    public static void playAlbumVideo(Context context, int id, int contentType, int feeFlag, int parentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        // Type 2 is rewritten to 12 here, and every other type passes through unchanged.
        intent.putExtra("videoType", contentType == 2 ? 12 : contentType);
        // The unmapped type is kept here. A type-2 request therefore reaches the player as
        // videoType 12 with shareContentType 2, and a type-12 request carries 12 in both.
        intent.putExtra("shareContentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 文章详情
     */
    public static void playArticle(Context context, int id, int contentType, int feeFlag) {
        // Text screens use the keys id and contentType instead of the player's videoId and
        // videoType, so the two key sets are not interchangeable.
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("id", id);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * 采集新闻
     */
    public static void playGatherNews(Context context, int id, int contentType, int feeFlag) {
        // Same extras as playArticle, but it opens the separate gathered-article screen.
        Intent intent = new Intent(context, GatherArticleActivity.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("id", id);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * 专题
     *
     * @param id          内容ID
     * @param contentType 内容类型
     * @param feeFlag     收费
     */
    public static void playTopic(Context context, int id, int contentType, int feeFlag, int parentId) {
        // Topic is the only screen outside the player that also receives sectionId.
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 图集
     */
    public static void playGallery(Context context, int id, int contentType, int feeFlag) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * A direct URL or local file, with its title.
     */
    public static void playSimpleVideo(Context context, String name, String url, int id, int contentType, int feeFlag) {
        // Plays a supplied URL instead of looking up content by id. The player gets title and url
        // on top of the id and type, and no sectionId is set.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * Same as the six-argument form, plus a replay flag carried as a boolean extra.
     */
    public static void playSimpleVideo(Context context, String name, String url, boolean replay, int id, int contentType, int feeFlag) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("videoType", contentType);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        intent.putExtra("replay", replay);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    public static void playGame(Context context, int parameter) {
    }

    /**
     * The same id is sent as both parentSectionID and childID. The parent flag is passed through
     * unchanged for SectionActivity to read.
     */
    public static void playSection(Context context, int sectionId, boolean parent) {
        Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("parentSectionID", sectionId);
        intent.putExtra("childID", sectionId);
        intent.putExtra("parent", parent);
        context.startActivity(intent);
    }
}
