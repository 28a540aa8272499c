/*
 * Maps a password type, user, node and server to a label kept in an index file of fixed-size
 * PasswordRecord entries, and stores the secret for that label through native getPassword,
 * setPassword and deletePassword calls against a key database file. Lookups read the whole index
 * with getAll and take the first record that isSame as a probe record built from the arguments.
 * addPassword first deletes the old secret, then rewrites the index with the new record at the
 * front and hands the password to the native store. The index and key database folders are chosen
 * per platform on first use and then cached in instance fields. Every constructor calls
 * loadLibraries, which a static flag limits to a single load attempt.
 */
package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.java.util.DSMCUtilLnx;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * Keeps a .IDX file of fixed-size PasswordRecord entries. The secret itself goes through native
 * calls, keyed by the record's label in the .KDB file. The *DSMCUtil members are the password store
 * interface its callers use.
 */
public class KeyDatabase
{
    final String KDB_EXTENSION = ".KDB";
    final String IDX_EXTENSION = ".IDX";
    /**
     * Set before the load is attempted, so a failed load is not retried while this class stays
     * loaded.
     */
    static boolean librariesLoaded = false;
    /**
     * Base name shared by the .KDB and .IDX files; getKdbFile and getIdxFile turn a null back into
     * "TSM".
     */
    private String keyDatabaseName = "TSM";  // Default name
    private static String keyDatabaseLocation = null;
    static final String KEY_DB_PATH = "/etc/adsm";
    public static final String LINUX_VMCLI_SERVERNAME = "TSMCLIWRAPPER";
    
    /**
     * Null means the platform default, which is computed on the first getKdbFile or getIdxFile
     * call and then kept, so later records of another type or server reuse the folder built for
     * the first record.
     */
    String keystoreDbPath = null;
    String keystoreIdxPath = null;
    /**
     * Reset by each getAll and set only when the index file exists but reading it throws;
     * addPassword checks it right after its own getAll.
     */
    private boolean idxReadFailed = false;
	/**
	 * Type codes stored in PasswordRecord.type; typeToName turns them into the per-type folder
	 * name used on Windows.
	 */
	public final static int TSM_SERVER_PSWD = 0;
	public final static int TSM_ENC_PSWD = 1;
	public final static int TSM_TSA_PSWD = 2;
	public final static int TSM_FILER_PSWD = 3;
	public final static int TSM_VCB_PSWD = 4;
	public final static int TSM_FASTBACK_PSWD = 5;
	public final static int TSM_ENC_USER_NAME = 6;
	public final static int TSM_ENC_PLATFORM = 7;
	public final static int TSM_VMGUEST_PSWD = 8;
	public final static int TSM_VCD_PSWD = 9;
	public final static int TSM_NETAPPSVM_NAME = 10;
	public final static int TSM_DOMAIN_PSWD = 11;
	public final static int TSM_VMSCAN_PSWD = 12;
	public final static int TSM_CLIENT_CERT = 13;
       public final static int TSM_SRV_ADMIN_PSWD = 14;
	public final static int TSM_USER_PSWD = 100;
	public final static int TSM_TRUSTSTORE_PSWD = 101;
	/**
	 * When false, getPasswordEx returns "" and setPasswordEx returns 0 without any native call.
	 */
	static boolean useSharedLibrary = true;
       
	
	// native function definitions

	public native String getPassword(String name, String label);

	public native int setPassword(String name, String label, String buffer);

	public native String deletePassword(String name, String label);

	/**
	 * True when the GSKIT_PASSWORD environment variable is exactly "1"; otherwise true only when a
	 * file named GSKIT_PASSWORD exists in the tsmVmGUI folder under the working directory.
	 */
	public static boolean useGSKit2()
	{
		boolean result = false;
		
		String envvar = System.getenv("GSKIT_PASSWORD");
		if (envvar != null && envvar.equals("1"))
		{
			result = true;
		}
		else
		{
			String path = System.getProperty( "user.dir" );
			path = path + File.separator + "tsmVmGUI" + File.separator + "GSKIT_PASSWORD";
			File f = new File( path );
			result = f.exists();
			FLRTrace.trace("useGSKit path [" + path + "]  ");
		}
		FLRTrace.trace("useGSKit " + result);
		return result;
	}

