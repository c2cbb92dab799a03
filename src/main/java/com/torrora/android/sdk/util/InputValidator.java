package com.torrora.android.sdk.util;

import android.util.Patterns;

/**
 * Rules for the login inputs. A null text fails every rule.
 */
public final class InputValidator {
    public static final InputValidator instance = new InputValidator();

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 密码长度6到20位
    public boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    // 验证码为4到6位数字
    public boolean isValidCode(String code) {
        return code != null && code.matches("[0-9]{4,6}");
    }
}
