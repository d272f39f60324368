/*
 * Swing file-chooser filter that passes every directory and any file whose lowercased name ends
 * with one of the extensions given at construction, comparing without regard to case, and labels
 * itself with the description and those extensions.
 */
package com.pellaren.wasa.gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class WasaFileFilter extends FileFilter {
	
	private ArrayList<String> allowedExtensions = new ArrayList<String>();
	
	String description;
	
	public WasaFileFilter( String desc, String... ext ) {
		description = desc;
		for (String e : ext) {
			allowedExtensions.add( e.toLowerCase() );
		}
	}
	
    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        String fn = f.getName().toLowerCase();
        for (String e : allowedExtensions) {
        	if( fn.endsWith(e) ) {
        		return true;
        	}
        }
        return false;
    }

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (description!=null) {
			sb.append(description);
		}
		// For description "Projects" and extension "xml" the result is "Projects [ .xml ]"; a null
		// description leaves just " [ .xml ]".
		sb.append(" [");
		for (String s : allowedExtensions) {
			sb.append(" .");
			sb.append(s);
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

}
