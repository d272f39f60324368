/*
 * Builds an antenna list file from NEC input files given as program arguments. main first reads
 * the existing list from antennas.xml, then makeAntenna loads each NEC file, groups its data by
 * maker and model in a sorted map, and writes that file's field data below NECDATA_nec. The old
 * list and the imported models are then merged by the same maker-model key, with imported entries
 * winning, and written with XMLEncoder to antennas_nec.xml.
 */
package com.pellaren.wasa.tools;

import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.NecData;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tool to create an antenna list from
 * NEC import files.
 *
 */
public class BuildNECAntenna
{
	/**
	 * Ends in a separator and is used as the parent of the NECDATA_nec output directory.
	 */
	public static final String workDir = System.getProperty("user.dir") + File.separator;

	/**
	 * Save the antenna list to file.
	 * 
	 * @param list content to save to file; no checks are performed
	 */
	@SuppressWarnings("unchecked")
	private static void saveFile(ArrayList<AntennaModel> list)
	{
		// Relative name, so it resolves against the process working directory; an existing file is
		// overwritten.
		String filename="antennas_nec.xml";
		
		try
		{
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(filename)));
			encoder.writeObject(list);
			encoder.close();
		}
		catch (FileNotFoundException e)
		{
			// If the file cannot be opened, only a message is printed and nothing is written.
			System.err.println("FileNotFoundException: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @return ArrayList of AntennaModel read from antennas.xml, or null if the file is missing
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<AntennaModel> readFile()
	{
		String filename="antennas.xml";
		
		try
		{
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(filename)));
			// The cast assumes the root object in the file is the list; the element type is not
			// checked.
			ArrayList<AntennaModel> antennas = (ArrayList<AntennaModel>) decoder.readObject();
			decoder.close();
			
			return antennas;
		}
		catch (FileNotFoundException e)
		{
			System.err.println("FileNotFoundException: " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Loads a NEC file and merges its data into the antenna keyed by maker and model.
	 */
	private static AntennaModel makeAntenna(File f, TreeMap<String, AntennaModel> list) throws FileNotFoundException, IOException, NecData.NecFileException
	{
		System.out.println(f);

		NecData nec = new NecData();
		
		nec.loadFile(f);
		double frequency = nec.getFrequency();

		String makerName = nec.getMakerName();
		String modelName = nec.getModelName();
		String typeName = nec.getTypeName();
		
		System.out.println("ANTENNA: " + makerName + " " + modelName + " " + nec.getFrequency());
		
		// Models are merged under "maker model", e.g. maker "M" and model "Y2" give "M Y2"; a null
		// name becomes the text "null" in the key.
		String key = makerName + " " + modelName;
		
		AntennaModel m = list.get(key);
		// Maker, model, type and info come only from the first file seen for a key; later files
		// with the same key just add another frequency to that model.
		if (m == null)
		{
			m  = new AntennaModel();
			
			if (makerName != null)
				m.setMakerName(makerName);
			
			if (modelName != null)
				m.setModelName(modelName);

			if (typeName != null)
			{
				m.setType(typeName);
				m.setImageType(typeName);
			}
			
			String numberElements = nec.getNumberElements();
			if (numberElements != null)
				m.setInfo(numberElements);
		}
		
		m.getFrequencyData().getNecData().put(frequency, nec);
		m.getFrequencyData().setGain(frequency, nec.getGain());
		
		File dir = new File(workDir, "NECDATA_nec");
		if (!dir.exists())
		{
			// mkdir creates only the last directory; a failure ends the whole run in main before
			// anything is saved.
			if (!dir.mkdir())
				throw new FileNotFoundException("cannot create NECDATA_nec");
		}
		
		nec.saveNECFields(dir);
		
		list.put(key, m);
		
		return m;
	}
	
	public static void main(String[] args)
	{
		TreeMap<String, AntennaModel> list = new TreeMap<String, AntennaModel>();
		
		// load antenna list
		ArrayList<AntennaModel> old = BuildNECAntenna.readFile();
		if (old != null)
			System.out.println("read antennas.xml");
		
		try
		{
			for (String fn: args)
			{
				File f = new File(fn);
				makeAntenna(f, list);
			}

			TreeMap<String, AntennaModel> unique = new TreeMap<String, AntennaModel>();
			
			if (old != null)
				for (AntennaModel am: old)
					unique.put(am.getMakerName() + " " + am.getModelName(), am);
			
			// putAll runs after the old entries, so an imported model replaces an old one with the
			// same key.
			unique.putAll(list);
			
			saveFile( new ArrayList<AntennaModel>(unique.values()));
		}
		catch (Exception exc)
		{
			// Any failure stops the remaining files and skips the save.
			exc.printStackTrace();
		}
	}
}
