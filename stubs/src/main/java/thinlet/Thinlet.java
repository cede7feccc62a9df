/*
 * Stand-in for the Thinlet GUI toolkit, written from the project's callers.
 * It keeps only the members the screens call and builds real Swing widgets
 * from the small XML dialect the project's layouts use (panel, dialog, label,
 * textfield, passwordfield, textarea, checkbox, combobox/choice, button,
 * list/item, table/header/column/row/cell, progressbar).
 */
package thinlet;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.*;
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
	 * It also listens to its widget and runs the bound method.
	 */
	final class Item implements ActionListener, FocusListener, ListSelectionListener
	{
		final String tag;
		final String name;
		final Map<String, String> attrs = new HashMap<String, String>();
		final Map<String, String> props = new HashMap<String, String>();
		final List<Item> kids = new ArrayList<Item>();
		Item parent;
		int index;          // place among the parent's children of the same tag (item, choice, row, cell, column)
		String text;        // text of items without a widget of their own
		JComponent comp;    // the widget itself
		JComponent view;    // what sits in the parent (a scroll pane or frame around comp, or comp)
		JComponent holder;  // what sits on the desk while the tree is added
		ButtonGroup group;
		int quiet;          // > 0 while a setter changes the widget: no action then

		Item(Element e, Item parent, int index)
		{
			this.parent = parent;
			this.index = index;
			if (parent != null) {
				parent.kids.add(this);
			}
			tag = e.getTagName().intern();
			NamedNodeMap m = e.getAttributes();
			for (int i = 0; i < m.getLength(); i++) {
				attrs.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
			}
			name = attrs.get("name");
			text = attrs.get("text");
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

		public void actionPerformed(ActionEvent ev)
		{
			if (!(comp instanceof JComboBox) || "comboBoxChanged".equals(ev.getActionCommand())) {
				fire("action");
			}
		}

		public void valueChanged(ListSelectionEvent ev)
		{
			if (!ev.getValueIsAdjusting()) {
				fire("action");
			}
		}

		public void focusGained(FocusEvent ev)
		{
			fire("focusgained");
		}

		public void focusLost(FocusEvent ev)
		{
			fire("focuslost");
		}

		/** Runs the method bound to key on the event thread; an exception is printed, not thrown. */
		void fire(String key)
		{
			final String call = attrs.get(key);
			if (call == null || quiet > 0) {
				return;
			}
			Runnable r = new Runnable() {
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
			};
			if (EventQueue.isDispatchThread()) {
				r.run();
			}
			else {
				EventQueue.invokeLater(r);
			}
		}
	}

	private final List<Item> roots = new CopyOnWriteArrayList<Item>(); // most recently added first
	private final JLayeredPane desk;
	private ResourceBundle bundle;

	public Thinlet()
	{
		setLayout(new BorderLayout());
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

	// ---- building widgets from XML

	public Object parse(String path) throws IOException
	{
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("resource not found: " + path);
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return build(root, null, new HashMap<String, ButtonGroup>());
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

	private Item build(Element e, Item parent, Map<String, ButtonGroup> groups)
	{
		Item n = new Item(e, parent, 0);
		String t = n.tag;
		String text = n.text == null ? "" : n.text;
		if (t == "panel" || t == "dialog") {
			JPanel p = new JPanel(new GridBagLayout());
			n.comp = p;
			n.view = p;
			if (t == "dialog") {
				JPanel frame = new JPanel(new BorderLayout());
				JLabel title = new JLabel(" " + text);
				title.setOpaque(true);
				title.setBackground(new Color(60, 90, 150));
				title.setForeground(Color.WHITE);
				frame.add(title, BorderLayout.NORTH);
				frame.add(p, BorderLayout.CENTER);
				frame.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
				p.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
				n.view = frame;
			}
			else if (n.text != null) {
				p.setBorder(BorderFactory.createTitledBorder(n.text));
			}
			int columns = Math.max(1, n.integer("columns", 1)), col = 0, row = 0;
			for (Element ce : elements(e)) {
				Item c = build(ce, n, groups);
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
			JLabel l = new JLabel(text);
			n.comp = l;
			if (n.attrs.get("icon") != null) {
				Image img = getIcon(n.attrs.get("icon"));
				if (img != null) {
					l.setIcon(new ImageIcon(img));
				}
			}
		}
		else if (t == "textfield" || t == "passwordfield") {
			JTextField f = t == "textfield" ? new JTextField(text) : new JPasswordField(text);
			f.setColumns(n.integer("columns", 12));
			f.addActionListener(n);
			n.comp = f;
		}
		else if (t == "textarea") {
			JTextArea a = new JTextArea(text, n.integer("rows", 3), n.integer("columns", 12));
			n.comp = a;
			n.view = new JScrollPane(a);
		}
		else if (t == "checkbox") {
			String g = n.attrs.get("group");
			AbstractButton b = g == null ? new JCheckBox(text) : new JRadioButton(text);
			if (g != null) {
				n.group = groups.get(g);
				if (n.group == null) {
					groups.put(g, n.group = new ButtonGroup());
				}
				n.group.add(b);
			}
			b.setSelected(n.bool("selected", false));
			b.addActionListener(n);
			n.comp = b;
		}
		else if (t == "combobox") {
			// No ancestor listener: adding one locks this Thinlet while AWT holds its tree lock
			// (addNotify/removeNotify), and a screen's synchronized poll callback holds the
			// Thinlet and waits for the tree lock when it changes a widget: a deadlock.
			JComboBox<String> cb = new JComboBox<String>() {
				protected void installAncestorListener()
				{
				}
			};
			int width = 10;
			for (Element ce : elements(e)) {
				Item c = new Item(ce, n, cb.getItemCount());
				cb.addItem(c.text == null ? "" : c.text);
				width = Math.max(width, cb.getItemAt(c.index).length());
			}
			cb.setPrototypeDisplayValue(new String(new char[width]).replace('\0', 'm'));
			cb.setEditable(n.bool("editable", true));
			cb.setSelectedIndex(n.integer("selected", -1));
			if (n.text != null) {
				cb.setSelectedItem(n.text);
			}
			cb.addActionListener(n);
			n.comp = cb;
		}
		else if (t == "button") {
			JButton b = new JButton(text);
			b.addActionListener(n);
			n.comp = b;
		}
		else if (t == "list") {
			DefaultListModel<String> model = new DefaultListModel<String>();
			for (Element ce : elements(e)) {
				Item c = new Item(ce, n, model.size());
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
			for (Element ce : elements(e)) {
				String ct = ce.getTagName();
				Item c = new Item(ce, n, ct.equals("row") ? rows++ : 0);
				for (Element ge : elements(ce)) {
					Item g = new Item(ge, c, c.kids.size());
					if (ct.equals("header")) {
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
			pb.setValue(n.integer("value", 0));
			pb.setStringPainted(true);
			n.comp = pb;
		}
		else {
			throw new IllegalArgumentException("unknown element <" + t + ">");
		}
		if (n.view == null) {
			n.view = n.comp;
		}
		if (n.attrs.get("enabled") != null) {
			n.comp.setEnabled(n.bool("enabled", true));
		}
		if (n.attrs.get("editable") != null && n.comp instanceof JTextComponent) {
			((JTextComponent) n.comp).setEditable(n.bool("editable", true));
		}
		n.view.setVisible(n.bool("visible", true));
		if (n.attrs.get("focusgained") != null || n.attrs.get("focuslost") != null) {
			n.comp.addFocusListener(n);
			if (n.comp instanceof JComboBox) {
				((JComboBox<?>) n.comp).getEditor().getEditorComponent().addFocusListener(n);
			}
		}
		return n;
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
		Item n = item(component);
		boolean dialog = n.tag == "dialog";
		if (n.holder == null) {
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
		roots.add(0, n);
		desk.add(n.holder, dialog ? JLayeredPane.MODAL_LAYER : JLayeredPane.DEFAULT_LAYER, 0);
		desk.revalidate();
		desk.repaint();
	}

	public void remove(Object component)
	{
		Item n = item(component);
		roots.remove(n);
		if (n.holder != null) {
			desk.remove(n.holder);
		}
		desk.revalidate();
		desk.repaint();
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
		int i = n.comp instanceof JList ? ((JList<?>) n.comp).getSelectedIndex() : -1;
		return i < 0 ? null : n.kids.get(i);
	}

	// ---- properties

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
		Item n = item(component);
		if (n.comp instanceof JTextComponent) {
			return ((JTextComponent) n.comp).getText();
		}
		if (n.comp instanceof JLabel) {
			return ((JLabel) n.comp).getText();
		}
		if (n.comp instanceof AbstractButton) {
			return ((AbstractButton) n.comp).getText();
		}
		if (n.comp instanceof JComboBox) {
			JComboBox<?> cb = (JComboBox<?>) n.comp;
			Object v = cb.isEditable() ? ((JTextComponent) cb.getEditor().getEditorComponent()).getText()
					: cb.getSelectedItem();
			return v == null ? "" : v.toString();
		}
		return n.text;
	}

	@SuppressWarnings("unchecked")
	public void setString(Object component, String key, String value)
	{
		check(key, "text");
		Item n = item(component);
		n.text = value;
		n.quiet++;
		try {
			if (n.comp instanceof JTextComponent) {
				((JTextComponent) n.comp).setText(value);
			}
			else if (n.comp instanceof JLabel) {
				((JLabel) n.comp).setText(value);
			}
			else if (n.comp instanceof AbstractButton) {
				((AbstractButton) n.comp).setText(value);
			}
			else if (n.comp instanceof JComboBox) {
				JComboBox<String> cb = (JComboBox<String>) n.comp;
				cb.setSelectedItem(value);
				if (cb.isEditable()) {
					cb.getEditor().setItem(value);
				}
			}
			else if (n.tag == "panel" && n.attrs.get("text") != null) {
				n.comp.setBorder(BorderFactory.createTitledBorder(value));
			}
			else if (n.tag == "dialog") {
				((JLabel) n.view.getComponent(0)).setText(" " + value);
			}
			else if (n.tag == "item") {
				((DefaultListModel<String>) ((JList<String>) n.parent.comp).getModel()).set(n.index, value);
			}
			else if (n.tag == "cell") {
				JTable tb = (JTable) n.parent.parent.comp;
				if (n.index < tb.getColumnCount()) {
					tb.getModel().setValueAt(value, n.parent.index, n.index);
				}
			}
		}
		finally {
			n.quiet--;
		}
	}

	public boolean getBoolean(Object component, String key)
	{
		check(key, "selected", "enabled", "visible", "editable");
		Item n = item(component);
		if (key.equals("selected")) {
			return n.comp instanceof AbstractButton && ((AbstractButton) n.comp).isSelected();
		}
		if (key.equals("enabled")) {
			return n.comp == null || n.comp.isEnabled();
		}
		if (key.equals("visible")) {
			return n.view == null || n.view.isVisible();
		}
		if (n.comp instanceof JComboBox) {
			return ((JComboBox<?>) n.comp).isEditable();
		}
		return n.comp instanceof JTextComponent && ((JTextComponent) n.comp).isEditable();
	}

	public void setBoolean(Object component, String key, boolean value)
	{
		check(key, "selected", "enabled", "visible", "editable");
		Item n = item(component);
		if (n.comp == null) {
			return;
		}
		n.quiet++;
		try {
			if (key.equals("selected") && n.comp instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) n.comp;
				if (!value && n.group != null && b.isSelected()) {
					n.group.clearSelection();
				}
				else {
					b.setSelected(value);
				}
			}
			else if (key.equals("enabled")) {
				n.comp.setEnabled(value);
			}
			else if (key.equals("visible")) {
				n.view.setVisible(value);
				Container p = n.view.getParent();
				if (p instanceof JComponent) {
					((JComponent) p).revalidate();
					p.repaint();
				}
			}
			else if (key.equals("editable")) {
				if (n.comp instanceof JComboBox) {
					((JComboBox<?>) n.comp).setEditable(value);
				}
				else if (n.comp instanceof JTextComponent) {
					((JTextComponent) n.comp).setEditable(value);
				}
			}
		}
		finally {
			n.quiet--;
		}
	}

	public void setInteger(Object component, String key, int value)
	{
		check(key, "selected", "value");
		Item n = item(component);
		n.quiet++;
		try {
			if (n.comp instanceof JComboBox && key.equals("selected")) {
				((JComboBox<?>) n.comp).setSelectedIndex(value);
			}
			else if (n.comp instanceof JList && key.equals("selected")) {
				if (value < 0) {
					((JList<?>) n.comp).clearSelection();
				}
				else {
					((JList<?>) n.comp).setSelectedIndex(value);
				}
			}
			else if (n.comp instanceof JProgressBar && key.equals("value")) {
				((JProgressBar) n.comp).setValue(value);
			}
			else {
				throw new IllegalArgumentException(key + " of " + n.tag);
			}
		}
		finally {
			n.quiet--;
		}
	}

	public void setColor(Object component, String key, Color value)
	{
		check(key, "foreground");
		Item n = item(component);
		if (n.comp != null) {
			n.comp.setForeground(value);
		}
	}

	public void setIcon(Object component, String key, Image icon)
	{
		check(key, "icon");
		Item n = item(component);
		if (n.comp instanceof JLabel) {
			((JLabel) n.comp).setIcon(icon == null ? null : new ImageIcon(icon));
		}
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

	public void doLayout()
	{
		super.doLayout();
	}

	public void setResourceBundle(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	public boolean destroy()
	{
		roots.clear();
		desk.removeAll();
		desk.repaint();
		return true;
	}
}
