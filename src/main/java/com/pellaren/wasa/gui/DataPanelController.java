/*
 * Builds a Swing grid of antenna data and handles clicks on it. Five titled sub panels are stacked
 * vertically, each with a column of row labels on the left and one block of fields per visible
 * antenna to the right. The columns act as pages onto a longer antenna list: antenna index =
 * dataDisplayOffset * visibleAntennas + column. Every clickable component stores its column number
 * as its name, so a click maps to whichever antenna that column shows at the time. Most clicks
 * open a modal editor on a copy of the antenna; only a confirmed, changed copy replaces the list
 * entry, after which the column is refreshed, the parent is told through changedData and the
 * antenna is selected. Selecting an antenna highlights its index label and can switch the page
 * through the parent.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.GUIGlue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/** Provide the info panel showing all antennas, one per column
 *
 * We add GUI element by code and store them in arrays, so that
 * we do not have to list them somewhere for getters and setters.
 *
 * It allows to change the parameters by opening a dialog on click.
 */
public class DataPanelController
{
	/**
	 * Number of antenna columns, and so the page size for converting between index and column;
	 * every per-antenna component array has this length.
	 */
	private final int			visibleAntennas;
	private       JPanel panel;

	/**
	 * Declaration order sets the top-to-bottom order of the sub panels, because the constructor
	 * places them while iterating values().
	 */
	public static enum SubPanel {
		index,
		antenna,
		orientation,
		sender,
		result};

	// button labels etc.
	private final ResourceBundle bundle = WasaApp.getResources();
	private final Color COLOR_INACTIVE = Color.LIGHT_GRAY;
	/**
	 * Null means nothing is selected; the column is always derived with getColumnByAntennaIndex.
	 */
	private Integer selectedAntenna;// index, not column!
	/**
	 * In simple mode no click listeners are attached, the factor fields and the active checkbox
	 * are left out, and the index sub panel is not added to the view.
	 */
	private boolean simpleMode;

	private final Color backgroundColorHighlighted = Color.ORANGE;
	private MainFramePanel parent;

	/**
	 * Taken from the first JPanel the constructor creates, before any highlighting; used to
	 * restore labels and sub panels.
	 */
	private Color backgroundColorDefault;

	/**
	 * Page number, meaning which block of visibleAntennas antennas the columns show; with 4
	 * columns, offset 2 shows antennas 8 to 11.
	 */
	private int dataDisplayOffset = 0;

	/**
	 * One titled sub panel per SubPanel constant, filled by the constructor and recoloured by
	 * setActiveSubPanel.
	 */
	private EnumMap<SubPanel, JPanel> panels = new EnumMap<>(SubPanel.class);
	private SubPanel activeSubPanel;

