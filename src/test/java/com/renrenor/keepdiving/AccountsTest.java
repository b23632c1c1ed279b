/*
 * Drives the account screens under Robolectric against a test backend: sign-up, sign-in, the
 * splash's choice, password reset by code, profile edit with picture upload and logout, and each
 * screen's error messages. Tests type, click and follow each started intent into the next
 * activity, checking toasts, field errors, saved preferences and the stored account. errorPaths
 * stops the backend to force network failures and restarts it in finally.
 */
package com.renrenor.keepdiving;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.activity.*;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Before
    public void backend() {
        // Started before every test; errorPaths stops it partway and restarts it before returning.
        TestSupport.startBackend();
    }

    private static String newEmail() {
        // nanoTime differs between calls, so each sign-up uses an address the backend has not seen
        // and never hits the taken-email error by accident.
        return "diver" + System.nanoTime() + "@mail.example.com";
    }

    private static String account() {
        // Creates the account straight through the backend with password secret1, skipping the
        // sign-up screen.
        String email = newEmail();
        TestSupport.call("ManageCitizen", "Mode", "AddNew", "Name", "Reset Diver", "Email", email, "Password", "secret1");
        return email;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks where the intent leads before building, so a wrong navigation fails here naming
        // both classes.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types each text into the field of the id before it. */
    private static void type(Activity a, Object... idsAndTexts) {
        // Steps by two: even slots are view ids, odd slots texts; an odd count throws at i + 1.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void code(Forget_pwdotp otp, String code) {
        // One digit per box: "0427" becomes 0, 4, 2, 7; substring(3) puts anything past four
        // characters in the last box, and a shorter code throws.
        type(otp, R.id.text_num1, code.substring(0, 1), R.id.text_num2, code.substring(1, 2),
                R.id.text_num3, code.substring(2, 3), R.id.text_num4, code.substring(3));
    }

    private static CharSequence error(Activity a, int click, int field) {
        a.findViewById(click).performClick();
        return ((TextView) a.findViewById(field)).getError();
    }

    /** Clicks the view, waits (the screens wait 1 s after an answer) and returns the screen it starts. */
    private static Intent next(Activity a, int id) {
        a.findViewById(id).performClick();
        // Each poll advances the main looper one second so the screens' delayed start runs; peek
        // leaves the intent queued for the take below, which removes it so a later call waits for
        // a new one.
        TestSupport.waitUntil("the next screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(Activity a, int id, String text) {
        // Reset first so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        TestSupport.waitUntil("toast " + text, () -> text.equals(TestSupport.latestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static Activity_signin signIn(Intent intent, String email, String password) {
        Activity_signin signin = open(Activity_signin.class, intent);
        // Fills the fields without clicking; callers click through next, error or toast to pick
        // the outcome they expect.
        type(signin, R.id.text_email, email, R.id.text_password, password);
        return signin;
    }

    private static Intent start(int link) {
        // A fresh sign-in screen serves only to click the link; open then checks the intent's
        // target.
        Activity_signin start = Robolectric.buildActivity(Activity_signin.class).setup().get();
        start.findViewById(link).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void signUpThenSignIn() {
        Activity_signup signup = open(Activity_signup.class, start(R.id.signinll));
        String email = newEmail();
        type(signup, R.id.text_name, "Nina Diver", R.id.text_email, email,
                R.id.text_password, "secret1", R.id.text_cnfpassword, "secret1");
        Activity_signin signin = signIn(next(signup, R.id.card_signup), email, "secret1");
        // Successful sign-up returns to sign-in with this toast instead of signing in directly.
        assertEquals("Registered successfully, please sign in", TestSupport.latestToast());

        TextView password = signin.findViewById(R.id.text_password);
        // The first click on the eye icon must mask the password, the second must show it again.
        for (boolean hidden : new boolean[] {true, false}) {
            signin.findViewById(R.id.img_visibility).performClick();
            assertEquals(hidden, password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }

        // Signing in opens MainActivity and leaves name, email and a non-empty ID in Prefmanager.
        open(MainActivity.class, next(signin, R.id.card_signin));
        Prefmanager pref = new Prefmanager(RuntimeEnvironment.getApplication());
        assertEquals("Nina Diver", pref.getName());
        assertEquals(email, pref.getEmail());
        assertFalse(pref.getID().isEmpty());
    }

    private static String splash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Three seconds of looper time let the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashGoesToSignInOrMain() {
        // A fresh Robolectric application holds no saved user, so the splash goes to sign-in;
        // after TestSupport.signIn it goes to MainActivity.
        assertEquals(Activity_signin.class.getName(), splash());
        TestSupport.signIn("Saved Diver");
        assertEquals(MainActivity.class.getName(), splash());
    }

    @Test
    public void resetPasswordThenSignIn() {
        String email = account();
        Forgetpwdcheckemail check = open(Forgetpwdcheckemail.class, start(R.id.forget_pwdtv));
        type(check, R.id.text_email, email);
        Intent codeScreen = next(check, R.id.card_confirm);
        Forget_pwdotp otp = open(Forget_pwdotp.class, codeScreen);
        code(otp, codeScreen.getStringExtra("OTP")); // the code the email carries
        // No wait here: a correct code starts the new-password screen within the click.
        otp.findViewById(R.id.card_confirm).performClick();
        Newpass_activity newpass = open(Newpass_activity.class, shadowOf(otp).getNextStartedActivity());
        type(newpass, R.id.new_passed, "fresh22", R.id.confirm_passed, "fresh22");
        Activity_signin signin = signIn(next(newpass, R.id.card_submit), email, "fresh22");
        open(MainActivity.class, next(signin, R.id.card_signin));
    }

    private static JSONObject held(String id) throws Exception {
        // Reads the stored account: the first entry of data from GetCitizen in UserAll mode.
        return TestSupport.call("GetCitizen", "Mode", "UserAll", "ID", id).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void profileLoadsSavesPictureAndLogsOut() throws Exception {
        String id = TestSupport.signIn("Pat Diver");
        Activity_profile profile = Robolectric.buildActivity(Activity_profile.class).setup().get();
        TextView name = profile.findViewById(R.id.text_name);
        // The profile fills its fields from the backend asynchronously, so wait for the saved
        // name.
        TestSupport.waitUntil("the profile", () -> name.getText().toString().equals("Pat Diver"));
        type(profile, R.id.text_name, "Pat Reef", R.id.text_address, "Harbour Road 1", R.id.text_gender, "Female");
        open(MainActivity.class, next(profile, R.id.card_update));
        // Name and address are read back and joined to check both in one assertion; gender is
        // typed but not checked.
        assertEquals("Pat Reef Harbour Road 1", held(id).getString("Name") + " " + held(id).getString("Address"));
        assertEquals("Pat Reef", new Prefmanager(profile).getName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = TestSupport.picture("me.jpg");
        Files.write(picture.toPath(), new byte[100000], StandardOpenOption.APPEND); // over the minimum size asked
        profile.findViewById(R.id.profile_camera_edit).performClick();
        // The edit icon starts the selector for a result; the test runs that selector itself,
        // picks the first picture and hands the result back as the system would.
        ShadowActivity.IntentForResult selecting = shadowOf(profile).getNextStartedActivityForResult();
        ImagesSelectorActivity selector = open(ImagesSelectorActivity.class, selecting.intent);
        RecyclerView images = selector.findViewById(R.id.picker_images);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        selector.findViewById(R.id.picker_done).performClick();
        shadowOf(profile).receiveResult(selecting.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        TestSupport.waitUntil("the upload", () -> "Image Uploaded succesfully".equals(TestSupport.latestToast()));
        // The upload must leave a non-empty picture value on the stored account.
        assertFalse(held(id).getString("ProfilePic").isEmpty());

        profile.findViewById(R.id.logout_btn).performClick();
        open(Activity_signin.class, shadowOf(profile).getNextStartedActivity());
        assertEquals("", new Prefmanager(profile).getName());
    }

    @Test
    public void errorPaths() {
        String taken = account();
        Activity_signup signup = Robolectric.buildActivity(Activity_signup.class).setup().get();
        // Checks fire in order, and each step fixes only the failing input so the next is reached:
        // empty email, malformed email, short password, mismatch, then the backend's taken-email
        // answer.
        assertEquals("Require field", error(signup, R.id.card_signup, R.id.text_email));
        type(signup, R.id.text_name, "Err Diver", R.id.text_email, "not-an-email",
                R.id.text_password, "abc", R.id.text_cnfpassword, "abc");
        assertEquals("Invalid Email", error(signup, R.id.card_signup, R.id.text_email));
        type(signup, R.id.text_email, taken);
        toast(signup, R.id.card_signup, "Please enter password minimum 6 digits");
        type(signup, R.id.text_password, "secret1");
        toast(signup, R.id.card_signup, "Password doesn't match");
        type(signup, R.id.text_cnfpassword, "secret1");
        toast(signup, R.id.card_signup, "Email already exists");

        // Sign-in's empty-field text differs from sign-up's: Require Fields against Require field.
        Activity_signin signin = signIn(new Intent(signup, Activity_signin.class), "", "");
        assertEquals("Require Fields", error(signin, R.id.card_signin, R.id.text_email));
        type(signin, R.id.text_email, "bad@mail", R.id.text_password, "secret1");
        assertEquals("Invalid Email", error(signin, R.id.card_signin, R.id.text_email));
        type(signin, R.id.text_email, taken, R.id.text_password, "wrong99");
        toast(signin, R.id.card_signin, "Incorrect password");

        Forgetpwdcheckemail check = Robolectric.buildActivity(Forgetpwdcheckemail.class).setup().get();
        type(check, R.id.text_email, newEmail());
        toast(check, R.id.card_confirm, "Email not found");
        type(check, R.id.text_email, taken);
        Intent codeScreen = next(check, R.id.card_confirm);
        Forget_pwdotp otp = open(Forget_pwdotp.class, codeScreen);
        // Adding one modulo 10000 and padding to four digits always gives a different code: 0427
        // becomes 0428, 9999 becomes 0000.
        code(otp, String.format("%04d", (Integer.parseInt(codeScreen.getStringExtra("OTP")) + 1) % 10000));
        toast(otp, R.id.card_confirm, "Invalid otp!!");

        // Opened directly with the Emailid extra, since a wrong code never reaches this screen.
        Newpass_activity newpass = open(Newpass_activity.class, new Intent(otp, Newpass_activity.class).putExtra("Emailid", taken));
        type(newpass, R.id.new_passed, "fresh22", R.id.confirm_passed, "fresh23");
        toast(newpass, R.id.card_submit, "Password doesn't match");

        type(newpass, R.id.confirm_passed, "fresh22");
        TestSupport.stopBackend(); // no network: each screen's wait ends with a message
        try {
            ShadowToast.reset();
            check.findViewById(R.id.card_confirm).performClick();
            signin.findViewById(R.id.card_signin).performClick();
            signup.findViewById(R.id.card_signup).performClick();
            newpass.findViewById(R.id.card_submit).performClick();
            Robolectric.buildActivity(Activity_profile.class).setup();
            // Five requests fail: email check, sign-in, sign-up, new password and the profile's
            // load; only the last toast's text is compared.
            TestSupport.waitUntil("five failures shown", () -> ShadowToast.shownToastCount() == 5);
            assertEquals("Something went wrong !", TestSupport.latestToast());
        } finally {
            // Restarted even when an assertion fails, so later tests keep a backend.
            TestSupport.startBackend();
        }
    }
}
