/*
 * Drives the expert-mode main window: an antenna data area in the centre, filled by a
 * DataPanelController, and a right-hand column with a logo, green/red completeness labels, action
 * buttons and a page scroll bar. initComponents must have built the widgets before init creates
 * the controller over dataPanel and shows page 0. Edits flow back through changedData, which flags
 * unsaved changes and recolours the labels through updateCompleteness. The scroll bar and
 * setDataDisplayOffset keep the controller's page and the bar's value in step, and the Calculate
 * button reuses one result dialog across presses.
 */
package com.pellaren.wasa.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.WindowConstants;

public class MainFramePanelExpert extends MainFramePanel {
	/**
	 * Passed to the controller as its page size; scroll bar positions 0 to 5 are shown as pages 1
	 * to 6 in the page label.
	 */
	private final int ANTENNAS_PER_PAGE = 4;

	/**
	 * Created on the first Calculate press and kept for later presses; null until then.
	 */
	EscapeDialog calcDialog = null;

	private JPanel dataPanel;
	private JPanel controlPanel;
	private JPanel logoPanel;
	private JLabel logoLabel;
	private JPanel completionPanel;
	private JLabel cUserDataLabel;
	private JLabel cAntennasLabel;
	private JLabel cAntennaLabel;
	private JLabel cAntennaCableLabel;
	private JLabel cAntennaFreqLabel;
	private JLabel cAntennaGainLabel;
	private JLabel cAntennaModelLabel;
	private JLabel cAntennaOrientationLabel;
	private JLabel cAntennaTxLabel;
	private JPanel buttonPanel;
	private JButton antennasAllButton;
	private JButton antennasNoneButton;
	private JButton userDataButton;
	private JButton calculateButton;
	private JLabel pageLabel;
	private JScrollBar dataScrollBar;

	public MainFramePanelExpert(MainFrame parent, JPanel panel) {
		super(parent, panel);
		System.out.println("MainFramePanelExpert()");
	}

	@Override
	public void init() {
		// Needs dataPanel from initComponents, so init only works after the components have been
		// built.
		dataPanelController = new DataPanelController(this, dataPanel, ANTENNAS_PER_PAGE, false);
		// Offset 0 sets the page label; if the new controller already reports offset 0, the method
		// returns before refreshing anything.
		setDataDisplayOffset(0);

		// Packing first gives the panels real sizes; before layout completionPanel.getWidth() is
		// 0, so the width passed for the logo would be 0.
		parent.pack();
		dataPanelController.fixLabelSize();
		updateCompleteness();
		setLabelImage(logoLabel, "/com/pellaren/wasa/pics/"+bundle.getString("WelcomeFrame.logo"), completionPanel.getWidth());
	}

	@Override
	public void reset() {
		// Clearing the selection makes the next updateCompleteness hide the per-antenna detail
		// labels.
		dataPanelController.setSelectedAntenna(null);
	}

	@Override
	public void refresh() {
		dataPanelController.refreshAllAntennas();
		updateCompleteness();
	}

	@Override
	public void changedData() {
		// Every edit routed here marks the document unsaved before the labels are recoloured.
		parent.setUnsavedChanges(true);
		updateCompleteness();
	}

	/**
	 * Empty in this panel; setDataDisplayOffset still calls it after each page change.
	 */
	public void updateCopyAntennaMenuItem() {
	}

	/**
	 * Green for true, red for false; the labels are opaque, so this background is what shows the
	 * state.
	 */
	private Color getCompletenessColor(boolean b) {
		return b ? Color.GREEN : Color.RED;
	}

