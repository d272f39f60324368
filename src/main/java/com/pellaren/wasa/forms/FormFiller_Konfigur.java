/*
 * Fills a configuration PDF from the stored user data and antennas and saves it as the station
 * code plus "_Konfiguration.pdf" in the target directory. createPDF opens the bundled template,
 * writes the address and station fields, then one column of numbered fields per antenna, then the
 * hash and a version line. It then saves and always closes. Per-antenna factors come from an
 * optional GUIGlue set through setGUIGlue. Failures after the user-data check are printed and
 * shown in an error window rather than thrown.
 */
package com.pellaren.wasa.forms;

import com.pellaren.wasa.core.GUIGlue;
import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.ErrorWindow;
import com.pellaren.wasa.gui.WasaApp;

import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class FormFiller_Konfigur extends FormFiller{
	private final String ENABLED_FORM="/com/pellaren/wasa/forms/konfigur_wattwaechterversion.pdf";
	private final ResourceBundle bundle = WasaApp.getResources();
	private GUIGlue glue = null;

	public void setGUIGlue(GUIGlue glue) {
		this.glue = glue;
	}

	/* ###################################################################################################
	 * 
	 * Funktion zum Generieren der PDF aus neuen Kontrolldaten */
	public void createPDF(){
    	if(userData == null)  {
			System.err.println("No user data available.");
			ErrorWindow.show(bundle.getString("FormFiller.Error.NoUserData.text"));
			return;
        }
     
        
    	String filledFormName = "";
		
    	// A null antenna collection, or a failing open or save, throws inside this block and ends
    	// in the error window. The finally block still calls close.
    	try {
			// fill form
			open(ENABLED_FORM);
			
			// user info data
			fillFormField("call_sign", userData.getUserCallCode());   // Rufzeichen
			// A missing part becomes "-": a null first name with applicant "X" gives "- X".
			fillFormField("name", 								// Name
					(userData.getFirstName()!=null ? userData.getFirstName() + " ":"- ")
				   + (userData.getApplicant()!=null ? userData.getApplicant() : "-"));
			fillFormField("class", userData.getUserClass());	// Nutzerklasse
			
			fillFormField("street", userData.getStreetAddress() + " " + userData.getHouseNoAddress());	// Strasse, Hausnummer
			fillFormField("zip_code&city",
					(userData.getZipAddress()!=null ? userData.getZipAddress() + " ":"- ")
				   + (userData.getCityAddress()!=null ? userData.getCityAddress() : "-"));  
		
			// station info
			fillFormField("antenna_street", userData.getLocStreet() + " " + userData.getLocHouse());
			fillFormField("antenna_zip_code", userData.getLocZip());
			fillFormField("antenna_city", userData.getLocCity());
		
			// antennas info
			Iterator<Antenna> iAntennas = antennas.iterator();
			// Each antenna takes the next letter as its column, and its rows are numbered field
			// names. The first antenna fills A1, A2 and so on, the second fills B1, B2. Row 8 is
			// never written here.
			for (char column='A'; iAntennas.hasNext(); column++) {
				Antenna a = iAntennas.next();
				if (a.getModel()!=null)
					fillFormField(column+"1", a.getModel().getName());
				
				if (a.getOrientation()!=null){
					if (a.getOrientation().getHeight()!=null) 
						fillFormField(column+"2", FormFiller.round(a.getOrientation().getHeight()));		// height over ground
					if (a.getOrientation().getPolarizationAngle()!=null)
						fillFormField(column+"3", a.getOrientation().getPolarizationAngle().toString());
				}
				if (a.getFrequency()!=null)
					fillFormField(column+"4", a.getFrequency().toString());
				if (a.getPower()!=null)
					fillFormField(column+"5", FormFiller.round(a.getPower()));
				if (a.getTransmitter() != null && a.getTransmitter().getTransmitScheme()!=null)
					fillFormField(column+"6", a.getTransmitter().getTransmitScheme().toString());
				// factorFmodPers is called twice, once for the null check and once for the value.
				// Without a glue object, rows 7 and 12 are not written.
				if (this.glue!=null && this.glue.factorFmodPers(a)!=null)
					fillFormField(column+"7", this.glue.factorFmodPers(a).toString());
				if (a.getGain()!=null)
					fillFormField(column+"9", FormFiller.round(a.getGain()));
				
				// Row 10 is always written, and a null attenuation becomes 0.0, shown as "0.00".
				double loss = 0.0;
				if (GUIGlue.cableAttenuation(a)!=null) {
					loss = GUIGlue.cableAttenuation(a);
				}
				fillFormField(column+"10", FormFiller.round(loss));
				fillFormField(column+"11", "-");
				if (this.glue!=null && this.glue.factorFOper(a)!=null)
					fillFormField(column+"12",  round(this.glue.factorFOper(a)));
				if (a.getGuardDistancePers()!=null){
					// Unlike the other rows, this is a rounded number converted to text, so 3.5
					// shows as "3.5" rather than "3.50".
					fillFormField(column+"13",String.valueOf( FormFiller.round(a.getGuardDistancePers(),2)));
				}
				
			}//eof antennas for
			
			// hash
			fillFormField("hash", hash, true);  
			
			// version
			String tmpString = bundle.getString("WelcomeFrame.Welcome.text");
			// Removes markup tags one at a time using a lazy match, so "<b>V 2</b>" becomes "V 2".
			Pattern tagRemover = Pattern.compile("<.+?>");
			Matcher tagMatcher = tagRemover.matcher(tmpString);
			tmpString = tagMatcher.replaceAll("");
			//add info about model catalog timestamp
			tmpString += " (" + bundle.getString("FormFiller.AntennaCatalog.text") + " "
					+ String.format(AntennaModelList.getInstance().getInternalAntennaTimestampString())+ ")";
			fillFormField("wattwaechterVersion", tmpString);
			
			// generate file
			filledFormName = 
					userData.getStationCode()
					+"_Konfiguration.pdf";
			// No separator is inserted here, so the target directory must already end with one.
			save(targetDirectory + filledFormName);
			System.out.println(
					filledFormName + " has been created in " + targetDirectory);		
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

}
