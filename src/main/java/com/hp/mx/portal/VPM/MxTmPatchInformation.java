/*
 * A patch on a node as its patch entitlement list gives it: the bulletin id, its title and URL
 * from the patch database, and its operation and status text.
 */
package com.hp.mx.portal.VPM;

/**
* Patch information of a node.
*/
public class MxTmPatchInformation {

	private String id;
	private String description;
	private String url;
	private String status;

	public MxTmPatchInformation(String id) {
		this.id = id;
	}

	public String getId() { return id; }

	public String getDescription() { return description; }

	public String getUrl() { return url; }

	public String getStatus() { return status; }

	public void setDescription(String value) { description = value; }

	public void setUrl(String value) { url = value; }

	public void setStatus(String value) { status = value; }
}
