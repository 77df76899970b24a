/*
 * Drives the advertising overlays on the video player: a pre-roll ad (a video, or an image shown
 * with a countdown), a scrolling caption bar, a timed floating image and a pause image. The
 * constructor reads the AdsInfo and sets up only the views whose content URL is present. The
 * player screen then reports state changes through showAds/hideAds, onPause/onPlaying and the
 * playingAdsVideo/playedAdsVideo pair. adsVideoState is the shared switch: while it is Playing,
 * the caption, floating and pause overlays are left alone, and only the pre-roll controls are
 * resized or shown.
 */
package com.ng.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.ng.activity.web.BrowserActivity;
import com.jalnefen.pms.core.pojo.AdsInfo;

import org.ql.utils.image.QLAsyncImage;
import org.ql.views.ViewMoveAnimation;
import org.ql.views.gifview.GifView;

import smc.ng.ydtv.a.R;

public class AdsController
{
	/**
	 * Lifecycle of the pre-roll ad. It starts at Played when there is no pre-roll or the image
	 * display time is zero, so the player can start the main content at once.
	 */
	public static enum ADS_VIDEO_STATE
	{
		NotPlaying, Playing, Played,
	}

	/**
	 * Pre-roll kind as reported by getAdsVideoType. It is decided only by whether the video or
	 * image object is non-null, not by whether its URL is empty.
	 */
	public static enum ADS_VIDEO_TYPE
	{
		Null, Image, Video,
	}

	private Context context;
	private View fullScreen;
	private IMediaPlayer player;

	private AdsInfo adsInfo;

	private ViewMoveAnimation<LinearLayout.LayoutParams> textMoveAnim;

	private GifView adsPauseImage;
	private GifView adsHangingView;
	private GifView adsVideoImage;

	private View adsPauseView;
	private View adsLanternView;
	private ImageView adsLanternImg;
	private TextView adsLanternText;
	private Button adsPauseColse;
	private ImageView adsVideoMute;
	private ImageView adsVideoSwitchScreen;
	private ImageView adsVideoLearnMore;
	private TextView adsVideoTime;
	/**
	 * True once the user has closed the pause ad or playback is running; showAds then keeps the
	 * pause view hidden. onPause clears it, so the pause ad can come back on each new pause.
	 */
	private boolean adsPauseIsColse;

	/**
	 * The larger screen dimension, so it holds the landscape width whatever the current
	 * orientation.
	 */
	private int screenWidth;
	/**
	 * Duration in ms of the caption bar's slide-in. It also fixes the caption text's scroll speed
	 * as screenWidth/animTime pixels per ms.
	 */
	private int animTime = 10000;
	private ADS_VIDEO_STATE adsVideoState;

	/**
	 * Non-null only when the floating image has show cycling enabled. Its presence decides whether
	 * the floating view runs on its own display/rest timer or simply hides while the caption bar
	 * is on screen.
	 */
	private Runnable adsHangingVisibility;
	/**
	 * Updates the countdown label. For a video ad it counts remaining seconds; for an image ad it
	 * counts down the display time.
	 */
	private Runnable adsVideoTimeRun;

	private QLAsyncImage asyncImage;

	private ViewMoveAnimation<RelativeLayout.LayoutParams> viewMoveAnim;

	/**
	 * Starts the next caption pass after the rest delay. It hides the floating view when that view
	 * is not on its own timer, restores the caption text that the end of the previous pass
	 * cleared, and restarts the slide-in.
	 */
	private Runnable viewMoveAnimRestart = new Runnable()
	{
		@Override
		public void run()
		{
			if (adsHangingView != null && adsHangingVisibility == null)
			{
				adsHangingView.setVisibility(View.GONE);
			}

			viewMoveAnim.setDuration(animTime);
			adsLanternText.setText(adsInfo.getAdsCaption().getAdsLanternContent());
			adsLanternView.setVisibility(View.VISIBLE);
			adsLanternView.startAnimation(viewMoveAnim);

		}
	};

