/*
 * Builds the About panel as one column in a GridBagLayout: an image, a welcome line, a line with
 * the antenna data version, a license heading, and a read-only scrolling text area. The
 * constructor calls initComponents first to create the widgets. It then replaces the antenna label
 * text with the bundle's format pattern filled in with the internal antenna timestamp. Next it
 * appends six license texts from class-path resources, in a fixed order, each with a heading and a
 * separator. Finally it moves the caret to the start so the text area opens at the top.
 */
package com.pellaren.wasa.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/** Panel to inform about the program and its version.
 *
 */
public final class AboutPanel extends javax.swing.JPanel
{

    /**
     * Each license file name below is joined straight onto this path, so the leading and trailing
     * slashes are needed for the name to resolve from the class-path root.
     */
    final static String LICPATH = "/com/pellaren/wasa/lic/";
    // resource names of the license files as root (/)
    final static String LGPL21 = "lgpl-2.1.txt";
    final static String APACHE20 = "LICENSE-2.0.txt";
    final static String JPOD_BSD = "jPod.license.txt";
    final static String FREETYPE_FTL = "FTL.txt";
    final static String JBIG2 = "jPedal_JBIG2.txt";
    final static String AFM_FILES = "MustRead.html";
    /**
     * Appended after every license block, including a block whose file failed to load, so blocks
     * stay visually separated.
     */
    final static String hr = "\n------------------------------------------------------------\n";

    Component parent;
    /**
     * Supplies both the plain label texts and the format pattern that the constructor fills with
     * the antenna timestamp.
     */
    private final ResourceBundle bundle = WasaApp.getResources();

    private JLabel antennaTextLabel;
    private JLabel iconLabel;
    private JScrollPane jScrollPane1;
    private JLabel licenseLabel;
    private JTextArea licenseText;
    private JLabel welcomeTextLabel;

    public AboutPanel(Component parent)
    {
        super();
        this.parent = parent;

        initComponents();
        // initComponents sets this label to the unformatted pattern, so this replacement has to
        // run after it.
        antennaTextLabel.setText(String.format(bundle.getString("WelcomeFrame.AntennaVersion.text"),
                AntennaModelList.getInstance().getInternalAntennaTimestampString()));
        // Each call appends to the same text area, so the order of these calls is the order of the
        // blocks on screen.
        fillTextArea(licenseText, "appframework, swing-worker, jna", LGPL21);
        fillTextArea(licenseText, "JMapProjLib", APACHE20);
        fillTextArea(licenseText, "jPod", JPOD_BSD);
        fillTextArea(licenseText, "FreeType", FREETYPE_FTL);
        fillTextArea(licenseText, "JBIG2", JBIG2);
        fillTextArea(licenseText, "AFM files", AFM_FILES);
        // show the text from the beginning
        licenseText.setCaretPosition(0);
    }

    /**
     * Appends the description as a heading, then the license resource one line at a time with
     * newline endings, then the separator. If the resource is missing, getResourceAsStream returns
     * null and the InputStreamReader constructor throws NullPointerException. That exception and
     * any read error are logged at SEVERE. The area then keeps the heading and any lines already
     * appended, and still gets the separator.
     */
    private void fillTextArea(JTextArea textArea, String desc, String licFile)
    {
        System.out.println(desc + ": open license " + licFile + " in " + LICPATH);
        textArea.append(desc + "\n\n");
        try {
            // No charset is given, so the file is decoded with the platform default charset.
            InputStreamReader isr = new InputStreamReader(
                    getClass().getResourceAsStream(LICPATH + licFile));
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                textArea.append(line + "\n");
                line = br.readLine();
            }
            br.close();
            isr.close();
        } catch (IOException ex) {
            Logger.getLogger(AboutPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(AboutPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        textArea.append(hr);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        iconLabel = new JLabel();
        welcomeTextLabel = new JLabel();
        antennaTextLabel = new JLabel();
        licenseLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        licenseText = new JTextArea();

        GridBagLayout layout = new GridBagLayout();
        // The odd columns and rows, 5 pixels each, act as gaps; every widget sits in column 2 on
        // one of the even rows 0, 2, 4, 6 or 8.
        layout.columnWidths = new int[] {0, 5, 0, 5, 0};
        layout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        setLayout(layout);

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/pellaren/wasa/gui/startbild.png"))); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        add(iconLabel, gridBagConstraints);

        // Style 0 is Font.PLAIN.
        welcomeTextLabel.setFont(new Font("Arial", 0, 13)); // NOI18N
        welcomeTextLabel.setHorizontalAlignment(SwingConstants.CENTER);
        welcomeTextLabel.setText(bundle.getString("WelcomeFrame.Welcome.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        add(welcomeTextLabel, gridBagConstraints);

        antennaTextLabel.setText(bundle.getString("WelcomeFrame.AntennaVersion.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        add(antennaTextLabel, gridBagConstraints);

        licenseLabel.setText(bundle.getString("AboutPanel.License.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        // Aligned to the line start with 10 pixels above it, which sets the license heading apart
        // from the centered labels above.
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(licenseLabel, gridBagConstraints);

        licenseText.setEditable(false);
        // 80 columns by 10 rows sets the preferred size of the viewport; because line wrap is on,
        // long license lines wrap instead of needing a horizontal scroll bar.
        licenseText.setColumns(80);
        licenseText.setLineWrap(true);
        licenseText.setRows(10);
        licenseText.setAutoscrolls(false); // scrollPane handles scrolling
        jScrollPane1.setViewportView(licenseText);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        // Fills its whole grid cell; no weights are set, so extra panel space is not given to this
        // cell.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jScrollPane1, gridBagConstraints);

    }

}
