/*
 * Tests the login, register and password-reset screens by typing into labelled fields and reading
 * toasts. On the instance picker, a new user registers and confirms verification before the
 * instances appear. Inside a home, the register screen adds the login entity's own fields and
 * queues them as a "user" outbox row. On the picker, the error toasts cover empty, too short,
 * wrong and malformed input. Registering an address that already exists sends the user to the
 * reset screen.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.pellatec.HomeTestBase;
import com.pellatec.activity.MenuActivity;
import com.pellatec.activity.SelectInstanceActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoData;
import com.pellatec.service.DataService;
import com.pellatec.utils.JsonUtils;

import org.junit.Test;

import java.util.Map;

/** Job 3: login and account. */
public class LoginViewTest extends HomeTestBase {

    /** A new user on the picker: no account, so register, verify the e-mail, and in. */
    @Test
    public void registerAndVerify() {
        SelectInstanceActivity picker = start(SelectInstanceActivity.class, SelectInstanceActivity.newInstance(app()));
        waitFor("the login", () -> shows(picker, "Forgot your password?"));
        // The reset form is used first, to show that the e-mail has no account.
        tapShown(picker, "Forgot your password?");
        type(picker, "E-mail", "super@example.com");
        tapShown(picker, "Send");
        assertEquals("There is no account with this e-mail.", toast());
        // After the no-account toast, the name and password are filled in and Create account is
        // tapped; the e-mail is still filled in from the reset form.
        type(picker, "Name", "Ana");
        type(picker, "Password", "secret1");
        tapShown(picker, "Create account");
        // The instances appear only after the verification is confirmed.
        waitFor("the verification", () -> shows(picker, "I have verified"));
        tapShown(picker, "I have verified");
        waitFor("the instances", () -> shows(picker, "Valencia"));
        assertFalse(shows(picker, "I have verified"));
        // The typed name becomes the signed-in user's display name.
        assertEquals("Ana", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    /** In a home the register screen asks for the columns of the instance's login entity; they are queued as the user record. */
    @Test
    public void registerWithTheEntitysFields() {
        // The licences are stored as accepted, so the home goes straight to the register screen.
        DataService.set(app(), DataService.DataEnum.LICENSES, "true");
        MenuActivity home = home("city", false);
        waitFor("the register screen", () -> shows(home, "Join the Valencia guide"));
        type(home, "Name", "Ana");
        type(home, "Home town", "Xativa");
        type(home, "Phone", "600000000");
        type(home, "E-mail", "ana@example.com");
        type(home, "Password", "secret1");
        tapShown(home, "Create account");
        // The register screen closes once the account is created.
        assertFalse(shows(home, "Join the Valencia guide"));
        // The first outbox row with method "user" holds the record as JSON, keyed by column names;
        // user_name holds the e-mail, and entity and instance name the login entity and the home's
        // instance.
        GeoData row = Dao.data().getAll().stream().filter(d -> "user".equals(d.method)).findFirst().get();
        Map<String, Object> user = JsonUtils.fromJson(row.data);
        assertEquals("ana@example.com", user.get("user_name"));
        assertEquals("Ana", user.get("name"));
        assertEquals("Xativa", user.get("home_town"));
        assertEquals("600000000", user.get("phone"));
        assertEquals("visitor", user.get("entity"));
        assertEquals("city", user.get("instance"));
    }

    /** Errors are toasts; a restore for a known e-mail goes back to the login; an existing e-mail registered with a wrong password leads to the restore. */
    @Test
    public void errorsAreToastsAndRestore() {
        // The account exists but is signed out, so the picker opens at the login.
        account("super@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        SelectInstanceActivity picker = start(SelectInstanceActivity.class, SelectInstanceActivity.newInstance(app()));
        waitFor("the login", () -> shows(picker, "Forgot your password?"));
        // An empty e-mail is refused before anything else is checked.
        type(picker, "E-mail", "");
        tapShown(picker, "Log in");
        assertEquals("Please enter your e-mail address.", toast());
        type(picker, "E-mail", "super@example.com");
        // "abc12" has five characters, one short of the six required.
        type(picker, "Password", "abc12");
        tapShown(picker, "Log in");
        assertEquals("The password needs at least 6 characters.", toast());
        // A six-character wrong password passes the length check but fails the sign-in.
        type(picker, "Password", "wrong12");
        tapShown(picker, "Log in");
        assertEquals("Wrong e-mail or password.", toast());

        tapShown(picker, "Forgot your password?");
        // An address without a domain is rejected before any e-mail is sent.
        type(picker, "E-mail", "super@");
        tapShown(picker, "Send");
        assertEquals("The e-mail address is not valid.", toast());
        type(picker, "E-mail", "super@example.com");
        tapShown(picker, "Send");
        // A known address gets the reset-sent toast.
        assertEquals("We sent you an e-mail to reset your password.", toast());

        // register an existing e-mail with a wrong password: back to restore
        tapShown(picker, "Forgot your password?");
        type(picker, "E-mail", "nobody@example.com");
        tapShown(picker, "Send");
        // Create account with fields left empty gives the fill-in toast.
        tapShown(picker, "Create account");
        assertEquals("Please fill in all fields.", toast());
        type(picker, "Name", "Ana");
        type(picker, "E-mail", "super@example.com");
        type(picker, "Password", "wrong12");
        // The address already has an account, so registering it, even with a wrong password, ends
        // on the reset screen instead of signing in.
        tapShown(picker, "Create account");
        assertEquals("An account with this e-mail already exists.", toast());
        assertTrue(shows(picker, "Reset your password"));
    }
}
