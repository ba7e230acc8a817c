/*
 * Drives a playback control overlay on top of a gesture-aware base controller, with paired
 * portrait and landscape widgets (bottom bars, seek bars, time labels and play buttons) in one
 * layout. setPlayerState switches between the two sets and records the mode in isFullScreen.
 * setPlayState maps player state codes to loading, lock and progress updates. setProgress copies
 * position, duration and buffering from mediaPlayerControl into both seek bars. The seek-bar
 * callbacks turn a drag back into milliseconds and seek, and setProgress keeps showing the drag
 * target until playback reaches it. isFullScreen, mShowing and mIsLocked decide what show, hide
 * and the lock toggle touch. Playback marks load once a mark URL and a positive duration both
 * exist, whichever comes first.
 */
package com.zalnotra.weplayer.videocontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.playbackmark.MarkSegment;
import com.zalnotra.playbackmark.PlaybackMarkOverlayView;
import com.zalnotra.playbackmark.RoomEventsLoader;
import com.zalnotra.weplayer.util.LogUtils;
import com.zalnotra.weplayer.util.PlayerUtils;
import com.zalnotra.weplayer.util.PreviewSpriteUtil;
import com.zalnotra.weplayer.widget.SpriteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 直播/点播控制器
 */
public class StandardVideoController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected ImageView mFullScreenButton;
    protected ConstraintLayout mBottomContainer, mBottomContainerLand;
    protected SeekBar mVideoProgress, mVideoProgressLand;
    protected TextView mTotalTime, mTotalTimeLand;
    protected TextView mCurrentTime, mCurrentTimeLand;
    protected ImageView mBackButton;
    private ImageView fullscreen_land;

    private ImageView mPlayButton, mPlayButtonland;
    protected ImageView mTopButton, mLowerButton;

    protected ConstraintLayout mTopContainer;
    protected ImageView mLockButton;
    protected TextView mTitle;
    private ProgressBar mLoadingProgress;

    /**
     * Field initializers run after the super constructor returns, so getContext() already holds
     * the context passed in. Both fade animations are loaded once and reused by every show and
     * hide.
     */
    private Animation mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.weplayer_anim_alpha_in);
    private Animation mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.weplayer_anim_alpha_out);
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress
     * returns early so the thumb under the user's finger is not moved.
     */
    private boolean mIsDragging;
    /**
     * When true, setProgress stops after filling the title, and the horizontal slide gesture does
     * not seek.
     */
    private boolean mIsLive;
    protected FloatBackground fbg_layout;

    protected ConstraintLayout clSeekPreview;
    protected SpriteImageView spriteImageView;
    protected TextView tvCurrentTime;
    protected TextView tvDurationTime;
    private PreviewSpriteUtil previewSpriteUtil;
    private boolean isLiveRoom;
    private List<String> allPreviewPictures;
    private boolean isDownloadCacheVideo, isPlayInterfaceVideo;
    private ConstraintLayout clPortrait;
    private TextView tvPortraitTitle;

    private boolean isSendMessage;
    private ImageView ivSendMessage;
    private boolean isClickBarrage;
    private boolean isClickSubtitle;
    private boolean isPlayError;

    private boolean isLiveRecord;
    /**
     * Set only by setPlayerState. It picks which of each paired widget (portrait or landscape bar)
     * the show, hide, seek and play-state code works on.
     */
    private boolean isFullScreen; //判断是否处于全屏状态
    //开始录制
    private boolean isRecording;
    private boolean isWatermark;
    private ImageView watermark;

    private boolean isFloatImage;
    /**
     * Height of fbg_layout saved on entering full screen and reused when returning to normal mode.
     * 0 means nothing was saved, so the measured height is used instead.
     */
    private int fbgLayoutHeight;

    //拖动的目标位置是否在当前播放位置之前
    private boolean isBack;
    /**
     * Source of playback marks, set through setMarkUrl.
     */
    private String markUrl;
    /**
     * Makes the mark request run at most once. It is set only after both a URL and a positive
     * duration are available.
     */
    private boolean marksLoadStarted = false;
    private RoomEventsLoader markEventsLoader;
    protected PlaybackMarkOverlayView markOverlay;
    protected PlaybackMarkOverlayView markOverlayLand;

    /**
     * Preview sprite sources that seekSlide adds to allPreviewPictures before the preview helper
     * is built.
     */
    private String[] previewPictures = new String[]{
            "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_12_1000.jpg",
            "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_1100_2000.jpg",
            "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_2100_3000.jpg",
            "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_3100_4000.jpg",
    };

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain down to this one with null attrs and style 0.
     */
    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.weplayer_layout_standard_controller;
    }


    @Override
    protected void initView() {
        super.initView();
        mFullScreenButton = mControllerView.findViewById(R.id.fullscreen);
        mBottomContainer = mControllerView.findViewById(R.id.bottom_container);
        mBottomContainerLand = mControllerView.findViewById(R.id.bottom_container_land);
        mVideoProgress = mControllerView.findViewById(R.id.seekBar);
        mVideoProgressLand = mControllerView.findViewById(R.id.seekBar_land);
        mTotalTime = mControllerView.findViewById(R.id.total_time);
        mTotalTimeLand = mControllerView.findViewById(R.id.total_time_land);
        mCurrentTime = mControllerView.findViewById(R.id.curr_time);
        mCurrentTimeLand = mControllerView.findViewById(R.id.curr_time_land);
        mBackButton = mControllerView.findViewById(R.id.back);
        fullscreen_land = mControllerView.findViewById(R.id.fullscreen_land);
        watermark = mControllerView.findViewById(R.id.watermark);
        fbg_layout = mControllerView.findViewById(R.id.fbg_layout);

        mPlayButton = mControllerView.findViewById(R.id.iv_play);
        mPlayButtonland = mControllerView.findViewById(R.id.iv_play_land);

        mTopButton = mControllerView.findViewById(R.id.iv_top_land);
        mLowerButton = mControllerView.findViewById(R.id.iv_lower_land);


        mTitle = mControllerView.findViewById(R.id.title);
        mTopContainer = mControllerView.findViewById(R.id.top_container);
        mLockButton = mControllerView.findViewById(R.id.lock);
        mLoadingProgress = mControllerView.findViewById(R.id.loading);
        ivSendMessage = mControllerView.findViewById(R.id.iv_message);
        clPortrait = mControllerView.findViewById(R.id.cl_portrait);
        tvPortraitTitle = mControllerView.findViewById(R.id.portrait_title);
        clSeekPreview = mControllerView.findViewById(R.id.cl_seek_preview);
        spriteImageView = mControllerView.findViewById(R.id.spriteImageView_speed_slide);
        tvCurrentTime = mControllerView.findViewById(R.id.tv_current_time);
        tvDurationTime = mControllerView.findViewById(R.id.tv_duration_time);
        markOverlay = mControllerView.findViewById(R.id.pbmv_mark);
        markOverlayLand = mControllerView.findViewById(R.id.pbmv_mark_land);
        // The portrait and landscape mark overlays both send clicks to jumpToMark, so a mark seeks
        // the same way in either mode.
        markOverlay.setOnMarkClickListener(new PlaybackMarkOverlayView.OnMarkClickListener() {
            @Override
            public void onMarkClick(MarkSegment segment) {
                jumpToMark(segment);
            }
        });
        markOverlayLand.setOnMarkClickListener(new PlaybackMarkOverlayView.OnMarkClickListener() {
            @Override
            public void onMarkClick(MarkSegment segment) {
                jumpToMark(segment);
            }
        });

        // Runs after every view lookup above, because initListener dereferences those fields.
        initListener();

    }


    protected void initListener() {

        //其余点击事件
        mFullScreenButton.setOnClickListener(this);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mVideoProgressLand.setOnSeekBarChangeListener(this);
        mBackButton.setOnClickListener(this);
        mLockButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mLowerButton.setOnClickListener(this);
        mTopButton.setOnClickListener(this);
        mPlayButtonland.setOnClickListener(this);
        ivSendMessage.setOnClickListener(this);
        fullscreen_land.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and lock return at once. The remaining ids go through the else-if chain, and an
        // unmatched id does nothing.
        if (id == R.id.back) {
            if (videoNextSetListener != null) {
                videoNextSetListener.onDismissVideo();
            }
            return;
        }
        if (id == R.id.lock) {
            doLockUnlock();
            return;
        }
        if (id == R.id.iv_play || id == R.id.iv_play_land) {
            doPauseResume();
        } else if (id == R.id.iv_top_land) {
            if (videoNextSetListener != null && mSpeedList.size() > 0) {
                // Steps to the previous entry of mSpeedList and wraps around. With 3 entries and
                // center 0, center becomes -1 and then 2, so the last video plays.
                center--;
                if (center < 0){
                    center = mSpeedList.size() - 1;
                }
                videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
            }
        } else if (id == R.id.iv_lower_land) {
            if (videoNextSetListener != null && mSpeedList.size() > 0) {
                // Steps to the next entry and wraps. With 3 entries and center 2, center becomes 3
                // and then 0.
                center++;
                if (center >= mSpeedList.size()){
                    center = 0;
                }
                videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
            }
        } else if (id == R.id.fullscreen_land || id == R.id.fullscreen) {
            doStartStopFullScreen();
        } else if (id == R.id.iv_message) {
            if (videoNextSetListener != null) {
                videoNextSetListener.onIntentClick();
            }
        }
    }


    @Override
    public void doPauseResume() {
        super.doPauseResume();

    }

    /**
     * 更新播放器模式
     * PLAYER_NORMAL 普通模式
     * PLAYER_FULL_SCREEN 全屏模式
     *
     * @param playerState
     */

    @Override
    public void setPlayerState(int playerState) {
        // Screen size in pixels for the current orientation. It gives the float layout its
        // portrait and landscape sizes.
        final int totalWidth = getContext().getResources().getDisplayMetrics().widthPixels; //获取屏幕宽
        final int totalHeight = getContext().getResources().getDisplayMetrics().heightPixels; //获取屏幕高
        switch (playerState) {
            case 10: // PLAYER_NORMAL
                LogUtils.v("PLAYER_NORMAL");
                // While locked, the mode change is ignored and isFullScreen keeps its old value.
                if (mIsLocked) return;
                isFullScreen = false;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                setLayoutParams(params);
                mIsGestureEnabled = false;
                mFullScreenButton.setVisibility(VISIBLE);
                mBottomContainer.setVisibility(VISIBLE);
                mBottomContainerLand.setVisibility(INVISIBLE);
                clPortrait.setVisibility(VISIBLE);
                mTopContainer.setVisibility(GONE);
                if (isFloatImage) {
                    // The width passed is the shorter screen side. On a 1080x2340 screen that is
                    // 1080 whichever way the device is turned. The height is the value saved on
                    // entering full screen, or the measured height when none was saved.
                    fbg_layout.onSizeChanged(totalWidth > totalHeight ? totalHeight : totalWidth, fbgLayoutHeight == 0 ? fbg_layout.getMeasuredHeight() : fbgLayoutHeight, 0, 0);
                    fbg_layout.startFloat();
                }
                ivSendMessage.setVisibility(GONE);
                mLockButton.setVisibility(GONE); //全屏才有锁屏按钮
                break;
            case 11: // PLAYER_FULL_SCREEN
                LogUtils.v("PLAYER_FULL_SCREEN");
                if (mIsLocked) return;
                isFullScreen = true;
                mBottomContainer.setVisibility(INVISIBLE);
                mBottomContainerLand.setVisibility(VISIBLE);
                clPortrait.setVisibility(GONE);
                mPlayButtonland.setSelected(mediaPlayerControl.isPlaying());
                mIsGestureEnabled = true;
                mFullScreenButton.setVisibility(GONE);
                ivSendMessage.setVisibility(GONE);
                if (isFloatImage) {
                    // The portrait height is saved before the layout is resized to the long side
                    // by the short side, so the normal-mode branch can restore it.
                    fbgLayoutHeight = fbg_layout.getMeasuredHeight();
                    fbg_layout.onSizeChanged(totalWidth > totalHeight ? totalWidth : totalHeight, totalWidth >= totalHeight ? totalHeight : totalWidth, 0, 0);
                    fbg_layout.startFloat();
                }
                // The lock button and top bar appear only if the controls are already showing.
                // Otherwise they stay hidden until show() runs.
                if (mShowing) {
                    mLockButton.setVisibility(VISIBLE);
                    mTopContainer.setVisibility(VISIBLE);
                } else {
                    mLockButton.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * 播放器状态发生变化，子类需要重写此方法
     *
     * @param playState
     */

    @Override
    public void setPlayState(int playState) {
        // The base class handles the state first, and the switch below then adjusts this overlay's
        // widgets.
        super.setPlayState(playState);
        switch (playState) {
            case 0: // STATE_IDLE
                LogUtils.v("STATE_IDLE");
                hide();
                // Going idle clears the lock here and in the player, so a new source never starts
                // out locked.
                mIsLocked = false;
                mLockButton.setSelected(false);
                mediaPlayerControl.setLock(false);
                mVideoProgress.setSecondaryProgress(0);
                mVideoProgressLand.setSecondaryProgress(0);
                mLoadingProgress.setVisibility(GONE);
                ivSendMessage.setVisibility(GONE);
                watermark.setVisibility(GONE);
                fbg_layout.onRelease();
                break;
            case 1: // STATE_PREPARING
                LogUtils.v("STATE_PREPARING");
                mLoadingProgress.setVisibility(VISIBLE);
                ivSendMessage.setVisibility(GONE);
                break;
            case 2: // STATE_PREPARED
                LogUtils.v("STATE_PREPARED");
                ivSendMessage.setVisibility(GONE);
                mLoadingProgress.setVisibility(GONE);
                // The player now has a duration. This retries a mark load that setMarkUrl may have
                // skipped while the duration was still 0.
                tryLoadPlaybackMarks();
                break;
            case 3: // STATE_PLAYING
                LogUtils.v("STATE_PLAYING");
                // isProgressRun keeps mShowProgress from being posted twice when PLAYING is
                // reported again, for example after each resume.
                if (!isProgressRun) {
                    isProgressRun = true;
                    post(mShowProgress);
                }
                // Only the button of the current mode is marked as playing. The other one is
                // synced from mediaPlayerControl.isPlaying() in show and hide.
                if (isFullScreen) {
                    mPlayButtonland.setSelected(true);
                } else {
                    mPlayButton.setSelected(true);
                }
                mLoadingProgress.setVisibility(GONE);
                break;
            case 4: // STATE_PAUSED
                LogUtils.v("STATE_PAUSED");
                if (isFullScreen) {
                    mPlayButtonland.setSelected(false);
                } else {
                    mPlayButton.setSelected(false);
                }
                break;
            case 6: // STATE_BUFFERING
                LogUtils.v("STATE_BUFFERING");
                mLoadingProgress.setVisibility(VISIBLE);
                break;
            case 7: // STATE_BUFFERED
                mLoadingProgress.setVisibility(GONE);
                LogUtils.v("STATE_BUFFERED");
                break;
            case 5: // STATE_PLAYBACK_COMPLETED
                LogUtils.v("STATE_PLAYBACK_COMPLETED");
                hide();
                mVideoProgress.setProgress(100);
                mVideoProgressLand.setProgress(100);
                //播放结束后当前时间显示为总时长
                mCurrentTime.setText(mTotalTime.getText().toString().replace("/", ""));
                mCurrentTimeLand.setText(mTotalTime.getText().toString().replace("/", ""));
                // Stops progress polling and clears isProgressRun, so the next PLAYING state
                // restarts it.
                removeCallbacks(mShowProgress);
                isProgressRun = false;
                ivSendMessage.setVisibility(GONE);
                mIsLocked = false;
                mediaPlayerControl.setLock(mIsLocked);
                // With a non-empty list, completion moves to the next video and wraps from the
                // last entry back to index 0.
                if (videoNextSetListener != null && mSpeedList.size() > 0){
                    center++;
                    if (center >= mSpeedList.size()){
                        center = 0;
                    }
                    videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
                }
                break;
            case -1: // STATE_ERROR
                LogUtils.v("STATE_ERROR");
                mLoadingProgress.setVisibility(GONE);
                clPortrait.setVisibility(GONE);
                mTopContainer.setVisibility(GONE);
                ivSendMessage.setVisibility(GONE);
                isPlayError = true;
                break;
        }
    }

    /**
     * Reports whether STATE_ERROR has been reported to this controller.
     */
    public boolean isPlayError() {
        return isPlayError;
    }

    /**
     * 锁定、解锁
     */
    protected void doLockUnlock() {
        // Locking calls hide() before setting mIsLocked. hide() skips hideAllViews() once locked,
        // so this order is what clears the bars. Unlocking clears mIsLocked first so show()
        // reveals the full set of views again.
        if (mIsLocked) {
            mIsLocked = false;
            mShowing = false;//需设置为false，否则hide()于show()方法无效
            mIsGestureEnabled = true;
            show();
            mLockButton.setSelected(false);
            Toast toast = Toast.makeText(getContext(), R.string.weplayer_unlocked, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            hide();
            mIsLocked = true;
            mIsGestureEnabled = false;//是否可以滑动调节进度、声音、亮度
            mLockButton.setSelected(true);
            Toast toast = Toast.makeText(getContext(), R.string.weplayer_locked, Toast.LENGTH_SHORT);
            toast.show();
        }
        // Runs after either branch, so the player always gets the new lock value.
        mediaPlayerControl.setLock(mIsLocked); //调用锁屏接口锁定屏幕
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress runnable and the auto-hide timer, so the bar is not overwritten and
        // the controls stay up during the drag.
        mIsDragging = true;
        removeCallbacks(mShowProgress);
        isProgressRun = false;
        removeCallbacks(mFadeOut);
        mediaPlayerControl.startSeek();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The thumb position is scaled by the max of the current mode's bar. For example, a
        // duration of 600000 ms, progress 250 and max 1000 seek to 150000 ms.
        int newPosition = (int) (mediaPlayerControl.getDuration() * seekBar.getProgress() / (isFullScreen ? mVideoProgressLand : mVideoProgress).getMax()); //准确定位
        mediaPlayerControl.seekTo(newPosition);
        mIsDragging = false;
        if (!isProgressRun) {
            isProgressRun = true;
            post(mShowProgress);
        }
        // Restarts the auto-hide countdown that onStartTrackingTouch cancelled.
        show();
    }

    /**
     * Pending drag target in milliseconds, with -1 meaning none. It is set while dragging and
     * cleared by setProgress once playback reaches it.
     */
    private long newPosition = -1; // 新的position

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by setProgress land here with fromUser false, so the seek preview
        // disappears as soon as normal progress resumes.
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            clSeekPreview.setVisibility(GONE);
            return;
        }
        //是否处于全屏状态所带来的影响（全屏的控制器与非全屏的控制器不一致）
        newPosition = mediaPlayerControl.getDuration() * progress / (isFullScreen ? mVideoProgressLand : mVideoProgress).getMax();
        // Records the drag direction, which setProgress needs to tell when playback has reached
        // the target.
        isBack = newPosition < mediaPlayerControl.getCurrentPosition();
        mCurrentTimeLand.setText(stringForTime((int) newPosition));
        tvCurrentTime.setText(String.format("%s", stringForTime((int) newPosition)));
    }

    /**
     * 设置滑动进度为视频截图
     *
     * @param position
     */
    private void seekSlide(int position) {
        // Clamps the position to 0..duration. Without a player the duration is 0, so every
        // position becomes 0, and -500 becomes 0 as well.
        long duration = mediaPlayerControl != null ? mediaPlayerControl.getDuration() : 0;
        if (position >= duration) {
            position = (int) duration;
        } else if (position <= 0) {
            position = 0;
        }
        tvDurationTime.setText(String.format("/ %s", stringForTime((int) duration)));
        if (allPreviewPictures == null) {
            allPreviewPictures = new ArrayList<>();
        }
        Collections.addAll(allPreviewPictures, previewPictures);
        // The helper is built once, from the list as it stands on the first call. Later calls
        // reuse it.
        if (previewSpriteUtil == null) {
            previewSpriteUtil = new PreviewSpriteUtil(allPreviewPictures);
        }
        // The preview panel appears only when the helper reports a picture URL. Otherwise it keeps
        // its current visibility.
        if (previewSpriteUtil.hasPreviewPicUrl()) {
            clSeekPreview.setVisibility(VISIBLE);
            previewSpriteUtil.showPreViewPic(getContext(), spriteImageView, position, R.drawable.player_slide_default);
        }
    }


    @Override
    public void hide() {
        // Does nothing when already hidden. The outer branch follows the player's full-screen
        // flag, and the inner ones follow the local isFullScreen.
        if (mShowing) {
            if (mediaPlayerControl.isFullScreen()) {
                mLockButton.setVisibility(GONE);
                // While locked, only the lock button goes away and the bars keep their visibility.
                if (!mIsLocked) hideAllViews();
                clPortrait.setVisibility(GONE);
                mPlayButtonland.setSelected(mediaPlayerControl.isPlaying());
                ivSendMessage.setVisibility(GONE);
            } else {
                mPlayButton.setSelected(mediaPlayerControl.isPlaying());
                mLockButton.setVisibility(GONE);
                ivSendMessage.setVisibility(GONE);
                if (isFullScreen) {
                    mBottomContainerLand.setVisibility(GONE);
                    mBottomContainerLand.startAnimation(mHideAnim);
                } else {
                    mBottomContainer.setVisibility(GONE);
                    mBottomContainer.startAnimation(mHideAnim);
                }
            }
            mShowing = false;
        }
    }

    /**
     * Fades out the top bar and the bottom bar of the current mode.
     */
    private void hideAllViews() {
        mTopContainer.setVisibility(GONE);
        mTopContainer.startAnimation(mHideAnim);
        if (isFullScreen) {
            mBottomContainerLand.setVisibility(GONE);
            mBottomContainerLand.startAnimation(mHideAnim);
        } else {
            mBottomContainer.setVisibility(GONE);
            mBottomContainer.startAnimation(mHideAnim);
        }
    }

    /**
     * This flag and isPlayInterfaceVideo are always set as a pair with opposite values, here and
     * in updatePlayUI.
     */
    public void isDownloadCacheVideo() {
        isDownloadCacheVideo = true;
        isPlayInterfaceVideo = false;
    }

    public void updatePlayUI() {
        isPlayInterfaceVideo = true;
        isDownloadCacheVideo = false;
    }

    public void hidePortrait() {
        clPortrait.setVisibility(GONE);
    }


    /**
     * Reveals the controls only if they are hidden. In every case it re-arms the auto-hide, and a
     * timeout of 0 leaves them shown until hide() is called.
     */
    private void show(int timeout) {
        if (!mShowing) {
            if (mediaPlayerControl.isFullScreen()) {
                mLockButton.setVisibility(VISIBLE);
                if (!mIsLocked) showAllViews();
                clPortrait.setVisibility(GONE);
                mPlayButtonland.setSelected(mediaPlayerControl.isPlaying());
                ivSendMessage.setVisibility(GONE);
            } else {
                mPlayButton.setSelected(mediaPlayerControl.isPlaying());
                // In a live room, portrait mode shows neither the full-screen nor the play button.
                if (isLiveRoom) {
                    mFullScreenButton.setVisibility(GONE);
                    mPlayButton.setVisibility(GONE);
                }
                ivSendMessage.setVisibility(GONE);
                mLockButton.setVisibility(GONE);
                if (isFullScreen) {
                    mBottomContainerLand.setVisibility(VISIBLE);
                    mBottomContainerLand.startAnimation(mShowAnim);
                } else {
                    mBottomContainer.setVisibility(VISIBLE);
                    mBottomContainer.startAnimation(mShowAnim);
                }
            }
            mShowing = true;
        }
        // Any pending fade-out is removed before a new one is posted, so only one is ever queued.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }

    }

    private void showAllViews() {
        if (isFullScreen) {
            mBottomContainerLand.setVisibility(VISIBLE);
            mBottomContainerLand.startAnimation(mShowAnim);
        } else {
            mBottomContainer.setVisibility(VISIBLE);
            mBottomContainer.startAnimation(mShowAnim);
        }
        mTopContainer.setVisibility(VISIBLE);
        mTopContainer.startAnimation(mShowAnim);

    }


    @Override
    public void show() {
        show(mDefaultTimeout);
    }


    /**
     * Writes the title to both the landscape and the portrait label.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
        tvPortraitTitle.setText(title);
    }

    /**
     * Tries to load at once, afresh for each URL set. If the player has no duration yet, the
     * STATE_PREPARED handler tries again.
     */
    public void setMarkUrl(String url) {
        markUrl = url;
        marksLoadStarted = false;
        tryLoadPlaybackMarks();
    }

    private void tryLoadPlaybackMarks() {
        // Skips the load when it already started, when the URL is empty or when there is no
        // player.
        if (marksLoadStarted || TextUtils.isEmpty(markUrl) || mediaPlayerControl == null) return;
        final long duration = mediaPlayerControl.getDuration();
        // Returns without setting marksLoadStarted, so a later call can still start the load.
        if (duration <= 0) return;
        // The flag is set before the request, so repeat calls made before the callback do not send
        // a second request.
        marksLoadStarted = true;
        if (markEventsLoader == null) {
            markEventsLoader = new RoomEventsLoader();
        }
        // The duration captured at request time is passed to both overlays along with the loaded
        // marks.
        markEventsLoader.load(markUrl, new RoomEventsLoader.MarkLoadCallback() {
            @Override
            public void onMarksLoaded(List<MarkSegment> marks) {
                if (markOverlay != null) {
                    markOverlay.setMarks(marks, duration);
                }
                if (markOverlayLand != null) {
                    markOverlayLand.setMarks(marks, duration);
                }
            }
        });
    }

    private void jumpToMark(MarkSegment segment) {
        if (segment == null || mediaPlayerControl == null) return;
        // Seeks to the mark's start offset in milliseconds, narrowed to int for seekTo.
        mediaPlayerControl.seekTo((int) segment.getStartOffsetMs());
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    @Override
    protected int setProgress() {
        // Returns 0 without touching any view when there is no player or the user is dragging.
        if (mediaPlayerControl == null || mIsDragging) {
            return 0;
        }
        LogUtils.v("---xb--- mMediaPlayer=" + mediaPlayerControl);
        // Fills an empty title from the player, so a title set by setTitle is kept.
        if (mTitle != null && TextUtils.isEmpty(mTitle.getText())) {
            //设置标题
            mTitle.setText(mediaPlayerControl.getTitle());
        }
        // Live streams return 0 and leave the bars and time labels unchanged.
        if (mIsLive) return 0;
        int position = (int) mediaPlayerControl.getCurrentPosition();
        int duration = (int) mediaPlayerControl.getDuration();

        //拖动之后，播放位置到达目标位置前保持显示目标位置
        if (newPosition >= 0) {
            // For example, after dragging back from 300000 to 120000 (isBack true), each poll
            // returns 120000 and leaves the bars alone while the position is still above it. The
            // first poll at or below it clears newPosition.
            boolean flag = isBack ? position > newPosition : position < newPosition;
            if (flag) {
                return (int) newPosition;
            } else {
                newPosition = -1;
            }
        }
        if (mVideoProgress != null) {
            if (duration > 0) {
                // The fraction is scaled separately for each bar's max. Position 90000 of 600000
                // gives 0.15, which is 150 on a bar with max 1000.
                double percentage = 1.0 * position / duration;
                int pos = (int) (mVideoProgress.getMax() * percentage);
                int posland = (int) (mVideoProgressLand.getMax() * percentage);
                mVideoProgress.setProgress(pos);
                mVideoProgressLand.setProgress(posland);
                LogUtils.v("---xb--- posland=" + posland + "    pos" + pos);
            } else {
                mVideoProgress.setProgress(0);
                mVideoProgressLand.setProgress(0);
            }
            // The raw buffered percentage is used as secondary progress. From 95 upward both bars
            // are filled to their max.
            int percent = mediaPlayerControl.getBufferedPercentage();
            LogUtils.v("---xb--- percent=" + percent);
            if (percent >= 95) { //解决缓冲进度不能100%问题
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
                mVideoProgressLand.setSecondaryProgress(mVideoProgressLand.getMax());

            } else {
                mVideoProgress.setSecondaryProgress(percent);
                mVideoProgressLand.setSecondaryProgress(percent);
            }
        }

        mCurrentTime.setText(stringForTime(position));
        mCurrentTimeLand.setText(stringForTime(position));
        // Both total labels share the " / mm:ss" format that the completion handler strips back to
        // the bare time.
        mTotalTime.setText(String.format(" / %s", stringForTime(duration)));
        mTotalTimeLand.setText(String.format(" / %s", stringForTime(duration)));
        LogUtils.v("---xb--- setProgress duration=" + duration + "position=" + position);

        // Returns the real position while no drag target is pending.
        return position;
    }

    @Override
    protected void slideToChangePosition(float deltaX) {
        // For live streams, clearing mNeedSeek makes the slide gesture end without a seek.
        if (mIsLive) {
            mNeedSeek = false;
        } else {
            super.slideToChangePosition(deltaX);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While locked, back is consumed: the controls are shown with a hint and nothing else
        // happens.
        if (mIsLocked) {
            show();
            Toast toast = Toast.makeText(getContext(), R.string.weplayer_lock_tip, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
        // Without a hosting Activity the base class decides. In full screen, back forces portrait,
        // leaves full screen and is consumed.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return super.onBackPressed();
        if (mediaPlayerControl.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mediaPlayerControl.stopFullScreen();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void setWatermark(int url, int position) {
        isWatermark = true;
        // Any earlier floating view is released before the new watermark is set up.
        fbg_layout.onRelease();
        watermark.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams WMParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case 1://左上角
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2://右上角
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 3://左下角
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4://右下角
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                WMParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 5: //浮动图片
                isFloatImage = true;
                watermark.setVisibility(GONE);
                fbg_layout.onRelease();
                FloatImage view = new FloatImage(0, 0, url, mCenterView.getContext());
                fbg_layout.addFloatView(view);
                // The assignments inside the call reset the layout's oldw and oldh to 0 before the
                // resize is applied.
                fbg_layout.onSizeChanged(fbg_layout.getMeasuredWidth(), fbg_layout.getMeasuredHeight(), fbg_layout.oldw = 0, fbg_layout.oldh = 0);
                fbg_layout.startFloat();
                break;
            case 6://浮动文字
                isFloatImage = true;
                watermark.setVisibility(GONE);
                fbg_layout.onRelease();
                FloatText text = new FloatText(0, 0, getResources().getString(url));
                fbg_layout.addFloatView(text);
                fbg_layout.onSizeChanged(fbg_layout.getMeasuredWidth(), fbg_layout.getMeasuredHeight(), fbg_layout.oldw = 0, fbg_layout.oldh = 0);
                fbg_layout.startFloat();
                break;
            default:
                watermark.setVisibility(GONE);
                break;
        }
        // Only the corner cases leave the watermark visible, so only they receive the layout rules
        // and the image.
        if (watermark.getVisibility() == VISIBLE) {
            watermark.setLayoutParams(WMParams);
            watermark.setImageResource(url);
        }
    }

    @Override
    public void stopAnim() {
        fbg_layout.endFloat();
        fbg_layout.onRelease();
    }

    private void showSettingDialog(boolean b) {}
}
