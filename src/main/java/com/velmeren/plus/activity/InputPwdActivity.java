/*
 * Password prompt shown before entering a room. It reads a parameter map from the launching
 * intent, puts the trimmed text under "password" and passes the map to RoomClient.joinRoom.
 * onCreate registers the activity as RoomClient's notify and callback target and onDestroy clears
 * both, so join results arrive in callBack and kick-outs in onKickOut. Text changes switch the
 * join button's clickable state and background, and keyboard show/hide slides the input block
 * through AnimationUtil. A failed join shows an ErrorTipPopupWindow that dims the window until it
 * is dismissed.
 */
package com.velmeren.plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.utils.SoftKeyBoardListener;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.EditTextWithDelView;
import com.velmeren.plus.R;
import com.velmeren.plus.view.ErrorTipPopupWindow;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Map;

/**
 * 输入密码
 */
public class InputPwdActivity extends Activity implements View.OnClickListener, JoinmeetingCallBack, MeetingNotify, TextWatcher {

	private ImageView iv_back;
	private Button txt_joinmeeting;
	private TextView tv_desc;
    private EditTextWithDelView edt_pwd;
    private ImageView setting_tv;
    private RelativeLayout re_loading;
    private ImageView loadingImageView;
    private View view;
    private RelativeLayout re_main;
    private LinearLayout linearLayout;



