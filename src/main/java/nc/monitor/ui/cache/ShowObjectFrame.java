/*
 * Shows a Java-serialized object, read from a file the user picks, as a lazily expanded tree in a
 * Swing window, and echoes standard output and error in a log area below it. The View menu can
 * scan a chosen home folder for jar and class files and append them to the system class loader
 * through a reflective handle on addURL, so that the object's classes can be resolved. The View
 * menu can also open the object file. Reading runs on a background thread, and then ObjectPanel
 * builds the tree with parseValue. Simple values, collections, arrays and maps are expanded at
 * once, but other objects are left as placeholders whose values wait in the objs map until the
 * user expands them, when parseObj lists their fields reflectively.
 */
package nc.monitor.ui.cache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import nc.ui.pub.lang.LangResUtil;

public class ShowObjectFrame extends JFrame implements ActionListener {
	private JTree tree;
	private DefaultTreeModel model;
	/**
	 * Maps each object node that has not yet been expanded to the object it stands for. An entry
	 * is created together with one empty placeholder child, so the tree shows an expand handle,
	 * and the entry is removed once the node's fields are filled in.
	 */
	private Map<DefaultMutableTreeNode, Object> objs = new HashMap<DefaultMutableTreeNode, Object>();
	private JPanel centerPanel = null;
	private JTextArea logTx = null;
	private JProgressBar progressBar = null;

	private static final long serialVersionUID = -1437891759574916949L;

	/**
	 * Reflective handle on URLClassLoader's protected addURL, shared by both add-to-loader
	 * helpers. If the lookup fails it stays null, and later invokes throw an exception that those
	 * helpers print.
	 */
	private static Method addURL = null;
	static {
		{
			try {
				addURL = URLClassLoader.class.getDeclaredMethod("addURL",
						new Class[] { URL.class });
				// Java 9 and later refuse this unless java.base opens java.net.
				addURL.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Since Java 9 these loaders are no URLClassLoaders: adding a path then fails with a message.
	private static ClassLoader system = getSystemClassLoader();
	/**
	 * Parent of the system loader, which is the target of the extension-path helpers.
	 */
	private static ClassLoader ext = getExtClassLoader();

	public ShowObjectFrame() {
		super();
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setTitle(LangResUtil.getInstance().getRes("对象展示"));
		JPanel panel = new JPanel(new BorderLayout());
		this.setContentPane(panel);
		JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// A divider at 700 pixels gives the tree most of the maximized window and leaves the rest
		// to the log.
		jsp.setDividerLocation(700);
		jsp.setTopComponent(getCenterPanel());
		jsp.setBottomComponent(getLogPanel());
		panel.add(jsp, BorderLayout.CENTER);
		initMenu();
		// From here on, output printed anywhere in the process, including the stack traces from
		// this class's catch blocks, lands in the log area.
		setStream();
	}

	private void setStream() {
		// Bytes written through this three-argument write are decoded with the platform default
		// charset and appended to the log area. They are not passed on to the wrapped System.out.
		PrintStream ps = new PrintStream(System.out) {
			@Override
			public void write(byte[] buf, int off, int len) {
				final String message = new String(buf, off, len);

				// Add to the log tx in the Swing UI thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						getLogTxt().append(message);
					}
				});
			}
		};
		// Error output is redirected as well, so stack traces show in the window instead of the
		// console.
		System.setErr(ps);
		System.setOut(ps);
	}

	private JScrollPane getLogPanel() {
		JScrollPane jsp = new JScrollPane();
		jsp.setViewportView(getLogTxt());
		return jsp;
	}

	/**
	 * Created lazily so that the scroll pane and every queued append share one text area.
	 */
	private JTextArea getLogTxt() {
		if (logTx == null)
			logTx = new JTextArea();
		return logTx;
	}

	/**
	 * actionPerformed tells the items apart by their labels, so a label changed here must also be
	 * changed there.
	 */
	private void initMenu() {
		MenuBar mb = new MenuBar();

		Menu m = new Menu("File");
		MenuItem exit = new MenuItem("exit");
		exit.addActionListener(this);
		m.add(exit);
		mb.add(m);
		
		Menu vm = new Menu("View");
		MenuItem setnchome = new MenuItem("setNchome");
		setnchome.addActionListener(this);
		vm.add(setnchome);
		mb.add(vm);

		MenuItem view = new MenuItem("viewObject");
		view.addActionListener(this);
		vm.add(view);
		mb.add(vm);

		setMenuBar(mb);
	}