	/**
	 * Recolours the user-data label, summarises all antennas in one label, then refreshes the
	 * detail labels for the selected antenna. Called from init, refresh, changedData and after a
	 * confirmed user-data edit.
	 */
	public void updateCompleteness() {
		WasaData data = parent.getData();

		cUserDataLabel.setBackground( getCompletenessColor( data.getUserData().isComplete() ) );
		
		int antennas = 0;
		int antennas_complete = 0;
		ArrayList<Integer> incomplete_antennas = new ArrayList<Integer>();

		// Index slots whose antenna is null are skipped, so they count neither as antennas nor as
		// incomplete ones.
		for (Integer ai : data.getAntennaList().getIndizes()) {
			Antenna a = data.getAntennaList().getAntenna(ai);
			if (a == null) {
				continue;	// skip empty entries
			}

			antennas++;
			if (a.isComplete()) {
				antennas_complete++;
			} else {
				incomplete_antennas.add(ai);
			}
		}
		
		// Also taken when there are no antennas: the text then shows 0 and the label is red,
		// because green needs at least one antenna.
		if (antennas == antennas_complete) {
			cAntennasLabel.setText( String.format(bundle.getString("MainFrame.Complete.Antennas.complete.text"), antennas ) );
			cAntennasLabel.setBackground( getCompletenessColor( antennas > 0 ) );		
		} else {
			// Lists the letters of incomplete antennas, each followed by a space, e.g. "C F ".
			StringBuilder s = new StringBuilder();
			for (int ai : incomplete_antennas) {
				s.append(DataPanelController.getAntennaIndexChar(ai)).append(" ");
			}
			// Arguments are the incomplete count, the total and the letter list; with 5 antennas
			// of which 2 are incomplete this passes 2, 5 and two letters.
			cAntennasLabel.setText( String.format(bundle.getString("MainFrame.Complete.Antennas.incomplete.text"), antennas - antennas_complete, antennas, s ) );
			cAntennasLabel.setBackground( getCompletenessColor( false ) );
		}
		
		// A null selection hides the detail labels.
		updateAntennaCompleteness( dataPanelController.getSelectedAntenna() );
	}

	/**
	 * With no selection, clears the heading and hides the six field labels. Otherwise each field
	 * label is green only when that field is set, and for cable, orientation and transmitter only
	 * when that part also reports isComplete. A selected index whose antenna is null turns the
	 * heading and every field label red.
	 */
	private void updateAntennaCompleteness(Integer ai) {
		if (ai == null) {
			cAntennaLabel.setText(null);

			cAntennaModelLabel.setVisible(false);
			cAntennaFreqLabel.setVisible(false);
			cAntennaGainLabel.setVisible(false);
			cAntennaCableLabel.setVisible(false);
			cAntennaOrientationLabel.setVisible(false);
			cAntennaTxLabel.setVisible(false);
		} else {
			cAntennaLabel.setText( bundle.getString("Antenna")+" "+DataPanelController.getAntennaIndexChar(ai) );
			Antenna a = parent.getData().getAntennaList().getAntenna(ai);
			boolean complete = (a != null && a.isComplete());
			cAntennaLabel.setBackground(getCompletenessColor( complete ));

			cAntennaModelLabel.setVisible(true);
			cAntennaModelLabel.setBackground(getCompletenessColor( a!=null && a.getModel() != null ) );
			cAntennaFreqLabel.setVisible(true);
			cAntennaFreqLabel.setBackground(getCompletenessColor( a!=null && a.getFrequency() != null ));
			cAntennaGainLabel.setVisible(true);
			cAntennaGainLabel.setBackground(getCompletenessColor( a!=null && a.getGain() != null ));
			cAntennaCableLabel.setVisible(true);
			cAntennaCableLabel.setBackground(getCompletenessColor( a!=null && a.getCable() != null && a.getCable().isComplete()) );
			cAntennaOrientationLabel.setVisible(true);
			cAntennaOrientationLabel.setBackground(getCompletenessColor( a!=null && a.getOrientation() != null && a.getOrientation().isComplete()) );
			cAntennaTxLabel.setVisible(true);
			cAntennaTxLabel.setBackground(getCompletenessColor( a!=null && a.getTransmitter() != null && a.getTransmitter().isComplete()) );
		}
	}

	/**
	 * Changes the model first, then redraws every antenna display so it shows the new state, then
	 * changedData flags unsaved work.
	 */
	private void antennasAllButtonActionPerformed(ActionEvent evt) {
		System.out.println("activating all antennas");
		parent.getData().getAntennaList().activateAll();
		dataPanelController.refreshAllAntennas();
		changedData();
	}

	/**
	 * Same sequence as the activate-all action, using deactivateAll.
	 */
	private void antennasNoneButtonActionPerformed(ActionEvent evt) {
		System.out.println("deactivating all antennas");
		parent.getData().getAntennaList().deactivateAll();
		dataPanelController.refreshAllAntennas();
		changedData();
	}

