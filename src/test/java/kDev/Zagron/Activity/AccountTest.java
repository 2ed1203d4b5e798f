/*
 * Robolectric tests that drive the account flows through the app's screens against the seeded
 * server. They cover log-in, sign-up with phone verification, forgotten and changed passwords,
 * profile edits and the account menu with logout. Each test starts from startApp and reaches
 * screens the way a user would: from the home drawer, from the login screen's buttons, or from the
 * account menu's entries, which are found by an integer tag. Alerts are checked with alertAfter,
 * which counts only an alert raised by the given action. The last tests check the rules of
 * FormValidator, and what the forms do with wrong input or a session the server refuses.
 */
package kDev.Zagron.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kDev.Zagron.Activity.Account.AccountActivity;
import kDev.Zagron.Activity.Account.ChangePasswordActivity;
import kDev.Zagron.Activity.Account.ForgetPasswordActivity;
import kDev.Zagron.Activity.Account.MyListActivity;
import kDev.Zagron.Activity.Account.OrderedActivity;
import kDev.Zagron.Activity.Account.PaymentActivity;
import kDev.Zagron.Activity.Account.ProfileActivity;
import kDev.Zagron.Activity.Account.TrackingOrderActivity;
import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.FormValidator;
import kDev.Zagron.Util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, sign-up, password, profile and account menu from the app's start against the stand-in server, then their rules. */
public class AccountTest extends AppTestBase {
    /**
     * Shared counter that makes each newPhone number different from the earlier ones in this
     * class.
     */
    private static int seq;

    private static String newPhone() {
        // The counter is added to 5000000 and padded to seven digits, so the first call gives
        // "07715000001".
        return String.format("0771%07d", 5000000 + ++seq);
    }

    /**
     * Seeds a user whose password is stored as the buildHeaderSignature value, then returns the
     * new phone number.
     */
    private static String registered(String password) {
        String phone = newPhone();
        server.addUser(phone, "Sara Lee", CryptoUtils.buildHeaderSignature(password, app()));
        return phone;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The form fields inside "buttons" carry Integer tags 0, 1, 2 and so on, and findViewWithTag
     * matches them by equals against the boxed index.
     */
    private static void field(Activity a, int index, String text) {
        ((TextView) ((ViewGroup) a.findViewById(R.id.buttons)).findViewWithTag(index)).setText(text);
    }

    private static void pressUpdate(Activity a) {
        a.findViewById(R.id.update_button).findViewById(R.id.title_button).performClick();
    }

    /** Types the old, new and repeated new password and returns the update press. */
    private static Runnable changePassword(Activity change, String old, String password) {
        field(change, 0, old);
        field(change, 1, password);
        field(change, 2, password);
        return () -> pressUpdate(change);
    }

    /** Runs the action and returns the message of the alert it leads to. */
    private static String alertAfter(Runnable action) {
        // An alert left over from an earlier step must not count, so only an alert different from
        // this one is accepted.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        assertTrue("no alert", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for the drawer rows, then taps the row whose text equals the given string and returns
     * the intent that the tap starts.
     */
    private static Intent fromDrawer(MainActivity main, int title) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.profile_text);
            if (row.getText().toString().equals(main.getString(title))) {
                row.performClick();
                return nextStarted(main);
            }
        }
        fail("no drawer entry " + main.getString(title));
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Each call opens a new login screen from the given home screen.
     */
    private static LoginActivity openLogin(MainActivity main) {
        return open(LoginActivity.class, fromDrawer(main, R.string.ac_login));
    }

    private static LoginActivity submitLogin(MainActivity main, String phone, String password) {
        LoginActivity login = openLogin(main);
        type(login, R.id.mobileNumer, phone);
        type(login, R.id.text_password, password);
        login.findViewById(R.id.login_to_account).performClick();
        return login;
    }

    /** The restart after a log-in or sign-up: splash, sync with the session, home. */
    private static MainActivity restart(Intent splash) {
        return open(MainActivity.class, nextStarted(open(SplashScreen.class, splash)));
    }

    private static MainActivity logIn(String phone, String password) {
        // A successful login starts the splash screen, and that intent is handed to restart.
        return restart(nextStarted(submitLogin(startApp(), phone, password)));
    }

    /**
     * Entries are tagged by position: 0 profile, 1 orders, 2 addresses, 3 tracking, 4 lists, 5
     * payment, 6 password, and 7 logs out.
     */
    private static View accountEntry(AccountActivity account, int index) {
        return ((ViewGroup) account.findViewById(R.id.buttons)).findViewWithTag(index);
    }