	/** Create the controller and panel for the data panel */
	public DataPanelController(MainFramePanel parent,
							JPanel panel,
							int visibleAntennas,
							boolean simpleMode)
	{
		this.panel = panel;
		this.visibleAntennas = visibleAntennas;
		this.parent = parent;
		this.simpleMode = simpleMode;
		GridBagConstraints gridBagConstraints;

		panel.setLayout(new GridBagLayout());

		// Label keys per sub panel, in the same order as the fields added for each antenna further
		// down, because labels and fields both stack row by row with a relative gridy; the single
		// empty key gives the index panel one label row.
		EnumMap<SubPanel, String[]> labels = new EnumMap<>(SubPanel.class);
		labels.put(SubPanel.index, new String[]{""});
		labels.put(SubPanel.antenna, new String[]{"antennaName", "antennaGain", "fieldType", "ownAntennaInfo"});
		labels.put(SubPanel.orientation, new String[]{"antennaPosition", "antennaMainBeamDir", "antennaHeight"});
		labels.put(SubPanel.sender, new String[]{"antennaOpFrequency", "transmitterPower", "modulationScheme", "cableLosses", "transmitterEIRP"});
		// Simple mode keeps two result rows, matching the safety distance field and the info label
		// that are the only result components it adds per antenna.
		if (simpleMode) labels.put(SubPanel.result, new String[]{"safetyDistancePers", "safetyDistanceInfo"});
		else labels.put(SubPanel.result, new String[]{"factorFB", "factorModPers", "safetyDistancePers", "safetyDistanceInfo", "antennaActive"});

		// the GridBag constraints for the labels column
		gridBagConstraints = new GridBagConstraints();
		// All labels share gridx 0 and keep the default relative gridy, so each one stacks below
		// the previous component in that grid column.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(5,5,5,15);
		gridBagConstraints.anchor = GridBagConstraints.WEST;

		int y = 0;
		for (SubPanel type : SubPanel.values()) {
			JPanel subPanel = new JPanel();
			// Only the first sub panel's background is recorded, before any highlight has been
			// applied.
			if (backgroundColorDefault == null) {
				backgroundColorDefault = subPanel.getBackground();
			}

			subPanel.setLayout(new GridBagLayout());
			panels.put(type, subPanel);

			String keyname = "WasaMainFrame."+type+"Panel.text";
			// A missing key gives a null title, so the titled border is drawn without text.
			String title = bundle.containsKey(keyname) ? bundle.getString(keyname) : null;
			subPanel.setBorder(BorderFactory.createTitledBorder(title));

			// the labels column
			for (String label : labels.get(type)) {
				JLabel jLabel = new JLabel();
				jLabel.setName(label);
				String resourceBaseName = "WasaMainFrame."+label+"Label.";

				// set label text in user language or placeholder
				if (bundle.containsKey(resourceBaseName+"text")) {
					jLabel.setText(bundle.getString(resourceBaseName+"text"));
				} else { // use placeholder to enlarge width, later adjusted to all-label-equal
					jLabel.setText("      ");
				}

				// set tooltip in user language, if available
				if (bundle.containsKey(resourceBaseName+"toolTipText")) {
					jLabel.setToolTipText(bundle.getString(resourceBaseName+"toolTipText"));
				}

				// Labels from every sub panel go into one list so that fixLabelSize can give all
				// label columns one common width.
				subPanel.add(jLabel, gridBagConstraints);
				jLabels.add(jLabel);
			}

			// add sub panel to enclosing antenna data panel
			GridBagConstraints panelConstraints = new GridBagConstraints();

			panelConstraints.gridwidth = 1;
			panelConstraints.gridx = 0;
			// y advances for every sub panel, including the index panel that simple mode leaves
			// out, so the grid row for that panel stays empty.
			panelConstraints.gridy = y++;
			panelConstraints.weightx = 1;
			panelConstraints.anchor = GridBagConstraints.CENTER;
			panelConstraints.insets = new Insets(1, 1, 1, 1);
			panelConstraints.fill = GridBagConstraints.BOTH;

			// In simple mode the index sub panel is not shown, yet its index labels and delete
			// buttons are still created and filled below.
			if (!simpleMode || !type.equals(SubPanel.index)) {
				panel.add(subPanel, panelConstraints);
			}
		}

		((TitledBorder) panels.get(SubPanel.result).getBorder()).setTitleColor(Color.RED);

		// The arrays are sized here because visibleAntennas is only known at this point; in simple
		// mode the factorFB and factorModPers slots stay null.
		antennaIndexTextField = new JLabel[visibleAntennas];
		antennaDeleteButton = new JButton[visibleAntennas];
		antennaNameTextField = new JTextField[visibleAntennas];
		antennaGainTextField = new JDoubleField[visibleAntennas];
		fieldTypeTextField = new JTextField[visibleAntennas];
		antennaPositionTextField = new JTextField[visibleAntennas];
		antennaMainBeamDirTextField = new JTextField[visibleAntennas];
		antennaHeightTextField = new JDoubleField[visibleAntennas];
		antennaOpFrequencyTextField = new JDoubleField[visibleAntennas];
		transmitterPowerTextField = new JDoubleField[visibleAntennas];
		modulationSchemeTextField = new JTextField[visibleAntennas];
		cableLossesTextField = new JDoubleField[visibleAntennas];
		transmitterEIRPTextField = new JTextField[visibleAntennas];
		factorFBTextField = new JDoubleField[visibleAntennas];
		factorModPersTextField = new JDoubleField[visibleAntennas];
		safetyDistancePersTextField = new JDoubleField[visibleAntennas];
		antennaActiveCheckBox = new JCheckBox[visibleAntennas];

		// create one info column per visible Antenna
		for (int i=0; i< visibleAntennas; i++)
		{
			// The name holds the column, not the antenna, so one set of components serves every
			// page: with 3 columns and offset 1, column "2" maps to antenna 5.
			final String iName = Integer.toString(i);// column index, converted to the antenna index on use
			gridBagConstraints = new GridBagConstraints();
			// Each antenna block spans two grid columns, i*2+1 and i*2+2, so the index label and
			// the delete button can share row 0 above fields that span both; column 1 uses grid
			// columns 3 and 4.
			gridBagConstraints.gridx = i*2+1;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.weightx = 0.2;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.insets = new Insets(2, 5, 2, 5);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			int cw = 10; // number of characters for the columns

			JPanel subPanel = panels.get(SubPanel.index);

			// index label
			GridBagConstraints indexConstraints = (GridBagConstraints)gridBagConstraints.clone();
			indexConstraints.gridwidth = 1;
			indexConstraints.gridy = 0;
			antennaIndexTextField[i] = new JLabel();
			antennaIndexTextField[i].setHorizontalAlignment(SwingConstants.CENTER);
			antennaIndexTextField[i].setName(iName);
			antennaIndexTextField[i].setOpaque(true);
			subPanel.add(antennaIndexTextField[i], indexConstraints);
			if (!simpleMode) {
				antennaIndexTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						// Swing sends a double click as two events, the first with count 1, so the
						// selection toggles twice and then copyAntenna runs and selects the copy.
						int ai = getAntennaIndexByColumn(((JLabel)evt.getSource()).getName());
						toggleSelectedAntenna(ai);
						if (evt.getClickCount() > 1) copyAntenna(ai);
					}
				});
			}

			// delete button
			GridBagConstraints buttonConstraints = (GridBagConstraints)gridBagConstraints.clone();
			// The button takes the right-hand grid column of the block, with no weight and no
			// fill, so it keeps its natural size.
			buttonConstraints.gridx = buttonConstraints.gridx + 1;
			buttonConstraints.gridwidth = 1;
			buttonConstraints.gridy = 0;
			buttonConstraints.weightx = 0;
			buttonConstraints.fill = GridBagConstraints.NONE;
			antennaDeleteButton[i] = new JButton("x");
			antennaDeleteButton[i].setHorizontalAlignment(SwingConstants.RIGHT);
			subPanel.add(antennaDeleteButton[i], buttonConstraints);
			antennaDeleteButton[i].setName(iName);
			if (!simpleMode) {
				antennaDeleteButton[i].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						antennaDeleteButtonActionPerformed(evt);
					}
				});
			}

			// end index + delete buttons

			// antenna name
			subPanel = panels.get(SubPanel.antenna);

			// Captures the column directly instead of reading a component name; one instance is
			// shared by the name, gain, field type and frequency fields of this column.
			class MouseClickedAntenna extends MouseAdapter {
				int col;

				MouseClickedAntenna(int col) {this.col = col;}

				@Override
				public void mouseClicked(MouseEvent e) {
					clickedAntennaColumn(col);
				}
			}
			MouseClickedAntenna clickedAntenna = new MouseClickedAntenna(i);
			
			antennaNameTextField[i] = new JTextField(cw);
			subPanel.add(antennaNameTextField[i], gridBagConstraints);
			if (!simpleMode) {
				antennaNameTextField[i].addMouseListener(clickedAntenna);
			}
			// The fields are display-only, neither editable nor focusable, so every change goes
			// through a dialog or the checkbox.
			antennaNameTextField[i].setEditable(false);
			antennaNameTextField[i].setFocusable(false);

			// antennaGain
			antennaGainTextField[i] = new JDoubleField(cw);
			subPanel.add(antennaGainTextField[i], gridBagConstraints);
			if (!simpleMode) {
				antennaGainTextField[i].addMouseListener(clickedAntenna);
			}
			antennaGainTextField[i].setEditable(false);
			antennaGainTextField[i].setFocusable(false);

			// fieldType
			fieldTypeTextField[i] = new JTextField(cw);
			subPanel.add(fieldTypeTextField[i], gridBagConstraints);
			fieldTypeTextField[i].setEditable(false);
			if (!simpleMode) {
				fieldTypeTextField[i].addMouseListener(clickedAntenna);
			}
			fieldTypeTextField[i].setFocusable(false);

			// end antenna information


			// start orientation: position, mainBeamDir

			subPanel = panels.get(SubPanel.orientation);

			// position
			antennaPositionTextField[i] = new JTextField(cw);
			subPanel.add(antennaPositionTextField[i], gridBagConstraints);
			antennaPositionTextField[i].setEditable(false);
			// The orientation handlers read the column from the component name, so each of these
			// fields needs setName.
			antennaPositionTextField[i].setName(iName);
			if (!simpleMode) {
				antennaPositionTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedOrientation(evt);
					}
				});
			}
			antennaPositionTextField[i].setFocusable(false);

			// mainBeamDir
			antennaMainBeamDirTextField[i] = new JTextField(cw);
			subPanel.add(antennaMainBeamDirTextField[i], gridBagConstraints);
			antennaMainBeamDirTextField[i].setName(iName);
			if (!simpleMode) {
				antennaMainBeamDirTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedOrientation(evt);
					}
				});
			}
			antennaMainBeamDirTextField[i].setEditable(false);
			antennaMainBeamDirTextField[i].setFocusable(false);

			// antennaHeight

			antennaHeightTextField[i] = new JDoubleField(cw);
			subPanel.add(antennaHeightTextField[i], gridBagConstraints);
			antennaHeightTextField[i].setEditable(false);
			antennaHeightTextField[i].setFocusable(false);
			antennaHeightTextField[i].setName(iName);
			if (!simpleMode) {
				antennaHeightTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedOrientation(evt);
					}
				});
			}

			// END orientation area

			// --------------------------------------------------------------

			// sender / TX area START
			subPanel = panels.get(SubPanel.sender);

			// antennaOpFrequency
			antennaOpFrequencyTextField[i] = new JDoubleField(cw, 1);
			antennaOpFrequencyTextField[i].setEditable(false);
			antennaOpFrequencyTextField[i].setFocusable(false);
			antennaOpFrequencyTextField[i].setName(iName);
			if (!simpleMode) {
				// The frequency field opens the antenna dialog through the shared listener, not
				// the transmitter editor.
				antennaOpFrequencyTextField[i].addMouseListener(clickedAntenna);
			}
			subPanel.add(antennaOpFrequencyTextField[i], gridBagConstraints);

			// transmitterPower
			transmitterPowerTextField[i] = new JDoubleField(cw, 1);
			subPanel.add(transmitterPowerTextField[i], gridBagConstraints);
			transmitterPowerTextField[i].setEditable(false);
			transmitterPowerTextField[i].setFocusable(false);
			transmitterPowerTextField[i].setName(iName);
			if (!simpleMode) {
				// Power, modulation and EIRP fields all lead to clickedTx.
				transmitterPowerTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedTx(evt);
					}
				});
			}

			// modulationScheme
			modulationSchemeTextField[i] = new JTextField(cw);
			subPanel.add(modulationSchemeTextField[i], gridBagConstraints);
			modulationSchemeTextField[i].setName(iName);
			if (!simpleMode)
			{
				// transmitter dialog
				modulationSchemeTextField[i].addMouseListener(new MouseAdapter()
				{// clickTx()
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedTx(evt);
					}});
			}
			modulationSchemeTextField[i].setEditable(false);
			modulationSchemeTextField[i].setFocusable(false);

			// CableLoss
			cableLossesTextField[i] = new JDoubleField(cw);
			subPanel.add(cableLossesTextField[i], gridBagConstraints);
			cableLossesTextField[i].setEditable(false);
			cableLossesTextField[i].setFocusable(false);
			cableLossesTextField[i].setName(iName);
			if (!simpleMode)
			{
				// cable losses dialog
				cableLossesTextField[i].addMouseListener(new MouseAdapter()
				{// clickCable()
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedCable(evt);
					}});
			}

			// EiRP
			transmitterEIRPTextField[i] = new JTextField(cw);
			subPanel.add(transmitterEIRPTextField[i], gridBagConstraints);
			transmitterEIRPTextField[i].setName(iName);
			if (!simpleMode)
			{
				// transmitter dialog
				transmitterEIRPTextField[i].addMouseListener(new MouseAdapter()
				{// clickTx()
					@Override
					public void mouseClicked(MouseEvent evt) {
						clickedTx(evt);
					}});
			}
			transmitterEIRPTextField[i].setEditable(false);
			transmitterEIRPTextField[i].setFocusable(false);
			// The grey background marks EIRP, like the result fields, as a value filled from
			// calculations in refreshColumn.
			transmitterEIRPTextField[i].setBackground(COLOR_INACTIVE);

			// END TX area
			// ---------------------------------------------------------------

			// START results area

			subPanel = panels.get(SubPanel.result);

			// These fields exist only outside simple mode; refreshColumn and fixLabelSize both
			// allow for the null slots.
			if (!simpleMode)
			{
				// factorFB
				factorFBTextField[i] = new JDoubleField(cw);
				subPanel.add(factorFBTextField[i], gridBagConstraints);
				factorFBTextField[i].setEditable(false);
				factorFBTextField[i].setBackground(COLOR_INACTIVE);

				// factorModPers
				factorModPersTextField[i] = new JDoubleField(cw);
				subPanel.add(factorModPersTextField[i], gridBagConstraints);
				factorModPersTextField[i].setEditable(false);
				factorModPersTextField[i].setBackground(COLOR_INACTIVE);
			}

			// safetyDistancePers
			safetyDistancePersTextField[i] = new JDoubleField(cw);
			subPanel.add(safetyDistancePersTextField[i], gridBagConstraints);
			safetyDistancePersTextField[i].setEditable(false);
			safetyDistancePersTextField[i].setFocusable(false);
			safetyDistancePersTextField[i].setBackground(COLOR_INACTIVE);
			safetyDistancePersTextField[i].setName(iName);
			if (!simpleMode) {
				// A click asks for a distance and may set the transmitter power from it; see
				// clickedSafetyDistance.
				safetyDistancePersTextField[i].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {clickedSafetyDistance(evt);}});
			}// END guard distance

			// safety distance info; 'active' checkbox only outside simple mode
			JLabel safetyDistanceInfo = new JLabel();
			subPanel.add(safetyDistanceInfo, gridBagConstraints);

			// active
			antennaActiveCheckBox[i] = new JCheckBox();
			if (!simpleMode) {
				subPanel.add(antennaActiveCheckBox[i], gridBagConstraints);
				antennaActiveCheckBox[i].setName(iName);
				antennaActiveCheckBox[i].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						antennaActiveCheckBoxActionPerformed(evt);
					}
				});
			}

		} // end for all visibleColumns
	}

	/**
	 * Every row label from every sub panel, in creation order.
	 */
	private ArrayList<JLabel> jLabels = new ArrayList<>();

	/**
	 * Gives every row label the width of the widest one so that the label columns of all sub
	 * panels line up. getSize reports the laid-out size, so this must run after the panel has been
	 * laid out; before that every width is 0 and all labels would be set to width 0.
	 */
	public void fixLabelSize() {
		int max = 0;

		// get max size
		for (JLabel l : jLabels) {
			int width = l.getSize().width;
			if (width > max) {max = width;}
		}

		// set to max size to all labels
		System.out.println("DataPanelController.fixLabelSize max label width: "+max);
		for (JLabel l : jLabels) {
			// The height of the label's minimum size is kept; only the width is replaced.
			Dimension dim = l.getMinimumSize();
			dim.width = max;
			l.setMinimumSize(dim);
			l.setPreferredSize(dim);
			l.updateUI();
		}

		// set fields
		ArrayList<JTextField[]> fields = new ArrayList<>(Arrays.asList(new JTextField[][]{
			antennaNameTextField,
			antennaGainTextField,
			fieldTypeTextField,
			antennaPositionTextField,
			antennaMainBeamDirTextField,
			antennaHeightTextField,
			antennaOpFrequencyTextField,
			transmitterPowerTextField,
			modulationSchemeTextField,
			cableLossesTextField,
			transmitterEIRPTextField,
			factorFBTextField,
			factorModPersTextField,
			safetyDistancePersTextField}));
		for (JTextField[] fieldArray: fields) {
			// Only the first column's field in each row gets updateUI; the null check skips the
			// factor rows that are empty in simple mode.
			if (fieldArray[0] != null) {
				fieldArray[0].updateUI();
			}
		}
	}

	// ---------------------------------------------------------------------
	//
	// click on an antenna field: open AntennaSelectDialog
	private void clickedAntennaColumn(int col) {
		// col comes from the captured loop index, so it is always in range and the lookup gives a
		// number here.
		int ai = getAntennaIndexByColumn(col);
		openAntennaSelectDialog(ai);
	}

	private void openAntennaSelectDialog(int ai)
	{
		EscapeDialog dialog = new EscapeDialog(parent.getFrame());
		AntennaSelectDialog antennaDialog = new AntennaSelectDialog(dialog, true);
		dialog.add(antennaDialog);
		// Places the dialog relative to the name field of the column that currently shows ai.
		dialog.setLocationRelativeTo(antennaNameTextField[getColumnByAntennaIndex(ai)]);
		dialog.setTitle(bundle.getString("Antenna")+ " " + getAntennaIndexChar(ai));
		dialog.setDefaultCloseOperation(EscapeDialog.DISPOSE_ON_CLOSE);
		// The dialog is modal, so setVisible below blocks until it closes and the confirmation can
		// be read right after.
		dialog.setModal(true);
		dialog.setResizable(true);
		dialog.pack();

		WasaData data = parent.getData();

		// An antenna is identified by its antenna index which is its
		// index within the list of antennas.
		Antenna old = data.getAntennaList().getAntenna(ai);
		Antenna antenna;
		antenna = new Antenna(old);
		if (antenna == null)
		{
			// new entry
			System.out.println(getClass().getSimpleName()+": no data for antenna '"+ai+"', creating new one");
			antenna = new Antenna();
		}else {
			System.out.println(getClass().getSimpleName()+": editing existing antenna '"+ai+"': "+antenna.toString());
		}
		
		// The dialog edits the copy; the list entry stays untouched unless the edit is confirmed
		// and differs from old.
		antennaDialog.setData(antenna);

		dialog.setVisible(true);
		// A confirm without any change is treated like a cancel, so changedData is not triggered.
		if (!antennaDialog.isConfirmed() || antenna.equals(old))
		{
			System.out.println(getClass().getSimpleName()+": AntennaSelectDialog cancelled: "+antenna.toString());
		}
		else
		{
			System.out.println(getClass().getSimpleName()+": AntennaSelectDialog confirmed: "+antenna.toString());
			// Both guard distances are reset to null; refreshColumn shows an empty safety distance
			// field when the value is null.
			antenna.setGuardDistanceImpl(null);
			antenna.setGuardDistancePers(null);
			data.getAntennaList().setAntenna(ai, antenna);
			refreshAntenna(ai);
			parent.changedData();
		}
		// The antenna is selected whether or not the edit was kept, which may switch the page.
		setSelectedAntenna(ai);
	}

	private Integer getAntennaIndexByColumn(int col)
	{
		// Example: offset 2 with 4 columns turns column 1 into antenna 9; a column outside 0 to
		// visibleAntennas-1 gives null, which callers check.
		if (0 <= col && col < visibleAntennas)
			return dataDisplayOffset * visibleAntennas + col;
		else return null;
	}

	private Integer getAntennaIndexByColumn(String colString)
	{
		try
		{
			// Parses names such as "3"; a non-numeric name is logged and gives null.
			int col = Integer.valueOf(colString);
			return getAntennaIndexByColumn(col);
		}
		catch (NumberFormatException ex)
		{
			System.out.println("getAntennaIndexByColumn: "+colString+" conversion exception: "+ex);
			return null;
		}
	}

	public void toggleSelectedAntenna(int ai) {
		// Integer.equals against the autoboxed ai compares values, not identity.
		if ((selectedAntenna != null) && (selectedAntenna.equals(ai))) {
			setSelectedAntenna(null);
		} else {
			setSelectedAntenna(ai);
		}
	}

	private void setLabelHightlight(JLabel l, boolean highlight) {
		Color color = highlight ? backgroundColorHighlighted : backgroundColorDefault;
		l.setBackground(color);
	}

	public void setSelectedAntenna(Integer ai)
	{
		if (selectedAntenna != null)
		{
			// The old highlight is removed through its column before selectedAntenna is replaced;
			// modulo gives a valid column on any page.
			JLabel l = antennaIndexTextField[getColumnByAntennaIndex(selectedAntenna)];
			setLabelHightlight(l, false);
		}
		System.out.println("setSelectedAntenna to "+ai);
		if (ai != null) {
			JLabel l = antennaIndexTextField[getColumnByAntennaIndex(ai)];
			setLabelHightlight(l, true);
			if (!isAntennaVisible(ai)) {
				// Integer division gives the page: with 4 columns, antenna 9 is on page 2 in
				// column 1, whose label was just highlighted.
				changeDataDisplayOffset(ai / visibleAntennas);
			}
		}
		this.selectedAntenna = ai;
		// The parent is refreshed only after the new selection is stored, so it sees the new
		// value.
		parent.refresh();
	}

	public Integer getSelectedAntenna() {
		return this.selectedAntenna;
	}

	public void copyAntenna(int ai)
	{
		// A null next index means there is no free slot, and nothing is copied.
		Integer next = parent.getData().getAntennaList().getNextFreeAntennaIndex();
		if (next != null) {
			copyAntenna(ai, next);
		}
	}

	public void copyAntenna(int from, int to)
	{
		System.out.println("copy antenna: "+from+" -> "+to);
		WasaData data = parent.getData();
		// A missing source ends the copy without any prompt.
		if (data.getAntennaList().getAntenna(from) == null) return;
		if (data.getAntennaList().getAntenna(to) != null) {
			// ask before overwriting an existing antenna
			int choice = JOptionPane.showConfirmDialog(parent,
				String.format(bundle.getString("MainFrame.copyAntenna.Overwrite.text"), to),
				null,
				JOptionPane.YES_NO_OPTION);
			// Any answer other than yes, including closing the dialog, stops the overwrite.
			if (choice != JOptionPane.YES_OPTION) {return;}
		}
		Antenna antenna = new Antenna(data.getAntennaList().getAntenna(from));
		// The copy always starts inactive, whatever state the source had.
		antenna.setActive(false);
		data.getAntennaList().setAntenna(to, antenna);
		refreshAntenna(to);
		parent.changedData();
		// Selecting the target switches the page when the target lies on another page.
		setSelectedAntenna(to);
	}

	public void updateAntennaSelection()
	{
		if (selectedAntenna != null) {
			JLabel l = antennaIndexTextField[getColumnByAntennaIndex(selectedAntenna)];
			// Index labels are shared across pages, so the highlight is shown only while the
			// selected antenna is on the current page; otherwise the label would mark a different
			// antenna.
			setLabelHightlight(l, isAntennaVisible(selectedAntenna));
		}
	}


	private void antennaDeleteButtonActionPerformed(ActionEvent evt)
	{// DELETE_ANTENNA_BUTTON
		WasaData data = parent.getData();
		Integer ai = getAntennaIndexByColumn(((JButton)(evt.getSource())).getName());
		if (ai == null) {return;}
		System.out.println("antennaDeleteButton "+ai);
		if (ConfirmationDialog.askYesNo(WasaApp.getWasaMainFrame(),
			String.format(bundle.getString("MainFrame.AskDeleteAntenna.text"), getAntennaIndexChar(ai))))
		{
			System.out.println("delete antenna "+ai);
			// The slot is set to null, then changedData runs, and refreshAntenna clears the column
			// and disables its delete button.
			data.getAntennaList().set(ai, null);
			parent.changedData();
			refreshAntenna(ai);
			setSelectedAntenna(null);
		} else {
			setSelectedAntenna(ai);
		}
	}

	private void clickedOrientation(MouseEvent evt)
	{// click on position field: open orientationDialog'
		Integer ai = getAntennaIndexByColumn(evt.getComponent().getName());
		System.out.println("clickedOrientation: editing Orientation '"+ai+"'");
		if (ai == null) {return;}
		WasaData data = parent.getData();

		// Unlike the other editors, this uses getOrCreateAntenna, so clicking an orientation field
		// in an empty column gives an antenna to edit.
		Antenna old = data.getAntennaList().getOrCreateAntenna(ai);
		Antenna antenna = new Antenna(old);
		EscapeDialog dialog = new EscapeDialog(parent.getFrame(),
			bundle.getString("Antenna") + " "+getAntennaIndexChar(ai), true);
		OrientationDialog orientationDialog = new OrientationDialog(dialog, true);
		orientationDialog.setData(antenna);
		dialog.add(orientationDialog);

		// The dialog opens 50 pixels right of and below the top-left corner of parent.parent.
		dialog.setLocation(
			parent.parent.getLocation().x + 50,
			parent.parent.getLocation().y + 50);

		dialog.pack();
		orientationDialog.refresh();
		dialog.setResizable(false);
		dialog.setVisible(true);
		// The result is read back through the dialog's getData, not from the copy passed in.
		antenna = orientationDialog.getData();

		if (!orientationDialog.isConfirmed() || antenna.equals(old)) {
			System.out.println("clickedOrientation: cancelled");
		} else {
			System.out.println("clickedOrientation: confirmed "+antenna.getOrientation().toString());
			antenna.setGuardDistanceImpl(null);
			antenna.setGuardDistancePers(null);
			data.getAntennaList().setAntenna(ai, antenna);
			refreshAntenna(ai);
			parent.changedData();
		}
		setSelectedAntenna(ai);
	}

	private void clickedTx(MouseEvent evt)
	{// click on power, modulation or EIRP field: open TransmitterEditor
		Integer ai = getAntennaIndexByColumn(evt.getComponent().getName());
		if (ai == null) return;
		WasaData data = parent.getData();
		Antenna old = data.getAntennaList().getAntenna(ai);
		Antenna antenna = new Antenna(old);

		System.out.println("clickedTx: editing TXer '"+ai+"': "
			+ antenna.getTransmitter().toString());
		EscapeDialog dialog = new EscapeDialog(parent.getFrame(),
			bundle.getString("TransmitterEditor.title")
			+ " " + bundle.getString("Antenna") + " " +getAntennaIndexChar(ai), true);
		dialog.setLocationRelativeTo(parent.getFrame());

		TransmitterEditor transmitterDialog = new TransmitterEditor(dialog, true);
		transmitterDialog.setData(antenna);
		dialog.add(transmitterDialog);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
		antenna = transmitterDialog.getData();

		if (!transmitterDialog.isConfirmed() || antenna.equals(old)) {
			System.out.println("clickedTx: cancelled");
			}
		else
		{
			System.out.println("clickedTx: confirmed "
				+ antenna.getTransmitter().toString());
			antenna.setGuardDistanceImpl(null);
			antenna.setGuardDistancePers(null);
			data.getAntennaList().setAntenna(ai,  antenna);
			refreshAntenna(ai);
			parent.changedData();
		}
		setSelectedAntenna(ai);
	}

	private void clickedCable(MouseEvent evt)
	{
		Integer ai = getAntennaIndexByColumn(evt.getComponent().getName());
		if (ai == null) {return;}
		WasaData data = parent.getData();
		Antenna old = data.getAntennaList().getAntenna(ai);
		Antenna antenna = new Antenna(old);
		System.out.println ("clickedCable: "+ai);

		EscapeDialog dialog = new EscapeDialog(parent.getFrame(),
			bundle.getString("Antenna") + " "+getAntennaIndexChar(ai), true);
		dialog.setLocation(parent.parent.getLocation().x + 50,
			parent.parent.getLocation().y + 50);
		// The cable dialog gets the parent's glue object as well as the antenna copy.
		CableSelectDialog cableDialog = new CableSelectDialog(dialog, true, parent.getGlue());
		cableDialog.setData(antenna);
		dialog.add(cableDialog);
		dialog.pack();
		dialog.setVisible(true);
		antenna = cableDialog.getData();

		if (!cableDialog.isConfirmed() || antenna.equals(old)) {
			System.out.println("clickedCable: cancelled");
		} else {
			System.out.println("clickedCable: confirmed "+antenna.getCable());
			antenna.setGuardDistanceImpl(null);
			antenna.setGuardDistancePers(null);
			data.getAntennaList().setAntenna(ai, antenna);
			refreshAntenna(ai);
			parent.changedData();
		}
		setSelectedAntenna(ai);
	}

	private void clickedSafetyDistance(MouseEvent evt)
	{
		// The source is the field the listener was added to; JDoubleField fields also pass this
		// cast, because the field arrays are handled as JTextField arrays elsewhere in this class.
		JTextField tf = ((JTextField)evt.getSource());
		Integer ai = getAntennaIndexByColumn(tf.getName());
		if (ai == null) {return;}
		String aName = getAntennaIndexChar(ai);
		WasaData data = parent.getData();
		// Works on the antenna held in the list, not a copy, so a new power takes effect there at
		// once.
		Antenna antenna = data.getAntennaList().getAntenna(ai);
		if (antenna == null) return;
		Transmitter tx = antenna.getTransmitter();
		if (tx == null) return;

		// ask for a distance and set the transmitter power estimated for it
		Double dist = SingleValueDialog.askDouble(WasaApp.getWasaMainFrame(),
			bundle.getString("Antenna")+ " "+aName+": "
			+bundle.getString("MainFrame.Ask.GuardDistance.text"));
		if (dist != null) {
			// A non-null result from the glue is stored as the transmitter power; a null result,
			// like a null distance, leaves the power unchanged and skips changedData.
			Double power = parent.getGlue().estimateFarFieldDistance(antenna, dist);
			if (power != null) {
				tx.setPower(power);
				parent.changedData();
			}
		}
		// The column is refreshed and the antenna selected even when nothing changed.
		refreshAntenna(ai);
		setSelectedAntenna(ai);
	}

	private void antennaActiveCheckBoxActionPerformed(ActionEvent evt)
	{
		JCheckBox checkBox = ((JCheckBox)evt.getSource());
		boolean checked = checkBox.isSelected();
		Integer ai = getAntennaIndexByColumn(checkBox.getName());
		if (ai == null) return;

		System.out.println("Antenna "+ai+" is now "+(checked?"enabled":"disabled"));
		// Because of getOrCreateAntenna, ticking the box of an empty column creates an antenna at
		// that index.
		parent.getData().getAntennaList().getOrCreateAntenna(ai).setActive(checked);
		parent.changedData();

		setSelectedAntenna(ai);
	}
	// ---------------------------------------------------------------------, END ANTENNA LIST

	private int getColumnByAntennaIndex(int ai) {
		// The column within a page: with 4 columns, antenna 6 sits in column 2, whatever page is
		// shown.
		return ai % visibleAntennas;
	}

	public static String getAntennaIndexChar(int ai)
	{
		// Letter from the index: 0 gives "A" and 2 gives "C"; from 26 on the result is the
		// characters that follow 'Z'.
		return String.valueOf((char)('A'+ai));
	}

	public boolean isAntennaVisible(int ai) {
		// Position of the antenna relative to the first antenna of the current page. The antenna
		// counts as visible when that position lies from 0 to visibleAntennas-1.
		int col = ai - visibleAntennas * dataDisplayOffset;
		return (0 <= col) && (col < visibleAntennas);
	}

	public boolean isSelectedAntennaVisible() {
		return (selectedAntenna != null) && isAntennaVisible(selectedAntenna);
	}

	public void refreshColumn(int col)
	{
		Integer ai = getAntennaIndexByColumn(col);
		System.out.println("DataPanelController.refreshColumn "+ col + " with Antenna "+ai);
		if (ai == null) return;
		Antenna antenna = parent.getData()
			.getAntennaList().getAntenna(ai);

		antennaIndexTextField[col].setText(getAntennaIndexChar(ai));

		// Everything is cleared and the delete button disabled first, so an empty slot, or a
		// column that last showed another page, ends up blank.
		antennaNameTextField[col].setText(null);
		antennaDeleteButton[col].setEnabled(false);
		antennaPositionTextField[col].setText(null);
		antennaHeightTextField[col].setText(null);
		antennaMainBeamDirTextField[col].setText(null);
		antennaOpFrequencyTextField[col].setText(null);
		transmitterPowerTextField[col].setText(null);
		modulationSchemeTextField[col].setText(null);
		transmitterEIRPTextField[col].setText(null);
		if (!simpleMode) {
			factorFBTextField[col].setText(null);
			factorModPersTextField[col].setText(null);
		}
		antennaGainTextField[col].setText(null);
		cableLossesTextField[col].setText(null);
		fieldTypeTextField[col].setText(null);
		safetyDistancePersTextField[col].setText(null);
		antennaActiveCheckBox[col].setSelected(false);

		if (antenna != null)
		{
			antennaDeleteButton[col].setEnabled(true);
			AntennaModel model = antenna.getModel();
			Transmitter tx = antenna.getTransmitter();
			Orientation orientation = antenna.getOrientation();

			antennaActiveCheckBox[col].setSelected(antenna.isActive());
			antennaPositionTextField[col].setText(orientation.getGeoString());
			antennaHeightTextField[col].setValue(orientation.getHeight());
			// The direction is shown only when both limits are set: a turnable antenna shows "min
			// - max" through Double.toString, such as "10.0 - 90.0", and otherwise the minimum is
			// shown with one decimal in the default locale, so 45.26 becomes "45.3".
			if ((orientation.getHorizontalAngleMin() != null)
				&& (orientation.getHorizontalAngleMax() != null))
			{
				if (orientation.isHorizontalTurnable())
				{
					antennaMainBeamDirTextField[col].setText(
						Double.toString(orientation.getHorizontalAngleMin())
						+ " - "
						+  Double.toString(orientation.getHorizontalAngleMax()));

				}
				else if (orientation.getHorizontalAngleMin() != null)
					antennaMainBeamDirTextField[col]
						.setText(String.format("%.1f", orientation.getHorizontalAngleMin()));
			}
			// Name, frequency, field type, factors and cable loss are filled only when the antenna
			// has a model.
			if (model != null)
			{
				antennaNameTextField[col].setText(model.getDisplayModelName());
				antennaOpFrequencyTextField[col].setValue(antenna.getFrequency());
				fieldTypeTextField[col].setText(parent.getGlue().fieldType(antenna));
				if (!simpleMode) {
					Double d;
					d = parent.getGlue().factorFmodPers(antenna);
					factorModPersTextField[col].setValue(d);

					d = parent.getGlue().factorFOper(antenna);
					factorFBTextField[col]     .setValue(d);
				}

				Double d = GUIGlue.cableAttenuation(antenna);
				// A missing cable attenuation is shown as 0.0.
				if (d==null) d= 0.0;
				cableLossesTextField[col]  .setValue(d);

				antennaActiveCheckBox[col] .setSelected(antenna.isActive());
			}

			transmitterPowerTextField[col]   .setValue(tx.getPower());
			modulationSchemeTextField[col]   .setText(tx.toString());
			// A null Locale means no localization, so the decimal point is always '.'; %.0f rounds
			// to a whole number, so 123.6 becomes "124".
			transmitterEIRPTextField[col]    .setText(
				String.format((Locale)null, "%.0f", GUIGlue.calcEIRP(antenna)));

			antennaGainTextField[col]        .setValue(antenna.getGain());
			Double gdPers = antenna.getGuardDistancePers();
			antenna.getGuardDistanceImpl();

			// A null guard distance leaves the field empty; otherwise it is shown with two
			// decimals, so 3.456 becomes "3.46".
			safetyDistancePersTextField[col] .setText(
				gdPers == null ? null : String.format((Locale)null, "%.2f", gdPers));
		}
	}

	private void refreshAntenna(int ai) {
		// Antennas on other pages have no column and are skipped.
		if (isAntennaVisible(ai)) {
			refreshColumn(getColumnByAntennaIndex(ai));
		}
	}

	public void refreshAllAntennas()
	{
		// Each column is read again with the current offset, so this shows the new page after an
		// offset change.
		for (int i=0; i<visibleAntennas; i++)
		{
			refreshColumn(i);
		}
	}

	public int getDataDisplayOffset() {
		return dataDisplayOffset;
	}

	public void setDataDisplayOffset(int dataDisplayOffset) {
		System.out.println("setDataDisplayOffset to "+dataDisplayOffset);
		// Only stores the value; neither the parent nor the columns are updated here.
		this.dataDisplayOffset = dataDisplayOffset;
	}

	public void changeDataDisplayOffset(int dataDisplayOffset) {
		// Asking for the current page does nothing; otherwise the parent is told first and the
		// value is stored here, but this method refreshes no column.
		if (dataDisplayOffset == this.dataDisplayOffset) return;
		System.out.println("changeDataDisplayOffset to "+dataDisplayOffset);
		parent.setDataDisplayOffset(dataDisplayOffset);
		setDataDisplayOffset(dataDisplayOffset);
	}

	public void setActiveSubPanel(SubPanel subPanel) {
		// The previous panel gets its default colour back; passing null only clears the highlight.
		if (activeSubPanel != null) panels.get(activeSubPanel).setBackground(backgroundColorDefault);
		if (subPanel != null) panels.get(subPanel).setBackground(backgroundColorHighlighted);
		activeSubPanel = subPanel;
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * All component arrays below are indexed by column, not by antenna index.
	 */
	private JLabel[] antennaIndexTextField;// labels so they can be coloured

	private JButton[] antennaDeleteButton;
	private JTextField[] antennaNameTextField;
	private JDoubleField[] antennaGainTextField;
	private JTextField[] fieldTypeTextField;
	private JTextField[] antennaPositionTextField;
	private JTextField[] antennaMainBeamDirTextField;
	private JDoubleField[] antennaHeightTextField;
	private JDoubleField[] antennaOpFrequencyTextField;
	private JDoubleField[] transmitterPowerTextField;
	private JTextField[] modulationSchemeTextField;
	private JDoubleField[] cableLossesTextField;
	private JTextField[] transmitterEIRPTextField;
	private JDoubleField[] factorFBTextField;
	private JDoubleField[] factorModPersTextField;
	private JDoubleField[] safetyDistancePersTextField;
	private JCheckBox[] antennaActiveCheckBox;
}
