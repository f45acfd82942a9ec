/*
 * Builds the client's main window, loads the settings and then the project. The project is a
 * zipped XML file fetched over HTTP from the configured host. It is parsed into Office objects
 * through an anonymous loader, and the elements of the office whose username and password match
 * the settings are shown in a scrolling panel. One BMXAutoConnectionHandler per load is passed to
 * every element, and window events drive it. Activating the window re-initializes the elements
 * when the connection is down, and closing the window closes the connection. The flag
 * loadingSuccessful links the load result to those window events.
 */
package de.evbelor.eibdesk.client;

import de.evbelor.eibdesk.client.elements.ClientElement;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.eibdesk.utils.MyProperties;
import de.evbelor.eibdesk.utils.PropertyDialog;
import de.evbelor.eibdesk.utils.xml.LoaderInterface;
import de.evbelor.eibdesk.utils.xml.XMLFileLoader;
import de.evbelor.net.HostInformation;
import de.evbelor.utils.file.FileCommunication;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.xml.sax.Attributes;

public class ClientFrame extends JFrame {
	private MyProperties props = new MyProperties();
	private ArrayList<Office> officeList;
	private JPanel elementList = new JPanel();
	private BMXAutoConnectionHandler bch;
	/**
	 * Set only at the end of loadProject; windowActivated re-initializes elements only while it is
	 * true, so a failed load never triggers connection attempts on focus.
	 */
	private boolean loadingSuccessful = false;
	private ImageIcon icon;
	
	/**
	 * Read from the "minimizeToTray" property in initTrayIcon; while true, iconifying hides the
	 * frame and the tray icon is the way to bring it back.
	 */
	private boolean minimizeToTray = false;
	
	public ClientFrame() {
		super(Globals.messages.getString("client_title"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		icon = new ImageIcon(ClassLoader.getSystemResource("de/evbelor/eibdesk/gfx/icons/window_icon.png"));
		setIconImage(icon.getImage());
		
		this.addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) {
				super.windowIconified(e);
				System.out.println("Iconified");
				if (minimizeToTray) {
					setVisible(false);
				}
			}
			
			public void windowDeiconified(WindowEvent e) {
				super.windowDeiconified(e);
				System.out.println("deiconified");
				if (minimizeToTray) {
					setVisible(true);
				}
				toFront();
			}
			
			@Override
			public void windowActivated(WindowEvent e) {
				// initializeAll reconnects and resends every element's initialization packet only
				// when the connection is down, for example after the handler's 30 second idle
				// timeout closed it, so refocusing the window refreshes the shown states.
				if (bch != null && loadingSuccessful) {
					bch.initializeAll();
				}
				super.windowActivated(e);
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Stops the socket and the timeout thread before EXIT_ON_CLOSE ends the program.
				if (bch != null) {
					bch.closeConnection();
				}
				super.windowClosing(e);
			}
		});
		
		setIconImage(icon.getImage());
		
		buildInterface();
		
		setVisible(true);
		repaint();
		
		// When loading reports failure, the preferences dialog is shown before tray setup and
		// project loading, which read the entered values.
		if (!props.load())
			showPreferences();
		
		initTrayIcon();
		