    private static <T extends Activity> T fromAccount(MainActivity main, Class<T> type, int index) {
        AccountActivity account = open(AccountActivity.class, fromDrawer(main, R.string.ac_account));
        accountEntry(account, index).performClick();
        return open(type, nextStarted(account));
    }

    private static <T extends Activity> T fromLogin(MainActivity main, int button, Class<T> type) {
        LoginActivity login = openLogin(main);
        login.findViewById(button).performClick();
        return open(type, nextStarted(login));
    }

    /** Sends the phone, then types the code the verification stand-in sent to it (or a wrong one). */
    private static void verifyPhone(Activity a, int phoneField, int codeField, String phone, Runnable submit, boolean wrong) {
        type(a, phoneField, phone);
        assertEquals(a.getString(R.string.code_sent), alertAfter(submit));
        String code = PhoneAuthProvider.lastSentCode("+964" + phone.substring(1));
        type(a, codeField, wrong ? code + "1" : code);
    }

    @Test
    public void logInSavesUserSchedulesTokenAndRestartsLoggedIn() {
        String phone = registered("secret1");
        // The notification token is in place before the login, so the login can send it to the
        // server.
        PrefManager.putString("notification_token", "token-login");
        MainActivity main = logIn(phone, "secret1");
        assertTrue(AppUtils.isLoggedIn());
        assertEquals("Sara Lee", PrefManager.getString("name"));
        assertEquals(phone, PrefManager.getString("phone_number"));
        fromDrawer(main, R.string.ac_account);
        // The token reaches the server only some time after the login, so the check waits for the
        // server to have it under the saved user id.
        assertTrue(waitFor(() -> "token-login".equals(server.tokenOf(Integer.parseInt(PrefManager.getString("userId"))))));
    }

    @Test
    public void signUpVerifiesPhoneRegistersAndLogsIn() {
        SignUpVerifyActivity verify = fromLogin(startApp(), R.id.signUp, SignUpVerifyActivity.class);
        Runnable submit = () -> verify.findViewById(R.id.signUp).performClick();
        String phone = newPhone();
        verifyPhone(verify, R.id.mobileNumer, R.id.mobileNumer, phone, submit, false);
        // A second press with the code typed checks the code and opens the sign-up form.
        submit.run();
        SignUpActivity signUp = open(SignUpActivity.class, nextStarted(verify));
        // The verified number is carried over to the sign-up form.
        assertEquals(phone, ((TextView) signUp.findViewById(R.id.mobileNumer)).getText().toString());
        type(signUp, R.id.text_password, "secret1");
        type(signUp, R.id.text_name, "Dara");
        type(signUp, R.id.text_name2, "Aziz");
        // First and last name are saved joined by one space.
        assertEquals(signUp.getString(R.string.welecome_msg), alertAfter(() -> signUp.findViewById(R.id.signUp).performClick()));
        pressOk();
        // Confirming the welcome alert starts the splash screen, which restarts the app logged in.
        restart(nextStarted(signUp));
        assertTrue(AppUtils.isLoggedIn());
        assertEquals("Dara Aziz", PrefManager.getString("name"));
    }

