package com.pellaren.wasa.gui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 *
 * This class handles the storage of NEC far fields and near fields data
 */
public class NecData
{
	/** Parameters of the MoM calculation (e.g. frequency, power). */
	private Double frequency;
	private Double power;
	private Double efficiency;

	/** Maximum gain found in the far field table. */
	private Float gain;

	/** Model name, optional prefix, etc. */
	private String necName;

	/** Maker, model, type, number of Antenna elements. */
	private String makerName = null;
	private String modelName = null;
	private String typeName = null;
	private String numberElements = null;

	/** true if a finite ground definition was found. */
	private Boolean groundFlag;

	public String getNecName()
	{
		return necName;
	}

	public void setNecName(String necName)
	{
		this.necName = necName;
	}

	public String getMakerName()
	{
		return makerName;
	}

	public String getModelName()
	{
		return modelName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getNumberElements()
	{
		return numberElements;
	}

	public Boolean getGroundFlag()
	{
		return groundFlag;
	}

	public void setGroundFlag(Boolean groundFlag)
	{
		this.groundFlag = groundFlag;
	}

	public double getGain()
	{
		// The gain is zero until a far field table has been parsed.
		if (gain == null)
			return 0.0;
		return gain;
	}

	public Double getEfficiency()
	{
		return efficiency;
	}

	public void setEfficiency(Double efficiency)
	{
		this.efficiency = efficiency;
	}

	public Double getFrequency()
	{
		return frequency;
	}

	public void setFrequency(Double frequency)
	{
		this.frequency = frequency;
	}

	public Double getPower()
	{
		return power;
	}

	public void setPower(Double power)
	{
		this.power = power;
	}

	public NECFarField obtainFarField()
	{
		return farField;
	}

	public void setFarField(NECFarField farField)
	{
		this.farField = farField;
	}

	public NECNearField obtainNearFieldE(int i)
	{
		return nearFieldE[i];
	}

	public NECNearField[] obtainNearFieldE()
	{
		return nearFieldE;
	}

	public void setNearFieldE(int i, NECNearField nearFieldE)
	{
		this.nearFieldE[i] = nearFieldE;
	}

	public NECNearField obtainNearFieldH(int i)
	{
		return nearFieldH[i];
	}

	public NECNearField[] obtainNearFieldH()
	{
		return nearFieldH;
	}

	public void setNearFieldH(int i, NECNearField nearFieldH)
	{
		this.nearFieldH[i] = nearFieldH;
	}

	public final NECNearField obtainExtraNearFieldE()
	{
		return extraNearFieldE;
	}
	public final NECNearField obtainExtraNearFieldH()
	{
		return extraNearFieldH;
	}

	/** Number of near fields (Old format has one). */
	private final int NUMNEARFIELDS = 9;

	/** Whether the fields have already been loaded. */
	private boolean fieldsLoaded = false;

	/** NEC far field data. */
	private NECFarField farField = null;

	/** NEC E near field data. */
	private NECNearField nearFieldE[] = null;

	/** NEC H near field data. */
	private NECNearField nearFieldH[] = null;

	/** Our new extra E near field data. */
	private NECNearField extraNearFieldE = null;

	/** Our new extra H near field data. */
	private NECNearField extraNearFieldH = null;

	/** Digest of binary NEC fields (32 hex digits). */
	private String fieldDigest = null;

	/** Get digest of NEC fields, if known, null otherwise. */
	public String getFieldDigest()
	{
		return fieldDigest;
	}

	/** Constructor. */
	public NecData()
	{
		// Both arrays always have NUMNEARFIELDS slots: the base near field plus NF1 .. NF8. Unused
		// slots stay null.
		nearFieldE = new NECNearField[NUMNEARFIELDS];
		nearFieldH = new NECNearField[NUMNEARFIELDS];
	}

	/**
	 * Set digest of NEC fields.
	 *
	 * @param fieldDigest 32-digit MD5 digest as hex string.
	 */
	public void setFieldDigest(String fieldDigest)
	{
		this.fieldDigest = fieldDigest;
	}

	/**
	 * Save NEC fields in a binary file. The filename is composed of the NEC
	 * name and the MD5 fingerprint.
	 *
	 * @param path directory the file is written to.
	 */
	public void saveNECFields(File path) throws IOException
	{
		/*
		 * We fill in a MD5 hash from the data plus the necName to compute the
		 * filename the data will be stored in. The hash is also saved in
		 * fieldDigest.
		 */
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException exc) {
			throw new RuntimeException("MD5 not supported");
		}

		/** Stream that discards its output; only the digest is kept. */
		OutputStream nullStream = new OutputStream() {
			public void write(int b) throws IOException {};
        };
		ObjectOutputStream out = null;

		/*
		 * The file stores the field data in the following order as serialized
		 * objects:
		 * 1. necName
		 * 2. frequency
		 * 3. power
		 * 4. farField
		 * 5. number of near fields
		 * 6. nearFieldE[i], nearFieldH[i] for each near field
		 * 7. extraNearFieldE
		 * 8. extraNearFieldH
		 *
		 * We then compute a MD5 hash from these data, plus the necName, to
		 * compute the filename the data will be stored in.
		 */

		/*
		 * First, count the number of valid near fields.
		 */
        int numNearFields = 0;
        // Only complete E/H pairs are counted. The loader reads exactly this many pairs into slots
        // 0 .. n-1, which works because loadFile fills the slots contiguously from 0.
        for (int i = 0; i < NUMNEARFIELDS; i++)
        {
        	if (nearFieldE[i] != null && nearFieldH[i] != null) numNearFields++;
        }

		// The object stream is written twice with the same sequence: once here only to compute the
		// MD5 digest that names the file, and once below into the file itself. Both sequences must
		// stay identical, because loadNECFields hashes the decompressed object bytes it reads and
		// compares the result with fieldDigest.
		DigestOutputStream digestStream =
			new DigestOutputStream(nullStream, md5);
        try {
    		out = new ObjectOutputStream(digestStream);

    		/*
    		 * PARAMETERS
    		 */
    		if (necName != null)
    			out.writeObject(necName);

    		if (frequency != null)
    			out.writeObject(frequency);

    		if (power != null)
    			out.writeObject(power);

    		/*
    		 * DATA
    		 */
    		if (farField != null)
    			out.writeObject(farField);

    		/*
    		 * Number of near fields; the old format does not have it.
    		 */
    		out.writeObject(numNearFields);

    		// NUMNEARFIELDS maybe larger than the number of near fields
    		for (int i = 0; i < NUMNEARFIELDS; i++)
        	{
        		if (nearFieldE[i] != null)
            		out.writeObject(nearFieldE[i]);
        		if (nearFieldH[i] != null)
            		out.writeObject(nearFieldH[i]);
        	}

    		if (extraNearFieldE != null)
        		out.writeObject(extraNearFieldE);
    		if (extraNearFieldH != null)
        		out.writeObject(extraNearFieldH);
        }
        finally
        {
        	if (out != null)
        		out.close();
        	digestStream.close();
        	nullStream.close();
        }

        /*
         * MD5 digest finished. Construct BigInteger digest value if needed.
         */
        byte[] h = md5.digest();
        BigInteger big = new BigInteger(1, h);
        // MD5 yields 16 bytes, so the format becomes "%032X", upper-case hex zero-padded to 32
        // digits. BigInteger(1, h) reads the bytes as unsigned, and a digest starting with a zero
        // byte still gives 32 digits.
        fieldDigest = String.format("%0" + (h.length << 1) + "X", big);

        /*
         * Now we know the file name.
         */
        File file = new File(path, getFileName());
		FileOutputStream outFile = null;
		BufferedOutputStream outBuffer = null;
		GZIPOutputStream outZip = null;
        try {
			outFile = new FileOutputStream(file);
			outBuffer = new BufferedOutputStream(outFile);
			outZip = new GZIPOutputStream(outBuffer);
			out = new ObjectOutputStream(outZip);

			/*
    		 * PARAMETERS
    		 */
    		if (necName != null)
    			out.writeObject(necName);

    		if (frequency != null)
    			out.writeObject(frequency);

    		if (power != null)
    			out.writeObject(power);

    		/*
    		 * DATA
    		 */
    		if (farField != null)
    			out.writeObject(farField);

    		/*
    		 * Number of near fields; the old format does not have it.
    		 */
    		out.writeObject(numNearFields);

    		// NUMNEARFIELDS maybe larger than the number of near fields
    		for (int i = 0; i < NUMNEARFIELDS; i++)
        	{
        		if (nearFieldE[i] != null)
            		out.writeObject(nearFieldE[i]);
        		if (nearFieldH[i] != null)
            		out.writeObject(nearFieldH[i]);
        	}

    		if (extraNearFieldE != null)
        		out.writeObject(extraNearFieldE);
    		if (extraNearFieldH != null)
        		out.writeObject(extraNearFieldH);

    		outBuffer.flush();
        }
        finally
        {
        	if (out != null)
        		out.close();
        	if (outZip != null)
        		outZip.close();
           	if (outBuffer != null)
           		outBuffer.close();
           	if (outFile != null)
    		{
    			outFile.close();
    		}
    	}

        System.out.println("saved binary NEC fields " + fieldDigest);
		System.out.println("saved " + numNearFields + " near fields");
   }

