/*
 * Shows one of two agreement pages in a full-screen web view, choosing the page from the intent's
 * "type" extra. onCreate removes the title bar and status bar and binds the title, web view and
 * back button. On phones with a notch it then waits for layout before pushing the title below the
 * status bar. initData picks the title text and the page key passed to WebViewUtil.onHelpWebInit,
 * and the back button finishes the activity.
 */
package com.velmeren.plus.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.viewutils.WebViewUtil;
import com.velmeren.plus.R;

public class WebViewActivity extends Activity implements View.OnClickListener {



    private TextView tv_title;
    private WebView wv;
    private ImageView iv_back;
    /**
     * Set true in onCreate when any of the four notch checks reports a notch, otherwise left
     * false; it is read only once, in onCreate.
     */
    private  boolean isHaiping;
    /**
     * Page keys handed to WebViewUtil.onHelpWebInit; initData picks one of the two from the "type"
     * extra.
     */
    private final String userAgreement = "userprotocal";
    private final String privacyProtocol = "privacyprotocal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which comes a few lines
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_view);
        tv_title = findViewById(R.id.tv_title);
        wv = findViewById(R.id.wv);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        boolean hasNotchInScreen = FullScreenTools.hasNotchInScreen(this);
        boolean hasNotchInOppo = FullScreenTools.hasNotchInOppo(this);
        boolean hasNotchInScreenAtVoio = FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean hasNotchForXiaoMi = FullScreenTools.hasNotchForXiaoMi(this);
        if (hasNotchInScreen || hasNotchInOppo || hasNotchInScreenAtVoio || hasNotchForXiaoMi) {
            isHaiping = true;
        }
        if (!Tools.isPad(this)){
            if (isHaiping) {
                // 刘海屏全屏时，标题下移状态栏高度
                findViewById(R.id.cl_content).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting to the view delays this until after the first layout pass, so
                        // the measured height is real rather than zero.
                        View contentView = findViewById(R.id.cl_content);
                        int m = contentView.getMeasuredHeight();
                        int screenHeight = ScreenScale.getScreenHeight();
                        // A margin is added only when the content reaches the full screen height,
                        // e.g. content 2340 and screen 2340 means it lies under the status bar, so
                        // the title moves down by the status bar height.
                        if (m >= screenHeight) {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
                            layoutParams.topMargin = ScreenScale.getStatusBarHeight();
                            findViewById(R.id.tv_title).setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        }

        initData();

    }

    private void initData() {
        String type = getIntent().getStringExtra("type");
        // Any other value, including a missing extra (null), falls through to the privacy page;
        // calling equals on the literal avoids a null dereference.
        if ("1".equals(type)) {
            //用户协议
            tv_title.setText(getResources().getString(R.string.user_agreement));
            WebViewUtil.onHelpWebInit(this, wv, getString(R.string.app_name), userAgreement
                    , "", "");
        } else {
            //隐私协议
            tv_title.setText(getResources().getString(R.string.privacy_protocol));
            WebViewUtil.onHelpWebInit(this, wv, getString(R.string.app_name), privacyProtocol
                    , "", "");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so finish is the only action.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
