/*
 * Empty ActionListener that ignores every event; subclasses override actionPerformed.
 */
package BelveRio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionAdapter implements ActionListener {

public void actionPerformed(ActionEvent e) { }

}
