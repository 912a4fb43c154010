/*
 * A FrameLayout that plays one video from a banner config, with a cover image, a play button, a
 * loading indicator and a progress bar that only displays progress. setConfig resets the UI and
 * stores the URL. A play tap hands the URI to the video view and sets the playing flag, and the
 * actual start runs from the prepared callback unless the player is already prepared. onPause and
 * startPlayback cast the context to ContainerHost, so the hosting context must implement it. A
 * one-second CountDownTimer refreshes progress and time text, and the listener gets status 0 on
 * start, 1 on completion and 2 on a pause tap.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnorix.etc.module.home.bean.CommonBannerBean;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.widget.CustomerVideoView;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.text.StringUtils;
import com.xiwei.ymm.widget.LoadingView;

/**
 * 视频播放控件
 */

public class EtcVideoViewNew extends FrameLayout{
	private static final String TAG = "MediaPlayerEtc";
	private Context context;
	public FrameLayout videoLayout;
	private ImageView coverView;
	private Button playButton;
	private LoadingView loadingView;
	private TextView playTimeView;
	private CustomerVideoView videoView;
	private SeekBar progressBar;
	/**
	 * Set only by the prepared callback and cleared only by the error callback, so it survives
	 * setConfig.
	 */
	private boolean prepared = false;	//  播放源是否初始化完成
	private int savedPosition = 0;		//	已经播放到了什么位置
	/**
	 * Records the intent to play; startPlayback does nothing while it is false, so onResume after
	 * a user pause stays paused.
	 */
	private boolean playing = false;	//	是否要进行播放，或已经在播放
	private CountDownTimer progressTimer;
	private PlayEventListener playEventListener;
	/**
	 * Starts at 0 and is set by onPause from host visibility; startPlayback reads it to choose
	 * between cover-with-loading and showing the video directly.
	 */
	private int pauseMode = 0;	// 0全屏,1正常流程
	/**
	 * setConfig never resets it, so the start tracking event fires only on the first start during
	 * this view's lifetime.
	 */
	private int startCount = 0;	// 用来判断应该上传   开始播放视频的时机
	private String videoUrl = "";
	/**
	 * The URI last given to the video view; empty means none was set or an error reset it, so the
	 * next play tap loads it again.
	 */
	private String currentUrl = "";
	private boolean isStarted = false;// 播放视频没有？

