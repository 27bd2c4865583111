/*
 * Drives LoginActivity, as the manifest's launcher, through its fragments' views, with a fresh
 * BackendServer and api url for each test from setUp. page finds a fragment's view by class, type
 * fills a field, and click idles the main looper after each tap. Server replies arrive
 * asynchronously, so checks that depend on them go through TestSupport.await. assertHome is the
 * shared success check: WebActivity starts on the base url's h5/index.html and the login activity
 * finishes.
 */
package com.elnora.yxc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ckr.common.util.MMKVHelper;
import com.ckr.network.entity.LoginResult;
import com.ckr.network.network.RetrofitFactory;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.R;
import com.elnora.yxc.TestSupport;
import com.elnora.yxc.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The login screens from the launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The account the tests log in with, always with password 123456 when a login must succeed.
     */
    private static final String ACCOUNT = "13800000000";
    private BackendServer backend;
    private LoginActivity activity;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails fast if the launcher is not LoginActivity, so these tests cover the app's real
        // entry screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Password login with the eye toggle; the home page opens and the next start is prefilled. */
    @Test
    public void passwordLoginOpensHomePage() {
        View page = page(LoginFragment.class);
        type(page, R.id.et_account, ACCOUNT);
        type(page, R.id.et_password, "123456");
        // One tap on the eye sets HideReturnsTransformationMethod, which shows the password in
        // clear text.
        click(page, R.id.bt_eye);
        EditText password = page.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Without ticking the agreement the login is refused, as agreementRequired checks.
        click(page, R.id.ll_agree_policy);
        click(page, R.id.bt_login);
        assertHome();
        // The result is kept as JSON under loginResult in MMKV; its user name proves the account
        // made the round trip.
        LoginResult result = JacksonEngine.fromJson(MMKVHelper.getString("loginResult"), LoginResult.class);
        assertEquals(ACCOUNT, result.getUserName());
        // The next start prefills both fields.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page = page(LoginFragment.class);
        assertEquals(ACCOUNT, ((EditText) page.findViewById(R.id.et_account)).getText().toString());
        assertEquals("123456", ((EditText) page.findViewById(R.id.et_password)).getText().toString());
    }

    /** A wrong password toasts the server's message; then a picture code is asked for and works. */
    @Test
    public void wrongPasswordNeedsPictureCode() {
        View page = page(LoginFragment.class);
        type(page, R.id.et_account, ACCOUNT);
        type(page, R.id.et_password, "654321");
        click(page, R.id.ll_agree_policy);
        click(page, R.id.bt_login);
        // The toast only comes after the server reply, hence await; a count of exactly 1 also
        // shows no other toast came first.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_password, "123456");
        click(page, R.id.bt_login);
        ImageView code = page.findViewById(R.id.iv_code);
        // After the failure, the next attempt brings up the picture code instead of logging in;
        // the image loads asynchronously, so the test waits for a drawable.
        TestSupport.await(() -> code.getDrawable() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.verifyCodeGroup).getVisibility());
        Drawable first = code.getDrawable();
        click(page, R.id.iv_code);
        // Tapping the image fetches a new one; the comparison is by identity, so any new Drawable
        // object passes.
        TestSupport.await(() -> code.getDrawable() != first);
        // lastCaptcha is the code the backend issued last for this account, which is the one shown
        // after the refresh.
        type(page, R.id.et_verify_code, backend.lastCaptcha(ACCOUNT));
        click(page, R.id.bt_login);
        assertHome();
    }

    /** Without the agreement nothing is sent. */
    @Test
    public void agreementRequired() throws InterruptedException {
        View page = page(LoginFragment.class);
        type(page, R.id.et_account, ACCOUNT);
        type(page, R.id.et_password, "123456");
        click(page, R.id.bt_login);
        // Success here means nothing happens, so there is nothing to await; 300 ms gives a wrongly
        // sent request time to land before the checks.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_agree_policy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No stored loginResult shows that no request succeeded, not just that no activity
        // started.
        assertNull(MMKVHelper.getString("loginResult"));
    }

    /** Quick login on page 1; a code only for an 11-digit phone. */
    @Test
    public void quickLoginWithSmsCode() {
        // bt_login_toggle_fr switches pages both ways: from the password page to index 1, and from
        // the quick page back to 0.
        click(page(LoginFragment.class), R.id.bt_login_toggle_fr);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        View page = page(QuickLoginFragment.class);
        click(page, R.id.bt_login_toggle_fr);
        assertEquals(0, pager.getCurrentItem());

        View countdown = page.findViewById(R.id.bt_verify_code);
        // Ten digits, one short of a phone number: the error toast shows and the countdown button
        // stays enabled, so no code was requested.
        type(page, R.id.et_account, "1390000000");
        click(page, R.id.bt_verify_code);
        assertEquals(activity.getString(R.string.error_phone_input), ShadowToast.getTextOfLatestToast());
        assertTrue(countdown.isEnabled());

        String phone = "13900000000";
        type(page, R.id.et_account, phone);
        click(page, R.id.bt_verify_code);
        // A valid number disables the button at once, before the SMS request has returned.
        assertFalse(countdown.isEnabled());
        // The backend records each sent code per phone; wait until this one exists, then type it
        // in.
        TestSupport.await(() -> backend.lastSmsCode(phone) != null);
        type(page, R.id.et_verify_code, backend.lastSmsCode(phone));
        click(page, R.id.ll_agree_policy);
        click(page, R.id.bt_login);
        assertHome();
        assertEquals(phone, JacksonEngine.fromJson(MMKVHelper.getString("loginResult"), LoginResult.class).getPhone());
    }

    /** The policy links of both pages open WebActivity on their pages. */
    @Test
    public void policyLinksOpenWebActivity() {
        for (Class<? extends Fragment> cls : new Class[]{LoginFragment.class, QuickLoginFragment.class}) {
            TextView text = page(cls).findViewById(R.id.tv_i_agree_policy);
            // Each page's agreement text must hold exactly two clickable spans, the service terms
            // first and the policy second, checked in that order.
            ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, spans.length);
            for (int i = 0; i < 2; i++) {
                // Calling onClick directly skips touch handling; each call must start exactly one
                // activity, read back with getNextStartedActivity.
                spans[i].onClick(text);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals("https://www.vendor.example/product/" + (i == 0 ? "service" : "policy") + ".html",
                        intent.getStringExtra(WebActivity.KEY_URL));
            }
        }
    }

    /** Find password goes from the phone page to the password page. */
    @Test
    public void findPasswordMovesToPasswordPage() {
        click(page(LoginFragment.class), R.id.bt_find_password);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), intent.getComponent().getClassName());
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        ViewPager pager = find.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Looked up from the activity's content root, which finds the button wherever the first
        // page placed it; it must move the pager to index 1.
        click(find.findViewById(android.R.id.content), R.id.bt_next);
        assertEquals(1, pager.getCurrentItem());
    }

    private void assertHome() {
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity takes it off the queue.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), started[0].getComponent().getClassName());
        // The base url was set by TestSupport.startBackend, so the expected home url follows the
        // backend's port.
        assertEquals(RetrofitFactory.getBaseUrl() + "h5/index.html", started[0].getStringExtra(WebActivity.KEY_URL));
        assertTrue(activity.isFinishing());
    }

    private View page(Class<? extends Fragment> cls) {
        // Only fragments the manager already holds are searched; a page not created yet ends in
        // the not shown error.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    /**
     * setText replaces the whole field, so retyping a password needs no clearing first.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Idles after the click: ButterKnife drops every click, in later tests too, until its posted re-enable runs. */
    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
