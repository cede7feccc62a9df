/*
 * Drives the hidden user screen against a device that holds two users, admin and service, with
 * their passwords. One test selects a row, then updates, adds and deletes users, and checks both
 * the rows shown and the list the device returns for WUSER+READ. The other test enters each kind
 * of invalid input, checks its message, and checks that the device list is unchanged. Each dialog
 * is closed with actionConfirmError before the next action.
 */
package com.belsaria.applet.hiddenuser;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class HiddenUserTest
{
	private static HiddenUserConfigThinlet openScreen() throws Exception
	{
		device("wuser admin secret1", "wuser service srv2024");
		return (HiddenUserConfigThinlet) open("hiddenuser.HiddenUserConfigThinlet");
	}

	@Test
	public void listsUsersAndButtonsUpdateAddDelete() throws Exception
	{
		HiddenUserConfigThinlet screen = openScreen();
		assertEquals(new HashSet<String>(Arrays.asList("admin", "service")), rows(screen));
		// Rows are compared as a set, so the admin row index is read from row0 rather than
		// assumed.
		int admin = text(screen, "row0").equals("admin") ? 0 : 1;
		screen.setInteger(screen.find("userList"), "selected", admin);
		screen.selectRow();
		assertEquals("admin", text(screen, "uname"));
		assertEquals("secret1", text(screen, "upwd"));

		screen.setString(screen.find("newpwd"), "text", "new1");
		screen.setString(screen.find("cnfpwd"), "text", "new1");
		screen.updateUser();
		assertTrue(cgi("WUSER+READ").contains("&admin=new1"));
		assertEquals("", text(screen, "newpwd"));
		assertEquals("Successful update.", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("uname"), "text", "tech");
		screen.setString(screen.find("upwd"), "text", "pw3");
		screen.addUser();
		assertTrue(cgi("WUSER+READ").contains("&tech=pw3"));
		assertEquals(new HashSet<String>(Arrays.asList("admin", "service", "tech")), rows(screen));

		screen.setString(screen.find("uname"), "text", "service");
		screen.deleteUser();
		assertFalse(cgi("WUSER+READ").contains("&service="));
		assertEquals(new HashSet<String>(Arrays.asList("admin", "tech")), rows(screen));
		close(screen);
	}

	@Test
	public void checksShowTheirMessagesAndSendNothing() throws Exception
	{
		HiddenUserConfigThinlet screen = openScreen();
		// tech is not a user yet, so the only failing check is the empty password.
		screen.setString(screen.find("uname"), "text", "tech");
		screen.addUser();
		assertEquals("Password can not be empty", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("uname"), "text", "admin");
		screen.setString(screen.find("upwd"), "text", "x");
		screen.addUser();
		assertEquals("User already exists.", text(screen, "errormsg"));
		screen.actionConfirmError();

		// uname is still admin and newpwd is empty, so the update stops at the empty new password.
		screen.updateUser();
		assertEquals("New password empty", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("newpwd"), "text", "a");
		screen.setString(screen.find("cnfpwd"), "text", "b");
		screen.updateUser();
		assertEquals("Confirm password not equal to new password", text(screen, "errormsg"));
		screen.actionConfirmError();

		// the device refuses a wrong current password
		screen.setString(screen.find("upwd"), "text", "wrong");
		// With matching new passwords the screen's own checks pass and the request reaches the
		// device. The device's refusal shows as the ERROR_WRITE text.
		screen.setString(screen.find("cnfpwd"), "text", "a");
		screen.updateUser();
		assertEquals("Write error on module.", text(screen, "errormsg"));
		screen.actionConfirmError();
		assertNull(screen.find("errormsg"));
		// The stored list ends right after service's entry, so none of the attempts above added,
		// changed or removed a user.
		assertTrue(cgi("WUSER+READ").contains("wuser&admin=secret1&service=srv2024<"));
		close(screen);
	}
}