	/**
	 * Opens a dialog with a UserDataEditor on the current user data. ude.isConfirmed() is read
	 * right after setVisible returns, so this relies on setVisible blocking until the dialog
	 * closes.
	 */
	private void userDataButtonActionPerformed(ActionEvent evt) {
		EscapeDialog dialog = new EscapeDialog(getFrame(), true);
		UserDataEditor ude = new UserDataEditor(dialog, true);

		dialog.add(ude);
		// Placed 50 pixels right of and below the main window's corner.
		dialog.setLocation(parent.getLocation().x+50,parent.getLocation().y+50);
		dialog.setTitle(bundle.getString("UserDataEditor.Title.text"));
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setResizable(false);
		dialog.pack();

		WasaData data = parent.getData();
		// Filled before the dialog is shown, so the editor starts from the stored values.
		ude.setData(data.getUserData());

		dialog.setVisible(true);

		// Only a confirmed edit is written back, recoloured and flagged unsaved; on cancel this
		// method only logs.
		if (ude.isConfirmed()) {
			System.out.println(getClass().getSimpleName()+": UserDataEditor confirmed, station code: "+ude.getData().getStationCode() );
			data.setUserData(ude.getData());
			updateCompleteness();
			parent.setUnsavedChanges(true);
		} else {
			System.out.println(getClass().getSimpleName()+": UserDataEditor cancelled");
		}
	}

	/**
	 * Joins the letters of the active antennas with commas, e.g. "C,F", for the title and the
	 * result dialog, then shows the shared result dialog.
	 */
	private void calculateButtonActionPerformed(ActionEvent evt) {
		WasaData.AntennaList al = parent.getData().getAntennaList();
		String antennas = al.getIndizes().stream().filter(i -> al.getAntenna(i).isActive()).map(i -> DataPanelController.getAntennaIndexChar(i)).collect(Collectors.joining(","));
		String title = String.format(bundle.getString("ResultDialog.title"), antennas);
		ResultDialog resultDialog = parent.getGlue().getResultDialog();
		// Set on every press, so a reused dialog sees the current set of active antennas.
		resultDialog.setAntennas(antennas);		
		// The first press builds the dialog around the ResultDialog, initialises it once and fixes
		// its packed size as the minimum size; later presses only retitle it, so the same dialog
		// and its contents are reused.
		if (calcDialog == null) {
			calcDialog = new EscapeDialog(getFrame(), title, false);
			calcDialog.setLocation(parent.getLocation());
			resultDialog.init(calcDialog, true);
			calcDialog.add(resultDialog);
			calcDialog.pack();
			calcDialog.setMinimumSize(calcDialog.getSize());
		} else {
			calcDialog.setTitle(title);
		}
			
		// When no average height is available (null), the result dialog keeps whatever height it
		// already had.
		Double h = parent.getData().getAntennaList().getAverageAntennaHeight();
		System.out.println("average antenna height: "+h);
		if(h!=null) { resultDialog.setHeight(h); }
		
		calcDialog.setVisible(true);		
	}

	/**
	 * Shows the page of antennas at the given offset in the data panel displays.
	 */
	@Override
	public void setDataDisplayOffset(int dataDisplayOffset) {
		// Runs before the early return, so the label follows every call; the total is fixed at 6.
		// Offset 2 shows page 3/6.
		pageLabel.setText(bundle.getString("MainFrame.Page.text")+" "+(dataDisplayOffset+1)+"/"+6);

		// Ends the loop this method starts: setValue below fires the scroll bar listener, which
		// calls back here with the same offset and stops at this check, because the controller was
		// updated first.
		if (dataDisplayOffset == dataPanelController.getDataDisplayOffset()) {
			return;
		}

		System.out.println("setDataScrollBar to "+dataDisplayOffset);

		dataPanelController.setDataDisplayOffset(dataDisplayOffset);
		dataScrollBar.setValue( dataDisplayOffset );
		// After the offset changes, the new page's antennas are redrawn and the selection
		// highlight is applied again.
		dataPanelController.refreshAllAntennas();
		dataPanelController.updateAntennaSelection();
		updateCopyAntennaMenuItem();
	}

