package com.pellaren.wasa.bna;

import com.pellaren.wasa.bna.gui.GUI;
import com.pellaren.wasa.bna.io.WasaFileReader;
import com.pellaren.wasa.bna.mapping.Mapper;
import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.core.Vector3D;
import com.pellaren.wasa.gui.EscapeDialog;
import com.pellaren.wasa.gui.ResultDialog;
import com.pellaren.wasa.gui.UserData;
import com.pellaren.wasa.gui.WasaData;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The main class.
 */
public class Main {

	// TODO constant for maximun resolution of mapping: 10

	private GUI gui;

	private WasaFileReader fileReader;

	private BnaGUIGlue glue;

	private Mapper positionMapper;

	// List of all user names in precomputed order + windowframe
	private List<String> userCallSignList;
	// List of all users parsed from imported files.
	private Map<String, WasaData> userList;

	// holds all antennas that are in the actual computation/view-calculation
	// process.
	private ArrayList<Object> computationList = new ArrayList<Object>();

	private ArrayList<Antenna> antennaList;

	/**
	 * Creates a new Graphic-User-Interface
	 */
	public Main() {

		this.userCallSignList = new ArrayList<String>();
		this.userList = new HashMap<String, WasaData>();
		this.fileReader = new WasaFileReader(this);
		// The glue's first init() runs here, before GUI.showGUI; calculateFields calls init()
		// again later.
		this.glue = new BnaGUIGlue(this);
		this.positionMapper = new Mapper();

		GUI.showGUI(this);
	}

	/**
	 * Calls the {@link WasaFileReader} to import a file
	 */
	public void readFile() {

		try {

			WasaData wasaData = this.fileReader.readFile();

			String userCallSign = wasaData.getUserData().getUserCallCode();

			// order by user callname (alphabetically ascending)
			int index = determineListPosition(this.userCallSignList,
					userCallSign);

			// A duplicate call sign keeps its one list entry, while the map entry below is
			// replaced by the newest data.
			if (!this.userList.containsKey(userCallSign)) {
				this.userCallSignList.add(index, userCallSign);
			}

			this.userList.put(userCallSign, wasaData);

			this.positionMapper.addUserData(wasaData.getUserData());

		} catch (IOException e) {
			// On a read error nothing is added and the GUI list is left unchanged.
			System.out.println(e.getMessage());
			return;
		}// try-catch

		// TODO optimization
		this.gui.setUserList(this.userCallSignList.toArray());
	}// method readFile

	/**
	 * Lists the antenna configurations of all selected users.
	 * 
	 * @param selection
	 */
	public void selectedUsersChanged(Object[] selection) {

		ArrayList<String> configurations = new ArrayList<String>();

		for (Object o : selection) {
			// Every selected entry must be a call sign present in userList.
			WasaData wasaData = this.userList.get(o);

			Iterator<com.pellaren.wasa.gui.Antenna> antennas = wasaData.getAntennaList()
					.getAntennaList().iterator();

			// Entries have the form "callSign:modelName"; createAntennaListForGUIGlue splits on
			// ':' and reads parts 0 and 1, so neither part may contain a colon.
			while (antennas.hasNext()) {
				// user callsig + antenanna model name
				configurations.add(o + ":" + antennas.next().getModel().getName());
			}// while
		}// for

		// TODO optimization
		this.gui.setConfigurationList(configurations.toArray());

	}// method selectedUsersChanged

	/**
	 * Add all given configurations to the list of configurations considered
	 * for the computations
	 * 
	 * @param list
	 */
	public void addConfigurationToComputationList(Object[] list) {

		for (Object o : list) {

			// No duplicate check: adding the same configuration twice converts its antennas twice.
			this.computationList.add(o);
		}

		// TODO optimization
		this.gui.setComputationList(this.computationList.toArray());

	}// addConfigurationToComputationList

	/**
	 * Remove all selected (by the given indirection list) elements from the
	 * list of configurations considered for the computations
	 * 
	 * @param indirectionList
	 */
	public void removeConfigurationFromComputationList(int[] indirectionList) {
		// remove from last to first element
		for (int i = indirectionList.length - 1; i >= 0; i--) {

			// remove(int) removes by position. Indices must be ascending; going from the end keeps
			// the indices not yet processed valid.
			this.computationList.remove(indirectionList[i]);
		}

		// TODO optimization
		this.gui.setComputationList(this.computationList.toArray());
	}// removeConfigurationFromComputationList

