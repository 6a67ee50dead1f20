// Stand-in for the JTS client library's JtsImgSrvr: the Image Server's client of the JTS server.
// It asks the ISRVRClient that serves the cabinet, on the cabinet's connection, as the JTS server does.
package Jdts.Client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.isrvr.ISRVRClient;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import java.sql.Connection;

public class JtsImgSrvr {
	private final Connection connection;
	private final ISRVRClient client;

	public JtsImgSrvr(Connection connection, ISRVRClient client) {
		this.connection = connection;
		this.client = client;
	}

	public void NGOISGetSMSClientDetails(String cabinetName, short siteId, char fetchAllDetails,
			JPDBInteger sqlStat, JPDBString outputXML) throws JtsException {
		try {
			outputXML.value = client.getSMSClientDetails(cabinetName, "", siteId, connection, fetchAllDetails == 'Y');
			sqlStat.value = 0;
		} catch (JTSException e) {
			throw new JtsException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			throw new JtsException(-1, e.getMessage());
		}
	}
}
