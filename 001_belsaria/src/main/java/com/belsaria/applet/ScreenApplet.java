package com.belsaria.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;

/**
 * The applet that a page names with code=. It creates the screen named by
 * its handler parameter, relative to this package (for example
 * "about.AboutHandlerThinlet"), passing itself, and shows it.
 */
public class ScreenApplet extends Applet
{
	public void init()
	{
		try {
			Class screen = Class.forName("com.belsaria.applet." + getParameter("handler"));
			setLayout(new BorderLayout());
			add((Component) screen.getConstructor(new Class[] { Applet.class })
					.newInstance(new Object[] { this }), BorderLayout.CENTER);
			validate();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