	public static boolean useGSKit()
	{
		return (!useGSKit2());
	}
	/**
	 * A null file name or label, or a disabled shared library, yields "" rather than null, so
	 * callers cannot tell these cases apart from an empty stored password.
	 */
	public String getPasswordEx(String name, String label) {

		if (useSharedLibrary) {

			if (isNullParam("getPassword filename", name)) {

				return ("");
			}

			if (isNullParam("getPassword label", label)) {

				return ("");
			}

			FLRTrace.trace("getPasswordEx(): Calling native function getPassword() ...");
			return getPassword(name, label);
		} else {

			return ("");
		}
	}

	/**
	 * Returns -1 for any null argument, 0 when the shared library is disabled, and otherwise the
	 * native result; addPassword treats anything but 0 as failure.
	 */
	public int setPasswordEx(String name, String label, String buffer) {

		int res = 0;

		if (useSharedLibrary) {

			if (isNullParam("setPassword filename", name)) {

				return (-1);
			}

			if (isNullParam("setPassword label", label)) {

				return (-1);
			}

			if (isNullParam("setPassword password", buffer)) {

				return (-1);
			}

			System.out.println("setPasswordEx(): Calling native function setPassword() ...");
			res = setPassword(name, label, buffer);
		} else {

			res = 0;
		}

		return res;
	}
	public KeyDatabase()
	{
		loadLibraries();
	}
	
	public KeyDatabase(String dbName, String path)
	{
		// Only the key database folder is given; the index folder stays null and falls back to the
		// platform default.
		keyDatabaseName = dbName;
		keystoreDbPath = path;
		loadLibraries();
	}

	/**
	 * Key database TSM in the given folder, or in the platform's default folder when path is null.
	 */
	public KeyDatabase(String path)
	{
		// Both files live in this one folder.
		keystoreDbPath = path;
		keystoreIdxPath = path;
		loadLibraries();
	}

	/**
	 * @return the password stored for the type, user and server (any node), or null when none is
	 *         stored or the key database cannot be read
	 */
	public String getPasswordDSMCUtil(int type, String userName, String serverName)
	{
		try
		{
			return findPassword(type, userName, "*", serverName);
		}
		catch (IOException e)
		{
			FLRTrace.trace("getPasswordDSMCUtil(): " + e);
			return null;
		}
	}

	/**
	 * @return the user stored for the type, user ("*" for any) and server, or null when none is
	 *         stored or the key database cannot be read
	 */
	public String getUserDSMCUtil(int type, String userName, String serverName)
	{
		try
		{
			return findUser(type, userName, "*", serverName);
		}
		catch (IOException e)
		{
			FLRTrace.trace("getUserDSMCUtil(): " + e);
			return null;
		}
	}

	/**
	 * Stores the password for the type, user and server, replacing the one stored before; a failure
	 * is only traced.
	 */
	public void setPasswordDSMCUtil(int type, String userName, String password, String serverName)
	{
		try
		{
			// userName is passed as both user and node name, so the record stored here has its
			// node equal to its user.
			addPassword(type, userName, userName, serverName, password);
		}
		catch (IOException e)
		{
			FLRTrace.trace("setPasswordDSMCUtil(): " + e);
		}
	}
	