    private String savedInstanceStateKey = "isCreatePWD";
    private boolean istrue;
    /**
     * Parameter map from the intent extra "map"; null when the extra is absent, and joinMeeting
     * only calls joinRoom when it is non-null.
     */
    private Map<String, Object> map = null;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (savedInstanceState != null) {  // 获取最后一次保存的是否创建过值
            istrue = savedInstanceState.getBoolean(savedInstanceStateKey, false);
        }
		// A launch that only brought an existing instance to the front finishes at once and
		// returns before any layout, listener or RoomClient setup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
        // The four notch checks all run, and isHaiping becomes true if any one of them is true;
        // initView reads it.
        boolean hasNotchInScreen = FullScreenTools.hasNotchInScreen(this);
        boolean hasNotchInOppo= FullScreenTools.hasNotchInOppo(this);
        boolean hasNotchInScreenAtVoio= FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean hasNotchForXiaoMi=FullScreenTools.hasNotchForXiaoMi(this);
        if (hasNotchInScreen||hasNotchInOppo||hasNotchInScreenAtVoio||hasNotchForXiaoMi ){
        isHaiping = true;
        }
        if (Tools.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_input_pwd, null, false);
        setContentView(view);
		// initView must run before getInPutHeight, whose keyboard listener animates the
		// linearLayout bound there; the RoomClient hooks are set last.
		initView();
		initData();
        getInPutHeight();
        RoomClient.getInstance().setNotify(this);
        RoomClient.getInstance().setCallBack(this);
	}

    private void initData() {
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");
    }

    /**
     * Slides linearLayout up when the soft keyboard appears and back down when it hides; the
     * reported keyboard height is not used.
     */
    private void getInPutHeight() {

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                AnimationUtil.getInstance(InputPwdActivity.this).rolemoveUpView(linearLayout);

            }

            @Override
            public void keyBoardHide(int height) {
                AnimationUtil.getInstance(InputPwdActivity.this).roleBackView(linearLayout);
            }
        });

    }

    private boolean isHaiping;

    private void initView() {
        if (!Tools.isPad(this) && isHaiping) {
            findViewById(R.id.re_main).post(new Runnable() {
                @Override
                public void run() {
                    // After layout, when the root fills the screen, the back button's existing top
                    // margin is increased by the status bar height, not replaced, so any margin
                    // from the layout file is kept. The check is posted because getMeasuredHeight
                    // is 0 before the first layout.
                    if (findViewById(R.id.re_main).getMeasuredHeight() >= ScreenScale.getScreenHeight()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.iv_back).getLayoutParams();
                        layoutParams.topMargin += ScreenScale.getStatusBarHeight();
                        findViewById(R.id.iv_back).setLayoutParams(layoutParams);
                    }
                }
            });
        }
		iv_back = findViewById(R.id.iv_back);
        edt_pwd= findViewById(R.id.edt_pwd);
		tv_desc = findViewById(R.id.tv_desc);
        linearLayout=findViewById(R.id.linearLayout);
		txt_joinmeeting = findViewById(R.id.txt_joinmeeting);
        setting_tv = findViewById(R.id.setting_tv);
        re_loading = findViewById(R.id.loading_gif);
        loadingImageView = re_loading.findViewById(R.id.loadingImageView);
        re_main = findViewById(R.id.re_main);

        re_main.setOnClickListener(this);
		txt_joinmeeting.setOnClickListener(this);
		iv_back.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
        edt_pwd.addTextChangedListener(this);
        // The button starts unclickable; onTextChanged makes it clickable once the field holds at
        // least one character.
        txt_joinmeeting.setClickable(false);
        // Swaps the field background between the selected and plain rounded drawables as focus
        // comes and goes.
        edt_pwd.setOnFocusListener(new EditTextWithDelView.OnFocusListener() {
            @Override
            public void onFocus(boolean isView) {
                if (isView){
                    edt_pwd.setBackgroundResource(R.drawable.tk_rounded_edittext_selected);
                }else {
                    edt_pwd.setBackgroundResource(R.drawable.tk_rounded_edittext);
                }
            }
        });
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.txt_joinmeeting:
			joinMeeting();
			break;
		case R.id.iv_back:
			finish();
			break;
        case R.id.setting_tv:
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case R.id.re_main:
            KeyBoardUtil.hideInputMethod(this);
            break;
		default:
			break;
		}
	}

    /**
     * Shows the themed loading overlay and disables the field before joining; callBack hides the
     * overlay and re-enables the field whatever the result code. The password is trimmed, so "
     * abc " is sent as "abc", and it is written into the shared map in place.
     */
    private void joinMeeting() {
        SkinTool.getmInstance().setLoadingSkin(this, loadingImageView);
        re_loading.setVisibility(View.VISIBLE);
        edt_pwd.setEnabled(false);

        if (map != null) {
            map.put("password", edt_pwd.getText().toString().trim());
            RoomClient.getInstance().joinRoom(this, map);
            KeyBoardUtil.hideKeyBoard(InputPwdActivity.this, edt_pwd);
        }
    }

    /**
     * true means the field is empty: the hint shows and the button is made unclickable with the
     * muted background. false hides the hint (INVISIBLE, so it still takes up space) and restores
     * the clickable button.
     */
    private void showStatue(boolean istrue) {
        if (istrue) {
            tv_desc.setVisibility(View.VISIBLE);
            txt_joinmeeting.setClickable(false);
            txt_joinmeeting.setBackground(getResources().getDrawable(R.drawable.bg_88aefd_24));
        } else {
            tv_desc.setVisibility(View.INVISIBLE);
            txt_joinmeeting.setClickable(true);
            txt_joinmeeting.setBackground(getResources().getDrawable(R.drawable.tk_btn_join_room_click));
        }
    }

	/**
	 * 进入房间result回调
	 *
	 * @param nRet
	 */
	@Override
	public void callBack(final int nRet) {
        // Code 0 closes the prompt and 41 shows nothing. Each explicitly listed code picks its own
        // string resource for the popup, while 4008 and 4012 share a short toast instead. The
        // network group shows the waiting-for-network text, and any other code is formatted into
        // please_contact_customer; for example, 9999 appears in that message.
        if (re_loading!=null){
            re_loading.setVisibility(View.GONE);
        }
        edt_pwd.setEnabled(true);
		if (nRet == 0) {
			finish();
		} else if (nRet == 41) {
			// 此返回码不提示
		} else if (nRet == 63) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_63));
		} else if (nRet == 101) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_5005));
		} else if (nRet == 4007) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4007));
		} else if (nRet == 3001) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_3001));
		} else if (nRet == 3002) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_3002));
		} else if (nRet == 3003) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_3003));
		} else if (nRet == 3004) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_3004));
		} else if (nRet == 4109) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4109));
		} else if (nRet == 4103) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4103));
		} else if (nRet == 4111) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4111));
		} else if (nRet == 4112) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4112));
		} else if (nRet == 4020) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4020));
		} else if (nRet == 4113) {
			errorTipDialog(InputPwdActivity.this, getString(R.string.checkmeeting_error_4113));
		} else if (nRet == 4008 || nRet == 4012) {
			TKToast.showToast(getApplicationContext(), R.string.checkmeeting_error_4008, Toast.LENGTH_SHORT);
		} else if (nRet == -1 || nRet == 3 || nRet == 11 || nRet == 1502 || nRet == 801 || nRet == 802) {
			//网络连接失败
			errorTipDialog(InputPwdActivity.this, getString(R.string.WaitingForNetwork));
		} else {
            errorTipDialog(InputPwdActivity.this, getString(R.string.please_contact_customer,nRet));
		}
	}

	@Override
	protected void onDestroy() {
		// The hooks are cleared before super.onDestroy so RoomClient stops calling into this
		// activity once it is destroyed.
		RoomClient.getInstance().setNotify(null);
		RoomClient.getInstance().setCallBack(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key starts a join and the event still goes on to the default handling.
		if (KeyEvent.KEYCODE_CALL == keyCode) {
			joinMeeting();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The first key down starts the join, as a tap on the button would: not its repeats or
		// release, and not while the button is off.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0 && txt_joinmeeting.isClickable()) {
			joinMeeting();
		}

		// Back finishes the activity here and the event is still passed on to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.dispatchKeyEvent(event);

	}

	// 被挤掉线 回调
	@Override
	public void onKickOut(int res, String fromID) {
		// For a repeat login, the toast names the user when TKRoomManager knows fromID, and the
		// session's teacher is then cleared; otherwise a generic kick-out toast is shown. The
		// other three listed reasons each show one long toast, and any unlisted reason does
		// nothing.
		if (res == RoomVariable.Kickout_Repeat) {
			if (TKRoomManager.getInstance().getUser(fromID) != null) {
				RoomUser user = TKRoomManager.getInstance().getUser(fromID);
				TKToast.showToast(getApplicationContext(),
						getString(R.string.kick_tes_out_tip, user.getNickName()),
						Toast.LENGTH_LONG);
				RoomSession.getInstance().setTeacherNew(null);
			} else {
				TKToast.showToast(getApplicationContext(), getString(R.string.kick_out_tip),
						Toast.LENGTH_LONG);
			}
		} else if (res == RoomVariable.Kickout_ChairmanKickout) {
			TKToast.showToast(getApplicationContext(),
					getString(R.string.chairman_kick_out),
					Toast.LENGTH_LONG);
		} else if (res == RoomVariable.Kickout_ClassFinsh) {
			TKToast.showToast(getApplicationContext(),
					getString(R.string.chairman_class_finsh),
					Toast.LENGTH_LONG);
		} else if (res == RoomVariable.Kickout_ClassCancel) {
			//会议取消
			TKToast.showToast(getApplicationContext(),
					getString(R.string.chairman_class_cancel),
					Toast.LENGTH_LONG);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length counts spaces, so "   " makes the button clickable, although joinMeeting will
        // send it trimmed to an empty password.
        if (s.length() > 0) {
            showStatue(false);
        } else {
            showStatue(true);
        }
	}

	// 课程准备上课 回调
	@Override
	public void onClassBegin() {

	}

	@Override
	public void onWarning(int arg) {

	}

	// 开启护眼模式 回调
	@Override
	public void onOpenEyeProtection(boolean Open) {

	}

	// 加入会议失败回调
	@Override
	public void onEnterRoomFailed(int code, String msg) {
	}

	/**
	 * 离开房间结果回调
	 */
	@Override
	public void onLeftRoomComplete() {
	}

	@Override
	public void onCameraDidOpenError() {

	}

	@Override
	public void onClassDismiss() {
	}

	@Override
	public void joinRoomComplete() {

	}
    private ErrorTipPopupWindow errorTipPopupWindow;
    /**
     * Set true in onResume and never cleared in this class, so errorTipDialog shows nothing before
     * the first onResume.
     */
    private boolean isShowPop;
    @Override
    protected void onResume() {
        super.onResume();
        isShowPop=true;
        // Puts the input block back in its resting position on each resume, so it is not left
        // raised if the keyboard was up when the activity left the foreground.
        if (linearLayout != null){
            AnimationUtil.getInstance(this).roleBackView(linearLayout);
        }
    }
    /**
     * Returns without showing when the activity is finishing or destroyed, before the first
     * resume, or while an earlier popup is still showing; an error that arrives in that last case
     * is dropped, not queued.
     */
    public void errorTipDialog(final Activity activity, String errorTip) {
        if (activity.isFinishing()||activity.isDestroyed()||getWindow()==null){
            return;
        }
        boolean canShow=activity != null && isShowPop && !activity.isFinishing() && !activity.isDestroyed();
        if (!canShow){
            return;
        }
        if (errorTipPopupWindow != null && errorTipPopupWindow.isShowing())
            return;
        errorTipPopupWindow = new ErrorTipPopupWindow(activity, errorTip);
        errorTipPopupWindow.showAtScreenBottom(findViewById(R.id.re_main));
        final Window window = activity.getWindow();

        WindowManager.LayoutParams params =
                window.getAttributes();
        // Window alpha drops to 0.4 while the popup is up, and the dismiss listener restores 1.0
        // on the same window object.
        params.alpha = 0.4f;
        window.setAttributes(params);
        errorTipPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params =
                        window.getAttributes();
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });
    }
}
