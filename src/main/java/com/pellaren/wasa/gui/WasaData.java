package com.pellaren.wasa.gui;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Data Structure for the data of one project
 * contains user input data from a MainFrame
 * 
 * used for saving with an XMLEncoder into an xml file 
 * 
 *
 */
public class WasaData {
	
	public UserData getUserData() {
		return userData;
	}

	public void setUserData(final UserData userData) {
		this.userData = userData;
	}

	public AntennaList getAntennaList() {
		return antennaList;
	}

	public void setAntennaList(final AntennaList antennaList) {
		this.antennaList = antennaList;
	}

	private UserData userData = new UserData();

	private AntennaList antennaList = new AntennaList();

	public class AntennaList {
		
		/**
		 * maximum number of Antennas
		 */
		public final static int MAX_ANTENNAS = 24;
		
		public Antenna[] getAntennas() {
			return antennas;
		}

		public void setAntennas(final Antenna[] antennas) {
			// copy the references into the own array
			for (int i = 0; i < MAX_ANTENNAS; i++) {
				if (i < antennas.length) {
					this.antennas[i] = antennas[i];
				}
			}
		}
		
		/**
		 * get or create Antenna at specified index
		 * @param i   Index 0..MAX_ANTENNAS-1
		 * @param active   flag whether a default antenna will be created to be active or not
		 * @return the existing or newly created antenna
		 */
		public Antenna getOrCreateAntenna( int i, boolean active ) {
			Antenna antenna = antennas[i];
			if (antenna == null) {
				System.out.println( "WasaData.getAntennaList.getAntenna("+i+"): created new Antenna ("
						+ (active ? "active" : "not active")  + ")" );
				antenna = new Antenna();
				antenna.setActive(active);
				antennas[i] = antenna;
			}
			return antenna;
		}
		
		/**
		 * get or create inactive Antenna at specified index
		 * @param i   Index 0..MAX_ANTENNAS-1
		 * @return the existing or newly created antenna
		 */
		public Antenna getOrCreateAntenna( int i ) {
			return getOrCreateAntenna( i, false );
		}
		
		/**
		 * get a reference to an antenna at specified index
		 * @param i   Index 0..MAX_ANTENNAS-1
		 * @return reference to Antenna or NULL if it does not exist
		 */
		public Antenna getAntenna( int i ) {
			return antennas[i];
		}
		
		/**
		 * set a reference to an antenna at specified index
		 * @param i   Index 0..MAX_ANTENNAS-1
		 * @param a reference to Antenna
		 */
		public void setAntenna( int i, final Antenna a) {
			System.out.println( "setAntenna "+i );
			antennas[i] = a;
		}
		
		/**
		 * get String char for Antenna number
		 * @param i number 0..23 
		 * @return String A..X
		 */
		public String getIndexChar(int i) {
			return String.valueOf( (char) ('A' + i) );
		}
		
		/**
		 * Create ArrayList of indices where an Antenna 
		 * has been specified (not null) 
		 */
		public ArrayList<Integer> getIndizes() {
			ArrayList<Integer> l = new ArrayList<Integer>();
			for( int i=0; i < MAX_ANTENNAS; i++ ) {
				if (antennas[i]!=null) {
					l.add(i);
				}
			}
			return l;
		}

		/**
		 * Create ArrayList of the antennas which 
		 * have been specified (not null) 
		 */
		public ArrayList<Antenna> getAntennaList() {
			ArrayList<Antenna> l = new ArrayList<Antenna>();
			for( int i=0; i < MAX_ANTENNAS; i++ ) {
				if (antennas[i]!=null) {
					l.add( antennas[i] );
				}
			}
			return l;
		}

		/**
		 * Create TreeMap of the antennas which 
		 * have been specified (not null), keyed by their antenna index name.
		 */
		public TreeMap<String,Antenna> getAntennaMap() {
			TreeMap<String,Antenna> m = new TreeMap<String,Antenna>();
			for( int ai : getIndizes() ) {
				m.put( DataPanelController.getAntennaIndexChar(ai), antennas[ai] );
			}
			return m;
		}

		/**
		 * Create ArrayList of active Antenna in the antennas list.
		 * Only ACTIVE antennas will be returned.
		 */
		public ArrayList<Antenna> getActiveAntennaList() {
			ArrayList<Antenna> l = new ArrayList<Antenna>();
			for( int i=0; i < MAX_ANTENNAS; i++ ) {
				if (antennas[i]!=null  &&  antennas[i].isActive()) {
					l.add( antennas[i] );
				}
			}
			return l;
		}
		
		/**
		 * get Antenna at specified index
		 * @param ai   Index 0..MAX_ANTENNAS-1
		 * @return Antenna, maybe NULL if not created yet.
		 */
		public Antenna get( int ai ) {
			return antennas[ai];
		}

		/**
		 * set Antenna at specified index
		 * @param ai   Index 0..MAX_ANTENNAS-1
		 * @param a    Antenna (may be null)
		 */
		public void set( int ai, final Antenna a ) {
			antennas[ai] = a;
		}

		/**
		 * get next free antenna index in antenna array.
		 * @return index, or NULL if all places are used
		 */
		public Integer getNextFreeAntennaIndex() {
			for( int i=0; i < MAX_ANTENNAS; i++ ) {
				if (antennas[i]==null) {
					return i;
				}
			}
			return null;
		}

		/**
		 * Calculate the average high of the active antennas which have a height specified
		 * @return value in meters, maybe NULL if no antenna has a height specified.
		 */
		public Double getAverageAntennaHeight() {
			int activeCount = 0;
			Double heightSum = 0.0;
			for( int i=0; i < MAX_ANTENNAS; i++ ) {
				Antenna a = antennas[i];
				if (a!=null  &&  a.isActive()) {
					Double height = a.getOrientation().getHeight();
					if (height!=null) {
						activeCount++;
						heightSum += height;
					}
				}
			}
			return activeCount > 0  ?  heightSum / activeCount : null;
		}


		/**
		 * Set every antenna present (not null) active. Like the other writers of the flag,
		 * this fires no notification; the caller refreshes the views.
		 */
		public void activateAll() {
			for (Antenna a : antennas) {
				if (a != null) {
					a.setActive(true);
				}
			}
		}

		/**
		 * Set every antenna present (not null) inactive.
		 */
		public void deactivateAll() {
			for (Antenna a : antennas) {
				if (a != null) {
					a.setActive(false);
				}
			}
		}
		
		private Antenna[] antennas = new Antenna[MAX_ANTENNAS];
	}

	/**
	 * calculate a digest, a hash value over all contained data 
	 * for this used form.
	 */
	public String getFormDigest() {
		Digest digest = new Digest();
		digest.addString("FORMDIGEST");
		digest.addString("VERSION_1");
		UserData userData = getUserData();
		if (userData!=null) {
			digest.addString(userData.getUserDigest());
		}
		AntennaList antennaList = getAntennaList();
		if (antennaList!=null) {
			for (Antenna a : getAntennaList().getAntennas()) {
				if (a!=null  &&  a.isActive()) {
					digest.addString(a.getAntennaDigest());
				}
			}
		}
		digest.close();
		return Digest.digestToString(digest.digest());
	}

	/**
	 * do nothing (only for JavaBeans property completeness)
	 */
	public void setFormDigest( String d ) {
	}
}
