/*
 * Stores, reads and updates the credentials of one storage site in the ISAmazonS3 table, keyed by
 * site id, as the Amazon variant of ISRVRClient. Each method reads its input fields from inputXML
 * with XMLParser and runs prepared statements on the caller's connection, which it never closes.
 * The secret key is encoded with JTSSecurity, using the server character set, before it is
 * written. getSMSClientDetails decodes it the same way when reading, so all three methods must
 * agree on that character set.
 */
package com.garlevel.omni.jts.amazon;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.isrvr.ISRVRClient;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class ISRVRAmazonClient extends ISRVRClient {
	public ISRVRAmazonClient() {
		super();
	}

	@Override
	public int getSMSType() {
		return 2;
	}

	@Override
	public void registerSite(String cabinetName, String inputXML, short siteId, Connection connection) throws Exception {
		String strColumnValue = null;
		XMLParser parser = new XMLParser(inputXML);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int status = 0;
		try {
			// Rejects a second site with the same access key: a matching row sets a nonzero
			// status, which is thrown as a JTSException before anything is inserted.
			pstmt = connection.prepareStatement("Select 1 From ISAmazonS3 WHERE AccessKey = ?");
			String accessKey = parser.getValueOf("UserName");
			pstmt.setString(1, accessKey);
			rs = pstmt.executeQuery();

			if (rs != null) {
				if (rs.next())
					status = 60062;
				rs.close();
				rs = null;
			}
			// Closed and nulled here so the finally block does not close it a second time and
			// pstmt can be reused for the insert.
			pstmt.close();
			pstmt = null;
			if (status != 0)
				throw new JTSException(status, JTSDBError.getMessage(status));
			// Check for duplicate site ends here

			pstmt = connection.prepareStatement(
					"INSERT INTO ISAmazonS3(AS3SiteId, AccessKey,SecretKey) " + "VALUES (?,?,?)");
			pstmt.setInt(1, siteId);

			strColumnValue = accessKey;
			// An empty UserName is stored as SQL NULL rather than as an empty string.
			if (strColumnValue.equals(""))
				pstmt.setNull(2, Types.VARCHAR);
			else
				pstmt.setString(2, strColumnValue);

			strColumnValue = parser.getValueOf("Password");
			if (strColumnValue.equals(""))
				pstmt.setNull(3, Types.VARBINARY);
			else {
				// The password is trimmed before encoding, so leading and trailing spaces are not
				// stored.
				byte[] encodedPassword = JTSSecurity
						.encode(strColumnValue.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
				pstmt.setBytes(3, encodedPassword);
			}

			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	@Override
	public String getSMSClientDetails(String cabinetName, String inputXML, short siteId, Connection connection,
			boolean fetchAllDetails) throws Exception {
		StringBuilder strOutputXML = new StringBuilder();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strAccessKey = null;
		try {
			pstmt = connection.prepareStatement("SELECT AccessKey, SecretKey " + "FROM ISAmazonS3 "
					+ "WHERE AS3SiteId =  ?");
			pstmt.setShort(1, siteId);
			rs = pstmt.executeQuery();

			if (rs != null) {
				if (rs.next()) {
					strAccessKey = rs.getString(1);
					// A null or blank access key leaves out the UserName element. With no row for
					// the site, the result is an empty string.
					if (strAccessKey != null && !strAccessKey.trim().isEmpty())
						strOutputXML.append("<UserName>").append(strAccessKey)
								.append("</UserName>");
					// The decoded secret is added only when the caller asks for all details.
					if (fetchAllDetails) {
						String dPassword = null;
						byte[] encodedPassword = rs.getBytes(2);
						dPassword = new String(JTSSecurity.decode(encodedPassword), ServerProperty.getReference().getCharacterSet());
						strOutputXML.append("<Password>").append(dPassword)
								.append("</Password>");
					}
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			return strOutputXML.toString();
		} finally {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	@Override
	public void changeSiteProperty(String cabinetName, String inputXML, short siteId, Connection connection)
			throws Exception {
		PreparedStatement pstmt = null;
		XMLParser parser = new XMLParser(inputXML);

		try {
			StringBuilder queryString = new StringBuilder();
			String strAccessKey = parser.getValueOf("UserName").trim();
			String strSecretKey = parser.getValueOf("Password").trim();

			// The SET clause holds only the fields given as non-empty. For example, a blank
			// UserName with a Password yields SET SecretKey = ? WHERE AS3SiteId = ?, so the key
			// binds at index 1 and the site id at index 2.
			if (!"".equals(strAccessKey))
				queryString.append(" AccessKey = ?");

			if (!"".equals(strSecretKey)) {
				if (queryString.length() > 0)
					queryString.append(" ,");
				queryString.append(" SecretKey = ?");
			}

			// If both fields are blank, no statement runs and the row is left unchanged.
			if (queryString.length() > 0) {
				pstmt = connection
						.prepareStatement("UPDATE ISAmazonS3 SET " + queryString.toString() + " WHERE AS3SiteId = ?");
				// Parameters are bound in the same order in which their clauses were appended.
				int paramCounter = 1;
				if (!"".equals(strAccessKey))
					pstmt.setString(paramCounter++, strAccessKey);
				if (!"".equals(strSecretKey)) {
					byte[] encodedKey = JTSSecurity
							.encode(strSecretKey.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
					pstmt.setBytes(paramCounter++, encodedKey);
				}
				pstmt.setInt(paramCounter, siteId);
				pstmt.execute();
			}
		} finally {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		}
	}
}
