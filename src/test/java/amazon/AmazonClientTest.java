/*
 * Checks AmazonClient, the storage client, end to end: listing buckets, storing a document from a
 * file or from bytes, reading it back, deleting it, and the error codes for a missing object, a
 * short stored object and a refused key. Each call goes through one JtsImgSrvr, built once for the
 * class over an in-memory database where ISRVRAmazonClient has registered SITE with a key pair.
 * Documents stay in the store between tests, so each test writes under its own names.
 */
package amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ISPack.ISUtil.JPISException;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;
import NSMS.SMSVolumeInfo;

import com.garlevel.omni.jts.amazon.ISRVRAmazonClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against S3Proxy on this machine (stubs/s3proxy.sh), with the local key pair of stubs/s3proxy.properties. */
public class AmazonClientTest {
	private static final String LABEL = "docs:cabinet";
	private static final String CABINET = "cabinet";
	private static final short SITE = 1;
	private final AmazonClient client = new AmazonClient();

	private static JtsImgSrvr cabinet(String password) throws Exception {
		// An unnamed "jdbc:h2:mem:" URL gives every call its own empty database, which the INIT
		// script fills with the cabinet tables, so each cabinet() gets its own registry.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:ISAmazonS3.sql'");
		ISRVRAmazonClient isrvr = new ISRVRAmazonClient();
		// Only the password varies between calls, so a registry with a secret the store does not
		// accept can be built without touching the shared one.
		isrvr.registerSite(CABINET, "<UserName>LOCALACCESSKEY</UserName><Password>" + password + "</Password>", SITE,
				connection);
		return new JtsImgSrvr(connection, isrvr);
	}

	/**
	 * Set once in registerSite and shared by every test; its connection stays open for the whole
	 * run, which keeps the in-memory database alive.
	 */
	private static JtsImgSrvr jtsIsrvr;

	@BeforeClass
	public static void registerSite() throws Exception {
		jtsIsrvr = cabinet("local/secret/key");
	}

	/**
	 * Reads exactly size bytes of the stored object into memory; docIndex, volumeId and volBlockId
	 * are fixed at 1 because every test stores with those same values.
	 */
	private byte[] read(String name, int size) throws JPISException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.getDocument(name, out, SITE, LABEL, CABINET, jtsIsrvr, 1, 1, 1, size);
		return out.toByteArray();
	}

	/**
	 * Called again for the expected value, so the bytes compared are equal in content to the bytes
	 * stored.
	 */
	private static byte[] header(String name) {
		return ("<Header>" + name + "</Header>").getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void getSMSLabelListsEachBucket() throws Exception {
		// Raw Vector because getSMSLabel fills its argument with SMSVolumeInfo entries.
		Vector volumes = new Vector();
		client.getSMSLabel(SITE, CABINET, jtsIsrvr, new JPDBShort(), volumes);
		List<String> labels = new ArrayList<>();
		for (Object volume : volumes)
			labels.add(((SMSVolumeInfo) volume).label);
		assertTrue(labels.toString(), labels.contains("docs") && labels.contains("archive"));
	}

	@Test
	public void documentAddedFromAFileIsReadBack() throws Exception {
		// The i * 31 pattern makes each byte depend on its position (i = 9 gives 279, stored as
		// 23), so a shifted or misordered read fails the compare.
		byte[] image = new byte[700000];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 31);
		File file = File.createTempFile("image", ".tif");
		file.deleteOnExit();
		Files.write(file.toPath(), image);
		client.addDocument(file.getPath(), SITE, header("file"), "file.tif", "file.tif.hdr", LABEL, CABINET,
				jtsIsrvr, (short) 1, 1, image.length, 1);
		assertArrayEquals(image, read("file.tif", image.length));
		assertArrayEquals(header("file"), read("file.tif.hdr", header("file").length));
	}

	@Test
	public void documentAddedFromBytesIsReadBack() throws Exception {
		byte[] image = "image bytes".getBytes(StandardCharsets.UTF_8);
		client.addDocument(image, SITE, header("bytes"), "bytes.tif", "bytes.tif.hdr", LABEL, CABINET, jtsIsrvr,
				(short) 1, 1, image.length, 1);
		assertArrayEquals(image, read("bytes.tif", image.length));
		assertArrayEquals(header("bytes"), read("bytes.tif.hdr", header("bytes").length));
	}

	/**
	 * A read that kept its connection would leave later reads stalled, and the timeout turns that
	 * stall into a failure.
	 */
	@Test(timeout = 60000)
	public void eachReadReleasesItsConnection() throws Exception {
		byte[] image = "read often".getBytes(StandardCharsets.UTF_8);
		client.addDocument(image, SITE, header("often"), "often.tif", "often.tif.hdr", LABEL, CABINET, jtsIsrvr,
				(short) 1, 1, image.length, 1);
		// more reads than the SDK's default pool of 50 connections
		for (int i = 0; i < 60; i++)
			assertArrayEquals(image, read("often.tif", image.length));
	}

	@Test
	public void deletedDocumentIsGone() throws Exception {
		byte[] image = "to delete".getBytes(StandardCharsets.UTF_8);
		client.addDocument(image, SITE, header("gone"), "gone.tif", "gone.tif.hdr", LABEL, CABINET, jtsIsrvr,
				(short) 1, 1, image.length, 1);
		client.deleteDocument("gone.tif", LABEL, CABINET, SITE, jtsIsrvr, (short) 1, 1);
		try {
			read("gone.tif", image.length);
			fail("read a deleted document");
		} catch (JPISException e) {
			// Reading a deleted document gives -6026, the same code as a refused key in
			// wrongSecretKeyIsRefused.
			assertEquals(-6026, e.getErrorCode());
		}
	}

	@Test
	public void readingMoreThanIsStoredIsNotCompleted() throws Exception {
		byte[] image = "short".getBytes(StandardCharsets.UTF_8);
		client.addDocument(image, SITE, header("short"), "short.tif", "short.tif.hdr", LABEL, CABINET, jtsIsrvr,
				(short) 1, 1, image.length, 1);
		try {
			// "short" is 5 bytes and the read asks for 6; the call throws -6012 rather than
			// returning the 5 bytes.
			read("short.tif", image.length + 1);
			fail("read more than is stored");
		} catch (JPISException e) {
			assertEquals(-6012, e.getErrorCode());
		}
	}

	@Test
	public void wrongSecretKeyIsRefused() throws Exception {
		try {
			// Uses a separate registry whose site has the secret "not/the/secret", so the shared
			// jtsIsrvr keeps the accepted key.
			client.getSMSLabel(SITE, "wrong", cabinet("not/the/secret"), new JPDBShort(), new Vector());
			fail("listed buckets with a wrong secret key");
		} catch (JPISException e) {
			assertEquals(-6026, e.getErrorCode());
		}
	}
}
