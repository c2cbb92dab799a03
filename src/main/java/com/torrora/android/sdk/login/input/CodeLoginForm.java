/*
 * Drives a verification-code and password form, either inside a given root view or directly in an
 * activity's content. Both constructors bind the widgets, attach listeners, then leave the
 * password visible. The code and password watchers toggle their icons and enable the submit view
 * only when the code has at least 4 characters, the password at least 6 and any email field at
 * least 6. A layout listener moves focus to a spare view when the visible window grows. getCode
 * and getPassword validate on demand; on failure they toast, switch the row to the error
 * background and return "".
 */
package com.torrora.android.sdk.login.input;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.util.InputValidator;
import com.torrora.android.sdk.util.MessageToaster;

public class CodeLoginForm {
    private View rootView = null;
    private View decorView = null;

    private LinearLayout codeLayout = null;
    private EditText codeInput = null;
    private ImageView codeClearIcon = null;

    private LinearLayout passwordLayout = null;
    private EditText passwordInput = null;
    private ImageView passwordEyeIcon = null; // 切换密码是否隐藏

    /**
     * A spare view that takes focus when the visible window grows, pulling focus away from the
     * input fields.
     */
    private TextView focusView = null;

    /**
     * Submit is a TextView; "enabled" here means the selector background together with
     * setClickable(true).
     */
    private TextView submitButton = null;

    private EditText emailInput;

    private Activity activity;

    /**
     * Focusability is turned on before focus is requested, so the spare view can hold focus in
     * both normal and touch mode.
     */
    private void requestFocusView() {
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
    }

    /**
     * Must run before setupListeners and the password transformation in the constructor, because
     * the code, password, clear and eye views are later used without null checks; a layout without
     * them throws NullPointerException during construction.
     */
    private void bindViews() {
        decorView = this.activity.getWindow().getDecorView();

        codeLayout = (LinearLayout) rootView.findViewById(R.id.ll_code);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        codeClearIcon = (ImageView) rootView.findViewById(R.id.iv_code_clear);

        passwordLayout = (LinearLayout) rootView.findViewById(R.id.ll_password);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);

        passwordEyeIcon = (ImageView) rootView.findViewById(R.id.iv_password_eye);

        focusView = (TextView) rootView.findViewById(R.id.tv_focus);

        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        if (submitButton != null) {
            // Submit starts disabled; only the code and password watchers can enable it.
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
            submitButton.setClickable(false);
        }

