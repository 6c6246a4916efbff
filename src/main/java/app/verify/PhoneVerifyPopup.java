/*
 * Takes a phone number and a six-digit SMS code, requests and checks the code, then reports the
 * phone number to an OnVerifiedListener. BasePopup's constructor calls onInitView, which finds the
 * views and wires the listeners. 500 ms later it shows the keyboard and asks the server for the
 * sending route (operator) and template id. The send control then either runs FetchSmsCodeTask
 * (operator "1") or calls SmsSender directly (operator "2"), and a 60-second SendCodeTimer keeps
 * it disabled with a countdown. The next button turns on when the code field holds six characters,
 * and verifyCode checks the fields before running VerifySmsCodeTask.
 */
package app.verify;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.FetchCode;
import com.jalvonex.supercarstore.model.SmsCodeOperatorResult;
import com.jalvonex.supercarstore.model.ValidateCodeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.utils.Codec;

import sms.SmsSender;

import java.nio.charset.Charset;

import org.android.tools.Toast.ToastUtils;
import org.java.tools.string.StringUtils;

import app.task2.SmsCodeOperatorTask;
import app.task2.FetchSmsCodeTask;
import app.task2.VerifySmsCodeTask;

import app.util3.SoftKeyboardUtils;
import app.util3.HashUtils;
import app.util3.NetworkUtils;
import app.util3.DialogHelper;
import app.util3.TextFormatUtils;

import permission.LocalStore;

public class PhoneVerifyPopup extends BasePopup {
    /**
     * Root layout of the popup; the enter and exit animations are attached to it, not to the
     * Button held in nextButtonView.
     */
    private LinearLayout                     nextButton;
    private TextView                         backupHintText;
    public static final String               TAG6 = PhoneVerifyPopup.class.getSimpleName();
    /**
     * Close control: clicking it hides the keyboard, attaches the exit animation and dismisses the
     * popup. The code field is codeInput.
     */
    private ImageView                        codeEdit;
    /**
     * Title text, set once in setupAnimation; getPhoneEdit returns phoneInput, not this view.
     */
    private TextView phoneEdit;
    /**
     * Same Activity as the inherited activity field, but assigned only after BasePopup's
     * constructor returns, so it is still null while onInitView runs.
     */
    private Activity activity2;
    private Button                           nextButtonView;
    private EditText                         phoneInput, codeInput;
    private TextView sendCodeButton;
    private CheckBox                         agreeCheckBox;
    private TextView                         agreementText, agreementLayout;
    /**
     * Most recently started countdown; cancelTimer, and through it dismiss and resetSendButton,
     * stop this one.
     */
    private SendCodeTimer sendCodeTimer;
    private OnVerifiedListener               callback;
    /**
     * Sending route checked in requestSmsCode. The initializer runs after BasePopup's constructor,
     * so the field is null during onInitView and "1" afterwards, until fetchOperatorInfo replaces
     * it with the server value.
     */
    private String                           operator       = "1";
    /**
     * templeteId comes from the operator lookup and is used only on the "2" route. scene picks the
     * verify codeType and is sent as phoneCodeType. extra is handed back unchanged to the
     * listener.
     */
    private String                           templeteId, scene, extra;
    /**
     * Shared listener for FetchSmsCodeTask on the "1" route. The send control is disabled before
     * the request and re-enabled here only on failure; on success the countdown starts and
     * re-enables it after a minute.
     */
    private TaskListener<ResponseResult<Void>> fetchCallback  = new TaskListener<ResponseResult<Void>>() {
        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPreExecute() {
            setSendCodeEnabled(false);
        }

        @Override
        public void onPostExecute(ResponseResult<Void> result) {
            DialogHelper.dismissProgress(getActivity(PhoneVerifyPopup.this));
            boolean isSuccess = false;
            // The generic failure text is used only when no result came back. A non-null result
            // replaces it with result.msg, which is toasted on success and on failure alike.
            String msg = getActivity(PhoneVerifyPopup.this).getString(R.string.operFailTip);
            if (result != null) {
                msg = result.msg;
                if (result.success) {
                    isSuccess = true;
                    getCodeEdit(PhoneVerifyPopup.this).requestFocus();
                    startCountDownStatic(PhoneVerifyPopup.this);
                }
            }
            if (!isSuccess) {
                setSendCodeEnabledStatic(PhoneVerifyPopup.this, true);
            }
            Toast.makeText(getActivity(PhoneVerifyPopup.this), msg, Toast.LENGTH_SHORT).show();
        }
    };

