/*
 * Shows two lines of text from the resource bundle, centered horizontally and vertically, in a
 * font 4 points larger than the default: the first plain and the second bold.
 */
package com.pellaren.wasa.gui;

import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private final ResourceBundle resources;
	
	public InfoPanel(ResourceProvider resourceProvider) {
		this.resources = resourceProvider.getResources();
		initComponents();
	}
	
	/** Initialize components of this panel. */
	private void initComponents() {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Glue above and below takes up the spare height, which keeps the labels vertically
		// centered.
		add(Box.createVerticalGlue());
		
		// ResourceBundle.getString throws MissingResourceException if the key is absent.
		JLabel infoLabel1 = new JLabel(resources.getString("InfoPanel.message1.text"));
		infoLabel1.setFont(new Font(infoLabel1.getFont().getName(), Font.PLAIN, infoLabel1.getFont().getSize() + 4));
		infoLabel1.setAlignmentX(CENTER_ALIGNMENT);
		add(infoLabel1);
		
		add(Box.createVerticalStrut(10));
		
		JLabel infoLabel2 = new JLabel(resources.getString("InfoPanel.message2.text"));
		infoLabel2.setFont(new Font(infoLabel2.getFont().getName(), Font.BOLD, infoLabel2.getFont().getSize() + 4));
		infoLabel2.setAlignmentX(CENTER_ALIGNMENT);
		add(infoLabel2);
		
		add(Box.createVerticalGlue());
	}

}
