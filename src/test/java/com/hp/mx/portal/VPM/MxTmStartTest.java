/*
 * Checks that MxTmPortal's initBean reads the shipped config: an in-memory H2 database in
 * MSSQLServer mode with user sa, the scanner account, password and SOAP URL, and the SIM server.
 * It also checks that the bulletin table exists in that database.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class MxTmStartTest {


	@Test
	public void initBeanReadsTheShippedConfig() throws Exception {
		MxTmBase base = new MxTmPortal().base;

		assertTrue(base.getDBURL().startsWith("jdbc:h2:mem:patchdb;MODE=MSSQLServer"));
		assertEquals("org.h2.Driver", base.getDBClassName());
		assertEquals(MxTmBase.DB_VENDOR_MSSQL, base.getDBVendor());
		assertEquals("sa", base.getDBUsername());
		assertEquals("scanner", base.getSTATDomainAndUser());
		assertEquals("scanner-pass", base.getSTATPassword());
		assertEquals("http://localhost:8086/STATScanner/Soapbox.dll?Handler=ScanEngine", base.getSTATSoapUrl());
		assertEquals("localhost", base.getSIMServer());
		// The count query only has to run; if the table were missing it would throw.
		try (Connection db = DriverManager.getConnection(base.getDBURL(), base.getDBUsername(), base.getDBPassword());
			ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM dbo.nvd_bulletin")) {
			assertTrue(rows.next());
		}
	}
}
