/*
 * Loads a user data file chosen in a file dialog and, while any antenna in it still lacks a model,
 * asks for antenna model files, loads them into the shared AntennaModelList and reopens the user
 * file. Every dialog goes through selectFileDialog, which remembers the last directory in a static
 * field shared by all instances. Cancelling any dialog ends readFile with an IOException.
 */
package com.pellaren.wasa.bna.io;

import com.pellaren.wasa.bna.Main;
import com.pellaren.wasa.bna.gui.GUI;
import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.WasaApp;
import com.pellaren.wasa.gui.WasaData;
import com.pellaren.wasa.gui.WasaFile;
import com.pellaren.wasa.gui.WasaFileFilter;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class WasaFileReader {

	private final Main control;
	public final static String defaultFileExtension = "xml";
	public static File currentDirectory;
	public static WasaApp wA;
	public static AntennaModelList aML;

	public WasaFileReader(Main control) {
		this.control = control;
	}

	/**
	 * Throws IOException when a dialog is cancelled.
	 */
	public WasaData readFile() throws IOException {
		GUI frame = control.getGui();
		String fileName = selectFileDialog(frame, "select user file");
		if (fileName == null) {
			throw new IOException("No file selected");
		}
		System.out.println("open file " + fileName);
		WasaFile wasaFile = new WasaFile();
		WasaData wasaData = wasaFile.open(fileName);

		// ask for antenna model files until every antenna has a known model
		boolean allAntennaModelsKnown = false;
		// Each pass scans the antennas up to the first one without a model, handles one model
		// file, then breaks to rescan from the start; a model file that fails to load only prints
		// a message, so the same antenna brings up another dialog.
		while (!allAntennaModelsKnown) {
			allAntennaModelsKnown = true;
			for (Antenna antenna : wasaData.getAntennaList().getAntennaList()) {
				if (antenna.getModel() == null) {
					allAntennaModelsKnown = false;
					String antennaModelFileName = selectFileDialog(frame, "select missing antenna file");
					if (antennaModelFileName == null) {
						throw new IOException("No antenna file selected");
					}
					try {
						AntennaModelList.getInstance().loadFile(new File(antennaModelFileName));
						// Reopening rebuilds the data so the next scan checks the antennas again
						// after the model list has grown.
						wasaData = wasaFile.open(fileName);
					} catch (IOException e) {
						System.out.println("File not found: " + antennaModelFileName);
					}
					break;
				}
			}
		}
		// A missing call code is replaced with UNKNOWN, so data returned here always has a call
		// code.
		if (wasaData.getUserData().getUserCallCode() == null) {
			wasaData.getUserData().setUserCallCode("UNKNOWN");
		}
		return wasaData;
	}

	public static String selectFileDialog(JFrame frame, String dialogTitle) {
		JFileChooser fc = new JFileChooser(currentDirectory);
		fc.setDialogTitle(dialogTitle);
		fc.addChoosableFileFilter(new WasaFileFilter(
				"WattWächter Dateien",
				defaultFileExtension));
		int rc = fc.showOpenDialog(frame);
		// Stored even on cancel, so the next dialog opens in the directory the user last browsed.
		currentDirectory = fc.getCurrentDirectory();
		if (rc == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile().getAbsolutePath();
		} else {
			System.out.println("file open cancelled");
			return null;
		}
	}
}
