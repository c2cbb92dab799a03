/*
 * Checks CodeLoginForm on the hw_code_login_form layout through the views it changes and the
 * toasts it raises. The form can be built from the activity alone or from the activity plus a
 * separate root view. Tests edit the fields and then read the submit view's clickability and
 * background resource. They also click the code clear icon and the eye icon, dispatch global
 * layouts with changed screen sizes to watch focus, and call the getters and showMessage.
 */
package com.torrora.android.sdk.login.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SdkImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginFormTest {
    private Activity activity;
    private CodeLoginForm form;
    private EditText email;
    private EditText code;
    private EditText password;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkImpl.getInstance().init(activity);
        activity.setContentView(R.layout.hw_code_login_form);
        // This constructor gets only the activity and finds its views in the activity's content
        // view.
        form = new CodeLoginForm(activity);
        email = activity.findViewById(R.id.et_email);
        code = activity.findViewById(R.id.et_code);
        password = activity.findViewById(R.id.et_password);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the resource id the view's background drawable was created from, so states can be
     * compared with R.drawable ids.
     */
    private int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void startsWithSubmitDisabledAndPasswordPlain() {
        // Before any input, submit shows the unable background and is not clickable. The password
        // starts in plain text, unlike the masked default that AccountFormTest's first eye click
        // starts from.
        assertEquals(R.drawable.hw_button_coloured_bg_unable, backgroundOf(view(R.id.tv_submit)));
        assertFalse(view(R.id.tv_submit).isClickable());
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());

        // The layout is inflated a second time without a parent, so this root sits outside the
        // activity's content view.
        View root = activity.getLayoutInflater().inflate(R.layout.hw_code_login_form, null);
        CodeLoginForm onRoot = new CodeLoginForm(activity, root);
        View submit = root.findViewById(R.id.tv_submit);
        assertEquals(R.drawable.hw_button_coloured_bg_unable, backgroundOf(submit));
        assertFalse(submit.isClickable());
        EditText rootPassword = root.findViewById(R.id.et_password);
        assertSame(HideReturnsTransformationMethod.getInstance(), rootPassword.getTransformationMethod());
        // Edits on the detached root reach the form built on it, so that form reads its own root
        // and not the activity.
        rootPassword.setText("secret1");
        ((EditText) root.findViewById(R.id.et_code)).setText("1234");
        assertEquals("secret1", onRoot.getPassword());
        assertEquals("1234", onRoot.getCode());
    }

    @Test
    public void codeClearIconFollowsTextAndEmptiesField() {
        // The code clear icon follows the field's emptiness the same way the email clear icon does
        // in AccountForm.
        code.setText("12");
        assertEquals(View.VISIBLE, view(R.id.iv_code_clear).getVisibility());
        code.setText("");
        assertEquals(View.GONE, view(R.id.iv_code_clear).getVisibility());

        code.setText("1234");
        view(R.id.iv_code_clear).performClick();
        assertEquals("", code.getText().toString());
        assertEquals(View.GONE, view(R.id.iv_code_clear).getVisibility());
    }

    @Test
    public void submitEnabledOnceCodeAndPasswordAreLongEnough() {
        View submit = view(R.id.tv_submit);
        email.setText("user@example.com");
        // Code "123" with password "abcde" fails both lengths. Raising the code to 4 digits is
        // still not enough until the password reaches 6 characters.
        code.setText("123");
        password.setText("abcde");
        assertFalse(submit.isClickable());
        code.setText("1234");
        assertFalse(submit.isClickable());
        password.setText("abcdef");
        // Submit turns clickable and switches to the selector background together.
        assertTrue(submit.isClickable());
        assertEquals(R.drawable.hw_button_coloured_bg_selector, backgroundOf(submit));

        // Dropping the code back to 3 digits disables submit again, and a 5-digit code enables it,
        // so the check reruns on every change.
        code.setText("123");
        assertFalse(submit.isClickable());
        code.setText("12345");
        assertTrue(submit.isClickable());
        assertEquals(R.drawable.hw_button_coloured_bg_selector, backgroundOf(submit));
    }

    @Test
    public void submitStaysDisabledWhileEmailIsShort() {
        View submit = view(R.id.tv_submit);
        email.setText("a@b.c");
        code.setText("123456");
        password.setText("secret1");
        assertFalse(submit.isClickable());
        assertEquals(R.drawable.hw_button_coloured_bg_unable, backgroundOf(submit));
        email.setText("a@b.co");
        code.setText("1234");
        assertTrue(submit.isClickable());
    }

    @Test
    public void eyeTogglesMaskedAndPlain() {
        password.setText("secret1");
        // Here the first click masks the text, and the eye image is read from the background, not
        // from the ImageView drawable.
        view(R.id.iv_password_eye).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.hw_eye_close, backgroundOf(view(R.id.iv_password_eye)));
        assertEquals(7, password.getSelectionEnd());

        view(R.id.iv_password_eye).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(R.drawable.hw_eye_open, backgroundOf(view(R.id.iv_password_eye)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void keyboardClosingMovesFocusToFocusView() {
        // The global layout is dispatched by hand after each screen change, because the form
        // reacts in a global layout listener on the decor view.
        View decor = activity.getWindow().getDecorView();
        code.requestFocus();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(code.hasFocus());

        // A growth of 1dp over the configured 640dp height leaves focus on the code field.
        RuntimeEnvironment.setQualifiers("w360dp-h641dp");
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(code.hasFocus());

        // A growth to 900dp counts as the keyboard closing, and focus moves to tv_focus.
        RuntimeEnvironment.setQualifiers("w360dp-h900dp");
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(view(R.id.tv_focus).hasFocus());
    }

    @Test
    public void gettersMarkFailingBoxAndRestoreItOnValidRead() {
        View codeBox = view(R.id.ll_code);
        View passwordBox = view(R.id.ll_password);
        // A failing read toasts the reason and gives the field's box the error background.
        assertEquals("", form.getCode());
        assertEquals(string(R.string.hw_error_code_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.hw_inputbox_bg_error, backgroundOf(codeBox));
        code.setText("12");
        assertEquals("", form.getCode());
        assertEquals(string(R.string.hw_error_code_invalid), ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        // A later valid read returns the text and restores the normal background, so the error
        // mark lasts only until the next passing read.
        assertEquals("1234", form.getCode());
        assertEquals(R.drawable.hw_inputbox_bg_normal, backgroundOf(codeBox));

        // An empty password gets its own password_empty message, separate from the invalid one
        // used for the 5-character case.
        assertEquals("", form.getPassword());
        assertEquals(string(R.string.hw_error_password_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.hw_inputbox_bg_error, backgroundOf(passwordBox));
        password.setText("12345");
        assertEquals("", form.getPassword());
        assertEquals(string(R.string.hw_error_password_invalid), ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        assertEquals("secret1", form.getPassword());
        assertEquals(R.drawable.hw_inputbox_bg_normal, backgroundOf(passwordBox));
    }

    @Test
    public void showMessageShowsShortToast() {
        // showMessage shows the text as a toast of Toast.LENGTH_SHORT duration.
        form.showMessage("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
