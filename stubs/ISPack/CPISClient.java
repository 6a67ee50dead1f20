// Stand-in for the Image Server's CPISClient: the storage client that the Image Server loads for each SMS type.
package ISPack;

import ISPack.ISUtil.JPISException;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;

import java.io.OutputStream;
import java.util.Vector;

public abstract class CPISClient {
	public abstract short getSMSType();

	public abstract void addDocument(String sourceFileName, short HomeSite, byte[] docHeaderData,
			String strDestDocImageFileName, String strDestDocHeaderFileName, String SMSLabel, String cabinetName,
			JtsImgSrvr JtsIsrvr, short VolumeId, int VolBlockId, int lDocSize, int DocIndex) throws JPISException;

	public abstract void addDocument(byte[] sourceFileByteData, short HomeSite, byte[] docHeaderData,
			String strDestDocImageFileName, String strDestDocHeaderFileName, String SMSLabel, String cabinetName,
			JtsImgSrvr JtsIsrvr, short VolumeId, int VolBlockId, int lDocSize, int DocIndex) throws JPISException;

	public abstract void getSMSLabel(short SiteId, String CabinetName, JtsImgSrvr JtsIsrvr, JPDBShort NoOfVol,
			Vector VolList) throws JPISException;

	public abstract void getDocument(String sourceFileName, OutputStream destinationStream, short siteId,
			String SMSLabel, String cabinetName, JtsImgSrvr JtsIsrvr, int docIndex, int volumeId, int volBlockId,
			int ReadSize) throws JPISException;

	public abstract void deleteDocument(String sourceFileName, String SMSLabel, String cabinetName, short siteId,
			JtsImgSrvr JtsIsrvr, short VolumeId, int VolBlockId) throws JPISException;
}
