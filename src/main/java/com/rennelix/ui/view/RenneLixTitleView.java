/*
 * Title bar of the live screen: the room name, a running live clock with an animated icon, and
 * buttons for the notice, audio mode, share and back. The constructors funnel into one that
 * inflates the layout into this view, wires click handling, and sets initial visibility from room,
 * plugin and playback state. The hosting screen then calls updateTime to tick the clock, and
 * onRotate to adjust end margins for the orientation. The audio button flips a local flag and,
 * through switchAudioMode, swaps each video item, and the activity's floating item, between the
 * live picture and a role avatar.
 */
package com.rennelix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.TKLiveUISDK.R;
import com.talmeno.thirdpartysource.glide.Glide;
import com.rennelix.entity.CheckRoomBean;
import com.rennelix.plusfunction.TKPluginsManager;
import com.rennelix.room.TkLiveControler;
import com.rennelix.room.TkLiveInfo;
import com.rennelix.room.TkLiveOperation;
import com.rennelix.tools.FunctionSetManage;
import com.rennelix.tools.ScreenScale;
import com.rennelix.tools.TKToast;
import com.rennelix.ui.ModelManager.RenneLixModelManager;
import com.rennelix.ui.activity.RenneLixActivity;
import com.rennelix.utils.DataUtil;
import com.rennelix.utils.TKUserUtil;

public class RenneLixTitleView extends ConstraintLayout implements View.OnClickListener {
    public TextView tvTime;
    public TextView tvTitle;
    public ImageView ivNotice;
    public ImageView ivAudio;
    public ImageView ivShare;
    public LinearLayout llTime;
    private ImageView ivBack;
    private Context mContext;
    private ConstraintLayout clParent;
    /**
     * Current audio-only state; it starts false and is flipped on each tap of the audio button.
     */
    private boolean isAudioModeOpen;//音频模式
    private ImageView ivTime;
    /**
     * Set once the clock GIF has been loaded, so that later ticks don't start Glide again.
     */
    private boolean isGif;
    private boolean isVertical;

    public RenneLixTitleView(Context context) {
        this(context, null);
    }

    public RenneLixTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initView must find the child views before initListener and initData touch
     * them.
     */
    public RenneLixTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    private void initView(){
        // Inflates with this view as the root, so the layout's children are attached directly to
        // the title bar.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tklive_title, this);
        ivBack = view.findViewById(R.id.tk_live_back);
        tvTitle = view.findViewById(R.id.tk_live_title);
        ivTime = view.findViewById(R.id.tk_live_open_live_time_iv);
        tvTime = view.findViewById(R.id.tk_live_open_live_time);
        ivNotice = view.findViewById(R.id.tk_live_notice);
        ivAudio = view.findViewById(R.id.tk_live_audio);
        ivShare = view.findViewById(R.id.tk_live_share);
        llTime = view.findViewById(R.id.tk_ll_time);
        clParent = view.findViewById(R.id.cl_parent);
    }

