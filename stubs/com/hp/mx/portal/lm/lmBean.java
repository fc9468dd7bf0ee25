/*
 * Stand-in for the portal's licence manager bean. The licence check stays in force: this
 * stand-in licenses nothing, so every licensed and just-licensed list is empty.
 */
package com.hp.mx.portal.lm;

import java.util.ArrayList;
import java.util.List;

public class lmBean
{
	public String getPNameCode() { return "VPM"; }
	public String getPVerCode() { return "1"; }
	public String getPName() { return "VPM"; }
	public String getPVersion() { return "1.0"; }

	public int getLicensedCount() { return 0; }
	public int getLicensedCount2() { return 0; }
	public List getLicenseList() { return new ArrayList(); }
	public List getLicenseList2() { return new ArrayList(); }
	public int getJustLicensedCount() { return 0; }
	public int getJustLicensedCount2() { return 0; }
	public List getJustLicensedList() { return new ArrayList(); }
	public List getJustLicensedList2() { return new ArrayList(); }
	public int getNotLicensedCount() { return 0; }
	public int getNotLicensedCount2() { return 0; }
}
