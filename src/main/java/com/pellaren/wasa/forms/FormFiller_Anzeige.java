package com.pellaren.wasa.forms;

import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.ErrorWindow;
import com.pellaren.wasa.gui.WasaApp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the Anzeige form. The template depends on whether any antenna is user-defined.
 */
public class FormFiller_Anzeige extends FormFiller{
	public static final String ENABLED_FORMonlyBNetzA = "/com/pellaren/wasa/forms/anzeige_onlyBNetzAantennas.pdf";
	public static final String ENABLED_FORMownAntennas= "/com/pellaren/wasa/forms/anzeige_ownAntennas.pdf";

	private final ResourceBundle bundle = WasaApp.getResources();

	private String xmlFilename;	
		
	/**
	 * @return the xmlFilename
	 */
	public String getXmlFilename() {
		return xmlFilename;
	}

	/**
	 * @param xmlFilename the xmlFilename to set
	 */
	public void setXmlFilename(String xmlFilename) {
		this.xmlFilename = xmlFilename;
	}

	/* ###################################################################################
	 * CREATE ANZEIGE PDF FORM */
	public void createPDF(){
    	if (userData == null)  {
			System.err.println("No user data available.");
			ErrorWindow.show(bundle.getString("FormFiller.Error.NoUserData.text"));
			return;
        }
        
    	String filledFormName = "";
    	
    	boolean selfDesignedAntennas = false;
    	// Stops at the first user-defined antenna. An empty model name makes charAt throw, and
    	// this loop sits outside the try.
    	Iterator<Antenna> it = antennas.iterator();
    	while(it.hasNext() ) {
    		Antenna a = it.next();
    		// a * char at the end of the model name identifies user-defined antennas
    		String tmpString = a.getModel().getName();
    		if ('*' == tmpString.charAt(tmpString.length()-1) ) {
    			selfDesignedAntennas = true;
    			break;
    		}
    	}
    	
		try {
			// todays date
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			String dateString = sdf.format(new Date());
			
			// fill form
			if (selfDesignedAntennas) {
				open(ENABLED_FORMownAntennas);
			}
			else { 
				open(ENABLED_FORMonlyBNetzA);
			}
			
			// antenna location address, street and house number as entered
			fillFormField("antenna_street", userData.getLocStreet());
			fillFormField("antenna_house_number", userData.getLocHouse());
			fillFormField("antenna_zip_code", userData.getLocZip());
			fillFormField("antenna_city", userData.getLocCity());
			
			fillFormField("postname", userData.getApplicant());		// Nachname
			fillFormField("prename", userData.getFirstName());		// Vorname
			fillFormField("street", userData.getStreetAddress() + " " + userData.getHouseNoAddress());	// Strasse, Hausnummer
			fillFormField("zip_code", userData.getZipAddress());	// Postleitzahl
			fillFormField("city", userData.getCityAddress());		// Stadt
			fillFormField("call_sign_form", userData.getUserCallCode());	//Rufzeichen

			fillFormField("user_class", userData.getUserClass());	// Nutzerklasse
			fillFormField("phone", userData.getPhoneNo());       
			fillFormField("email", userData.getEmail());

			// the station has been declared before
			if(!userData.getDeclarationNo().equals("0")) {
				fillFormField("first_declaration", "Nein");
				fillFormField("declarations", userData.getDeclarationNo());
				fillFormField("date_of_last_declaration", userData.getLastDeclarationDate());
			}
			fillFormField("call_sign_2", userData.getStationCode());// Stationscode
			fillFormField("date_2", dateString);

			// Written read-only. A null xmlFilename ends up as "-".
			fillFormField("xmlfile", xmlFilename, true);
			fillFormField("call_sign_3", userData.getStationCode());// Stationscode
			fillFormField("date_3", dateString);
			// add version
			String tmpString = bundle.getString("WelcomeFrame.Welcome.text");
			// The reluctant match removes each tag on its own and keeps the text between tags:
			// "<b>A</b> B" becomes "A B".
			Pattern tagRemover = Pattern.compile("<.+?>");
			Matcher tagMatcher = tagRemover.matcher(tmpString);
			tmpString = tagMatcher.replaceAll("");
			fillFormField("wattwaechterVersion", tmpString);
			
			// save to file
			filledFormName = userData.getStationCode(); 
			// targetDirectory is joined directly, so it must end with a path separator.
			save(targetDirectory + filledFormName + "_Anzeige.pdf");
			System.out.println( filledFormName + "_Anzeige.pdf has been created in " +targetDirectory);
    	} catch (Exception e) {
    		e.printStackTrace();
			ErrorWindow.show(String.format(bundle.getString("FormFiller.Error.NotCreated.text"), e.getMessage()));
		} finally {
			try {
				close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
   	}
	/**
	 * 
	 * @param freq frequency in MHz
	 * @return the index of the first band whose upper border lies above the frequency, or -1
	 */
	public static int determineBand(double freq) {
		//following specifies the different band borders with
		//first column: lower border, second column: upper border (in MHz)
		double[][] bands= new double[24][2];
		// Each band must come after the band below it. The lookup takes the first upper border
		// above freq and never reads the lower borders.
		bands[ 0][0] = 0.1357; 	bands[ 0][1] =    0.1378; // 2200m
		bands[ 1][0] = 1.81; 	 bands[ 1][1] =     2.0; // 160m
		bands[ 2][0] = 3.5; 	 bands[ 2][1] =     3.8; // 80m
		bands[ 3][0] = 7.0; 	 bands[ 3][1] =     7.2; // 40m
		bands[ 4][0] = 10.1; 	 bands[ 4][1] =    10.15; // 30m
		bands[ 5][0] = 14.0; 	 bands[ 5][1] =    14.350; // 20m
		bands[ 6][0] = 18.068; bands[ 6][1] =    18.168; // 17m
		bands[ 7][0] = 21.0; 	 bands[ 7][1] =    21.45; // 15m
		bands[ 8][0] = 24.89;  bands[ 8][1] =    24.99; // 12m
		bands[ 9][0] = 28.0; 	 bands[ 9][1] =    29.7; //   10m	
		bands[10][0] = 50.080;  bands[10][1] =    51.0; //   6m
		bands[11][0] = 144.0;	  bands[11][1] =   146.0;  //   2m
		bands[12][0] = 430.0;	  bands[12][1] =   440.0;  // 70cm
		bands[13][0] =1240.0;   bands[13][1] =  1300.0;  // 23cm
		
		bands[14][0] =2320.0;   bands[14][1] =  2450.0;  // 13cm
		bands[15][0] =3400.0;   bands[15][1] =  3475.0;  //  9cm
		bands[16][0] =5650.0;   bands[16][1] =  5850.0;  //  6cm
	
		bands[17][0] =10000.0;     bands[17][1] = 10500.0;   //    3cm
		bands[18][0] =24000.0;     bands[18][1] = 24250.0;  //   12mm
		bands[19][0] =47000.0;     bands[19][1] = 47200.0;   //    6mm
		bands[20][0] =75500.0;     bands[20][1] = 81500.0;   //  4+3mm
	
		bands[21][0] =122250.0;   bands[21][1] =  123000.0; //   2.5mm
		bands[22][0] =134000.0;    bands[22][1] =  141000.0; //   2+2mm
		bands[23][0] =241000.0;    bands[23][1] =  250000.0; //       1mm 
		
		// iterate through all bands and return the index of the first band
		// whose upper border lies above the given frequency
		for (int i=0; i<24;i++) {
			// Strictly greater than, so a frequency equal to an upper border maps to the next
			// band. A frequency in a gap also maps to the next band: 5.0 gives index 3. Anything
			// from 250000 up gives -1.
			if (bands[i][1] > freq) return i;
		}
		// else (frequency above all bands)
		// return -1
		return -1;
	}

}
