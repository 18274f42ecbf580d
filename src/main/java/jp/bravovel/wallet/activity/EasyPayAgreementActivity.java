/*
 * Shows the easy-payment terms of use. onCreate starts a GET_EASY_PAY_INFO Core request, and its
 * listener stores the EasyPayInfo, runs setText, runs setButton and then resizes the scroll panes.
 * setText chooses between the two-pane separate layout and the single layout, based on which terms
 * texts are present, and may finish at once. setButton must run after setText, because setText can
 * swap the content view and the listeners have to bind to the layout that is now showing. Agreeing
 * sends a SEND_EASY_PAY_AGREE request; a "0" reply closes the screen with result code 2, and any
 * other reply shows a failure dialog.
 */
package jp.bravovel.wallet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.CoreDataManager;
import jp.bravovel.wallet.model.SimpleString;
import jp.bravovel.wallet.model.easypay.EasyPayAgreement;
import jp.bravovel.wallet.model.easypay.EasyPayInfo;
import jp.bravovel.wallet.core.util.NetworkHelper;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.WalletToolBar;

/**
 * かんたん決済利用規約画面Activity
 */

public class EasyPayAgreementActivity extends BaseActivity {

    /**
     * Replaced with a new instance each time the error layout retries the info request.
     */
    private Core mEasyPayCore;
    private EasyPayInfo mEasyPayInfo;
    /**
     * Holds the application context, which is used for preferences and Core requests.
     */
    private Context mContext;
    // 与信利用規約表示フラグ
    private boolean mIsCreditMessage;


    public static Intent createIntent(Context context) {
        return new Intent(context, EasyPayAgreementActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_pay_agreement_separate);
        mContext = getApplicationContext();
        // Set to true on entry and cleared by agreementSendListener only after the agreement is
        // accepted.
        CoreDataManager.setIntentFlg(true);
        // Written before every info request; the retry path in setText writes the same value
        // again.
        PrefUtil.putSpValStr(mContext, "easyPayInfoType", "3");
        mEasyPayCore = new Core(mContext, null, easyPayAgreementListener, Action.GET_EASY_PAY_INFO);
        mEasyPayCore.execute();
        initToolBar();
    }

    private void initToolBar() {
        WalletToolBar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        WalletToolBarPresetComposable.INSTANCE.setActionBar(toolbar);
    }

    /**
     * ボタン制御
     */
    private void setButton() {
        // Disagree closes the screen without setting a result. finish() does not stop this lambda,
        // so the log call after it still runs.
        findViewById(R.id.not_agreebutton).setOnClickListener(
                v -> {
                    finish();
                    if (mIsCreditMessage) {
                        WalletLogger.sendGaCxaCategoryActionLog("Action",
                                "KantanAgreement_both_disagree", null);
                    } else {
                        WalletLogger.sendGaCxaCategoryActionLog("Action",
                                "KantanAgreement_agreement_disagree", null);
                    }
                }
        );
        findViewById(R.id.agreebutton).setOnClickListener(
                v -> {
                    // Uses the same request and listener as the next button. Only the analytics
                    // label depends on mIsCreditMessage.
                    new Core(getApplicationContext(), null, agreementSendListener, Action.SEND_EASY_PAY_AGREE).execute();
                    if (mIsCreditMessage) {
                        WalletLogger.sendGaCxaCategoryActionLog("Action",
                                "KantanAgreement_both_agree", null);
                    } else {
                        WalletLogger.sendGaCxaCategoryActionLog("Action",
                                "KantanAgreement_agreement_agree", null);
                    }
                }
        );
        findViewById(R.id.nextbutton).setOnClickListener(
                v -> {
                    // The next button is made visible only in the credit-only branch of setText.
                    new Core(getApplicationContext(), null, agreementSendListener, Action.SEND_EASY_PAY_AGREE).execute();
                    WalletLogger.sendGaCxaCategoryActionLog("Action",
                            "KantanAgreement_next", null);
                }
        );
    }