	/**
	 * Single panel whose content doView swaps: first the progress bar, then the object tree.
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
		}
		return centerPanel;
	}

	/**
	 * Builds the first level of a new tree for obj and returns it in a scroll pane, or returns
	 * null for a null object. It replaces the tree and model fields each time.
	 */
	public JScrollPane ObjectPanel(Object obj) {
		if (obj != null) {
			JScrollPane pane = new JScrollPane();
			tree = new JTree();
			// The root gets an empty name and has no parent, so it is parsed at once instead of
			// being deferred, and a plain object shows its fields without a click.
			final DefaultMutableTreeNode root = parseValue(null, obj, "");
			model = new DefaultTreeModel(root);
			tree.setModel(model);
			tree.expandPath(new TreePath(root));
			pane.setViewportView(tree);
			// Expanding a deferred node replaces its placeholder with one child per field.
			// Removing the objs entry afterwards means a later expansion keeps the built children
			// instead of rebuilding them.
			tree.addTreeWillExpandListener(new TreeWillExpandListener() {
				public void treeWillCollapse(TreeExpansionEvent event)
						throws ExpandVetoException {

				}

				public void treeWillExpand(TreeExpansionEvent event)
						throws ExpandVetoException {
					try {
						DefaultMutableTreeNode path = (DefaultMutableTreeNode) event
								.getPath().getLastPathComponent();
						// Nodes not in objs, such as collections, arrays, maps and objects already
						// expanded, already hold their real children.
						if (objs.containsKey(path)) {
							Object value = objs.get(path);
							path.removeAllChildren();
							parseObj(path, value);
							objs.remove(path);
						}
					} catch (Exception exp) {
						exp.getMessage();
					}
				}
			});
			return pane;
		}
		return null;
	}

	/**
	 * Adds one child to parent for each instance field of obj, inherited ones included, that is
	 * neither static nor final. Null fields are skipped, and so are fields equal to obj itself, so
	 * a reference back to the same object is not listed.
	 */
	private void parseObj(DefaultMutableTreeNode parent, Object obj) {
		Field[] fields = getAllFields(obj.getClass()).toArray(new Field[0]);
		for (Field field : fields) {
			if ((!Modifier.isStatic(field.getModifiers()) && !Modifier
					.isFinal(field.getModifiers()))) {
				// The previous accessibility flag is restored in finally, so a private field is
				// opened only for this one read.
				boolean flag = field.isAccessible();
				field.setAccessible(true);
				try {
					Object value = field.get(obj);
					if (obj.equals(value))
						continue;
					if (value == null)
						continue;
					String name = field.getName();
					parseValue(parent, value, name);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					field.setAccessible(flag);
				}
			}
		}
	}

	/**
	 * Collects the declared fields of c and then of each superclass, stopping before Object, so
	 * subclass fields come first. For B extending A, the list is B's fields followed by A's. A
	 * null class or Object gives an empty list.
	 */
	private List<Field> getAllFields(Class<?> c) {
		if (c == null || c.equals(Object.class))
			return new ArrayList<Field>();
		List<Field> fields = new ArrayList<Field>();
		fields.addAll(Arrays.asList(c.getDeclaredFields()));
		Class<?> parentClass = c.getSuperclass();
		fields.addAll(getAllFields(parentClass));
		return fields;
	}

