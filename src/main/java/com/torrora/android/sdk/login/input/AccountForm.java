/*
 * Wraps an email, password and optional verification-code form found inside a given view, and
 * keeps its helper icons and send-code button in step with what the user types. The constructor
 * looks up each widget by id and then wires filters, text watchers and click handlers; any widget
 * the layout lacks stays null and its wiring is skipped. Text changes toggle the clear and eye
 * icons and re-run the field checks through the static bridge methods the listeners call. Tapping
 * send-code checks the email, starts a countdown that locks the button, then calls the caller's
 * listener. getEmail, getPassword and getCode return the field text, or an empty string after a
 * toast.
 */
package com.torrora.android.sdk.login.input;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SdkImpl;
import com.torrora.android.sdk.util.InputValidator;
import com.torrora.android.sdk.util.MessageToaster;

public final class AccountForm {
    private View rootView;
    private ImageView emailClearIcon;
    private EditText emailInput;
    private ImageView passwordClearIcon;
    private EditText passwordInput;
    private EditText codeInput;
    private ImageView passwordEyeIcon;
    private LinearLayout codeLayout;
    private Button sendCodeButton;
    private Button submitButton;
    /**
     * Supplied by the caller and read at click time, so it may be set after construction; while
     * null, a submit tap does nothing.
     */
    private View.OnClickListener submitListener;
    /**
     * Called only once the email check has passed and the countdown has started; while null, only
     * the countdown runs.
     */
    private View.OnClickListener sendCodeListener;
    /**
     * While false, the password watcher shows the eye icon when there is text and hides it when
     * the field is empty; while true, the eye icon is left as it is.
     */
    private boolean codeSent;

    /**
     * 验证表单是否完整
     *
     * @return 如果表单的电子邮件，密码和验证码（如果有）均有效，则返回true
     */
    private boolean validateForm() {
        // A missing field counts as valid; a present field has its text checked by InputValidator.
        boolean emailValid = emailInput == null || InputValidator.instance.isValidEmail(String.valueOf(emailInput != null ? emailInput.getText() : null));
        boolean passwordValid = passwordInput == null || InputValidator.instance.isValidPassword(String.valueOf(passwordInput != null ? passwordInput.getText() : null));
        boolean codeValid = true;
        if (codeInput != null) {
            // The code counts only when its row is shown or there is no row.
            if (codeLayout == null || codeLayout.getVisibility() != View.GONE) {
                codeValid = InputValidator.instance.isValidCode(String.valueOf(codeInput != null ? codeInput.getText() : null));
            }
        }
        // True only when all three checks pass.
        return emailValid & passwordValid & codeValid;
    }