	public void createAntennaListForGUIGlue() {

		// Rebuilt from scratch on every call.
		this.antennaList = new ArrayList<Antenna>();

		int antennaCounter = 0;

		Antenna cA;

		// take the combined listed of users and antennas from the computation
		// list
		for (Object configuration : this.computationList.toArray()) {
			// get user callsig
			String callSign = ((String) configuration).split(":")[0];
			String antennaName = ((String) configuration).split(":")[1];

			WasaData wasaData = this.userList.get(callSign);

			for (com.pellaren.wasa.gui.Antenna antenna : wasaData
					.getAntennaList().getAntennaList()) {

				// only antennas that are listed in the computation list
				// have to be temporarily converted to com.pellaren.wasa.core
				// antennas.
				if (antenna.getModel().getName().equals(antennaName)) {

					cA = glue.changeAntennaClass(antennaCounter, antenna);
					addGlobalPositionToLocalPosition(cA, wasaData.getUserData());

					this.antennaList.add(cA);
					antennaCounter++;
				}
			}// for antenna

			// antennaList accumulates across configurations, so this throws only while no
			// configuration so far has produced an antenna.
			if (antennaList.isEmpty()) {

				throw new Error("No antenna for call"
						+ wasaData.getUserData().getUserCallCode()
						+ "found.\n There must be an error.");
			}
		}// for computation

	}// method createAntennaListForGUIGlue

	/**
	 * Shows a new window with the field diagram.
	 */
	public void calculateFields() {

		// Must run before init(), because building the scenario reads the antenna list.
		this.createAntennaListForGUIGlue();

		this.getGlue().init();
		// Fetched after init() because init() replaces the result dialog. It is shown in the
		// glue's dialog, which carries its menu bar and which File > Close hides.
		ResultDialog resultDialog = this.getGlue().getResultDialog();
		EscapeDialog calcDialog = this.getGlue().dialog;
		calcDialog.setTitle("field diagram");

		calcDialog.add(resultDialog);
		calcDialog.pack();
		calcDialog.setLocationRelativeTo(null);
		calcDialog.setVisible(true);
	}

	public BnaGUIGlue getGlue() {
		return this.glue;
	}

	/**
	 * Calculates a global position out of a local position (which is based on
	 * the local position in relative to the user given) as it is loaded into
	 * the antenna class.
	 * 
	 * @param cA
	 * @param userData
	 */
	private void addGlobalPositionToLocalPosition(Antenna cA, UserData userData) {
		// TODO determine best resolution
		Point2D.Double pU = positionMapper.getRelativePositionInMeter(userData, 10);

		// The position vector is changed in place. Only x and y get the user's offset in meters,
		// and z is kept. Example: local (5, 3) plus offset (120, -40) gives (125, -37).
		Vector3D pA = cA.getPosition();

		pA.x += pU.x;
		pA.y += pU.y;

		cA.setPosition(pA);
	}// method addGlobalPositionToLocalPosition

	public WasaFileReader getFileReader() {

		return fileReader;
	}

	public void setFileReader(WasaFileReader fileReader) {

		this.fileReader = fileReader;
	}

	/**
	 * @return the gui
	 */
	public GUI getGui() {
		return gui;
	}

	/**
	 * @param gui
	 *            the gui to set
	 */
	public void setGui(GUI gui) {
		this.gui = gui;
	}

	public ArrayList<Antenna> getAntennasForComputation() {
		return this.antennaList;
	}

	/**
	 * Determines the position at which the given call sign has to be inserted
	 * to keep the list ordered (case-insensitive).
	 * 
	 * @param list
	 * @param userCall
	 * @return the insert position
	 */
	public static int determineListPosition(List<String> list, String userCall) {

		// Empty list: insert at 0.
		if (list.size() < 1) {
			return 0;
		}

		// the call sign belongs behind the last element
		if ((list.get(list.size() - 1)).compareToIgnoreCase(userCall) < 0) {
			return list.size();
		}

		// Search over the sorted list. The step halves each pass but is at least 1, and position
		// stays clamped to [0, size-1]. An equal element returns its index, so the new entry goes
		// in front of it.
		int leftover = list.size();

		int position = list.size() / 2, validPos = -1;

		// validPos < 0 only forces the first pass.
		while (leftover > 0 || validPos < 0) {

			validPos = position;

			leftover = leftover / 2; // integer division

			if (list.get(position).compareToIgnoreCase(userCall) > 0) {

				System.out.println(list.get(position) + "(" + position + ")>"
						+ userCall);

				position -= Math.max(leftover, 1);
				position = Math.max(position, 0);
			} else if (list.get(position).compareToIgnoreCase(userCall) < 0) {

				System.out.println(list.get(position) + "(" + position + ")<"
						+ userCall);
				
				position += Math.max(leftover, 1);
				position = Math.min(position, list.size() - 1);
			} else {
				return position;
			}
		}
		
		// The search ends next to the insert position; step onto the first element that is not
		// smaller. Example: inserting "F" into [A, C, E, G, I, K] ends at 2 and returns 3.
		while (position > 0 && list.get(position - 1).compareToIgnoreCase(userCall) > 0) {
			position--;
		}
		while (list.get(position).compareToIgnoreCase(userCall) < 0) {
			position++;
		}
		return position;
	}// method determineListPosition

	public static void main(String[] args) {

		new Main();

	}// method main
}// Class Main