	/**
	 * Creates the node for one value, attaches it to parent when parent is not null, and returns
	 * it. The value must not be null because getClass is called first. Labels read "name = value
	 * :type" for simple values and "name :type" otherwise.
	 */
	private DefaultMutableTreeNode parseValue(DefaultMutableTreeNode parent,
			Object value, String name) {
		String type = value.getClass().getName();
		DefaultMutableTreeNode node = null;
		if (isBasicType(value)) {
			node = new DefaultMutableTreeNode(name + " = " + value + "  :"
					+ type);
		} else if (isCollectionType(value)) {
			// Elements are parsed recursively with empty names in iteration order: nested simple
			// values, collections, arrays and maps expand at once, while plain objects become
			// deferred nodes.
			Collection<?> col = (Collection<?>) value;
			Iterator<?> iter = col.iterator();
			node = new DefaultMutableTreeNode(name + "  :" + type);
			while (iter.hasNext()) {
				Object ele = iter.next();
				parseValue(node, ele, "");
			}
		} else if (isArray(value)) {
			// Copying through java.lang.reflect.Array also handles primitive arrays such as int[],
			// with each element boxed.
			Object[] obj = new Object[Array.getLength(value)];
			for (int i = 0; i < obj.length; i++)
				obj[i] = Array.get(value, i);
			// The label uses the class of the first element. For an empty array or a null first
			// element the exception is swallowed and the array's own class name stays.
			try {
				type = obj[0].getClass().getName();
			} catch (Exception e) {

			}
			int groupSize = 100;
			node = new DefaultMutableTreeNode(name + "  :" + type + "[" + obj.length + "]");
			// Arrays longer than 100 are split into groups of 100. For 250 elements, groupnum is
			// ceil(2.5) = 3 and the groups cover 0...99, 100...199 and 200...249, the last end
			// being min(300, 250) - 1. An array of exactly 100 is not grouped.
			if (groupSize < obj.length) {
				int groupnum = (int) Math.ceil((double) obj.length / groupSize);
				for (int i = 0; i < groupnum; i++) {
					int start = i * groupSize;
					int end = Math.min((i + 1) * groupSize, obj.length) - 1;
					DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(
							type + "[" + start + "..." + end + "]");
					node.add(subnode);
					for (int j = start; j <= end; j++) {
						Object o = obj[j];
						// Null elements are skipped, so a group can have fewer children than its
						// range shows.
						if (o != null)
							parseValue(subnode, obj[j], "");
					}
				}
			} else {
				for (int j = 0; j < obj.length; j++)
					if (obj[j] != null)
						parseValue(node, obj[j], "");
			}
		} else if (isMapType(value)) {
			// Each key becomes a MapEntry node naming the key and value classes. The key is parsed
			// under the name "key", and the value, unless null, under "value".
			Map<?, ?> map = (Map<?, ?>) value;
			Iterator<?> iter = map.keySet().iterator();
			node = new DefaultMutableTreeNode(name + "  :" + type);
			while (iter.hasNext()) {
				Object k = iter.next();
				Object v = map.get(k);
				// HashMap.entry
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(
						"MapEntry<" + k.getClass().getName() + ","
								+ (v == null ? "null" : v.getClass().getName()) + ">");
				parseValue(n, k, "key ");
				if (v != null)
					parseValue(n, v, "value ");
				node.add(n);
			}
		} else {
			// Any other object that has a parent gets an empty placeholder and is stored in objs
			// to be parsed on expansion, so the object graph is walked only as far as the user
			// opens it.
			node = new DefaultMutableTreeNode(name + "  :" + type);
			if (parent != null) {
				node.add(new DefaultMutableTreeNode());
				objs.put(node, value);
			} else {
				parseObj(node, value);
			}
		}
		// The node is attached after its children are built.
		if (parent != null)
			parent.add(node);
		return node;
	}

	/**
	 * 是否为基本类型
	 */
	public static boolean isBasicType(Object obj) {
		// Only String and these six wrappers count. Character, Float and other numbers fall to the
		// last branch of parseValue and show as expandable objects.
		if (obj instanceof String || obj instanceof Integer
				|| obj instanceof Long || obj instanceof Double
				|| obj instanceof Short || obj instanceof Byte
				|| obj instanceof Boolean) {
			return true;
		}
		return false;
	}

	/**
	 * 是否为集合类型
	 */
	public static boolean isCollectionType(Object obj) {
		return obj instanceof Collection;
	}

	/**
	 * 是否为数组
	 */
	public static boolean isArray(Object obj) {
		return obj.getClass().isArray();
	}

	/**
	 * 是否为字典类型
	 */
	public static boolean isMapType(Object obj) {
		return obj instanceof Map;
	}

	/**
	 * Scans the external, lib and modules subfolders, then the home folder itself, and adds every
	 * jar and class file found to the system class loader in that order.
	 */
	private static void setclasspath(String nchome) {
		List<String> paths = new ArrayList<String>();
		ShowObjectFrame.computePath(nchome + "/external", paths);
		ShowObjectFrame.computePath(nchome + "/lib", paths);
		ShowObjectFrame.computePath(nchome + "/modules", paths);
		ShowObjectFrame.computePath(nchome, paths);
		for (String path : paths) {
			addClassPath(path);
		}
	}

