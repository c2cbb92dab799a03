/*
 * Drives an AccountForm built on the hw_account_form layout inside a Robolectric activity, and
 * checks it only through the views it changes and the toasts it raises. Each test edits the
 * EditText fields directly, clicks the icon and button views, and advances the main looper's clock
 * where a countdown is involved. The asserts pin down several behaviors: the character filters and
 * length caps, the clear and eye icons, and the send-code countdown. They also cover the getters,
 * which return the text or an empty string plus a toast, and isFormValid with and without the code
 * row.
 */
package com.torrora.android.sdk.login.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SdkImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountFormTest {
    /**
     * Rebuilt by setUp before every test. The EditTexts are the same views the form was built on,
     * so every edit made here reaches the form.
     */
    private Activity activity;
    private AccountForm form;
    private EditText email;
    private EditText password;
    private EditText code;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views can be
        // attached and clicked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before the form is built, as SdkImpl requires. MessageToaster takes its context
        // from here, so the toast asserts below depend on this call.
        SdkImpl.getInstance().init(activity);
        activity.setContentView(R.layout.hw_account_form);
        // The form gets only the content root and finds its child views there. The test then looks
        // up the same views by id.
        form = new AccountForm(activity.findViewById(android.R.id.content));
        email = activity.findViewById(R.id.et_email);
        password = activity.findViewById(R.id.et_password);
        code = activity.findViewById(R.id.et_code);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private int imageOf(int id) {
        // Robolectric's shadow drawable records the resource id the ImageView's drawable came
        // from, so icons can be compared with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emailClearIconFollowsTextAndEmptiesField() {
        // One character is enough to show the clear icon. Emptying the field hides it with GONE,
        // not INVISIBLE.
        email.setText("a");
        assertEquals(View.VISIBLE, view(R.id.iv_email_clear).getVisibility());
        email.setText("");
        assertEquals(View.GONE, view(R.id.iv_email_clear).getVisibility());

        email.setText("a@b.co");
        // Clicking the icon empties the field, and the now empty text hides the icon again.
        view(R.id.iv_email_clear).performClick();
        assertEquals("", email.getText().toString());
        assertEquals(View.GONE, view(R.id.iv_email_clear).getVisibility());
    }

    @Test
    public void emailFilterDropsWhitespaceAndEmojiPassesTheRestAndCapsAt50() {
        email.setText("a b\tc\uD83D\uDE00@x.co");
        assertEquals("abc@x.co", email.getText().toString());
        // Appended text is filtered too: the space and the emoji go, while '-', the CJK ideograph
        // and '_' are kept.
        email.getText().append(" \uD83D\uDE00-\u7528_");
        assertEquals("abc@x.co-\u7528_", email.getText().toString());
        // Sixty characters are cut to 50 on the way in, so the cap applies to text that is set,
        // not only to typed text.
        email.setText("a".repeat(60));
        assertEquals(50, email.getText().length());
    }

    @Test
    public void passwordDropsChineseShowsIconsAndClears() {
        password.setText("ab\u4e2d\u6587cd\u9fff");
        assertEquals("abcd", password.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.iv_password_eye).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_password_clear).getVisibility());

        // One clear click hides both the eye and the clear icon, because both follow whether the
        // field is empty.
        view(R.id.iv_password_clear).performClick();
        assertEquals("", password.getText().toString());
        assertEquals(View.GONE, view(R.id.iv_password_eye).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_password_clear).getVisibility());

        // 25 characters are cut to 20, the same upper bound that isValidPassword accepts.
        password.setText("x".repeat(25));
        assertEquals(20, password.getText().length());
    }

    @Test
    public void eyeTogglesPlainAndMaskedKeepingCursorAtEnd() {
        password.setText("secret1");
        // Starting from the layout's masked state, the first click shows plain text. The cursor
        // stays at 7, the length of "secret1".
        view(R.id.iv_password_eye).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.hw_eye_open, imageOf(R.id.iv_password_eye));
        assertEquals(7, password.getSelectionEnd());

        view(R.id.iv_password_eye).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.hw_eye_close, imageOf(R.id.iv_password_eye));
        assertEquals(7, password.getSelectionEnd());
    }

    @Test
    public void sendCodeCountsDownOnValidEmail() {
        // A one-element array serves as a counter the lambda can change, since captured locals
        // must be effectively final.
        int[] sent = {0};
        form.setSendCodeListener(v -> sent[0]++);
        Button send = (Button) view(R.id.btn_send_code);
        email.setText("user@example.com");

        // A valid email makes the click disable the button and call the listener once,
        // synchronously.
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals(1, sent[0]);
        // idleFor moves the main looper's clock forward, so the countdown's delayed ticks run
        // without real waiting. One second later the label reads 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58s", send.getText().toString());

        // Sixty more seconds (62 in total) passes the end of the countdown, which restores the
        // original label and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string(R.string.hw_msg_email_code), send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void sendCodeRefusesInvalidEmail() {
        int[] sent = {0};
        form.setSendCodeListener(v -> sent[0]++);
        Button send = (Button) view(R.id.btn_send_code);
        email.setText("user@");

        send.performClick();
        // The one-second idle would run a first countdown tick. An unchanged label therefore shows
        // that no countdown started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(string(R.string.hw_error_email_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.hw_msg_email_code), send.getText().toString());
        assertTrue(send.isEnabled());
        assertEquals(0, sent[0]);
    }

    @Test
    public void submitRunsListener() {
        int[] submitted = {0};
        form.setSubmitListener(v -> submitted[0]++);
        view(R.id.btn_submit).performClick();
        assertEquals(1, submitted[0]);
    }

    @Test
    public void gettersReturnValidTextElseEmptyWithMessage() {
        email.setText("user@example.com");
        password.setText("secret1");
        code.setText("1234");
        assertEquals("user@example.com", form.getEmail());
        assertEquals("secret1", form.getPassword());
        assertEquals("1234", form.getCode());
        // No toast has been shown in this test yet, so the three valid reads raised none.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // An invalid email makes the getter return "" and toast the email error, rather than
        // return the bad text.
        email.setText("user");
        assertEquals("", form.getEmail());
        assertEquals(string(R.string.hw_error_email_invalid), ShadowToast.getTextOfLatestToast());
        password.setText("12345");
        assertEquals("", form.getPassword());
        assertEquals(string(R.string.hw_error_password_invalid), ShadowToast.getTextOfLatestToast());
        // An empty code and a non-digit code get different messages: code_empty first, then
        // code_invalid.
        code.setText("");
        assertEquals("", form.getCode());
        assertEquals(string(R.string.hw_error_code_empty), ShadowToast.getTextOfLatestToast());
        code.setText("12a4");
        assertEquals("", form.getCode());
        assertEquals(string(R.string.hw_error_code_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validatorBoundaries() {
        // The cases include a valid plus sign and hyphenated domain, no dot in the domain, no
        // local part, a doubled '@' and an empty string.
        String[] emails = {"a@b.co", "a.b+c@d-e.org", "a@b", "@b.co", "a@@b.co", ""};
        boolean[] emailOk = {true, true, false, false, false, false};
        for (int i = 0; i < emails.length; i++) {
            email.setText(emails[i]);
            // The input is passed as the assert message, so a failure names the case that broke.
            assertEquals(emails[i], emailOk[i], !form.getEmail().isEmpty());
        }
        // Lengths 5 and 6 sit on the lower bound and 20 on the upper one. The whitespace-only case
        // is 3 characters before any filtering, so it fails on length either way.
        String[] passwords = {"12345", "123456", "x".repeat(20), "", " \t "};
        boolean[] passwordOk = {false, true, true, false, false};
        for (int i = 0; i < passwords.length; i++) {
            password.setText(passwords[i]);
            assertEquals(passwords[i], passwordOk[i], !form.getPassword().isEmpty());
        }
        // The fullwidth digits fail because [0-9] matches only ASCII digits.
        String[] codes = {"123", "1234", "123456", "1234567", "12a4", "\uFF11\uFF12\uFF13\uFF14"};
        boolean[] codeOk = {false, true, true, false, false, false};
        for (int i = 0; i < codes.length; i++) {
            code.setText(codes[i]);
            assertEquals(codes[i], codeOk[i], !form.getCode().isEmpty());
        }
    }

    @Test
    public void clearInputsEmptiesEmailAndPasswordOnly() {
        email.setText("user@example.com");
        password.setText("secret1");
        code.setText("1234");
        // clearInputs leaves the code field untouched but resets both icons, as if the text had
        // been deleted by hand.
        form.clearInputs();
        assertEquals("", email.getText().toString());
        assertEquals("", password.getText().toString());
        assertEquals("1234", code.getText().toString());
        assertEquals(View.GONE, view(R.id.iv_email_clear).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_password_eye).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_password_clear).getVisibility());
    }

    @Test
    public void formValidNeedsAllFieldsUnlessCodeRowIsGone() {
        email.setText("user@example.com");
        password.setText("secret1");
        code.setText("1234");
        // With the code row visible, a two-digit code alone makes the whole form invalid.
        assertTrue(AccountForm.isFormValid(form));
        code.setText("12");
        assertFalse(AccountForm.isFormValid(form));
        // Once ll_code is GONE, the code is no longer checked, but the password still is.
        view(R.id.ll_code).setVisibility(View.GONE);
        assertTrue(AccountForm.isFormValid(form));
        password.setText("123");
        assertFalse(AccountForm.isFormValid(form));
    }

    @Test
    public void formOnLayoutWithoutCodeStillWorks() {
        FrameLayout root = new FrameLayout(activity);
        EditText onlyEmail = new EditText(activity);
        onlyEmail.setId(R.id.et_email);
        root.addView(onlyEmail);
        // The form is built on a root that holds only an email field. The checks after this show
        // that the missing views do not stop it from working.
        AccountForm partial = new AccountForm(root);

        onlyEmail.setText("user@example.com");
        assertTrue(AccountForm.isFormValid(partial));
        assertEquals("user@example.com", partial.getEmail());
        onlyEmail.setText("user");
        assertFalse(AccountForm.isFormValid(partial));
        // clearInputs is called without any password field present, and it returns normally.
        partial.clearInputs();
        // With no code field, getCode returns "" and toasts the code_invalid message, not
        // code_empty.
        assertEquals("", partial.getCode());
        assertEquals(string(R.string.hw_error_code_invalid), ShadowToast.getTextOfLatestToast());
    }
}
