/*
 * Drives the app's registration, activation and login screens under Robolectric, starting from the
 * launcher each time. Each test begins with Screens.freshProcess and ends with Screens.settle. The
 * static helpers chain the screens (loginScreen, registrationForm, registerPublic and
 * registerStaff, login), and AttendanceTest reuses them. Outcomes are checked against the next
 * activity's class and the StandIn user records (activation code, bound device id). They are also
 * checked against the app's login status, toasts and dialog texts.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.attendance.Attendance_Activity;
import com.pelnorex.rcCommunicator.contact_list.ContactList_Activity;
import com.pelnorex.rcCommunicator.conversation_list.StarredConversationList_Activity;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.login.Activation_Activity;
import com.pelnorex.rcCommunicator.login.Login_Activity;
import com.pelnorex.rcCommunicator.login.Registration_Activity;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.navigation_more.MoreNavigations_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.Screens;
import standin.StandIn;

/** Registration, activation, login and the main screen against the stand-in server, from the app's own launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		Screens.freshProcess();
	}

	/**
	 * The cast holds only because the test application is a MainApplication.
	 */
	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	static Activity loginScreen() {
		Screens.launch();
		// The launcher must hand over to Login_Activity; every flow built on this helper fails
		// here otherwise.
		Activity login = Screens.next(3000);
		assertEquals(Login_Activity.class, login.getClass());
		return login;
	}

	/** Login -> agreement -> registration form (public or staff). */
	static Activity registrationForm(boolean staff) {
		Screens.click(loginScreen(), "login_btnRegister");
		Activity agreement = Screens.next(3000);
		// Both agreement buttons lead to the same Registration_Activity; the register helpers
		// differ only in which fields they fill.
		Screens.click(agreement, staff ? "registration_agreement_btnStaffAgree" : "registration_agreement_btnAgree");
		Activity form = Screens.next(3000);
		assertEquals(Registration_Activity.class, form.getClass());
		return form;
	}

	static Activity registerPublic(String phone, String pw, String email) {
		Activity form = registrationForm(false);
		Screens.type(form, "registration_main_txtLastName", "陳");
		Screens.type(form, "registration_main_txtFirstName", "小明");
		Screens.type(form, "registration_main_txtPhone", phone);
		Screens.type(form, "registration_main_txtPassword", pw);
		Screens.type(form, "registration_main_txtEmail", email);
		Screens.click(form, "registration_main_btnConfirm");
		// The form is returned instead of the next screen, so callers can check either an opened
		// activity or a refusal shown on the form.
		return form;
	}

	static Activity registerStaff(String user, String pw) {
		Activity form = registrationForm(true);
		// The staff form carries the user name in the last-name field, and only name and password
		// are filled.
		Screens.type(form, "registration_main_txtLastName", user);
		Screens.type(form, "registration_main_txtPassword", pw);
		Screens.click(form, "registration_main_btnConfirm");
		return form;
	}

	/** Binds this device to a seeded account, as a finished activation would. */
	static void bindThisDevice(String id) {
		// Writing this device's UuidGenerator id into the StandIn record lets login pass the
		// device check without going through activation.
		StandIn.user(id).device = new UuidGenerator().getStringUUID(app());
	}

	static Activity login(String user, String pw) {
		Activity login = loginScreen();
		Screens.type(login, "login_txtUsername", user);
		Screens.type(login, "login_txtPassword", pw);
		Screens.click(login, "login_btnLogin");
		return login;
	}

	static String text(Activity a, String id) { return ((TextView) Screens.view(a, id)).getText().toString(); }

	@Test
	public void publicRegistrationKeepsUserAndCodeAndOpensActivation() {
		registerPublic("61234567", "abcd1234", "chan@mail.example");
		Activity next = Screens.next(5000);
		assertEquals(Activation_Activity.class, next.getClass());
		assertNotNull(StandIn.user("61234567").code);
		assertEquals("註冊成功", ShadowToast.getTextOfLatestToast());
		// Registration alone must leave the app waiting for the code, not logged in.
		assertEquals(LoginStatusEnum.WaitingForActivationCode, app().getLoginStatus());
	}

	@Test
	public void activationWithTheCodeOpensMainTabAndAWrongCodeShowsItsError() {
		registerStaff("rc.chantm", "staff1234");
		Activity activation = Screens.next(5000);
		assertEquals(Activation_Activity.class, activation.getClass());
		// The activation screen reuses the login layout's ids. A wrong code is tried before the
		// stored one, so the same screen must show its error and then still accept the right code.
		Screens.type(activation, "login_txtPassword", "000000");
		Screens.click(activation, "login_btnLogin");
		assertTrue(Screens.waitFor(() -> text(activation, "login_txtLoginError").endsWith("錯誤"), 5000));
		Screens.type(activation, "login_txtPassword", StandIn.user("rc.chantm").code);
		Screens.click(activation, "login_btnLogin");
		assertEquals(MainTab.class, Screens.next(8000).getClass());
		// Activation binds the account: its StandIn record must now hold this device's UUID.
		assertEquals(new UuidGenerator().getStringUUID(app()), StandIn.user("rc.chantm").device);
	}

	@Test
	public void loginOpensMainTabWithFourTabsAndRunsThePostLoginSetup() {
		bindThisDevice("rc.leesy");
		login("rc.leesy", "staff5678");
		MainTab main = (MainTab) Screens.next(5000);
		assertNotNull(main);
		assertEquals(LoginStatusEnum.LoggedIn, app().getLoginStatus());
		// The post-login setup is detected by the time-difference preference being written, not by
		// anything on screen.
		assertTrue(Screens.waitFor(() -> app().getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE)
				.contains("PREF_TIME_DIFFERENCE_IN_MINUTE"), 5000));
		List<Class<?>> tabs = Arrays.asList(StarredConversationList_Activity.class, ContactList_Activity.class,
				Attendance_Activity.class, MoreNavigations_Activity.class);
		List<Intent> contents = Screens.tabs(main);
		assertEquals(tabs.size(), contents.size());
		// Order matters: intent i of MainTab's tabs must open the i-th class listed, which is why
		// AttendanceTest takes index 2 for attendance.
		for (int i = 0; i < tabs.size(); i++) assertEquals(tabs.get(i), Screens.open(contents.get(i)).getClass());
	}

	@Test
	public void wrongPasswordShowsTheErrorText() {
		bindThisDevice("rc.leesy");
		Activity login = login("rc.leesy", "wrong");
		String invalid = login.getString(R.string.Login_Activity_Login_InvalidText);
		assertTrue(Screens.waitFor(() -> text(login, "login_txtLoginError").equals(invalid), 5000));
		// A refused password must leave the status LoggedOut.
		assertEquals(LoginStatusEnum.LoggedOut, app().getLoginStatus());
	}

	@Test
	public void accountBoundToAnotherDeviceShowsItsDialog() {
		// Unlike the other login tests, this one does not bind the device first.
		login("rc.wongkk", "staff9999");
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains("已於其他手機登記!!"), 5000));
	}

	@Test
	public void registrationResultCodesShowTheirTexts() {
		registerPublic("91234567", "abcd1234", "chan@mail.example");
		// Three attempts meet three different refusals. Before the last one this device is bound
		// to another account, so the device itself counts as registered.
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains("此用戶已註冊!!"), 5000));
		registerStaff("rc.chantm", "wrong");
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains("使用者名稱或密碼不正確!!"), 5000));
		bindThisDevice("rc.leesy");
		registerStaff("rc.chantm", "staff1234");
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains("此裝置已註冊!!"), 5000));
	}

	@Test
	public void invalidRegistrationFieldsAreRefusedOnScreen() {
		registerPublic("12345678", "abcd1234", "chan@mail.example");
		assertEquals("請輸入正確手機號碼", ShadowToast.getTextOfLatestToast());
		registerPublic("61234567", "abc", "chan@mail.example");
		assertEquals("密碼 長度必須在4-20個字元內", ShadowToast.getTextOfLatestToast());
		registerPublic("61234567", "abcd1234", "not-an-email");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("請輸入電郵登入名稱"));
		// Each invalid field is refused on the device before anything is sent: no user record
		// exists afterwards and the status stays LoggedOut.
		assertNull(StandIn.user("61234567"));
		assertEquals(LoginStatusEnum.LoggedOut, app().getLoginStatus());
	}
}
