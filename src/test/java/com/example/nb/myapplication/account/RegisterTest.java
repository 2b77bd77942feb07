/*
 * Robolectric tests for RegsterActivity in its two modes, chosen by the "flag" extra:
 * registration, and reset of a forgotten password. Both modes request an SMS code for a phone
 * number, read that code from BackendServer.STORE.smsCodes, then fill in the password and code
 * fields and submit. Registration checks that a wrong code creates no user and that the right code
 * creates one with a salted MD5 password. The reset test then logs in through LoginOrRegister with
 * the new password to prove the change took effect.
 */
package com.example.nb.myapplication.account;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import backend.BackendServer;
import backend.Store;

import com.example.nb.myapplication.Activity.RegsterActivity;
import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Registering with an SMS code and resetting a forgotten password (RegsterActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The flag value selects the mode. "regster" shows the sex row, and "forgetPassword" hides it
     * and labels the submit button 确认.
     */
    private static RegsterActivity open(String flag) {
        Intent intent = new Intent().putExtra("flag", flag);
        return Robolectric.buildActivity(RegsterActivity.class, intent).setup().get();
    }

    /** Asks for a code for the typed phone and returns the one the SMS gateway got. */
    private static String requestCode(RegsterActivity screen, String phone) throws Exception {
        // Any earlier code for this phone is removed first, so waitFor passes only when a newly
        // requested code arrives.
        BackendServer.STORE.smsCodes.remove(phone);
        type(screen, R.id.register_userName, phone);
        screen.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> BackendServer.STORE.smsCodes.containsKey(phone));
        // The code is read from the backend store, so it is exactly what the server will check.
        return BackendServer.STORE.smsCodes.get(phone);
    }

    private static void fill(RegsterActivity screen, String password, String code) {
        // The same password goes into both fields, so a mismatch can never be why a submit fails.
        type(screen, R.id.register_passWork, password);
        type(screen, R.id.regis_passWork_again, password);
        type(screen, R.id.register_code, code);
    }

    @Test
    public void registersWithTheSmsCodeAndRefusesAWrongOne() throws Exception {
        Accounts.freshApp();
        String phone = Accounts.phone();
        RegsterActivity screen = open("regster");
        String code = requestCode(screen, phone);
        // The server issues six-digit codes.
        assertTrue(code.matches("\\d{6}"));
        Button register = screen.findViewById(R.id.goToRegsiter);
        screen.findViewById(R.id.rb_woman).performClick();

        // The wrong code is chosen so it cannot equal the real one. If the real code is 000000 the
        // test types 111111, and otherwise it types 000000.
        fill(screen, "secret1", code.equals("000000") ? "111111" : "000000");
        register.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave no user stored under this phone.
        assertEquals(null, BackendServer.STORE.byName(phone));

        fill(screen, "secret1", code);
        register.performClick();
        waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.User u = BackendServer.STORE.byName(phone);
        assertEquals("女", u.sex);
        // The backend keeps the salted MD5 of the password, never the plain text.
        assertEquals(MD5Util.getMD5_add_salt("secret1"), u.password);
        // The submit button must be usable again after a successful registration.
        assertTrue(register.isEnabled());
    }

    @Test
    public void resetsAForgottenPasswordWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        RegsterActivity screen = open("forgetPassword");
        assertEquals("确认", ((Button) screen.findViewById(R.id.goToRegsiter)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_sex).getVisibility());
        String code = requestCode(screen, me.username);
        fill(screen, "secret2", code);
        screen.findViewById(R.id.goToRegsiter).performClick();
        // A successful reset closes the screen.
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Holds whichever callback fires, so the test thread can poll for the result with waitFor.
        AtomicReference<String> result = new AtomicReference<>();
        // Logs in with the salted hash of the new password, the same form in which the password
        // was stored.
        LoginOrRegister.getInstance().loginUser(me.username, MD5Util.getMD5_add_salt("secret2"), new loginCallBack() {
            @Override
            public void onLoginSucceed(String username, String password) {
                // Records User.getId() after login, so the assertion also proves the signed-in id
                // is the existing user's.
                result.set("ok " + User.getId());
            }

            @Override
            public void onLoginFailed(String error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok " + me.id, result.get());
    }
}
