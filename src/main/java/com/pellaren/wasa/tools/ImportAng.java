/*
 * Imports antenna pattern tables from text files into the shared antenna model list and saves it
 * as antennas_ang.xml. main loads antennas.xml into the AntennaModelList singleton, then walkDir
 * visits every file under each argument and hands it to importAngFile. That method takes maker and
 * model from the file name and reuses or creates the matching model. It then reads range, step and
 * polarisation settings, and for each [MHz] header stores the gain and parses the following
 * attenuation values into side-lobe data. Elevation tables go to the E-plane map and azimuth
 * tables to the H-plane map, mirrored to cover negative or 180..360 angles.
 */
package com.pellaren.wasa.tools;

import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.FrequencyDataList;
import com.pellaren.wasa.gui.SideLobeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * auxiliary job: create "antenna index" file from import data =
 * list of files having the following structure:
 * <code><pre>
 * line ::=  "[" string "]" "," string | string "," string "," string
 * data ::=  { line }
 * </pre></code>
 * 
 * feed in directory with input files.
 * saves file "antennas_ang.xml".
 * 
 */
public class ImportAng {

	/**
	 * Polarisation "v" selects azimuth (H-plane) and "h" selects elevation (E-plane).
	 */
	private enum AngleType
	{
		azimuth,
		elevation,
	}

	/**
	 * Shared by every import; main must load it before any file is read so that existing models
	 * are found.
	 */
	static AntennaModelList modelList = AntennaModelList.getInstance();
	
	/**
	 * Counts every file visited, including ones whose import failed; count_sld counts stored
	 * tables.
	 */
	static int count_antenna=0;
	static int count_sld=0;
	
	static class AngException extends Exception
	{
		public AngException() { super(); }
		public AngException(String s) { super(s); }
	}
	
	/**
	 * For each angle strictly between 0 and 180, adds the same attenuation at baseAngle minus that
	 * angle, e.g. base 0 maps 30 to -30 and base 360 maps 30 to 330. The loop walks a copy of the
	 * keys, so the added angles are not themselves mirrored.
	 */
	private static void mirrorSld(SideLobeData sld, double baseAngle)
	{
		ArrayList<Double> angles = new ArrayList<Double>(sld.getAngleAttenuation().keySet());
		for (Double ang: angles)
			if (ang>0 && ang<180)
				sld.setAttenuation(baseAngle-ang, sld.getAttenuation(ang));
	}
	
	private static void dumpSLD(TreeMap<Double,SideLobeData> tm)
	{
		for (Double f: tm.keySet())
		{
			System.out.println("  f=" + f);
			ImportAng.dumpSideLobeData(tm.get(f));
		}
	}
	
	private static void dumpSideLobeData(SideLobeData sld)
	{
		TreeMap<Double,Double> map = sld.getAngleAttenuation();
		for (Double a : map.keySet())
		{
			System.out.println("    angle " + a + " -> att " + map.get(a));
		}
	}
	
	private static void dumpFDL(FrequencyDataList fdl)
	{
		System.out.println("E-Plane:");
		dumpSLD( fdl.getEPlaneSLD() );
		System.out.println("H-Plane:");
		dumpSLD( fdl.getHPlaneSLD() );
	}
	
