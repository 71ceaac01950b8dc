/*
 * A modal AWT dialog lists selected Java system properties, the total heap size and the free-heap
 * percentage as label/value rows in a two-column grid. Its title and button labels are read from a
 * BundleProperties using a key prefix. Pressing the second button runs garbage collection and
 * refreshes the percentage. main loads the bundle named by the first argument, shows the dialog
 * and prints whether it was canceled.
 */
package Dialogs;

import BelveRio.BaseDialog;
import BelveRio.InsetsPanel;

import Utils.BundleProperties;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SysInfoDlg extends BaseDialog implements ActionListener {
	//constants:
	//...resource keys:
	private static final String TITLE     = "title",
								BUTTONS   = "buttons";

	//member variables:
	//...miscellaneous:
	private static final String[] properties = { "java.version", "java.vendor",
												"java.vendor.url",
												"java.class.version",
												"java.compiler",
												"java.home", "os.name", "os.arch",
												"os.version",
												"file.separator",
												"path.separator" };
	private Label percentLabel;
	/**
	 * Last computed free share of the heap as a whole percent (0 to 100), written only by
	 * updateFreePercent.
	 */
	private int freePercent;

	//constructors:
	public SysInfoDlg(Frame parent, BundleProperties bp, String idPrefix) {
		super(parent, true);

		Container c = new InsetsPanel(new Insets(6, 10, 6, 10));
		getContentPanel().add(c);

		// The key itself is passed as the default text for a missing entry.
		setTitle(bp.getProperty(idPrefix + TITLE, idPrefix + TITLE));
		createButtons(bp.getProperty(idPrefix + BUTTONS, idPrefix + BUTTONS));
		addActionListener(this);

		// Two rows beyond the properties hold total and free memory.
		c.setLayout(new GridLayout(properties.length + 2, 2));
		for(int i=0; i<properties.length; i++) {
			c.add(new Label(properties[i]));

			String prop = System.getProperty(properties[i]);
			// System.getProperty returns null for an unset property.
			if(prop == null) prop = "Not specified";

			c.add(new Label(prop));
		}//end for

		Runtime rt = Runtime.getRuntime();
		c.add(new Label("total.memory"));
		c.add(new Label(new StringBuffer().append(rt.totalMemory()).append(" Bytes").toString()));

		c.add(new Label("free.memory"));
		updateFreePercent(rt);
		// The trailing spaces add width, so later percentages still fit after pack() fixes the
		// size and resizing is disabled.
		percentLabel = new Label(new StringBuffer().append(freePercent).append(" %    ").toString());
		c.add(percentLabel);

		pack();
		center(parent);
		setResizable(false);
	}

	//event handling:
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// Guards the elementAt(1) lookup when fewer than two buttons exist.
		if(buttonVector.size() < 2) return;
		if(cmd.equals(((Button)buttonVector.elementAt(1)).getLabel())) {
			System.gc();
			updateFreePercent(null);
			percentLabel.setText(new StringBuffer().append(freePercent).append(" %    ").toString());
		}//end if
	}//end actionPerformed

	protected void closeDialog(AWTEvent ae) {
		// A window event always closes the dialog; any other event closes it only when
		// isCanceled() is false.
		if(ae instanceof WindowEvent || !isCanceled())
			super.closeDialog(ae);
	}//end closeDialog

	//miscellaneous:
	public static void main(String arg[]) throws MissingResourceException {
		Frame f = new Frame();

		if(arg.length < 1) {
			System.out.println("Resource file must be specified.");
			System.exit(1);
		}//end if

		//remember that this is where all of the real ResourceBundle data
		//is provided...
		BundleProperties bp = new BundleProperties(
			ResourceBundle.getBundle(arg[0], java.util.Locale.getDefault()));

		SysInfoDlg sysInfoDlg = new SysInfoDlg(f, bp, "sysInfoDlg.");
		sysInfoDlg.show();
		System.out.println(new StringBuffer().append("isCanceled returned ").append(sysInfoDlg.isCanceled()).toString());
		System.exit(0);
	}//end main

	private void updateFreePercent(Runtime rt) {
		if(rt == null) rt = Runtime.getRuntime();
		// Multiplying by 100L before dividing keeps the fraction from truncating to 0, e.g. 30 MB
		// free of 120 MB gives 25.
		freePercent = (int)(100L * rt.freeMemory() / rt.totalMemory() );
	}//end updateFreePercent
}//end SysInfoDlg
