/*
 * Stores, reads, lists and deletes document files in Amazon S3 buckets for the image server,
 * through methods it overrides from CPISClient. Each operation first splits the SMS label at its
 * first colon into a bucket name and a folder prefix. It then gets an S3 client from a static
 * cache keyed by cabinet and site, building one on first use from credentials fetched over the
 * JtsImgSrvr connection. Uploads send the header bytes and, when present, the image as separate
 * objects with AES-256 server-side encryption; reads copy an exact byte count to the caller's
 * output stream. Failures are logged through CPISGeneral.ErrorLog_MT and rethrown as JPISException
 * with a numeric code.
 */
package amazon;

import ISPack.CImageServer;
import ISPack.CPISClient;
import ISPack.CPISGeneral;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.Parser.XMLParser;
import Jdts.excp.JtsException;

import NSMS.SMSVolumeInfo;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no per-instance state except the SMS type. The S3 clients live in the static AS3Map, so
 * every instance with the same cabinet and site uses the same client.
 */
public class AmazonClient extends CPISClient implements JPISErrors,
		JPISConstants, SMSfOpenMode {

	/**
	 * Cache of S3 clients keyed by cabinet name, an underscore and the site id; cabinet "cab1" at
	 * site 3 gives key "cab1_3". Entries are added only by JPISPutAS3Object and are never removed
	 * in this class.
	 */
	public static Map AS3Map = new HashMap();

	/**
	 * SMS type returned by getSMSType and passed to getSMSTypeErrorCode; with the value 2, every
	 * S3 failure mapped through that method gets -6026.
	 */
	short smsType = 2;

	/**
	 * Returns the type field, which the error handlers below also feed to getSMSTypeErrorCode.
	 */
	@Override
	public short getSMSType() {
		return smsType;
	}

	/**
	 * Uploads a document as two S3 objects. The first is the header bytes, spooled to a file of
	 * the header name in CImageServer.CacheDir. The second, only if sourceFileName is not null, is
	 * the image file read from that path. Both go to the bucket and folder taken from SMSLabel and
	 * carry AES-256 server-side encryption.
	 */
	@Override
	public void addDocument(String sourceFileName, short HomeSite,
			byte[] docHeaderData, String strDestDocImageFileName,
			String strDestDocHeaderFileName, String SMSLabel,
			String cabinetName, JtsImgSrvr JtsIsrvr, short VolumeId,
			int VolBlockId, int lDocSize, int DocIndex) throws JPISException {

		FileOutputStream fos = null;
		File imageFile = null;
		File headerFile = null;
		AmazonS3 objS3 = null;
		String smsName = null;
		String folderName = null;

		String message = null;
		try {
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/addDocument = start:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <VolBlockId>"
								+ VolBlockId
								+ "</VolBlockId> <HomeSite>"
								+ HomeSite
								+ "</HomeSite> <FileName>"
								+ sourceFileName + "</FileName>");
			}

			// Splits the label at the first colon only: "docs:vol1/part" gives bucket "docs" and
			// folder "vol1/part". A label with no colon is used whole as the bucket and the folder
			// is empty, so object keys start with "/", for example "/hdr.dat".
			int pos = SMSLabel.indexOf(":", 0);
			if (pos == -1) {
				smsName = SMSLabel;
				folderName = "";
			} else {
				smsName = SMSLabel.substring(0, pos);
				folderName = SMSLabel.substring(pos + 1);
			}
			// Gets the cached client for this cabinet and site, creating and caching it on first
			// use.
			objS3 = JPISGetAS3Object(cabinetName, HomeSite, JtsIsrvr);
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/addDocument = After fetching Azure client:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <VolBlockId>"
								+ VolBlockId
								+ "</VolBlockId> <HomeSite>"
								+ HomeSite
								+ "</HomeSite> <FileName>"
								+ sourceFileName + "</FileName>");
			}

			// The header goes through a local file because this PutObjectRequest form uploads from
			// a File; the local name matches the header object's name within the folder.
			headerFile = new File(CImageServer.CacheDir, strDestDocHeaderFileName);

			try {
				// Opening the stream truncates any earlier file of this name in the cache
				// directory.
				fos = new FileOutputStream(headerFile);
				fos.write(docHeaderData);
				fos.flush();
				// Header object key is the folder, a slash and the header name; "vol1" with
				// "doc.hdr" gives "vol1/doc.hdr".
				PutObjectRequest putRequest = new PutObjectRequest(smsName,
						folderName.concat("/").concat(
								strDestDocHeaderFileName), headerFile);
				ObjectMetadata objectMetadata = new ObjectMetadata();
				// Requests AES-256 server-side encryption so S3 encrypts the stored object; a
				// fresh metadata object is built for each upload.
				objectMetadata
						.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
				putRequest.setMetadata(objectMetadata);
				// The header is uploaded before the image, so if this put throws, the image is
				// never sent.
				PutObjectResult response = objS3.putObject(putRequest);

				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog
							.debug("AmazonClient/addDocument = After adding document header:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <VolBlockId>"
									+ VolBlockId
									+ "</VolBlockId> <HomeSite>"
									+ HomeSite
									+ "</HomeSite> <FileName>"
									+ sourceFileName + "</FileName>");
				}

				// A null source name stores only the header object.
				if (sourceFileName != null) {

					imageFile = new File(sourceFileName);
					// Reuses the request variables for a second upload; the image object goes
					// beside the header in the same folder, named by strDestDocImageFileName.
					putRequest = new PutObjectRequest(smsName, folderName.concat("/").concat(
							strDestDocImageFileName), imageFile);
					objectMetadata = new ObjectMetadata();
					objectMetadata
							.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
					putRequest.setMetadata(objectMetadata);
					
					response = objS3.putObject(putRequest);
				}

			} finally {
				// Runs whether or not either upload succeeded, so the spooled header copy is
				// closed and removed in both cases.
				if (fos != null)
					fos.close();
				// Only the temporary header copy is deleted; the image file at sourceFileName
				// stays on disk.
				if (headerFile.exists()) {
					headerFile.delete();
				}

				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog
							.debug("AmazonClient/addDocument = before leaving the finally block:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <VolBlockId>"
									+ VolBlockId
									+ "</VolBlockId> <HomeSite>"
									+ HomeSite
									+ "</HomeSite> <FileName>"
									+ sourceFileName + "</FileName>");
				}
			}
		} catch (Exception e) {
			// Any Exception from the body is logged with the original exception and rethrown as
			// JPISException code -1000. Only its message is carried into the thrown exception.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,
					JtsCode, "AmazonClient/addDocument/Exception",
					e.getMessage(), false, null, e);
			message = "AmazonClient/addDocument/Exception : " + e.getMessage();
			throw new JPISException(JtsCode, message);
		} catch (Error er) {

			// Errors such as OutOfMemoryError get the same -1000 treatment, so callers see
			// JPISException in both cases.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,
					JtsCode, "AmazonClient/addDocument/Error", er.getMessage(),
					false, null, er);
			message = "AmazonClient/addDocument/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

	}

	/**
	 * Performs the same two-object upload as the file-based overload, but the header and image
	 * come from byte arrays. They are streamed to S3 from memory without a local copy. A null
	 * sourceFileByteData stores only the header.
	 */
	@Override
	public void addDocument(byte[] sourceFileByteData, short HomeSite,
			byte[] docHeaderData, String strDestDocImageFileName,
			String strDestDocHeaderFileName, String SMSLabel,
			String cabinetName, JtsImgSrvr JtsIsrvr, short VolumeId,
			int VolBlockId, int lDocSize, int DocIndex) throws JPISException {

		FileOutputStream fos = null;
		File headerFile = null;
		AmazonS3 objS3 = null;
		String smsName = null;
		String folderName = null;

		String message = null;
		try {

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/addDocument = start:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <VolBlockId>"
								+ VolBlockId
								+ "</VolBlockId> <HomeSite>"
								+ HomeSite
								+ "</HomeSite> ");
			}

			// Same first-colon split of the label into bucket and folder as the other overload.
			int pos = SMSLabel.indexOf(":", 0);
			if (pos == -1) {
				smsName = SMSLabel;
				folderName = "";
			} else {
				smsName = SMSLabel.substring(0, pos);
				folderName = SMSLabel.substring(pos + 1);
			}
			objS3 = JPISGetAS3Object(cabinetName, HomeSite, JtsIsrvr);
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/addDocument = After fetching Amazon S3 object:\r\n\t<VolumeId>"
								+ VolumeId
								+ "</VolumeId> <VolBlockId>"
								+ VolBlockId
								+ "</VolBlockId> <HomeSite>"
								+ HomeSite
								+ "</HomeSite>" + "</FileName>");
			}

			// Used only by the finally block, which deletes a file of this name from the cache
			// directory if one exists.
			headerFile = new File(CImageServer.CacheDir,
					strDestDocHeaderFileName);

			try {

				// Declaring the length up front lets the SDK send the stream without first reading
				// all of it to learn its size; 512 header bytes give a content length of 512.
				Long contentLength = Long.valueOf(docHeaderData.length);
				ObjectMetadata objectMetadata = new ObjectMetadata();
				objectMetadata.setContentLength(contentLength);
				objectMetadata
						.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
				// Header key is the folder, a slash and the header name, the same key the file
				// overload writes.
				objS3.putObject(smsName, folderName.concat("/").concat(strDestDocHeaderFileName),
						new ByteArrayInputStream(docHeaderData),objectMetadata);

				// Skipped when no image bytes are given. The metadata is rebuilt so the image
				// carries its own length instead of the header's.
				if (sourceFileByteData != null) {

					contentLength = Long.valueOf(sourceFileByteData.length);
					objectMetadata = new ObjectMetadata();
					objectMetadata.setContentLength(contentLength);
					objectMetadata
							.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
					objS3.putObject(smsName, folderName.concat("/").concat(strDestDocImageFileName),
							new ByteArrayInputStream(sourceFileByteData),objectMetadata);
				}

			} finally {
				if (fos != null)
					fos.close();
				if (headerFile.exists()) {
					headerFile.delete();
				}

				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog
							.debug("AmazonClient/addDocument = before leaving the finally block:\r\n\t<VolumeId>"
									+ VolumeId
									+ "</VolumeId> <VolBlockId>"
									+ VolBlockId
									+ "</VolBlockId> <HomeSite>"
									+ HomeSite + "</HomeSite>");
				}
			}
		} catch (Exception e) {
			// Exceptions and Errors are wrapped in JPISException with code -1000, as in the file
			// overload.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,
					JtsCode, "AmazonClient/addDocument/Exception",
					e.getMessage(), false, null, e);
			message = "AmazonClient/addDocument/Exception : " + e.getMessage();
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,
					JtsCode, "AmazonClient/addDocument/Error", er.getMessage(),
					false, null, er);
			message = "AmazonClient/addDocument/Error : " + er.getMessage();

			throw new JPISException(JtsCode, message);
		}
	}

	/**
	 * Appends one SMSVolumeInfo to VolList for each bucket the site's credentials can list,
	 * setting only its label to the bucket name. Entries already in VolList are kept.
	 */
	@Override
	public void getSMSLabel(short SiteId, String CabinetName,
			JtsImgSrvr JtsIsrvr, JPDBShort NoOfVol, Vector VolList)
			throws JPISException {
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog
					.debug("AmazonClient/getSMSLabel = start:\r\n\t<SiteId>"
							+ SiteId + "</SiteId>");

		SMSVolumeInfo smsinfo;
		String message =null;
		// Obtained outside the try, so a JPISException from client creation reaches the caller
		// directly instead of passing through the S3 handlers below.
		AmazonS3 objS3 = JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
		try {
			// listBuckets returns every bucket owned by the account behind these credentials, not
			// only those this cabinet uses.
			for (Bucket bucket : objS3.listBuckets()) {
				smsinfo = new SMSVolumeInfo();
				smsinfo.label = bucket.getName();
				VolList.addElement(smsinfo);
			}
		} catch (AmazonServiceException e) {
			
			// Service-side failures (S3 answered with an error) and client-side failures (no
			// usable response) both map to getSMSTypeErrorCode(smsType), which is -6026 for type
			// 2. AmazonServiceException must be caught first because it extends
			// AmazonClientException.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(smsType),
					getSMSTypeErrorCode(smsType),
					"AmazonClient/getSMSLabel/Amazon S3",
					" AmazonServiceException occured while fetching bucketlist from Amazon S3 : "
							+ e.getMessage(), false, null, e);

			message = "AmazonClient/getSMSLabel/Amazon S3 : AmazonServiceException occured while fetching bucketlist from Amazon S3 : "
					+ e.getMessage();
			throw new JPISException(
					getSMSTypeErrorCode(smsType), message);
		} catch (AmazonClientException e) {
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(smsType),
					getSMSTypeErrorCode(smsType),
					"AmazonClient/getSMSLabel/Amazon S3",
					" AmazonClientException occured while fetching bucketlist from Amazon S3 : "
							+ e.getMessage(), false, null, e);

			 message = "AmazonClient/getSMSLabel/Amazon S3 : AmazonClientException occured while fetching bucketlist from Amazon S3 : "
					+ e.getMessage();
			throw new JPISException(
					getSMSTypeErrorCode(smsType), message);
		} 
	}

	/**
	 * Returns the cached client for the cabinet and site without taking a lock. It falls back to
	 * the synchronized JPISPutAS3Object only when no entry exists yet.
	 */
	public static AmazonS3 JPISGetAS3Object(String cabinetName, int SiteId,
			JtsImgSrvr JtsIsrvr) throws JPISException {

		// Must match the key format in JPISPutAS3Object exactly, or a stored client is never found
		// and a new one is built on every call.
		String Key = new StringBuilder(cabinetName).append("_").append(SiteId)
				.toString();
		AmazonS3 objS3 = (AmazonS3) AS3Map.get(Key);

		if (objS3 == null) {
			return JPISPutAS3Object(cabinetName, SiteId, JtsIsrvr);
		} else {
			return objS3;
		}
	}

	/**
	 * Builds and caches an S3 client for the cabinet and site while holding the class lock.
	 * Concurrent callers that all missed the cache wait, then find the first caller's client
	 * instead of building their own. Credentials come from the client details XML returned by the
	 * image server: the UserName value is the access key and the Password value the secret key.
	 */
	public synchronized static AmazonS3 JPISPutAS3Object(String cabinetName,
			int SiteId, JtsImgSrvr JtsIsrvr) throws JPISException {
		try {
			String Key = new StringBuilder(cabinetName).append("_")
					.append(SiteId).toString();
			// Second lookup under the lock; if another thread already stored a client, it is
			// returned unchanged.
			AmazonS3 objS3 = (AmazonS3) AS3Map.get(Key);
			if (objS3 == null) {
				JPDBInteger oSQLStat = new JPDBInteger();
				JPDBString oSMSTypeXML = new JPDBString();
				// Fills oSMSTypeXML with the client details for this cabinet and site; the site id
				// is cast back to short for this call.
				JtsIsrvr.NGOISGetSMSClientDetails(cabinetName,
						(short) SiteId, 'Y', oSQLStat, oSMSTypeXML);
				XMLParser ParseThis = new XMLParser(oSMSTypeXML.value);
				String accessKey = ParseThis.getValueOf("UserName");
				String secretKey = ParseThis.getValueOf("Password");
				BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);

				// the proxy is only used when host, port and credentials are all configured
				if(CImageServer.ProxyHost.equalsIgnoreCase("") || CImageServer.ProxyPort == -1 || CImageServer.ProxyUserName.equalsIgnoreCase("") || CImageServer.ProxyPassword.equalsIgnoreCase("")){
					// Without a complete proxy setup, the client uses the SDK's default
					// configuration and connects directly.
					objS3 = new AmazonS3Client(credentials);
				}else{
					// All four proxy settings come from static fields of CImageServer, so every
					// client built afterwards uses the same proxy.
					ClientConfiguration clientConfig = new ClientConfiguration();
					clientConfig.setProxyHost(CImageServer.ProxyHost);
					clientConfig.setProxyPort(CImageServer.ProxyPort);
					clientConfig.setProxyUsername(CImageServer.ProxyUserName);
					clientConfig.setProxyPassword(CImageServer.ProxyPassword);
					objS3 = new AmazonS3Client(credentials, clientConfig);
				}
				// Stored only after construction succeeds, so a failed attempt leaves no entry and
				// the next call tries again.
				AS3Map.put(Key, objS3);
			}
			return objS3;

		} catch (JtsException e) {
			// exception while accesing the JTS layer
			int JtsCode = e.getErrorCode();
			// A JtsException from the image server call keeps its own error code in the rethrown
			// JPISException.
			CPISGeneral.ErrorLog_MT(5, JtsCode,
					"JPISPutAS3Object", e.errorMsg, false, null, e);
			String message = "JPISPutAS3Object : " + e.errorMsg;
			throw new JPISException(JtsCode, message);
		} catch (Exception e) {
			// Any other exception becomes JPISException -6026, with its message appended.
			String message = "CImageServer/JPISPutAS3Object : Exception in fetching Amazon S3 client."
					+ e.getMessage();
			CPISGeneral.ErrorLog_MT(-6026,
					-6026, "CImageServer/JPISPutAS3Object",
					message, false, null, e);
			throw new JPISException(-6026, message);
		} catch (Error e) {
			// Errors are logged and rethrown with the same -6026 code.
			String message = "CImageServer/JPISPutAS3Object : Error in fetching Amazon S3 client."
					+ e.getMessage();
			CPISGeneral.ErrorLog_MT(-6026,
					-6026, "CImageServer/JPISPutAS3Object",
					message, false, null, e);
			throw new JPISException(-6026, message);
		}
	}

	/**
	 * Returns the JPIS specific error code mapped to the SMS type. Each SMS
	 * type has a different set of error codes. This method accepts the SMS
	 * type code as input and maps it to the specific error code
	 * 
	 * @param smsType
	 *            SMS Type code
	 * @return error code mapped to the SMS type
	 */
	private static int getSMSTypeErrorCode(short smsType) {
		// Type 2, the value this class uses, gives -6026; every other type gives -6027.
		if (smsType == 2) {
			return -6026;
		} else {
			return -6027;
		}
	}

	/**
	 * This method is used for extracting the contents of the document from the
	 * storage. This is basically the contents of the partial image, plus the
	 * contents of the image file. In case the document contents are all in part
	 * image file then the latter will be null. This method takes in the
	 * destination stream. This stream can be file based, network based, memory
	 * based, etc.
	 * 
	 * @param sourceFileName
	 *            - name of the party image file
	 * @param destinationStream
	 *            destination stream
	 * @param ReadSize
	 *            size
	 * @throws JPISException
	 *             exception
	 */
	@Override
	public void getDocument(String sourceFileName,
			OutputStream destinationStream, short siteId, String SMSLabel,
			String cabinetName, JtsImgSrvr JtsIsrvr, int docIndex, int volumeId, int volBlockId,
			int ReadSize) throws JPISException {

		String message = null;
		String smsName = null;
		String folderName = null;

		// Label split as in addDocument. The key is the folder, a slash and sourceFileName,
		// matching the keys addDocument writes.
		int pos = SMSLabel.indexOf(":", 0);
		if (pos == -1) {
			smsName = SMSLabel;
			folderName = "";
		} else {
			smsName = SMSLabel.substring(0, pos);
			folderName = SMSLabel.substring(pos + 1);
		}

		// Declared outside the try so the finally block can close the S3 stream on every outcome.
		InputStream instream = null;
		try {
		    
			if (CImageServer.DebugLog.isDebugEnabled()) {

				CImageServer.DebugLog
						.debug("AmazonClient/getDocument = After entering SMSClient/getDocument:\r\n\t<VolumeId>"
								+ volumeId
								+ "</VolumeId> <VolBlockId>"
								+ volBlockId
								+ "</VolBlockId> <SiteId>"
								+ siteId
								+ "</SiteId> <DocIndex>"
								+ docIndex
								+ "</DocIndex>");
			}

			// Client lookup and getObject both sit inside the try, so S3 failures reach the
			// AmazonServiceException and AmazonClientException handlers below.
			AmazonS3 objS3 = JPISGetAS3Object(cabinetName, siteId, JtsIsrvr);
			
			// A missing key is reported by S3 as an AmazonServiceException, not as
			// FileNotFoundException.
			S3Object object = objS3.getObject(smsName,
					folderName + "/" +sourceFileName);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/getDocument = After fetching Amazon S3 object:\r\n\t<VolumeId>"
								+ volumeId
								+ "</VolumeId> <VolBlockId>"
								+ volBlockId
								+ "</VolBlockId> <SiteId>"
								+ siteId
								+ "</SiteId> <DocIndex>"
								+ docIndex
								+ "</DocIndex>");
			}
			// The content stream holds the HTTP connection open until closed. Only ReadSize bytes
			// are taken from it, so any further bytes of the object stay unread.
			S3ObjectInputStream objectContent = object.getObjectContent();
			instream = objectContent;
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/getDocument = Before reading from Amazon S3 stream :\r\n\t<VolumeId>"
								+ volumeId
								+ "</VolumeId> <VolBlockId>"
								+ volBlockId
								+ "</VolBlockId> <SiteId>"
								+ siteId
								+ "</SiteId> <DocIndex>"
								+ docIndex
								+ "</DocIndex>");
			}

			// Reads exactly ReadSize bytes in chunks of at most 634880. For ReadSize 1000000, a
			// first full read leaves 365120; that becomes the chunk size, and the loop ends at 0.
			int BytesToBeRead = ReadSize;
			int chkSize = 634880;
			int bytesRead = 0;
			byte[] outData;
			// The buffer is no larger than one read needs; a 4096-byte request gets a 4096-byte
			// array.
			if (ReadSize < 634880)
				outData = new byte[ReadSize];
			else
				outData = new byte[634880];
			while (BytesToBeRead > 0) {
				// The chunk shrinks to the remaining count, so the loop never reads past ReadSize.
				if (634880 > BytesToBeRead) {
					chkSize = BytesToBeRead;
				}
				int actualBytesReadFromTheFile = 0;

				// read may return fewer bytes than asked, so progress is tracked by the actual
				// count, not by chkSize.
				actualBytesReadFromTheFile = objectContent.read(outData, 0, chkSize);

				// End of stream before ReadSize bytes arrive means the object is shorter than the
				// caller expected; the method throws -6012 without writing more.
				if (actualBytesReadFromTheFile == -1) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(getSMSType()),
							-6012,
							"AmazonClient/getDocument/Amazon S3",
							" Read not completed : ",
							false, null, null);
					message = "AmazonClient/getDocument/Amazon S3 : Read not completed : ";
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog
								.debug("AmazonClient/getDocument = " + message
										+ " :\r\n\t<VolumeId>" + volumeId
										+ "</VolumeId> <VolBlockId>"
										+ volBlockId + "</VolBlockId> <SiteId>"
										+ siteId + "</SiteId> <DocIndex>"
										+ docIndex + "</DocIndex>");
					}
					throw new JPISException(
							-6012, message);
				}
				// A zero-byte read is logged and the loop tries again with the same remaining
				// count; nothing is written for it.
				if (actualBytesReadFromTheFile == 0) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(getSMSType()),
							-6012,
							"AmazonClient/getDocument/Amazon S3",
							" File Read returned 0 bytes : ",
							false, null, null);
					message = "AmazonClient/getDocument/Amazon S3: File Read returned 0 bytes : ";
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog
								.debug("AmazonClient/getDocument = " + message
										+ " :\r\n\t<VolumeId>" + volumeId
										+ "</VolumeId> <VolBlockId>"
										+ volBlockId + "</VolBlockId> <SiteId>"
										+ siteId + "</SiteId> <DocIndex>"
										+ docIndex + "</DocIndex>");
					}

					continue;
				}
				// write the contents into the destination stream
				destinationStream.write(outData, 0, actualBytesReadFromTheFile);
				// Counters move only after the chunk has been written to the destination.
				BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
				bytesRead += actualBytesReadFromTheFile;
			}
			// end of while

			// throw exception if number of bytes read is not equal to number of
			// bytes to be read
			if (bytesRead != ReadSize) {
				// With ReadSize 0 the loop never runs and bytesRead is 0, so this check passes and
				// nothing is written.
				CPISGeneral.ErrorLog_MT(
						getSMSTypeErrorCode(getSMSType()),
						-6012,
						"AmazonClient/getDocument/Amazon S3",
						" Read not completed : ",
						false, null, null);
				message = "AmazonClient/getDocument/Amazon S3 : Read not completed : ";
				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog
							.debug("AmazonClient/getDocument = " + message
									+ " :\r\n\t<VolumeId>" + volumeId
									+ "</VolumeId> <VolBlockId>" + volBlockId
									+ "</VolBlockId> <SiteId>" + siteId
									+ "</SiteId> <DocIndex>" + docIndex
									+ "</DocIndex>");
				}
				throw new JPISException(
						getSMSTypeErrorCode(getSMSType()), message);
			}
			// flush the contents of the buffer which holds the contents of the
			// document to the destination stream
			destinationStream.flush();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("AmazonClient/getDocument = After reading from Amazon S3 stream:\r\n\t<VolumeId>"
								+ volumeId
								+ "</VolumeId> <VolBlockId>"
								+ volBlockId
								+ "</VolBlockId> <SiteId>"
								+ siteId
								+ "</SiteId> <DocIndex>" + docIndex + "</DocIndex>");
			}
		} catch (FileNotFoundException e) {
			// Caught before IOException because it is a subclass; it is rethrown with the SMS-type
			// code rather than -6012.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					-6004,
					"AmazonClient/getDocument/Amazon S3",
					"Exception occurred while fetching document from Amazon S3: "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3: Exception occurred while fetching document from Amazon S3: "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + volumeId
						+ "</VolumeId> <VolBlockId>" + volBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId> <DocIndex>"
						+ docIndex + "</DocIndex>");
			}
			throw new JPISException(getSMSTypeErrorCode(getSMSType()),
					message);
		} catch (IOException e) {
			// Read or write failures on either stream, including the caller's destination, become
			// JPISException -6012.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					-6012,
					"AmazonClient/getDocument/Amazon S3",
					" IOException occurred while fetching document from Amazon S3: "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3: IOException occurred while fetching document from Amazon S3: "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + volumeId
						+ "</VolumeId> <VolBlockId>" + volBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId> <DocIndex>"
						+ docIndex + "</DocIndex>");
			}
			throw new JPISException(
					-6012, message);
		} catch (OutOfMemoryError e) {
			// Catches an OutOfMemoryError, such as one from allocating the read buffer; it is
			// rethrown as a JPISException with code -6012.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					-6018,
					"AmazonClient/getDocument/Amazon S3",
					" OutOfMemoryError occurred while fetching document from Amazon S3 : "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3 : OutOfMemoryError occurred while fetching document from Amazon S3 : "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + volumeId
						+ "</VolumeId> <VolBlockId>" + volBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId> <DocIndex>"
						+ docIndex + "</DocIndex>");
			}
			throw new JPISException(
					-6012, message);

			// other error codes is mapped to the SMS type
		} catch (AmazonServiceException e) {
			// S3 errors, including a missing bucket or key, map to the SMS-type code, which is
			// -6026 here.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					getSMSTypeErrorCode(getSMSType()),
					"AmazonClient/getDocument/Amazon S3",
					" AmazonServiceException occurred while fetching document from Amazon S3 : "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3 : AmazonServiceException occurred while fetching document from Amazon S3 : "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + volumeId
						+ "</VolumeId> <VolBlockId>" + volBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId> <DocIndex>"
						+ docIndex + "</DocIndex>");
			}
			throw new JPISException(
					getSMSTypeErrorCode(getSMSType()),
					message);
		} catch (AmazonClientException e) {
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					getSMSTypeErrorCode(getSMSType()),
					"AmazonClient/getDocument/Amazon S3",
					" AmazonClientException occurred while fetching document from Amazon S3 : "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3 : AmazonClientException occurred while fetching document from Amazon S3 : "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + volumeId
						+ "</VolumeId> <VolBlockId>" + volBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId> <DocIndex>"
						+ docIndex + "</DocIndex>");
			}
			throw new JPISException(
					getSMSTypeErrorCode(getSMSType()), message);
		} finally {
			// release the object's HTTP connection, read through or not
			if (instream != null) {
				// A failure to close is ignored, so it cannot replace an exception already being
				// thrown from the try.
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Delete the file from the SMS.
	 * 
	 * @param sourceFileName
	 *            name of the image file to be deleted
	 * @param SMSLabel
	 *            bucket name, optionally followed by ":" and the folder in
	 *            which the file is stored
	 * @throws JPISException
	 *             Exception
	 */
	@Override
	public void deleteDocument(String sourceFileName, String SMSLabel,
			String cabinetName, short siteId, JtsImgSrvr JtsIsrvr,
			short VolumeId, int VolBlockId) throws JPISException {
		// Deletes the object at the folder, a slash and sourceFileName in the label's bucket, the
		// same key that addDocument and getDocument use.
		String message = null;
		try {

			String smsName = null;
			String folderName = null;

			int pos = SMSLabel.indexOf(":", 0);
			if (pos == -1) {
				smsName = SMSLabel;
				folderName = "";
			} else {
				smsName = SMSLabel.substring(0, pos);
				folderName = SMSLabel.substring(pos + 1);
			}

			// Obtained inside the try, but a JPISException from client creation is not one of the
			// S3 types caught below, so it passes to the caller unchanged.
			AmazonS3 objS3 = JPISGetAS3Object(cabinetName, siteId, JtsIsrvr);
			// S3 reports success for a key that does not exist, so deleting an absent document
			// raises no error here.
			objS3.deleteObject(smsName, folderName.concat("/").concat(sourceFileName));
		} catch (AmazonServiceException e) {
			// Both kinds of S3 failure map to the SMS-type code, -6026 for this class, and are
			// logged before being rethrown.
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					getSMSTypeErrorCode(getSMSType()),
					"AmazonClient/deleteDocument/Amazon S3",
					" AmazonServiceException occurred while fetching document from Amazon S3 : "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/deleteDocument/Amazon S3 : AmazonServiceException occurred while fetching document from Amazon S3 : "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/deleteDocument = "
						+ message + ":\r\n\t<VolumeId>" + VolumeId
						+ "</VolumeId> <VolBlockId>" + VolBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId>");
			}
			throw new JPISException(
					getSMSTypeErrorCode(getSMSType()),
					message);
		} catch (AmazonClientException e) {
			CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(getSMSType()),
					getSMSTypeErrorCode(getSMSType()),
					"AmazonClient/getDocument/Amazon S3",
					" AmazonClientException occurred while fetching document from Amazon S3 : "
							+ e.getMessage(), false, null, e);
			message = "AmazonClient/getDocument/Amazon S3 : AmazonClientException occurred while fetching document from Amazon S3 : "
					+ e.getMessage();
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("AmazonClient/getDocument = "
						+ message + ":\r\n\t<VolumeId>" + VolumeId
						+ "</VolumeId> <VolBlockId>" + VolBlockId
						+ "</VolBlockId> <SiteId>" + siteId + "</SiteId>");
			}
			throw new JPISException(
					getSMSTypeErrorCode(getSMSType()), message);
		} 

	}

}