	/**
	 * context must be an Activity (it is cast for the image loader), and parent must contain the
	 * player and ads layouts. A video pre-roll takes priority over an image one; the caption,
	 * pause and floating ads are set up independently of each other.
	 */
	public AdsController(Context context, View parent, AdsInfo adsInfo, IMediaPlayer player)
	{
		this.context = context;
		this.adsInfo = adsInfo;
		this.fullScreen = parent.findViewById(R.id.ic_palyer);
		this.player = player;

		asyncImage = new QLAsyncImage((Activity) context);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = Math.max(dm.widthPixels, dm.heightPixels);

		View layout = parent.findViewById(R.id.ads_layout);

		if (adsInfo.getAdsVideo() != null && !TextUtils.isEmpty(adsInfo.getAdsVideo().getAdsVideoUrl()))
		{
			initAdsVideo(layout);
		}
		else if (adsInfo.getAdsImg() != null && !TextUtils.isEmpty(adsInfo.getAdsImg().getAdsImgUrl()))
		{
			initAdsImage(layout);
		}
		else
		{
			// With no usable pre-roll the state goes straight to Played, so callers treat the
			// pre-roll as already finished.
			adsVideoState = ADS_VIDEO_STATE.Played;
		}

		if (adsInfo.getAdsCaption() != null
				&& !TextUtils.isEmpty(adsInfo.getAdsCaption().getAdsLanternContent()))
		{
			initLanternView(layout);
		}

		if (adsInfo.getAdsPause() != null && !TextUtils.isEmpty(adsInfo.getAdsPause().getPauseImgUrl()))
		{
			initPauseView(parent, layout);
		}

		if (adsInfo.getAdsHangImg() != null && !TextUtils.isEmpty(adsInfo.getAdsHangImg().getHangImgUrl()))
		{
			initHangingView(layout);
		}
		
	}