	@Override
	protected void initComponents() {
        // Builds dataPanel in the centre for the controller and, on the right, a control column
        // with the logo on top, the completeness labels in the middle, and the buttons and page
        // bar at the bottom.
        dataPanel = new JPanel();
        dataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        controlPanel = new JPanel();
        controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        controlPanel.setLayout(new BorderLayout());

        logoPanel = new JPanel();
        logoLabel = new JLabel();
        logoPanel.add(logoLabel);
        
        controlPanel.add(logoPanel, BorderLayout.PAGE_START);
        
        completionPanel = new JPanel();
        completionPanel.setLayout(new BoxLayout(completionPanel, BoxLayout.PAGE_AXIS));
        // Glue above and below the labels centres them vertically in the column.
        completionPanel.add(Box.createGlue());
        
		cUserDataLabel = new JLabel(bundle.getString("MainFrame.Complete.UserData.text"));
		// JLabels are transparent by default; opacity is needed for the completeness colours to
		// paint.
		cUserDataLabel.setOpaque(true);
		completionPanel.add(cUserDataLabel);

        // Placeholder text, replaced by updateCompleteness.
        cAntennasLabel = new JLabel("x Antennas complete");
        cAntennasLabel.setOpaque(true);
        completionPanel.add(cAntennasLabel);

        cAntennaLabel = new JLabel("Antenna x");
        cAntennaLabel.setOpaque(true);
        completionPanel.add(cAntennaLabel);

        cAntennaModelLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Model.text"));
        cAntennaModelLabel.setOpaque(true);
        completionPanel.add(cAntennaModelLabel);

        cAntennaFreqLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Freq.text"));
        cAntennaFreqLabel.setOpaque(true);
        completionPanel.add(cAntennaFreqLabel);

        cAntennaGainLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Gain.text"));
        cAntennaGainLabel.setOpaque(true);
        completionPanel.add(cAntennaGainLabel);
       
        cAntennaCableLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Cable.text"));
        cAntennaCableLabel.setOpaque(true);
        completionPanel.add(cAntennaCableLabel);

        cAntennaOrientationLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Orientation.text"));
        cAntennaOrientationLabel.setOpaque(true);
        completionPanel.add(cAntennaOrientationLabel);

        cAntennaTxLabel = new JLabel(bundle.getString("MainFrame.Complete.Antenna.Tx.text"));
        cAntennaTxLabel.setOpaque(true);
        completionPanel.add(cAntennaTxLabel);

        completionPanel.add(Box.createGlue());
        
        controlPanel.add(completionPanel, BorderLayout.CENTER);
        
        
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));

        JButton btSelectAll = new JButton();
        btSelectAll.setText(bundle.getString("MainFrame.Button.SelectAll.text"));
        btSelectAll.addActionListener(e -> antennasAllButtonActionPerformed(e));
        buttonPanel.add(btSelectAll);
        
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JButton btDeselectAll = new JButton();
        btDeselectAll.setText(bundle.getString("MainFrame.Button.DeselectAll.text"));
        btDeselectAll.addActionListener(e -> antennasNoneButtonActionPerformed(e));
        buttonPanel.add(btDeselectAll);
        
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        userDataButton = new JButton();
        userDataButton.setText(bundle.getString("MainFrame.Button.UserData.text"));
        userDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                userDataButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(userDataButton);

        buttonPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        
        calculateButton = new JButton();
        calculateButton.setText(bundle.getString("MainFrame.Button.Calculate.text"));
        calculateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                calculateButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(calculateButton);
        
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        
        pageLabel = new JLabel();
        pageLabel.setText("Pages");
        buttonPanel.add(pageLabel);
        
		// After setVisibleAmount(0) the extent is 0, so values run from 0 to 5: six positions,
		// matching the 6 in the page label.
		dataScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 5);	// arguments: orientation, value, extent, min, max
		dataScrollBar.setVisibleAmount( 0 );
		Dimension dim = dataScrollBar.getPreferredSize();
		// The scaled height is truncated back to int, so a preferred height of 17 becomes 25.
		dim.height *= 1.5;
		dataScrollBar.setPreferredSize(dim);
		dataScrollBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent evt) {	// user scrolled
				// Drag events arrive with valueIsAdjusting set; only the value on release switches
				// the page, so pages are not redrawn for every intermediate position.
				if (evt.getValueIsAdjusting()) {
					return;	// ignore mouse drag scrolling
				}
				setDataDisplayOffset(evt.getValue());
			}
		});
		buttonPanel.add(dataScrollBar);	
        
		controlPanel.add(buttonPanel, BorderLayout.PAGE_END);
        
        // panel is the container handed to the constructor.
        panel.setLayout(new BorderLayout());

        panel.add(dataPanel, BorderLayout.CENTER);
        panel.add(controlPanel, BorderLayout.LINE_END);
	}
}