    /**
     * 设置传入的视图的过滤器，单击事件侦听器，文本更改侦听器
     */
    private void setupListeners() {
        // Password gets CodeCharFilter first, then a 20-character cap; setFilters replaces any
        // filters the layout declared.
        EditText editText = passwordInput;
        if (editText != null) {
            editText.setFilters(new InputFilter[]{CodeCharFilter.create(), new InputFilter.LengthFilter(20)});
        }
        if (emailInput != null) {
            // Email takes the same character filter with a 50-character cap.
            emailInput.setFilters(new InputFilter[]{CodeCharFilter.create(), new InputFilter.LengthFilter(50)});
        }
        if (emailInput != null) {
            emailInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    // The clear icon shows only while there is text.
                    if (!"".equals(String.valueOf(getEmailInput() != null ? getEmailInput().getText() : null))) {
                        ImageView emailClear = AccountForm.getEmailClearIcon(AccountForm.this);
                        if (emailClear != null) {
                            emailClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ImageView emailClear = AccountForm.getEmailClearIcon(AccountForm.this);
                        if (emailClear != null) {
                            emailClear.setVisibility(View.GONE);
                        }
                    }
                    // Re-runs the field checks through the static bridge after every email edit.
                    AccountForm.isFormValid(AccountForm.this);
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        }
        if (emailInput != null) {
            // A tap on the email field runs the shared empty listener, so it adds nothing beyond
            // the widget's own handling.
            emailInput.setOnClickListener(BlankClickListener.INSTANCE);
        }
        ImageView emailClearIcon = this.emailClearIcon;
        if (emailClearIcon != null) {
            emailClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText text = AccountForm.this.getEmailInput();
                    if (text != null) {
                        // Clearing the text fires the email watcher, which then hides this icon.
                        text.setText("");
                    }
                }
            });
        }
        EditText passwordInput = this.passwordInput;
        if (passwordInput != null) {
            passwordInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    // 删除输入中的中文字符
                    if (editable.length() > 0) {
                        for (int i = 0; i < editable.length(); i++) {
                            char charAt = editable.charAt(i);
                            if ('\u4e00' <= charAt && '\u9fff' >= charAt) {
                                editable.delete(i, i + 1);
                                // Step back so the char that slid into slot i is checked too: for
                                // "a中文b", deleting 中 at index 1 moves 文 to index 1, and i-- then
                                // i++ revisits index 1 and removes it, leaving "ab".
                                i--;
                            }
                        }
                    }
                    // Non-empty text shows the clear icon, plus the eye icon unless codeSent is
                    // true; empty text hides them under the same rule.
                    if (!"".equals(String.valueOf(AccountForm.getPasswordInput(AccountForm.this) != null ? AccountForm.getPasswordInput(AccountForm.this).getText() : null))) {
                        if (!AccountForm.isCodeSent(AccountForm.this)) {
                            ImageView passwordEye = AccountForm.getPasswordEyeIcon(AccountForm.this);
                            if (passwordEye != null) {
                                passwordEye.setVisibility(View.VISIBLE);
                            }
                        }
                        ImageView passwordClear = AccountForm.getPasswordClearIcon(AccountForm.this);
                        if (passwordClear != null) {
                            passwordClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!AccountForm.isCodeSent(AccountForm.this)) {
                            ImageView passwordEye = AccountForm.getPasswordEyeIcon(AccountForm.this);
                            if (passwordEye != null) {
                                passwordEye.setVisibility(View.GONE);
                            }
                        }
                        ImageView passwordClear = AccountForm.getPasswordClearIcon(AccountForm.this);
                        if (passwordClear != null) {
                            passwordClear.setVisibility(View.GONE);
                        }
                    }
                    AccountForm.isFormValid(AccountForm.this);
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        }
        ImageView passwordEye = passwordEyeIcon;
        if (passwordEye != null) {
            passwordEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText text = AccountForm.getPasswordInput(AccountForm.this);
                    // The test is by identity against the shared singleton, so any other method,
                    // including the masking one, counts as hidden and the tap reveals the text.
                    if ((text != null ? text.getTransformationMethod() : null)
                            != HideReturnsTransformationMethod.getInstance()) {
                        EditText text1 = AccountForm.getPasswordInput(AccountForm.this);
                        if (text1 != null) {
                            text1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        EditText text2 = AccountForm.getPasswordInput(AccountForm.this);
                        if (text2 != null) {
                            Editable text3 = text2.getText();
                            if (text3 != null) {
                                EditText text4 = AccountForm.getPasswordInput(AccountForm.this);
                                if (text4 != null) {
                                    // Moving the selection to the text length keeps the cursor at
                                    // the end after the transformation changes.
                                    text4.setSelection(text3.length());
                                }
                            }
                        }
                        ImageView eyeIcon = AccountForm.getPasswordEyeIcon(AccountForm.this);
                        if (eyeIcon != null) {
                            // The open-eye image marks the text as shown; the else branch restores
                            // masking and the closed eye.
                            eyeIcon.setImageResource(R.drawable.hw_eye_open);
                        }
                    } else {
                        EditText text1 = AccountForm.getPasswordInput(AccountForm.this);
                        if (text1 != null) {
                            text1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        EditText text2 = AccountForm.getPasswordInput(AccountForm.this);
                        if (text2 != null) {
                            Editable text3 = text2.getText();
                            if (text3 != null) {
                                EditText text4 = AccountForm.getPasswordInput(AccountForm.this);
                                if (text4 != null) {
                                    text4.setSelection(text3.length());
                                }
                            }
                        }
                        ImageView eyeIcon = AccountForm.getPasswordEyeIcon(AccountForm.this);
                        if (eyeIcon != null) {
                            eyeIcon.setImageResource(R.drawable.hw_eye_close);
                        }
                    }
                }
            });
        }
        ImageView passwordClear = passwordClearIcon;
        if (passwordClear != null) {
            passwordClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText text = AccountForm.getPasswordInput(AccountForm.this);
                    if (text != null) {
                        // Clearing fires the password watcher, which hides the clear icon and,
                        // while codeSent is false, the eye icon.
                        text.setText("");
                    }
                }
            });
        }
        if (codeInput != null) {
            codeInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    // Code edits only re-run the field checks; no icon tracks this field.
                    AccountForm.isFormValid(AccountForm.this);
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        }
        Button button = submitButton;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up on each click, so setSubmitListener can be called
                    // at any time after construction.
                    View.OnClickListener listener = AccountForm.this.getSubmitListener();
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });
        }
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null email field skips the check; otherwise getEmail is validated, and an
                    // invalid address makes getEmail show the invalid-email toast before its ""
                    // result is checked.
                    if (AccountForm.this.getEmailInput() == null || InputValidator.instance.isValidEmail(AccountForm.this.getEmail())) {
                        // The countdown starts before the caller's listener runs, so the button is
                        // already disabled when that listener is called.
                        AccountForm.startCountdownFor(AccountForm.this, 60L);
                        View.OnClickListener listener = AccountForm.this.getSendCodeListener();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                }
            });
        }
    }

    private final String getString(int resId) {
        // Text comes from the SDK-wide context, so SdkImpl must already hold a context when any
        // message or label is read.
        SdkImpl instance = SdkImpl.getInstance();
        Context context = instance.getContext();
        String string = context.getResources().getString(resId);
        return string;
    }

    /**
     * 禁用发送验证码按钮并开始倒计时，倒计时结束后恢复按钮
     */
    private final void startCountdown(long seconds) {
        if (sendCodeButton != null) {
            // Disabled right away, so further taps cannot start a second timer while this one
            // runs.
            sendCodeButton.setEnabled(false);
        }
        // Runs for seconds*1000 ms with a 1000 ms tick; the send-code tap passes 60, which locks
        // the button for one minute.
        new CountDownTimer(seconds * 1000, 1000) {
            public void onFinish() {
                Button sendCodeButton = AccountForm.getSendCodeButton(AccountForm.this);
                if (sendCodeButton != null) {
                    // When time runs out, the send-code label is restored and the button is
                    // enabled again.
                    sendCodeButton.setText(AccountForm.getStringFor(AccountForm.this, R.string.hw_msg_email_code));
                }
                Button sendCodeButton2 = AccountForm.getSendCodeButton(AccountForm.this);
                if (sendCodeButton2 != null) {
                    sendCodeButton2.setEnabled(true);
                }
            }

            public void onTick(long millisUntilFinished) {
                Button sendCodeButton = AccountForm.getSendCodeButton(AccountForm.this);
                if (sendCodeButton != null) {
                    // Shows the remaining time in whole seconds, truncated: 42500 ms left shows
                    // "42s".
                    sendCodeButton.setText((millisUntilFinished / 1000) + "s");
                }
            }
        }.start();
    }

    public final String getEmail() {
        EditText editText = emailInput;
        // A missing field becomes the text "null" through String.valueOf, which then goes through
        // the same check.
        String email = String.valueOf(editText != null ? editText.getText() : null);
        boolean isValidEmail = InputValidator.instance.isValidEmail(email);
        String result = email;
        if (!isValidEmail) {
            // Invalid input shows the invalid-email toast and returns "", so "" marks a failed
            // read.
            MessageToaster.instance.show(getString(R.string.hw_error_email_invalid));
            result = "";
        }
        return result;
    }

    public final String getCode() {
        EditText editText = codeInput;
        // A valid code returns its text unchanged.
        if (editText != null && InputValidator.instance.isValidCode(editText.getText().toString())) {
            EditText editText2 = codeInput;
            return String.valueOf(editText2 != null ? editText2.getText() : null);
        }
        EditText editText3 = codeInput;
        // An empty field gets the empty-code toast; any other failure, including a missing field,
        // falls through to the invalid-code toast. Both paths return "".
        if (editText3 != null) {
            if (editText3.getText().toString().length() == 0) {
                MessageToaster.instance.show(getString(R.string.hw_error_code_empty));
                return "";
            }
        }
        MessageToaster.instance.show(getString(R.string.hw_error_code_invalid));
        return "";
    }

    /**
     * Follows the same pattern as getEmail: the text is returned when valid; otherwise the
     * invalid-password toast is shown and "" is returned.
     */
    public final String getPassword() {
        EditText editText = passwordInput;
        String password = String.valueOf(editText != null ? editText.getText() : null);
        boolean isValidPassword = InputValidator.instance.isValidPassword(password);
        String result = password;
        if (!isValidPassword) {
            MessageToaster.instance.show(getString(R.string.hw_error_password_invalid));
            result = "";
        }
        return result;
    }

    public final View.OnClickListener getSendCodeListener() {
        return sendCodeListener;
    }

    public final void setSendCodeListener(View.OnClickListener onClickListener) {
        sendCodeListener = onClickListener;
    }

    public final View.OnClickListener getSubmitListener() {
        return submitListener;
    }

    public final void setSubmitListener(View.OnClickListener onClickListener) {
        submitListener = onClickListener;
    }

    /**
     * Clears the password and then the email; each setText fires that field's watcher, which hides
     * its icons. The code field keeps its text.
     */
    public final void clearInputs() {
        EditText editText = passwordInput;
        if (editText != null) {
            editText.setText("");
        }
        EditText editText2 = emailInput;
        if (editText2 != null) {
            editText2.setText("");
        }
    }

    public final EditText getEmailInput() {
        return emailInput;
    }

    /**
     * Every widget is looked up under parentView before setupListeners runs, because the listeners
     * attach to the fields found here; an id missing from the layout leaves that field null and
     * its wiring skipped.
     */
    public AccountForm(View parentView) {
        rootView = parentView;
        codeLayout = (LinearLayout) rootView.findViewById(R.id.ll_code);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        emailClearIcon = (ImageView) rootView.findViewById(R.id.iv_email_clear);
        passwordClearIcon = (ImageView) rootView.findViewById(R.id.iv_password_clear);
        passwordEyeIcon = (ImageView) rootView.findViewById(R.id.iv_password_eye);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        sendCodeButton = (Button) rootView.findViewById(R.id.btn_send_code);
        setupListeners();
    }

    /**
     * These static bridges let the anonymous listeners and the timer reach private fields and
     * methods through the form instance.
     */
    public static final ImageView getEmailClearIcon(AccountForm form) {
        return form.emailClearIcon;
    }

    public static final EditText getPasswordInput(AccountForm form) {
        return form.passwordInput;
    }

    public static final ImageView getPasswordClearIcon(AccountForm form) {
        return form.passwordClearIcon;
    }

    public static final ImageView getPasswordEyeIcon(AccountForm form) {
        return form.passwordEyeIcon;
    }

    public static final Button getSendCodeButton(AccountForm form) {
        return form.sendCodeButton;
    }

    public static final boolean isCodeSent(AccountForm form) {
        return form.codeSent;
    }

    public static final boolean isFormValid(AccountForm form) {
        return form.validateForm();
    }

    public static final String getStringFor(AccountForm form, int resId) {
        return form.getString(resId);
    }

    public static final void startCountdownFor(AccountForm form, long seconds) {
        form.startCountdown(seconds);
    }
}
