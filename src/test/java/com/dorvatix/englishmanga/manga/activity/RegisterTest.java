package com.dorvatix.englishmanga.manga.activity;

import static com.dorvatix.englishmanga.manga.Catalogue.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvatix.englishmanga.manga.utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static Register signUp(String name, String email, String password) {
        Register register = Robolectric.setupActivity(Register.class);
        register.name.setText(name);
        register.email.setText(email);
        register.password.setText(password);
        register.register.performClick();
        return register;
    }

    @Test
    public void newAccountIsStoredAndOpensPremium() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        final Register register = signUp("Ann", email, "secret");
        waitFor(() -> register.isFinishing());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(PremiumDialog.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = register.getSharedPreferences("userData", 0);
        assertEquals("1", prefs.getString("islogin", ""));
        assertEquals(email, prefs.getString("email", ""));
        assertEquals(0, prefs.getInt("is_premium", -1));
        assertEquals(0, prefs.getInt("package_id1", -1));
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersMessage() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        final Register first = signUp("Ann", email, "secret");
        waitFor(() -> first.isFinishing());
        final Register again = signUp("Bob", email, "other");
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertFalse(again.pd.isShowing());
    }

    @Test
    public void theDeviceIdStaysTheSameForTheInstall() {
        Register register = Robolectric.setupActivity(Register.class);
        assertEquals(new DeviceUuidFactory(register).getDeviceUuid(), new DeviceUuidFactory(register).getDeviceUuid());
    }

    @Test
    public void anEmptyFieldPostsNothing() {
        Register register = signUp("Ann", " ", "secret");
        assertEquals("Please Fill All Details", ShadowToast.getTextOfLatestToast());
        assertFalse(register.pd.isShowing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
