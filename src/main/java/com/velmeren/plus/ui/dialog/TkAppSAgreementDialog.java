/*
 * Shows a consent dialog that the user must answer before the app's plugins and crash reporting
 * are started. The layout holds two panels. The first shows the agreement text with three tappable
 * document titles. The second is reached by declining; it asks again and offers to leave the app.
 * Back presses and outside touches are ignored, so the only exits are agreeing or quitting.
 * Agreeing initializes the plugin manager, crash reporting and the web view hook, then stores an
 * "agree" flag. Quitting finishes the host activity. The text and its link ranges are picked from
 * the default locale.
 */
package com.velmeren.plus.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnotra.tools.ScreenScale;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.velmeren.plus.activity.WebViewActivity;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.view.MaxHeightScrollView;
import com.velmeren.plus.util.LoginUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

/**
 * Serves as both the dialog and the click handler for its four buttons, dispatching by view id in
 * onClick.
 */
public class TkAppSAgreementDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; initView looks up every child through it, so it must be
     * assigned before initView runs.
     */
    private View view;
    /**
     * The two panels swapped by the disagree and return buttons; each of those handlers shows one
     * panel and hides the other.
     */
    private ConstraintLayout tk_service_cl1, tk_service_cl2;
    private TextView tkServiceContent2;
    private TextView tk_service_content5;
    private TextView agree, disAgree;
    private TextView tk_service_out_app;
    private TextView tk_service_to_agree;
    /**
     * Holds the locale-specific agreement text with its link and color spans, rebuilt on each
     * initData call.
     */
    private SpannableString spannableString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tk_service_agreement_dialog_fragment, container);
        // Together with the key listener below, this leaves the dialog no way to close except
        // through its buttons.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key means it neither cancels the dialog nor reaches the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 修改成false则表示能直接关闭
                    return true;
                } else {// 默认返回 false
                    return false;
                }
            }
        });
        // Runs after view is assigned because initView and initData read their children from it.
        initView();
        return view;
    }

    private void initView() {
        tk_service_cl1 = view.findViewById(R.id.tk_service_cl1);
        agree = view.findViewById(R.id.tk_service_agree);
        disAgree = view.findViewById(R.id.tk_service_disagree);
        tkServiceContent2 = view.findViewById(R.id.tk_service_content2);
        // Caps the agreement scroll area at a third of the screen height, so a height of 2400
        // gives 800; the field is static, so the value is shared by every MaxHeightScrollView in
        // the process.
        MaxHeightScrollView.mMaxHeight = getWindowHeight() / 3;


        agree.setOnClickListener(this);
        disAgree.setOnClickListener(this);

        tk_service_cl2 = view.findViewById(R.id.tk_service_cl2);
        tk_service_out_app = view.findViewById(R.id.tk_service_out_app);
        tk_service_to_agree = view.findViewById(R.id.tk_service_to_agree);
        tk_service_content5 = view.findViewById(R.id.tk_service_content5);
        tk_service_out_app.setOnClickListener(this);
        tk_service_to_agree.setOnClickListener(this);
        // initData writes to tkServiceContent2 and tk_service_content5, so it must stay after
        // their lookups.
        initData();
    }

    private int getWindowHeight() {
        return ScreenScale.getScreenHeight(getContext());
    }

    @Override
    public void onClick(View view) {
        // Agreeing runs the plugin manager in two steps, preInit with the application context and
        // later init with the activity, both with share and statistics types set to 1; crash
        // reporting is initialized between them.
        if (view.getId() == R.id.tk_service_agree) {
            TKPluginsManager.getInstance()
                    .setContext(getActivity().getApplicationContext())
                    .setPluginShareType(1)
                    .setPluginStatisticsType(1)
                    .preInit();
            CrashReport.initCrashReport(getContext(), "BUGLY_APP_ID", false);//初始化异常捕获
            TKPluginsManager.getInstance().setContext(getActivity())
                    .setPluginShareType(1)
                    .setPluginStatisticsType(1)
                    .init();
            LoginUtils.hookWebView();
            dismiss();
            // This is the only place in this dialog that writes the "agree" preference; declining
            // or quitting leaves it as it was.
            SharePreferenceUtil.putBoolean(getActivity(), "agree", true);
        } else if (view.getId() == R.id.tk_service_disagree) {
            // Declining closes nothing; it only swaps to the second panel, which can return to the
            // first through tk_service_to_agree.
            tk_service_cl1.setVisibility(View.GONE);
            tk_service_cl2.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.tk_service_out_app) {
            // Quitting closes the dialog and finishes the host activity without writing any
            // preference.
            dismiss();
            getActivity().finish();
        } else if (view.getId() == R.id.tk_service_to_agree) {
            tk_service_cl1.setVisibility(View.VISIBLE);
            tk_service_cl2.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so calling show after the activity has saved
     * its state does not throw, though the dialog may be lost if the activity is recreated.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    private void initData() {
        Locale locale = Locale.getDefault();
        // "zh_CN_#Hant" also contains "zh_CN", so this Traditional test must come before the
        // Simplified checks below; a locale such as zh_HK matches neither and gets the English
        // text.
        boolean isTraditional = locale.toString().contains("zh_TW") || locale.toString().contains("zh_CN_#Hant") ? true : false;
        if (isTraditional) {
            // Both Chinese strings place the titles at the same character positions, so they share
            // offsets. In the Simplified text, 43 to 49 covers 《用户协议》 with its brackets, 50 to 56
            // the second title and 57 to 65 the third; each end offset is exclusive.
            spannableString = new SpannableString("歡迎您使用星學苑Plus！我們非常重視您的個人信息和隱私保護，特別提示您閱讀並充分理解《用戶協議》&《隱私政策》|《兒童隱私政策》各條款。如您同意《用戶協議》及《隱私政策》|《兒童隱私政策》，請您點擊“同意”開始使用我們的產品和服務，我們將盡全力保護您的個人信息安全。");
        } else {
            if (locale.toString().contains("zh_CN")) {
                spannableString = new SpannableString("欢迎您使用星学苑Plus！我们非常重视您的个人信息和隐私保护，特别提示您阅读并充分理解《用户协议》&《隐私政策》|《儿童隐私政策》各条款。如您同意《用户协议》及《隐私政策》|《儿童隐私政策》，请您点击“同意”开始使用我们的产品和服务，我们将尽全力保护您的个人信息安全。");
            } else {
                // The English offsets 222, 243 and 264 are counted into this exact string, spacing
                // included, so any edit to the wording must move them too.
                spannableString = new SpannableString("Welcome to use Star-Study Plus! We attach great importance to the protection of your personal information and privacy and Children Privacy Policy, and we especially remind you to read and fully understand the terms of the \"User Agreement\" and \"Privacy Policy\"and  \"Children Privacy Policy \".If you agree to the \"User Agreement\" and \"Privacy Policy\" and  \"Children Privacy Policy \", please click \"Agree\" to start using our products and services, and we will do our best to protect the security of your personal information.");
            }

        }
        // Each link span starts WebViewActivity with a "type" extra chosen per document: "1" here,
        // then "2" and "4" for the later titles.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                //认为设置参数，表示参数，用于Activity之间的切换和传递数据
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling the superclass skips the default link color and
                // underline, so the visible color comes only from the ForegroundColorSpan set on
                // the same range.
                ds.setUnderlineText(false);
            }
        };
        if (isTraditional) {
            // The EXCLUSIVE_INCLUSIVE flag only decides how a span grows when text is inserted at
            // its edges; the string is never edited afterwards, so only the start and end offsets
            // matter.
            spannableString.setSpan(clickableSpan2, 43, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
            spannableString.setSpan(foregroundColorSpan, 43, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (locale.toString().contains("zh_CN")) {
                spannableString.setSpan(clickableSpan2, 43, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(foregroundColorSpan, 43, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(clickableSpan2, 222, 239, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(foregroundColorSpan, 222, 239, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        }


        // Opens the second document with type "2" over the second title's range.
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                //认为设置参数，表示参数，用于Activity之间的切换和传递数据
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        if (isTraditional) {
            spannableString.setSpan(clickableSpan3, 50, 56, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
            spannableString.setSpan(colorSpan2, 50, 56, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (locale.toString().contains("zh_CN")) {
                spannableString.setSpan(clickableSpan3, 50, 56, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(colorSpan2, 50, 56, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(clickableSpan3, 243, 259, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(colorSpan2, 243, 259, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        }


        // Opens the third document with type "4"; this dialog never sends type "3".
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                //认为设置参数，表示参数，用于Activity之间的切换和传递数据
                intent.putExtra("type", "4");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        if (isTraditional) {
            spannableString.setSpan(clickableSpan4, 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
            spannableString.setSpan(colorSpan3, 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            if (locale.toString().contains("zh_CN")) {
                spannableString.setSpan(clickableSpan4, 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(colorSpan3, 57, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(clickableSpan4, 264, 290, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tkapp_colorPrimary));
                spannableString.setSpan(colorSpan3, 264, 290, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        }


        // Setting the text after all spans are attached makes the TextView render the links and
        // colors.
        tkServiceContent2.setText(spannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        tkServiceContent2.setMovementMethod(LinkMovementMethod.getInstance());


        if (isTraditional) {
            // Text for the second panel, picked by the same locale branches as the agreement text
            // so both panels share a language.
            tk_service_content5.setText("您需要同意《用戶協議》&《隱私政策》|《兒童隱私政策》才能繼續使用我們的App哦～");
        } else {
            if (locale.toString().contains("zh_CN")) {
                tk_service_content5.setText("您需要同意《用户协议》&《隐私政策》|《儿童隐私政策》才能继续使用我们的App哦～");
            } else {
                tk_service_content5.setText("You need to agree to the \"User Agreement\" and \"Privacy Policy\" and \"Children Privacy Policy\" to continue using our App～");
            }
        }
    }
}
