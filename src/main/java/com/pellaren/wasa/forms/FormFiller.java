package com.pellaren.wasa.forms;

import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.UserData;

import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDAcroForm;
import de.intarsys.pdf.pd.PDAcroFormField;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.tools.locator.ClassResourceLocator;
import de.intarsys.tools.locator.FileLocator;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

/**
 * Subclasses load a PDF form template, fill its fields, save it and close it. createPDF() reads
 * userData and antennas.
 */
public abstract class FormFiller
{
	private PDDocument doc;
	protected String targetDirectory;

	protected PDDocument basicOpen(String pathname) throws IOException, COSLoadException {
		FileLocator locator = new FileLocator(pathname);
		return PDDocument.createFromLocator(locator);
	}
	
	protected PDDocument basicOpenCRL(String pathname) throws IOException, COSLoadException{
		ClassResourceLocator locator = new ClassResourceLocator(getClass(), pathname);
		return PDDocument.createFromLocator(locator);
	}
	protected void basicSave(PDDocument doc, String outputFileName) throws IOException {
		//Save the modified document.
		FileLocator locator = new FileLocator(outputFileName);
		doc.save(locator, null);
	}
	
	/**
	 * Does nothing when no document was loaded, so it can run in a finally block after a failed
	 * open.
	 */
	public void close() throws IOException {
		if (getDoc() != null) {
			getDoc().close();
		}
	}
	
	/**
	 * @return the Document
	 */
	public PDDocument getDoc() {
		return doc;
	}
	
	/**
	 * An IOException while loading is logged and passed on, as is a COSLoadException.
	 */
	public void open(String pathname)  throws IOException, COSLoadException
	{
		System.out.println("FormFiller open " + pathname);
		try {
			// The path is resolved as a class resource relative to getClass(). A leading "/" makes
			// it absolute on the classpath.
			setDoc(basicOpenCRL(pathname));
			// set document's description fields
			final String version = "V 2.01 (11.09.2018)";
			getDoc().setAuthor("Wattwaechter " + version);
			getDoc().setCreator("Wattwaechter " + version);
			getDoc().setProducer("BNetzA Wattwaechter");
		} catch (IOException e) {	
			System.err.println("Cold not open the form template " + pathname);
			throw e;
		}
		System.out.println("FormFiller opened " + pathname);
	}

	/**
	 * Write errors are logged and passed on to the caller.
	 */
	public void save(String outputFileName) throws IOException{
		try {
			basicSave(getDoc(), outputFileName);
		} catch (IOException e) {	
			System.err.println("Couldn't write the file " + outputFileName);
			throw e;
		}
	}

	/**
	 * @param doc the document to set
	 */
	protected void setDoc(PDDocument doc) {
		this.doc = doc;
	}
	
	/*
	 * user data holder objects
	 */
	protected UserData userData = null;
	protected Collection<Antenna> antennas = null;
	/**
	 * Static, so one value is shared by every filler until setHash changes it.
	 */
	protected static String hash = "---";
	
	
	public void setDirectory(String directory){
		targetDirectory=directory;
	}

	public void fillFormField(String fieldName, String fieldValue){
		fillFormField(fieldName, fieldValue, false);
	}

	/**
	 * No form means a silent no-op. An unknown field is logged and skipped. A null value is
	 * written as "-". readOnly is applied on every call, so a later call without the flag makes
	 * the field editable again.
	 */
	public void fillFormField(String fieldName, String fieldValue, boolean readOnly)
	{
		PDAcroForm form = getDoc().getAcroForm();
		if (form == null) {
			// there is no form in the document
			return;
		}
		PDAcroFormField field = form.getField(fieldName);
		if (field == null) {
			System.err.println("Could not find the field " + fieldName + " in " + getDoc().getName());
			return;
		}
		if (fieldValue != null){
			System.out.println("write \"" + fieldValue + "\" in field " + fieldName);
			field.setValueString(fieldValue);
		} else {
			field.setValueString("-");
			System.err.println("No input value for field " + fieldName);
		}
		field.setReadOnly(readOnly);
	}

	public final void setUserData(UserData userData) {
		this.userData = userData;
	}
	public void setAntennas(Collection<Antenna> antennas) {
		this.antennas = antennas;
	}

	public static void setHash(String hash) {
		FormFiller.hash = hash;
	}

	/**
	 * The data must be stored before createPDF() runs, because the subclass reads the fields.
	 */
	public void createPDF(UserData userData, Collection<Antenna> antennas) {
		setUserData(userData);
		setAntennas(antennas);
		createPDF();
	}

	/*
	 * implementing class specific method
	 */
	public abstract void createPDF();
	
	/*
	 * static utility methods
	 */
	
	public static void openPdfWithAcroRead(String file) {
		try {
			// pass the file as a single argument so that it is not split or read as options
			Runtime.getRuntime().exec(new String[] {"acroread", file});
		} catch (IOException e) {
			System.out.println("WASA was not able to start the acrobat reader.");
			System.out.println(e.getStackTrace());
		}
	}


	/** Rounds a double to the given number of decimal places.
  	 * @param d The double to round.
  	 * @param decimalPlaces The number of decimal places.
  	 * @return The rounded double.
  	 */
  	public static double round(double d, int decimalPlaces) {
	    // round(2.346, 2): 234.6 rounds to 235, giving 2.35. Math.round clamps to the long range,
	    // so a very large d*shifter saturates.
	    double shifter = Math.pow(10, decimalPlaces);
	    return Math.round(d*shifter)/shifter;
  	}

  	/** Formats a double to 2 decimal places that can be filled into the text field of a PDF form.
  	 * @param d The double to format.
  	 * @return The formated double. */
  	public static String round(double d) {
  		// A null Locale applies no localization, so the decimal point is always '.': 3.14159
  		// becomes "3.14".
  		return String.format( (Locale)null, "%.2f", d );
  	}
}
