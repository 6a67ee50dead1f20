// Example host: does the part of the JTS server and of the Image Server, which are not rebuilt, so that each job of
// the plug-in can be run by hand (stubs/run.sh). It opens the cabinet database under target/, creates the plug-in's
// two classes and hands each command to them as it is.
package example;

import ISPack.ISUtil.JPISException;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;
import NSMS.SMSVolumeInfo;

import amazon.AmazonClient;

import com.garlevel.omni.jts.amazon.ISRVRAmazonClient;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

public class PluginHost {
	private static final String CABINET = "cabinet";

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: register|change <siteId> <inputXML> | details <siteId> [Y] | labels <siteId>"
					+ " | add|put <siteId> <label> <name> <file> | get <siteId> <label> <name> <size>"
					+ " | delete <siteId> <label> <name>");
			System.exit(2);
		}
		try (Connection connection = DriverManager
				.getConnection("jdbc:h2:./target/cabinet;INIT=RUNSCRIPT FROM 'classpath:ISAmazonS3.sql'")) {
			ISRVRAmazonClient isrvr = new ISRVRAmazonClient();
			JtsImgSrvr jtsIsrvr = new JtsImgSrvr(connection, isrvr);
			AmazonClient client = new AmazonClient();
			short siteId = Short.parseShort(args[1]);
			switch (args[0]) {
			case "register":
				isrvr.registerSite(CABINET, args[2], siteId, connection);
				break;
			case "change":
				isrvr.changeSiteProperty(CABINET, args[2], siteId, connection);
				break;
			case "details":
				System.out.println(isrvr.getSMSClientDetails(CABINET, "", siteId, connection,
						args.length > 2 && args[2].equals("Y")));
				break;
			case "labels":
				Vector volumes = new Vector();
				client.getSMSLabel(siteId, CABINET, jtsIsrvr, new JPDBShort(), volumes);
				for (Object volume : volumes)
					System.out.println(((SMSVolumeInfo) volume).label);
				break;
			case "add":
			case "put":
				File file = new File(args[4]);
				byte[] header = ("<Name>" + args[3] + "</Name><Size>" + file.length() + "</Size>")
						.getBytes(StandardCharsets.UTF_8);
				if (args[0].equals("add"))
					client.addDocument(file.getPath(), siteId, header, args[3], args[3] + ".hdr", args[2], CABINET,
							jtsIsrvr, (short) 1, 1, (int) file.length(), 1);
				else
					client.addDocument(Files.readAllBytes(file.toPath()), siteId, header, args[3], args[3] + ".hdr",
							args[2], CABINET, jtsIsrvr, (short) 1, 1, (int) file.length(), 1);
				break;
			case "get":
				client.getDocument(args[3], System.out, siteId, args[2], CABINET, jtsIsrvr, 1, 1, 1,
						Integer.parseInt(args[4]));
				break;
			case "delete":
				client.deleteDocument(args[3], args[2], CABINET, siteId, jtsIsrvr, (short) 1, 1);
				break;
			default:
				System.err.println("unknown command: " + args[0]);
				System.exit(2);
			}
		} catch (JTSException e) {
			System.err.println("error " + e.getErrorCode() + ": " + e.getMessage());
			System.exit(1);
		} catch (JPISException e) {
			System.err.println("error " + e.getErrorCode() + ": " + e.getMessage());
			System.exit(1);
		} catch (Exception e) {
			System.err.println("error: " + e);
			System.exit(1);
		}
	}
}
