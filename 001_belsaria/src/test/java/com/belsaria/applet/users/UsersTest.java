package com.belsaria.applet.users;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.junit.Test;

import thinlet.Thinlet;

public class UsersTest
{
	/** The device's reply to a CGI request. */
	private static String cgi(String submit) throws Exception
	{
		return new Scanner(new URL("http://127.0.0.1/cgi-bin/hello?submit=" + submit).openStream()).useDelimiter("\\A").next();
	}

	/** The names shown in the list rows. */
	private static Set<String> rows(Thinlet screen)
	{
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 16; i++)
			if (!text(screen, "row" + i).isEmpty())
				names.add(text(screen, "row" + i));
		return names;
	}

	@Test
	public void listsUsersAndButtonsAddUpdateDelete() throws Exception
	{
		device("user admin S", "user operator G", "user guest R");
		UsersHandlerThinlet screen = (UsersHandlerThinlet) open("users.UsersHandlerThinlet");
		assertEquals(new HashSet<String>(Arrays.asList("admin", "operator", "guest")), rows(screen));

		int guest = 0;
		while (!text(screen, "row" + guest).equals("guest"))
			guest++;
		screen.setInteger(screen.find("userList"), "selected", guest);
		screen.selectRow();
		assertEquals("guest", text(screen, "uname"));
		assertTrue(screen.getBoolean(screen.find("userp"), "selected"));

		screen.setBoolean(screen.find("supervisorp"), "selected", true);
		screen.updateUser();
		assertTrue(cgi("USER+READ").contains("&guest=S"));
		assertEquals("Successful update.", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("uname"), "text", "tech");
		screen.setBoolean(screen.find("operatorp"), "selected", true);
		screen.addUser();
		assertTrue(cgi("USER+READ").contains("&tech=G"));
		assertTrue(rows(screen).contains("tech"));

		screen.setString(screen.find("uname"), "text", "admin");
		screen.deleteUser();
		assertFalse(cgi("USER+READ").contains("&admin="));
		assertEquals(new HashSet<String>(Arrays.asList("operator", "guest", "tech")), rows(screen));
		close(screen);
	}
}