	private void initAdsVideo(View layout)
	{
		adsVideoState = ADS_VIDEO_STATE.NotPlaying;
		adsVideoTime = (TextView) layout.findViewById(R.id.ads_video_time);
		adsVideoMute = (ImageView) layout.findViewById(R.id.ads_video_mute);
		// The tag stores the mute state: "" means sound on and "mute" means muted. Each click
		// flips it and sets the player volume to 0 or 1 on both channels.
		adsVideoMute.setTag("");
		adsVideoMute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ("".equals(String.valueOf(adsVideoMute.getTag())))
				{
					adsVideoMute.setImageResource(R.drawable.mute_on);
					player.setVolume(0, 0);
					adsVideoMute.setTag("mute");
				}
				else
				{
					adsVideoMute.setImageResource(R.drawable.mute_off);
					player.setVolume(1, 1);
					adsVideoMute.setTag("");
				}
			}
		});

		adsVideoSwitchScreen = (ImageView) layout.findViewById(R.id.ads_video_switch_screen);
		adsVideoSwitchScreen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((VideoPlayerActivity) context).onSwitchPlayerButtonClick(adsVideoSwitchScreen);
			}
		});
		
		// Shows remaining whole seconds as duration/1000 minus position/1000, for example 15000
		// and 4200 ms give 15 minus 4, so 11. It re-posts itself every 600 ms only while the
		// player is playing, so after a pause it must be posted again to resume.
		adsVideoTimeRun = new Runnable()
		{
			@Override
			public void run()
			{
				if(player!=null&&player.isPrepared())
				{
					if(player.isPlaying())
					{
						adsVideoTime.setText(String.valueOf((int)(player.getDuration() / 1000L-player.getCurrentPosition() /1000L)));
						adsVideoTime.postDelayed(this, 600);
					}
				}
			}
		};

		if (!TextUtils.isEmpty(adsInfo.getAdsVideo().getAdsVideoUrlTarget()))
		{
			adsVideoLearnMore = (ImageView) layout.findViewById(R.id.ads_learn_more_video);
			adsVideoLearnMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If the target URL has a gameid query parameter, it opens that game's detail
					// page in the game center; otherwise it opens the URL in BrowserActivity. The
					// other ad targets below follow the same rule.
					Uri uri = Uri.parse(adsInfo.getAdsVideo().getAdsVideoUrlTarget());
					String gameid = uri.getQueryParameter("gameid");
					if (TextUtils.isEmpty(gameid))
					{
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", adsInfo.getAdsVideo().getAdsVideoUrlTarget());
						context.startActivity(intent);
					}
					else
					{
						GameCenterSdk.getInstance().enterGameDetail(context, gameid);
					}
				}
			});
		}
	}

	private void initAdsImage(View layout)
	{
		// A display time of zero means the image pre-roll is skipped entirely and no pre-roll
		// views are set up.
		if (adsInfo.getAdsImg().getAdsImgDisplayTime() == 0)
		{
			adsVideoState = ADS_VIDEO_STATE.Played;
		}
		else
		{
			adsVideoState = ADS_VIDEO_STATE.NotPlaying;
			adsVideoImage = (GifView) layout.findViewById(R.id.ads_video_image);
			asyncImage.load(adsInfo.getAdsImg().getAdsImgUrl(), new QLAsyncImage.ImageCallback()
			{

				@Override
				public void imageLoaded(Bitmap imageBmp, String imageUrl)
				{
					// The loader hands back either a decoded bitmap or, when there is none, a URL
					// that is played as a GIF.
					if (imageBmp != null)
					{
						adsVideoImage.setImageBitmap(imageBmp);
					}
					else if (imageUrl != null)
					{
						adsVideoImage.setGifImage(imageUrl);
					}
				}
			});

			if (adsInfo.getAdsImg().getAdsImgUrlTarget() != null)
			{
				adsVideoLearnMore = (ImageView) layout.findViewById(R.id.ads_learn_more_video);
				adsVideoLearnMore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Uri uri = Uri.parse(adsInfo.getAdsImg().getAdsImgUrlTarget());
						String gameid = uri.getQueryParameter("gameid");
						if (TextUtils.isEmpty(gameid))
						{
							Intent intent = new Intent(context, BrowserActivity.class);
							intent.putExtra("url", adsInfo.getAdsImg().getAdsImgUrlTarget());
							context.startActivity(intent);
						}
						else
						{
							GameCenterSdk.getInstance().enterGameDetail(context, gameid);
						}
					}
				});
			}

			adsVideoTime = (TextView) layout.findViewById(R.id.ads_video_time);
			adsVideoMute = (ImageView) layout.findViewById(R.id.ads_video_mute);
			// Image ads have no sound, so the mute button keeps its space but stays invisible.
			adsVideoMute.setVisibility(View.INVISIBLE);

			adsVideoSwitchScreen = (ImageView) layout.findViewById(R.id.ads_video_switch_screen);
			adsVideoSwitchScreen.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((VideoPlayerActivity) context).onSwitchPlayerButtonClick(adsVideoSwitchScreen);
				}
			});

			// Counts the stored display time down once per second, writing each new value back
			// into adsInfo so that pausing and resuming continues where it stopped. For a time of
			// 3 it shows 3, 2, 1 and 0; on the next tick the value is -1, so it ends the pre-roll
			// and starts the main playback.
			adsVideoTimeRun = new Runnable()
			{
				@Override
				public void run()
				{
					int time = adsInfo.getAdsImg().getAdsImgDisplayTime();
					if (-1 == time)
					{
						playedAdsVideo();
						((VideoPlayerActivity) context).onPlayButtonClick(null);
					}
					else
					{
						adsVideoTime.setText(String.valueOf(time));
						--time;
						adsInfo.getAdsImg().setAdsImgDisplayTime(time);
						adsVideoTime.postDelayed(this, 1000);
					}
				}
			};
		}
	}

	private void initLanternView(final View layout)
	{
		adsLanternView = layout.findViewById(R.id.ads_lantern_view);

		// Waits for the first layout with a real width, then removes itself and swaps in
		// wrap-content parameters so the bar takes the size of its content.
		adsLanternView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				if (adsLanternView.getWidth() != 0)
				{
					adsLanternView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					adsLanternView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
				}

			}
		});

		adsLanternText = (TextView) layout.findViewById(R.id.ads_lantern_text);
		adsLanternText.setText(adsInfo.getAdsCaption().getAdsLanternContent());
		// Runs once, after the text has been laid out. It fixes the text view's width to the
		// measured text width and builds the scroll animation from that width.
		adsLanternText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				if (adsLanternText.getWidth() != 0)
				{
					adsLanternText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					String text = adsLanternText.getText().toString();
					int textWidth = (int) adsLanternText.getPaint().measureText(text);
					// measureText returns a float and the cast truncates it, so one pixel is added
					// to avoid clipping the last glyph; for example 240.6 becomes 241.
					textWidth += 1;
					adsLanternText.setLayoutParams(new LinearLayout.LayoutParams(textWidth, adsLanternText
							.getHeight()));

					// Scrolls the text from offset 0 to -textWidth, so it ends fully shifted out
					// of its own width.
					textMoveAnim = new ViewMoveAnimation<LinearLayout.LayoutParams>(adsLanternText,
							(LinearLayout.LayoutParams) adsLanternText.getLayoutParams(), 0, -textWidth, 0, 0);
					textMoveAnim.setInterpolator(new LinearInterpolator());
					textMoveAnim.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Only a pass that completes while the player screen is visible
							// continues the cycle; a stopped animation does not.
							if (fullScreen.getVisibility() == View.VISIBLE)
							{
								if (ViewMoveAnimation.STATE.COMPLETE == textMoveAnim.getState())
								{
									// The text is cleared and the bar hidden after 500 ms. The
									// floating view is shown in the gap unless it runs its own
									// timer, and the next pass is scheduled after the caption rest
									// time in seconds.
									adsLanternText.setText("");
									adsLanternText.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											if (adsLanternView.getVisibility() == View.VISIBLE)
											{
												adsLanternView.setVisibility(View.GONE);
												if (adsHangingView != null && adsHangingVisibility == null)
												{
													adsHangingView.setVisibility(View.VISIBLE);
												}
												adsLanternView.postDelayed(viewMoveAnimRestart, adsInfo
														.getAdsCaption().getAdsCapRestTime() * 1000);
											}
										}
									}, 500);
								}
							}
						}
					});
				}
			}
		});

		if (!TextUtils.isEmpty(adsInfo.getAdsCaption().getAdsCapImgUrl()))
		{
			asyncImage.loadImage(adsInfo.getAdsCaption().getAdsCapImgUrl(), new QLAsyncImage.ImageCallback()
			{

				@Override
				public void imageLoaded(Bitmap imageBmp, String imageUrl)
				{
					if (imageBmp != null)
					{
						adsLanternImg = (ImageView) layout.findViewById(R.id.ads_lantern_img);
						adsLanternImg.setImageBitmap(imageBmp);
						adsLanternImg.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (!TextUtils.isEmpty(adsInfo.getAdsCaption().getAdsCapTarget()))
		{
			adsLanternView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(adsInfo.getAdsCaption().getAdsCapTarget());
					String gameid = uri.getQueryParameter("gameid");
					if (TextUtils.isEmpty(gameid))
					{
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", adsInfo.getAdsCaption().getAdsCapTarget());
						context.startActivity(intent);
					}
					else
					{
						GameCenterSdk.getInstance().enterGameDetail(context, gameid);
					}
				}
			});
		}

		// Slides the whole caption bar in, with its offsets running from screenWidth to 0 over
		// animTime.
		viewMoveAnim = new ViewMoveAnimation<RelativeLayout.LayoutParams>(adsLanternView,
				(RelativeLayout.LayoutParams) adsLanternView.getLayoutParams(), screenWidth, 0, 0, 0);
		viewMoveAnim.setInterpolator(new LinearInterpolator());
		viewMoveAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (fullScreen.getVisibility() == View.VISIBLE)
				{
					if (ViewMoveAnimation.STATE.COMPLETE == viewMoveAnim.getState())
					{
						// Gives the text the same pixel speed as the slide-in. For example, with
						// screenWidth 1920 and animTime 10000 the speed is 0.192 px/ms, so a 960
						// px text scrolls for 5000 ms.
						long duration = (long) ((adsLanternText.getWidth()/(screenWidth*1.0/animTime)));
						textMoveAnim.setDuration(duration);
						adsLanternText.startAnimation(textMoveAnim);
					}
				}
			}
		});
	}

	private void initHangingView(View layout)
	{
		adsHangingView = (GifView) layout.findViewById(R.id.ads_hanging_view);

		asyncImage.load(adsInfo.getAdsHangImg().getHangImgUrl(), new QLAsyncImage.ImageCallback()
		{

			@Override
			public void imageLoaded(Bitmap imageBmp, String imageUrl)
			{
				if (imageBmp != null)
				{
					adsHangingView.setImageBitmap(imageBmp);
				}
				else if (!TextUtils.isEmpty(imageUrl))
				{
					adsHangingView.setGifImage(imageUrl);
				}
			}
		});

		if (!TextUtils.isEmpty(adsInfo.getAdsHangImg().getHangImgUrlTarget()))
		{
			adsHangingView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(adsInfo.getAdsHangImg().getHangImgUrlTarget());
					String gameid = uri.getQueryParameter("gameid");
					if (TextUtils.isEmpty(gameid))
					{
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", adsInfo.getAdsHangImg().getHangImgUrlTarget());
						context.startActivity(intent);
					}
					else
					{
						GameCenterSdk.getInstance().enterGameDetail(context, gameid);
					}
				}
			});
		}

		if (adsInfo.getAdsHangImg().isHangImgShowEnable())
		{
			// Alternates the floating image: when hidden it is shown for the display time, and
			// when shown it is hidden for the rest time, both in seconds. If the relevant time is
			// zero, the cycle stops in its current phase.
			adsHangingVisibility = new Runnable()
			{
				@Override
				public void run()
				{
					if (View.GONE == adsHangingView.getVisibility())
					{
						if (adsInfo.getAdsHangImg().getHangImgDisplayTime()!= 0)
						{
							adsHangingView.setVisibility(View.VISIBLE);
							adsHangingView.postDelayed(this, adsInfo.getAdsHangImg().getHangImgDisplayTime() * 1000);
						}
					}
					else
					{
						if (adsInfo.getAdsHangImg().getHangImgRestTime() != 0)
						{
							adsHangingView.setVisibility(View.GONE);
							adsHangingView.postDelayed(this, adsInfo.getAdsHangImg().getHangImgRestTime() * 1000);
						}
					}
				}
			};
		}
	}

	private void initPauseView(final View parent, View layout)
	{
		adsPauseView = layout.findViewById(R.id.ads_pause);

		// Sizes the pause ad once the player view is visible and laid out. It fills the gap
		// between the title bar and the bottom bar, less 5 px at each side, keeps a 5:3 ratio and
		// is centred on screenWidth. For example, a title bottom of 100 and a bar top of 700 give
		// a height of 590, a width of 983 and, on a 1920 screen, a left margin of 469.
		fullScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (fullScreen.getVisibility() == View.VISIBLE)
				{
					fullScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					int top = parent.findViewById(R.id.rl_title).getBottom();
					int bottom = parent.findViewById(R.id.lybottom).getTop();
					top += 5;
					bottom -= 5;
					int h = bottom - top;

					int w = (int) (h / 3f * 5);
					int left = screenWidth / 2 - w / 2;

					RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) adsPauseView
							.getLayoutParams();
					params.setMargins(left, top, 0, 0);
					params.width = w;
					params.height = h;
					adsPauseView.setLayoutParams(params);
				}
			}
		});

		adsPauseImage = (GifView) layout.findViewById(R.id.ads_pause_image);

		asyncImage.load(adsInfo.getAdsPause().getPauseImgUrl(), new QLAsyncImage.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageBmp, String imageUrl)
			{
				if (imageBmp != null)
				{
					adsPauseImage.setImageBitmap(imageBmp);
				}
				else if (!TextUtils.isEmpty(imageUrl))
				{
					adsPauseImage.setGifImage(imageUrl);
				}
			}
		});

		adsPauseColse = (Button) layout.findViewById(R.id.ads_pause_close);
		adsPauseColse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Remembers the user's close so that showAds does not bring the pause ad back
				// until the next onPause.
				adsPauseIsColse = true;
				adsPauseView.setVisibility(View.GONE);
			}
		});

		if (!TextUtils.isEmpty(adsInfo.getAdsPause().getPauseImgUrlTarget()))
		{
			layout.findViewById(R.id.ads_pause_learn_more).setVisibility(View.VISIBLE);
			adsPauseImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse(adsInfo.getAdsPause().getPauseImgUrlTarget());
					String gameid = uri.getQueryParameter("gameid");
					if (TextUtils.isEmpty(gameid))
					{
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", adsInfo.getAdsPause().getPauseImgUrlTarget());
						context.startActivity(intent);
					}
					else
					{
						GameCenterSdk.getInstance().enterGameDetail(context, gameid);
					}
				}
			});
		}
	}

	/**
	 * Called when the player controls appear. During the pre-roll it enlarges the mute and time
	 * views by 15 px; otherwise it resumes the caption, floating and pause ads as far as the
	 * player state allows.
	 */
	public void showAds()
	{
		if (ADS_VIDEO_STATE.Playing == adsVideoState)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsVideoMute.getLayoutParams();
			// The hideAds branch shrinks these by the same 15 px, so calls to the two methods must
			// pair up or the sizes drift.
			params.width += 15;
			params.height += 15;
			adsVideoMute.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) adsVideoTime.getLayoutParams();
			params.width += 15;
			params.height += 15;
			adsVideoTime.setLayoutParams(params);
		}
		else
		{
			if (this.adsLanternText != null&&player.isPlaying())
			{
				startAdsLanternText();
			}

			if (this.adsHangingView != null)
			{
				if (adsHangingVisibility != null)
				{
					adsHangingView.post(adsHangingVisibility);
				}
				else if (adsLanternText == null || View.GONE == adsLanternText.getVisibility())
				{
					adsHangingView.setVisibility(View.VISIBLE);
				}
			}

			// The pause ad appears only while the player is prepared but not playing, and only if
			// the user has not closed it.
			if (this.adsPauseView != null && !adsPauseIsColse && player.isPrepared() && !player.isPlaying())
			{
				adsPauseView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Counterpart of showAds. During the pre-roll it shrinks the mute and time views back;
	 * otherwise it hides every overlay and stops the caption animations and the floating timer.
	 */
	public void hideAds()
	{
		if (ADS_VIDEO_STATE.Playing == adsVideoState)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adsVideoMute.getLayoutParams();
			params.width -= 15;
			params.height -= 15;
			adsVideoMute.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) adsVideoTime.getLayoutParams();
			params.width -= 15;
			params.height -= 15;
			adsVideoTime.setLayoutParams(params);
		}
		else
		{
			if (this.adsLanternText != null)
			{
				adsLanternView.setVisibility(View.GONE);
				stopAdsLanternText();
			}

			if (this.adsHangingView != null)
			{
				if (adsHangingVisibility != null)
				{
					adsHangingView.removeCallbacks(adsHangingVisibility);
				}
				adsHangingView.setVisibility(View.GONE);
			}

			if (this.adsPauseView != null)
			{
				adsPauseView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resumes the caption cycle from wherever it stands: it starts a fresh slide-in, continues a
	 * stopped slide-in or text scroll, or, if both finished, only schedules the next pass.
	 */
	public void startAdsLanternText()
	{
		if (adsLanternText != null)
		{
			if (ViewMoveAnimation.STATE.INIT == viewMoveAnim.getState())
			{
				viewMoveAnim.setDuration(animTime);
				adsLanternView.startAnimation(viewMoveAnim);
			}
			else if (ViewMoveAnimation.STATE.STOP == viewMoveAnim.getState())
			{
				viewMoveAnim.proceed();
			}
			else if (ViewMoveAnimation.STATE.COMPLETE == viewMoveAnim.getState())
			{
				if (ViewMoveAnimation.STATE.STOP == textMoveAnim.getState())
				{
					textMoveAnim.proceed();
				}
				else if (ViewMoveAnimation.STATE.COMPLETE == textMoveAnim.getState())
				{
					adsLanternView.postDelayed(viewMoveAnimRestart, adsInfo.getAdsCaption().getAdsCapRestTime() * 1000);

					// Returns without making the bar visible, since viewMoveAnimRestart shows it
					// when the scheduled pass starts.
					return;
				}
			}

			adsLanternView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of startAdsLanternText. It stops whichever animation is running, or cancels the
	 * pending restart when both have finished.
	 */
	public void stopAdsLanternText()
	{
		if (adsLanternText != null)
		{
			if (ViewMoveAnimation.STATE.START == viewMoveAnim.getState())
			{
				viewMoveAnim.stop();
			}
			else if (ViewMoveAnimation.STATE.COMPLETE == viewMoveAnim.getState())
			{
				if (ViewMoveAnimation.STATE.START == textMoveAnim.getState())
				{
					textMoveAnim.stop();
				}
				else if (ViewMoveAnimation.STATE.COMPLETE == textMoveAnim.getState())
				{
					adsLanternView.removeCallbacks(viewMoveAnimRestart);
				}
			}
		}
	}

	public void onPause()
	{
		// These overlays react only outside the pre-roll.
		if (ADS_VIDEO_STATE.Playing != adsVideoState)
		{
			// Reset here so the pause ad shows again on every pause, even if the user closed it
			// last time.
			adsPauseIsColse = false;
			if (fullScreen.getVisibility() == View.VISIBLE)
			{
				if (adsPauseView != null)
				{
					adsPauseView.setVisibility(View.VISIBLE);
				}
	
				if (adsLanternText != null)
				{
					stopAdsLanternText();
				}
	
				if (adsHangingView != null)
				{
					if (adsHangingVisibility != null)
					{
						adsHangingView.removeCallbacks(adsHangingVisibility);
					}
				}
			}
		}
	}

	/**
	 * Called when playback runs. It hides the pause ad, restarts the floating timer and resumes
	 * the caption.
	 */
	public void onPlaying()
	{
		if (ADS_VIDEO_STATE.Playing != adsVideoState)
		{
			// Blocks showAds from showing the pause ad while content is playing.
			adsPauseIsColse = true;
			if (fullScreen.getVisibility() == View.VISIBLE)
			{
				if (adsPauseView != null && adsPauseView.getVisibility() != View.GONE)
				{
					adsPauseView.setVisibility(View.GONE);
				}
	
				if (adsHangingView != null)
				{
					if (adsHangingVisibility != null)
					{
						adsHangingView.post(adsHangingVisibility);
					}
				}
	
				if (adsLanternText != null)
				{
					startAdsLanternText();
				}
			}
		}
	}

	public boolean isAdsPauseShow()
	{
		return adsPauseView != null && adsPauseView.getVisibility() == View.VISIBLE;
	}

	public ADS_VIDEO_STATE getAdsVideoState()
	{
		return adsVideoState;
	}

	/**
	 * Shows the pre-roll controls and starts the countdown. It must be called before the main
	 * content plays; it branches on whether a video object exists, showing the mute button for
	 * video or the image view for an image.
	 */
	public void playingAdsVideo()
	{
		adsVideoTime.setVisibility(View.VISIBLE);
		adsVideoSwitchScreen.setVisibility(View.VISIBLE);
		if (adsVideoLearnMore != null)
		{
			adsVideoLearnMore.setVisibility(View.VISIBLE);
		}
		
		if(adsInfo.getAdsVideo() != null)
		{
			adsVideoMute.setVisibility(View.VISIBLE);
			adsVideoTime.post(adsVideoTimeRun);
		}
		else if(adsInfo.getAdsImg() != null)
		{
			adsVideoTime.post(adsVideoTimeRun);
			adsVideoImage.setVisibility(View.VISIBLE);
		}
		
		adsVideoState = ADS_VIDEO_STATE.Playing;
	}

	public void playedAdsVideo()
	{
		adsVideoTime.setVisibility(View.GONE);
		adsVideoMute.setVisibility(View.GONE);
		adsVideoSwitchScreen.setVisibility(View.GONE);
		// Stops the countdown so it cannot fire after the pre-roll has ended.
		adsVideoTime.removeCallbacks(adsVideoTimeRun);
		if (adsVideoLearnMore != null)
		{
			adsVideoLearnMore.setVisibility(View.GONE);
		}
		if(adsVideoImage != null)
		{
			adsVideoImage.setVisibility(View.GONE);
		}
		adsVideoState = ADS_VIDEO_STATE.Played;
	}

	public void pauseAdsVideo()
	{
		// Only the image countdown needs cancelling; the video countdown stops re-posting by
		// itself once the player is no longer playing.
		if (ADS_VIDEO_TYPE.Image == getAdsVideoType())
		{
			adsVideoTime.removeCallbacks(adsVideoTimeRun);
		}
	}

	public void resumeAdsVideo()
	{
		// Re-posts the countdown for both kinds, since the video runnable stops scheduling itself
		// while the player is paused.
		adsVideoTime.post(adsVideoTimeRun);
	}

	public String getAdsVideoUrl()
	{
		return adsInfo.getAdsVideo() != null ? adsInfo.getAdsVideo().getAdsVideoUrl() : null;
	}

	public ADS_VIDEO_TYPE getAdsVideoType()
	{
		// Prefers video, then image. Only null checks decide this, so an object with an empty URL
		// still counts.
		return adsInfo.getAdsVideo() != null ? ADS_VIDEO_TYPE.Video : adsInfo.getAdsImg() != null ? ADS_VIDEO_TYPE.Image
				: ADS_VIDEO_TYPE.Null;
	}
	
	/**
	 * GIF销毁
	 */
	public void deliverGif()
	{
		// Releases the image loader, then each GIF view that was created. Views for ad kinds that
		// were never set up stay null and are skipped.
		this.asyncImage.release();
		if(adsVideoImage != null)
		{
			adsVideoImage.destroy();
		}
		if(adsHangingView != null)
		{
			adsHangingView.destroy();
		}
		if(adsPauseImage != null)
		{
			adsPauseImage.destroy();
		}
	}	
}
