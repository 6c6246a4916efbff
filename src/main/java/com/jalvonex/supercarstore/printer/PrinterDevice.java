/*
 * Holds one stored printer's settings, keyed by its serial as a KeyedRecord. PrinterManager turns
 * each enabled one into a connection.
 */
package com.jalvonex.supercarstore.printer;

import app.data.KeyedRecord;

import app.util3.TextFormatUtils;

public class PrinterDevice implements KeyedRecord<String> {
	private String name;
	private String address;
	private String label;
	private int copies;
	private String serial;
	private ContentPrinter.PaperWidth type;
	private boolean enabled;

	public PrinterDevice(ContentPrinter.PaperWidth type, String name, String
			label, String address, int copies, String serial, boolean enabled) {
		super();
		this.name = name;
		this.address = address;
		this.label = label;
		this.copies = copies;
		this.serial = serial;
		this.type = type;
		this.enabled = enabled;
	}

	/**
	 * Starts an entry from a label and serial: a blank label becomes the unknown placeholder, and
	 * the device starts enabled with one copy and P5848 width. Name and address stay null.
	 */
	public PrinterDevice(String label, String serial) {
		super();
		this.label = TextFormatUtils.isBlankString(label) ? "未知" : label;
		this.serial = serial;
		this.copies = 1;
		this.enabled = true;
		this.type = ContentPrinter.PaperWidth.P5848;
	}

	/**
	 * The serial serves as the record key, so devices are looked up by serial rather than by name
	 * or address.
	 */
	@Override
	public String getKey() {
		return serial;
	}

	public String getSerial () {
		return serial;
	}

	public String getLabel() {
		return label;
	}

	public ContentPrinter.PaperWidth getType() {
		return type;
	}

	public void setType(ContentPrinter.PaperWidth type) {
		this.type = type;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		// Values below 1 are ignored and the old count is kept; the full constructor does not
		// apply this check.
		if(copies >= 1) {
			this.copies = copies;
		}
	}

	public String getAddress () {
		return address;
	}
	public void setAddress (String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}
}
