/*
 * Holds one parsed configuration entry: id, description and referid, each starting empty.
 */
package com.hp.mx.portal.VPM;

class AcquirePatchTable {
	String id;
	String description;
	String referid;
	
	 AcquirePatchTable() {
	id="";description=""; referid="";}
}
