/*
 * Shows one usage entry for new input or editing and sends it as a Core request. onCreate reads
 * the optional seqNo extra. With none, the screen is a new manual entry. Otherwise the entry is
 * loaded from the local database and its card type picks an edit mode in mInputType, which the
 * layout methods, toolbar and save button check to show, hide or lock each section. Each section
 * writes its current value to preferences under keys starting with detailsInput, and later edits
 * overwrite those keys: the date picker, the category and business pickers, the payment spinner
 * and the amount and shop-name fields. Save and delete show a progress view and start the Core
 * request; its listener stops the progress view and shows a dialog with the result code, and on
 * code 0 also returns an update result and finishes.
 */
package jp.bravovel.wallet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.adapter.KeyValuePair;
import jp.bravovel.wallet.adapter.KeyValuePairAdapter;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.constants.WebRequestConst;
import jp.bravovel.wallet.core.extension.TextViewKt;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BusinessCategoryDao;
import jp.bravovel.wallet.db.dao.CategoryDao;
import jp.bravovel.wallet.db.dao.PaymentMethodDao;
import jp.bravovel.wallet.db.dao.UsageDetailsDao;
import jp.bravovel.wallet.enums.CreditMemberType;
import jp.bravovel.wallet.enums.FontType;
import jp.bravovel.wallet.fragment.DatePickerDialogFragment;
import jp.bravovel.wallet.model.BusinessCategory;
import jp.bravovel.wallet.model.Category;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.PaymentMethod;
import jp.bravovel.wallet.model.UsageDetail;
import jp.bravovel.wallet.model.UsageDetailsInputInfo;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.bravovel.wallet.util.WalletToolBarPresetComposable;
import jp.bravovel.wallet.util.WalletUtil;
import jp.bravovel.wallet.view.DetectableKeyboardEventLayout;
import jp.bravovel.wallet.view.WalletToolBar;

/**
 * Implements OnDateSetListener so onDateSet can write a picked date back into the date row and
 * into preferences.
 */
public class UsageDetailsInputActivity extends BaseFragmentActivity implements DatePickerDialog.OnDateSetListener {

    // クーポン適用区分
    private static final int COUPON_APPLY_TYPE_NO = 1;
    /**
     * Coupon apply type for which setCouponInfo shows the error message instead of the discount;
     * types 1 (COUPON_APPLY_TYPE_NO) and -1 hide the coupon section entirely.
     */
    private static final int COUPON_APPLY_TYPE_ERROR = 3;

    /**
     * Same object as this activity, kept so lambdas and inner listeners can reach a Context; it is
     * assigned first in onCreate, before any preference write.
     */
    private Context mContext;
    /**
     * Loading view shown in place of the form while a request runs. stopProgressBar sets it to
     * null and startProgressBar looks it up again, so a stop without a preceding start does
     * nothing.
     */
    private View mProgressBar;
    /**
     * Form content and bottom button bar, hidden together while the progress view is up and shown
     * again by stopProgressBar; the keyboard listener also hides and shows the bottom bar on its
     * own.
     */
    private ScrollView mScrollView;
    private LinearLayout mBottomLayout;

    /**
     * Holds the Core started by sendSwallow; it is replaced on each save or delete and cleared in
     * onDestroy.
     */
    private Core mSendInputCore;
    /**
     * Holds whichever alert was built last: both the delete confirmation and the failure dialog
     * are stored here, so onDestroy dismisses the latest one if it is still on screen.
     */
    private AlertDialog mDeleteAlertDialog;

    /**
     * Mode chosen once in onCreate from the entry's card type; the layout methods, the toolbar and
     * the save button's analytics all branch on it.
     */
    private InputType mInputType;
    /**
     * Member type from the familyType extra, read with 1 as the default when the extra is missing;
     * FAMILY_MEMBER locks the payment-change row, and only BOOK_MEMBER_EXIST_FAMILY keeps the
     * user-type row visible.
     */
    private CreditMemberType mFamilyType;

    /**
     * Year and month the summary starts from, read as four year digits followed by the month; the
     * date row's click parses it to open the picker at that month.
     */
    private String mUsedStartYearMonth;
    /**
     * Maximum number of characters shown for category and business names before they are cut and
     * given an ellipsis; computed from the screen width in onCreate.
     */
    private int mMaxTextLength;

    /**
     * True between a keyboard-shown event and the next keyboard-hidden event; onKeyboardHidden
     * ignores a hide that arrives without a prior show, so the bottom bar and amount handling run
     * once per show.
     */
    boolean mKeyBoardShowing;

    /**
     * 入力種別 列挙型　Enum
     */
    enum InputType {
        /* 新規入力 */
        NEW_INPUT,
        /* 編集（プリペイド） */
        EDIT_PREPAID,
        /* 編集（QR） */
        EDIT_QR,
        /* 編集（カード） */
        EDIT_CREDIT,
        /* 編集（手動入力） */
        EDIT_INPUT,
        /* 編集（スマート簡単支払い） */
        EDIT_EASY
    }

    /**
     * Receives the outcome of the Core started by sendSwallow. A null parameter is treated as a
     * failure and shown as code 0; otherwise the parameter is cast to UsageDetailsInputInfo, so
     * the Core must pass that type.
     */
    private Core.FinishedListener mUsageDetailsInputListener = (param) -> {
        if (param == null) {
            stopProgressBar();
            showFailureAlertDialog(0);
            return;
        }
        UsageDetailsInputInfo inputInfo = (UsageDetailsInputInfo) param;
        int resultCode = inputInfo.getResultCode();

        LogUtil.d("input : result code : " + resultCode);
        // Result 0 sets RESULT_OK with the update extra and calls finish before the dialog step
        // below.
        if (resultCode == 0) {
            // 登録削除成功時には、UsageFragmentに画面遷移する。
            moveUsageFragment();
        }

        // Result 200 is shown in the dialog as code 0, and any other code is shown as it is. Both
        // branches stop the progress view first so the form is restored behind the dialog.
        if (resultCode == 200) {
            stopProgressBar();
            showFailureAlertDialog(Integer.parseInt("0"));
        } else {
            stopProgressBar();
            showFailureAlertDialog(resultCode);
        }
    };

    /**
     * Bound to the toolbar's delete button by updateToolBar, which does so only in EDIT_INPUT
     * mode.
     */
    private WalletToolBar.OnDeleteButtonClickListener mDeleteListener = this::showDeleteAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // familyType and usedStartYearMonth come from the launching intent; seqNo below decides
        // between new and edit mode.
        Intent intent = getIntent();
        // ファミリータイプ
        mFamilyType = CreditMemberType.Companion.valueOf(intent.getIntExtra("familyType", 1));
        // 利用集計開始年月
        mUsedStartYearMonth = intent.getStringExtra("usedStartYearMonth");

        String seqNo = getIntent().getStringExtra("seqNo");

        // Records the entry's sequence number under detailsInputSeqNo, next to the other
        // detailsInput values this screen writes.
        PrefUtil.putSpValStr(mContext, "detailsInputSeqNo", seqNo);

        LogUtil.d("input seqNo = " + seqNo);

        // レイアウトセット
        setContentView(R.layout.activity_usage_details_input);

        // アクションバー設定
        initToolBar();

        //Progressbar
        mProgressBar = findViewById(R.id.progressBar);
        mScrollView = findViewById(R.id.usage_details_input_scroll);
        mBottomLayout = findViewById(R.id.usage_details_input_bottom);

