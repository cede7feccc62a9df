// Stand-in for the web browser's applet host (issue 8): opens an applet page, given as key=value
// parameters (code=, width=, height= and the applet's own), in a Frame with document base and code
// base http://127.0.0.1/. Each further line on standard input opens another page in the same JVM;
// closing the last window exits.
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Browser implements AppletContext
{
	private static final Browser CONTEXT = new Browser();
	private static final List<Applet> applets = new ArrayList<>();
	private final Map<String, InputStream> streams = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		if (args.length > 0)
			tryOpen(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			if (!line.trim().isEmpty())
				tryOpen(line.trim().split("\\s+"));
		synchronized (applets)
		{
			if (applets.isEmpty())
				System.exit(0);
		}
	}

	private static void tryOpen(String[] params)
	{
		try
		{
			open(params);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the code= applet, shows it in a Frame of width x height (default 800x500), calls init() and start()
	 * on the event thread.
	 */
	public static Applet open(String... params)
	{
		final Map<String, String> page = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String kv : params)
			if (kv.indexOf('=') > 0)
				page.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		String code = String.valueOf(page.get("code")).replace('/', '.');
		if (code.endsWith(".class"))
			code = code.substring(0, code.length() - 6);
		final Applet applet;
		final URL base;
		try
		{
			applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
			base = new URL("http://127.0.0.1/");
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("cannot open " + code, e);
		}
		applet.setStub(new AppletStub()
		{
			// Always true here, whereas under the AppletStub contract an applet is active only
			// from just before start() until just before stop().
			public boolean isActive()
			{
				return true;
			}

			public URL getDocumentBase()
			{
				return base;
			}

			public URL getCodeBase()
			{
				return base;
			}

			public String getParameter(String name)
			{
				return page.get(name);
			}

			public AppletContext getAppletContext()
			{
				return CONTEXT;
			}

			public void appletResize(int width, int height)
			{
			}
		});
		String title = page.containsKey("handler") ? page.get("handler") : code;
		try
		{
			// The page is shown, initialised and started on the event thread, which alone changes widgets.
			EventQueue.invokeAndWait(() -> show(applet, title, page));
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			throw new IllegalStateException("cannot show " + title, e);
		}
		return applet;
	}

	private static void show(final Applet applet, String title, Map<String, String> page)
	{
		final Frame frame = new Frame(title);
		applet.setPreferredSize(new Dimension(size(page.get("width"), 800), size(page.get("height"), 500)));
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
				synchronized (applets)
				{
					applets.remove(applet);
					if (applets.isEmpty())
						System.exit(0);
				}
			}
		});
		frame.pack();
		frame.setVisible(true);
		synchronized (applets)
		{
			applets.add(applet);
		}
		applet.init();
		applet.start();
		frame.validate();
	}

	private static int size(String value, int otherwise)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (RuntimeException e)
		{
			return otherwise;
		}
	}

	// ---- AppletContext, shared by all pages as in a browser

	public AudioClip getAudioClip(URL url)
	{
		// No clip is loaded: null for every URL, where a browser's context returns an AudioClip
		// for it.
		return null;
	}

	public Image getImage(URL url)
	{
		// Likewise null for every URL, where a browser's context returns an Image, so screens
		// asking the context for images get none.
		return null;
	}

	public Applet getApplet(String name)
	{
		synchronized (applets)
		{
			for (Applet a : applets)
				if (name.equals(a.getParameter("name")))
					return a;
		}
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		synchronized (applets)
		{
			return Collections.enumeration(new ArrayList<>(applets));
		}
	}

	public void showDocument(URL url)
	{
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showStatus(String status)
	{
		System.out.println("status: " + status);
	}

	public synchronized void setStream(String key, InputStream stream)
	{
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	public synchronized InputStream getStream(String key)
	{
		return streams.get(key);
	}

	public synchronized Iterator<String> getStreamKeys()
	{
		return new ArrayList<>(streams.keySet()).iterator();
	}
}