		loadProject();
	}
	
	private void initTrayIcon() {
		if (!java.awt.SystemTray.isSupported()) {
			return;
		}
		
		// A missing property keeps the default false; parseBoolean returns true only for "true",
		// in any letter case.
		if (props.getProperty("minimizeToTray") != null) {
			minimizeToTray = Boolean.parseBoolean(props.getProperty("minimizeToTray"));
		}
		
		if (minimizeToTray) {
			try {
				// The window icon is scaled to the tray's reported size, because a TrayIcon does
				// not resize its image by default.
				Dimension trsize = SystemTray.getSystemTray().getTrayIconSize();
				TrayIcon ti = new TrayIcon(icon.getImage().getScaledInstance(trsize.width, trsize.height,
						Image.SCALE_SMOOTH));
				ti.setToolTip("eibDesk");
				ti.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						setVisible(true);
						// The state is set twice with a 150 ms pause between; the second call
						// clears only the ICONIFIED bit and keeps any other state bits.
						setExtendedState(Frame.NORMAL);
						try {
							Thread.sleep(150);
						} catch (InterruptedException e1) {}
						setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
						requestFocus();
						System.out.println("Trayicon clicked");
					}
				});
				
				SystemTray.getSystemTray().add(ti);
			} catch (AWTException e1) {
				JOptionPane.showMessageDialog(this, "An error occured. The Program has to be closed");
				System.exit(0);
			}
		}
	}
	
	private void buildInterface() {
		elementList.setLayout(new BoxLayout(elementList, BoxLayout.Y_AXIS));
		
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		
		// create the menu
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu(Globals.messages.getString("client_file"));
		file.setMnemonic(Globals.messages.getMnemonic("client_file_mnemonic"));
		JMenuItem preferences = new JMenuItem(Globals.messages.getString("client_file_preferences"));
		preferences.setMnemonic(Globals.messages.getMnemonic("client_file_preferences_mnemonic"));
		preferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reloading after the dialog creates a new handler and re-reads the project, so a
				// changed address or login takes effect at once.
				showPreferences();
				loadProject();
			}
		});
		file.add(preferences);
		file.addSeparator();
		JMenuItem close = new JMenuItem(Globals.messages.getString("client_file_close"));
		close.setMnemonic(Globals.messages.getMnemonic("client_file_close_mnemonic"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bch != null) {
					bch.closeConnection();
				}
				setVisible(false);
				dispose();
			}
		});
		file.add(close);
		menuBar.add(file);
		
		JMenu help = new JMenu(Globals.messages.getString("client_help"));
		help.setMnemonic(Globals.messages.getMnemonic("client_help_mnemonic"));
		JMenuItem about = new JMenuItem(Globals.messages.getString("client_help_about"));
		about.setMnemonic(Globals.messages.getMnemonic("client_help_about_mnemonic"));
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(ClientFrame.this, "Sample Works Ltd.: eibDesk Client.");
			}
		});
		help.add(about);
		menuBar.add(help);
		
		setJMenuBar(menuBar);
		
		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		// Placing the element panel at NORTH keeps elements at their preferred height, stacked at
		// the top, instead of stretched over the whole scroll view.
		container.add(elementList, BorderLayout.NORTH);
		cp.add(new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
				BorderLayout.CENTER);
		
		setSize(310, 300);
	}
	
	public void loadProject() {
		// A fresh list per call, so a reload drops offices from the previous load; the loader
		// callbacks below append to it.
		officeList = new ArrayList<Office>();
		
		LoaderInterface li = new LoaderInterface() {
			private Office currentOffice;
			
			public void XMLAddFolder(Attributes attributes) {}
			
			public void XMLAddElement(Attributes attributes) {
				// Elements go to the office opened last, so the XML must list each office before
				// its elements.
				currentOffice.addElement(attributes);
			}
			
			public void XMLAddOffice(Attributes attributes) {
				currentOffice = new Office(attributes);
				officeList.add(currentOffice);
			}
			
			public void XMLEndFolder() {}
			
			@Override
			public void XMLFinishedLoading() {}
		};
		
		boolean success = false;
		
		String address = props.getProperty("evbelor-address");
		String port = props.getProperty("evbelor-httpport");
		if (port == null) {
			port = "80";
		}
		
		try {
			// read the host information to get the BMX port
			HostInformation hostInfo = new HostInformation(address, Integer.parseInt(port));
			// create the BMXConnection
			int bmxTCPPort = hostInfo.getBmxTcpPort();
			// Each load replaces the handler; only elements created from this load use the new
			// instance.
			bch = new BMXAutoConnectionHandler(address, bmxTCPPort, "eibDesk");
			
			// With an empty address nothing is downloaded, success stays false and the
			// misconfigured message follows.
			if (!address.equals("")) {
				// get the correct data
				if (!address.startsWith("http://"))
					address = "http://" + address;
				URL url = new URL(address + ":" + port + "/" + "users/bt1/visu/eibDesk.xml.zip");
				URLConnection connection = url.openConnection();
				// if the connection is cached, the list wont be updated
				connection.setUseCaches(false);
				
				InputStream is = connection.getInputStream();
				
				try {
					// The zip data is unpacked and parsed, firing the loader callbacks that fill
					// officeList; the finally block closes the stream even when parsing throws.
					success = XMLFileLoader.loadXMLFile(FileCommunication.readZipData(is), li);
				} finally {
					is.close();
				}
				
				// Runs even when parsing returned false, so any offices parsed before the failure
				// are still shown.
				loadOffice();
			}
			
			// check if the menuBar is beeing hidden
			String hide = props.getProperty("hideMenuBar");
			if (hide != null && Boolean.parseBoolean(hide)) {
				setJMenuBar(null);
			}
			
			String hideWin = props.getProperty("noResize");
			if (hideWin != null && Boolean.parseBoolean(hideWin)) {
				// Deferred to the event thread: the content pane then holds only the element
				// panel, without scrolling. pack sets the height, and the width is then fixed at
				// 310.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						getContentPane().removeAll();
						getContentPane().add(elementList, BorderLayout.CENTER);
						pack();
						setResizable(false);
						setSize(310, getSize().height);
					}
				});
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// Returns before the common success check, so a missing project file shows only this
			// message.
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), Globals.messages.getString("client_loaderror_no_project"));
			loadingSuccessful = false;
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Other exceptions fall through with success still false and end here with the
		// misconfigured message.
		if (!success) {
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					Globals.messages.getString("client_loaderror_misconfigured"));
			loadingSuccessful = false;
		} else {
			loadingSuccessful = true;
		}
	}
	
	public void loadOffice() {
		elementList.removeAll();
		
		initiateOffice(getOffice());
		
		// revalidate is needed because components were added to a container that is already
		// visible.
		elementList.revalidate();
		elementList.repaint();
	}
	
	private Office getOffice() {
		for (Office o : officeList) {
			// The first office whose username and password both equal the stored settings wins;
			// when none matches, null is returned.
			if (o.getUsername().equals(props.getProperty("username")) && o.getPassword().equals(props.getProperty("password"))) {
				return o;
			}
		}
		
		return null;
	}
	
	private void initiateOffice(Office o) {
		// Without a matching office the title is reset and the panel stays empty.
		if (o != null) {
			setTitle(Globals.messages.getString("client_title") + ": " + o.getName());
			// Every element gets the same handler, which sends its packets and passes it incoming
			// telegrams.
			for (ClientElement ce : o.getElements(bch)) {
				addElement(ce);
			}
		} else {
			setTitle(Globals.messages.getString("client_title"));
		}
	}
	
	private void showPreferences() {
		PropertyDialog pd = new PropertyDialog(props, this);
		pd.setVisible(true);
	}
	
	private void addElement(ClientElement ce) {
		// Office.getElements leaves null for an unknown type; each one shows a message and the
		// remaining elements are still added.
		if (ce == null) {
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					"The project contains an unknwon element. Please update your client.");
			return;
		}
		
		elementList.add(ce);
	}
}