        // 明細連携
        UsageDetail usageDetail = null;
        // An empty or missing seqNo means a new manual entry: the card type and request type are
        // stored as manual and add, and no entry is loaded, so the layout methods receive null.
        if (TextUtils.isEmpty(seqNo)) {
            // 新規入力処理
            mInputType = InputType.NEW_INPUT;
            PrefUtil.putSpValStr(mContext, "detailsInputCardType", getString(R.string.usage_details_input_card_type_manual));
            PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_add));
            // GAログ送信処理
            WalletLogger.sendGaCxaDispLog("UsageDetail_New");
        } else {
            //　編集入力処理
            DbManager dbManager = new DbManager(mContext);
            UsageDetailsDao usageDetailsDao = new UsageDetailsDao(dbManager);
            // In edit mode the entry must exist in the database, because getCardType is called on
            // the result without a null check.
            usageDetail = usageDetailsDao.getUsageDetail(seqNo);
            String cardType = usageDetail.getCardType();
            // The card type string is compared with string resources. Prepaid, QR, credit and easy
            // map to their own modes, and any other value, including null, is treated as a
            // manual-entry edit. Every edit branch stores the edit request type.
            if (getString(R.string.usage_details_input_card_type_prepaid).equals(cardType)) {
                mInputType = InputType.EDIT_PREPAID;
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardType"
                        , getString(R.string.usage_details_input_card_type_prepaid)
                );
                PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_edit));

            } else if (getString(R.string.usage_details_input_card_type_qr).equals(cardType)) {
                mInputType = InputType.EDIT_QR;
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardType"
                        , getString(R.string.usage_details_input_card_type_qr)
                );
                PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_edit));

            } else if (getString(R.string.usage_details_input_card_type_credit).equals(cardType)) {
                mInputType = InputType.EDIT_CREDIT;
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardType"
                        , getString(R.string.usage_details_input_card_type_credit)
                );
                PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_edit));

            } else if (getString(R.string.usage_details_input_card_type_easy).equals(cardType)) {
                mInputType = InputType.EDIT_EASY;
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardType"
                        , getString(R.string.usage_details_input_card_type_easy)
                );
                PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_edit));

            } else {
                mInputType = InputType.EDIT_INPUT;
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardType"
                        , getString(R.string.usage_details_input_card_type_manual)
                );
                PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_edit));
            }

            // GAログ送信処理
            WalletLogger.sendGaCxaDispLog("UsageDetail_Edit");
        }

        // The display width in pixels decides mMaxTextLength. With a 1080-pixel width and the two
        // dp values converting to 300 and 42 pixels, (1080 - 300) / 42 = 18 by integer division,
        // so names longer than 18 characters are cut.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mMaxTextLength = (metrics.widthPixels - WalletUtil.dpToPx(this, 100.0F)) / WalletUtil.dpToPx(this, 14.0F);

        // The layout is built only after mInputType and mMaxTextLength are set, since the section
        // methods read both.
        setInputDetailsLayout(usageDetail);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it is not left attached to the destroyed window;
        // the view and Core references are then dropped.
        if (mDeleteAlertDialog != null && mDeleteAlertDialog.isShowing()) {
            mDeleteAlertDialog.dismiss();
        }

        mSendInputCore = null;
        mDeleteAlertDialog = null;
        mScrollView = null;
        mBottomLayout = null;
        mProgressBar = null;
    }

    /**
     * ソフトキーボードを隠す
     *
     * @param v キーボードが現れるEditText
     * @return 表示を隠すことに成功したときtrue
     */
    public static boolean hideKeyboard(View v) {

        // Uses the view's window token, so the view should be attached to a window; a view without
        // a context returns false without reaching the input method manager.
        Context context = v.getContext();
        if (context == null) return false;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 画面レイアウトを生成する。
     */
    private void setInputDetailsLayout(UsageDetail usageDetail) {

        // Order matters here: updateToolBar reads mInputType, and controlSaveButtonActive runs
        // after setAmount and setContentsEditText have filled the amount and shop-name fields it
        // checks.
        updateToolBar();
        // キーボードの監視リスナー設定
        setKeyboardListener();
        // 支払方法の変更の設定
        setChangePayment(usageDetail);
        // 日付設定
        setDate(usageDetail);
        // 金額設定
        setAmount(usageDetail);
        // ご利用先の設定
        setContentsEditText(usageDetail);
        // プリペイド引出先電話番号設定
        setPrepaidPayoutText(usageDetail);
        // メッセージ設定
        setMessageText(usageDetail);
        // 種別設定
        setType(usageDetail);
        // クーポン情報設定
        setCouponInfo(usageDetail);
        // 分類設定
        setCategory(usageDetail);
        // 支払い方法設定
        setPaymentMethod(usageDetail);
        // 業種設定
        setBusinessCategory(usageDetail);
        // 利用明細情報設定
        setUsageDetailData(usageDetail);
        // 登録ボタンの設定
        setButton();
        // 保存ボタンの表示制御（金額・ご利用先が空白の場合は、非活性）
        controlSaveButtonActive();

        // An entry whose fields and category are both locked gets a disabled save button. This
        // runs after controlSaveButtonActive, which would otherwise enable the button whenever the
        // shop name is filled.
        if (usageDetail != null) {
            String editableFlg = usageDetail.getEditableFlg();
            int categoryEditableFlg = usageDetail.getCategoryEditableFlg();
            if ("0".equals(editableFlg) && categoryEditableFlg == 0) {
                Button saveButton = findViewById(R.id.usage_details_input_save_button);
                saveButton.setEnabled(false);
            }
        }
    }

    /**
     * 家計簿明細更新要求
     */
    public void sendSwallow() {
        // The Core is given only the context, the listener and the action, with no data argument;
        // the screen's inputs are kept in preferences under the detailsInput keys.
        mSendInputCore = new Core(
                mContext
                , null
                , mUsageDetailsInputListener
                , Action.SEND_USAGE_DETAILS_INPUT
        );
        // Starts the request; the outcome arrives through mUsageDetailsInputListener.
        mSendInputCore.execute();
    }

    /**
     * キーボード表示レイアウトの動きを設定
     */
    private void setKeyboardListener() {
        // Resize mode makes the window shrink for the soft keyboard instead of panning over the
        // content.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DetectableKeyboardEventLayout keyboardEventLayout = findViewById(R.id.usage_details_main_layout);
        keyboardEventLayout.setKeyboardListener(new DetectableKeyboardEventLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                LogUtil.d("keyboard shown");
                // Marks the keyboard as shown so that the next hide event is handled.
                mKeyBoardShowing = true;

                // キーボード表示中は下部のボタン領域を消す
                LinearLayout usageDetailInputBottom = findViewById(R.id.usage_details_input_bottom);
                usageDetailInputBottom.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                LogUtil.d("keyboard Hidden");
                // A hide without a preceding show is ignored, so the bottom bar and amount
                // handling are not repeated.
                if (!mKeyBoardShowing) {
                    return;
                }
                mKeyBoardShowing = false;

                // 下部のボタン領域を表示
                LinearLayout usageDetailInputBottom = findViewById(R.id.usage_details_input_bottom);
                usageDetailInputBottom.setVisibility(View.VISIBLE);

                // 編集後の金額を通貨表示に整形する
                EditText editText = findViewById(R.id.usage_details_amount);
                // カンマと「円」を含めた14文字分のフィルターを設定する。
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                // focusを外さないとsetText()が効かないケースがある
                editText.clearFocus();
                // The amount is reformatted only when it lacks 円, meaning it is still in
                // plain-digit editing form. Example: 12000 becomes 12,000円 on screen in a locale
                // that groups with commas, while 12000 is stored; empty text shows 0円 and stores
                // the empty string.
                String editedAmount = editText.getText().toString();
                if (!editedAmount.contains("円")) {
                    if (!TextUtils.isEmpty(editedAmount)) {
                        String displayAmount = toCurrency(editedAmount);
                        editText.setText(displayAmount);
                    } else {
                        editText.setText("0" + "円");
                    }
                    //金額の保存時は、「円」を外したもの（数字のみ）を保存する。
                    PrefUtil.putSpValStr(mContext, "detailsInputCardUsageAmount", editedAmount);
                }

                //フォーカスが外れた時に、保存ボタン制御のチェックをする
                EditText contentsEditText = findViewById(R.id.usage_details_contents_text_view);
                // The shop name is stored as typed, blank or not, and the save button is rechecked
                // against the new amount and name.
                String shopName = contentsEditText.getText().toString();
                PrefUtil.putSpValStr(mContext, "detailsInputEditCpShopName", shopName);
                controlSaveButtonActive();
            }
        });
    }

    /**
     * 決済方法の変更
     */
    private void setChangePayment(UsageDetail usageDetail) {
        TextView changePaymentTitle = findViewById(R.id.usage_details_change_payment_title);
        RelativeLayout changePaymentLayout = findViewById(R.id.usage_details_change_payment_layout);
        ImageView changePaymentArrow = findViewById(R.id.usage_details_change_payment_arrow);
        ImageView paymentIcon = findViewById(R.id.usage_details_payment_icon);

        // Only the credit edit mode shows the payment-change row. That mode is set only after an
        // entry is loaded in onCreate, so usageDetail is not null here.
        if (mInputType == InputType.EDIT_CREDIT) {
            String paymentKbn = usageDetail.getPaymentKbn();
            String revPayments = usageDetail.getRevPayments();
            String insPayments = usageDetail.getInsPayments();

            String payments;
            // The rev and ins flags are the string 1 when that change is offered. Both flags give
            // the combined label and one flag gives its own label; with neither, the row is
            // disabled, its arrow and icon are hidden and the message is empty.
            if ("1".equals(revPayments) && "1".equals(insPayments)) {
                //リボ・分割
                payments = getResources().getString(R.string.usage_details_change_payment_both);

            } else if ("1".equals(revPayments)) {
                // リボのみ
                payments = getResources().getString(R.string.usage_details_change_payment_rev);

            } else if ("1".equals(insPayments)) {
                //分割のみ
                payments = getResources().getString(R.string.usage_details_change_payment_ins);

            } else {
                // 変更不可
                changePaymentLayout.setEnabled(false);
                changePaymentArrow.setVisibility(View.INVISIBLE);
                paymentIcon.setVisibility(View.INVISIBLE);

                payments = "";
            }
            TextView paymentsTextView = findViewById(R.id.usage_details_payment);
            TextView changePaymentTextView = findViewById(R.id.usage_details_payment_message);
            // The row shows the entry's payment kind and, next to it, which changes are offered.
            paymentsTextView.setText(paymentKbn);
            changePaymentTextView.setText(payments);
            TextViewKt.typeface(paymentsTextView, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(changePaymentTextView, FontType.SHIN_GOTHIC);

            // Tapping opens the dialog with the same two flags, so it shows only the buttons for
            // the offered changes; commitAllowingStateLoss lets the dialog be added even after the
            // activity state has been saved.
            changePaymentLayout.setOnClickListener(view -> {

                //DF作成
                ChangePaymentDialogFragment changePaymentDialogFragment = new ChangePaymentDialogFragment();
                changePaymentDialogFragment.setChangePaymentDialog(this, revPayments, insPayments);

                //DF表示
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(changePaymentDialogFragment, "changePayment")
                        .commitAllowingStateLoss();
            });

            // ファミリタイプがご家族の場合は変更を許可しない
            if (mFamilyType == CreditMemberType.FAMILY_MEMBER) {
                // Family members see the row but cannot open it, whatever the flags say.
                changePaymentLayout.setEnabled(false);
                changePaymentArrow.setVisibility(View.INVISIBLE);
                paymentIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Every other mode hides the title and the row entirely.
            changePaymentTitle.setVisibility(View.GONE);
            changePaymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * DialogFragment・支払方法の変更
     */
    public static class ChangePaymentDialogFragment extends DialogFragment {
        /**
         * Activity that receives the web-page start. setChangePaymentDialog must be called before
         * the fragment is shown, since onCreateDialog reads these fields.
         */
        private UsageDetailsInputActivity parent;
        String revPayments;
        String insPayments;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //レイアウト作成
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null parent because the view becomes the AlertDialog's content
            // through setView.
            View view = inflater.inflate(R.layout.dialog_usage_details_change_payment, null);

            //ボタン作成
            Button buttonRevo = view.findViewById(R.id.button_rev_payments);
            Button buttonInstallments = view.findViewById(R.id.button_ins_payments);
            Button buttonCancel = view.findViewById(R.id.button_cancel);

            //リボ
            if ("1".equals(revPayments)) {
                // Each button is visible only when its flag is exactly the string 1; null or any
                // other value hides it.
                buttonRevo.setVisibility(View.VISIBLE);
            } else {
                buttonRevo.setVisibility(View.GONE);
            }

            // 分割
            if ("1".equals(insPayments)) {
                buttonInstallments.setVisibility(View.VISIBLE);
            } else {
                buttonInstallments.setVisibility(View.GONE);
            }

            // リボ変更画面（親画面処理）へ飛ばす
            buttonRevo.setOnClickListener(v -> {
                // GAログ送信（リボ）
                WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChangeRevo", null);

                // Both change buttons log an analytics event, open the matching URL from resources
                // in the web screen through the parent activity, and then close the dialog.
                String url = getString(R.string.payment_change_to_flat_rate_url);
                parent.startWebActivity(url);
                dismiss();
            });
            // 分割支払い変更画面（親画面処理）へ飛ばす
            buttonInstallments.setOnClickListener(v -> {
                // GAログ送信（分割）
                WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChangeInstallments", null);

                String url = getString(R.string.payment_change_to_installment_url);
                parent.startWebActivity(url);
                dismiss();
            });
            buttonCancel.setOnClickListener(v -> dismiss());

            //ダイアログ作成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            return builder.create();
        }

        /**
         * Must be called right after construction; the values live only in fields, not in the
         * fragment's arguments.
         */
        public void setChangePaymentDialog(UsageDetailsInputActivity parent, String revPayments, String insPayments) {
            this.parent = parent;
            this.revPayments = revPayments;
            this.insPayments = insPayments;
        }
    }

    /**
     * カレンダーから日付を選択する処理を制御する
     */
    private void setDate(UsageDetail usageDetail) {

        // 利用日
        String usedDate = null;
        // usedDate is read as yyyyMMdd: characters 0 to 4 are the year, 4 to 6 the month and 6 to
        // 8 the day.
        if (usageDetail != null) {
             usedDate = usageDetail.getUsedDate();
        }

        // 利用日表示とリンク
        TextView usageDate = findViewById(R.id.usage_details_date_view);
        RelativeLayout usageDateLayout;
        ImageView usageDateArrow = findViewById(R.id.usage_details_date_arrow);
        TextViewKt.typeface(usageDate, FontType.AVENIR_LIGHT);

        // Entries from card, prepaid, QR or easy payment have a fixed date: the arrow is hidden,
        // no click listener is set, and the date is stored under detailsInputCardUseDate.
        if (mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY) {
            // 矢印は表示しない
            usageDateArrow.setVisibility(View.GONE);

            PrefUtil.putSpValStr(mContext, "detailsInputCardUseDate", usedDate);

            // A non-empty date needs at least eight characters, since substring reads up to
            // position 8.
            if (!TextUtils.isEmpty(usedDate)) {
                String year = usedDate.substring(0, 4);
                String month = usedDate.substring(4, 6);
                String day = usedDate.substring(6, 8);
                usageDate.setText(year + "年" + month + "月" + day + "日");
            } else {
                usageDate.setText(getString(R.string.usage_details_input_no_date));

                // 利用日なしの場合は、当月の末日を利用日として保存する
                Calendar calendar = Calendar.getInstance();
                // With no date, the last day of the current month is stored as year, two-digit
                // month and day. Calendar months are zero-based, so index 1 becomes 02, and
                // February gives the year followed by 0228 or 0229; the day needs no padding
                // because a month's last day is at least 28.
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                String currentDate = StrUtil.addZero(String.valueOf(currentMonth + 1));

                // 指定した年の指定した月の最後の日付を取得
                calendar.set(Calendar.YEAR, currentYear);
                calendar.set(Calendar.MONTH, currentMonth);
                int currentLastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                LogUtil.d("利用日：" + currentYear + currentDate + currentLastDate);
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputCardUseDate"
                        , currentYear + currentDate + currentLastDate
                );
            }
        } else {
            // 矢印を表示
            usageDateLayout = findViewById(R.id.usage_details_date_layout);
            // Manual entries keep a tappable date. The arrow shows, the displayed or default date
            // goes to detailsInputEditCardUseDate, and detailsInputCardUseDate holds the entry's
            // stored date as it is.
            usageDateArrow.setVisibility(View.VISIBLE);
            TextViewKt.typeface(usageDate, FontType.AVENIR_LIGHT);

            PrefUtil.putSpValStr(mContext, "detailsInputCardUseDate", usedDate);

            if (!TextUtils.isEmpty(usedDate)) {
                String year = usedDate.substring(0, 4);
                String month = usedDate.substring(4, 6);
                String day = usedDate.substring(6, 8);
                usageDate.setText(year + "年" + month + "月" + day + "日");
                PrefUtil.putSpValStr(
                        mContext
                        , "detailsInputEditCardUseDate"
                        , year + month + day
                );
            } else {
                // A new manual entry, or one without a date, defaults to today, zero-padded into
                // yyyyMMdd.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dateMonth = StrUtil.addZero(String.valueOf(month));
                String dateDay = StrUtil.addZero(String.valueOf(day));
                usageDate.setText(year + "年" + dateMonth + "月" + dateDay + "日");
                String date = String.valueOf(year) + dateMonth + dateDay;
                PrefUtil.putSpValStr(mContext, "detailsInputEditCardUseDate", date);
            }

            // Opens the picker at the summary start month: the first four characters are the year
            // and the rest the month, minus one because picker months are zero-based. With no
            // start month both values stay 0.
            usageDateLayout.setOnClickListener(v -> {

                int year = 0;
                int month = 0;
                if (!TextUtils.isEmpty(mUsedStartYearMonth)) {
                    year = Integer.parseInt(mUsedStartYearMonth.substring(0, 4));
                    month = Integer.parseInt((mUsedStartYearMonth.substring(4))) - 1;
                }
                DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
                datePickerDialogFragment.setStartDate(year, month);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(datePickerDialogFragment, "datePickerDialog")
                        .commitAllowingStateLoss();
            });
        }
    }

    /**
     * 登録済み利用明細情報を取得し、確認用データ部分に表示
     *
     */
    private void setUsageDetailData(UsageDetail usageDetail) {

        // Read-only block listing details of imported entries; the manual modes hide all of it in
        // the else branch below.
        TextView otherTitle = findViewById(R.id.usage_details_other_title);
        TextView usedDayView = findViewById(R.id.used_day_view);
        TextView detailsTypeView = findViewById(R.id.details_type_view);
        TextView userTypeView = findViewById(R.id.user_kbn_view);
        TextView remarksTitleView = findViewById(R.id.remarks_title_view);
        TextView remarksTextView = findViewById(R.id.remarks_text_view);
        TextView notesView = findViewById(R.id.notes_view);

        // Wallet保有ポイントを利用
        TextView walletPointTitle = findViewById(R.id.used_wallet_point_title_view);
        TextView walletPointView = findViewById(R.id.used_wallet_point_view);
        // au保有ポイントを利用
        TextView auPointTitle = findViewById(R.id.used_au_point_title_view);
        TextView auPointView = findViewById(R.id.used_au_point_view);

        // The non-manual edit modes fill the block only when usageDetail is present, and each mode
        // then hides the rows it does not use.
        if ( mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY) {

            String userKbn = null;
            String usePt = null;
            String useAuidPt = null;
            String historyDate = null;
            if (usageDetail != null) {
                historyDate = usageDetail.getHistoryDate();
                userKbn = usageDetail.getUserKbn();
                String notes = usageDetail.getNotes();
                useAuidPt = usageDetail.getUseAuidPt();
                usePt = usageDetail.getUsePt();

                otherTitle.setVisibility(View.VISIBLE);

                TextViewKt.typeface(usedDayView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(detailsTypeView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(userTypeView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(remarksTitleView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(remarksTextView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(notesView, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(walletPointTitle, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(walletPointView, FontType.AVENIR_LIGHT);
                TextViewKt.typeface(auPointTitle, FontType.SHIN_GOTHIC);
                TextViewKt.typeface(auPointView, FontType.AVENIR_LIGHT);

                if (TextUtils.isEmpty(notes)) {
                    notesView.setVisibility(View.GONE);
                } else {
                    notesView.setText(mContext.getString(R.string.history_detail_notes) + " " + notes);
                }

                switch (mInputType) {
                    case EDIT_PREPAID:
                        // historyDate is read as at least twelve characters in yyyyMMddHHmm form
                        // and shown as yyyy/MM/dd HH:mm; an empty value leaves only the label.
                        String formattedHistoryDate = "";
                        if (!TextUtils.isEmpty(historyDate)) {
                            formattedHistoryDate = String.format(
                                    "%s/%s/%s %s:%s"
                                    , historyDate.substring(0, 4)
                                    , historyDate.substring(4, 6)
                                    , historyDate.substring(6, 8)
                                    , historyDate.substring(8, 10)
                                    , historyDate.substring(10, 12)
                            );
                        }
                        usedDayView.setText(mContext.getString(R.string.history_detail_date_time_of_used) + " " + formattedHistoryDate);
                        detailsTypeView.setText(mContext.getString(R.string.history_detail_type) + " " + usageDetail.getProcessName());
                        userTypeView.setVisibility(View.GONE);
                        // 送金（moneyTransferFlgが1の場合）以外は、メッセージを表示する
                        if (!(usageDetail.getMoneyTransferFlg() == 1) && !TextUtils.isEmpty(usageDetail.getMessage())) {
                            // Remarks show the entry's message only when it is not a transfer.
                            // setMessageText shows the message in its own row only for transfers,
                            // so the two rows never both carry it.
                            remarksTextView.setText(usageDetail.getMessage());
                        } else {
                            remarksTitleView.setVisibility(View.GONE);
                            remarksTextView.setVisibility(View.GONE);
                        }
                        walletPointTitle.setVisibility(View.GONE);
                        auPointTitle.setVisibility(View.GONE);
                        // setOtherQrData hides the QR rows in every mode except EDIT_QR, which is
                        // why each case calls it.
                        setOtherQrData(usageDetail);
                        break;
                    case EDIT_QR:
                        // 利用日を表示しない
                        usedDayView.setVisibility(View.GONE);
                        // 種別を表示しない
                        detailsTypeView.setVisibility(View.GONE);
                        userTypeView.setVisibility(View.GONE);
                        remarksTitleView.setVisibility(View.GONE);
                        remarksTextView.setVisibility(View.GONE);
                        walletPointTitle.setVisibility(View.GONE);
                        walletPointView.setVisibility(View.GONE);
                        auPointTitle.setVisibility(View.GONE);
                        auPointView.setVisibility(View.GONE);
                        // In QR mode setOtherQrData shows the date-time, voucher and inquiry rows
                        // in place of the rows hidden above.
                        setOtherQrData(usageDetail);
                        break;

                    case EDIT_CREDIT:
                        // 利用日を表示しない
                        usedDayView.setVisibility(View.GONE);

                        // 種別を表示する
                        detailsTypeView.setText(mContext.getString(R.string.history_detail_type) +" " + usageDetail.getDetailType());
                        // The user-type row is filled here but hidden again below unless the
                        // member type is BOOK_MEMBER_EXIST_FAMILY.
                        userTypeView.setText(mContext.getString(R.string.history_detail_user_kbn) + " " + userKbn);
                        remarksTitleView.setVisibility(View.GONE);
                        remarksTextView.setVisibility(View.GONE);
                        walletPointTitle.setVisibility(View.GONE);
                        walletPointView.setVisibility(View.GONE);
                        auPointTitle.setVisibility(View.GONE);
                        auPointView.setVisibility(View.GONE);
                        setOtherQrData(usageDetail);
                        break;

                    case EDIT_EASY:
                        // 利用日/種別/ご利用区分を表示しない
                        usedDayView.setVisibility(View.GONE);
                        detailsTypeView.setVisibility(View.GONE);
                        userTypeView.setVisibility(View.GONE);
                        remarksTitleView.setVisibility(View.GONE);
                        remarksTextView.setVisibility(View.GONE);
                        notesView.setVisibility(View.GONE);

                            // A point row stays hidden when its value is empty or 0. Otherwise the
                            // value, which must parse as a long, is grouped by the default locale,
                            // for example 1200 as 1,200 where commas group digits, and placed into
                            // the amount string.
                            if (TextUtils.isEmpty(useAuidPt) || "0".equals(useAuidPt)) {
                                walletPointTitle.setVisibility(View.GONE);
                                walletPointView.setVisibility(View.GONE);
                            } else {
                                useAuidPt = NumberFormat.getInstance().format(Long.parseLong(useAuidPt));
                                walletPointTitle.setText(mContext.getString(R.string.history_detail_used_wallet_point));
                                walletPointView.setText(mContext.getString(R.string.history_detail_used_wallet_point_amount, useAuidPt));
                            }

                        if (TextUtils.isEmpty(usePt) || "0".equals(usePt)) {
                            auPointTitle.setVisibility(View.GONE);
                            auPointView.setVisibility(View.GONE);
                        } else {
                            usePt = NumberFormat.getInstance().format(Long.parseLong(usePt));
                            auPointTitle.setText(mContext.getString(R.string.history_detail_used_au_point));
                            auPointView.setText(mContext.getString(R.string.history_detail_used_au_point_amount, usePt));
                        }
                        // The block title is hidden only when both point values are empty or 0; a
                        // formatted value never equals 0 because formatting is skipped for 0.
                        if ((TextUtils.isEmpty(useAuidPt) || "0".equals(useAuidPt)) && ((TextUtils.isEmpty(usePt) || "0".equals(usePt)))) {
                            otherTitle.setVisibility(View.GONE);
                        }
                        setOtherQrData(usageDetail);

                        break;
                    default:
                        break;
                }

                // 本会員（家族あり）以外の場合はご利用区分を非表示にする
                if (mFamilyType != CreditMemberType.BOOK_MEMBER_EXIST_FAMILY) {
                    userTypeView.setVisibility(View.GONE);
                    return;
                }
            }
        } else {
            otherTitle.setVisibility(View.GONE);
            usedDayView.setVisibility(View.GONE);
            detailsTypeView.setVisibility(View.GONE);
            userTypeView.setVisibility(View.GONE);
            remarksTitleView.setVisibility(View.GONE);
            remarksTextView.setVisibility(View.GONE);
            notesView.setVisibility(View.GONE);
            walletPointTitle.setVisibility(View.GONE);
            auPointTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the QR-only rows in QR mode when an entry is present and otherwise hides all six
     * views, so callers can invoke it in any mode.
     */
    private void setOtherQrData(UsageDetail usageDetail) {
        TextView usedDateTimeTitle = findViewById(R.id.used_date_time_title_view);
        TextView usedDateTimeValue = findViewById(R.id.used_date_time_value_view);
        TextView usedVoucherNoTitle = findViewById(R.id.used_voucher_number_title_view);
        TextView usedVoucherNoValue = findViewById(R.id.used_voucher_number_value_view);
        TextView usedInquiryNoTitle = findViewById(R.id.used_inquiry_number_title_view);
        TextView usedInquiryNoValue = findViewById(R.id.used_inquiry_number_value_view);

        // 利用日時
        // バウチャー番号
        // 問い合わせ番号
        if (mInputType == InputType.EDIT_QR && usageDetail != null) {
            usedDateTimeTitle.setVisibility(View.VISIBLE);
            usedDateTimeValue.setVisibility(View.VISIBLE);
            usedVoucherNoTitle.setVisibility(View.VISIBLE);
            usedVoucherNoValue.setVisibility(View.VISIBLE);
            usedInquiryNoTitle.setVisibility(View.VISIBLE);
            usedInquiryNoValue.setVisibility(View.VISIBLE);
            TextViewKt.typeface(usedDateTimeTitle, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(usedDateTimeValue, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(usedVoucherNoTitle, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(usedVoucherNoValue, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(usedInquiryNoTitle, FontType.SHIN_GOTHIC);
            TextViewKt.typeface(usedInquiryNoValue, FontType.SHIN_GOTHIC);

            //yyyyMMddHHmmss形式からyyyy/MM/dd HH:mmに変更
            usedDateTimeValue.setText(
                    DateUtil.convertDateFormatString(
                            usageDetail.getProcDtime()
                            , "yyyyMMddHHmmss"
                            , "yyyy/MM/dd HH:mm"
                    )
            );

            usedVoucherNoValue.setText(usageDetail.getVoucherNo());
            usedInquiryNoValue.setText(usageDetail.getInqTo());

        } else {
            usedDateTimeTitle.setVisibility(View.GONE);
            usedDateTimeValue.setVisibility(View.GONE);
            usedVoucherNoTitle.setVisibility(View.GONE);
            usedVoucherNoValue.setVisibility(View.GONE);
            usedInquiryNoTitle.setVisibility(View.GONE);
            usedInquiryNoValue.setVisibility(View.GONE);
        }
    }

    /**
     * ご利用先を入力するためのEditTextを設定
     */
    private void setContentsEditText(UsageDetail usageDetail) {
        // ご利用先の入力にEditTextを採用。
        final EditText contentsEditText = findViewById(R.id.usage_details_contents_text_view);
        ImageView contentsArrow = findViewById(R.id.usage_details_contents_arrow);
        // 横スクロールさせず、折り返して複数行で表示する
        contentsEditText.setHorizontallyScrolling(false);
        // Wrapping instead of horizontal scrolling, with no line cap, lets a long shop name grow
        // downward.
        contentsEditText.setMaxLines(Integer.MAX_VALUE);
        TextViewKt.typeface(contentsEditText, FontType.AVENIR_LIGHT);

        if (usageDetail != null) {
            String editableFlg = usageDetail.getEditableFlg();
            // An entry with editableFlg 0 keeps its shop name visible but the field can be neither
            // focused nor clicked.
            if ("0".equals(editableFlg)) {
                //リンク無効化
                contentsEditText.setClickable(false);
                contentsEditText.setFocusable(false);
                // 矢印非表示（無効化）
                contentsArrow.setVisibility(View.INVISIBLE);
            }

            String cpShopName = usageDetail.getUsedStoreName();
            // A stored shop name is shown and also written to detailsInputEditCpShopName, so the
            // preference holds it even if the field is never edited.
            if (!TextUtils.isEmpty(cpShopName)) {
                contentsEditText.setText(cpShopName);
                PrefUtil.putSpValStr(mContext, "detailsInputEditCpShopName", cpShopName);
            }
        }

        // Each inserted chunk (source) must consist entirely of characters from one of the three
        // sets below; otherwise the whole chunk is replaced with nothing. A chunk mixing
        // characters from two sets matches none of the patterns.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // 英数字・ひらがな・カタカナ・漢字
            String allowedLettersAndDigits = "^[0-9a-zA-Z\uff10-\uff19\uff21-\uff3a\u3041-\u3093\u30a1-\u30f6\u4e00-\u9fa0\u3005\u30fc]+$";

            // 半角記号
            String allowedHalfWidthSymbols = "^[ -/:-@\\[-`\\{-~]+$";

            // 全角記号
            String allowedFullWidthSymbols = "^[\uff01\u201d\uff03\uff04\uff05\uff06\u2019\uff08\uff09\u30fc\uff1d\uff3e\u301c\uffe5\uff5c\uff20\uff40\uff1b\uff0b\uff1a\uff0a\u3001\uff1c\u3002\uff1e\u30fb\uff1f\uff3f\u2026\u2025,\uff0c\u00d7\u00f7\u3006\u25cb\uff0f\uff3c\u300c\u300d\u300e\u300f\u3010\u3011\u3014\u3015\uff5b\uff5d\uff3b\uff3d\u300a\u300b\u3008\u3009]+$";

            // A deletion arrives with an empty source, which matches none of the patterns, and
            // returning the empty string leaves the deletion as it is.
            if (source.toString().matches(allowedLettersAndDigits)) {
                return source;
            } else if (source.toString().matches(allowedHalfWidthSymbols)) {
                return source;
            } else if (source.toString().matches(allowedFullWidthSymbols)) {
                return source;
            }
            // 不正文字列は入力させない
            return "";
        };

        // The character filter runs before the 50-character length limit.
        contentsEditText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
        // Returning true for Enter's key-down consumes the key, so no line break is entered; other
        // keys pass through with false.
        contentsEditText.setOnKeyListener((v, keyCode, event) -> {
            LogUtil.d("OnKeyListener onKey " + keyCode);
            // Enterキー押下・アクションダウン時のみEnterキーの動作を無効化する
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // ソフトキーボードを隠す処理
                hideKeyboard(v);

                // サロゲートペアを除去する
                String contents = contentsEditText.getText().toString();
                contents = StrUtil.toNoSurrogateData(contents);
                // Blank or whitespace-only text is not stored, so the preference keeps the
                // previous shop name, while the save check that follows disables save for blank
                // text.
                if (TextUtils.isEmpty(contents.trim())) {
                    contents = "";
                }
                if (!TextUtils.isEmpty(contents)) {
                    PrefUtil.putSpValStr(mContext, "detailsInputEditCpShopName", contents);
                }
                controlSaveButtonActive();

                return true;
            }
            return false;
        });
    }

    /**
     * プリペイドの場合に引き出し先の電話番号を表示する
     */
    private void setPrepaidPayoutText(UsageDetail usageDetail) {
        // 引き出し先電話番号
        if (usageDetail != null && mInputType == InputType.EDIT_PREPAID) {
            // Only a prepaid edit with a phone number shows the row; every other case falls
            // through to hide both the title and the value.
            if (!TextUtils.isEmpty(usageDetail.getTelNo())) {
                TextView telNoView = findViewById(R.id.usage_details_tel_no);
                telNoView.setText(usageDetail.getTelNo());
                TextViewKt.typeface(telNoView, FontType.AVENIR_LIGHT);
                return;
            }
        }
        findViewById(R.id.usage_details_tel_no_title).setVisibility(View.GONE);
        findViewById(R.id.usage_details_tel_no).setVisibility(View.GONE);
    }

    /**
     * 送金（moneyTransferFlgが1の場合）時に、メッセージを表示する
     */
    private void setMessageText(UsageDetail usageDetail) {
        // The message row is only for prepaid transfers (flag 1) that carry a message; otherwise
        // the title and value are hidden.
        if (usageDetail != null && mInputType == InputType.EDIT_PREPAID) {

            if (usageDetail.getMoneyTransferFlg() == 1 && !TextUtils.isEmpty(usageDetail.getMessage())) {
                TextView messageView = findViewById(R.id.usage_details_message);
                messageView.setText(usageDetail.getMessage());
                TextViewKt.typeface(messageView, FontType.SHIN_GOTHIC);
                return;
            }
        }
        findViewById(R.id.usage_details_message_title).setVisibility(View.GONE);
        findViewById(R.id.usage_details_message).setVisibility(View.GONE);
    }

    /**
     * 利用金額を編集するためのInputを設定
     *
     */
    private void setAmount(UsageDetail usageDetail) {

        String usedAmount = null;
        if (usageDetail != null) {
            usedAmount = usageDetail.getUsedAmount();
        }

        LinearLayout usageDetailsLayout = findViewById(R.id.usage_details_amount_layout);
        EditText usedAmountText = findViewById(R.id.usage_details_amount);
        TextView usedAmountView = findViewById(R.id.usage_details_amount_card);
        RelativeLayout usageDetailsCardLayout = findViewById(R.id.usage_details_amount_card_layout);

        if (mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY) {

            // Imported entries show the amount as read-only text; toCurrency turns a missing or
            // non-numeric amount into -円.
            usageDetailsLayout.setVisibility(View.GONE);
            usageDetailsCardLayout.setVisibility(View.VISIBLE);
            TextViewKt.typeface(usedAmountView, FontType.AVENIR_LIGHT);
            usedAmountView.setText(toCurrency(usedAmount));
        } else {
            // Manual entries get the editable field. A stored amount is formatted for display and
            // also written to detailsInputCardUsageAmount as plain digits; a new entry shows 0円
            // and stores nothing here.
            usageDetailsLayout.setVisibility(View.VISIBLE);
            usageDetailsCardLayout.setVisibility(View.GONE);
            TextViewKt.typeface(usedAmountText, FontType.AVENIR_LIGHT);

            if (!TextUtils.isEmpty(usedAmount)) {
                String displayUsedAmount = toCurrency(usedAmount);
                usedAmountText.setText(displayUsedAmount);
                PrefUtil.putSpValStr(mContext, "detailsInputCardUsageAmount", usedAmount);
            } else {
                usedAmountText.setText("0" + "円");
            }
            usedAmountText.setOnFocusChangeListener((v, hasFocus) -> {
                LogUtil.d("focus=" + hasFocus);
                // On focus the field switches to a 10-character limit and plain digits for typing:
                // 12,000円 becomes 12000, and 0円 becomes an empty field.
                if (hasFocus) {
                    usedAmountText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    String unformattedAmount = removeNumberFormat(usedAmountText.getText().toString());
                    if ("0".equals(unformattedAmount)) {
                        usedAmountText.setText("");
                    } else {
                        usedAmountText.setText(unformattedAmount);
                    }
                }
            });
            //Soft-Keyboardでエンターキーが押されたときに、キーボードやフォーカスを外す
            usedAmountText.setOnEditorActionListener((v, actionId, event) -> {
                // Done applies the reverse step. The limit widens to 14 so the formatted text with
                // grouping and 円 fits, digits become currency text, the plain digits are stored,
                // and the save button is rechecked; returning true consumes the action.
                LogUtil.d("action id=" + actionId);
                //アクションIDが"Done"のときに発動される。
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // カンマと「円」を含めた14文字分のフィルターを設定する。
                    usedAmountText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                    // focusを外さないとsetText()が効かないケースがある
                    usedAmountText.clearFocus();
                    // キーボードを消す
                    hideKeyboard(v);
                    String editedAmount = usedAmountText.getText().toString();
                    if (!TextUtils.isEmpty(editedAmount)) {
                        String displayAmount = toCurrency(editedAmount);
                        usedAmountText.setText(displayAmount);
                    } else {
                        usedAmountText.setText("0" + "円");
                    }

                    //金額の保存時は、「円」を外したもの（数字のみ）を保存する。
                    PrefUtil.putSpValStr(mContext, "detailsInputCardUsageAmount", editedAmount);

                    controlSaveButtonActive();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Formats digits as a grouped number followed by 円. Values above Integer.MAX_VALUE are shown
     * as 0, so 9999999999 gives 0円; text that does not parse as a long, including null, empty or
     * already formatted text such as 1,000円, gives -円.
     */
    private String toCurrency(String amountText) {
        String formatStr;
        try {
            long amount = Long.parseLong(amountText);
            if (amount > Integer.MAX_VALUE) {
                amount = 0;
            }
            formatStr = NumberFormat.getNumberInstance().format(amount);
        } catch (NumberFormatException e) {
            return "-" + "円";
        }
        return formatStr + "円";
    }

    /**
     * 円やカンマなどの書式文字を除いたString型の数値表記を返します。
     */
    private String removeNumberFormat(String target) {
        // Null comes back as null. Commas are removed only when the text contains 円, so 1,000
        // without 円 is returned unchanged while 1,000円 gives 1000.
        if (target == null) {
            return target;
        }
        if (target.contains("円")) {
            return target.replaceAll("円","").replaceAll(",","");
        }
        return target;
    }

    /**
     * 利用明細の種別（カード種別6のみ表示）を表示する
     */
    private void setType(UsageDetail usageDetail) {
        // The type row appears only for entries whose card type is the string 6 and shows their
        // process type name; new entries and every other card type hide it.
        TextView usageDetailsTypeTitle = findViewById(R.id.usage_details_type_title);
        LinearLayout usageDetailsType = findViewById(R.id.usage_details_type_layout);
        // 種別の表示・非表示を設定
        if (usageDetail != null && "6".equals(usageDetail.getCardType())) {
            //種別表示
            usageDetailsTypeTitle.setVisibility(View.VISIBLE);
            usageDetailsType.setVisibility(View.VISIBLE);
            TextView typeView = findViewById(R.id.usage_details_type_view);
            TextViewKt.typeface(typeView, FontType.SHIN_GOTHIC);
            typeView.setText(usageDetail.getProcTypeName());
            return;
        }
        usageDetailsTypeTitle.setVisibility(View.GONE);
        usageDetailsType.setVisibility(View.GONE);
    }

    /**
     * クーポン適用時の情報を表示する
     */
    private void setCouponInfo(UsageDetail usageDetail) {
        TextView couponInfoTitle = findViewById(R.id.usage_details_coupon_info_title);
        LinearLayout couponInfoLayout = findViewById(R.id.usage_details_coupon_info_layout);

        // The section shows for any apply type except 1 and -1. Type 3 shows the error message,
        // and every other shown type formats the discount, which must parse as a long; the coupon
        // id is shown in both cases.
        if (usageDetail != null
                && usageDetail.getCpnApplyType() != COUPON_APPLY_TYPE_NO
                && usageDetail.getCpnApplyType() != -1) {
            couponInfoTitle.setVisibility(View.VISIBLE);
            couponInfoLayout.setVisibility(View.VISIBLE);

            TextView discountView = findViewById(R.id.usage_details_coupon_discount);
            TextView messageView = findViewById(R.id.usage_details_coupon_error_message);

            if (usageDetail.getCpnApplyType() != COUPON_APPLY_TYPE_ERROR) {
                TextViewKt.typeface(discountView, FontType.SHIN_GOTHIC);
                discountView.setText(getString(R.string.usage_details_coupon_discount_text,
                        NumberFormat.getInstance().format(Long.parseLong(usageDetail.getDscntAmt()))));
                discountView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                TextViewKt.typeface(messageView, FontType.SHIN_GOTHIC);
                discountView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            }

            TextView couponIdView = findViewById(R.id.usage_details_coupon_id);
            TextViewKt.typeface(couponIdView, FontType.SHIN_GOTHIC);
            couponIdView.setText(getString(R.string.usage_details_coupon_id_text, usageDetail.getCpnId()));

        } else {
            couponInfoTitle.setVisibility(View.GONE);
            couponInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Categoryの一覧を表示し選択できるようにする。
     */
    private void setCategory(UsageDetail usageDetail) {
        RelativeLayout categoryLayout = findViewById(R.id.usage_details_category_layout);
        ImageView categoryImage = findViewById(R.id.usage_details_category_image);
        ImageView categoryArrow = findViewById(R.id.usage_details_category_arrow);
        TextView categoryView = findViewById(R.id.usage_details_category_view);
        TextViewKt.typeface(categoryView, FontType.SHIN_GOTHIC);
        if (usageDetail != null) {

            // Category editing is locked when the flag is 0: the row ignores taps and its arrow is
            // hidden, while the name and icon are still shown.
            if (usageDetail.getCategoryEditableFlg() == 0) {
                // カテゴリ編集可能フラグが0の場合

                //リンク無効化
                categoryLayout.setClickable(false);
                categoryLayout.setFocusable(false);
                categoryLayout.setEnabled(false);
                // 矢印非表示（無効化）
                categoryArrow.setVisibility(View.INVISIBLE);
            }

            String categoryId = usageDetail.getCategoryCd();
            String categoryName =  null;
            if (!TextUtils.isEmpty(categoryId)) {
                DbManager dbManager = new DbManager(mContext);
                CategoryDao categoryDao = new CategoryDao(dbManager);
                List<Category> categoryList = categoryDao.getCategoryList();
                // The scan has no break, so if several categories share the code, the last one's
                // large name is used.
                for (Category category : categoryList) {
                    if (categoryId.equals(category.getCategoryCd())) {
                        // 大分類を表示
                        categoryName = category.getCategoryLargeName();
                    }
                }
                // The icon is looked up by the resource name usage_cat_ plus the code.
                // getIdentifier returns 0 when no such drawable exists, and the 9200 icon is used
                // instead; with an empty code the icon keeps its layout default.
                final int id = getResources().getIdentifier("usage_cat_" + categoryId, "drawable", mContext.getPackageName());
                if (id > 0) {
                    categoryImage.setImageDrawable(WalletUtil.getDrawable(getApplicationContext(), id));
                } else {
                    categoryImage.setImageDrawable(WalletUtil.getDrawable(getApplicationContext(), R.drawable.usage_cat_9200));
                }
            }
            if (TextUtils.isEmpty(categoryName)) {
                categoryView.setText(getResources().getString(R.string.usage_details_input_no_classify));
            } else {
                // Names longer than mMaxTextLength are cut and given an ellipsis: with a limit of
                // 18, a 20-character name shows its first 18 characters followed by …
                categoryView.setText(categoryName.length() > mMaxTextLength ? categoryName.substring(0, mMaxTextLength) + "…" : categoryName);
            }
            // Stores the entry's category code as it is, empty or not.
            PrefUtil.putSpValStr(mContext, "detailsInputCategoryCd", categoryId);
        } else {

            // 分類コード9200のカテゴリを表示
            DbManager dbManager = new DbManager(mContext);
            // New entries default to category 9200, taking both its icon and its large name from
            // the database.
            CategoryDao categoryDao = new CategoryDao(dbManager);
            List<Category> categoryList = categoryDao.getCategoryList();

            String categoryName =  null;
            for (Category category : categoryList) {
                if ("9200".equals(category.getCategoryCd())) {
                    // 大分類を表示
                    categoryName = category.getCategoryLargeName();
                }
            }

            categoryImage.setImageDrawable(WalletUtil.getDrawable(getApplicationContext(), R.drawable.usage_cat_9200));

            categoryView.setText(categoryName);
            PrefUtil.putSpValStr(mContext, "detailsInputCategoryCd", "9200");
        }

        // The picker is started with request code 0, which onActivityResult uses to route the
        // result; CLEAR_TOP closes any activities above an existing picker instance in the task.
        categoryLayout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, UsageDetailsCategoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        });
    }

    /**
     * 業種一覧を表示。選択できるようにする
     */
    private void setBusinessCategory(UsageDetail usageDetail) {
        TextView businessTitle = findViewById(R.id.usage_details_business_title);
        RelativeLayout businessLayout = findViewById(R.id.usage_details_business_layout);
        TextView businessView = findViewById(R.id.usage_details_business_view);
        // Business type is only for manual entries; the imported modes hide the row.
        if (mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY) {

            // 業種名は表示しない
            businessTitle.setVisibility(View.GONE);
            businessLayout.setVisibility(View.GONE);
        } else {
            TextViewKt.typeface(businessView, FontType.SHIN_GOTHIC);

            String businessName = null;
            if (usageDetail != null) {
                String businessId = usageDetail.getBusinessCategoryId();
                if (!TextUtils.isEmpty(businessId)) {
                    DbManager dbManager = new DbManager(mContext);
                    BusinessCategoryDao businessCategoryDao = new BusinessCategoryDao(dbManager);
                    List<BusinessCategory> businessList = businessCategoryDao.getBusinessCategoryList();

                    for (BusinessCategory businessCategory : businessList) {
                        if (businessId.equals(businessCategory.getBusinessCategoryId())) {
                            businessName = businessCategory.getBusinessCategoryName();
                        }
                    }
                }
                // The last matching name wins, and a long name is cut as for categories; an
                // unmatched id leaves the view empty while the id is still stored.
                businessName = (!TextUtils.isEmpty(businessName) && businessName.length() > mMaxTextLength) ? businessName.substring(0, mMaxTextLength) + "…" : businessName;
                businessView.setText(businessName);
                PrefUtil.putSpValStr(mContext, "detailsInputBusinessCategoryId", businessId);
            } else {
                // New entries default to business id 0092.
                DbManager dbManager = new DbManager(mContext);
                BusinessCategoryDao businessCategoryDao = new BusinessCategoryDao(dbManager);
                List<BusinessCategory> businessList = businessCategoryDao.getBusinessCategoryList();
                for (BusinessCategory businessCategory : businessList) {
                    if ("0092".equals(businessCategory.getBusinessCategoryId())) {
                        businessName = businessCategory.getBusinessCategoryName();
                    }
                }
                businessView.setText(businessName);
                PrefUtil.putSpValStr(mContext, "detailsInputBusinessCategoryId", "0092");
            }

            // Request code 1 routes the picker's result to the business branch of
            // onActivityResult.
            businessLayout.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, UsageDetailsBusinessActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) mContext).startActivityForResult(intent, 1);
            });
        }

    }

    /**
     * 支払い方法を表示する
     */
    private void setPaymentMethod(UsageDetail usageDetail) {

        TextView paymentTitle = findViewById(R.id.usage_details_payment_title);
        RelativeLayout paymentLayout = findViewById(R.id.usage_details_payment_layout);
        TextView paymentView = findViewById(R.id.usage_details_payment_view);
        TextViewKt.typeface(paymentView, FontType.SHIN_GOTHIC);
        // Imported modes hide the payment-method row; manual modes get a spinner filled from the
        // database.
        if (mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY) {

            // 支払い方法は表示しない
            paymentTitle.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.GONE);
        } else {

            Spinner spinner = findViewById(R.id.usage_details_payment_spinner);
            List<KeyValuePair> data = getPaymentMethodData();
            KeyValuePairAdapter adapter = new KeyValuePairAdapter(this, R.layout.usage_spinner, data);

            // Specify the layout to use when the list of choices appears
            // 表示時のレイアウト
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The listener is attached before the adapter. The spinner also reports the selection
            // made below to this listener once laid out, so that item's name and key overwrite
            // what is stored here.
            spinner.setOnItemSelectedListener(paymentSpinnerSelectedListener);
            // Apply the adapter to the spinner
            spinner.setAdapter(adapter);

            String paymentName =  null;
            int paymentPosition = data.isEmpty() ? 0 : data.size() - 1;
            if (usageDetail != null) {
                String payment = usageDetail.getPaymentMethod();
                if (!TextUtils.isEmpty(payment)) {
                    // The loop stops at the first key equal to the stored code; if none matches,
                    // the view gets null text while the code is still stored.
                    for (KeyValuePair item : data) {
                        if (payment.equals(item.getKey())) {
                            paymentName = item.getValue();
                            paymentPosition = data.indexOf(item);
                            break;
                        }
                    }
                    paymentView.setText(paymentName);
                    PrefUtil.putSpValStr(mContext, "detailsInputPaymentMethod", payment);
                }
                // An existing entry selects its stored payment method, or the last item when that
                // is not in the list; a new one the first. An empty list gets position 0.
                spinner.setSelection(paymentPosition);
            } else {
                // New entries default to code 01, take its name from the database list and select
                // position 0 in the spinner.
                DbManager dbManager = new DbManager(mContext);
                PaymentMethodDao paymentMethodDao = new PaymentMethodDao(dbManager);
                List<PaymentMethod> paymentList = paymentMethodDao.getPaymentMethodList();

                for (PaymentMethod paymentMethod : paymentList) {
                    if ("01".equals(paymentMethod.getPaymentMethodCd())) {
                        paymentName = paymentMethod.getPaymentMethodName();
                    }
                }
                paymentView.setText(paymentName);
                PrefUtil.putSpValStr(mContext, "detailsInputPaymentMethod", "01");
                spinner.setSelection(0);
            }
        }
    }

    /** 選択した支払い方法を表示するSelected Listener */
    AdapterView.OnItemSelectedListener paymentSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The item is read from the spinner rather than from the position; an item with an
            // empty key changes neither the label nor the stored method.
            KeyValuePair selectedItem = (KeyValuePair) ((Spinner) parent).getSelectedItem();

            if(!TextUtils.isEmpty(selectedItem.getKey())) {
                // 支払い方法名を表示する
                TextView paymentView = findViewById(R.id.usage_details_payment_view);
                paymentView.setText(selectedItem.getValue());

                // 支払い方法IDを保存
                PrefUtil.putSpValStr(mContext, "detailsInputPaymentMethod", selectedItem.getKey());
            }
        }

        // The stored method is kept as it is when the selection clears.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 支払い方法テーブルデータリストを取得
     */
    private List<KeyValuePair> getPaymentMethodData() {
        // Builds code-name pairs in database order, skipping rows with an empty code or name; an
        // empty table gives an empty list.
        List<KeyValuePair> data = new ArrayList<>();

        // 支払い方法データをDBから抽出
        DbManager dbManager = new DbManager(mContext);
        PaymentMethodDao paymentMethodDao = new PaymentMethodDao(dbManager);
        List<PaymentMethod> paymentList = paymentMethodDao.getPaymentMethodList();

        // 支払い方法データが存在するか判定
        if (!paymentList.isEmpty()) {
            // すべての支払い方法データについて、その支払い方法コードと支払い方法名で辞書データを作成
            for (PaymentMethod paymentMethod : paymentList) {
                // コードと名前が空でないものだけを設定する。
                if (!TextUtils.isEmpty(paymentMethod.getPaymentMethodCd())
                        && !TextUtils.isEmpty(paymentMethod.getPaymentMethodName())) {

                    LogUtil.d("input : spinner : id : " + paymentMethod.getPaymentMethodCd() + "  name :" + paymentMethod.getPaymentMethodName());
                    data.add(new KeyValuePair(
                            paymentMethod.getPaymentMethodCd(),
                            paymentMethod.getPaymentMethodName()
                    ));
                }
            }
        }
        return data;
    }

    /**
     * 選択した日付を設定する
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, so month 2 becomes 03. Month and day are zero-padded
        // to two digits with a fixed locale, the view shows them with 年月日, and the yyyyMMdd form
        // is stored as the manual date.
        String dateYear = String.valueOf(year);
        String dateMonth = String.format(Locale.JAPAN,"%02d", (month + 1));
        String dateDay = String.format(Locale.JAPAN,"%02d", day);
        TextView usageDate = findViewById(R.id.usage_details_date_view);
        usageDate.setText(dateYear + "年" + dateMonth + "月" + dateDay + "日");
        TextViewKt.typeface(usageDate, FontType.AVENIR_LIGHT);
        String date = dateYear + dateMonth + dateDay;
        PrefUtil.putSpValStr(mContext, "detailsInputEditCardUseDate", date);
    }

    /**
     * 登録ボタンの設定
     */
    private void setButton() {
        Button saveButton = findViewById(R.id.usage_details_input_save_button);
        TextViewKt.typeface(saveButton, FontType.SHIN_GOTHIC);
        // Save shows the progress view, starts the request and then logs an analytics action named
        // after the mode; the log is sent as soon as the request starts, not after it succeeds.
        saveButton.setOnClickListener(v -> {
            // プログレスバーの回転を開始する
            startProgressBar();

            // スワロウ送信開始する
            sendSwallow();

            //GA送信処理
            if (mInputType == InputType.NEW_INPUT) {
                // 新規入力の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_ManualInsert", null);

            } else if (mInputType == InputType.EDIT_INPUT) {
                // 編集（手動入力）の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_ManualUpdate", null);

            } else if (mInputType == InputType.EDIT_PREPAID) {
                // 編集（プリペイド）の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_PrepaidUpdate", null);

            } else if (mInputType == InputType.EDIT_QR) {
                // 編集（QR）の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_QrUpdate", null);

            } else if (mInputType == InputType.EDIT_CREDIT) {
                // 編集（カード）の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_CreditUpdate", null);

            } else if (mInputType == InputType.EDIT_EASY) {
                // 編集（かんたん支払い）の場合
                WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_KantanUpdate", null);
            }
        });

        Button cancelButton = findViewById(R.id.usage_details_input_cancel_button);
        TextViewKt.typeface(cancelButton, FontType.SHIN_GOTHIC);
        // Cancel finishes the screen without setting a result.
        cancelButton.setOnClickListener(v ->
                // 画面を閉じる
                finish());
    }

    /**
     * 保存ボタンの表示制御
     */
    private void controlSaveButtonActive() {
        // Save is enabled only when the shop name has non-blank text and, in manual modes, the
        // amount is not zero. Example: 0円 strips to 0 and disables save; 12,000円 strips to 12000
        // and moves on to the name check.
        Button saveButton = findViewById(R.id.usage_details_input_save_button);
        if (mInputType == InputType.NEW_INPUT || mInputType == InputType.EDIT_INPUT) {
            String amount = ((EditText) findViewById(R.id.usage_details_amount)).getText().toString();
            if ("0".equals(removeNumberFormat(amount))) {
                saveButton.setEnabled(false);
                return;
            }
        }
        String edStr = ((EditText) findViewById(R.id.usage_details_contents_text_view)).getText().toString();
        // 空白のみの場合、保存ボタンをアクティブにしない
        if (TextUtils.isEmpty(edStr.trim())) {
            edStr = "";
        }
        if (TextUtils.isEmpty(edStr)) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * 呼び出し元に「更新」を返し、画面を閉じる
     */
    private void moveUsageFragment() {
        // The caller receives RESULT_OK with an update extra whose value is update.
        Intent intent = new Intent();
        intent.putExtra("update", "update");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * プログレスバーを終了
     */
    private void stopProgressBar() {

        LogUtil.d("stopProgressBar");
        // The field is set to null after hiding, so only the first call after a start restores the
        // form; later calls do nothing until startProgressBar looks the view up again.
        if (mProgressBar != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressBar = null;
        }
    }

    /**
     * プログレスバーを開始
     */
    private void startProgressBar() {

        LogUtil.d("startProgressBar");
        // The view is looked up again because stopProgressBar clears the field; the form and
        // bottom bar are hidden and the progress view gets a white background.
        mProgressBar = findViewById(R.id.progressBar);
        mScrollView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    /**
     * 削除ダイアログ表示
     *
     */
    private void showDeleteAlertDialog() {
        // The positive button cancels and the negative button deletes. Delete switches the stored
        // request type to delete before sending; the request uses the same action as save, so only
        // the stored request type differs.
        AlertDialog.Builder builder = new AlertDialog.Builder(UsageDetailsInputActivity.this);
        builder.setMessage(getString(R.string.usage_details_input_dialog_message));
        builder.setPositiveButton(getString(R.string.app_cancel_button), (dialog, which) -> dialog.dismiss());

        builder.setNegativeButton(getString(R.string.usage_details_input_dialog_delete), (dialog, which) -> {
            // スワロウ送信前にプログレス画面開始
            startProgressBar();

            PrefUtil.putSpValStr(mContext, "detailsInputRequestType", getString(R.string.usage_details_input_request_type_delete));

            // スワロウ送信開始
            sendSwallow();
            dialog.dismiss();

            WalletLogger.sendGaCxaCategoryActionLog("Action", "UsageDetail_ManualDelete", null);
        });

        // Touches outside do not close the dialog, and it is shown only while the activity is not
        // finishing.
        mDeleteAlertDialog = builder.create();
        mDeleteAlertDialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            mDeleteAlertDialog.show();
        }
    }

    /**
     * 失敗ダイアログ表示
     */
    private void showFailureAlertDialog(int errorCode) {
        // The message is the resource text with the code filled in; the dialog is kept in
        // mDeleteAlertDialog so onDestroy can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(UsageDetailsInputActivity.this);
        builder.setMessage(getString(R.string.usage_details_input_failure_dialog_message, errorCode));

        builder.setNegativeButton(getString(R.string.dialog_logout_ok), (dialog, id) -> dialog.dismiss());
        mDeleteAlertDialog = builder.create();
        mDeleteAlertDialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            mDeleteAlertDialog.show();
        }
    }

    /**
     * 支払い方法の変更時にWebViewを表示する
     */
    protected void startWebActivity(String url) {
        LogUtil.d("startWebActivity");

        // Opens the web screen with the URL as intent data and a request-type extra; NEW_TASK is
        // set on the intent.
        Intent webIntent = new Intent(mContext, WebViewActivity.class);
        webIntent.setData(Uri.parse(url));
        webIntent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(webIntent);
    }

    /**
     * アクションバー設定
     */
    private void initToolBar() {
        // Does nothing when the layout has no toolbar; otherwise applies the input preset and sets
        // the screen title.
        WalletToolBar toolBar = findViewById(R.id.toolbar);
        if (toolBar == null) return;

        // 明細入力画面のアクションバーのプリセットを適用する
        WalletToolBarPresetComposable.INSTANCE.setActionBarInput(toolBar, null);

        // タイトルを設定する
        toolBar.setTitleText(getString(R.string.usage_details_input_action_bar_title));
    }

    /**
     * アクションバー更新
     */
    private void updateToolBar() {
        WalletToolBar toolBar = findViewById(R.id.toolbar);
        if (toolBar == null) return;

        // Every mode except EDIT_INPUT hides the left item; only manual-entry edits get the delete
        // listener and a visible left item.
        if (mInputType == InputType.NEW_INPUT ||
                mInputType == InputType.EDIT_PREPAID ||
                mInputType == InputType.EDIT_QR ||
                mInputType == InputType.EDIT_CREDIT ||
                mInputType == InputType.EDIT_EASY ) {

            // 左ボタンを非表示にする
            toolBar.setDisplayLeftItemEnabled(false);
        } else {
            // 削除ボタンの設定を行う
            toolBar.setOnDeleteButtonClickListener(mDeleteListener);

            // 左ボタンを表示する
            toolBar.setDisplayLeftItemEnabled(true);
        }
    }

    /**
     * インテントの戻り処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 0 is the category picker and 1 the business picker. The result code is not
        // checked, and a null intent changes nothing.
        if (requestCode == 0) {
            ImageView imageView = findViewById(R.id.usage_details_category_image);
            TextView categoryView = findViewById(R.id.usage_details_category_view);
            if (intent != null) {
                String categoryId = intent.getStringExtra("categoryCd");
                String categoryName = intent.getStringExtra("categoryName");
                if (!TextUtils.isEmpty(categoryId)) {
                    // Same icon lookup as setCategory, but a missing drawable falls back to
                    // usage_cat_noimage; the icon is left unchanged when no code comes back.
                    final int id = getResources().getIdentifier("usage_cat_" + categoryId, "drawable", mContext.getPackageName());
                    if (id > 0) {
                        Drawable drawable = ContextCompat.getDrawable(mContext, id);
                        imageView.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.usage_cat_noimage);
                        imageView.setImageDrawable(drawable);
                    }
                }
                categoryName = !TextUtils.isEmpty(categoryName) && categoryName.length() > mMaxTextLength ? categoryName.substring(0, mMaxTextLength) + "…" : categoryName;
                categoryView.setText(categoryName);
                TextViewKt.typeface(categoryView, FontType.SHIN_GOTHIC);
                // The returned category code replaces the stored one, even when it is empty.
                PrefUtil.putSpValStr(mContext, "detailsInputCategoryCd", categoryId);
            }
        } else if (requestCode == 1) {
            TextView businessView = findViewById(R.id.usage_details_business_view);
            if (intent != null) {
                String businessId = intent.getStringExtra("businessId");
                String businessName = intent.getStringExtra("businessName");
                // The business name is cut to mMaxTextLength like the category name, and the
                // returned id replaces the stored one.
                businessName = !TextUtils.isEmpty(businessName) && businessName.length() > mMaxTextLength ? businessName.substring(0, mMaxTextLength) + "…" : businessName;
                businessView.setText(businessName);
                TextViewKt.typeface(businessView, FontType.SHIN_GOTHIC);
                PrefUtil.putSpValStr(mContext, "detailsInputBusinessCategoryId", businessId);
            }
        }
    }
}
