// Stand-in for the JTS server's ISRVRClient: the storage-site client that the JTS server loads for each SMS type.
package com.garlevel.omni.jts.isrvr;

import java.sql.Connection;

public abstract class ISRVRClient {
	public abstract int getSMSType() throws Exception;

	public abstract void registerSite(String cabinetName, String inputXML, short siteId, Connection connection)
			throws Exception;

	public abstract String getSMSClientDetails(String cabinetName, String inputXML, short siteId, Connection connection,
			boolean fetchAllDetails) throws Exception;

	public abstract void changeSiteProperty(String cabinetName, String inputXML, short siteId, Connection connection)
			throws Exception;
}
