/*
 * Stand-in for the Thinlet GUI toolkit's frame launcher, written from the
 * project's callers: a window showing one Thinlet screen; closing it ends
 * the program.
 */
package thinlet;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FrameLauncher extends Frame
{
	private final Thinlet content;

	public FrameLauncher(String title, Thinlet content, int width, int height)
	{
		super(title);
		this.content = content;
		// The window is shown on the event thread, which alone changes widgets.
		EventQueue.invokeLater(() -> open(width, height));
	}

	private void open(int width, int height)
	{
		setLayout(new BorderLayout());
		add(content, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		setSize(width, height);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void close()
	{
		try {
			content.destroy();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		dispose();
		System.exit(0);
	}
}
