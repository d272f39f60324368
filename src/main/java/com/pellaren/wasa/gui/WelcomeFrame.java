package com.pellaren.wasa.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Show a welcome frame
 * 
 */
public class WelcomeFrame extends EscapeDialog {

    private static final long serialVersionUID = 1L;
	/**
     * The i18n messages bundle.
     */
    protected final ResourceBundle bundle = WasaApp.getResources();

    /**
     * The application, which opens the main window once this frame is dismissed.
     */
    private WasaApp app;

    /** constructor
     * Creates new form WelcomeFrame
     */
    public WelcomeFrame() {
    	super(true);
        initComponents();
        // set position to center of screen
        this.setLocationRelativeTo(null);
        
        // set images
        // default starbild is governed by initComponents()
        
        // set size of logo
        int labelHeight = 2 * welcomeTextLabel.getHeight();
        setLabelImage(logoLabel, "/com/pellaren/wasa/pics/" + bundle.getString("WelcomeFrame.logo"), labelHeight );

        // set the application icon
        URL imgURL = getClass().getResource("/com/pellaren/wasa/gui/wwicon.png");
        if (imgURL != null) { 
        	setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
        } 

        this.pack();
    }

    /**
     * Creates the welcome frame of the application. Dismissing it, by a click or by Escape,
     * disposes it and then starts the main window in simple mode.
     */
    public WelcomeFrame(WasaApp app) {
        this();
        this.app = app;
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                WelcomeFrame.this.app.startMainFrame(false);
            }
        });
    }

	private void setLabelImage(JLabel label, String imagePath, int heightInPixels ) {
		URL url = getClass().getResource(imagePath);
        if (url==null) {
        	System.out.println( "WelcomeFrame.setLabelImage: invalid URL resource " + imagePath );
        } else { 
        	ImageIcon icon = new ImageIcon(url);
        	double scaling = ((double) heightInPixels) / icon.getIconHeight();
        	int scaledWidth = (int) (scaling * icon.getIconWidth());
        	int scaledHeight = (int) (scaling * icon.getIconHeight());
        	Image image = icon.getImage(); // transform it 
        	Image newimg = image.getScaledInstance(scaledWidth, scaledHeight, java.awt.Image.SCALE_SMOOTH); // scale it the smooth way  
        	label.setIcon( new ImageIcon(newimg) );
        }
	}

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        iconLabel = new JLabel();
        jPanel2 = new JPanel();
        logoLabel = new JLabel();
        welcomeTextLabel = new JLabel();
        descriptionTextLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/pellaren/wasa/gui/Bundle");
        setTitle(bundle.getString("WasaMainFrame.title"));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setLocationByPlatform(true);
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/pellaren/wasa/gui/startbild.png"))); // NOI18N
        iconLabel.setName("iconLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        getContentPane().add(iconLabel, gridBagConstraints);

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.LINE_AXIS));

        logoLabel.setName("logoLabel"); // NOI18N
        jPanel2.add(logoLabel);

        welcomeTextLabel.setFont(new java.awt.Font("Arial", 0, 13));
        welcomeTextLabel.setHorizontalAlignment(SwingConstants.CENTER);
        welcomeTextLabel.setText(bundle.getString("WelcomeFrame.Welcome.text"));
        welcomeTextLabel.setName("welcomeTextLabel"); // NOI18N
        jPanel2.add(welcomeTextLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(jPanel2, gridBagConstraints);

        descriptionTextLabel.setText(bundle.getString("WelcomeFrame.Desc.text"));
        descriptionTextLabel.setName("descriptionTextLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(descriptionTextLabel, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

private void formMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
    dispose();
}//GEN-LAST:event_formMouseClicked

    // Variables declaration//GEN-BEGIN:variables
    private JLabel descriptionTextLabel;
    private JLabel iconLabel;
    private JPanel jPanel2;
    private JLabel logoLabel;
    private JLabel welcomeTextLabel;
    // End of variables declaration//GEN-END:variables

}
