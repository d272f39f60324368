/*
 * Swing panel where the user picks a calculation plane and a field type, starts a field
 * calculation through GUIGlue, and sees the result as a colour map with guard distance, cursor
 * position, value and measured length. initComponents builds the menus, the plane-settings cards,
 * the field-type radio buttons and three display cards: info, control and field. calcField reads
 * the fields of the selected card into a CalcArea and CalcSetup and passes them to glue.startCalc.
 * calcShowResult, calcShowError and calcInterrupted take the outcome, and each clears calcThread,
 * the field that blocks a second start while a run is active. Colour limits are remembered per
 * CalcSetup, and the guard distance or a length measured on the display can be written back to the
 * active antennas. init must run before any other method, because every UI field is created there.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.core.CalcSetup;
import com.pellaren.wasa.core.CalcSetup.CalcArea;
import com.pellaren.wasa.core.CalcSetup.CustomPlane;
import com.pellaren.wasa.core.CalcSetup.HorizontalPlane;
import com.pellaren.wasa.core.CalcSetup.HorizontalPlaneMaxHeight;
import com.pellaren.wasa.core.CalcSetup.VerticalPlane;
import com.pellaren.wasa.core.Calculate.CalcThread;
import com.pellaren.wasa.core.Calculate.FieldType;
import com.pellaren.wasa.core.ErrorAntennaData;
import com.pellaren.wasa.core.GUIGlue;
import com.pellaren.wasa.core.Grid2DMatrix;
import com.pellaren.wasa.core.Result;
import com.pellaren.wasa.core.Scenario;
import com.pellaren.wasa.core.Vector3D;
import com.pellaren.wasa.core.WasaException;
import com.pellaren.wasa.gui.FieldDisplay.FieldListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ResultDialog extends JPanel
    implements ActionListener, ResourceProvider, FieldListener
{
  /**
   * In expert mode the panel adds the offset fields, the custom plane, the E and H field choices,
   * the menu bar and the PDF button. In simple mode only the basic settings show; the hidden
   * offset fields keep their defaults of 0.0 and calcField still reads them.
   */
  boolean expertMode;

  /**
   * Column count given to every settings text field. createTextField and createDoubleField also
   * cap each field's maximum size at its preferred size, so BoxLayout does not stretch it across
   * the settings column.
   */
  final int textFieldWidth = 15;

  /**
   * Comma-joined letters of the active antennas. calcShowResult fills it from the scenario of each
   * result and uses it as the format argument of the result title.
   */
  String antennas;

  /**
   * Colour-scale limits of a rendered field; autoScale builds them from the data, and
   * limitsHistory keeps one per calculation setup.
   */
  public class MinMax
  {
    double min;
    double max;
    MinMax(double min, double max)
    {
      this.min = min;
      this.max = max;
    }
  
    /**
     * Returns a separate copy, so the limits stored in limitsHistory and the auto limits handed to
     * fieldDisplay are different objects, and a change to one does not appear in the other.
     */
    public MinMax clone()
    {
      return new MinMax(min, max);
    }
  }

  private static final long serialVersionUID = 1L;

  private final ResourceBundle resources = WasaApp.getResources();

  private GUIGlue glue;

  /**
   * Extensions offered by the file filter of the save dialog; actionSaveAs also forces a ".png"
   * suffix.
   */
  private final String[] imageExtensions = {"png"};

  /**
   * Scenario of the last shown result; actionAdopt and actionGuardDistance take the active
   * antennas from it, and both do nothing while it is null.
   */
  private Scenario scenario = null;

  /**
   * Set from each result and reset to null when calcField starts a run. While it is null,
   * measuredLength does not enable the adopt button and actionAdopt writes nothing.
   */
  private FieldType fieldType = null;

  /**
   * The running calculation, or null when idle. calcField refuses to start while it is set,
   * actionAbort interrupts it, and calcShowResult, calcShowError and calcInterrupted each clear
   * it.
   */
  private CalcThread calcThread = null;

  /**
   * Last length measured on the display. It is null until a measurement arrives, and each new
   * result resets it, so adopt does nothing before a measurement on the current field.
   */
  private Double measuredLength = null;

  /**
   * File chosen by the last Save As; while it is null, Save falls back to Save As.
   */
  private File defaultImageFile = null;

  /**
   * Dialog given to init; in expert mode it receives the menu bar, and actionClose hides it.
   */
  private JDialog parent;

  /**
   * Hashtable lookups use the equals and hashCode of CalcSetup, so a setup that compares equal to
   * an earlier one gets the earlier limits back instead of fresh auto limits.
   */
  private Hashtable<CalcSetup, MinMax> limitsHistory =
      new Hashtable<CalcSetup, MinMax>();
  
  /**
   * Guard distance of the last result, taken from res.calcGuardDistance. A negative value means
   * there is none: the label stays empty and the button that adopts the guard distance stays off.
   */
  private double guardDistance;

  // Fields for the UI objects, which are accessed by the event handlers
  private ButtonGroup planeOrientationGroup;

  /**
   * Card panel with one card per plane orientation. The card names equal the action commands of
   * the orientation radio buttons, and both cardChooser and calcField rely on that.
   */
  private JPanel planeCards;

  private JMenuItem itemFileSave; // save item in File menu

  private JMenuItem itemFileSaveAs; // save as item in File menu

  private JDoubleField horizMaxHeightMaxHeightText;

  private JDoubleField horizMaxHeightXOffsetText;

  private JDoubleField horizMaxHeightYOffsetText;

  private JDoubleField horizMaxHeightSizeText;

  private JDoubleField horizHeightText;

  private JDoubleField horizXOffsetText;

  private JDoubleField horizYOffsetText;

  private JDoubleField horizSizeText;

  private JDoubleField vertAzimuthText;

  private JDoubleField vertOffsetText;

  private JDoubleField vertHeightText;

  private JDoubleField vertSizeText;

  private JTextField customOriginText;

  private JTextField customXDirectionText;

  private JTextField customYDirectionText;

  private JDoubleField customXSizeText;

  private JDoubleField customYSizeText;

  private ButtonGroup fieldSettingsGroup;
  
  private JButton showButton;

  private CardLayout fieldCardsLayout;

  private JPanel fieldCards;

  private ControlPanel controlPanel;

  private InfoPanel infoPanel;

  private FieldDisplay fieldDisplay;

  private JLabel guardDistanceDescriptionLabel;

  private JLabel guardDistanceLabel;

  private JButton adoptGuardDistanceButton;

  private JButton saveImageButton;

  private JLabel posLabel;

  private JLabel valLabel;

  private JLabel measureLabel;

  private JButton adoptMeasureButton;
  
  private JRadioButton buttonHorizontalMaxHeight;


  /**
   * Only stores the glue; no component exists until init runs, so init must come before any other
   * call.
   */
  public ResultDialog(GUIGlue glue)
  {
    this.glue = glue;
  }
  
  /**
   * Builds the whole UI. parent may be null, and then the menu bar is not installed.
   */
  public void init(JDialog parent, boolean expertMode)
  {
    this.parent = parent;
    this.expertMode = expertMode;
    initComponents();
  }
  
  /**
   * Variant for embedding the panel without a dialog; the menus are then never attached, so their
   * Close item cannot be reached.
   */
  public void init(boolean expertMode)
  {
    init(null, expertMode);
  }  

  public ResourceBundle getResources()
  {
    return resources;
  }

  // generalized creation methods
  JTextField createTextField(String toolTipResource)
  {
    JTextField tf = new JTextField(textFieldWidth);
    tf.setMaximumSize(tf.getPreferredSize());
    tf.setToolTipText(resources.getString(toolTipResource));
    return tf;
  }

  /**
   * Same as createTextField, but it makes a JDoubleField, whose getValue supplies numbers to
   * calcField.
   */
  JDoubleField createDoubleField(String toolTipResource)
  {
    JDoubleField tf = new JDoubleField(textFieldWidth);
    tf.setMaximumSize(tf.getPreferredSize());
    tf.setToolTipText(resources.getString(toolTipResource));
    return tf;
  }

  /**
   * Builds the menus, the settings column, the display cards and the two status bars in that
   * order. The final clearResultDisplay needs the labels and buttons created earlier, so it must
   * stay last.
   */
  private void initComponents()
  {
    // Menu bar
    JMenuBar menuBar = new JMenuBar();

    JMenu menuFile = new JMenu();
    menuFile.setText(resources.getString("ResultDialog.menuFile.text"));
    menuFile.setMnemonic(KeyEvent.VK_F);

    itemFileSave = new JMenuItem();
    itemFileSave.setText(resources.getString("ResultDialog.menuFileSave.text"));
    itemFileSave.setMnemonic(KeyEvent.VK_S);
    itemFileSave.setActionCommand("save");
    // Save and Save As stay disabled until calcShowResult enables them, when there is an image to
    // save.
    itemFileSave.setEnabled(false);
    menuFile.add(itemFileSave);

    itemFileSaveAs = new JMenuItem();
    itemFileSaveAs.setText(resources
        .getString("ResultDialog.menuFileSaveAs.text"));
    itemFileSaveAs.setMnemonic(KeyEvent.VK_A);
    itemFileSaveAs.setActionCommand("saveas");
    itemFileSaveAs.setEnabled(false);
    menuFile.add(itemFileSaveAs);

    menuFile.addSeparator();

    JMenuItem itemFileClose = new JMenuItem();
    itemFileClose.setText(resources.getString("ResultDialog.menuFileClose.text"));
    itemFileClose.setMnemonic(KeyEvent.VK_C);
    itemFileClose.setActionCommand("close");
    menuFile.add(itemFileClose);

    menuBar.add(menuFile);

    JMenu menuView = new JMenu();
    ButtonGroup groupLinLog = new ButtonGroup();
    menuView.setText(resources.getString("ResultDialog.menuView.text"));
    menuView.setMnemonic(KeyEvent.VK_V);

    JMenuItem itemViewLinear = new JRadioButtonMenuItem();
    itemViewLinear.setText(resources.getString("ResultDialog.menuViewLinear.text"));
    itemViewLinear.setMnemonic(KeyEvent.VK_L);
    // The "ll" prefix routes this command to actionSetLinLog, which drops two characters:
    // "lllinear" becomes "linear" and "lllog" becomes "log", and only "log" turns on logarithmic
    // mode.
    itemViewLinear.setActionCommand("lllinear");
    itemViewLinear.setSelected(true);
    groupLinLog.add(itemViewLinear);
    menuView.add(itemViewLinear);

    JMenuItem itemViewLogarithmic = new JRadioButtonMenuItem();
    itemViewLogarithmic.setText(resources
        .getString("ResultDialog.menuViewLogarithmic.text"));
    itemViewLogarithmic.setMnemonic(KeyEvent.VK_O);
    itemViewLogarithmic.setActionCommand("lllog");
    groupLinLog.add(itemViewLogarithmic);
    menuView.add(itemViewLogarithmic);

    menuView.addSeparator();

    ButtonGroup groupScale = new ButtonGroup();

    JMenuItem itemViewScaleRGB = new JRadioButtonMenuItem();
    itemViewScaleRGB.setText(resources
        .getString("ResultDialog.menuViewScaleRGB.text"));
    itemViewScaleRGB.setSelected(true);
    // The "scale" prefix routes these commands to actionSetScale with the first five characters
    // removed, so fieldDisplay.setColorScale receives "rgb", "hot" or "gray".
    itemViewScaleRGB.setActionCommand("scalergb");
    groupScale.add(itemViewScaleRGB);
    menuView.add(itemViewScaleRGB);

    JMenuItem itemViewScaleHot = new JRadioButtonMenuItem();
    itemViewScaleHot.setText(resources
        .getString("ResultDialog.menuViewScaleHot.text"));
    itemViewScaleHot.setActionCommand("scalehot");
    groupScale.add(itemViewScaleHot);
    menuView.add(itemViewScaleHot);

    JMenuItem itemViewScaleGray = new JRadioButtonMenuItem();
    itemViewScaleGray.setText(resources
        .getString("ResultDialog.menuViewScaleGray.text"));
    itemViewScaleGray.setActionCommand("scalegray");
    groupScale.add(itemViewScaleGray);
    menuView.add(itemViewScaleGray);

    menuBar.add(menuView);

    // The menus are built in every mode, but only an expert dialog shows them; without a parent
    // there is nowhere to attach them.
    if(expertMode && parent!=null)
      parent.setJMenuBar(menuBar);

    // action handlers for menu items
    itemFileSave.addActionListener(this);
    // Every menu item shares this panel's actionPerformed, which dispatches on the action command
    // set above.
    itemFileSaveAs.addActionListener(this);
    itemFileClose.addActionListener(this);
    itemViewLinear.addActionListener(this);
    itemViewLogarithmic.addActionListener(this);
    itemViewScaleRGB.addActionListener(this);
    itemViewScaleHot.addActionListener(this);
    itemViewScaleGray.addActionListener(this);

    // Border of ResultDialog
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setLayout(new BorderLayout());

    // Settings panel
    JPanel settings = new JPanel();
    settings.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));

    add(settings, BorderLayout.LINE_START);

    // plane orientation panel
    ActionListener cardChooser = new ActionListener()
    {
      // Shows the plane-settings card named by the clicked radio button's action command, so the
      // command of each orientation button must equal the name its card is added under.
      public void actionPerformed(ActionEvent e)
      {
        CardLayout cl = (CardLayout) (planeCards.getLayout());
        cl.show(planeCards, e.getActionCommand());
      }
    };

    JPanel planeOrientation = new JPanel();
    planeOrientation.setLayout(new BoxLayout(planeOrientation,
        BoxLayout.Y_AXIS));
    planeOrientation.setBorder(BorderFactory.createTitledBorder(resources
        .getString("ResultDialog.planeOrientation.title")));
    planeOrientation.setAlignmentX(Component.CENTER_ALIGNMENT);

    planeOrientationGroup = new ButtonGroup();
    buttonHorizontalMaxHeight = new JRadioButton(resources
        .getString("ResultDialog.buttonHorizontalMaxHeight.text"));
    buttonHorizontalMaxHeight.setActionCommand("horizMaxHeight");
    buttonHorizontalMaxHeight.setToolTipText(resources
        .getString("ResultDialog.buttonHorizontalMaxHeight.toolTipText"));
    buttonHorizontalMaxHeight.addActionListener(cardChooser);
    planeOrientationGroup.add(buttonHorizontalMaxHeight);
    planeOrientation.add(buttonHorizontalMaxHeight);

    JRadioButton buttonHorizontal = new JRadioButton(resources
        .getString("ResultDialog.buttonHorizontal.text"));
    buttonHorizontal.setActionCommand("horiz");
    buttonHorizontal.setToolTipText(resources
        .getString("ResultDialog.buttonHorizontal.toolTipText"));
    buttonHorizontal.addActionListener(cardChooser);
    planeOrientation.add(buttonHorizontal);
    planeOrientationGroup.add(buttonHorizontal);

    JRadioButton buttonVertical = new JRadioButton(resources
        .getString("ResultDialog.buttonVertical.text"));
    buttonVertical.setActionCommand("vert");
    buttonVertical.setToolTipText(resources
        .getString("ResultDialog.buttonVertical.toolTipText"));
    buttonVertical.addActionListener(cardChooser);
    planeOrientation.add(buttonVertical);
    planeOrientationGroup.add(buttonVertical);

    // Must match the "horiz" card that planeCardsLayout shows below; otherwise the selected radio
    // button and the visible card would disagree.
    planeOrientationGroup.setSelected(buttonHorizontal.getModel(), true);

    settings.add(planeOrientation);

    // space
    Dimension rigidDimension = new Dimension(1, 10);
    settings.add(Box.createRigidArea(rigidDimension));

    // plane settings panel
    CardLayout planeCardsLayout = new CardLayout();
    planeCards = new JPanel(planeCardsLayout);
    planeCards.setAlignmentX(Component.CENTER_ALIGNMENT);

    // horiz max height plane settings
    JPanel settingsHorizontalMaxHeight = new JPanel();
    settingsHorizontalMaxHeight.setLayout(new BoxLayout(
        settingsHorizontalMaxHeight, BoxLayout.Y_AXIS));

    JLabel horizMaxHeightMaxHeightLabel =
        new JLabel(resources.getString("ResultDialog.horizMaxHeightMaxHeight.text")
            + ":");
    horizMaxHeightMaxHeightText = createDoubleField(
        "ResultDialog.horizMaxHeightMaxHeightText.toolTipText");
    JLabel horizMaxHeightXOffsetLabel =
        new JLabel(resources.getString("ResultDialog.horizMaxHeightXOffset.text")
            + ":");
    horizMaxHeightXOffsetText = createDoubleField(
        "ResultDialog.horizMaxHeightXOffsetText.toolTipText");
    JLabel horizMaxHeightYOffsetLabel =
        new JLabel(resources.getString("ResultDialog.horizMaxHeightYOffset.text")
            + ":");
    horizMaxHeightYOffsetText = createDoubleField(
        "ResultDialog.horizMaxHeightYOffsetText.toolTipText");
    JLabel horizMaxHeightSizeLabel =
        new JLabel(resources.getString("ResultDialog.horizMaxHeightSize.text")
            + ":");
    horizMaxHeightSizeText = createDoubleField(
        "ResultDialog.horizMaxHeightSizeText.toolTipText");

    settingsHorizontalMaxHeight.add(horizMaxHeightMaxHeightLabel);
    settingsHorizontalMaxHeight.add(horizMaxHeightMaxHeightText);
    settingsHorizontalMaxHeight.add(Box.createRigidArea(rigidDimension));
    // The offset fields are placed on the card only in expert mode. They exist in either mode and
    // keep the 0.0 set below, so calcField can read them unconditionally.
    if (expertMode)
    {
      settingsHorizontalMaxHeight.add(horizMaxHeightXOffsetLabel);
      settingsHorizontalMaxHeight.add(horizMaxHeightXOffsetText);
      settingsHorizontalMaxHeight.add(Box.createRigidArea(rigidDimension));
      settingsHorizontalMaxHeight.add(horizMaxHeightYOffsetLabel);
      settingsHorizontalMaxHeight.add(horizMaxHeightYOffsetText);
      settingsHorizontalMaxHeight.add(Box.createRigidArea(rigidDimension));
    }
    settingsHorizontalMaxHeight.add(horizMaxHeightSizeLabel);
    settingsHorizontalMaxHeight.add(horizMaxHeightSizeText);
    
    // Defaults for the max-height plane: maximum height 3.0, both offsets 0.0, size 40.0.
    horizMaxHeightMaxHeightText.setValue(3.0);
    horizMaxHeightXOffsetText.setValue(0.0);
    horizMaxHeightYOffsetText.setValue(0.0);
    horizMaxHeightSizeText.setValue(40.0);

    planeCards.add(settingsHorizontalMaxHeight, "horizMaxHeight");

    // horiz plane settings
    JPanel settingsHorizontal = new JPanel();
    settingsHorizontal.setLayout(new BoxLayout(settingsHorizontal,
        BoxLayout.Y_AXIS));

    horizHeightText = createDoubleField("ResultDialog.horizHeightText.toolTipText");
    horizXOffsetText = new JDoubleField(textFieldWidth);
    horizXOffsetText.setMaximumSize(horizXOffsetText.getPreferredSize());
    horizXOffsetText.setToolTipText(resources
        .getString("ResultDialog.horizXOffset.toolTipText"));
    horizYOffsetText = createDoubleField(
        "ResultDialog.horizYOffset.toolTipText");
    horizSizeText = createDoubleField("ResultDialog.horizSize.toolTipText");
    JLabel horizHeightLabel =
        new JLabel(resources.getString("ResultDialog.horizHeight.text") + ":");
    JLabel horizXOffsetLabel =
        new JLabel(resources.getString("ResultDialog.horizXOffset.text") + ":");
    JLabel horizYOffsetLabel =
        new JLabel(resources.getString("ResultDialog.horizYOffset.text") + ":");
    JLabel horizSizeLabel =
        new JLabel(resources.getString("ResultDialog.horizSize.text") + ":");

    settingsHorizontal.add(horizHeightLabel);
    settingsHorizontal.add(horizHeightText);
    settingsHorizontal.add(Box.createRigidArea(rigidDimension));
    if (expertMode)
    {
      settingsHorizontal.add(horizXOffsetLabel);
      settingsHorizontal.add(horizXOffsetText);
      settingsHorizontal.add(Box.createRigidArea(rigidDimension));
      settingsHorizontal.add(horizYOffsetLabel);
      settingsHorizontal.add(horizYOffsetText);
      settingsHorizontal.add(Box.createRigidArea(rigidDimension));
    }
    settingsHorizontal.add(horizSizeLabel);
    settingsHorizontal.add(horizSizeText);
    
    // Defaults for the horizontal plane: height 3.0, both offsets 0.0, size 40.0.
    horizHeightText.setValue(3.0);
    horizXOffsetText.setValue(0.0);
    horizYOffsetText.setValue(0.0);
    horizSizeText.setValue(40.0);

    planeCards.add(settingsHorizontal, "horiz");

    // horiz plane actions
    horizHeightText.setActionCommand("show");
    // Pressing Enter in the height or size field fires "show" and starts a calculation, the same
    // as the Show button; actionPerformed first runs the field's verifier.
    horizHeightText.addActionListener(this);
    horizSizeText.setActionCommand("show");
    horizSizeText.addActionListener(this);

    // vert plane settings
    JPanel settingsVertical = new JPanel();
    settingsVertical.setLayout(new BoxLayout(settingsVertical,
        BoxLayout.Y_AXIS));

    vertAzimuthText = createDoubleField("ResultDialog.vertAzimuthText.toolTipText");
    vertOffsetText = createDoubleField("ResultDialog.vertOffsetText.toolTipText");
    vertHeightText = createDoubleField("ResultDialog.vertHeightText.toolTipText");
    vertSizeText = createDoubleField("ResultDialog.vertSizeText.toolTipText");
    JLabel vertAzimuthLabel =
        new JLabel(resources.getString("ResultDialog.vertAzimuth.text") + ":");
    JLabel vertOffsetLabel =
        new JLabel(resources.getString("ResultDialog.vertOffset.text") + ":");
    JLabel vertHeightLabel =
        new JLabel(resources.getString("ResultDialog.vertHeight.text") + ":");
    JLabel vertSizeLabel =
        new JLabel(resources.getString("ResultDialog.vertSize.text") + ":");

    settingsVertical.add(vertAzimuthLabel);
    settingsVertical.add(vertAzimuthText);
    settingsVertical.add(Box.createRigidArea(rigidDimension));
    if (expertMode)
    {
      settingsVertical.add(vertOffsetLabel);
      settingsVertical.add(vertOffsetText);
      settingsVertical.add(Box.createRigidArea(rigidDimension));
    }
    settingsVertical.add(vertHeightLabel);
    settingsVertical.add(vertHeightText);
    settingsVertical.add(Box.createRigidArea(rigidDimension));
    settingsVertical.add(vertSizeLabel);
    settingsVertical.add(vertSizeText);
    
    // Defaults for the vertical plane: azimuth 0.0, offset 0.0, height 15.0, size 40.0.
    vertAzimuthText.setValue(0.0);
    vertOffsetText.setValue(0.0);
    vertHeightText.setValue(15.0);
    vertSizeText.setValue(40.0);

    planeCards.add(settingsVertical, "vert");

    // vert plane actions
    vertAzimuthText.setActionCommand("show");
    // As with the horizontal plane, Enter in the azimuth, height or size field starts a
    // calculation.
    vertAzimuthText.addActionListener(this);
    vertHeightText.setActionCommand("show");
    vertHeightText.addActionListener(this);
    vertSizeText.setActionCommand("show");
    vertSizeText.addActionListener(this);

    // The custom-plane radio button, its card and its text fields are created only in expert mode.
    // Outside it those fields stay null, which does not matter because "custom" cannot then be
    // selected.
    if (expertMode)
    {
      JRadioButton buttonCustom = new JRadioButton(resources
          .getString("ResultDialog.buttonCustom.text"));
      buttonCustom.setActionCommand("custom");
      buttonCustom.setToolTipText(resources
          .getString("ResultDialog.buttonCustom.toolTipText"));
      planeOrientationGroup.add(buttonCustom);
      planeOrientation.add(buttonCustom);
      buttonCustom.addActionListener(cardChooser);

      // custom plane settings
      JPanel settingsCustomPlane = new JPanel();
      settingsCustomPlane.setLayout(new BoxLayout(settingsCustomPlane,
          BoxLayout.Y_AXIS));

      // Origin and directions are plain text fields holding three numbers each, parsed by
      // Vector3D.parseVector3D in calcField.
      customOriginText = createTextField(
          "ResultDialog.customOriginText.toolTipText");
      customXDirectionText = createTextField(
          "ResultDialog.customXDirectionText.toolTipText");
      customYDirectionText = createTextField(
          "ResultDialog.customYDirectionText.toolTipText");
      customXSizeText =
          createDoubleField("ResultDialog.customXSizeText.toolTipText");
      customYSizeText =
          createDoubleField("ResultDialog.customYSizeText.toolTipText");
      JLabel customOriginLabel =
          new JLabel(resources.getString("ResultDialog.customOrigin.text") + ":");
      JLabel customXDirectionLabel =
          new JLabel(resources.getString("ResultDialog.customXDirection.text")
              + ":");
      JLabel customYDirectionLabel =
          new JLabel(resources.getString("ResultDialog.customYDirection.text")
              + ":");
      JLabel customXSizeLabel =
          new JLabel(resources.getString("ResultDialog.customXSize.text") + ":");
      JLabel customYSizeLabel =
          new JLabel(resources.getString("ResultDialog.customYSize.text") + ":");

      settingsCustomPlane.add(customOriginLabel);
      settingsCustomPlane.add(customOriginText);
      settingsCustomPlane.add(Box.createRigidArea(rigidDimension));
      settingsCustomPlane.add(customXDirectionLabel);
      settingsCustomPlane.add(customXDirectionText);
      settingsCustomPlane.add(Box.createRigidArea(rigidDimension));
      settingsCustomPlane.add(customYDirectionLabel);
      settingsCustomPlane.add(customYDirectionText);
      settingsCustomPlane.add(Box.createRigidArea(rigidDimension));
      settingsCustomPlane.add(customXSizeLabel);
      settingsCustomPlane.add(customXSizeText);
      settingsCustomPlane.add(Box.createRigidArea(rigidDimension));
      settingsCustomPlane.add(customYSizeLabel);
      settingsCustomPlane.add(customYSizeText);
      
      // Default custom plane: origin (-5, -5, 5), spanned by the unit x and y directions, 10 by 10
      // in size.
      customOriginText.setText("-5 -5 5");
      customXDirectionText.setText("1 0 0");
      customYDirectionText.setText("0 1 0");
      customXSizeText.setValue(10.0);
      customYSizeText.setValue(10.0);

      planeCards.add(settingsCustomPlane, "custom");
    }

    planeCardsLayout.show(planeCards, "horiz");
    // A CardLayout sizes itself to its largest card, so this sets the preferred size to the
    // largest minimum size among the plane cards.
    planeCards.setPreferredSize(planeCards.getMinimumSize());

    settings.add(planeCards);
    settings.add(Box.createRigidArea(rigidDimension));
    settings.add(Box.createRigidArea(rigidDimension));
    settings.add(Box.createRigidArea(rigidDimension));
    settings.add(Box.createVerticalGlue());

    // field settings panel
    JPanel fieldSettings = new JPanel();
    fieldSettings.setLayout(new BoxLayout(fieldSettings, BoxLayout.Y_AXIS));
    fieldSettings.setBorder(BorderFactory.createTitledBorder(resources
        .getString("ResultDialog.fieldSettings.title")));
    fieldSettings.setAlignmentX(Component.CENTER_ALIGNMENT);

    fieldSettingsGroup = new ButtonGroup();
    // Only expert mode offers the raw E and H field choices; in simple mode the personal guard
    // area, selected below, is the only choice.
    if (expertMode)
    {
      JRadioButton buttonEField =
          new JRadioButton(resources.getString("ResultDialog.buttonEField.text"));
      buttonEField.setActionCommand("efield");
      fieldSettings.add(buttonEField);
      fieldSettingsGroup.add(buttonEField);

      JRadioButton buttonHField =
          new JRadioButton(resources.getString("ResultDialog.buttonHField.text"));
      buttonHField.setActionCommand("hfield");
      fieldSettings.add(buttonHField);
      fieldSettingsGroup.add(buttonHField);
    }

    JRadioButton buttonGuardAreaPers = new JRadioButton(resources
        .getString("ResultDialog.buttonGuardAreaPers.text"));
    buttonGuardAreaPers.setActionCommand("guardAreaPers");
    fieldSettings.add(buttonGuardAreaPers);
    fieldSettingsGroup.add(buttonGuardAreaPers);
    // Preselected in every mode, and a radio group cannot be cleared by clicking, so
    // fieldSettingsGroup.getSelection() in calcField always has a selection.
    fieldSettingsGroup.setSelected(buttonGuardAreaPers.getModel(), true);

    settings.add(fieldSettings);
    settings.add(Box.createRigidArea(rigidDimension));

    // Show/Abort button
    showButton = new JButton();
    showButton.setText(resources.getString("ResultDialog.showButton.text"));
    showButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    settings.add(showButton);
    // Same "show" command as Enter in the plane fields; calcField disables this button for the
    // whole run.
    showButton.setActionCommand("show");
    showButton.addActionListener(this);

    // field display card change panel
    fieldCardsLayout = new CardLayout();
    // Three cards share the display area: "info" before any result and after an error or
    // interruption, "control" with the progress bar while calculating, and "field" with the
    // rendered result.
    fieldCards = new JPanel(fieldCardsLayout);

    // field display
    fieldDisplay = new FieldDisplay(this, expertMode);
    fieldDisplay.setFieldValueListener(this);
    fieldCards.add(fieldDisplay, "field");

    // panel with info text
    infoPanel = new InfoPanel(this);
    fieldCards.add(infoPanel, "info");

    fieldCardsLayout.show(fieldCards, "info");

    // panel with progress bar
    controlPanel = new ControlPanel(this, this);
    fieldCards.add(controlPanel, "control");

    // guard distance bar
    JPanel guardDistanceBar = new JPanel();
    guardDistanceBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    guardDistanceBar.setLayout(new BoxLayout(guardDistanceBar, BoxLayout.X_AXIS));
    // Capping the height at the preferred height stops the vertical BoxLayout of centerPane from
    // giving this bar extra space; the width may still grow.
    guardDistanceBar.setMaximumSize(new Dimension(Short.MAX_VALUE, guardDistanceBar
        .getPreferredSize().height));

    guardDistanceBar.add(Box.createHorizontalStrut(10));

    guardDistanceDescriptionLabel = new JLabel(resources
        .getString("ResultDialog.guardDistanceDescriptionLabel.text") + ":");
    guardDistanceBar.add(guardDistanceDescriptionLabel);
    guardDistanceDescriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
    guardDistanceDescriptionLabel.setVerticalAlignment(SwingConstants.CENTER);

    guardDistanceBar.add(Box.createHorizontalStrut(10));

    guardDistanceLabel = new JLabel();
    guardDistanceBar.add(guardDistanceLabel);
    guardDistanceLabel.setHorizontalAlignment(SwingConstants.LEFT);
    guardDistanceLabel.setVerticalAlignment(SwingConstants.CENTER);
    FontMetrics fm = guardDistanceLabel.getFontMetrics(guardDistanceLabel
        .getFont());
    // The label is fixed to the width of the sample "00.000 m" plus 10 pixels, so a change in the
    // guard distance text does not shift the buttons beside it.
    guardDistanceLabel
        .setPreferredSize(new Dimension(fm.stringWidth("00.000 m") + 10, fm
            .getHeight() + 5));
    guardDistanceLabel.setMaximumSize(guardDistanceLabel.getPreferredSize());
    guardDistanceLabel.setMinimumSize(guardDistanceLabel.getPreferredSize());

    guardDistanceBar.add(Box.createHorizontalStrut(10));

    adoptGuardDistanceButton = new JButton(resources
        .getString("ResultDialog.adoptGuardDistanceButton.text"));
    adoptGuardDistanceButton.setMargin(new Insets(1, 2, 1, 2));
    adoptGuardDistanceButton.setToolTipText(resources
        .getString("ResultDialog.adoptGuardDistanceButton.toolTipText"));
    adoptGuardDistanceButton.setActionCommand("guard distance");
    adoptGuardDistanceButton.addActionListener(this);
    // Only calcShowResult enables it, for guard-area results with a non-negative distance.
    adoptGuardDistanceButton.setEnabled(false);
    guardDistanceBar.add(adoptGuardDistanceButton);

    guardDistanceBar.add(Box.createHorizontalStrut(10));

    saveImageButton = new JButton(resources
        .getString("ResultDialog.menuFileSave.text"));
    saveImageButton.setMargin(new Insets(1, 2, 1, 2));
    // Uses the text of the Save menu item but fires "saveas", so it always opens the file chooser.
    saveImageButton.setActionCommand("saveas");
    saveImageButton.addActionListener(this);
    saveImageButton.setEnabled(false);
    guardDistanceBar.add(saveImageButton);

    guardDistanceBar.add(Box.createHorizontalStrut(15));

    adoptMeasureButton = new JButton();
    guardDistanceBar.add(adoptMeasureButton);
    adoptMeasureButton.setText(resources
        .getString("ResultDialog.adoptMeasureButton.text"));
    adoptMeasureButton.setMargin(new Insets(1, 2, 1, 2));
    // A zero-width rigid area as tall as the button keeps the bar at least at the button's height.
    guardDistanceBar.add(Box.createRigidArea(new Dimension(0, adoptMeasureButton
        .getMaximumSize().height)));
    adoptMeasureButton.setToolTipText(resources
        .getString("ResultDialog.adoptMeasureButton.toolTipText"));
    adoptMeasureButton.setActionCommand("adopt");
    // measuredLength enables this button, and only for guard-area results; actionAdopt then writes
    // the measured length to each active antenna.
    adoptMeasureButton.addActionListener(this);

    guardDistanceBar.add(Box.createHorizontalGlue());

    // coordinate bar
    JPanel coordinateBar = new JPanel();
    coordinateBar.setLayout(new BoxLayout(coordinateBar, BoxLayout.X_AXIS));
    {
    coordinateBar.setMaximumSize(new Dimension(Short.MAX_VALUE, coordinateBar
        .getPreferredSize().height));

      coordinateBar.add(Box.createHorizontalStrut(10));

    posLabel = new JLabel();
    coordinateBar.add(posLabel);
    posLabel.setHorizontalAlignment(SwingConstants.LEFT);
    posLabel.setVerticalAlignment(SwingConstants.CENTER);
    posLabel.setAlignmentY(0.5f);
    // Reuses fm, now with the metrics of the position label's font; the value and measure labels
    // below size themselves with these same metrics.
    fm = posLabel.getFontMetrics(posLabel.getFont());
    // The width is the sample string plus 10 pixels, enough for three coordinates with five
    // integer digits and two decimals. The labels to its right therefore stay in place while the
    // mouse moves.
    posLabel.setPreferredSize(new Dimension(fm
        .stringWidth("Pos: (-00000.00, -00000.00, -00000.00)") + 10, fm
        .getHeight() + 5));
    posLabel.setMinimumSize(posLabel.getPreferredSize());
    posLabel.setMaximumSize(posLabel.getPreferredSize());

    coordinateBar.add(Box.createHorizontalStrut(20));

    valLabel = new JLabel();
    coordinateBar.add(valLabel);
    valLabel.setHorizontalAlignment(SwingConstants.LEFT);
    valLabel.setVerticalAlignment(SwingConstants.CENTER);
    valLabel.setAlignmentY(0.5f);
    // Sized for a sample value in exponent form plus its unit, so the measure label after it stays
    // in place.
    valLabel.setPreferredSize(new Dimension(fm.stringWidth("-0.0000e-00 V/m") + 5,
        fm.getHeight() + 5));
    valLabel.setMinimumSize(valLabel.getPreferredSize());
    valLabel.setMaximumSize(valLabel.getPreferredSize());

    coordinateBar.add(Box.createHorizontalStrut(20));

    coordinateBar.add(Box.createHorizontalGlue());

    measureLabel = new JLabel();
    coordinateBar.add(measureLabel);
    measureLabel.setHorizontalAlignment(SwingConstants.LEFT);
    measureLabel.setVerticalAlignment(SwingConstants.CENTER);
    measureLabel.setAlignmentY(0.5f);
    // Sized for the sample text of a measurement, the form measuredLength writes into this label.
    measureLabel.setPreferredSize(new Dimension(fm.stringWidth("r = 000.00 m < -000.0\u00b0")+5, fm
        .getHeight() + 5));
    measureLabel.setMinimumSize(measureLabel.getPreferredSize());
    measureLabel.setMaximumSize(measureLabel.getPreferredSize());

    coordinateBar.add(Box.createHorizontalGlue());
        
    }

    JPanel centerPane = new JPanel();
    add(centerPane, BorderLayout.CENTER);
    centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));
    centerPane.add(fieldCards);
    centerPane.add(guardDistanceBar);
    centerPane.add(coordinateBar);
    
    // button to create the PDF reports, only where a main frame makes them (not in bna)
    if (expertMode && glue.getMainFrame() != null)
    {
    JPanel panel=new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.LINE_AXIS));
    centerPane.add(Box.createVerticalGlue());
    centerPane.add(panel);
    JButton button=new JButton(resources.getString("ResultDialog.AnzeigeButton.text"));
    panel.add(button);
    panel.add(Box.createHorizontalGlue());
    
    button.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          glue.getMainFrame().createPDFs();
          }
        });
    }

    // Starts on the info card, with the guard and measure controls disabled until a first
    // calculation finishes.
    clearResultDisplay();
  }

  /**
   * Reads the selected orientation card and field type, builds a CalcSetup, switches to the
   * progress card and starts the run through the glue. When input cannot be read, it shows an
   * error and returns without changing any state.
   */
  private void calcField()
  {
    // A non-null calcThread means a run is active, so a second Show or Enter is ignored.
    if(calcThread != null)
    {
      // calculation ongoing
      return;
    }

    // The action command of the selected button names the plane type; it is the same string that
    // names its card.
    String orient = planeOrientationGroup.getSelection().getActionCommand();

    CalcArea calcArea = null;
    if(orient.equals("horizMaxHeight"))
    {
      // horizontal plane with maximum height
      double ox;
      double oy;
      double h;
      double size;
      try 
      {
        // getValue throws NumberFormatException on text it cannot parse; each branch then reports
        // its plane and returns before anything starts.
        ox = horizMaxHeightXOffsetText.getValue();
        oy = horizMaxHeightYOffsetText.getValue();
        h = horizMaxHeightMaxHeightText.getValue();
        size = horizMaxHeightSizeText.getValue();
      }
      catch(NumberFormatException exc)
      {
        System.out.println("error in horiz max height plane");
        ErrorWindow.show("error in horizontal max height plane");
        return;
      }
      
      // The constructor takes the height first, then the two offsets and the size.
      calcArea = new HorizontalPlaneMaxHeight(h, ox, oy, size);
    }
    else if(orient.equals("horiz"))
    {
      // horizontal plane
      double ox;
      double oy;
      double h;
      double size;
      try 
      {
        ox = horizXOffsetText.getValue();
        oy = horizYOffsetText.getValue();
        h = horizHeightText.getValue();
        size = horizSizeText.getValue();
      }
      catch(NumberFormatException exc)
      {
        System.out.println("error in horiz plane");
        ErrorWindow.show("error in horizontal plane");
        return;
      }
      
      calcArea = new HorizontalPlane(h, ox, oy, size);
    }
    else if(orient.equals("vert"))
    {
      // vertical plane
      double az;
      double offset;
      double h;
      double size;
      try
      {
        az = vertAzimuthText.getValue();
        // transform azimuth angle to usual angle and to rad
        az = (90.0 - az) * Math.PI / 180.0;
        offset = vertOffsetText.getValue();
        h = vertHeightText.getValue();
        size = vertSizeText.getValue();
      }
      catch(NumberFormatException exc)
      {
        System.out.println("error in vert plane");
        ErrorWindow.show("error in vertical plane");
        return;
      }
      
      calcArea = new VerticalPlane(az, offset, h, size);
    }
    else if(orient.equals("custom"))
    {
      // custom plane
      Vector3D origin;
      Vector3D xdir;
      Vector3D ydir;
      double xsize;
      double ysize;
      try
      {
        origin = Vector3D.parseVector3D(customOriginText.getText());
        xdir = Vector3D.parseVector3D(customXDirectionText.getText());
        ydir = Vector3D.parseVector3D(customYDirectionText.getText());
        xsize = customXSizeText.getValue();
        ysize = customYSizeText.getValue();
      }
      catch(NumberFormatException exc)
      {
        System.out.println("error in custom plane");
        ErrorWindow.show(resources.getString("ResultDialog.Error.customPlane.text"));
        return;
      }

      System.out.println("origin = " + origin);
      System.out.println("xdir = " + xdir);
      System.out.println("ydir = " + ydir);
      System.out.println("xsize = " + xsize);
      System.out.println("ysize = " + ysize);
      calcArea = new CustomPlane(origin, xdir, ydir, xsize, ysize);
    }
    
    // Null only when the selected command matches none of the four plane commands.
    if(calcArea == null)
      return;
      
    // Maps the action command of the selected field-type button to a FieldType. A command that
    // matches nothing leaves ftype null, and the method returns before any state changes.
    String fieldTypeStr = fieldSettingsGroup.getSelection().getActionCommand();
    FieldType ftype = null;
    if(fieldTypeStr.equals("efield"))
    {
      ftype = FieldType.EFIELD;
    }
    else if(fieldTypeStr.equals("hfield"))
    {
      ftype = FieldType.HFIELD;
    }
    else if(fieldTypeStr.equals("guardAreaPers"))
    {
      ftype = FieldType.GUARDPERS;
    }
    else if(fieldTypeStr.equals("guardAreaImpl"))
    {
      ftype = FieldType.GUARDIMPL;
    }
    else if(fieldTypeStr.equals("guardAreaPersImpl"))
    {
      ftype = FieldType.GUARDPERSIMPL;
    }
    
    System.out.println("FieldType = " + ftype);
    if(ftype == null)
      return;

    // The progress card is shown before the start so it is visible from the first progress report.
    // fieldType is cleared so that measurements and adopt do nothing until the new result arrives.
    controlPanel.setProgress(0);
    fieldCardsLayout.show(fieldCards, "control");
    fieldType = null;
    CalcSetup calcSetup = new CalcSetup(calcArea, ftype);

    calcThread = null;
    // Show stays disabled for the whole run; each outcome method and each failure path below
    // re-enables it.
    showButton.setEnabled(false);

    try
    {
      // If startCalc throws, calcThread stays null, the info card returns and Show is enabled
      // again, so the user can retry. A WasaException also goes to calcShowError for a message;
      // other exceptions are only printed.
      calcThread = glue.startCalc(calcSetup);
    }
    catch (WasaException exc)
    {
      calcShowError(exc);
      fieldCardsLayout.show(fieldCards, "info");
      showButton.setEnabled(true);
    }
    catch (Exception exc)
    {
      fieldCardsLayout.show(fieldCards, "info");
      showButton.setEnabled(true);
      exc.printStackTrace();
    }
  }

  /**
   * Shows a finished calculation. It picks colour limits, sets the unit, title and mode on
   * fieldDisplay, renders the grid, and enables the save and guard controls according to the field
   * type and the guard distance.
   */
  public void calcShowResult(Result res, CalcSetup calcSetup)
  {
    calcThread = null;
    showButton.setEnabled(true);

    // A null result only ends the busy state; the display stays on the progress card that
    // calcField switched to.
    if(res == null)
    {
      return;
    }

    Grid2DMatrix mat = res.getField();
    scenario = res.getScenario();
    fieldType = res.getFieldType();
    // Auto limits are computed for every result and handed to fieldDisplay separately, even when
    // stored limits are used for rendering.
    MinMax autoLimits = autoScale(mat, scenario, fieldType);
    // A repeat of an earlier setup reuses the limits stored for it, so the colour scale stays
    // comparable between runs. Only the first result of a setup stores a clone of its auto limits.
    MinMax limits = limitsHistory.get(calcSetup);
    if(limits == null)
    {
      // first result of this setup
      // find auto min/max
      System.out.println("autoscale field");
      limits = autoLimits.clone();
      limitsHistory.put(calcSetup, limits);
      System.out.println("min = " + limits.min + "  max = " + limits.max);
    }
    else
    {
      System.out.println("using existing limits");
      System.out.println("min = " + limits.min + "  max = " + limits.max);
    }

    fieldDisplay.setUnit(res.unit());
    // The letters of the calculated antennas, so the title fits the result in simple mode too
    antennas = scenario.getAntennas().stream().filter(Antenna::isActive)
        .map(a -> DataPanelController.getAntennaIndexChar(a.getColumn())).collect(Collectors.joining(","));
    fieldDisplay.setTitle(String.format(resources.getString(res.title()), antennas));
    fieldDisplay.setModeBoolean(res.isBoolean());

    fieldDisplay.setAutoLimits(autoLimits);
    // Clears the readouts of the previous field; a new measurement must be taken on this field
    // before adopt is possible.
    valLabel.setText(null);
    measureLabel.setText(null);
    measuredLength = null;
    adoptMeasureButton.setEnabled(false);
    fieldDisplay.renderField(mat, limits, res.getAntennaPos());
    itemFileSave.setEnabled(true);
    itemFileSaveAs.setEnabled(true);
    // Guard controls are enabled only for the three guard field types; E and H field results
    // disable them.
    if(fieldType == FieldType.GUARDPERS || fieldType == FieldType.GUARDIMPL ||
        fieldType == FieldType.GUARDPERSIMPL)
    {
      guardDistanceDescriptionLabel.setEnabled(true);
      guardDistanceLabel.setEnabled(true);
      adoptGuardDistanceButton.setEnabled(true);
      saveImageButton.setEnabled(true);
    }
    else
    {
      guardDistanceDescriptionLabel.setEnabled(false);
      guardDistanceLabel.setEnabled(false);
      adoptGuardDistanceButton.setEnabled(false);
      saveImageButton.setEnabled(false);
    }

    // update guard distance display
    guardDistance = res.calcGuardDistance();
    System.out.println("guard distance = " + guardDistance);
    // A negative distance means there is none: the label is blank, and adopting and saving the
    // image are disabled even for guard types. A non-negative distance shows with two decimals,
    // for example 7.5 gives "7.50 m", and the image save button is enabled whatever the field
    // type.
    if(guardDistance < 0)
    {
      guardDistanceLabel.setText(null);
      adoptGuardDistanceButton.setEnabled(false);
      saveImageButton.setEnabled(false);
    }
    else
    {
      guardDistanceLabel.setText(String.format("%.2f m", guardDistance));
      // Reads the radio button's current selection, not the setup of this result, to decide
      // whether the guard distance may be adopted.
      adoptGuardDistanceButton.setEnabled(!buttonHorizontalMaxHeight.isSelected());
      saveImageButton.setEnabled(true);
    }

    fieldCardsLayout.show(fieldCards, "field");
  }

  /**
   * Ends the busy state, shows the info card and reports the error in an ErrorWindow.
   */
  public void calcShowError(WasaException err)
  {
    calcThread = null;
    showButton.setEnabled(true);

    fieldCardsLayout.show(fieldCards, "info");
    // the missing far field error is recognized by its message
    if("no far field data in NEC file".equals(err.getMessage()))
    {
      try
      {
        // The missing far-field case is recognised by its exact message text; the model name is
        // then taken from ErrorAntennaData. If the exception is of another class, the cast fails
        // and only the plain message is shown.
        ErrorAntennaData antErr = (ErrorAntennaData) err;
        ErrorWindow.show(resources.
            getString("ResultDialog.ErrorInputAntenna.noNECfielddataFile") + ": " +
            antErr.getModelName());
      }
      catch(ClassCastException  ex)
      {
        ErrorWindow.show(err.getMessage());        
      }
    }
    else
      ErrorWindow.show(err.getMessage());
  }

  /**
   * Ends the busy state after an abort and returns to the info card; the stored results and limits
   * are left alone.
   */
  public void calcInterrupted()
  {
    calcThread = null;
    showButton.setEnabled(true);

    fieldCardsLayout.show(fieldCards, "info");
  }

  /**
   * Forwards a progress value to the progress bar on the control card.
   */
  public void calcProgress(double progress)
  {
    controlPanel.setProgress(progress);
  }

  /**
   * Limits run from the grid minimum to the grid maximum. For E and H fields the maximum is capped
   * by the scenario's estimate; other types keep the grid maximum. Example: a grid from 0.2 to 50
   * with an E estimate of 30 gives 0.2 to 30. A grid minimum of 40 would also be lowered to 30, so
   * min never exceeds max.
   */
  MinMax autoScale(Grid2DMatrix mat, Scenario scenario, FieldType type)
  {
    // find minimum value
    double min = mat.min();

    // find maximum value
    double max = mat.max();

    // find maximum possible value
    double maxMax = max;
    switch(type)
    {
    case EFIELD:
      maxMax = scenario.estimateEmax();
      break;

    case HFIELD:
      maxMax = scenario.estimateHmax();
      break;

    default:
      break;
    }
    if(maxMax < max)
      max = maxMax;

    // keep minimum not above maximum
    if(min > max)
      min = max;

    return new MinMax(min, max);
  }

  private void actionShow()
  {
    calcField();
  }
  
  private void actionAbort()
  {
    // Only interrupts the thread; calcThread is cleared and Show is re-enabled in the outcome
    // methods, not here.
    if(calcThread != null)
      calcThread.interrupt();
  }
  
  /**
   * Writes the measured length as the guard distance of each active antenna in the last result's
   * scenario. The guard type string follows the shown field type, so E and H field results write
   * nothing.
   */
  private void actionAdopt() // "Adopt" button
  {
    if(scenario == null)
      return;

    if(measuredLength == null)
      return;

    ArrayList<Antenna> antList = scenario.getAntennas();
    for(Antenna antenna : antList)
    {
      if(!antenna.isActive())
        continue;

      String type = null;
      if(fieldType == FieldType.GUARDPERS)
      {
        type = "pers";
      }
      else if(fieldType == FieldType.GUARDIMPL)
      {
        type = "impl";
      }
      else if(fieldType == FieldType.GUARDPERSIMPL)
      {
        type = "persimpl";
      }

      if(type != null)
        glue.setGuardDistance(antenna.getColumn(), type, measuredLength);
    }
  }

  /**
   * Same loop as actionAdopt, but it writes the calculated guard distance. It returns when there
   * is no result or the distance is negative, and it prints a line for every active antenna, even
   * when no type applies.
   */
  private void actionGuardDistance()
  {
    if(scenario == null)
      return;

    if(guardDistance < 0)
      return;

    ArrayList<Antenna> antList = scenario.getAntennas();
    for(Antenna antenna : antList)
    {
      if(!antenna.isActive())
        continue;

      String type = null;
      if(fieldType == FieldType.GUARDPERS)
      {
        type = "pers";
      }
      else if(fieldType == FieldType.GUARDIMPL)
      {
        type = "impl";
      }
      else if(fieldType == FieldType.GUARDPERSIMPL)
      {
        type = "persimpl";
      }

      if(type != null)
        glue.setGuardDistance(antenna.getColumn(), type, guardDistance);

      System.out.println("ResultDialog.actionGuardDistance: " + type
          + " guard distance of antenna " + antenna.getColumn() + " ("
          + antenna.toString() + ") to " + guardDistance);
    }
  }

  private void saveImageToFile(File file)
  {
    // A null file is ignored. A write failure shows an error, but defaultImageFile keeps the file.
    if(file == null)
      return;

    try
    {
      fieldDisplay.saveImage(file);
    }
    catch(IOException exc)
    {
      System.out.println("error while saving image file");
      ErrorWindow.show("error while saving image file");
    }
  }

  private void actionSave()
  {
    // Save reuses the file chosen by the last Save As without asking; the first Save opens the
    // chooser.
    if(defaultImageFile == null)
      actionSaveAs();
    else
      saveImageToFile(defaultImageFile);
  }

  private void actionSaveAs()
  {
    JFileChooser fc = new JFileChooser(MainFrame.getAppDirectory());
    fc.setFileFilter(new WasaFileFilter(null, imageExtensions));
    int option = fc.showSaveDialog(this);
    // The working directory is updated even when the dialog is cancelled.
    MainFrame.setWorkingDirectory(fc.getCurrentDirectory());
    if(option == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      String filePath = file.getPath();
      // Example: "plot" becomes "plot.png", while "Plot.PNG" is kept because the test is
      // case-insensitive.
      if(!filePath.toLowerCase().endsWith(".png"))
        file = new File(filePath + ".png");
      // Stored before writing, so a later Save targets this file even if this write fails.
      defaultImageFile = file;
      saveImageToFile(file);
    }
  }

  private void actionClose()
  {
    // Hides the dialog passed to init. The Close menu item that leads here is shown only when that
    // dialog is non-null.
    parent.setVisible(false);
  }

  private void actionSetLinLog(String cmd)
  {
    // cmd arrives without its "ll" prefix; anything other than "log" selects linear mode. The
    // current field is re-rendered without a new calculation.
    fieldDisplay.setModeLogarithmic(cmd.equals("log"));
    fieldDisplay.reRenderField();
  }

  private void actionSetScale(String cmd)
  {
    // cmd arrives without its "scale" prefix. The field is re-rendered with the new colour scale
    // and repainted, with no new calculation.
    fieldDisplay.setColorScale(cmd);
    fieldDisplay.reRenderField();
    fieldDisplay.repaint();
  }

  /**
   * Dispatches every command from the menus, buttons and number fields; commands with a prefix
   * pass the rest of the string to their handler.
   */
  public void actionPerformed(ActionEvent e)
  {
    final String cmd = e.getActionCommand();

    if(cmd.equals("show"))
    {
      // Enter in a number field comes before its verifier has taken the typed text as value
      if(e.getSource() instanceof JDoubleField)
      {
        JDoubleField tf = (JDoubleField) e.getSource();
        // When the verifier rejects the typed text, the method returns here and no calculation
        // starts.
        if(!tf.getInputVerifier().verify(tf))
          return;
      }
      actionShow();
    }
    else if(cmd.equals("abort"))
    {
      actionAbort();
    }
    else if(cmd.equals("adopt"))
    {
      actionAdopt();
    }
    else if(cmd.equals("guard distance"))
    {
      actionGuardDistance();
    }
    else if(cmd.equals("save"))
    {
      actionSave();
    }
    else if(cmd.equals("saveas"))
    {
      actionSaveAs();
    }
    else if(cmd.equals("close"))
    {
      actionClose();
    }
    else if(cmd.startsWith("ll"))
    {
      actionSetLinLog(cmd.substring(2));
    }
    else if(cmd.startsWith("scale"))
    {
      actionSetScale(cmd.substring(5));
    }
  }

  /**
   * Cursor readout: three coordinates with two decimals and the value with five significant
   * digits. For example, 0.0123456 with "V/m" shows as "0.012346 V/m".
   */
  public void fieldValue(Vector3D pos, double v, String unit)
  {
    String position = String.format("Pos: ( %.2f, %.2f, %.2f )", pos.x, pos.y,
        pos.z);
    posLabel.setText(position);
    String value = String.format("%.5g %s", v, unit);
    valLabel.setText(value);
  }
  /**
   * For boolean results the value label shows the text given for the point instead of a number.
   */
  public void fieldValueBoolean(Vector3D pos, String v)
  {
    String position = String.format("Pos: ( %.2f, %.2f, %.2f )", pos.x, pos.y,
        pos.z);
    posLabel.setText(position);
    valLabel.setText(v);
  }
  /**
   * When the cursor is over an antenna, the value label shows that antenna's letter instead of a
   * field value.
   */
  public void hoveredAntenna(Vector3D pos, int antcol)
  {
    String position = String.format("Pos: ( %.2f, %.2f, %.2f )", pos.x, pos.y,
        pos.z);
    posLabel.setText(position);
      valLabel.setText("Ant. " + String.valueOf(DataPanelController.getAntennaIndexChar(antcol)));
  }

  /**
   * Stores the length for actionAdopt and shows it with the angle; r = 12.3 and phi = -30 give "r
   * = 12.30 m < -30.0°". Adopt is enabled only for guard-area results, so it stays off while
   * fieldType is null during a calculation.
   */
  public void measuredLength(double r, double phi)
  {
    measuredLength = r;
    String m = String.format("r = %.2f m < %.1f\u00b0", r, phi);
    measureLabel.setText(m);
    if(fieldType == FieldType.GUARDPERS || fieldType == FieldType.GUARDIMPL ||
        fieldType == FieldType.GUARDPERSIMPL)
    {
      adoptMeasureButton.setEnabled(true);
    }
  }

  public void clearResultDisplay()
  {
    // Returns to the info card and disables the guard, image-save and measure controls; the value
    // label and the save menu items keep their state.
    fieldCardsLayout.show(fieldCards, "info");
    posLabel.setText(null);

    guardDistanceDescriptionLabel.setEnabled(false);
    guardDistanceLabel.setText(null);
    adoptGuardDistanceButton.setEnabled(false);
    saveImageButton.setEnabled(false);

    adoptMeasureButton.setEnabled(false);
    measureLabel.setText(null);
  }

  public void setHeight(double height)
  {
    // Writes the height as text into the horizontal plane field only; no calculation starts.
    horizHeightText.setText(String.valueOf(height));
  }
  
  /**
   * The format argument of the result title; calcShowResult replaces it with the letters of the
   * antennas in each result.
   */
  public void setAntennas(String antennas)
  {
    this.antennas = antennas;
  }

}
