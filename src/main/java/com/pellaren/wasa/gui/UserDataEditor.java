/*
 * Swing panel that shows one UserData record as a grid of text fields, covering the operator's
 * details and the station location, and writes edits back into that record. setData copies the
 * record into the fields and keeps its GeoPosition. updateData copies the field text back, so it
 * must run after setData because it writes through the stored record. Twelve fields are mandatory:
 * leaving any of them refreshes the OK button's enabled state, and checkData rejects the input
 * while any of them is empty. In standalone mode OK validates, writes back, sets the confirmed
 * flag and hides the parent window, while Cancel only clears the flag and hides it.
 */
package com.pellaren.wasa.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UserDataEditor extends javax.swing.JPanel {

	/**
	 * Every visible label and button text is looked up here by key in initComponents, so a key
	 * missing from the bundle makes ResourceBundle.getString throw MissingResourceException while
	 * the panel is being built.
	 */
	private final ResourceBundle bundle = WasaApp.getResources();

	/**
	 * Window that OK and Cancel hide; it is only dereferenced from those button handlers, so it
	 * may be null only when the buttons are never shown.
	 */
	Window parent;
	/**
	 * Fields that must be non-empty before OK is accepted. Phone, fax, e-mail, declaration number,
	 * latitude, longitude, station code and call sign are not listed, so they may stay empty.
	 */
	private JTextField[] mandatoryFields;

	/**
	 * Record being edited; updateData writes into this same object, so getData returns the
	 * instance that setData received rather than a new one.
	 */
	protected UserData data;
	/**
	 * Taken from the record in setData and reused by updateData, which creates a new one only when
	 * this is still null.
	 */
	private GeoPosition geoPosition;
	/**
	 * Stays false until OK passes checkData and updateData has run; Cancel resets it to false. It
	 * starts false by field default.
	 */
	protected boolean confirmed;

	private JLabel optionalInfoLabel;
	private JLabel declarationNoLabel;
	private JLabel applicantLabel;
	private JTextField applicantTextField;
	/**
	 * Holds OK and Cancel; the constructor hides it when the panel is embedded rather than
	 * standalone.
	 */
	private JPanel buttonPanel;
	private JLabel callSignLabel;
	private JTextField callSignTextField;
	private JButton cancelButton;
	private JLabel cityLabel;
	private JTextField cityTextField;
	private JTextField contactTextField;
	private JTextField declarationsTextField;
	private JLabel eMailLabel;
	private JTextField emailTextField;
	private JLabel faxLabel;
	private JTextField faxTextField;
	private JLabel heightLabel;
	private JTextField houseNoTextField;
	private JLabel distanceUnitLabel;
	private JLabel heightUnitLabel;
	private JTextField locCityTextField;
	private JLabel locDistanceLabel;
	private JTextField locDistanceTextField;
	private JTextField locHeightTextField;
	private JTextField locHouseNoTextField;
	private JLabel locLatitudeLabel;
	private JTextField locLatitudeTextField;
	private JLabel locLongitudeLabel;
	private JTextField locLongitudeTextField;
	private JTextField locStreetTextField;
	private JTextField locZipTextField;
	private JLabel locationCityLabel;
	private JLabel locationStreetLabel;
	private JLabel locationTagLabel;
	private JLabel nameLabel;
	/**
	 * Its enabled state is driven only by checkMandatoryFields; checkData still guards the OK
	 * action itself.
	 */
	private JButton okButton;
	private JPanel operatorPanel;
	private JLabel operatorTagLabel;
	private JLabel phoneLabel;
	private JTextField phoneTextField;
	private JLabel stationCodeLabel;
	private JTextField stationCodeTextField;
	private JLabel streetLabel;
	private JTextField streetTextField;
	private JTextField zipTextField;

	/**
	 * With standalone false the buttons are hidden, and nothing else in this class calls
	 * updateData, so an embedding host has to call checkData and updateData itself to take the
	 * edits.
	 */
	public UserDataEditor(final Window parent, boolean standalone) {
		this.parent = parent;
		// Must run before the mandatory array is built, because that array captures the field
		// references and would otherwise hold nulls.
		this.initComponents();

		// the OK/Cancel buttons are only shown when the editor runs standalone
		if (!standalone) {
			buttonPanel.setVisible(false);
		}

		// Eight fields stay optional: phone, fax, e-mail, declaration number, latitude, longitude,
		// station code and call sign. Until setData runs or a mandatory field first loses focus,
		// OK keeps its default enabled state.
		mandatoryFields = new JTextField[] { applicantTextField, contactTextField, streetTextField, houseNoTextField, zipTextField, cityTextField, locStreetTextField, locHouseNoTextField, locZipTextField,
				locCityTextField, locDistanceTextField, locHeightTextField };
		for (JTextField tf : mandatoryFields) {
			// The OK state is refreshed when focus leaves a mandatory field, not on each
			// keystroke, so filling in the last empty field enables OK only once focus moves on.
			tf.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent evt) {
					checkMandatoryFields();
				}
			});
		}
	}

	public UserData getData() {
		return data;
	}

	/**
	 * data must be non-null, since every getter is called on it without a check. The same instance
	 * is kept for updateData.
	 */
	public void setData(final UserData data) {

		this.data = data;
		applicantTextField.setText(data.getApplicant());
		contactTextField.setText(data.getContact());
		streetTextField.setText(data.getStreetAddress());
		houseNoTextField.setText(data.getHouseNoAddress());
		zipTextField.setText(data.getZipAddress());
		cityTextField.setText(data.getCityAddress());
		phoneTextField.setText(data.getPhoneNo());
		faxTextField.setText(data.getFaxNo());
		emailTextField.setText(data.getEmail());
		locStreetTextField.setText(data.getLocStreet());
		locHouseNoTextField.setText(data.getLocHouse());
		locZipTextField.setText(data.getLocZip());
		locCityTextField.setText(data.getLocCity());
		declarationsTextField.setText(data.getDeclarationNo());
		locDistanceTextField.setText(data.getLocDistance());
		locHeightTextField.setText(data.getLocHeight());
		stationCodeTextField.setText(data.getStationCode());
		callSignTextField.setText(data.getUserCallCode());
		// Kept in the field so updateData can write edited coordinates back into this object
		// instead of allocating a new one.
		geoPosition = data.getGeoPosition();
		// Without a geo position, the latitude and longitude fields are emptied. A null coordinate
		// is shown as an empty field.
		if (geoPosition != null) {
			final Double lat = geoPosition.getLatitude();
			// Double.toString produces the text, for example 59.3 becomes "59.3". Magnitudes below
			// 0.001 come out in scientific form, for example 0.0001 becomes "1.0E-4".
			locLatitudeTextField.setText(lat != null ? lat.toString() : "");

			final Double lon = geoPosition.getLongitude();
			locLongitudeTextField.setText(lon != null ? lon.toString() : "");
		} else {
			locLatitudeTextField.setText("");
			locLongitudeTextField.setText("");
		}
		// Programmatic setText fires no focus events, so the OK state has to be recomputed
		// explicitly after this bulk load.
		checkMandatoryFields();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(final boolean confirmed) {
		this.confirmed = confirmed;
	}

	/**
	 * Creates every widget first, then places each one in operatorPanel by an explicit
	 * gridx/gridy. The order of the add calls therefore does not decide position; only the
	 * constraints do.
	 */
	private void initComponents() {
		operatorPanel = new JPanel();
		applicantLabel = new JLabel();
		nameLabel = new JLabel();
		streetLabel = new JLabel();
		cityLabel = new JLabel();
		phoneLabel = new JLabel();
		faxLabel = new JLabel();
		eMailLabel = new JLabel();
		applicantTextField = new JTextField();
		contactTextField = new JTextField();
		streetTextField = new JTextField();
		houseNoTextField = new JTextField();
		zipTextField = new JTextField();
		cityTextField = new JTextField();
		phoneTextField = new JTextField();
		faxTextField = new JTextField();
		emailTextField = new JTextField();
		locationTagLabel = new JLabel();
		locationStreetLabel = new JLabel();
		locStreetTextField = new JTextField();
		locHouseNoTextField = new JTextField();
		locationCityLabel = new JLabel();
		locZipTextField = new JTextField();
		locCityTextField = new JTextField();
		declarationNoLabel = new JLabel();
		declarationsTextField = new JTextField();
		locDistanceLabel = new JLabel();
		locDistanceTextField = new JTextField();
		locLatitudeLabel = new JLabel();
		locLatitudeTextField = new JTextField();
		locLongitudeLabel = new JLabel();
		locLongitudeTextField = new JTextField();
		heightLabel = new JLabel();
		locHeightTextField = new JTextField();
		stationCodeLabel = new JLabel();
		stationCodeTextField = new JTextField();
		callSignLabel = new JLabel();
		callSignTextField = new JTextField();
		distanceUnitLabel = new JLabel();
		heightUnitLabel = new JLabel();
		operatorTagLabel = new JLabel();
		optionalInfoLabel = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		// PAGE_AXIS stacks the three children added at the end, operatorPanel, the optional-info
		// label and buttonPanel, top to bottom in the order they are added.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		operatorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		final GridBagLayout operatorPanelLayout = new GridBagLayout();
		// Seven columns: 0, 2, 4 and 6 hold content and 1, 3 and 5 are 5 px gaps. A gridwidth of 5
		// from column 2 therefore spans columns 2 to 6, and a gridwidth of 3 spans 2 to 4.
		operatorPanelLayout.columnWidths = new int[] { 0, 5, 0, 5, 0, 5, 0 };
		// 35 rows: even rows 0 to 34 hold content, odd rows are 5 px spacers. Call sign at row 34
		// is the last row, so adding a row means extending this array.
		operatorPanelLayout.rowHeights = new int[] { 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5,
				0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0 };
		operatorPanel.setLayout(operatorPanelLayout);

		applicantLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Applicant.text")); //$NON-NLS-1$
		// A fresh constraints object per component resets every setting to its default, so no
		// fill, width or padding carries over from the previous component.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Content rows are 0 title, 2 applicant, 4 contact, 6 street, 8 ZIP/city, 10 phone, 12
		// fax, 14 e-mail, then 16 location title through 34 call sign.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(applicantLabel, gridBagConstraints);

		nameLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Contact.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(nameLabel, gridBagConstraints);

		streetLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Street.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(streetLabel, gridBagConstraints);

		cityLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.City.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(cityLabel, gridBagConstraints);

		phoneLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Phone.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(phoneLabel, gridBagConstraints);

		faxLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Fax.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(faxLabel, gridBagConstraints);

		eMailLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Email.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(eMailLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		// Spans columns 2 to 6, so applicant and contact take the full width of the address rows
		// below them.
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(applicantTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(contactTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		// Stops at column 4 so the house number can sit in column 6 on the same row.
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// ipadx adds 240 px to the field's minimum width, which makes the street field the widest
		// in its row and sets the overall width of the grid.
		gridBagConstraints.ipadx = 240;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(streetTextField, gridBagConstraints);

		// An explicit minimum keeps this short field from shrinking to almost nothing, because
		// GridBagLayout falls back to minimum sizes when the panel is narrower than its preferred
		// size.
		houseNoTextField.setMinimumSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(houseNoTextField, gridBagConstraints);

		zipTextField.setMinimumSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 80;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(zipTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		// City starts at column 4 and spans through 6, beside the ZIP field in column 2.
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(cityTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(phoneTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(faxTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		operatorPanel.add(emailTextField, gridBagConstraints);

		// Style 1 is Font.BOLD, giving an 11 pt bold section heading; the font name is fixed
		// rather than taken from the bundle.
		locationTagLabel.setFont(new Font("Tahoma", 1, 11)); //$NON-NLS-1$
		locationTagLabel.setText(bundle.getString("UserDataEditor.Location.title")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locationTagLabel, gridBagConstraints);

		// Reuses the operator street key, so the location street row shows the same label text as
		// the operator address row.
		locationStreetLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Street.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locationStreetLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locStreetTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locHouseNoTextField, gridBagConstraints);

		locationCityLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.ZIPCity.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locationCityLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locZipTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locCityTextField, gridBagConstraints);

		declarationNoLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.DeclarationNo.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 22;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(declarationNoLabel, gridBagConstraints);

		// The declaration number has no gridwidth, so it occupies only column 2, and its minimum
		// of 40 px keeps it visible when space runs short.
		declarationsTextField.setMinimumSize(new Dimension(40, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 22;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(declarationsTextField, gridBagConstraints);

		locDistanceLabel.setHorizontalAlignment(SwingConstants.CENTER);
		locDistanceLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Distance.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 24;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locDistanceLabel, gridBagConstraints);

		locDistanceTextField.setMinimumSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 24;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locDistanceTextField, gridBagConstraints);

		locLatitudeLabel.setText(bundle.getString("UserDataEditor.Location.WGS84.Latitude.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 28;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locLatitudeLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 28;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locLatitudeTextField, gridBagConstraints);

		locLongitudeLabel.setText(bundle.getString("UserDataEditor.Location.WGS84.Longitude.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(locLongitudeLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locLongitudeTextField, gridBagConstraints);

		// Added after latitude and longitude in code but placed at row 26, between distance (24)
		// and latitude (28), because gridy alone sets the position.
		heightLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Height.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 26;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(heightLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 26;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(locHeightTextField, gridBagConstraints);

		stationCodeLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.StationCode.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 32;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(stationCodeLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 32;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(stationCodeTextField, gridBagConstraints);

		callSignLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.CallSign.text")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 34;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		operatorPanel.add(callSignLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 34;
		// Call sign at row 34 uses the last entry of rowHeights; any row below it needs that array
		// extended.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		operatorPanel.add(callSignTextField, gridBagConstraints);

		// The unit text is a fixed literal, not a bundle key, and sits in column 4 right after the
		// distance field in column 2.
		distanceUnitLabel.setText("m"); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 24;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		operatorPanel.add(distanceUnitLabel, gridBagConstraints);

		heightUnitLabel.setText("m"); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 26;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		operatorPanel.add(heightUnitLabel, gridBagConstraints);

		operatorTagLabel.setFont(new Font("Tahoma", 1, 11)); //$NON-NLS-1$
		operatorTagLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.title")); //$NON-NLS-1$
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 0 is the top of the grid, so this heading sits above the applicant row even though
		// it is added last.
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		operatorPanel.add(operatorTagLabel, gridBagConstraints);

		add(operatorPanel);

		optionalInfoLabel.setText(bundle.getString("UserDataEditor.OperatorInformation.Optional.text")); //$NON-NLS-1$
		add(optionalInfoLabel);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

		okButton.setText(bundle.getString("Button.Ok.text")); //$NON-NLS-1$
		// Equal minimum, preferred and maximum sizes fix both buttons at 100 by 23 px; otherwise
		// BoxLayout could stretch them up to their maximum size along the row.
		okButton.setMaximumSize(new Dimension(100, 23));
		okButton.setMinimumSize(new Dimension(100, 23));
		okButton.setPreferredSize(new Dimension(100, 23));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);

		cancelButton.setText(bundle.getString("Button.Cancel.text")); //$NON-NLS-1$
		cancelButton.setMaximumSize(new Dimension(100, 23));
		cancelButton.setMinimumSize(new Dimension(100, 23));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);

		add(buttonPanel);
	}

	private void okButtonActionPerformed(final ActionEvent evt) {
		// Logs to standard output on every press, whether or not validation passes.
		System.out.println("[UserDataEditor] ok pressed"); //$NON-NLS-1$
		// check for mandatory fields
		if (!checkData()) {
			return;
		}
		updateData();
		// The flag is set before the window is hidden, so any code that runs once the window
		// disappears already reads true.
		setConfirmed(true);
		parent.setVisible(false);
	}

	/**
	 * Stops at the first empty mandatory field, so one error dialog is shown no matter how many
	 * are empty. The test is emptiness only: a single space passes, and distance or height text is
	 * not checked for being a number.
	 */
	public boolean checkData() {
		for (final JTextField tf : mandatoryFields) {
			if (tf.getText() == null || tf.getText().isEmpty()) {
				ErrorWindow.show(this, bundle.getString("UserDataEditor.Error.EnterAllMandatoryFields.text")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies each field's text verbatim, optional fields included, so an emptied optional field
	 * overwrites the stored value with an empty string. Requires setData to have run first, since
	 * data is dereferenced.
	 */
	public void updateData() {
		data.setApplicant(applicantTextField.getText());
		data.setContact(contactTextField.getText());
		data.setStreetAddress(streetTextField.getText());
		data.setHouseNoAddress(houseNoTextField.getText());
		data.setZipAddress(zipTextField.getText());
		data.setCityAddress(cityTextField.getText());
		data.setPhoneNo(phoneTextField.getText());
		data.setFaxNo(faxTextField.getText());
		data.setEmail(emailTextField.getText());
		data.setLocStreet(locStreetTextField.getText());
		data.setLocHouse(locHouseNoTextField.getText());
		data.setLocZip(locZipTextField.getText());
		data.setLocCity(locCityTextField.getText());
		data.setDeclarationNo(declarationsTextField.getText());
		data.setLocDistance(locDistanceTextField.getText());
		data.setLocHeight(locHeightTextField.getText());
		data.setStationCode(stationCodeTextField.getText());
		data.setUserCallCode(callSignTextField.getText());
		if (geoPosition == null) {
			geoPosition = new GeoPosition();
		}
		// Coordinates are written only when both fields have text. If either is empty, neither is
		// written and the record keeps its previous geo position, so clearing both fields does not
		// remove stored coordinates.
		if (!locLatitudeTextField.getText().isEmpty() && !locLongitudeTextField.getText().isEmpty()) {
			geoPosition.setLatitude(locLatitudeTextField.getText());
			geoPosition.setLongitude(locLongitudeTextField.getText());
			// Attaching the position here also covers the case where setData found none and a new
			// GeoPosition was just created.
			data.setGeoPosition(geoPosition);
		}
	}

	/**
	 * The record is not touched, but the fields keep whatever was typed until the next setData
	 * reloads them.
	 */
	private void cancelButtonActionPerformed(final ActionEvent evt) {
		System.out.println("[UserDataEditor] cancel pressed"); //$NON-NLS-1$
		// hide the window without confirming the user data
		setConfirmed(false);
		parent.setVisible(false);
	}

	// check for text field not empty
	private boolean checkTextField(final JTextField tf) {
		// Same emptiness test that checkData applies inline, so whitespace-only text counts as
		// filled.
		return tf.getText() != null && !tf.getText().isEmpty();
	}

	// check if all mandatory text fields are filled, and enable the OK
	// button if so
	private void checkMandatoryFields() {
		for (final JTextField tf : mandatoryFields) {
			if (!checkTextField(tf)) {
				okButton.setEnabled(false);
				return;
			}
		}
		okButton.setEnabled(true);

	}

}
