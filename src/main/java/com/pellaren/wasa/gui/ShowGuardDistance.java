/*
 * Demo entry point that builds a frame on the Swing event thread and fills it with a
 * GuardDistanceDisplay. The display is fed a Scenario of three antennas that share one
 * omnidirectional description. It also gets a GuardDistanceFootprint made from a point and a
 * 180-sample radius array.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.AntennaDescription;
import com.pellaren.wasa.core.FarFieldPattern;
import com.pellaren.wasa.core.GuardDistanceFootprint;
import com.pellaren.wasa.core.OmniPattern;
import com.pellaren.wasa.core.Scenario;
import com.pellaren.wasa.core.Vector3D;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ShowGuardDistance {
	public static void main(String args[]) {

		/*
		 * Pass the creation of the application's GUI to the event-dispatching thread.
		 */
		javax.swing.SwingUtilities.invokeLater(new Runnable() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				// invokeLater queues this on the event thread, so main returns before any window
				// exists.
				createAndShowGUI();
			}
		});
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be invoked from the event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		System.out.println("Created GUI on EDT? " + SwingUtilities.isEventDispatchThread());
		JFrame f = new JFrame("WASA show guard distance");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame is shown empty here, then packed and shown again once the display has been
		// added.
		f.setVisible(true);

		
		// One description is shared by all three antennas, and its remaining five constructor
		// arguments are null.
		AntennaDescription antennaDescription = new AntennaDescription("a", new FarFieldPattern(new OmniPattern()),
				null, null, null, null, null);

		com.pellaren.wasa.core.Antenna a1 = new com.pellaren.wasa.core.Antenna(new Vector3D(12, 34, 19), new Vector3D(0, 1, 0), 0, antennaDescription, 100);
		com.pellaren.wasa.core.Antenna a2 = new com.pellaren.wasa.core.Antenna(new Vector3D(15, 36.5, 17), new Vector3D(0, 1, 0), 0, antennaDescription, 100);
		com.pellaren.wasa.core.Antenna a3 = new com.pellaren.wasa.core.Antenna(new Vector3D(19, 33, 17), new Vector3D(0, 1, 0), 0, antennaDescription, 100);

		ArrayList<com.pellaren.wasa.core.Antenna> antennas = new ArrayList<com.pellaren.wasa.core.Antenna>();
		antennas.add(a1);
		antennas.add(a2);
		antennas.add(a3);

		Scenario sc = new Scenario();
		sc.setAntennas(antennas);

		double r[] = new double[180];
		for (int i = 0; i < r.length; i++) {
			// psi covers one full turn in 2-degree steps, so r ranges 9 to 11 with five bumps;
			// e.g. i=9 gives psi=π/10, sin(π/2)=1, r=11.
			double psi = i * 2 * Math.PI / r.length;
			r[i] = 10 + Math.sin(5 * psi);
		}

		GuardDistanceFootprint gfp = new GuardDistanceFootprint(new Vector3D(16, 35, 2), r);

		f.add(new GuardDistanceDisplay(gfp, sc));

		// pack sizes the frame to the preferred size of the added display.
		f.pack();
		f.setVisible(true);
	}
}