    /**
     * テキスト制御
     */
    private void setText() {
        // mEasyPayInfo must already be set by easyPayAgreementListener; a null agreement leads to
        // the error layout in the else branch.
        EasyPayAgreement easyPayAgreement =  (mEasyPayInfo).getAgreement();
        if (easyPayAgreement != null) {
            int acptstat = easyPayAgreement.getAcptstat();
            String crdtlmtContent = easyPayAgreement.getCrdtlmtContent();
            // acptstat が 1 かつ与信利用規約が空の場合は利用同意画面を表示しない。
            if (acptstat == 1 && TextUtils.isEmpty(crdtlmtContent)) {
                // Closes with the same result code 2 as a successful agreement, so the caller sees
                // no difference.
                setResult(2, new Intent());
                finish();
                return;
            }
            String payUseRules = easyPayAgreement.getPayUseRules();
            String payUseRulesVer = String.valueOf(easyPayAgreement.getPayUseRulesVer());
            String crdtlmtGrp = easyPayAgreement.getCrdtlmtGrp();
            int useLmtAmtSet = easyPayAgreement.getUseLimitAmtSet();


            TextView agree = findViewById(R.id.agree_body);
            Button notAgreeBtn = findViewById(R.id.not_agreebutton);
            Button agreeBtn = findViewById(R.id.agreebutton);
            // Branch order decides the layout. For example, acptstat 1 with both texts present
            // fails this test and falls to the credit-only branch. If both texts are empty and
            // acptstat is not 1, no branch runs and the separate layout from onCreate stays.
            if (!TextUtils.isEmpty(crdtlmtContent)
                    && !TextUtils.isEmpty(payUseRules)
                    && acptstat != 1) {
                // 与信利用規約・かんたん決済利用規約
                mIsCreditMessage = true;
                WalletLogger.sendGaCxaDispLog("KantanAgreement_both");
                agree.setText(crdtlmtContent);
                notAgreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setVisibility(View.VISIBLE);

                TextView agree2 = findViewById(R.id.agree_body2);
                agree2.setText(payUseRules);

                findViewById(R.id.agree_border).setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(crdtlmtContent)) {
                // 与信利用規約のみ
                mIsCreditMessage = true;
                WalletLogger.sendGaCxaDispLog("KantanAgreement_credit");
                // Swapping the layout drops the toolbar setup and the earlier view lookups, so
                // initToolBar and the findViewById calls are repeated.
                setContentView(R.layout.activity_easy_pay_agreement);
                initToolBar();
                agree = findViewById(R.id.agree_body);
                notAgreeBtn = findViewById(R.id.not_agreebutton);
                agreeBtn = findViewById(R.id.agreebutton);
                Button nextBtn = findViewById(R.id.nextbutton);
                agree.setText(crdtlmtContent);
                notAgreeBtn.setVisibility(View.GONE);
                agreeBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(payUseRules)) {
                // 決済事業者利用規約のみ
                mIsCreditMessage = false;
                WalletLogger.sendGaCxaDispLog("KantanAgreement_agreement");
                setContentView(R.layout.activity_easy_pay_agreement);
                initToolBar();
                agree = findViewById(R.id.agree_body);
                notAgreeBtn = findViewById(R.id.not_agreebutton);
                agreeBtn = findViewById(R.id.agreebutton);
                Button nextBtn = findViewById(R.id.nextbutton);
                agree.setText(payUseRules);
                notAgreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.GONE);
            }
            // These preferences are written whichever branch ran, including when no branch ran.
            PrefUtil.putSpValStr(getApplicationContext(), "easyPayAgreementVer", payUseRulesVer);
            PrefUtil.putSpValStr(getApplicationContext(), "easyPayCreditGroup", crdtlmtGrp);
            PrefUtil.putSpValInt(getApplicationContext(), "easyPayLimitAmt", useLmtAmtSet);

        } else {
            // No agreement data: hide the content and show a tappable error area instead.
            RelativeLayout layoutContent = findViewById(R.id.easy_pay_agreement_layout);
            LinearLayout layoutError = findViewById(R.id.easy_pay_agreement_error_layout);

            layoutContent.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
            layoutError.setOnClickListener(v -> {
                // Retries only when a connection exists; a tap while offline does nothing.
                if (NetworkHelper.INSTANCE.isConnected(getApplicationContext())) {
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                    PrefUtil.putSpValStr(mContext, "easyPayInfoType", "3");
                    mEasyPayCore = new Core(mContext, null, easyPayAgreementListener, Action.GET_EASY_PAY_INFO);
                    mEasyPayCore.execute();
                }
            });
        }
    }

    /**
     * Runs as the FinishedListener of the info request. After filling the views, it sizes
     * agree_scroll_layout between agree_title and agree_bar and reduces its height by the
     * navigation bar height. For example, 1200px minus 126px gives 1074px.
     */
    Core.FinishedListener easyPayAgreementListener = object -> {
        mEasyPayInfo = (EasyPayInfo)object;
        setText();
        setButton();

        LinearLayout scrollLayout = findViewById(R.id.agree_scroll_layout);
        // Null-checked because the single-pane layout that setText may switch to might not contain
        // this view.
        if (scrollLayout != null) {
            int totalheight = scrollLayout.getHeight();
            int navigationHeight = getNavBarHeight();

            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalheight - navigationHeight);
            layoutparams.addRule(RelativeLayout.ABOVE, R.id.agree_bar);
            layoutparams.addRule(RelativeLayout.BELOW, R.id.agree_title);

            int left = WalletUtil.dpToPx(this, 25.0F);
            int top = WalletUtil.dpToPx(this, 17.0F);
            int right = WalletUtil.dpToPx(this, 25.0F);
            int bottom = 0;
            layoutparams.setMargins(left, top, right, bottom);
            scrollLayout.setLayoutParams(layoutparams);

            ScrollView scroll1 = findViewById(R.id.agree_scroll);
            ScrollView scroll2 = findViewById(R.id.agree_scroll2);

            // getHeight() still reports the size from the last layout pass, because
            // setLayoutParams only requests a new one. At 1200px with a top margin of 34px, each
            // of the two panes gets 600 - 34 = 566px.
            LinearLayout.LayoutParams scrollparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollLayout.getHeight() / 2 - top);
            scroll1.setLayoutParams(scrollparam);
            scroll2.setLayoutParams(scrollparam);
        }
    };

    /**
     * Only the exact string "0" counts as success. null, empty and any other code go to the
     * failure dialog.
     */
    Core.FinishedListener agreementSendListener = object -> {
        String str = ((SimpleString)object).getStringValue();
        if ("0".equals(str)) {
            CoreDataManager.setIntentFlg(false);
            setResult(2, new Intent());
            finish();
        } else {
            showFailureAlertDialog(str);
        }
    };

    public int getNavBarHeight() {
        Resources resources = this.getResources();
        // Looks up the platform's own dimension resource; an identifier of 0 means it does not
        // exist.
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0 && checkDeviceHasNavigationBar()) {
            return resources.getDimensionPixelSize(identifier);
        } else {
            return 0;
        }
    }
    /**
     * Starts from the platform flag config_showNavigationBar, then lets the system property
     * qemu.hw.mainkeys override it: "1" forces false, "0" forces true, and any other value keeps
     * the flag. The property is read through reflection; if that fails, the exception is printed
     * and the resource value is returned.
     */
    private boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }


    /**
     * 失敗ダイアログを表示する.
     * @param errcd エラーコード
     */
    private void showFailureAlertDialog(String errcd) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null or empty code uses the generic message; otherwise the code is formatted into the
        // message.
        if(TextUtils.isEmpty(errcd)) {
            builder.setMessage(getString(R.string.message_easy_pay_agreement_error_null));
        } else {
            builder.setMessage(getString(R.string.message_easy_pay_agreement_error, errcd));
        }
        builder.setNegativeButton(getString(R.string.dialog_logout_cancel), (dialog, which) -> {
            dialog.dismiss();
            // Closing the dialog also closes the screen, so a failed send leaves no way back to
            // the terms.
            finish();
        });
        AlertDialog dialog = builder.create();
        // Only the button can close the dialog, so finish() always follows it.
        dialog.setCanceledOnTouchOutside(false);
        // Skipped when the activity is already finishing, so no dialog window is attached to a
        // closing activity.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
