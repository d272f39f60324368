/*
 * Text field that holds a Double and shows it formatted with a printf pattern. setText parses the
 * text, reading a comma as a decimal point, into the value, and setValue stores the value and
 * formats the display. All instances share one InputVerifierDouble.
 */
package com.pellaren.wasa.gui;

import javax.swing.JTextField;

public class JDoubleField extends JTextField {

	private Double value;

	private String format;

	public JDoubleField() {
		super();
		// The format must be set before setText, because setText formats through setValue.
		format = "%.2f";
		setInputVerifier(InputVerifierDouble.get());
	}

	public JDoubleField(String text) {
		super();
		format = "%.2f";
		setText(text);
		setInputVerifier(InputVerifierDouble.get());
	}

	public JDoubleField(int columns) {
		super(columns);
		format = "%.2f";
		setInputVerifier(InputVerifierDouble.get());
	}

	public JDoubleField(int columns, int precision) {
		super(columns);
		format = "%.2f";
		setInputVerifier(InputVerifierDouble.get());
		setPrecision(precision);
	}

	public JDoubleField(String text, int columns) {
		super(columns);
		format = "%.2f";
		setText(text);
		setInputVerifier(InputVerifierDouble.get());
	}

	public void setPrecision(int digits) {
		// For example, 3 digits gives "%.3f". The shown text changes only at the next setValue.
		format = String.format("%%.%df", digits);
	}

	@Override
	public void setText(String text) throws NumberFormatException {
		if (text == null) {
			setValue(null);
		} else {
			// A NumberFormatException propagates to the caller.
			double d = Double.parseDouble(text.replace(',', '.'));
			setValue(d);
		}
	}

	// Must call this with null as argument if this is to become a null field.
	public void setValue(Double value) {
		this.value = value;
		// String.format uses the default locale, so the text may show a comma, which setText turns
		// back into a point.
		super.setText(value == null ? null : String.format(format, value));
	}

	public Double getValue() {
		return this.value;
	}
}