	public EtcVideoViewNew(Context context, AttributeSet attrs){
		super(context,attrs);
		CommonUtils.logDebug(TAG,"create-11");
		init(context);
	}
	protected void init(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_etc_video_new,this,true);
		bindViews();
		bindListeners();
	}
	public void setPlayEvent(PlayEventListener listener){
		this.playEventListener = listener;
	}
	public interface PlayEventListener{
		void onPlayStateChanged(View view, int status);//状态改变===0播放===1完成 2暂停
	}
	public boolean isStarted(){
		return isStarted;
	}
	public void pausePlayback(){
		CommonUtils.logDebug(TAG,"setPause==isPlaying()=" + videoView.isPlaying());
		CommonUtils.logDebug(TAG,"setPause==canPause()=" + videoView.canPause());
		if(videoView.canPause()){
			videoView.pause();
			CommonUtils.logDebug(TAG,"setPause==pause()");
		}
		stopTimer();
	}
	public boolean hasVideoUrl(){
		return !StringUtils.isEmpty(videoUrl);
	}

	/**
	 * currentUrl and prepared are not reset here, and an empty info.videoUrl leaves the previous
	 * videoUrl in place.
	 */
	public void setConfig(CommonBannerBean info){
		if (info == null){
			return;
		}
		try{
			CommonUtils.logDebug(TAG,"EtcVideoViewNew-setConfig");
			isStarted = false;
			savedPosition = 0;
			playing = false;
			// status
			showCover();
			showPlayButton();
			loadingView.hide();
			stopTimer();
			progressBar.setProgress(0);
			progressBar.setVisibility(GONE);
			playTimeView.setText("");
			// layout video size   客户端自适应
			int width = EtcHelper.toIntSafe(info.videoWidth);
			int height = EtcHelper.toIntSafe(info.videoHeight);
			// For example, sizes "1280" and "720" give setWH(1280, 720); if either converts to 0
			// or less, the 856x480 default is used.
			if (width > 0 && height > 0){
				videoView.setWH(width, height);
				CommonUtils.logDebug(TAG,"setWH==" + info.videoWidth + "||" + info.videoHeight);
			}else{
				CommonUtils.logDebug(TAG,"setWH==Default==856||480");
				videoView.setWH(856,480);
			}
			// data
			if (StringUtils.isNotEmpty(info.videoUrl)){
				videoUrl = info.videoUrl;
				if (StringUtils.isNotEmpty(info.videoCoverUrl)){
					ImageLoaderHelper.display(info.videoCoverUrl, coverView);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void bindListeners(){
		videoLayout.setOnClickListener(view->{
			CommonUtils.logDebug(TAG,"flVideoLayout==");
			// Taps on the layout act only while playing, so a tap on a paused or idle video does
			// nothing here.
			if(playing){
				playing = false;
				onPause();
				if(playEventListener != null)
				playEventListener.onPlayStateChanged(EtcVideoViewNew.this,2);
				CommonUtils.logDebug(TAG,"flVideoLayout==onPause()");
			}
		});
		playButton.setOnClickListener(view->{
			if (!StringUtils.isEmpty(videoUrl)){
				if(StringUtils.isEmpty(currentUrl)){
					currentUrl = videoUrl;
					videoView.setVideoURI(Uri.parse(currentUrl));
					CommonUtils.logDebug(TAG,"setVideoURI===");
				}else{
					// The URI is set again only when the URL changed, so repeated taps on the same
					// source keep the prepared player.
					if(!currentUrl.equals(videoUrl)){
						CommonUtils.logDebug(TAG,"setVideoURI");
						currentUrl = videoUrl;
						videoView.setVideoURI(Uri.parse(currentUrl));
					}
				}
				playing = true;
				CommonUtils.logDebug(TAG,"startPlay===mPlayBtn");
				// When the player is not yet prepared, the prepared callback calls startPlayback
				// later, and playing is already true by then.
				if(prepared){
					startPlayback();
				}
				if(playEventListener != null)
				playEventListener.onPlayStateChanged(EtcVideoViewNew.this,0);
				isStarted = true;
				CommonUtils.logDebug(TAG,"EtcVideoViewNew-mPlayBtn()");
			}
		});
		videoView.setOnErrorListener((mp,what,extra)->{
			// Returns everything to the idle state; clearing currentUrl forces the next play tap
			// to set the URI again, and returning true marks the error as handled.
			playing = false;
			prepared = false;
			currentUrl = "";
			showCover();
			showPlayButton();
			loadingView.hide();
			savedPosition = 0;
			stopTimer();
			return true;
		});
		videoView.setOnPreparedListener(mp->{
			prepared = true;
			CommonUtils.logDebug(TAG,"OnPreparedListener==");
			startPlayback();
		});
		videoView.setOnInfoListener((mp,what,extra)->{
			CommonUtils.logDebug(TAG,"setOnInfoListener==" + what + "||" + extra);
			if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what)
			{
				hideCover();
				loadingView.hide();
			}
			else if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what)
			{
				loadingView.show();
			}
			else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what)
			{
				loadingView.hide();
			}
			// Returns false: these events only toggle the cover and the loading indicator.
			return false;
		});
		videoView.setOnCompletionListener(mp -> {
			MbTrackHelper.trackTap("etc_apply_card", "click_video_over");
			// Holding 1 instead of 0 means a replay seeks to 1 ms, and in normal mode the
			// prepared-with-position branch of startPlayback then hides the cover at once.
			savedPosition = 1;
			playing = false;
			showCover();
			showPlayButton();
			stopTimer();
			progressBar.setProgress(0);
			if(playEventListener != null)
				playEventListener.onPlayStateChanged(EtcVideoViewNew.this,1);
		});
	}
	private void showCover(){
		coverView.setVisibility(VISIBLE);
	}
	private void hideCover(){
		coverView.setVisibility(GONE);
	}
	private void showPlayButton(){
		playButton.setVisibility(VISIBLE);
	}
	private void hidePlayButton(){
		playButton.setVisibility(GONE);
	}
	private void bindViews(){
		videoView = findViewById(R.id.view_video);
		videoLayout = findViewById(R.id.fl_video_layout);
		coverView = findViewById(R.id.iv_video_cover);
		playButton = findViewById(R.id.btn_play);
		loadingView = findViewById(R.id.view_loading);
		playTimeView = findViewById(R.id.tv_video_play_time);
		progressBar =findViewById(R.id.sb_video_play);
		// 进度条只用于显示，拦截触摸
		progressBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch so the user cannot drag the bar.
				return true;
			}
		});
		//	 定时器
		if(progressTimer == null){
			// Ten minutes of one-second ticks; restartTimer starts it from the full length on
			// every start, and onFinish does nothing, so after ten minutes of unbroken play the
			// progress stops updating.
			progressTimer = new  CountDownTimer(10 * 60 * 1000,1000){
				@Override
				public void onTick(long mss){
					// Before the duration is known, the getDuration() value of 0 or less hides the
					// bar and clears the time text.
					if(videoView.getDuration() > 0){
						progressBar.setVisibility(VISIBLE);
						progressBar.setMax(videoView.getDuration());
						progressBar.setProgress(videoView.getCurrentPosition());
						String time = EtcHelper.formatTimeOfDay(videoView.getCurrentPosition())+"/"+EtcHelper.formatTimeOfDay(videoView.getDuration());
						playTimeView.setText(time);
					}else{
						progressBar.setVisibility(GONE);
						playTimeView.setText("");
					}
					CommonUtils.logDebug(TAG,"getDuration="+videoView.getCurrentPosition()+"||"+videoView.getDuration());
				}
				@Override
				public void onFinish(){
				}
			};
		}
	}

	/**
	 * home页面 === 全屏
	 */
	public void onPause(){
		CommonUtils.logDebug(TAG,"onPause()");
		if(videoView.isPlaying() && videoView.canPause()){
			videoView.pause();
			savedPosition = videoView.getCurrentPosition();
		}
		// 0 when the host reports the player visible, otherwise 1; a context that does not
		// implement ContainerHost throws here.
		pauseMode = ((ContainerHost) context).isPlayerVisible() ? 0 : 1;
		CommonUtils.logDebug(TAG,"pauseMode>>>>---->"+pauseMode);
		showPlayButton();

		if(pauseMode == 0){ // 全屏模式
			showCover();
			loadingView.hide();
		}else if (prepared && savedPosition > 0){
			showPlayButton();
		}else{
			showCover();
			loadingView.hide();
		}
		stopTimer();
	}
	public interface ContainerHost
	{
		boolean isPlayerVisible();
		boolean isVideoContainerShow();
	}
	/**
	 * home页面 === 全屏 被挂起 后 回到视频  ===重新播放
	 */
	public void onResume(){
		CommonUtils.logDebug(TAG,"onResume()");
		startPlayback();
	}
	private void startPlayback(){
		boolean isVideoContainerShow = ((ContainerHost) context).isVideoContainerShow();
		CommonUtils.logDebug(TAG,"startPlay start isVideoContainerShow="+isVideoContainerShow);
		// Requires the player to be idle, the playing intent to be set and the host container to
		// be shown, which keeps repeated calls from the prepared callback and onResume harmless.
		if(!videoView.isPlaying() && playing && isVideoContainerShow){
			if(startCount==0){
				MbTrackHelper.trackTap("etc_apply_card", "etc_video_click");
			}
			startCount++;
			// Resumes from the position saved by onPause; after setConfig or an error this is 0,
			// the start of the video.
			videoView.seekTo(savedPosition);
			CommonUtils.logDebug(TAG,"startPlay() mVideoView.seekTo()=="+savedPosition);
			videoView.start();
			CommonUtils.logDebug(TAG,"startPlay() mVideoView.start()");
			restartTimer();
			hidePlayButton();
			// In mode 0 the cover and loading stay until the rendering-start info event hides
			// them.
			if(pauseMode == 0){
				showCover();
				loadingView.show();
			}else if (prepared && savedPosition > 0){
				hideCover();
				loadingView.hide();
			}else{
				showCover();
				loadingView.show();
			}
		}
	}
	public void onDestroy(){
		CommonUtils.logDebug(TAG,"onDestroy()");

		stopTimer();
		// bindViews runs only from init and never recreates the timer, so from here restartTimer
		// and stopTimer do nothing.
		progressTimer = null;

		videoView.setVideoURI(null);
		videoView.setOnPreparedListener(null);
		videoView.setOnInfoListener(null);
		videoView.setOnCompletionListener(null);
		playEventListener = null;
		// A failure during suspend is logged and swallowed, so it does not propagate out of
		// onDestroy.
		try{
			videoView.clearFocus();
			videoView.suspend();
			CommonUtils.logDebug(TAG,"onDestroy()==suspend()");
		}catch(Exception e){
			e.printStackTrace();
			AppLog.logError(TAG,"onDestroy()==suspend()==Exception="+e.getMessage());
		}
	}
	private void restartTimer(){
		if(progressTimer != null){
			// Cancelling first lets start() count the full ten minutes again instead of continuing
			// a running countdown.
			progressTimer.cancel();
			progressTimer.start();
		}
	}
	private void stopTimer(){
		if(progressTimer != null){
			// onFinish is empty here, so only cancel() has an effect.
			progressTimer.onFinish();
			progressTimer.cancel();
		}
	}
}
