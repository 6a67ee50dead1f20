/*
 * Checks ISRVRAmazonClient's site registry directly, without a storage service. Before each test a
 * new in-memory database is opened, and site 1 is registered with access key AK1 and secret
 * secret1. Closing the connection after the test discards that database, so no test sees another's
 * rows. The tests cover what getSMSClientDetails returns with and without all details, a refused
 * second registration of a key, and how changeSiteProperty merges partial input.
 */
package com.garlevel.omni.jts.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ISRVRAmazonClientTest {
	private static final String CABINET = "cabinet";
	private final ISRVRAmazonClient client = new ISRVRAmazonClient();
	private Connection connection;

	@Before
	public void openCabinet() throws Exception {
		connection = DriverManager.getConnection("jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:ISAmazonS3.sql'");
		client.registerSite(CABINET, "<UserName>AK1</UserName><Password>secret1</Password>", (short) 1, connection);
	}

	@After
	public void closeCabinet() throws Exception {
		connection.close();
	}

	/**
	 * Always asks for all details, so the secret is included in the result.
	 */
	private String details(short siteId) throws Exception {
		return client.getSMSClientDetails(CABINET, "", siteId, connection, true);
	}

	@Test
	public void registeredSiteGivesItsSecretKeyOnlyWithAllDetails() throws Exception {
		// Without all details only the UserName tag comes back.
		assertEquals("<UserName>AK1</UserName>", client.getSMSClientDetails(CABINET, "", (short) 1, connection, false));
		assertEquals("<UserName>AK1</UserName><Password>secret1</Password>", details((short) 1));
	}

	@Test
	public void accessKeyOfAnotherSiteIsRefused() throws Exception {
		try {
			// AK1 is already held by site 1, so registering it for site 2 throws 60062.
			client.registerSite(CABINET, "<UserName>AK1</UserName><Password>secret2</Password>", (short) 2, connection);
			fail("registered twice");
		} catch (JTSException e) {
			assertEquals(60062, e.getErrorCode());
		}
		// The refused registration leaves nothing for site 2, and its details come back as an
		// empty string.
		assertEquals("", details((short) 2));
	}

	@Test
	public void changeSitePropertyChangesTheKeysGiven() throws Exception {
		// Input with only a Password tag replaces the secret and keeps the access key.
		client.changeSiteProperty(CABINET, "<Password>secret2</Password>", (short) 1, connection);
		assertEquals("<UserName>AK1</UserName><Password>secret2</Password>", details((short) 1));
		client.changeSiteProperty(CABINET, "<UserName>AK2</UserName>", (short) 1, connection);
		assertEquals("<UserName>AK2</UserName><Password>secret2</Password>", details((short) 1));
		// Empty tags change nothing: both stored values stay as they were.
		client.changeSiteProperty(CABINET, "<UserName></UserName><Password></Password>", (short) 1, connection);
		assertEquals("<UserName>AK2</UserName><Password>secret2</Password>", details((short) 1));
	}
}