    @Test
    public void forgottenPasswordSetsNewPassword() {
        String phone = registered("oldpass1");
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.forgetPassword).performClick();
        ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(login)).setup();
        Runnable reset = () -> screen.get().findViewById(R.id.resetPassword).performClick();
        verifyPhone(screen.get(), R.id.phone_number, R.id.recovery_code, phone, reset, false);
        // The screen is recreated after the code check, and the verified state must survive so the
        // new password can be sent.
        ForgetPasswordActivity forget = screen.recreate().get(); // the phone is turned
        type(forget, R.id.new_password, "newpass1");
        type(forget, R.id.new_password_again, "newpass1");
        assertEquals(forget.getString(R.string.password_updated), alertAfter(reset));
        // After the reset the old password is refused, and only the new one leads to the splash
        // screen.
        assertEquals(main.getString(R.string.error_password), alertAfter(() -> submitLogin(main, phone, "oldpass1")));
        assertEquals(SplashScreen.class.getName(), nextStarted(submitLogin(main, phone, "newpass1")).getComponent().getClassName());
    }

    @Test
    public void changePassword() {
        String phone = registered("oldpass2");
        ChangePasswordActivity change = fromAccount(logIn(phone, "oldpass2"), ChangePasswordActivity.class, 6);
        assertEquals(change.getString(R.string.password_updated), alertAfter(changePassword(change, "oldpass2", "newpass2")));
        // Clearing the session logs out locally, so the next login has to use the new password.
        PrefManager.clearSession(app());
        logIn(phone, "newpass2");
        assertTrue(AppUtils.isLoggedIn());
    }

    @Test
    public void profileSavesNameAndFillsFromFacebook() {
        MainActivity main = logIn(registered("secret3"), "secret3");
        ProfileActivity profile = fromAccount(main, ProfileActivity.class, 0);
        // Field 0 is the name; a lowercase name is saved with only its first letter made capital.
        field(profile, 0, "sara khan");
        pressUpdate(profile);
        assertTrue(waitFor(() -> "Sara khan".equals(PrefManager.getString("name"))));
        profile = fromAccount(main, ProfileActivity.class, 0);
        assertEquals("Sara khan", ((TextView) ((ViewGroup) profile.findViewById(R.id.buttons)).findViewWithTag(0)).getText().toString());

        // The Facebook login used in these tests takes the account's fields from these system
        // properties.
        System.setProperty("facebook.account.id", "4711");
        System.setProperty("facebook.account.first_name", "Ali");
        System.setProperty("facebook.account.last_name", "Hasan");
        System.setProperty("facebook.account.email", "ali@example.com");
        try {
            profile.findViewById(R.id.login_fb).performClick();
            assertTrue(waitFor(() -> "Ali Hasan".equals(PrefManager.getString("name"))));
            assertEquals("ali@example.com", PrefManager.getString("email"));
            // The payment screen shows the saved email in its profile_name field.
            assertEquals("ali@example.com", ((TextView) fromAccount(main, PaymentActivity.class, 5).findViewById(R.id.profile_name)).getText().toString());
        } finally {
            // The properties are cleared even on failure, so later tests get no Facebook account.
            for (String key : new String[]{"id", "first_name", "last_name", "email"}) System.clearProperty("facebook.account." + key);
        }
    }

    @Test
    public void accountMenuOpensScreensAndLogsOut() {
        MainActivity main = logIn(registered("secret4"), "secret4");
        String device = PrefManager.getString("unique_device_id");
        AccountActivity account = open(AccountActivity.class, fromDrawer(main, R.string.ac_account));
        Class<?>[] screens = {ProfileActivity.class, OrderedActivity.class, AddressActivity.class, TrackingOrderActivity.class,
                MyListActivity.class, PaymentActivity.class, ChangePasswordActivity.class};
        // Entries 0 to 6 each start their screen, in the tag order listed above.
        for (int i = 0; i < screens.length; i++) {
            accountEntry(account, i).performClick();
            assertEquals(screens[i].getName(), nextStarted(account).getComponent().getClassName());
        }
        // A logged-in user is subscribed to the news topic.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics().contains("TavkanNews"));
        accountEntry(account, 7).performClick();
        MainActivity home = open(MainActivity.class, nextStarted(account));
        assertFalse(AppUtils.isLoggedIn());
        // Logging out removes the session key but keeps the device id, and it unsubscribes the
        // topic.
        assertNull(PrefManager.getString("active_key"));
        assertEquals(device, PrefManager.getString("unique_device_id"));
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics().contains("TavkanNews"));
        // The drawer offers the login entry again; fromDrawer fails if it is missing.
        fromDrawer(home, R.string.ac_login);
    }

    @Test
    public void formValidatorRules() {
        android.content.Context c = app();
        assertEquals(c.getString(R.string.enter_phone), FormValidator.validatePhone("", c).getMessage());
        // Phone numbers must have 10 or 11 digits; nine digits fail, and so does the "+964" form.
        assertEquals(c.getString(R.string.error_phone), FormValidator.validatePhone("075012345", c).getMessage());
        assertEquals(c.getString(R.string.error_phone), FormValidator.validatePhone("+9647501234567", c).getMessage());
        assertTrue(FormValidator.validatePhone("0750123456", c).isValid());
        assertTrue(FormValidator.validatePhone("07501234567", c).isValid());
        assertEquals(c.getString(R.string.enter_pass), FormValidator.validatePassword("", c).getMessage());
        // A password needs at least five characters, so "abcd" fails and "abcde" passes.
        assertEquals(c.getString(R.string.password_verify_error), FormValidator.validatePassword("abcd", c).getMessage());
        assertTrue(FormValidator.validatePassword("abcde", c).isValid());
        assertEquals(c.getString(R.string.enter_both_name), FormValidator.validateName("", c).getMessage());
        // A name needs two words separated by exactly one space, so a single word fails and so
        // does a double space.
        assertFalse(FormValidator.validateName("Sara", c).isValid());
        assertFalse(FormValidator.validateName("Sara  Lee", c).isValid());
        assertTrue(FormValidator.validateName("Sara Lee", c).isValid());
    }

    @Test
    public void loginFormChecksAndWrongPasswords() {
        String phone = registered("secret5");
        MainActivity main = startApp();
        // An empty password gets the "fill both fields" message before any length check runs.
        assertEquals(main.getString(R.string.add_both_feild_txt), alertAfter(() -> submitLogin(main, phone, "")));
        assertEquals(main.getString(R.string.password_verify_error), alertAfter(() -> submitLogin(main, phone, "abc")));
        // A five-digit number that is not a registered phone gets error_login.
        assertEquals(main.getString(R.string.error_login), alertAfter(() -> submitLogin(main, "12345", "secret5")));
        assertEquals(main.getString(R.string.error_password), alertAfter(() -> submitLogin(main, phone, "wrong55")));
        assertFalse(AppUtils.isLoggedIn());

        ChangePasswordActivity change = fromAccount(logIn(phone, "secret5"), ChangePasswordActivity.class, 6);
        // A wrong old password shows the server's own message as it is, and the user stays logged
        // in.
        assertEquals("The old password is wrong.", alertAfter(changePassword(change, "wrong55", "newpass5")));
        assertTrue(AppUtils.isLoggedIn());
    }

    @Test
    public void phoneChecksAndWrongCode() {
        String phone = registered("secret6");
        MainActivity main = startApp();
        SignUpVerifyActivity verify = fromLogin(main, R.id.signUp, SignUpVerifyActivity.class);
        Runnable submit = () -> verify.findViewById(R.id.signUp).performClick();
        type(verify, R.id.mobileNumer, phone);
        // Sign-up with a registered number is refused before any code is sent.
        assertEquals(verify.getString(R.string.already_register), alertAfter(submit));

        ForgetPasswordActivity forget = fromLogin(main, R.id.forgetPassword, ForgetPasswordActivity.class);
        type(forget, R.id.phone_number, newPhone());
        // Resetting the password for an unknown number is refused.
        assertEquals(forget.getString(R.string.not_registered), alertAfter(() -> forget.findViewById(R.id.resetPassword).performClick()));

        verifyPhone(verify, R.id.mobileNumer, R.id.mobileNumer, newPhone(), submit, true);
        submit.run();
        // A wrong code gets a toast and does not open the sign-up form.
        assertTrue(waitFor(() -> verify.getString(R.string.invalid_verfication_code).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(verify).getNextStartedActivity());

        Runnable reset = () -> forget.findViewById(R.id.resetPassword).performClick();
        verifyPhone(forget, R.id.phone_number, R.id.recovery_code, phone, reset, false);
        type(forget, R.id.new_password, "newpass6");
        type(forget, R.id.new_password_again, "newpass6");
        // The number is changed after verification, so the server has no user to update.
        type(forget, R.id.phone_number, newPhone()); // a number the server does not know
        assertEquals(forget.getString(R.string.password_failed_to_update), alertAfter(reset));
    }

    @Test
    public void phoneVerifiedWithoutCodeGoesOn() {
        MainActivity main = startApp();
        SignUpVerifyActivity verify = fromLogin(main, R.id.signUp, SignUpVerifyActivity.class);
        String phone = newPhone();
        // Verification completes without a code, so a single press moves on.
        PhoneAuthProvider.verifyInstantly("+964" + phone.substring(1));
        type(verify, R.id.mobileNumer, phone);
        verify.findViewById(R.id.signUp).performClick();
        // The sign-up form gets the number in its "mobile" extra.
        assertEquals(phone, nextStarted(verify).getStringExtra("mobile"));

        String known = registered("oldpass9");
        ForgetPasswordActivity forget = fromLogin(main, R.id.forgetPassword, ForgetPasswordActivity.class);
        PhoneAuthProvider.verifyInstantly("+964" + known.substring(1));
        type(forget, R.id.phone_number, known);
        forget.findViewById(R.id.resetPassword).performClick();
        // Instant verification shows the new password fields and enables the reset button without
        // a typed code.
        assertTrue(waitFor(() -> forget.findViewById(R.id.new_password).isShown() && forget.findViewById(R.id.resetPassword).isEnabled()));
        type(forget, R.id.new_password, "newpass9");
        type(forget, R.id.new_password_again, "newpass9");
        assertEquals(forget.getString(R.string.password_updated), alertAfter(() -> forget.findViewById(R.id.resetPassword).performClick()));
    }

    @Test
    public void refusedSessionLogsOut() {
        MainActivity main = logIn(registered("secret7"), "secret7");
        ChangePasswordActivity change = fromAccount(main, ChangePasswordActivity.class, 6);
        // The server refuses this session key, so the password change logs the user out and
        // returns to home.
        PrefManager.putString("active_key", "expired");
        changePassword(change, "secret7", "newpass7").run();
        assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertFalse(AppUtils.isLoggedIn());
    }
}
