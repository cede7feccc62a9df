/*
 * Stand-in for the Thinlet GUI toolkit, written from the project's callers.
 * It keeps only the members the screens call and builds real Swing widgets
 * from the small XML dialect the project's layouts use (panel, dialog, label,
 * textfield, passwordfield, textarea, checkbox, combobox/choice, button,
 * list/item, table/header/column/row/cell, progressbar).
 *
 * The screens call it from their poll threads too, holding their own lock. So
 * each item keeps its state (text, selected, ...) in fields that the getters
 * read on any thread and the setters change at once; the widgets are built and
 * changed on the event thread only, later when the caller is another thread,
 * which never waits for it. What a person types or picks comes back into those
 * fields on the event thread.
 */
package thinlet;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Thinlet extends Container
{
	/**
	 * The handle of one XML element: what find, getItems, getParent and getSelectedItem return.
	 * It holds the element's state, shows it in its widget (run on the event thread), listens to
	 * the widget and runs the bound method.
	 */
	final class Item implements Runnable, ActionListener, FocusListener, ItemListener, ListSelectionListener,
			DocumentListener
	{
		final String tag;
		final String name;
		final Map<String, String> attrs = new HashMap<String, String>();
		final Map<String, String> props = new HashMap<String, String>();
		final List<Item> kids = new ArrayList<Item>();
		final Item parent;
		final int index;    // place among the parent's children of the same tag (item, choice, row, cell, column)
		// the state, read and set on any thread
		volatile String text;
		volatile boolean selected, enabled, visible, editable;
		volatile int chosen = -1;  // selected index of a list
		volatile int value;        // of a progress bar
		volatile Color foreground;
		volatile Image icon;
		List<Item> group;   // the checkboxes of one group, this one among them
		// the widgets, on the event thread only
		JComponent comp;    // the widget itself
		JComponent view;    // what sits in the parent (a scroll pane or frame around comp, or comp)
		JComponent holder;  // what sits on the desk while the tree is added
		ButtonGroup buttons;
		boolean left;       // the focuslost binding has run for the focus being lost

		Item(Element e, Item parent)
		{
			this.parent = parent;
			tag = e.getTagName().intern();
			int same = 0;
			if (parent != null) {
				for (Item k : parent.kids) {
					same += k.tag == tag ? 1 : 0;
				}
				parent.kids.add(this);
			}
			index = same;
			NamedNodeMap m = e.getAttributes();
			for (int i = 0; i < m.getLength(); i++) {
				attrs.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
			}
			name = attrs.get("name");
			text = attrs.get("text");
			selected = bool("selected", false);
			enabled = bool("enabled", true);
			visible = bool("visible", true);
			editable = bool("editable", tag == "combobox" || tag == "textfield" || tag == "passwordfield" || tag == "textarea");
			value = integer("value", 0);
			String p = attrs.get("property");
			if (p != null) {
				for (String kv : p.split(";")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						props.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
					}
				}
			}
		}

		int integer(String key, int def)
		{
			String v = attrs.get(key);
			return v == null ? def : Integer.parseInt(v.trim());
		}

		boolean bool(String key, boolean def)
		{
			String v = attrs.get(key);
			return v == null ? def : "true".equals(v.trim());
		}

		/** The text the widget shows now (event thread). */
		String shown()
		{
			if (comp instanceof JComboBox) {
				JComboBox<?> cb = (JComboBox<?>) comp;
				Object v = cb.isEditable() ? ((JTextComponent) cb.getEditor().getEditorComponent()).getText()
						: cb.getSelectedItem();
				return v == null ? "" : v.toString();
			}
			return ((JTextComponent) comp).getText();
		}

		/** Shows the state in the widget, with no action run (event thread). */
		@SuppressWarnings("unchecked")
		public void run()
		{
			if (tag == "item" && parent.comp != null) {
				((DefaultListModel<String>) ((JList<String>) parent.comp).getModel()).set(index, text);
			}
			else if (tag == "cell" && parent.parent.comp != null) {
				JTable tb = (JTable) parent.parent.comp;
				if (index < tb.getColumnCount()) {
					tb.getModel().setValueAt(text, parent.index, index);
				}
			}
			if (comp == null) {
				return;
			}
			String s = text == null ? "" : text;
			quiet++;
			try {
				if (comp instanceof JTextComponent) {
					((JTextComponent) comp).setEditable(editable);
					if (!s.equals(shown())) {
						((JTextComponent) comp).setText(s);
					}
				}
				else if (comp instanceof JLabel) {
					JLabel l = (JLabel) comp;
					l.setText(s);
					if (l.getIcon() == null ? icon != null : ((ImageIcon) l.getIcon()).getImage() != icon) {
						l.setIcon(icon == null ? null : new ImageIcon(icon));
					}
				}
				else if (comp instanceof AbstractButton) {
					AbstractButton b = (AbstractButton) comp;
					b.setText(s);
					if (!selected && buttons != null && b.isSelected()) {
						buttons.clearSelection();
					}
					else {
						b.setSelected(selected);
					}
				}
				else if (comp instanceof JComboBox) {
					JComboBox<?> cb = (JComboBox<?>) comp;
					cb.setEditable(editable);
					if (!s.equals(shown())) {
						cb.setSelectedItem(s);
						if (cb.isEditable()) {
							cb.getEditor().setItem(s);
						}
					}
				}
				else if (comp instanceof JList) {
					JList<?> l = (JList<?>) comp;
					if (chosen < 0) {
						l.clearSelection();
					}
					else if (l.getSelectedIndex() != chosen) {
						l.setSelectedIndex(chosen);
					}
				}
				else if (comp instanceof JProgressBar) {
					((JProgressBar) comp).setValue(value);
				}
				else if (tag == "panel" && attrs.get("text") != null) {
					((TitledBorder) comp.getBorder()).setTitle(s);
					comp.repaint();
				}
				else if (tag == "dialog") {
					((JLabel) view.getComponent(0)).setText(" " + s);
				}
				comp.setEnabled(enabled);
				if (foreground != null) {
					comp.setForeground(foreground);
				}
				if (view.isVisible() != visible) {
					view.setVisible(visible);
					Container p = view.getParent();
					if (p instanceof JComponent) {
						((JComponent) p).revalidate();
						p.repaint();
					}
				}
			}
			finally {
				quiet--;
			}
		}

		/** Takes what a person typed or picked into the state (event thread). */
		void take()
		{
			if (quiet > 0 || comp == null) {
				return;
			}
			left = false;
			if (comp instanceof JTextComponent || comp instanceof JComboBox) {
				text = shown();
			}
			else if (comp instanceof AbstractButton) {
				selected = ((AbstractButton) comp).isSelected();
			}
			else if (comp instanceof JList) {
				chosen = ((JList<?>) comp).getSelectedIndex();
			}
		}

		public void actionPerformed(ActionEvent ev)
		{
			take();
			if (!(comp instanceof JComboBox) || "comboBoxChanged".equals(ev.getActionCommand())) {
				fire("action");
			}
		}

		public void valueChanged(ListSelectionEvent ev)
		{
			take();
			if (!ev.getValueIsAdjusting()) {
				fire("action");
			}
		}

		public void itemStateChanged(ItemEvent ev)
		{
			take();
		}

		public void insertUpdate(DocumentEvent ev)
		{
			take();
		}

		public void removeUpdate(DocumentEvent ev)
		{
			take();
		}

		public void changedUpdate(DocumentEvent ev)
		{
			take();
		}

		public void focusGained(FocusEvent ev)
		{
			left = false;
			fire("focusgained");
		}

		public void focusLost(FocusEvent ev)
		{
			leave();
			left = false;
		}

		/**
		 * Runs the focuslost binding once for the focus being lost: when another widget asks for
		 * the focus (before the action of a button clicked, however quick), or else when it is gone.
		 */
		void leave()
		{
			if (!left) {
				left = true;
				fire("focuslost");
			}
		}

		/** Runs the method bound to key on the event thread; an exception is printed, not thrown. */
		void fire(String key)
		{
			final String call = attrs.get(key);
			if (call == null || quiet > 0) {
				return;
			}
			later(new Runnable() {
				public void run()
				{
					try {
						invoke(call, Item.this);
					}
					catch (Throwable e) {
						System.err.println("thinlet: " + call + " failed");
						(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
					}
				}
			});
		}
	}

	private final List<Item> roots = new CopyOnWriteArrayList<Item>(); // most recently added first
	private final JLayeredPane desk;
	private ResourceBundle bundle;
	private int quiet;  // > 0 while an item is shown: no action then (event thread)

	public Thinlet()
	{
		setLayout(new BorderLayout());
		// Tab and Shift+Tab go through the fields in layout order.
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		desk = new JLayeredPane() {
			public void doLayout()
			{
				layDesk();
			}

			public Dimension getPreferredSize()
			{
				Dimension d = new Dimension(0, 0);
				for (Component c : getComponents()) {
					Dimension p = c.getPreferredSize();
					d.width = Math.max(d.width, p.width);
					d.height = Math.max(d.height, p.height);
				}
				return d;
			}
		};
		add(desk, BorderLayout.CENTER);
	}

	/** Runs r on the event thread: at once there, else later, without waiting. */
	private static void later(Runnable r)
	{
		if (EventQueue.isDispatchThread()) {
			r.run();
		}
		else {
			EventQueue.invokeLater(r);
		}
	}

	private void layDesk()
	{
		int w = desk.getWidth(), h = desk.getHeight();
		for (Component c : desk.getComponents()) {
			if (desk.getLayer(c) == JLayeredPane.MODAL_LAYER.intValue()) {
				Dimension p = c.getPreferredSize();
				int dw = Math.min(p.width, w), dh = Math.min(p.height, h);
				c.setBounds((w - dw) / 2, (h - dh) / 3, dw, dh);
			}
			else {
				c.setBounds(0, 0, w, h);
			}
		}
	}

	// ---- building items from XML, and their widgets

	public Object parse(String path) throws IOException
	{
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("resource not found: " + path);
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return build(root, null, new HashMap<String, List<Item>>());
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new IOException(path + ": " + e, e);
		}
		finally {
			in.close();
		}
	}

	private static List<Element> elements(Element e)
	{
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				l.add((Element) n);
			}
		}
		return l;
	}

	private Item build(Element e, Item parent, Map<String, List<Item>> groups)
	{
		Item n = new Item(e, parent);
		for (Element ce : elements(e)) {
			build(ce, n, groups);
		}
		String t = n.tag;
		if (n.text == null && Arrays.asList("label", "textfield", "passwordfield", "textarea", "checkbox", "button",
				"combobox").contains(t)) {
			int i = n.integer("selected", -1);
			n.text = t == "combobox" && i >= 0 && n.kids.get(i).text != null ? n.kids.get(i).text : "";
		}
		if (n.attrs.get("icon") != null) {
			n.icon = getIcon(n.attrs.get("icon"));
		}
		String g = n.attrs.get("group");
		if (t == "checkbox" && g != null) {
			n.group = groups.get(g);
			if (n.group == null) {
				groups.put(g, n.group = new ArrayList<Item>());
			}
			n.group.add(n);
		}
		return n;
	}

	/** Builds the widgets of n's tree from the items' state (event thread). */
	private void widget(Item n)
	{
		String t = n.tag;
		if (t == "panel" || t == "dialog") {
			JPanel p = new JPanel(new GridBagLayout());
			n.comp = p;
			n.view = p;
			if (t == "dialog") {
				JPanel frame = new JPanel(new BorderLayout());
				JLabel title = new JLabel();
				title.setOpaque(true);
				title.setBackground(new Color(60, 90, 150));
				title.setForeground(Color.WHITE);
				frame.add(title, BorderLayout.NORTH);
				frame.add(p, BorderLayout.CENTER);
				frame.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
				p.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
				n.view = frame;
			}
			else if (n.attrs.get("text") != null) {
				p.setBorder(BorderFactory.createTitledBorder(""));
			}
			int columns = Math.max(1, n.integer("columns", 1)), col = 0, row = 0;
			for (Item c : n.kids) {
				widget(c);
				int span = Math.min(columns, Math.max(1, c.integer("colspan", 1)));
				if (col > 0 && col + span > columns) {
					col = 0;
					row++;
				}
				GridBagConstraints gc = new GridBagConstraints();
				gc.gridx = col;
				gc.gridy = row;
				gc.gridwidth = span;
				gc.anchor = GridBagConstraints.WEST;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.insets = new Insets(2, 4, 2, 4);
				p.add(c.view, gc);
				col += span;
				if (col >= columns) {
					col = 0;
					row++;
				}
			}
		}
		else if (t == "label") {
			n.comp = new JLabel();
		}
		else if (t == "textfield" || t == "passwordfield") {
			JTextField f = t == "textfield" ? new JTextField() : new JPasswordField();
			f.setColumns(n.integer("columns", 12));
			f.addActionListener(n);
			f.getDocument().addDocumentListener(n);
			n.comp = f;
		}
		else if (t == "textarea") {
			JTextArea a = new JTextArea(n.integer("rows", 3), n.integer("columns", 12));
			a.getDocument().addDocumentListener(n);
			n.comp = a;
			n.view = new JScrollPane(a);
		}
		else if (t == "checkbox") {
			AbstractButton b = n.group == null ? new JCheckBox() : new JRadioButton();
			if (n.group != null) {
				Item first = n.group.get(0);
				if (first.buttons == null) {
					first.buttons = new ButtonGroup();
				}
				n.buttons = first.buttons;
				n.buttons.add(b);
			}
			b.addActionListener(n);
			b.addItemListener(n);
			n.comp = b;
		}
		else if (t == "combobox") {
			// No ancestor listener: adding one locks this Thinlet while AWT holds its tree lock
			// (addNotify/removeNotify), and a screen's synchronized poll callback holds the
			// Thinlet: the event thread would wait for it.
			JComboBox<String> cb = new JComboBox<String>() {
				protected void installAncestorListener()
				{
				}
			};
			int width = 10;
			for (Item c : n.kids) {
				cb.addItem(c.text == null ? "" : c.text);
				width = Math.max(width, cb.getItemAt(c.index).length());
			}
			cb.setPrototypeDisplayValue(new String(new char[width]).replace('\0', 'm'));
			cb.setEditable(n.editable);
			cb.setSelectedIndex(-1);
			cb.addActionListener(n);
			((JTextComponent) cb.getEditor().getEditorComponent()).getDocument().addDocumentListener(n);
			n.comp = cb;
		}
		else if (t == "button") {
			JButton b = new JButton();
			b.addActionListener(n);
			n.comp = b;
		}
		else if (t == "list") {
			DefaultListModel<String> model = new DefaultListModel<String>();
			for (Item c : n.kids) {
				model.addElement(c.text == null ? "" : c.text);
			}
			final JList<String> l = new JList<String>(model);
			l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			l.setVisibleRowCount(n.integer("rows", 5));
			l.setPrototypeCellValue("mmmmmmmmmmmm");
			l.addListSelectionListener(n);
			n.comp = l;
			n.view = new JScrollPane(l);
		}
		else if (t == "table") {
			List<String> names = new ArrayList<String>();
			int rows = 0;
			for (Item c : n.kids) {
				rows += c.tag == "row" ? 1 : 0;
				if (c.tag == "header") {
					for (Item g : c.kids) {
						names.add(g.text == null ? "" : g.text);
					}
				}
			}
			DefaultTableModel model = new DefaultTableModel(names.toArray(), rows) {
				public boolean isCellEditable(int r, int c)
				{
					return false;
				}
			};
			for (Item r : n.kids) {
				if (r.tag == "row") {
					for (Item c : r.kids) {
						if (c.index < names.size()) {
							model.setValueAt(c.text, r.index, c.index);
						}
					}
				}
			}
			JTable tb = new JTable(model);
			tb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tb.setPreferredScrollableViewportSize(new Dimension(Math.max(90 * names.size(), 90),
					tb.getRowHeight() * Math.max(1, Math.min(rows, 10))));
			n.comp = tb;
			n.view = new JScrollPane(tb);
		}
		else if (t == "progressbar") {
			JProgressBar pb = new JProgressBar(0, n.integer("maximum", 100));
			pb.setStringPainted(true);
			n.comp = pb;
		}
		else {
			throw new IllegalArgumentException("unknown element <" + t + ">");
		}
		if (n.view == null) {
			n.view = n.comp;
		}
		n.view.setVisible(n.visible);
		if (n.attrs.get("focusgained") != null || n.attrs.get("focuslost") != null) {
			watch(n, n.comp);
			if (n.comp instanceof JComboBox) {
				watch(n, (JComponent) ((JComboBox<?>) n.comp).getEditor().getEditorComponent());
			}
		}
		n.run();
	}

	/** Listens to c's focus for n; the focuslost binding runs when another widget asks for the focus. */
	private static void watch(final Item n, JComponent c)
	{
		c.addFocusListener(n);
		c.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input)
			{
				n.leave();
				return true;
			}
		});
	}

	// ---- actions

	private void invoke(String call, Item self) throws Exception
	{
		String m = call.trim();
		String[] args = new String[0];
		int p = m.indexOf('(');
		if (p >= 0) {
			String inner = m.substring(p + 1, m.lastIndexOf(')')).trim();
			m = m.substring(0, p).trim();
			if (inner.length() > 0) {
				args = inner.split(",");
			}
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String a = args[i].trim();
			if (a.equals("this")) {
				values[i] = self;
			}
			else if (a.equals("thinlet")) {
				values[i] = this;
			}
			else if (a.matches("-?\\d+")) {
				values[i] = Integer.valueOf(a);
			}
			else {
				values[i] = find(a);
			}
		}
		for (Method md : getClass().getMethods()) {
			if (md.getName().equals(m) && md.getParameterTypes().length == values.length && fits(md.getParameterTypes(), values)) {
				md.setAccessible(true);
				md.invoke(this, values);
				return;
			}
		}
		throw new NoSuchMethodException(getClass().getName() + "." + call);
	}

	private static boolean fits(Class<?>[] types, Object[] values)
	{
		for (int i = 0; i < types.length; i++) {
			if (types[i] == int.class ? !(values[i] instanceof Integer)
					: types[i].isPrimitive() || (values[i] != null && !types[i].isInstance(values[i]))) {
				return false;
			}
		}
		return true;
	}

	// ---- adding and finding trees

	public void add(Object component)
	{
		final Item n = item(component);
		roots.add(0, n);
		later(new Runnable() {
			public void run()
			{
				boolean dialog = n.tag == "dialog";
				if (n.holder == null) {
					widget(n);
					if (dialog) {
						n.holder = n.view;
					}
					else {
						JPanel corner = new JPanel(new GridBagLayout()); // keeps the tree at the top left
						corner.add(n.view, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
						JScrollPane sp = new JScrollPane(corner);
						sp.setBorder(null);
						sp.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
						n.holder = sp;
					}
				}
				desk.add(n.holder, dialog ? JLayeredPane.MODAL_LAYER : JLayeredPane.DEFAULT_LAYER, 0);
				desk.revalidate();
				desk.repaint();
			}
		});
	}

	public void remove(Object component)
	{
		final Item n = item(component);
		roots.remove(n);
		later(new Runnable() {
			public void run()
			{
				if (n.holder != null) {
					desk.remove(n.holder);
				}
				desk.revalidate();
				desk.repaint();
			}
		});
	}

	public Object find(String name)
	{
		for (Item r : roots) {
			Item f = find(r, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static Item find(Item n, String name)
	{
		if (name.equals(n.name)) {
			return n;
		}
		for (Item c : n.kids) {
			Item f = find(c, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static Item item(Object component)
	{
		if (!(component instanceof Item)) {
			throw new IllegalArgumentException("not a component: " + component);
		}
		return (Item) component;
	}

	public Object[] getItems(Object component)
	{
		return item(component).kids.toArray();
	}

	public static String getClass(Object component)
	{
		return component instanceof Item ? ((Item) component).tag : null;
	}

	public Object getParent(Object component)
	{
		return item(component).parent;
	}

	public Object getProperty(Object component, Object key)
	{
		return item(component).props.get(key);
	}

	public Object getSelectedItem(Object component)
	{
		Item n = item(component);
		int i = n.tag == "list" ? n.chosen : -1;
		return i < 0 || i >= n.kids.size() ? null : n.kids.get(i);
	}

	// ---- properties: the state at once, its widget on the event thread

	private static void check(String key, String... allowed)
	{
		for (String a : allowed) {
			if (a.equals(key)) {
				return;
			}
		}
		throw new IllegalArgumentException("unknown property " + key);
	}

	public String getString(Object component, String key)
	{
		check(key, "text");
		return item(component).text;
	}

	public void setString(Object component, String key, String value)
	{
		check(key, "text");
		Item n = item(component);
		n.text = value;
		later(n);
	}

	public boolean getBoolean(Object component, String key)
	{
		check(key, "selected", "enabled", "visible", "editable");
		Item n = item(component);
		return key.equals("selected") ? n.selected : key.equals("enabled") ? n.enabled
				: key.equals("visible") ? n.visible : n.editable;
	}

	public void setBoolean(Object component, String key, boolean value)
	{
		check(key, "selected", "enabled", "visible", "editable");
		Item n = item(component);
		if (key.equals("selected")) {
			if (value && n.group != null) {
				for (Item m : n.group) {
					m.selected = false;
				}
			}
			n.selected = value;
		}
		else if (key.equals("enabled")) {
			n.enabled = value;
		}
		else if (key.equals("visible")) {
			n.visible = value;
		}
		else {
			n.editable = value;
		}
		later(n);
	}

	public void setInteger(Object component, String key, int value)
	{
		check(key, "selected", "value");
		Item n = item(component);
		if (n.tag == "combobox" && key.equals("selected")) {
			if (value < -1 || value >= n.kids.size()) {
				throw new IllegalArgumentException("selected " + value + " out of bounds");
			}
			String s = value < 0 ? null : n.kids.get(value).text;
			n.text = s == null ? "" : s;
		}
		else if (n.tag == "list" && key.equals("selected")) {
			n.chosen = value < n.kids.size() ? Math.max(value, -1) : n.chosen;
		}
		else if (n.tag == "progressbar" && key.equals("value")) {
			n.value = value;
		}
		else {
			throw new IllegalArgumentException(key + " of " + n.tag);
		}
		later(n);
	}

	public void setColor(Object component, String key, Color value)
	{
		check(key, "foreground");
		Item n = item(component);
		n.foreground = value;
		later(n);
	}

	public void setIcon(Object component, String key, Image icon)
	{
		check(key, "icon");
		Item n = item(component);
		n.icon = icon;
		later(n);
	}

	public Image getIcon(String path)
	{
		URL u = getClass().getResource(path);
		if (u == null) {
			return null;
		}
		try {
			Image img = ImageIO.read(u);
			return img != null ? img : Toolkit.getDefaultToolkit().createImage(u);
		}
		catch (IOException e) {
			return null;
		}
	}

	// ---- the rest the screens call

	/** Lays the screen out on the event thread (the screens call this from their poll threads too). */
	public void doLayout()
	{
		if (EventQueue.isDispatchThread()) {
			super.doLayout();
		}
		else {
			EventQueue.invokeLater(new Runnable() {
				public void run()
				{
					invalidate();
					validate();
				}
			});
		}
	}

	public void setResourceBundle(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	public boolean destroy()
	{
		roots.clear();
		later(new Runnable() {
			public void run()
			{
				desk.removeAll();
				desk.repaint();
			}
		});
		return true;
	}
}