	/**
	 * Imports one .ANG file; maker and model are taken from the file name.
	 */
	private static void importAngFile(File file)
	{
		AntennaModel am = null;
		BufferedReader in = null;
		
		try
		{
			String pol = null;
			int range=0;
			int step=0;
			int angle=0;
			double freq = 0.0;
			double gain = 0.0;
			
			in = new BufferedReader(
				new InputStreamReader(
					new FileInputStream(file), "ISO-8859-1"));
			
			String line;

			// Splits at the first space only: "Maker Some Model.ANG" gives maker "Maker" and model
			// "Some Model", cut at the last dot.
			String[] items = file.getName().split(" ", 2);
			if (items.length != 2)
				throw new AngException("invalid number of elements: " + file.getName());
			if (items[1].lastIndexOf('.') < 0)
				throw new AngException("no extension: " + file.getName());
			
			String maker = items[0];
			String model = items[1].substring(0,items[1].lastIndexOf('.')); 
			
			System.out.println("Antenna '" + maker + "' '" + model + "'");
			am = AntennaModelList.getInstance().getAntennaModelByMakerModel(maker, model);
			
			boolean isNew = am==null;
			if (am==null)
			{
				am = new AntennaModel();
				am.setMakerName(maker);
				am.setModelName(model);
			}
			
			FrequencyDataList fdl = am.getFrequencyData();
			
			while ((line=in.readLine()) != null)
			{
				// Lines starting with a single quote are comments.
				if (line.startsWith("'") || line.equals(""))
					continue;

				line = line.replace("\"", "");
				
				// Limit 2 keeps any further commas in the value, which the [MHz] branch splits
				// again.
				String[] csv = line.split(",", 2);
				if (csv.length != 2)
					continue;

				String key = csv[0];
				String val = csv[1];
				
				if (key.equals("[Polarisation]"))
				{
					pol = val;
				}
				else if (key.equals("[Bereich]"))
				{
					range = Integer.parseInt(val);
				}
				else if (key.equals("[Schrittweite]"))
				{
					step = Integer.parseInt(val);
				}
				else if (key.equals("[MHz]"))
				{
					// val = Polarisation, frequency MHz, gain dBd
					csv = val.split(",");
					String f,g;
					if (csv.length == 2)
					{
						// [MHz],Frequency,Gain
						f = csv[0];
						g = csv[1];
					}
					else if (csv.length == 3)
					{
						// [MHz],Polarisation,Frequency,Gain
						pol = csv[0];
						f = csv[1];
						g = csv[2];
					}
					else throw new AngException("invalid number of elements (" + csv.length + "): " + line);

					// The polarisation may come from an earlier [Polarisation] line or from this
					// header, and it carries over to later headers.
					AngleType angleType = "v".equals(pol) ? AngleType.azimuth : 
						"h".equals(pol) ? AngleType.elevation : null;
					
					if (angleType == null)
						throw new AngException("pol " + pol + " neither v nor h: " + line);

					freq = Double.parseDouble(f);
					if (freq == 0.)
						throw new AngException("invalid frequency 0: " + line);
					
					gain = Double.parseDouble(g);
					// The gain is stored before the range and step check, so it is kept even when
					// this table is then rejected.
					fdl.setGain(freq, gain);
					
					if (range==0 || step==0)
						throw new AngException("no range or step defined yet");
					
					// here gain, range, angle range are known => can parse sld
					System.out.println("parsing " + pol + " SLD at " + freq + " MHz with gain " + gain + " (step " + step + " range " + range + ")");
					
					SideLobeData sld = new SideLobeData();
					angle = 0;
					// Values fill angles 0, step, 2*step and so on up to range, across any number
					// of lines; e.g. range 90 and step 10 need 10 values, after which angle is 100
					// and reading stops. A file that ends early leaves a partial table.
					while (angle <= range)
					{
					    line = in.readLine();
						if (line == null) break;
					    
						for (String s : line.split(","))
						{
							double attenuation = Double.parseDouble(s);
							if (angle>range)
								throw new AngException("too many elements (" + angle + ">+" + range + "): " + line);
							
							sld.setAttenuation(angle, attenuation);
							angle += step;
						}
					}

					if (angleType == AngleType.elevation)
					{
						// A table must be normalised to 0 at angle 0; otherwise it is dropped and
						// parsing continues with the next line.
						if (sld.getAttenuation(0) != 0)
						{
							System.out.println(maker + " " + model + ": bad elevation attenuation at 0: " + sld.getAttenuation(0));
							continue;
						}
						
						// Example: 0..90 becomes -90..90, since 90 is mirrored to -90 and 0 stays.
						if (range==90)
						{
							System.out.println(maker + " " + model + ": mirror elevation 0..90 to 0..-90");
							mirrorSld(sld, 0);
							am.getFrequencyData().getEPlaneSLD().put(freq, sld);
							count_sld++;
						}
						else if (range==180)
						{
							System.out.println(maker + " " + model + ": elevation range 180, cutting at 90 and mirroring");
							// Only angles 0..90 are kept before mirroring, discarding the upper
							// half.
							SideLobeData sld2 = new SideLobeData();
							for (Double a : sld.getAngleAttenuation().keySet())
							{
								if (a<=90)
									sld2.setAttenuation(a, sld.getAttenuation(a));
							}
							mirrorSld(sld2, 0);
							am.getFrequencyData().getEPlaneSLD().put(freq, sld2);
							count_sld++;
						}
						else
						{
							System.out.println(maker + " " + model + ": skipping, cannot handle elevation range " + range);
						}
					}
					else
					{
						if (sld.getAttenuation(0) != 0)
						{
							System.out.println(maker + " " + model + ": bad azimuth attenuation at 0: " + sld.getAttenuation(0));
							continue;
						}

						if (range==360)
						{
							System.out.println(maker + " " + model + ": use azimuth 0..360");
							// use sld directly, no need to unmirror
							am.getFrequencyData().getHPlaneSLD().put(freq, sld);
							count_sld++;
						}
						else if (range==180)
						{
							System.out.println(maker + " " + model + ": mirror azimuth 0..180 to 360..180");
							// Fills 180..360: 10 maps to 350, while 0 and 180 are not copied.
							mirrorSld(sld, 360);
							am.getFrequencyData().getHPlaneSLD().put(freq, sld);
							count_sld++;
						}
						else
						{
							System.out.println(maker + " " + model + ": skipping, cannot handle azimuth range " + range);
						}
					}
				}
			}
			// A new model is added only now that its table has been read, so a malformed table
			// leaves no empty model behind.
			if (isNew)
				AntennaModelList.getInstance().addAntenna(am);
			
		}
		catch (FileNotFoundException e)
		{
			System.out.println(e.getMessage());
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
		}
		catch (NumberFormatException e)
		{
			System.err.println("NumberFormatException: " + e.getMessage());
		}
		catch (AngException e) {
			System.err.println(e.getMessage());
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
				System.err.println(e.getMessage());
			}
		}
		count_antenna++;
		System.out.println();
	}

	private static void walkDir(File file)
	{
		// Recurses into directories; every plain file is treated as a table, whatever its
		// extension.
		if (file.isDirectory())
		{
			for (File f : file.listFiles())
				walkDir(f);
		}
		else
		{
			importAngFile(file);
		}
	}

	/**
	 * import .ANG files; need "antennas.xml" in work directory to load.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException
	{
		modelList.loadFile(new File("antennas.xml"));
		
		for (String arg: args)
		{
			File f = new File(arg);
			walkDir(f);
		}
		
		System.out.println("imported " + count_sld + " SLD sets for " + count_antenna + " antennas");

		// Written to a separate file, so antennas.xml itself is left unchanged.
		modelList.saveFile(new File("antennas_ang.xml"));
		
	}

}
