/*
 * A report type that a scan can give: its report file name and its label for the page.
 */
package com.hp.mx.portal.VPM;

/**
* Scan report type.
*/
public class MxTmScanReport {

	private String type;
	private String description;

	public MxTmScanReport(String type, String description) {
		this.type = type;
		this.description = description;
	}

	public String getType() { return type; }

	public String getDescription() { return description; }
}
