/*
 * Drives the register screen's log-in, sign-up and language flows against the backend. A
 * successful log-in or sign-up posts its form and starts StartActivity, which then opens Home for
 * that account. Backend errors show in logErrors or regErrors and start nothing. The language
 * button posts the new language, stores it in device data and restarts through StartActivity with
 * translated labels. logIn and signUp fill the forms and set the seed's country code on the
 * pickers.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hbb20.CountryCodePicker;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterActivityTest extends AppTestBase {

    /**
     * No account in the seed uses this number, so log-in gets an error reply.
     */
    private static final String UNKNOWN_PHONE = "799000111";

    @Test
    public void logInPostsPhoneAndReturnsThroughStartToHome() throws Exception {
        RegisterActivity register = open(launch());
        // The log-in form shows first; regRedirectButton swaps to sign-up and logRedirectButton
        // swaps back.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ottAppLogin).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.ottAppSignUp).getVisibility());

        logIn(register, Seed.PHONE);
        // Success does not open Home directly: it restarts StartActivity, whose next start is
        // Home.
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        JSONObject sent = last("urlsLogin");
        assertEquals(Seed.COUNTRY, sent.getString("logCountryCode"));
        assertEquals(Seed.PHONE, sent.getString("logUserPhone"));
        // installId is sent from the activity's appInstallId field.
        assertEquals(register.appInstallId, sent.getString("installId"));

        open(start);
        HomeActivity home = open(nextStarted());
        assertEquals("Amina Juma", text(home, R.id.profileName));
    }

    @Test
    public void logInErrorsShowMessageAndStay() throws Exception {
        RegisterActivity register = open(launch());

        logIn(register, UNKNOWN_PHONE);
        waitUntil(() -> register.findViewById(R.id.logErrors).getVisibility() == View.VISIBLE);
        // The error text joins the country code and phone as entered.
        assertEquals("No account uses +" + Seed.COUNTRY + UNKNOWN_PHONE + ". Sign up first.",
                text(register, R.id.logErrors));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signUpPostsFormAndReturnsThroughStartToHomeOfNewUser() throws Exception {
        RegisterActivity register = open(launch());
        click(register, R.id.regRedirectButton);
        assertEquals(View.GONE, register.findViewById(R.id.ottAppLogin).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ottAppSignUp).getVisibility());

        // A random number from 600000000 to 699999999, so each run signs up a number unlikely to
        // be taken already.
        String phone = String.valueOf(600000000 + new Random().nextInt(100000000));
        signUp(register, "Neema", "Said", phone);
        // Email is typed separately because signUp fills only the name and phone fields.
        type(register, R.id.regUserEmail, "neema@example.com");
        click(register, R.id.userSignUp);
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        JSONObject sent = last("urlsRegister");
        assertEquals("Neema", sent.getString("regUserFirstName"));
        assertEquals("Said", sent.getString("regUserLastName"));
        assertEquals(Seed.COUNTRY, sent.getString("regCountryCode"));
        assertEquals(phone, sent.getString("regUserPhone"));
        assertEquals("neema@example.com", sent.getString("regUserEmail"));

        open(start);
        HomeActivity home = open(nextStarted());
        assertEquals("Neema Said", text(home, R.id.profileName));
        assertEquals("+" + Seed.COUNTRY + phone, text(home, R.id.profilePhone));
    }

    @Test
    public void signUpErrorsShowMessageAndLogInLinkSwitchesBack() throws Exception {
        RegisterActivity register = open(launch());
        click(register, R.id.regRedirectButton);

        // Signing up with the seed account's phone causes the already-registered error.
        signUp(register, "Amina", "Juma", Seed.PHONE);
        click(register, R.id.userSignUp);
        waitUntil(() -> register.findViewById(R.id.regErrors).getVisibility() == View.VISIBLE);
        assertEquals("+" + Seed.COUNTRY + Seed.PHONE + " is already registered. Log in instead.",
                text(register, R.id.regErrors));
        assertNull(shadowOf(app).getNextStartedActivity());

        click(register, R.id.logRedirectButton);
        assertEquals(View.VISIBLE, register.findViewById(R.id.ottAppLogin).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.ottAppSignUp).getVisibility());
    }

    @Test
    public void languageButtonRestartsWithSwahiliLabels() throws Exception {
        RegisterActivity register = open(launch());
        assertEquals("Log in", text(register, R.id.userLogIn));

        click(register, R.id.regLangSwa);
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        JSONObject sent = last("urlsUpdateLang");
        assertEquals("swa", sent.getString("newLang"));
        assertEquals(register.appInstallId, sent.getString("installId"));
        // The chosen language is stored as deviceLang inside the usDeviceData JSON; without stored
        // data the "0" default fails to parse.
        String stored = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("usDeviceData", "0");
        assertEquals("swa", new JSONObject(stored).getString("deviceLang"));

        open(start);
        // No one is signed in, so the restarted Start opens Register again, now with Swahili
        // labels.
        RegisterActivity again = open(nextStarted());
        assertEquals("Ingia", text(again, R.id.userLogIn));
        assertEquals("Jisajili", text(again, R.id.regRedirectButton));
    }

    private static void logIn(RegisterActivity register, String phone) {
        ((CountryCodePicker) register.findViewById(R.id.logCountryCode))
                .setCountryForPhoneCode(Integer.parseInt(Seed.COUNTRY));
        type(register, R.id.logUserPhone, phone);
        click(register, R.id.userLogIn);
    }

    private static void signUp(RegisterActivity register, String first, String last, String phone) {
        type(register, R.id.regUserFirstName, first);
        type(register, R.id.regUserLastName, last);
        ((CountryCodePicker) register.findViewById(R.id.regCountryCode))
                .setCountryForPhoneCode(Integer.parseInt(Seed.COUNTRY));
        type(register, R.id.regUserPhone, phone);
    }

    private static JSONObject last(String endpoint) {
        List<JSONObject> bodies = backend.received(endpoint);
        return bodies.get(bodies.size() - 1);
    }
}