	/**
	 * Server and encryption passwords use the node name as folder; other listed types get fixed
	 * tags; any unlisted type, such as TSM_CLIENT_CERT or TSM_TRUSTSTORE_PSWD, yields null.
	 */
	String typeToName( PasswordRecord pr )
	{
		String result = null;
		
		FLRTrace.trace("typeToName " + pr.type + "    " + pr.nodeName);
		
		if (pr.type == TSM_SERVER_PSWD)
			result = pr.nodeName;
		else
		if (pr.type == TSM_ENC_PSWD)
			result = pr.nodeName;
		else
		if (pr.type == TSM_TSA_PSWD)
			result = "(TSA)";
		else
		if (pr.type == TSM_FILER_PSWD)
			result = "(FILER)";
		else
		if (pr.type == TSM_VCB_PSWD)
			result = "(VCB)";
		else		
		if (pr.type == TSM_FASTBACK_PSWD)
			result = "FASTBACK";
		else
		if (pr.type == TSM_ENC_USER_NAME)
			result = "(ENC_USER)";
		else
		if (pr.type == TSM_ENC_PLATFORM)
			result = "(ENC_PLATFORM)";
		else
		if (pr.type == TSM_VMGUEST_PSWD)
			result = "(VMGUEST)";
		else		
		if (pr.type == TSM_VCD_PSWD)
			result = "(VCD)";
		else
		if (pr.type == TSM_NETAPPSVM_NAME)
			result = "(NETAPPSVM)";
		else
		if (pr.type == TSM_DOMAIN_PSWD)
			result = "(DOMAIN)";
		else
		if (pr.type == TSM_VMSCAN_PSWD)
			result = "(VMSCAN)";
		else		
		if (pr.type == TSM_USER_PSWD)
			result = "(USER)";
		FLRTrace.trace("returning [" + result + "]");
		return result;
	}
	
	String getKdbFile(PasswordRecord pr)
	{
        if( keyDatabaseName == null )
            keyDatabaseName = "TSM";
        
		if( keystoreDbPath == null )
		{
			if( isWindows() )
			{
	            String programData = System.getenv("ProgramData");
	            // For example, with ProgramData "C:\ProgramData", a server-password record for
	            // node n1 on server s1 resolves to C:\ProgramData\Tivoli\TSM\baclient\Nodes\n1\s1,
	            // and the method returns that folder plus \TSM.KDB.
	            keystoreDbPath = programData + "\\Tivoli\\TSM\\baclient\\Nodes\\" + typeToName(pr) + "\\" + pr.serverName;    
			}
			else if (isAIX())
			{
				keystoreDbPath = "/etc/security/adsm";				
			}
			else // Assume Linux
			{
	            keystoreDbPath = createKeyDbPathLinux();
			}
		}
		
		return keystoreDbPath + File.separator + keyDatabaseName + ".KDB";
	}

