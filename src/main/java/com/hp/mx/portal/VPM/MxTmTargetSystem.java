/*
 * Holds one target system's name, type, address, OS and product names, and login credentials.
 * Every field except the name starts empty, and most setters turn null into an empty string.
 * setUser also normalizes the user name against the local machine domain and keeps a second form
 * with that domain removed.
 */
package com.hp.mx.portal.VPM;

public class MxTmTargetSystem
{
	public static final String TARGET_OS_UNKNOWN = "Unknown";
	public static final String TARGET_OS_WINDOWS = "Windows";
	public static final String TARGET_OS_LINUX = "Linux";
	public static final String TARGET_OS_HPUX = "HP-UX";

	private String name = null;
	private String systemtype = null;
	private String ipaddress = null;
	private String productname = null;
	private String ostype = null;

	// To show the user without the Domain string
	private String userWithoutLocalDomain = null;

	private String user = null;
	private String password = null;

	public MxTmTargetSystem(String sName)
	{
		this.name = sName;

		this.systemtype = "";
		this.ipaddress = "";
		this.ostype = "";
		this.productname = "";
		this.userWithoutLocalDomain = "";
		this.user = "";
		this.password = "";
	}

	public String getName() {
		return this.name;
	}

	public String getSystemType() {
		return this.systemtype;
	}

	public String getIPAddress() {
		return this.ipaddress;
	}

	public String getOsType() {
		return this.ostype;
	}

	public String getProductName() {
		return this.productname;
	}

	public String getUser() {
		return this.user;
	}

	/*
		User without the local domain prefix
	*/
	public String getUserWithoutLocalDomain() {
		return this.userWithoutLocalDomain;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * Unlike the other setters, this one stores null as given.
	 */
	public void setIPAddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public void setOsType(String ostype)
	{
		if (ostype == null)
			ostype = "";

		this.ostype = ostype;
	}

	public void setSystemType(String systemtype)
	{
		if (systemtype == null)
			systemtype = "";

		this.systemtype = systemtype;
	}

	public void setProductName(String productname)
	{
		if (productname == null)
			productname = "";

		this.productname = productname;
	}

	public void setUser(String _user)
	{
		setUser(_user, null);
	}

	public void setUser(String _user, String osType)
	{
		if (_user == null)
			_user = "";

		userWithoutLocalDomain = _user;

		// Only a non-empty name with no backslash or slash, on an OS type containing "windows" in
		// any case, gets the loopback address as its domain: "admin" with OS type "windows"
		// becomes that address, a backslash and "admin", while the domain-free form stays "admin".
		if ((_user.equals("") == false) &&
				(_user.indexOf('\\') == -1) &&
				(_user.indexOf('/') == -1) &&
				((osType != null) && (osType.toLowerCase().matches(".*windows.*")))) {
			// a Windows user without a domain gets the local machine as domain
			_user = ("127.0.0.1\\" + _user);
		} // endif

		// A name that already carries the loopback domain keeps it in user, while the domain-free
		// form drops everything up to and including the first backslash.
		if ((userWithoutLocalDomain != null) && (userWithoutLocalDomain.indexOf("127.0.0.1") != -1)) {
			int j = userWithoutLocalDomain.indexOf('\\') + 1;
			userWithoutLocalDomain = userWithoutLocalDomain.substring(j);
		}
			
		
		this.user = _user;
	}

	public void setPassword(String password)
	{
		if (password == null)
			password = "";

		this.password = password;
	}

	public static String[] getTargetNames(MxTmTargetSystem[] targets)
	{
		// Null or empty input gives null, not an empty array.
		if ((targets == null) || (targets.length == 0)) return null;

		String[] ret = new String[targets.length];
		for (int i = 0; i < targets.length; i++) {
			ret[i] = targets[i].getName();
		}

		return ret;
	}
}