    public void setCallback(OnVerifiedListener callback) {
        this.callback = callback;
    }

    /**
     * Runs from BasePopup's constructor, so it must not use activity2, scene or extra directly;
     * the span click handlers read the activity only when tapped.
     */
    private void initViews(View view2) {

        nextButton = view2.findViewById(R.id.ll_root);
        codeEdit = view2.findViewById(R.id.ivEdit);
        phoneEdit = view2.findViewById(R.id.tvTitle);
        backupHintText = view2.findViewById(R.id.hintTextView);
        phoneInput = view2.findViewById(R.id.inputPhoneNumberEdit);
        sendCodeButton = view2.findViewById(R.id.getVerifyCodeTextView);
        agreementLayout = view2.findViewById(R.id.needAgreementTextView);
        nextButtonView = view2.findViewById(R.id.nextButton);
        codeInput = view2.findViewById(R.id.inputVerifyCodeEdit);
        agreeCheckBox = view2.findViewById(R.id.agreeProtocolCheckBox);
        agreementText = view2.findViewById(R.id.agreementDetailTextView);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("我已阅读并同意示例应用《用户协议》及《隐私政策》");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openUserAgreement(getActivity(PhoneVerifyPopup.this));
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openPrivacyPolicy(getActivity(PhoneVerifyPopup.this));
            }
        };
        // Offsets index into the 24-character sentence. The range 11 to 17 covers the first
        // bracketed title with its brackets (indices 11 to 16), and 18 to 24 covers the second
        // (indices 18 to 23), leaving the joining character at 17 plain. Editing the sentence
        // means recomputing both ranges and the matching colour ranges.
        spannable.setSpan(span, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span2, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#888C90"));
        spannable.setSpan(fcs, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#888C90"));
        spannable.setSpan(fcs2, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the titles are
        // coloured but do not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannable);
    }

    private void bindListeners() {
        codeEdit.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // Checking the box hides the separate agreement reminder text and unchecking shows it
        // again; verifyCode still refuses to go on while the box is unchecked.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAgreementLayout(PhoneVerifyPopup.this).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button works only at exactly six characters. Typing the sixth character
                // restyles it, makes it clickable and attaches a new listener that calls
                // verifyCode. A fifth or seventh character removes the listener and disables it
                // again.
                if (s != null && s.length() == 6) {
                    getNextButton(PhoneVerifyPopup.this).setBackgroundResource(R.drawable.btn_package2);
                    getNextButton(PhoneVerifyPopup.this).setClickable(true);
                    getNextButton(PhoneVerifyPopup.this).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verifyCodeStatic(PhoneVerifyPopup.this);
                        }
                    });
                } else {
                    getNextButton(PhoneVerifyPopup.this).setBackgroundResource(R.drawable.btn_package4);
                    getNextButton(PhoneVerifyPopup.this).setClickable(false);
                    getNextButton(PhoneVerifyPopup.this).setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Besides attaching the enter animation to the root, it sets the title, hides the hint text
     * and focuses the phone field.
     */
    private void setupAnimation() {
        startEnterAnimation(nextButton);
        phoneEdit.setText("手机号验证");
        backupHintText.setVisibility(View.GONE);
        phoneInput.requestFocus();
        // The runnable runs 500 ms later, after the constructor has finished, so activity2 is set
        // by then. It shows the keyboard for the phone field and starts the operator lookup; until
        // that lookup answers, operator stays "1".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtils.showKeyboard(getPhoneEdit(PhoneVerifyPopup.this), getActivity(PhoneVerifyPopup.this));
                fetchOperatorInfoStatic(PhoneVerifyPopup.this);
            }
        }, 500L);
    }

    /**
     * BasePopup's constructor, and with it onInitView, runs first; the three assignments here
     * happen only after it returns.
     */
    public PhoneVerifyPopup(Activity context, String scene, String params) {
        super(context);
        activity2 = context;
        this.scene = scene;
        this.extra = params;
    }

    /**
     * Checks, in order, a non-empty phone, a valid phone format, a non-empty code and the
     * agreement box, and stops with a toast at the first failure. The code length is not checked
     * again here; the six-character rule lives in the text watcher.
     */
    private void verifyCode() {
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showSampleToast(activity2, "请输入手机号");
            return;
        } else if (!TextFormatUtils.isPhoneNumber(phone)) {
            ToastUtils.showSampleToast(activity2, "请输入正确的手机号");
            return;
        }
        String code = codeInput.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showSampleToast(activity2, "请输入验证码");
            return;
        } else if (!agreeCheckBox.isChecked()) {
            ToastUtils.showSampleToast(activity2, "请勾选阅读并同意隐私政策");
            return;
        }
        ValidateCodeRequest request = new ValidateCodeRequest();
        request.code = code;
        request.phone = phone;
        request.operator = operator;
        // Maps scene to codeType: "TrialRequest" gives "3", "ResetPassword" gives "2" and "Reg"
        // gives "0"; any other scene leaves codeType unassigned.
        if ("TrialRequest".equals(scene)) {
            request.codeType = "3";
        } else if ("ResetPassword".equals(scene)) {
            request.codeType = "2";
        } else if ("Reg".equals(scene)) {
            request.codeType = "0";
        }
        VerifySmsCodeTask task = new VerifySmsCodeTask(activity2, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(getActivity(PhoneVerifyPopup.this));
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                DialogHelper.dismissProgress(getActivity(PhoneVerifyPopup.this));
                String msg = getActivity(PhoneVerifyPopup.this).getString(R.string.operFailTip);
                boolean isSuccess = false;
                if (null != result) {
                    msg = result.msg;
                    // On success the keyboard is hidden and the listener, if set, receives scene,
                    // extra and the phone input's text; the popup is not dismissed here. Failures
                    // toast result.msg, or the generic text when there was no result.
                    if (result.success) {
                        isSuccess = true;
                        SoftKeyboardUtils.hideKeyboard(getCodeEdit(PhoneVerifyPopup.this), getActivity(PhoneVerifyPopup.this));
                        if (null != getCallback(PhoneVerifyPopup.this)) {
                            getCallback(PhoneVerifyPopup.this).onVerified(getScene(PhoneVerifyPopup.this), getExtra(PhoneVerifyPopup.this), getPhoneEdit(PhoneVerifyPopup.this).getText().toString());
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(getActivity(PhoneVerifyPopup.this), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onInitView(View view) {
        // Views must be found before listeners are bound and before setupAnimation uses them.
        initViews(view);
        bindListeners();
        setupAnimation();
    }

    @Override
    public void dismiss() {
        // Cancelling first keeps the countdown from rewriting the send control after the window
        // has closed.
        cancelTimer();
        super.dismiss();
    }

    @Override
    public void showAtBottom(View parent) {
        super.showAtBottom(parent);
    }

    @Override
    public void onClick(View v) {
        // The send control requests a code. The close image hides the keyboard, attaches the exit
        // animation and dismisses the popup, which also cancels the timer.
        switch (v.getId()) {
            case R.id.getVerifyCodeTextView:
                requestSmsCode();
                break;
            case R.id.ivEdit:
                SoftKeyboardUtils.hideKeyboard(phoneInput, activity2);
                startExitAnimation(nextButton);
                dismiss();
                break;
        }
    }

    private void startCountDown() {
        // 60,000 ms with 1,000 ms ticks: onTick rewrites the label about once a second, and
        // onFinish re-enables the control after a minute. Each call creates a new timer, and only
        // the latest one is kept for cancelling.
        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
        sendCodeTimer.start();
    }

    public void cancelTimer() {
        if (this.sendCodeTimer != null) {
            this.sendCodeTimer.cancel();
        }
    }

    /**
     * On success with a non-null resultObject, both operator and templeteId are overwritten, with
     * null too if the server sends null, in which case requestSmsCode takes neither route. On
     * failure the message is toasted and the current values stay.
     */
    private void fetchOperatorInfo() {
        SmsCodeOperatorTask task = new SmsCodeOperatorTask(activity2, new TaskListener<ResponseResult<SmsCodeOperatorResult>>() {
            @Override
            public void onPostExecute(ResponseResult<SmsCodeOperatorResult> result) {
                boolean isSuccess = false;
                String msg = getActivity(PhoneVerifyPopup.this).getString(R.string.operFailTip);
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (null != result.resultObject) {
                            setOperator(PhoneVerifyPopup.this, result.resultObject.operator);
                            setTemplateId(PhoneVerifyPopup.this, result.resultObject.templeteId);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(getActivity(PhoneVerifyPopup.this), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout2;
    }

    /**
     * Stops the countdown and restores the send control's label, colour and clickability in one
     * call.
     */
    public void resetSendButton() {
        cancelTimer();
        setSendCodeEnabled(true);
    }

    /**
     * Checks the phone the same way verifyCode does, then picks the route from operator; any value
     * other than "1" or "2" sends nothing.
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showSampleToast(activity2, "请输入手机号");
            return;
        } else if (!TextFormatUtils.isPhoneNumber(phone)) {
            ToastUtils.showSampleToast(activity2, "请输入正确的手机号");
            return;
        }
        if ("1".equals(operator)) {
            // The same ts is passed to Codec.a and sent as timestamp, so within one request the
            // two values always match.
            long ts = System.currentTimeMillis();
            String sid = "" + phone;
            // The hash input is the phone number itself; the result goes to Codec.a together with
            // the stored sid and the phone's UTF-8 bytes.
            String secret = HashUtils.hash(sid);
            FetchCode fetchCode = new FetchCode();
            fetchCode.mm = Codec.a("20250426210000", "android", LocalStore.getSid(), secret, phone.getBytes(Charset.forName("UTF-8")), ts);
            fetchCode.phone = phone;
            // scene is sent unchanged here, whereas verifyCode turns it into a numeric codeType.
            fetchCode.phoneCodeType = scene;
            fetchCode.timestamp = ts;
            FetchSmsCodeTask task = new FetchSmsCodeTask(activity2, fetchCallback);
            task.setFetchCode(fetchCode);
            task.execute();
        } else if ("2".equals(operator)) {
            // Unlike the "1" route, the countdown starts as soon as the network check passes,
            // before sending, and is not tied to any result.
            if (!NetworkUtils.isNetworkConnected(activity2)) {
                ToastUtils.showSampleToast(activity2, "请检查网络设置");
            } else {
                codeInput.requestFocus();
                startCountDown();
                SmsSender.sendSmsCode(templeteId, "86", phone);
            }
        }
    }

    /**
     * Enabling restores the label, clickability and colour. Disabling leaves the label alone,
     * because each countdown tick writes its own text.
     */
    private void setSendCodeEnabled(boolean enable) {
        if (enable) {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(activity2.getResources().getColor(R.color.seagreen3));
        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(activity2.getResources().getColor(R.color.gray2));
        }
    }

    /**
     * These static accessors let the anonymous listeners and the timer read or set this popup's
     * private state. getPhoneEdit and getCodeEdit return the phone and code inputs, and
     * getNextButton returns the Button, not the root layout.
     */
    static Button getNextButton(PhoneVerifyPopup popup) {
        return popup.nextButtonView;
    }

    static EditText getCodeEdit(PhoneVerifyPopup popup) {
        return popup.codeInput;
    }

    static EditText getPhoneEdit(PhoneVerifyPopup popup) {
        return popup.phoneInput;
    }

    static OnVerifiedListener getCallback(PhoneVerifyPopup popup) {
        return popup.callback;
    }

    static Activity getActivity(PhoneVerifyPopup popup) {
        return popup.activity2;
    }

    static String getScene(PhoneVerifyPopup popup) {
        return popup.scene;
    }

    static String getExtra(PhoneVerifyPopup popup) {
        return popup.extra;
    }

    static TextView getSendCodeButton(PhoneVerifyPopup popup) {
        return popup.sendCodeButton;
    }

    static TextView getAgreementLayout(PhoneVerifyPopup popup) {
        return popup.agreementLayout;
    }

    static void setOperator(PhoneVerifyPopup popup, String v) {
        popup.operator = v;
    }

    static void setTemplateId(PhoneVerifyPopup popup, String v) {
        popup.templeteId = v;
    }

    static void startCountDownStatic(PhoneVerifyPopup popup) {
        popup.startCountDown();
    }

    static void fetchOperatorInfoStatic(PhoneVerifyPopup popup) {
        popup.fetchOperatorInfo();
    }

    static void setSendCodeEnabledStatic(PhoneVerifyPopup popup, boolean enabled) {
        popup.setSendCodeEnabled(enabled);
    }

    static void verifyCodeStatic(PhoneVerifyPopup popup) {
        popup.verifyCode();
    }

    /**
     * Called after the server accepts the code, with the scene and extra given at construction and
     * the phone input's text.
     */
    public interface OnVerifiedListener {
        void onVerified(String scene, String params, String phone);
    }

    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the minute runs out, the label, clickability and colour return to their enabled
            // form.
            setSendCodeEnabledStatic(PhoneVerifyPopup.this, true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the control again, so it stays off for the whole count. For
            // example, 45,300 ms remaining shows 45, because the integer division drops the rest.
            setSendCodeEnabledStatic(PhoneVerifyPopup.this, false);
            getSendCodeButton(PhoneVerifyPopup.this).setText((millisUntilFinished / 1000) + "秒后重新获取");
        }
    }
}
