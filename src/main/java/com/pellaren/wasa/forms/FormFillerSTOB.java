package com.pellaren.wasa.forms;

import com.pellaren.wasa.core.GUIGlue;
import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.GeoPosition;
import com.pellaren.wasa.gui.UserData;
import com.pellaren.wasa.gui.WasaData;

import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDAcroForm;
import de.intarsys.pdf.pd.PDAcroFormField;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.tools.locator.ClassResourceLocator;
import de.intarsys.tools.locator.FileLocator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Diese Klasse stellt die Methoden zum Einlesen und Manipulieren der PDF bereit.
 *
 */
public class FormFillerSTOB {

    static final String formTemplate = "/com/pellaren/wasa/forms/STOB.pdf";
    PDDocument doc;
    PDAcroForm form;

    /**
     * Inner class, so instances belong to an enclosing FormFillerSTOB.
     */
    public class FormFillerSTOBException extends Exception {

        public FormFillerSTOBException() {
            super();
        }

        public FormFillerSTOBException(String s) {
            super(s);
        }
    }

    /**
     * Konstruktor
     */
    public FormFillerSTOB() throws FormFillerSTOBException {
        // Load failures are rethrown carrying only the cause's text.
        try {
            ClassResourceLocator locator = new ClassResourceLocator(getClass(), formTemplate);
            doc = PDDocument.createFromLocator(locator);

        } catch (IOException | COSLoadException ex) {
            System.out.println(ex);
            throw new FormFillerSTOBException(ex.toString());
        }

// form fields (PDAcroFormField) are stored in PDAcroForm
        form = doc.getAcroForm();
    }

    /**
     * Konstruktor
     *
     * @param wasaData die Daten die ins Formular geschrieben werden sollen
     */
    public FormFillerSTOB(WasaData wasaData) throws FormFillerSTOBException {
        // this() loads the template before any field is written.
        this();
        // Userdata - fill form fields.
        setUserData(wasaData.getUserData());
        // antennas fill form fields
        setAntennas(wasaData.getAntennaList());
    }

    /**
     * Schreibt die Anwenderangaben in die PDF
     *
     * @param u die Nutzerdaten (Antragsteller)
     */
    public final void setUserData(UserData u) {
        // Userdata - fill form fields.
        setField("Antragsteller", u.getApplicant());
        setField("PersonStrasse", u.getStreetAddress() + " " + u.getHouseNoAddress());
        setField("PersonPlz", u.getZipAddress());
        setField("PersonOrt", u.getCityAddress());
        setField("PersonAnsprechpartner", u.getContact());
        setField("PersonTelefon", u.getPhoneNo());
        setField("PersonTelefax", u.getFaxNo());
        setField("PersonEmail", u.getEmail());
        setField("StandortStrasse", u.getLocStreet());
        setField("StandortHausNr", u.getLocHouse());
        setField("StandortPlz", u.getLocZip());
        setField("StandortOrt", u.getLocCity());
        setField("Betreiberkennzeichnung", u.getApplicant());
        setField("Bescheinigungsnummer", u.getDeclarationNo());
        GeoPosition geo = u.getGeoPosition();
        // Coordinates are written only for a present, valid position; otherwise those fields keep
        // the template content.
        if (geo != null && geo.isValid()) {
            setField("StandortLongitude", u.getGeoPosition().getLongitude());
            setField("StandortLatitude", u.getGeoPosition().getLatitude());
        }
        setField("StandortHoehe", u.getLocHeight());

        setField("Entfernung", u.getLocDistance());

        setField("Anlage1", "1");
        // Both date fields get today's date as day.month.year in the default time zone.
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

        setField("Datum", date);
        setField("Antragvom", date);
    }

    /**
     * Schreibt die Antennen ins PDF
     *
     * @param antennaList die Antennen die ins Formular geschrieben werden sollen
     */
    public final void setAntennas(WasaData.AntennaList antennaList) {
        // Only active antennas are written. Field names are the antenna's index character plus a
        // row key, so character X puts the frequency in "X5".
        for (int i : antennaList.getIndizes()) {
            Antenna a = antennaList.getAntenna(i);
            if (a != null && a.isActive()) {
                String aChar = antennaList.getIndexChar(i);
                setField(aChar + "1", "CB");
                setField(aChar + "3", a.getOrientation().getHeight());
                setField(aChar + "4a", a.getOrientation().getHorizontalAngleMax());
                setField(aChar + "4b", a.getOrientation().getVerticalAngleMax());

                setField(aChar + "5", a.getFrequency());
                setField(aChar + "6a", a.getModel().getType());
                setField(aChar + "6b", a.getOrientation().getPolarizationAngle());
                setField(aChar + "8", a.getTransmitter().getPower());
                setField(aChar + "10", GUIGlue.cableAttenuation(a));
                Double gain = a.getGain();
                // The subtraction below unboxes gain, so gain must not be null here.
                setField(aChar + "11a", gain);
                // gain relative to a half-wave dipole
                setField(aChar + "11b", gain - 2.15);
            }
        }
    }

    /**
     * Schreibt einen Eintrag ins Formularfeld
     *
     * @param fieldName Formularfeld
     * @param value zu schreibendes Wert
     */
    public void setField(String fieldName, String value) {
        // Null becomes an empty field, and the field is locked.
        setField(fieldName, value == null ? "" : value, true);
    }

    /**
     * Schreibt einen Eintrag ins Formularfeld
     *
     * @param fieldName Formularfeld
     * @param value zu schreibendes Wert
     */
    public void setField(String fieldName, Double value) {
        // One decimal in the default locale, so the separator follows the platform: 12.34 gives
        // "12.3" or "12,3".
        setField(fieldName, value == null ? "" : String.format("%.1f", value), true);
    }

    /**
     * Schreibt einen Eintrag ins Formularfeld
     *
     * @param fieldName Formularfeld
     * @param value zu schreibendes Wert
     * @param readOnly Ob das Formularfeld gesperrt werden soll
     */
    public void setField(String fieldName, String value, boolean readOnly) {
        // Every name passed must exist in the template; the lookup result is not checked.
        PDAcroFormField f = form.getField(fieldName);
        f.setValueString(value);
        f.setReadOnly(readOnly);
    }

    /**
     * Speichert die manipulierte Dokument als Datei ab
     *
     * @param fileName Pfad wo das Dokument abgespeichert werden soll
     */
    public void save(String fileName) throws IOException {
        FileLocator locator = new FileLocator(fileName);
        // The document is closed after writing, also when writing fails, so this instance cannot
        // be filled or saved again.
        try {
            doc.save(locator);
        } finally {
            doc.close();
        }
    }
}