    private void initListener(){
        ivBack.setOnClickListener(this);
        ivNotice.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    private void initData(){
        if (RenneLixModelManager.getInstance().getLiveRoomBean()!=null && RenneLixModelManager.getInstance().getLiveRoomBean().getRoomName()!=null){
            tvTitle.setText(RenneLixModelManager.getInstance().getLiveRoomBean().getRoomName());
        }
        // The notice button is hidden when notices are switched off, when the room layout value is
        // 4, or during playback.
        if (!TkLiveControler.isShowLiveNotice() || TkLiveInfo.getInstance().getRoomlayout() == 4 || TKUserUtil.mySelf_isPlayback()) {//直播公告
            ivNotice.setVisibility(GONE);
        }
        if (TKPluginsManager.getInstance().getShareApi().isShowShareButton(mContext) && FunctionSetManage.getInstance().isOpenUmengShare()) {//分享
            ivShare.setVisibility(View.VISIBLE);
        }else {
            ivShare.setVisibility(View.GONE);
        }
        // The audio switch shows only in playback and only when the model manager allows it.
        if (TKUserUtil.mySelf_isPlayback() && RenneLixModelManager.getInstance().isShowAudioSwitch) {//音频模式
            ivAudio.setVisibility(View.VISIBLE);
        } else {
            ivAudio.setVisibility(View.GONE);
        }
        // Starts the clock display at 00:00:00 without loading the GIF.
        updateTime(true);
    }

    public void updateTime(boolean flag){
        // Passing true only resets the text and returns early. Passing false shows the elapsed
        // local time.
        if (flag){
            tvTime.setText("00:00:00");
            return;
        }
        if (!isGif){
            if (mContext instanceof Activity){
                // Returns before Glide runs when the hosting activity is finishing or destroyed.
                // In that case the time text is not updated either for that tick.
                if (((Activity)mContext).isFinishing() || ((Activity) mContext).isDestroyed()){
                    return;
                }
            }
            Glide.with(mContext).asGif().load(R.drawable.tklive_main_time).into(ivTime);
            isGif = true;
        }
        // In playback the time row stays hidden. Otherwise it is made visible on the first tick
        // after it was gone.
        if (TKUserUtil.mySelf_isPlayback()) {
            llTime.setVisibility(GONE);
        }else {
            if (llTime.getVisibility() == GONE) {
                llTime.setVisibility(VISIBLE);
            }
        }
        // Formats TkLiveOperation.localTime through DataUtil for display.
        tvTime.setText(DataUtil.formatTime(TkLiveOperation.localTime));
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (ivBack.getId() == vId){

        }else if (ivNotice.getId() == vId){//直播公告
            RenneLixModelManager.getInstance().getLiveViewInterface().showLiveNoticeDialog();
        }else if (ivAudio.getId() == vId){//音频切换
            isAudioModeOpen = !isAudioModeOpen;
            ivAudio.setImageResource(isAudioModeOpen ? R.drawable.tklive_audio_open : R.drawable.tklive_audio_playback);
            TKToast.showToast(mContext, isAudioModeOpen ? R.string.tklive_audiomode_open : R.string.tklive_audiomode_close);
            switchAudioMode(isAudioModeOpen);
        }else if (ivShare.getId() == vId){//分享
            // Casts the context to RenneLixActivity, so the share button works only when the view
            // is hosted there. Nothing happens when that activity has no share data.
            CheckRoomBean.ShareBean shareBean = ((RenneLixActivity)mContext).shareBean;
            if (((RenneLixActivity)mContext).shareBean != null) {
                TKPluginsManager.getInstance().getShareApi().onShare(getContext(), shareBean.getShare_link(), shareBean.getShare_title(), shareBean.getShare_pic(), shareBean.getShare_description(), () -> {});
            }
        }
    }

    /**
     * For each video item, hides child 1 of its group (the camera view) and shows a role avatar in
     * audio mode, and does the reverse when switching back. The background drawable changes with
     * the mode.
     */
    public void switchAudioMode(boolean isOpen) {
        for (int i = 0; i < RenneLixModelManager.getInstance().getVideoItemList().size(); i++) {
            //老师摄像头显示隐藏
            RenneLixModelManager.getInstance().getVideoItemList().get(i).rel_group.getChildAt(1).setVisibility(isOpen ? GONE : VISIBLE);
            //老师头像显示隐藏
            RenneLixModelManager.getInstance().getVideoItemList().get(i).iv_group_teacher_bg.setVisibility(isOpen ? VISIBLE : GONE);
            //播放器背景图片
            RenneLixModelManager.getInstance().getVideoItemList().get(i).iv_group_teacher_bg.setBackgroundResource(isOpen ? R.drawable.tklive_bg_corners_playback : R.drawable.tklive_bg_corners);
            // Role 0 shows the teacher avatar; every other role shows the student avatar.
            RenneLixModelManager.getInstance().getVideoItemList().get(i).iv_group_teacher_bg.setImageResource(RenneLixModelManager.getInstance().getVideoItemList().get(i).role == 0 ? R.drawable.tklive_teacher : R.drawable.tklive_student);
        }
        if (mContext != null) {
            if (mContext instanceof RenneLixActivity) {
                // The floating video item, when the activity has one, gets the same four changes
                // as the list items, so it matches them.
                if (((RenneLixActivity) mContext).floatVideoItem != null) {
                    ((RenneLixActivity) mContext).floatVideoItem.rel_group.getChildAt(1).setVisibility(isOpen ? GONE : VISIBLE);
                    ((RenneLixActivity) mContext).floatVideoItem.iv_group_teacher_bg.setVisibility(isOpen ? VISIBLE : GONE);
                    ((RenneLixActivity) mContext).floatVideoItem.iv_group_teacher_bg.setBackgroundResource(isOpen ? R.drawable.tklive_bg_corners_playback : R.drawable.tklive_bg_corners);
                    ((RenneLixActivity) mContext).floatVideoItem.iv_group_teacher_bg.setImageResource(((RenneLixActivity) mContext).floatVideoItem.role == 0 ? R.drawable.tklive_teacher : R.drawable.tklive_student);
                }
            }
        }
    }

    public void onRotate(boolean isVertical){
        ConstraintSet set = new ConstraintSet();
        set.clone(clParent);
        // In landscape the share, audio and notice buttons keep a 60 dp end margin, and in
        // portrait it is 0. Gone margins apply only when the view they are tied to is gone.
        set.setMargin(ivShare.getId(), ConstraintSet.END, ScreenScale.getdptopx(isVertical ? 0 : 60));
        set.setGoneMargin(ivAudio.getId(), ConstraintSet.END, ScreenScale.getdptopx(isVertical ? 0 : 60));
        // The notice margin is also 0 whenever the share button is visible, because share then
        // holds the end spacing.
        set.setGoneMargin(ivNotice.getId(), ConstraintSet.END, ScreenScale.getdptopx((isVertical || ivShare.getVisibility() == View.VISIBLE)  ? 0 : 60));
        set.applyTo(clParent);
    }
}