	/**
	 * Walks base depth-first and appends the absolute paths of files ending in .jar or .class. A
	 * missing or unreadable folder, or a plain file, makes listFiles return null and adds nothing.
	 */
	private static void computePath(String base, List<String> paths) {
		File f = new File(base);
		File[] children = f.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory()) {
				computePath(child.getAbsolutePath(), paths);
			} else {
				if (child.getName().endsWith(".jar")
						|| child.getName().endsWith(".class")) {
					paths.add(child.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 获得系统类加载器
	 */
	public static ClassLoader getSystemClassLoader() {
		return ClassLoader.getSystemClassLoader();
	}

	/**
	 * 获得扩展类加载器
	 */
	public static ClassLoader getExtClassLoader() {
		return getSystemClassLoader().getParent();
	}

	/**
	 * 向系统类加载器添加路径
	 */
	public static void addURL2SystemClassLoader(URL url) {
		try {
			addURL.invoke(system, new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向扩展加载器添加路径
	 */
	public static void addURL2ExtClassLoader(URL url) {
		try {
			addURL.invoke(ext, new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向系统类加载器添加路径
	 */
	public static void addClassPath(String path) {
		addClassPath(new File(path));
	}

	/**
	 * 向扩展类加载器添加路径
	 */
	public static void addExtClassPath(String path) {
		addExtClassPath(new File(path));
	}

	/**
	 * 向系统类加载器添加路径
	 */
	public static void addClassPath(File dirOrJar) {
		try {
			addURL2SystemClassLoader(dirOrJar.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向扩展类加载器添加路径
	 */
	public static void addExtClassPath(File dirOrJar) {
		try {
			addURL2ExtClassLoader(dirOrJar.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
		} catch (Exception e) {
			// only on Windows; elsewhere the default look and feel stays
		}
		ShowObjectFrame panel = new ShowObjectFrame();
		panel.setVisible(true);
	}

	/**
	 * Dispatches on the label of the clicked AWT MenuItem. Only the menu items registered in
	 * initMenu have this frame as their listener, so the cast holds.
	 */
	public void actionPerformed(ActionEvent e) {
		MenuItem mi = (MenuItem) e.getSource();
		if ("exit".equals(mi.getLabel())) {
			System.exit(0);
		} else if ("viewObject".equals(mi.getLabel())) {
			doView();
		} else if ("setNchome".equals(mi.getLabel())) {
			doNchome();
		}

	}
	/**
	 * Asks for a file holding one serialized object, shows the progress bar, and then reads and
	 * renders it on a separate thread so the event thread is not held during deserialization. The
	 * object's classes must be loadable, which setting the home folder beforehand provides;
	 * otherwise readObject throws and the trace goes to the log.
	 */
	private void doView(){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle(LangResUtil.getInstance()
				.getRes("选择类文件"));
		int returnVal = chooser.showOpenDialog(this);
		final File file = chooser.getSelectedFile();
		// Cancelling, or closing without a selection, leaves the current view as it is.
		if (file == null || returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		getCenterPanel().removeAll();
		getCenterPanel().add(getProgressBar());
		getCenterPanel().updateUI();
		Thread th = new Thread(new Runnable(){
			public void run() {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try{
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);
					Object obj = ois.readObject();
					JScrollPane op = ObjectPanel(obj);
					getCenterPanel().removeAll();
					getCenterPanel().add(op);
					getCenterPanel().updateUI();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally{
					try {
						if (fis != null)
							fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		th.start();
	}
	/**
	 * Takes the chosen folder as the home folder and adds its jar and class files to the system
	 * loader. This runs on the event thread, so the window waits until the scan ends.
	 */
	private void doNchome(){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle(LangResUtil.getInstance()
				.getRes("设置")+"NCHOME");
		int returnVal = chooser.showOpenDialog(this);
		final File file = chooser.getSelectedFile();
		if (file == null || returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		setclasspath(file.getAbsolutePath());
	}

	/**
	 * Indeterminate bar with a fixed text, since the time needed to read the object is not known.
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setVisible(false);
			progressBar.setPreferredSize(new Dimension(110, 23));
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);
			progressBar
					.setString(LangResUtil.getInstance().getRes("正在对象数据")+"...");
		}
		return progressBar;
	}

}
