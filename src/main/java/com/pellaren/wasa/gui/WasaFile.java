package com.pellaren.wasa.gui;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * implementation of a WaSA file I/O component.
 * This is used for saving/reading all data of a node as a project.
 * 
 */
public class WasaFile {
	
    protected final ResourceBundle bundle = WasaApp.getResources();
	
	private String filename;

    public String getFileName() {
		return filename;
	}

	public void setFileName(final String filename) {
		this.filename = filename;
	}

	/**
     * save the data to our filename
     * @return success or failure
     */
	public boolean save(WasaData data) {
        boolean success = false;
		//  create an XMLEncoder and serialize the object.
        try {
            XMLEncoder encoder = new XMLEncoder(
                               new BufferedOutputStream(
                                   new FileOutputStream(filename)));
            encoder.writeObject(data);
            encoder.close();
            System.out.println( "saved "+filename+" with "+data.getAntennaList().getIndizes().size()+" antenna(s)" );
            success = true;
        } catch(IOException ioe) {
        	System.err.println( "IOException: "+ioe.getMessage() );
        	ErrorWindow.show( bundle.getString("WasaFile.save.error.text") + " " 
        			+ ioe.getLocalizedMessage() );
        } catch(Exception e) {
        	System.err.println( "Exception: "+e );
        	ErrorWindow.show( bundle.getString("WasaFile.save.error.text") + " " 
        			+ e.getLocalizedMessage() );
        }
        return success;
    }
	
    /**
     * (Re-)save the data with another filename
     * @param data  the WasaData object to be saved
     * @param filename  the filename to which the data are saved
     * @return success or failure
     */
	public boolean save(WasaData data, String filename) {
		this.filename = filename;
		return save(data);
	}
	
    /**
     * open the file and read in the data
     * @return the data read, or null when the file could not be read as a project
     */
	public WasaData open( File file ) {
		filename = file.getAbsolutePath();
		return open();
	}
	
    /**
     * open the file and read in the data
     * @return the data read, or null when the file could not be read as a project
     */
	public WasaData open( String filename ) {
		this.filename = filename;
		return open();
	}
	
	private WasaData open() {
		WasaData data;
		
		//  create an XMLDecoder to deserialize the object
        try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(filename)))) {
            data = (WasaData) d.readObject();
        } catch ( IOException | RuntimeException e ) {
        	System.err.println( "Caught exception: "+e );
        	// a file that is no project must not stay linked, so Save cannot overwrite it
        	filename = null;
        	ErrorWindow.show( bundle.getString("WasaFile.open.error.text") + " " 
        			+ e.getLocalizedMessage() );
        	data = null;
        }
      
        return data;
    }
}