	/** Check whether the NEC fields can be loaded. */
	public boolean checkNecFile()
	{
		try {
			// This call performs the actual load, so on success the fields are in memory.
			loadNECFields();
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/** Determine the name of the file fields should be stored in. */
	public String getFileName()
	{
		// Every character other than a letter, digit, '_', '+' or '-' becomes '_', so "ant 2.1"
		// gives "ant_2_1_<digest>.field". necName must not be null.
		String prefix = necName.replaceAll("[^a-zA-Z0-9_+-]", "_");

		return prefix + "_" + fieldDigest + ".field";
	}

	/**
	 * Load NEC fields from binary file.
	 *
	 * @throws IOException no good file found at location.
	 */
	public void loadNECFields() throws IOException
	{
		/*
		 * Try
		 *   UserData/...
		 * first, then
		 *   NECDATA/...
		 */
		File dir = new File(WasaApp.workDir, "UserData");
		// UserData is tried first, and NECDATA only if that fails.
		try {
			loadNECFields(dir);
		} catch (IOException exc) {
			//   NECDATA/...
			dir = new File(WasaApp.workDir, "NECDATA");
			loadNECFields(dir);
		}
	}

	/**
	 * Load NEC fields from binary file.
	 *
	 * @throws IOException no good file found at "path".
	 */
	public void loadNECFields(File path) throws IOException
	{
		/*
		 * Fields are loaded only once.
		 */
		if (fieldsLoaded) {
			// loadFile sets this flag too, so fields parsed from NEC output are never replaced by
			// a binary file.
			return;
		}

		/*
		 * We fill in a MD5 hash from the data plus the necName to verify
		 * whether the file content is correct.
		 */
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException exc) {
			throw new RuntimeException("MD5 not supported");
		}

		/*
		 * Construct an input stream to read the file.
		 */

		/** Input file. */
		File file = new File(path, getFileName());
		System.out.println("loading NEC file " + file.getPath());
		FileInputStream inFile = null;
		BufferedInputStream inBuffer = null;
		GZIPInputStream inZip = null;
		DigestInputStream digestStream = null;
		ObjectInputStream in = null;
        try {
			inFile = new FileInputStream(file);
			inBuffer = new BufferedInputStream(inFile);
			inZip = new GZIPInputStream(inBuffer);

			/*
			 * Object stream to read the typed content.
			 */
			digestStream = new DigestInputStream(inZip, md5);
			in = new ObjectInputStream(digestStream);

			/*
			 * PARAMETERS
			 */
    		String name = null;
			try {
				name = (String)in.readObject();
				// Frequency and power are read only to advance the stream and feed the digest. The
				// stored values do not replace this object's fields.
				in.readObject(); // Frequency
				in.readObject(); // Power
			} catch (ClassCastException exc) {
	    			throw new StreamCorruptedException("wrong data type");
			}
			if (name != null) {
				if (!name.equals(necName)) {
					throw new StreamCorruptedException("wrong NEC name");
				}
			}

			/*
			 * DATA
			 */
			try {
				farField = (NECFarField)in.readObject();

				// Old files put the E near field right after the far field, while new files put
				// the pair count there. For example, an Integer 3 means three E/H pairs follow.
				Object nearOrInt = in.readObject();
				if (nearOrInt.getClass().equals(Integer.class))
				{
					System.out.println("read new near field format");
					// It's new.

					int num = (int)nearOrInt;
					for (int i = 0; i < num; i++) {
						NECNearField e = (NECNearField)in.readObject();
						NECNearField h = (NECNearField)in.readObject();
						// These identifiers must match the strings that readFile passes to
						// readNearFieldData, so a swapped pair fails here.
						if (e == null || !e.getFieldIdentifier().equals("electric near field")) {
							throw new StreamCorruptedException("wrong field type");
						}
						if (h == null || !h.getFieldIdentifier().equals("magnetic near field")) {
							throw new StreamCorruptedException("wrong field type");
						}
						nearFieldE[i] = e;
						nearFieldH[i] = h;
					}

					// Can be extra near fields.
					try
					{
						// The extra pair is optional. Reaching the end of the stream here means
						// the file has none; anything else must be the extra E field followed by
						// the extra H field.
						NECNearField e = (NECNearField)in.readObject();
						NECNearField h = (NECNearField)in.readObject();
						if (e == null || !e.getFieldIdentifier().equals("extra electric near field")) {
							throw new StreamCorruptedException("wrong field type");
						}
						if (h == null || !h.getFieldIdentifier().equals("extra magnetic near field")) {
							throw new StreamCorruptedException("wrong field type");
						}
						extraNearFieldE = e;
						extraNearFieldH = h;
					}
					catch (EOFException ex)
					{
						// Ignore this, as we hit the end of the file.
					}
				}
				else
				{
					System.out.println("read old near field format");
					// It's old, assume so. No extra near fields.

					NECNearField e = (NECNearField)nearOrInt;
					NECNearField h = (NECNearField)in.readObject();
					if (e == null || !e.getFieldIdentifier().equals("electric near field")) {
						throw new StreamCorruptedException("wrong field type");
					}
					if (h == null || !h.getFieldIdentifier().equals("magnetic near field")) {
						throw new StreamCorruptedException("wrong field type");
					}
					nearFieldE[0] = e;
					nearFieldH[0] = h;
				}

			} catch (ClassCastException exc) {
					throw new StreamCorruptedException("wrong data type");
			}
		} catch (ClassNotFoundException exc) {
			throw new InvalidClassException("unsupported type in stream");
		} catch (EOFException exc) {
			throw new EOFException("unexpected end of file");
		} finally {
			if (in != null)
				in.close();
			if (digestStream != null)
				digestStream.close();
	       	if (inZip != null)
	       		inZip.close();
	       	if (inBuffer != null)
	       		inBuffer.close();
	       	if (inFile != null)
			{
				inFile.close();
			}
		}

		/*
		 * MD5 digest finished. Construct BigInteger digest value if needed.
		 */
		byte[] h = md5.digest();
		BigInteger big = new BigInteger(1, h);
		String fileDigest = String.format("%0" + (h.length << 1) + "X", big);
		// fieldDigest must already hold the expected digest. It names the file through getFileName
		// and is compared here with the digest of the object bytes actually read.
		if (!fieldDigest.equals(fileDigest))
		{
			throw new StreamCorruptedException("wrong digest");
		}

		System.out.println("loaded binary NEC fields " + fieldDigest);

		/*
		 * Finally, we are done.
		 */
		fieldsLoaded = true;
	}

	/**
	 * Thrown when a file isn't recognized as a valid NEC file.
	 */
	public class NecFileException extends Exception
	{
		private static final long serialVersionUID = 1L;

	    public NecFileException()
		{
			super();
		}

		public NecFileException(String s)
		{
			super(s);
		}
	}

	/**
	 * Load NEC field data from file. Save the model name in necName.
	 *
	 * @throws FileNotFoundException - no NEC file exists for the given filename
	 *       IOException        - there was an I/O problem with the file
	 *       NecFileException   - the file isn't recognized as a valid
	 *                            NEC file
	 */
	public void loadFile(File basename) throws
		FileNotFoundException, IOException, NecFileException
	{
		/*
		 * These names may be user-supplied.
		 */
		Pattern fileNameFFPattern = Pattern.compile("(.*)_FF\\.out$");
		Pattern fileNameEFPattern = Pattern.compile("(.*)_NF_E\\.out$");
		Pattern fileNameHFPattern = Pattern.compile("(.*)_NF_H\\.out$");
		Pattern fileNameNECPattern = Pattern.compile("(.*)\\.nec$");

		Matcher fileNameFFMatch = fileNameFFPattern.matcher(basename.toString());
		Matcher fileNameEFMatch = fileNameEFPattern.matcher(basename.toString());
		Matcher fileNameHFMatch = fileNameHFPattern.matcher(basename.toString());
		Matcher fileNameNECMatch = fileNameNECPattern.matcher(basename.toString());

		/*
		 * We first strip one of the possible extensions if there was one.
		 * Then, we add the field suffixes to every name.
		 */
		String model;
		// The suffix patterns are tried in this order, and any of the four file kinds identifies
		// the model. For example, "dir/ant_mb90_FF.out" gives the model "dir/ant_mb90", from which
		// all field file names are built.
		if (fileNameFFMatch.matches()) {
			model = fileNameFFMatch.group(1);
		} else if (fileNameEFMatch.matches()) {
			model = fileNameEFMatch.group(1);
		} else if (fileNameHFMatch.matches()) {
			model = fileNameHFMatch.group(1);
		} else if (fileNameNECMatch.matches()) {
			model = fileNameNECMatch.group(1);
		} else {
			throw new NecFileException("invalid file name");
		}

		File fileNameFF = new File(model + "_FF.out");
		File fileNameEF = new File(model + "_NF_E.out");
		File fileNameHF = new File(model + "_NF_H.out");

		// necName is the model name without its directory, e.g. "ant_mb90".
		necName = new File(model).getName();

		/*
		 * A model name may end in _mbNNN for main beam azimuth angle NNN.
		 */
		Pattern mbdirPattern = Pattern.compile(".*_mb([0-9]+)$", Pattern.CASE_INSENSITIVE);
		Matcher mbdirMatcher = mbdirPattern.matcher(necName);
		int mbAzimuth = 0;
		if (mbdirMatcher.matches()) {
			String az = mbdirMatcher.group(1);
			try {
				mbAzimuth = Integer.parseInt(az);
			} catch (NumberFormatException exc) {
				throw new NecFileException("invalid azimuth angle in file name");
			}
			// Only these four angles are accepted, matching the four rotations handled in
			// readNearFieldData. The suffix match ignores case, so "_MB180" is accepted.
			switch (mbAzimuth) {
			case 0:
			case 90:
			case 180:
			case 270:
				break;
			default:
				throw new NecFileException("invalid azimuth angle in file name");
			}
		}

		System.out.println("model name = "+ necName);
		System.out.println("far field filename    = " + fileNameFF);
		System.out.println("E near field filename = " + fileNameEF);
		System.out.println("H near field filename = " + fileNameHF);

		readFile(0, fileNameFF, mbAzimuth);
		readFile(0, fileNameEF, mbAzimuth);
		readFile(0, fileNameHF, mbAzimuth);

		/*
 		 * Scheme NF, NF1, NF2, ...
 		 * Record the exact number of near fields found.
 		 */
		int numNearFields = 1;
		for (int i = 1; i < NUMNEARFIELDS; i++)
		{
	    	fileNameEF = new File(model + "_NF" + i + "_E.out");
	    	fileNameHF = new File(model + "_NF" + i + "_H.out");
	    	if (fileNameEF.exists() && fileNameHF.exists())
	    	{
	        	readFile(i, fileNameEF, mbAzimuth);
	        	readFile(i, fileNameHF, mbAzimuth);
	        	numNearFields++;
	    	}
	    	else
	    	{
	    		break;
	    	}
		}

		fileNameEF = new File(model + "_X_E.out");
		fileNameHF = new File(model + "_X_H.out");
		if (fileNameEF.exists() && fileNameHF.exists())
		{
	    	readFile(-1, fileNameEF, mbAzimuth);
	    	readFile(-1, fileNameHF, mbAzimuth);
			System.out.print("read NEC extra near field");
		}

		// Frequency, power and efficiency may come from any of the files read, but at least one
		// file must supply each.
		if (frequency == null)
			throw new NecFileException("no frequency");
		if (power == null)
			throw new NecFileException("no power");
		if (efficiency == null)
			throw new NecFileException("no efficiency");
		if (farField == null)
			throw new NecFileException("no far field");
        // Each complete pair cancels one counted pair, and a nonzero remainder means a file lacked
        // its near field section. For example, if the base E file has no NEAR ELECTRIC FIELDS
        // section, nearFieldE[0] stays null and 1 remains.
        for (int i = 0; i < NUMNEARFIELDS; i++)
        {
        	if (nearFieldE[i] != null && nearFieldH[i] != null) numNearFields--;
        }
        if (numNearFields != 0)
			throw new NecFileException("no or incomplete near field");

		// Marking the fields as loaded keeps loadNECFields from overwriting them.
		fieldsLoaded = true;
	}

	/**
	 * Parse a NEC output file.
	 *
	 * @param inear - near field index, negative for the extra near field
	 * @param filename - the name of the file
	 */
	private void readFile(int inear, File filename, int mbAzimuth) throws
		IOException, NecFileException
	{
		Pattern freqPattern =
			Pattern.compile("^\\s*FREQUENCY\\s*[=:]\\s*(\\S+) MHZ", Pattern.CASE_INSENSITIVE);
		Pattern powPattern =
			Pattern.compile("^\\s*INPUT POWER\\s*=\\s*(\\S+) WATTS", Pattern.CASE_INSENSITIVE);
		Pattern effPattern =
			Pattern.compile("^\\s*EFFICIENCY\\s*=\\s*(\\S+) PERCENT", Pattern.CASE_INSENSITIVE);
		Pattern groundPattern =
			Pattern.compile("^\\s*FINITE GROUND\\..*");

		Matcher m;

		Double f = null;
		Double p = null;
		Double e = null;
		Boolean ground = null;
		BufferedReader in = new BufferedReader(new FileReader(filename));
		try {
			String line;
			while ((line = in.readLine()) != null )
			{
				/*
				 * The last value found in the file is used.
				 */
				if ((m = freqPattern.matcher(line)).matches())
				{
					String s = m.group(1);
					f = Double.parseDouble(s);
					System.out.println("matched FREQUENCY: " + s + " -> " + f);
					continue;
				}

				if ((m = powPattern.matcher(line)).matches())
				{
					String s = m.group(1);
					p = Double.parseDouble(s);
					System.out.println("matched INPUT POWER: " + s + " -> " + p);
					continue;
				}

				if ((m = effPattern.matcher(line)).matches())
				{
					String s = m.group(1);
					e = Double.parseDouble(s);
					System.out.println("matched EFFICIENCY: " + s + " -> " + e);
					continue;
				}

				/*
				 * Finite ground definition.
				 */
				if ((m = groundPattern.matcher(line)).matches())
				{
					System.out.println("matched GROUND");
					ground = true;
					continue;
				}

				/*
				 * Here are the comments.
				 */
				if (line.contains("COMMENTS"))
				{
					// readCommentBlock consumes lines from the same reader, so scanning resumes
					// after the first comment line.
					readCommentBlock(in);
					continue;
				}

				/*
				 * Here are the far field patterns.
				 */
				if (line.contains("RADIATION PATTERNS"))
				{
					System.out.println("matched RADIATION PATTERNS -> reading far field data");
					// farField persists between readFile calls, so only one radiation pattern
					// section is accepted across all files of a model.
					if (farField != null) throw new
						NecFileException("duplicate radiation pattern definition");

					farField = readFarFieldData(in, mbAzimuth);
					continue;
				}

				/*
				 * Here are the electric near fields.
				 */
				if (line.contains("NEAR ELECTRIC FIELDS"))
				{
					System.out.println("matched NEAR ELECTRIC FIELDS -> reading near field electric field data " + inear);
					// A negative index stores into the extra near field; otherwise inear selects
					// slot 0 .. 8.
					if (inear < 0)
					{
						if (extraNearFieldE != null) throw new
							NecFileException("duplicate extra electric near field definition");

						extraNearFieldE = readNearFieldData("extra electric near field", in, mbAzimuth);
					}
					else
					{
						if (nearFieldE[inear] != null) throw new
							NecFileException("duplicate electric near field definition");

						nearFieldE[inear] = readNearFieldData("electric near field", in, mbAzimuth);
					}
					continue;
				}

				/*
				 * Here are the magnetic near fields.
				 */
				if (line.contains("NEAR MAGNETIC FIELDS"))
				{
					System.out.println("matched NEAR MAGNETIC FIELDS -> reading near field magnetic field data " + inear);
					if (inear < 0)
					{
						if (extraNearFieldH != null) throw new
							NecFileException("duplicate extra magnetic near field definition");

						extraNearFieldH = readNearFieldData("extra magnetic near field", in, mbAzimuth);
					}
					else
					{
						if (nearFieldH[inear] != null) throw new
							NecFileException("duplicate magnetic near field definition");

						nearFieldH[inear] = readNearFieldData("magnetic near field", in, mbAzimuth);
					}
					continue;
				}
			}
		} catch (NumberFormatException exc) {
			throw new NecFileException("illegal number format");
		} finally {
			in.close();
		}

		/*
		 * Postprocessing: Fold all frequency, power, efficiency and ground
		 * definitions.
		 */
		if (f != null) {
			if (frequency == null) {
				frequency = f;
			} else {
				// Within one file the last value wins. Across files, values must agree within 1 %
				// of the value already kept: 100 MHz then 100.5 MHz passes, while 102 MHz fails.
				if (Math.abs(f - frequency)/frequency > 0.01)
					throw new NecFileException("non-matching frequency values");
			}
		}
		if (p != null) {
			if (power == null) {
				power = p;
			} else {
				if (Math.abs(p - power)/power > 0.01)
					throw new NecFileException("non-matching power values");
			}
		}
		if (e != null) {
			if (efficiency == null) {
				efficiency = e;
			} else {
				if (Math.abs(e - efficiency)/efficiency > 0.01)
					throw new NecFileException("non-matching efficiency values");
			}
		}
		if (ground != null) {
			// ground is only ever set to true, so a file without a finite ground line leaves
			// groundFlag unchanged.
			if (groundFlag == null) {
				groundFlag = ground;
			} else {
				if (!ground.equals(groundFlag))
					throw new NecFileException("non-matching ground definition");
			}
		}

		System.out.println("finished parsing " + filename);
	}

	private void readCommentBlock(BufferedReader in)
			throws IOException
	{
		String line;
		/*
		 * Skip empty lines and lines starting with '#'.
		 */
		while ((line = in.readLine().trim()).isEmpty() || line.startsWith("#"))
			;
		/*
		 * If it starts with "WASA:" we strip that prefix.
		 */
		Pattern wasaPattern = Pattern.compile("^WASA:\\s*(.*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = wasaPattern.matcher(line);
		if (matcher.matches())
		{
			line = matcher.group(1);
		}
		System.out.println("first comment line = " + line);
		// The line is split at commas with surrounding spaces dropped: "M1, X2, panel, 4" gives
		// maker M1, model X2, type panel and elements 4. Missing trailing fields keep their
		// previous values.
		String fields[] = line.split("\\s*,\\s*");
		if (fields.length > 0) makerName = fields[0];
		if (fields.length > 1) modelName = fields[1];
		if (fields.length > 2) typeName = fields[2];
		if (fields.length > 3) numberElements = fields[3];
		System.out.println("makerName = " + makerName);
		System.out.println("modelName = " + modelName);
		System.out.println("typeName = " + typeName);
		System.out.println("numberElements = " + numberElements);

		if (makerName == null) makerName = "NEC";
		// Without a second field, the model name falls back to necName.
		if (modelName == null) modelName = necName;
	}

	/**
	 * Read an NEC far field table in an input stream.
	 *
	 * @param in - the input stream of the NEC file
	 * @return far field array from file, and flag whether only the upper
	 *         half of the field is present.
	 */
	private NECFarField readFarFieldData(BufferedReader in, int mbAzimuth)
			throws IOException, NecFileException
	{
		System.out.println("read NEC FAR FIELD data");
		System.out.println("far field assume main beam azimuth at " + mbAzimuth + " deg");

		float theta = 0f, phi = 0f;

		/*
		 * A TreeMap class with a Spherical key is used to store intermediate
		 * values.
		 */
		TreeMap<Spherical, Float> necC = new TreeMap<Spherical, Float>();

		String line;
		int count = 0;

		/*
		 * Find the section header.
		 */
		do
		{
			line = in.readLine();
			if (line == null)
				throw new NecFileException("No far field section header found");
		}
		while (line.isEmpty());

		// The header must contain ANGLES, E(THETA) and E(PHI) in that order, in any letter case.
		// The two lines after it are skipped, so data rows start on the third line.
		if (!Pattern.matches("(?i).*? ANGLES .*? E\\(THETA\\) .*? E\\(PHI\\) .*", line))
			throw new NecFileException("Far field section header must contain ANGLES, E(THETA) and E(PHI)");

		in.readLine();
		in.readLine();

		/*
		 * Fields are separated by runs of whitespace.
		 */
		Pattern whiteSpacePattern = Pattern.compile("\\s{1,10}+");
		while ((line = in.readLine()) != null && !line.isEmpty())
		{
			// A leading whitespace run yields an empty fields[0], so the columns count from 1:
			// theta 1, phi 2 and gain 5. Each separator match takes at most ten whitespace
			// characters. Where a direction has no field, nec2c leaves SENSE blank, so the
			// E(THETA) and E(PHI) magnitudes are counted from the end: fourth and second last.
			String[] fields = whiteSpacePattern.split(line);
			try
			{
				theta = Float.parseFloat(fields[1]);
				phi = Float.parseFloat(fields[2]);
			}
			catch(NumberFormatException exc)
			{
				throw new NecFileException("bad number format (angles)");
			}

			// (-theta, phi) is the same direction as (theta, phi + 180), so (-30, 10) becomes (30,
			// 190).
			if (theta < 0f) { // Move by 180 deg.
				theta = Math.abs(theta);
				phi += 180f;
			}
			// Subtracting the main beam azimuth turns the beam to phi 0: with mbAzimuth 90, phi 90
			// becomes 0. Values shifted below 0 are wrapped round to 360 - x by Spherical.
			phi -= mbAzimuth;
			count++;

			float eTheta, ePhi;

			try
			{
				eTheta = Float.parseFloat(fields[fields.length - 4]);
				ePhi = Float.parseFloat(fields[fields.length - 2]);
			}
			catch(NumberFormatException exc)
			{
				throw new NecFileException("bad number format (field)");
			}
			// Duplicate angles overwrite each other, so necC.size() can be smaller than count. The
			// stored value is the combined magnitude, e.g. 3 and 4 give 5.
			necC.put(new Spherical(theta, phi), (float)Math.hypot(eTheta, ePhi));

			float g;
			try
			{
				g = Float.parseFloat(fields[5]);
			}
			catch(NumberFormatException exc)
			{
				 throw new NecFileException("bad number format (gain)");
			}
			// gain keeps the largest value over all rows. It starts as null, so the first row
			// always sets it.
			if (gain == null || gain < g) {
				gain = g;
			}
		}

		System.out.println("parsed " + count + " lines, resulting in " + necC.size() + " entries");

		/*
		 * Count the phi values belonging to the first theta value.
		 */
		// Pick the first theta value.
		Spherical first = necC.firstKey();
		float firstTheta = first.getTheta();
		int countPhi = 0;
	    for (Spherical key : necC.keySet()) {
	    	// Stop at the first differing theta.
	    	float t = key.getTheta();
	    	if (t == firstTheta)
	    	{
	    		countPhi++;
	    	}
	    	else
	    	{
	    		break;
	    	}
	    }

	    String badFarField = "bad far field data in NEC file";

	    // Check whether the number of phi steps makes sense.
	    if (countPhi == 0)
	    {
			throw new NecFileException(badFarField);
	    }
	    else if (necC.size() % countPhi != 0)
		{
			throw new NecFileException(badFarField);
		}

	    // OK, compute the number of theta steps.
    	int countTheta = necC.size() / countPhi;

    	// At least two theta and phi values
    	if (countPhi < 2 || countTheta < 2)
		{
			throw new NecFileException(badFarField);
		}
    	float[][] farField = new float[countTheta][countPhi];

    	// Step sizes for theta and phi.
	    float dtheta = 0.f;
	    float dphi = 0.f;

	    /*
	     * (i,j) = (theta, phi)
	     * theta: 0 .. 180
	     * phi:   0 .. 360(-
	     */
	    int thetaIndex = 0;
	    int phiIndex = 0;

	    // Now run through the far field data and copy values.
		for (Map.Entry<Spherical, Float> entry : necC.entrySet())
		{
			theta = entry.getKey().getTheta();
			phi = entry.getKey().getPhi();
			float v = entry.getValue();

			/*
			 * Now we have four cases:
			 */
			if (thetaIndex == 0 && phiIndex == 0)
			{
				// The grid must start exactly at theta 0, phi 0, so the steps can be taken
				// directly from the next theta row and the next phi column.
				if (!(theta == 0 && phi == 0))
		    		throw new NecFileException(badFarField + " (zero)");
			}
			else if (thetaIndex == 1 && phiIndex == 0)
			{
				dtheta = theta;
			}
			else if (thetaIndex == 0 && phiIndex == 1)
			{
				dphi = phi;
			}
			else
			{
				// Every other point must lie on index × step within 1e-5 degrees.
				if (Math.abs(theta - thetaIndex * dtheta) > 1.e-5) {
		    		throw new NecFileException(badFarField + " (dTheta)");
		    	}
		    	if (Math.abs(phi - phiIndex * dphi) > 1.e-5) {
		    		throw new NecFileException(badFarField + " (dPhi)");
		    	}
			}

			/*
			 * Fill next value to position [thetaIndex][phiIndex]
			 */
		    farField[thetaIndex][phiIndex] = v;

		    /*
		     * Increment loop counters. Or not.
		     */
		    if (++phiIndex == countPhi)
		    {
		    	thetaIndex++;
		    	phiIndex = 0;
		    }
		}

		/*
		 * Check some more values for consistency.
		 */
		if (dtheta <= 0.f || dphi <= 0.f)
		{
			throw new NecFileException(badFarField);
		}
	    // Steps above 15 degrees are refused as too coarse.
	    if (dtheta > 15.f || dphi > 15.f)
		{
			throw new NecFileException(badFarField + " (coarse resolution)");
		}
	    boolean halfSphere = false;
	    // theta and phi still hold the last grid entry here. The maximum theta must be 180 for a
	    // full sphere or 90 for the upper half, and phi must stop one step short of 360, e.g. at
	    // 355 with a 5 degree step.
	    if (Math.abs(theta - 180.f) > 1.e-5)
	    {
	    	if (Math.abs(theta - 90.f) <= 1.e-5) {
	    		halfSphere = true;
	    		System.out.println("data contains only upper half of field");
	    	} else {
	    		throw new NecFileException(badFarField + " (maxTheta)");
	    	}
	    }
	    if (Math.abs(phi + dphi - 360.f) > 1.e-5)
	    {
			throw new NecFileException(badFarField + " (maxPhi)");
	    }

    	System.out.println("NEC far field OK");
		return new NECFarField(farField, halfSphere);
	}

	/**
	 * Read an NEC near field data in an input stream.
	 *
	 * @param fieldIdentifier - identifier stored in the near field structure
	 * @param in              - the input stream of the NEC file
	 * @return near field structure
	 */
	private NECNearField readNearFieldData(String fieldIdentifier,
			BufferedReader in, int mbAzimuth) throws IOException, NecFileException
	{
		System.out.println("read NEC NEAR FIELD data");
		System.out.println("near field assume main beam azimuth at " + mbAzimuth + " deg");

		float x, y, z;

		/*
		 * Use a TreeMap<SpaceCoordinate, float> to store intermediate values.
		 */
		TreeMap<SpaceCoordinate, Float> necF = new TreeMap<SpaceCoordinate, Float>();

		String line;
		int count = 0;

		/*
		 * Parse NEC field data and store in necF.
		 */
		do
		{
			line = in.readLine();
			if (line == null)
				throw new NecFileException("No near field section header found");
		}
		while (line.isEmpty());

		// The header must contain LOCATION, and the two lines after it are skipped.
		if (!line.contains("LOCATION"))
			throw new NecFileException("Near field section header must contain LOCATION");

		in.readLine();
		in.readLine();

		Pattern whiteSpacePattern = Pattern.compile("\\s+");

		/*
		 * Skip lines with "STEP SIZE LIMITED" messages.
		 */
		Pattern stepSizeLimitedPattern = Pattern.compile(".*STEP SIZE LIMITED.*", Pattern.CASE_INSENSITIVE);

		while ((line = in.readLine()) != null && !line.isEmpty()) {

			// Rows with STEP SIZE LIMITED are skipped and not counted.
			if (stepSizeLimitedPattern.matcher(line).matches()) continue;

			String[] fields = whiteSpacePattern.split(line);
			count++;

			float xVal, yVal, zVal;

			try {
				// Columns: x, y and z are at 1..3, and the three component values at 4, 6 and 8.
				// fields[0] is empty because of leading whitespace.
				x = Float.parseFloat(fields[1]);
				y = Float.parseFloat(fields[2]);
				z = Float.parseFloat(fields[3]);

				xVal = Float.parseFloat(fields[4]);
				yVal = Float.parseFloat(fields[6]);
				zVal = Float.parseFloat(fields[8]);
			}
			catch(NumberFormatException exc){
					throw new NecFileException("bad number format (field)");
				}

			// This is the magnitude of the three components; 1, 2, 2 gives 3.
			float val = (float)Math.sqrt(xVal * xVal + yVal * yVal + zVal * zVal);

			/*
			 * Rotate the coordinates by the main beam azimuth.
			 */
			float sw;

			// This rotates (x, y) by -mbAzimuth, the same turn as subtracting mbAzimuth from phi
			// in the far field: with 90, (0, 1) becomes (1, 0). loadFile rejects all other
			// azimuths.
			switch (mbAzimuth) {
			case 90:
				sw = x; x = y; y = -sw;
				break;
			case 180:
				x = -x; y = -y;
				break;
			case 270:
				sw = x; x = -y; y = sw;
				break;
			case 0:
				break;
			}

			necF.put(new SpaceCoordinate(x, y, z), val);
		}

		System.out.println("parsed " + count + " lines, resulting in " + necF.size() + " entries");

		// Parse keys, count the y and z values at the first x.
		SpaceCoordinate first = necF.firstKey();
		float firstX = first.getX();
		float firstY = first.getY();
		float firstZ = first.getZ();
		int countZ = 0;
		int countY = 0;
	    for (SpaceCoordinate key : necF.keySet())
		{
			x = key.getX();
			y = key.getY();
			z = key.getZ();
			if (x != firstX) break;
			if (y == firstY) countZ++;
			if (z == firstZ) countY++;
	    }

	    String badNearField = "bad near field data in NEC file";

	    if (countY == 0 || countZ == 0)
	    {
			throw new NecFileException(badNearField);
	    }
	    else if (necF.size() % (countY * countZ) != 0)
		{
			throw new NecFileException(badNearField);
		}

	    // OK, compute the number of x steps.
    	int countX = necF.size() / (countY * countZ);

    	// At least two x, y and z values.
    	if (countX < 2 || countY < 2 || countZ < 2)
		{
			throw new NecFileException(badNearField);
		}
    	float[][][] nearField = new float[countX][countY][countZ];

    	// Step sizes and bounds for x, y, z.
	    float dx = 0.f;
	    float dy = 0.f;
	    float dz = 0.f;
	    float xmin = 0.f;
	    float ymin = 0.f;
	    float zmin = 0.f;
	    float xmax = 0.f;
	    float ymax = 0.f;
	    float zmax = 0.f;

	    /*
	     * (i,j,k) to point to x, y, and z
	     */
	    int i = 0; // x index
	    int j = 0; // y index
	    int k = 0; // z index

	    // Now run through the near field data and copy values.
		 for (Map.Entry<SpaceCoordinate, Float> entry : necF.entrySet())
		 {
			x = entry.getKey().getX();
			y = entry.getKey().getY();
			z = entry.getKey().getZ();
			float v = entry.getValue();

			/*
			 * Now we have five cases:
			 */
			if (i == 0 && j == 0 && k == 0)
			{
		    	xmin = x;
		    	ymin = y;
		    	zmin = z;
			}
			else if (i == 1 && j == 0 && k == 0)
			{
				dx = x - xmin;
			}
			else if (i == 0 && j == 1 && k == 0)
			{
				dy = y - ymin;
			}
			else if (i == 0 && j == 0 && k == 1)
			{
				dz = z - zmin;
			}
			else
			{
				// Step checks are relative, at 0.1 % of the step, and apply only once that step is
				// known.
				if (dx > 0f) {
					if (Math.abs(x - xmin - i * dx) > 1.e-3 * dx) {
						throw new NecFileException(badNearField + " (dx)");
					}
				}
				if (dy > 0f) {
					if (Math.abs(y - ymin - j * dy) > 1.e-3 * dy) {
						throw new NecFileException(badNearField + " (dy)");
					}
				}
				if (dz > 0f) {
					if (Math.abs(z - zmin - k * dz) > 1.e-3 * dz) {
						throw new NecFileException(badNearField + " (dz)");
					}
				}
			}

			/*
			 * Fill next value to position [i][j][k]
			 */
			nearField[i][j][k] = v;

		    /*
		     * Increment loop counters. Or not.
		     */
			if (i == countX - 1 && j == countY - 1 && k == countZ - 1) {
		    	// The last grid cell gives the maximum coordinates.
		    	xmax = x;
		    	ymax = y;
		    	zmax = z;
		    }

		    if (++k == countZ)
		    {
		    	if (++j == countY)
		    	{
		    		i++;
		    		j = 0;
		    	}
		    	k = 0;
		    }
		 }
		 /*
		  * Check some more values for consistency.
		  */
		if (xmin >= 0f || xmax <= 0.f || ymin >= 0.f || ymax <= 0.f || zmin >= 0.f || zmax <= 0.f)
	    {
	    	throw new NecFileException(badNearField);
	    }

		System.out.println("size = " + countX + " " + countY + " " + countZ);
		if (dx <= 0f || dy <= 0f || dz <= 0f)
		{
			throw new NecFileException(badNearField);
		}

	    System.out.println("xmin = " + xmin + "  xmax = " + xmax);
		System.out.println("ymin = " + ymin + "  ymax = " + ymax);
		System.out.println("zmin = " + zmin + "  zmax = " + zmax);

		System.out.println("NEC near field OK");
		return new NECNearField(fieldIdentifier,
				nearField, xmin, xmax, ymin, ymax, zmin, zmax);
	}

}