        emailInput = (EditText) rootView.findViewById(R.id.et_email);
    }

    /**
     * Empty text gets the empty-code toast and other invalid text the invalid-code toast; the row
     * background switches to error or back to normal, so a later valid check clears the error
     * look.
     */
    private boolean validateCode() {
        String code = codeInput.getText().toString();
        boolean valid = InputValidator.instance.isValidCode(code);
        if(!valid) {
            if(TextUtils.isEmpty(code)) {
                showMessage(getString(R.string.hw_error_code_empty));
            } else {
                showMessage(getString(R.string.hw_error_code_invalid));
            }
            codeLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            codeLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }

        return valid;
    }

    /**
     * Same flow as validateCode, applied to the password row and its messages.
     */
    private boolean validatePassword() {
        String password = passwordInput.getText().toString();
        boolean valid = InputValidator.instance.isValidPassword(password);
        if(!valid) {
            if(TextUtils.isEmpty(password)) {
                showMessage(getString(R.string.hw_error_password_empty));
            } else {
                showMessage(getString(R.string.hw_error_password_invalid));
            }
            passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }

        return valid;
    }

    private void setupListeners() {

        // 监听软键盘高度变化
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();

                // The first layout only records the height. After that, the visible frame must
                // grow by more than 150 px to move focus: 1200 to 1400 does, while 1200 to 1300
                // and 1400 to 1200 do not.
                if (lastHeight != 0){
                    if (lastHeight <= height + 150) {
                        if (lastHeight + 150 < height) requestFocusView();
                    }
                }
                // Stored on every layout pass, so each comparison is against the previous frame,
                // not the first one.
                lastHeight = height;
            }
        });

        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {

            }
        };

        codeInput.setOnFocusChangeListener(listener);
        passwordInput.setOnFocusChangeListener(listener);

        // Same filter chain as AccountForm uses for the password: CodeCharFilter, then a
        // 20-character cap.
        passwordInput.setFilters(new InputFilter[]{CodeCharFilter.create(), new InputFilter.LengthFilter(20)});

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows whether the code has text.
                if(!"".equals(codeInput.getText().toString())) {
                    codeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    codeClearIcon.setVisibility(View.GONE);
                }
                // With no submit view, the icon update still happens but enabling is skipped.
                if (submitButton == null) {
                    return;
                }
                // The code needs at least 4 characters and the password at least 6, as in the
                // password watcher.
                if (passwordInput.getText().length() < 6 || s.length() < 4) {
                    submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                    submitButton.setClickable(false);
                    return;
                }
                // Both lengths are met, so submit is enabled and then re-checked against the email
                // below.
                submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
                submitButton.setClickable(true);
                // 邮箱输入不足6位时仍不可提交
                if (emailInput != null && emailInput.getText().length() < 6) {
                    submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                    submitButton.setClickable(false);
                }
            }
        });

        codeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fires the code watcher, which hides this icon and disables submit.
                codeInput.setText("");
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon follows whether the password has text.
                if(!"".equals(passwordInput.getText().toString())) {
                    passwordEyeIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordEyeIcon.setVisibility(View.GONE);
                }
                if (submitButton == null) {
                    return;
                }
                // The code needs at least 4 characters and the password at least 6.
                if (codeInput.getText().length() < 4 || s.length() < 6) {
                    submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                    submitButton.setClickable(false);
                    return;
                }
                submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
                submitButton.setClickable(true);
                // 邮箱输入不足6位时仍不可提交
                if (emailInput != null && emailInput.getText().length() < 6) {
                    submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                    submitButton.setClickable(false);
                }
            }
        });

        passwordEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identity test against the shared HideReturns instance: when the text is shown,
                // the tap masks it, otherwise it reveals it. Either way the cursor moves to the
                // end and the eye background is swapped.
                if(passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()){

                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordEyeIcon.setBackgroundResource(R.drawable.hw_eye_open);

                }else{

                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordEyeIcon.setBackgroundResource(R.drawable.hw_eye_close);

                }

            }
        });
    }

    /**
     * Binds inside rootView; the password starts in plain-text form, so the first eye tap masks
     * it.
     */
    public CodeLoginForm(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        bindViews();
        setupListeners();

        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Looks the widgets up in the activity's own content; everything else matches the other
     * constructor.
     */
    public CodeLoginForm(Activity activity) {
        this.activity = activity;
        bindViews(this.activity);
        setupListeners();

        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Returns the code text when validateCode passes, else "" after its toast and error
     * background.
     */
    public String getCode() {
        if (validateCode()) {

            String code = codeInput.getText().toString();
            return  code;

        } else {
            return "";
        }
    }

    /**
     * Returns the password text when validatePassword passes, else "" after its toast and error
     * background.
     */
    public String getPassword() {
        if (validatePassword()) {
            String password = passwordInput.getText().toString();
            return password;

        } else {
            return "";
        }
    }

    /**
     * Shows msg through the shared MessageToaster, the same channel both validators use.
     */
    public void showMessage(String msg) {
        MessageToaster.instance.show(msg);
    }

    /**
     * Text comes from the activity's resources rather than from an SDK-wide context.
     */
    private String getString(int res_id) {
        return this.activity.getResources().getString(res_id);
    }

    /**
     * Same lookups as bindViews(), but through activity.findViewById, which searches the window
     * content; rootView stays null on this path.
     */
    private void bindViews(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        codeLayout = (LinearLayout)activity.findViewById(R.id.ll_code);
        codeInput = (EditText) activity.findViewById(R.id.et_code);
        codeClearIcon = (ImageView) activity.findViewById(R.id.iv_code_clear);

        passwordLayout = (LinearLayout) activity.findViewById(R.id.ll_password);
        passwordInput = (EditText) activity.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);

        passwordEyeIcon = (ImageView) activity.findViewById(R.id.iv_password_eye);

        focusView = (TextView) activity.findViewById(R.id.tv_focus);

        submitButton = (TextView) activity.findViewById(R.id.tv_submit);
        if (submitButton != null) {
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
            submitButton.setClickable(false);
        }

        emailInput = (EditText) activity.findViewById(R.id.et_email);
    }
}