	/**
	 * Mirrors getKdbFile but caches its folder separately, and on Linux also makes sure the index
	 * file exists.
	 */
	String getIdxFile(PasswordRecord pr)
	{
        if( keyDatabaseName == null )
            keyDatabaseName = "TSM";
        
        if( keystoreIdxPath == null )
		{
			if( isWindows() )
			{
	            String programData = System.getenv("ProgramData");
	            keystoreIdxPath = programData + "\\Tivoli\\TSM\\baclient\\Nodes\\" + typeToName(pr) + "\\" + pr.serverName; 
			}
			else if (isAIX())
			{
				keystoreIdxPath = "/etc/security/adsm";				
			}
			else // Assume Linux
			{
	            keystoreIdxPath = createKeyDbPathLinux();

	            // Check if the IDX file exist
	            File idxFile = new File( keystoreIdxPath + File.separator + keyDatabaseName + ".IDX" );

	            if( ! idxFile.exists() )
	            {
	                try
                    {
                        idxFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
	            }
			}
		}

        return keystoreIdxPath + File.separator + keyDatabaseName + ".IDX";
	}

	Vector<PasswordRecord> getAll(PasswordRecord prIn)
	{
		String filename = getIdxFile(prIn);
		FLRTrace.trace( "idxName: " + filename);

		Vector<PasswordRecord> recs = new Vector<PasswordRecord>();
		// Cleared before reading so a failure from an earlier call does not block the next
		// addPassword.
		idxReadFailed = false;

		try
		{
			RandomAccessFile f = new RandomAccessFile( filename, "r" );
			byte[] b;
			try
			{
				// The whole index is read into memory at once, with its length cast to int.
				b = new byte[(int)f.length()];
				f.readFully(b);
			}
			finally
			{
				f.close();
			}

			// Only whole records are parsed: if a record is S bytes and the file is 2S+3 bytes,
			// two records are read and the last 3 bytes are ignored.
			for (int idx = 0; (idx+PasswordRecord.getSize()) <= b.length; idx += PasswordRecord.getSize() )
			{
				PasswordRecord pr = new PasswordRecord( b, idx );
				FLRTrace.trace("read rec " + pr);
				recs.add(pr);
			}
		}
		catch ( FileNotFoundException e )
		{
			// A missing index gives an empty list with idxReadFailed still false, so addPassword
			// goes on and creates the file.
			System.out.println("[ERROR   ] ANSxxxxxxE: file not found");
		}
		catch ( IOException e )
		{
			idxReadFailed = true;
			e.printStackTrace();
		}

		return recs;
	}
	
	/**
	 * Replaces everything from the last dot on, so "/etc/adsm/TSM.KDB" with ".KDB" comes back
	 * unchanged; the name must contain a dot.
	 */
	String setExtension( String filename, String ext)
	{
		String result = filename;

		int ndx = result.lastIndexOf(".");
		result = result.substring(0, ndx) + ext;
		
		return result;
	}
	
	boolean isNullParam( String name, Object o )
	{
		boolean result = false;
		
		if( o == null )
		{
			FLRTrace.trace("Null param " + name);  // Should be an error message for this case
			result = true;
		}
		
		return result;
	}

	/**
	 * Removes only the native secret; the index record stays until addPassword rewrites the file.
	 */
	public void delPassword(int type, String userName, String nodeName, String serverName) throws UnsupportedEncodingException, IOException
	{
		FLRTrace.trace( "delPassword(): user=" + userName + "  node=" + nodeName + "  server=" + serverName + "  " );

		PasswordRecord pr = findRecord( type, userName, nodeName, serverName);

		if (pr != null )
		{
			if (isNullParam("detPassword label", pr.label))
			{
				return;
			}

			
			FLRTrace.trace("delPassword(): Found password. Calling native function deletePassword() ...");
			// getKdbFile already ends in ".KDB", so setExtension returns the same path here.
			deletePassword( setExtension( getKdbFile(pr), ".KDB"), pr.label );
		}
	}
	
	public String addPassword(int type, String userName, String nodeName, String serverName, String password) throws UnsupportedEncodingException, IOException
	{
		FLRTrace.trace("addPassword(): user=" + userName + "  node=" + nodeName + "  server=" + serverName);

		// Must run before the index is rewritten, because it finds the old label through the
		// current index.
		delPassword(type,userName,nodeName,serverName);

		PasswordRecord newPr = new PasswordRecord( type, userName, nodeName, serverName );

		Vector<PasswordRecord> recs = getAll( newPr );
		if ( idxReadFailed )
		{
			throw new IOException( "Cannot read the key index file" );
		}

		String filename = getIdxFile(newPr);
		// Opened with append false, which truncates the index; the records read by getAll are all
		// that survive.
		@SuppressWarnings("resource")
		DataOutputStream outstream = 
			new DataOutputStream( new FileOutputStream( filename, false ) );

		try
		{
			// The new record goes first, so findRecord returns it ahead of any older entry, and
			// entries that isSame as it are dropped.
			outstream.write( newPr.getBytes());

			for ( PasswordRecord pr2 : recs )
			{
				if (!pr2.isSame(newPr))
				{
					outstream.write( pr2.getBytes());
				}
			}
		}
		finally
		{
			outstream.close();
		}

		FLRTrace.trace( "addPassword(): calling setPasswordEx(" + newPr.label + ") ...");
		// A native failure is only printed: the index has already been rewritten and the new label
		// is still returned.
		int result = ( setPasswordEx( setExtension(getKdbFile(newPr), ".KDB"), newPr.label, password ) );

		if (result != 0 )
		{
			System.out.println("[ERROR   ] ANSxxxxxxE: addPassword(): Native function call to setPassword failed!");
		}

		return newPr.label;
	}
	
	public PasswordRecord findRecord(int type, String userName, String nodeName, String serverName) throws UnsupportedEncodingException, IOException
	{
		PasswordRecord result = null;

		FLRTrace.trace( "findRecord() entry" );

		// The probe record supplies both the index path and the match for isSame; the first match
		// in file order wins.
		PasswordRecord match = new PasswordRecord( type, userName, nodeName, serverName );

		Vector<PasswordRecord> recs = getAll( match );
		FLRTrace.trace( "findRecord() num entries=" + recs.size() );

		for ( PasswordRecord pr2 : recs )
		{
			if (pr2.isSame(match) )
			{
				result = pr2;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when no record matches; a matching record can still give "" or null from
	 * getPasswordEx, which is only traced.
	 */
	public String findPassword(int type, String userName, String nodeName, String serverName) throws UnsupportedEncodingException, IOException
	{
		String result = null;
		
		PasswordRecord pr = findRecord(type,userName,nodeName,serverName);

		if (pr != null)
		{
			result = getPasswordEx(getKdbFile(pr), pr.label);			
			if ( result == null || result.isEmpty())
			{
				FLRTrace.trace("findPassword(): Empty password returned!");  // Could be an error
			}
			else
			{
				FLRTrace.trace( "findPassword(): Found match: label is " + pr.label );
			}
		}
		
		return result;
	}

	/**
	 * Reads userId straight from the index record; no native call is made.
	 */
	public String findUser(int type, String userName, String nodeName, String serverName) throws UnsupportedEncodingException, IOException
	{
		String result = null;
		
		PasswordRecord pr = findRecord(type,userName,nodeName,serverName);

		if (pr != null)
		{
			result = pr.userId;
		}
		
		return result;
	}
	
	public String findLabel(int type, String userName, String nodeName, String serverName) throws UnsupportedEncodingException, IOException
	{
		String result = null;
		
		PasswordRecord pr = findRecord(type,userName,nodeName,serverName);

		if (pr != null)
		{
			result = pr.label;
		}
		
		return result;
	}

	public static void listAll()
	{
		String filename = null;
		
		try
		{
			RandomAccessFile f = new RandomAccessFile( filename, "r" );
			byte[] b = new byte[(int)f.length()];
			f.readFully(b);
			
			for (int idx = 0; idx < b.length-1; idx += PasswordRecord.getSize() )
			{
				new PasswordRecord( b, idx );
			}
		}
		catch ( FileNotFoundException e )
		{
		    // Exception is ok;
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the named library from the resources/dll folder of FR_API.war under the working
	 * directory, or else copies the class path resource /resources/dll/<name> to a temporary
	 * folder and loads that copy; returns true only when System.load was reached without error.
	 */
	static boolean attemptLoadLibrary( String name )
	{	
		String method = "attemptLoadLibrary() ";
		FLRTrace.trace( method + "entry" );

		boolean result = false;

		String path = System.getProperty( "user.dir" );

		if (! System.getProperty("os.name").toLowerCase().contains("win"))
		{
			
			path = path + "/apps/FR_API.war/resources/dll/";
		}
		else
		{
			path = path + "\\apps\\FR_API.war\\resources\\dll\\";
		}
		
		path = path + name;
		
		try
		{
			File f = new File( path );
			if (f.exists())
			{
				FLRTrace.trace(method + "Loading " + path + " ..." );

				System.load(path);

 				     // Audit Message:   
				System.out.println("[AUDIT   ] ANSxxxxxxI: Loaded library '" + path + "' successfully!");

				result = true;
			}
			else
			{

				FLRTrace.trace(method + "Shared library not found in " + path );

				try {

					File tmpDir = Files.createTempDirectory("sp-native-lib").toFile();

					// deleteOnExit removes files in reverse order of registration, so the library
					// file registered next goes first and the folder is empty when its turn comes.
					tmpDir.deleteOnExit();

					// Copy the native library to a temporary location
					File nativeLibTmpFile = new File(tmpDir, name);

					nativeLibTmpFile.deleteOnExit();

					// read from jar and write to nativeLibTmpFile
					try (InputStream in = KeyDatabase.class.getResourceAsStream("/resources/dll/" + name)) {

						if (in != null) {

							// The temporary folder is new, so the target file does not yet exist
							// and Files.copy does not fail on it.
							Files.copy(in, nativeLibTmpFile.toPath());
							FLRTrace.trace(method + "Loading " + nativeLibTmpFile.getAbsolutePath() + " ...");
				
							System.load(nativeLibTmpFile.getAbsolutePath());
							
							             // Audit Message:   
							System.out.println("[AUDIT   ] ANSxxxxxxI: Loaded library '/resources/dll/" + name + "' as stream from FR_API.war successfully!");
				
							result = true;

						} else {

							System.out.println("[ERROR   ] ANSxxxxxxE: cannot load library '/resources/dll/" + name + "' as stream from FR_API.war!");

							result = false;
						}
					}

				} catch (IOException e) {

					System.out.println("[ERROR   ] ANSxxxxxxE: Got IOException!" + TsmStringUtils.getStackTraceAsString(e));

				}				
			}
				
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("[ERROR   ] ANSxxxxxxE: Got UnsatisfiedLinkError!" + Arrays.toString(e.getStackTrace()));
		}
		
		return result;
	}

	static boolean isWindows()
	{
		String OS = System.getProperty("os.name").toLowerCase();
		FLRTrace.trace("Operating System: " + OS);
	    // Any OS name containing "win" counts as Windows.
	    return (OS.indexOf("win") != -1); 
	}
	
	static boolean isAIX()
	{
		String OS = System.getProperty("os.name").toLowerCase();
		FLRTrace.trace("Operating System: " + OS);
	    return (OS.indexOf("aix") != -1); 
	}
	
	/**
	 * Every constructor and main call this; only the first call tries to load the platform's JNI
	 * library.
	 */
	static void loadLibraries()
	{
		useGSKit();
		if( ! librariesLoaded )
		{
			librariesLoaded = true;
			FLRTrace.trace("java.library.path [" + System.getProperty("java.library.path") + "]");
			if( isWindows() )
			{
				attemptLoadLibrary("dsmjni.dll");
			}
			else
			{
				attemptLoadLibrary("libdsmjnirest.so");
			}
		}
	}
	
	 /**
	  * Returns /etc/adsm, asking the dsm utility to create it first when it is missing; returns
	  * null when the utility reports a false status.
	  */
	 static String createKeyDbPathLinux()
	 {
         File file = new File(KEY_DB_PATH);

         if( !file.exists() )
         {
             // Create the key database path.
             DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
             JSONObject json = new JSONObject();
             Vector<String> vArgs = new Vector<String>();
             vArgs.add(KEY_DB_PATH);
             json = dsmcutillnx.runDsmUtilCommand( "createDbPath", vArgs );

             if( !(Boolean) json.get("status") )
             {
                 return null;
             }                
         }

         return KEY_DB_PATH;
	 }
	/**
	 * Only loads the native library.
	 */
	public static void main(String[] args) throws IOException
	{
		loadLibraries();
	}
}
