package com.pellaren.wasa.gui;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The Class {@code InputVerifierDouble} implements an input checker that checks
 * if the content of the text field is a valid double (using the
 * Double.parseDouble() method).
 * <p>
 * If the "OK" JButton is provided via a constructor it will be enabled or
 * disabled depending on the result of checking the input.
 */
public class InputVerifierDouble extends InputVerifier {

	/**
	 * Stays null for the shared instance, so that instance enables or disables no button.
	 */
	private JButton button;

	private static InputVerifierDouble inputVerifierDouble = new InputVerifierDouble(); 

	// Constructors ============================================================
	public InputVerifierDouble() {
	}

	public InputVerifierDouble(JButton button) {
		this.button = button;
	}

	// Public methods ==========================================================

	@Override
	public boolean verify(JComponent input) {
		// The verifier may only be attached to JTextField components.
		JTextField tf = (JTextField) input;
		// A decimal comma is accepted as a point.
		String s = tf.getText().replace(',', '.');
		System.out.printf("InputVerifierDouble.verify: %s = %s\n", tf.getName(), s);
		boolean isOk;
		try {
			Double.parseDouble(s);
			isOk = true;
			// Valid input is written back with a decimal point; a JDoubleField takes it as its
			// value and shows it with its own precision.
			tf.setText(s);
		} catch (NumberFormatException e) {
			isOk = false;
		}
		if (button != null) {
			button.setEnabled(isOk);
		}
		return isOk;
	}

	public static InputVerifierDouble get() {
		return inputVerifierDouble;
	}
}
