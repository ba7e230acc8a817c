/*
 * Hosts a full-screen web login page and turns room events into toast messages. initData registers
 * this activity with RoomClient for both join callbacks and meeting notifications, then configures
 * the WebView. On phones it also moves the web view up while the soft keyboard is shown.
 * initWebView enables JavaScript, file access and DOM storage and exposes an AndroidToJs bridge.
 * It then loads the login route, or the home route with the saved token when one exists. callBack
 * maps join result codes to messages and onKickOut maps kick reasons to messages; several other
 * callbacks are left empty.
 */
package com.velmeren.plus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talmeno.utils.SoftKeyBoardListener;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.plus.R;
import com.velmeren.plus.MyApplication;
import com.velmeren.plus.jstoandroid.AndroidToJs;
import com.velmeren.room.TKRoomManager;

public class WebViewLoginActivity extends Activity implements JoinmeetingCallBack, MeetingNotify {

    private WebView webView;

    private int REQUEST_CODED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, since a
        // feature cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_login);

        initData();
    }

    private void initData() {
        webView = findViewById(R.id.web_view_login_wv);
        // This activity is passed twice because it implements both JoinmeetingCallBack and
        // MeetingNotify, so room results and notifications arrive at the methods below.
        RoomClient.getInstance().regiestInterface(this, this);
        initWebView();
        if (!Tools.isPad(this)) {
            getInPutHight();
        }
    }


    private void getInPutHight() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The keyboard height arrives in pixels, is converted with KeyBoardUtil.px2dp, and
                // is then reduced by 50, so the web view rises a little less than the keyboard's
                // height.
                AnimationUtil.getInstance(WebViewLoginActivity.this).rolemoveUpView(webView, KeyBoardUtil.px2dp(WebViewLoginActivity.this, height) - 50);
            }

            @Override
            public void keyBoardHide(int height) {
                // Returns the web view to its original position once the keyboard closes.
                AnimationUtil.getInstance(WebViewLoginActivity.this).roleBackView(webView);

            }
        });
    }

    /**
     * 从网络上加载网页*
     */
    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);


            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Instead of deciding silently, asks the user whether to continue loading after a
            // certificate error; the dialog buttons call proceed or cancel on the handler.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler mHandler, SslError error) {
                super.onReceivedSslError(view, mHandler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewLoginActivity.this);
                builder.setMessage(getResources().getString(R.string.ssl_fail));
                builder.setPositiveButton(getResources().getString(R.string.ssl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.proceed();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.cancel();
                    }
                });
                // Handles the back key on key-up: it cancels the pending request and closes the
                // dialog, so leaving the dialog this way still answers the handler. Returning true
                // consumes the key; any other key returns false and gets default handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            mHandler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        // 长按点击事件处理
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, so the WebView's own long-press
                // handling does not run.
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);//解决图片不显示
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);

        // The bridge is added before loadUrl below, so the first page loaded can already call it.
        JsCallAndroid();//创建js调用java方法

        // The token is read from shared preferences with "" as default, and the null check also
        // covers a null return, so both empty and null select the login route.
        String token = SharePreferenceUtil.getString(this, "WANGXIAOTOKEN", "");
        if (token == null || token.isEmpty()) {
            webView.loadUrl("https://" + "campus.example" + "/office/login.html#/login");

        } else {
            webView.loadUrl("https://campus.example/office/login.html#/home?token=" + token);
        }

    }

    private void JsCallAndroid() {
        // Page scripts reach AndroidToJs through the global name JSWhitePadInterface.
        webView.addJavascriptInterface(new AndroidToJs(this), "JSWhitePadInterface");
    }

    @Override
    public void onClassBegin() {

        // A role of -1 suppresses the class-started toast; every other role shows it.
        if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
            return;
        }
        TKToast.showToast(this, getString(R.string.class_started), Toast.LENGTH_LONG);
    }

    @Override
    public void onClassDismiss() {
        TKToast.showToast(this, getString(R.string.class_closeed), Toast.LENGTH_LONG);
    }

    @Override
    public void onOpenEyeProtection(boolean isOpen) {

    }

    @Override
    public void onWarning(int code) {

    }

    @Override
    public void callBack(int nRet) {
        // Because of the nesting, codes 0, 100, 4008, 4110 and 4012 show nothing, and 101 shows
        // the checkmeeting_error_5005 text. Each code listed by name shows its matching resource;
        // for example, 9999 falls to the last branch and shows the waiting message followed by
        // "(9999)".
        if (nRet != 0) {
            if (nRet != 100) {
                if (nRet == 101) {
                    TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_5005));
                } else if (nRet != 4008) {
                    if (nRet != 4110) {
                        if (nRet == 4007) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4007));
                        } else if (nRet == 3001) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_3001));
                        } else if (nRet == 3002) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_3002));
                        } else if (nRet == 3003) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_3003));
                        } else if (nRet == 4109) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4109));
                        } else if (nRet == 4103) {
                            TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4103));
                        } else if (nRet != 4012) {
                            if (nRet == 4112) {
                                TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4112));
                            } else if (nRet == 4020) {
                                TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4020));
                            } else if (nRet == 4113) {
                                TKToast.showToast(MyApplication.getInstance(), getString(R.string.checkmeeting_error_4113));
                            } else if (nRet == -1 || nRet == 3 || nRet == 11 || nRet == 1502) {
                                TKToast.showToast(MyApplication.getInstance(), getString(R.string.WaitingForNetwork));
                            } else {
                                TKToast.showToast(MyApplication.getInstance(), getString(R.string.WaitingForNetwork) + "(" + nRet + ")");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void joinRoomComplete() {

    }

    @Override
    public void onLeftRoomComplete() {

    }

    @Override
    public void onKickOut(int reason, String fromID) {
        // For a repeat login, the "__TKServer" sender gets the generic text; any other sender is
        // named by nickname if the room still knows that user. Reasons matched by none of the four
        // branches show nothing.
        if (reason == RoomVariable.Kickout_Repeat) {
            if (fromID.equals("__TKServer")) {//TK服务器检测到重复进入
                TKToast.showToast(this, getString(R.string.kick_out_tip), Toast.LENGTH_LONG);
            } else {
                // If the sender is no longer in the room, the lookup returns null and the generic
                // kick-out text is shown instead.
                if (TKRoomManager.getInstance().getUser(fromID) != null) {
                    String nickname = TKRoomManager.getInstance().getUser(fromID).getNickName();
                    TKToast.showToast(this, getString(R.string.kick_tes_out_tip, nickname), Toast.LENGTH_LONG);
                } else {
                    TKToast.showToast(this, getString(R.string.kick_out_tip), Toast.LENGTH_LONG);
                }
            }
        } else if (reason == RoomVariable.Kickout_ChairmanKickout) {
            TKToast.showToast(this, getString(R.string.chairman_kick_out), Toast.LENGTH_LONG);
        } else if (reason == RoomVariable.Kickout_ClassFinsh) {
            TKToast.showToast(this, getString(R.string.chairman_class_finsh), Toast.LENGTH_LONG);
        } else if (reason == RoomVariable.Kickout_ClassCancel) {
            TKToast.showToast(this, getString(R.string.chairman_class_cancel), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCameraDidOpenError() {

    }

    @Override
    public void onEnterRoomFailed(int errorCode, String errorMsg) {

    }
}
