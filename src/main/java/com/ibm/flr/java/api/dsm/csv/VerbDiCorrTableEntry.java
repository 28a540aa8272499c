package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.framework.ut.DFcgTrace;
import COM.ibm.storage.adsm.shared.comgui.DSharedTraceIds;
import COM.ibm.storage.adsm.shared.comgui.FSInfo;
import COM.ibm.storage.adsm.shared.comgui.corrCEntry_t;
import COM.ibm.storage.adsm.shared.csv.EightByteInt;
import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.OneByteInt;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.VDate;
import COM.ibm.storage.adsm.shared.csv.Verb;

import com.ibm.flr.java.api.dsm.csv.data.corrEntry_t;

import java.lang.reflect.Array;
import java.util.GregorianCalendar;

//-----------------------------------------------------------------------
// This class defines the verb DI_CORR_TABLE_ENTRY, which carries one
// file space entry of the correspondence table.
//-----------------------------------------------------------------------
public class VerbDiCorrTableEntry extends Verb {

//   Definitions for the class' data elements :

static final byte IX_verbVersion             =  0 ;  // Verb version
/**
 * Each IX_ value is the position of its element in the list the constructor builds, and
 * getElements reads fields by that position. The constants and the addElement calls must change
 * together, or every later field is read from the wrong slot.
 */
static final byte IX_nodeName                =  1 ;  // Server's registered node name
static final byte IX_fsName                  =  2 ;  // Name of the file space
static final byte IX_label                   =  3 ;  // Drive label
static final byte IX_fsID                    =  4 ;  // Id of the file space
static final byte IX_fsType                  =  5 ;  // Type of the file space ("ISO", "NTFS", ...)
static final byte IX_fsInfo                  =  6 ;  // FS specific info
static final byte IX_dirDelimiter            =  7 ;  // Directory delimiter
static final byte IX_codePage                =  8 ;  // Code page of the file space
static final byte IX_backStartDate           =  9 ;  // Date and time when last backup has been started for this fs
static final byte IX_backCompleteDate        = 10 ;  // Date and time when last backup has been completed for this fs
/**
 * Occupancy and capacity each travel as two 4-byte halves that getElements joins back into one
 * long.
 */
static final byte IX_occupancyHi             = 11 ;  // High part of number of occupied bytes of file space
static final byte IX_occupancyLo             = 12 ;  // Low  part of number of occupied bytes of file space
static final byte IX_capacityHi              = 13 ;  // High part of capacity of file space
static final byte IX_capacityLo              = 14 ;  // Low  part of capacity of file space
static final byte IX_driveLetter             = 15 ;  // Letter of mounted drive for Windows systems
static final byte IX_isRemote                = 16 ;  // 1, if file space is mapped to share, 0 otherwise
static final byte IX_isRemovable             = 17 ;  // 1, if file space resides on removable media, 0 otherwise
static final byte IX_isAvailable             = 18 ;  // 1, if file space is available, 0 otherwise
static final byte IX_isAliased               = 19 ;  // 1, if the file space is mounted within another file space, 0 otherwise
static final byte IX_fsIsVMP                 = 20 ;  // 1, if entry represents a virtual mount point, 0 otherwise
static final byte IX_fsInodeHi               = 21 ;  // High 4 bytes of inode of UNIX fs
static final byte IX_fsInodeLo               = 22 ;  // Low  4 bytes of inode of UNIX fs
static final byte IX_fsBasicType             = 23 ;  // Operating system specific file system type
                                                     // (integer equivalent of string 'fsType')
static final byte IX_fsIsMSDfs               = 24 ;  // 1, if the file system is Microsoft DFS
static final byte IX_associatedFsID          = 25 ;  // For Microsoft DFS link name, id of the linked file space
static final byte IX_fsAccess                = 26 ;  // Access type, one of 'ro'(Read-Only) and 'rw'
static final byte IX_fsTrueName              = 27 ;  // True file system name
static final byte IX_targetService           = 28 ;  // Target service name if this is NAS mount; othersize NULL
static final byte IX_hasValidVolLabel        = 29 ;  // 1, if the fs has a 'good' volume label for Windows
static final byte IX_bIsSystemDrive          = 30 ;  // 1, if the fs is SystemDrive
static final byte IX_bIsClusterDisk          = 31 ;  // 1, if the fs is Cluster Disk (Windows only)
static final byte IX_fsHsmState              = 32 ;  // file system state: 1-active 0-inactive 2-unknown
static final byte IX_isNAS                   = 33 ;  // 1, if NAS, 0 otherwise
static final byte IX_fsBIsCaseSensitive      = 34 ;  // 1, if the file system is case sensitive
static final byte IX_macHfsFsName            = 35 ;  // Name of the HFS+ FS name (MAC ONLY)
static final byte IX_bIsMacHfsFS             = 36 ;  // 1, if the file system is MAC OS HFS+
static final byte IX_lastReplStartDate       = 37 ;  // Start date and time of the last replicated backup operation
static final byte IX_lastReplCmpltDate       = 38 ;  // Completion date and time of the last replicated backup operation
static final byte IX_lastBackOpDateFromServer= 39 ;  // Start date of the most recent backup operation
static final byte IX_lastArchOpDateFromServer= 40 ;  // Start date of the most recent archive operation
static final byte IX_lastSpMgOpDateFromServer=41 ;  // Start date of the most recent space management operation
static final byte IX_lastBackOpDateFromLocal = 42 ;  // Start date of the most recent backup operation
static final byte IX_lastArchOpDateFromLocal = 43 ;  // Start date of the most recent archive operation
static final byte IX_lastSpMgOpDateFromLocal = 44 ;  // Start date of the most recent space management operation
static final byte IX_failOverWriteDelay      = 45 ;  // If failover, the delay in writing changes to server
static final byte IX_replStatusBackOp        = 46 ;  // LREPL_NOSTATUS, LREPL_STATUS_BACKUP, LREPL_STATUS_BACKUPREINCREMENTAL
static final byte IX_replStatusArchOp        = 47 ;  // LREPL_NOSTATUS, LREPL_STATUS_ARCHIVE
static final byte IX_replStatusSpMgOp        = 48 ;  // LREPL_NOSTATUS, LREPL_STATUS_VMPROMOTE

   //--------------------------------------------------------------------
   // Constructor
   //--------------------------------------------------------------------

   public VerbDiCorrTableEntry()
   {
     // Elements are added in wire order. Inserting, removing or moving one here shifts every
     // element after it, so the matching IX_ constants must shift too.
     super( true, 71168 );
     // Position 0 holds the verb version, preset to 1.
     elementList.addElement( new TwoByteInt( 1 ) );
     elementList.addElement( new VChar() );                     // name of client node
     elementList.addElement( new VChar() );                     // name of filespace
     elementList.addElement( new VChar() );                     // drive label
     elementList.addElement( new FourByteInt( 0 ) );            // fs instance id
     elementList.addElement( new VChar() );                     // file system type
     elementList.addElement( new VChar() );                     // file system info
     elementList.addElement( new OneByteInt( 0 ) );             // directory delimiter
     elementList.addElement( new TwoByteInt( 0 ) );             // code page
     elementList.addElement( new VDate() );                     // last successful backup start time
     elementList.addElement( new VDate() );                     // last successful backup completion time
     elementList.addElement( new FourByteInt( 0 ) );            // fs occupancy high 4 bytes
     elementList.addElement( new FourByteInt( 0 ) );            // fs occupancy low  4 bytes
     elementList.addElement( new FourByteInt( 0 ) );            // fs capacity high 4 bytes
     elementList.addElement( new FourByteInt( 0 ) );            // fs capacity low  4 bytes
     elementList.addElement( new OneByteInt( 0 ) );             // drive letter
     elementList.addElement( new OneByteInt( 0 ) );             // isRemote flag
     elementList.addElement( new OneByteInt( 0 ) );             // isRemovable flag
     elementList.addElement( new OneByteInt( 0 ) );             // isAvailable flag
     elementList.addElement( new OneByteInt( 0 ) );             // isAliased flag
     elementList.addElement( new OneByteInt( 0 ) );             // is VMP flag
     elementList.addElement( new FourByteInt( 0 ) );            // inode high if UNIX fs
     elementList.addElement( new FourByteInt( 0 ) );            // inode low  if UNIX fs
     elementList.addElement( new FourByteInt( 0 ) );            // basic fstype
     elementList.addElement( new OneByteInt( 0 ) );             // isMSDFS flag
     elementList.addElement( new FourByteInt( 0 ) );            // associated fs id in case of DFS Link
     elementList.addElement( new VChar() );                     // file space access
     elementList.addElement( new VChar() );                     // file system true name
     elementList.addElement( new VChar() );                     // target service name
     elementList.addElement( new OneByteInt( 0 ) );             // has valid volume label (Windows)
     elementList.addElement( new OneByteInt( 0 ) );             // is the file system system drive (Windows)
     elementList.addElement( new OneByteInt( 0 ) );             // cluster disk (Windows)
     elementList.addElement( new OneByteInt( 0 ) );             // file system hsm state
     elementList.addElement( new OneByteInt( 0 ) );             // NAS file system
     elementList.addElement( new OneByteInt( 0 ) );             // FS is 'case sensitive'
     elementList.addElement( new VChar() );                     // MAC name of the HFS+ FS
     elementList.addElement( new OneByteInt( 0 ) );             // is the filesystem HFS+ on Mac
     elementList.addElement( new VDate() );                     // last successfully replicated backup start time
     elementList.addElement( new VDate() );                     // last successfully replicated backup completion time
     elementList.addElement( new VDate() );                     // start date of the most recent backup op from server
     elementList.addElement( new VDate() );                     // start date of the most recent archive op from server
     elementList.addElement( new VDate() );                     // start date of the most recent spacemanagement op from server
     elementList.addElement( new VDate() );                     // start date of the most recent backup op from local
     elementList.addElement( new VDate() );                     // start date of the most recent archive op  from local
     elementList.addElement( new VDate() );                     // start date of the most recent spacemanagement op from local
     elementList.addElement( new FourByteInt( 0 ) );            // if failover, the delay in writing changes back to the server
     elementList.addElement( new OneByteInt( 0 ) );             // the replication status of most recent backup operation
     elementList.addElement( new OneByteInt( 0 ) );             // the replication status of most recent archive operation
     elementList.addElement( new OneByteInt( 0 ) );             // the replication status of most recent spacemanagment op
     elementList.addElement( new FourByteInt( 0 ) );
     elementList.addElement( new FourByteInt( 0 ) );
     elementList.addElement( new FourByteInt( 0 ) );
   }

   //--------------------------------------------------------------------
   // Access methods
   //--------------------------------------------------------------------

   //-----------------------------------------------------------------------
   // Method : getElements
   //-----------------------------------------------------------------------

   public short getElements( corrCEntry_t obj )
   {
     // rc is never changed, so this overload always returns 0.
     short
        rc = 0;

     // version is read only for the trace output below.
     int
             version                = 0;
     EightByteInt
        occupancy,
                capacity;

     // Extract all data elements :

     version = ( (TwoByteInt)elementList.getElement( IX_verbVersion ) ).getInt();

     // String fields take the toString of their element.
     obj.nodeName    = (String)( elementList.getElement( IX_nodeName ) ).toString();
     obj.fsName      = (String)( elementList.getElement( IX_fsName ) ).toString();
     obj.fsType      = (String)( elementList.getElement( IX_fsType ) ).toString();
     // The delimiter travels as a single byte widened to char, so a delimiter that does not fit in
     // one byte cannot be carried.
     obj.dirDelimiter= (char)( ( (OneByteInt)elementList.getElement( IX_dirDelimiter ) ).getInt() );
     obj.codePage    = (short)( ( (TwoByteInt)elementList.getElement( IX_codePage ) ).getInt() );

     // Hi supplies the upper and Lo the lower 32 bits of the value. For example, Hi 1 and Lo 0
     // give 4294967296 bytes.
     occupancy = new EightByteInt( (FourByteInt) elementList.getElement( IX_occupancyHi ),
                                   (FourByteInt) elementList.getElement( IX_occupancyLo )  );
     capacity = new EightByteInt( (FourByteInt) elementList.getElement( IX_capacityHi ),
                                  (FourByteInt) elementList.getElement( IX_capacityLo )  );
     obj.occupancy      = occupancy.getLong();
     obj.capacity       = capacity.getLong();
     obj.driveLetter    = (char)( ( (OneByteInt)elementList.getElement( IX_driveLetter ) ).getInt() );
     // Any non-zero byte counts as true, not just 1, and the same holds for every flag below.
     obj.isRemote       = ( ( (OneByteInt)elementList.getElement( IX_isRemote ) ).getInt() != 0 );
     obj.isRemovable    = ( ( (OneByteInt)elementList.getElement( IX_isRemovable ) ).getInt() != 0 );
     obj.isAvailable    = ( ( (OneByteInt)elementList.getElement( IX_isAvailable ) ).getInt() != 0 );
     obj.isAliased      = ( ( (OneByteInt)elementList.getElement( IX_isAliased ) ).getInt() != 0 );
     obj.fsIsVMP        = ( ( (OneByteInt)elementList.getElement( IX_fsIsVMP ) ).getInt() != 0 );
     obj.fsBasicType    = ( (FourByteInt)elementList.getElement( IX_fsBasicType ) ).getInt();
     obj.fsIsMSDfs      = ( ( (OneByteInt)elementList.getElement( IX_fsIsMSDfs ) ).getInt() != 0 );
     obj.associatedFsID = ( (FourByteInt)elementList.getElement( IX_associatedFsID ) ).getInt();
     obj.fsAccess       = (String)( elementList.getElement( IX_fsAccess ) ).toString();

     // The drive label element is stored in clientInfo.
     obj.clientInfo      = (String)( elementList.getElement( IX_label ) ).toString();
     obj.fsTrueName      = (String)( elementList.getElement( IX_fsTrueName ) ).toString();
     obj.targetService   = (String)( elementList.getElement( IX_targetService ) ).toString();
     obj.hasValidVolLabel= ( ( (OneByteInt)elementList.getElement( IX_hasValidVolLabel ) ).getInt() != 0 );
     obj.bIsSystemDrive  = ( ( (OneByteInt)elementList.getElement( IX_bIsSystemDrive ) ).getInt() != 0 );
     obj.bIsClusterDisk  = ( ( (OneByteInt)elementList.getElement( IX_bIsClusterDisk ) ).getInt() != 0 );
     // The HSM state is kept as an int, not a flag, because it has three states: 1 active, 0
     // inactive and 2 unknown.
     obj.fsHsmState      = ( (OneByteInt)elementList.getElement( IX_fsHsmState ) ).getInt();
     obj.isNAS           = ( ( (OneByteInt)elementList.getElement( IX_isNAS ) ).getInt() != 0 );
     obj.bIsFSCaseSensitive = ( ( (OneByteInt)elementList.getElement( IX_fsBIsCaseSensitive ) ).getInt() != 0 );
     obj.macHfsFsName    = (String)( elementList.getElement( IX_macHfsFsName ) ).toString();
     obj.bIsMacHfsFS     = ( ( (OneByteInt)elementList.getElement( IX_bIsMacHfsFS ) ).getInt() != 0 );

     // Debug output :

     if ( DFcgTrace.trIsFlagEnabled( DSharedTraceIds.DEBUG_IM ) )
     {
       // Tracing runs after every field is set, so it shows exactly what the caller receives.
       DFcgTrace.trPrintf( "VerbDiCorrTableEntry.java: getElements(corrCEntry_t)" );
       DFcgTrace.trPrintf( "version            = " + version );
       DFcgTrace.trPrintf( "nodeName           = " + obj.nodeName );
       DFcgTrace.trPrintf( "fsName             = " + obj.fsName );
       DFcgTrace.trPrintf( "fsType             = " + obj.fsType );
       DFcgTrace.trPrintf( "dirDelimter        = " + obj.dirDelimiter );
       DFcgTrace.trPrintf( "codePage           = " + obj.codePage );
       DFcgTrace.trPrintf( "occupancy          = " + obj.occupancy );
       DFcgTrace.trPrintf( "capacity           = " + obj.capacity );
       DFcgTrace.trPrintf( "driveLetter        = " + obj.driveLetter );
       DFcgTrace.trPrintf( "isRemote           = " + obj.isRemote );
       DFcgTrace.trPrintf( "isRemovable        = " + obj.isRemovable );
       DFcgTrace.trPrintf( "isAvailable        = " + obj.isAvailable );
       DFcgTrace.trPrintf( "isAliased          = " + obj.isAliased );
       DFcgTrace.trPrintf( "isVMP              = " + obj.fsIsVMP );
       DFcgTrace.trPrintf( "fsBasicType        = " + obj.fsBasicType );
       DFcgTrace.trPrintf( "fsIsMSDfs          = " + obj.fsIsMSDfs );
       DFcgTrace.trPrintf( "associatedFsID     = " + obj.associatedFsID );
       DFcgTrace.trPrintf( "fsAccess           = " + obj.fsAccess);
       DFcgTrace.trPrintf( "clientInfo         = " + obj.clientInfo );
       DFcgTrace.trPrintf( "fsTrueName         = " + obj.fsTrueName );
       DFcgTrace.trPrintf( "targetService      = " + obj.targetService );
       DFcgTrace.trPrintf( "hasValiedVolLabel  = " + obj.hasValidVolLabel );
       DFcgTrace.trPrintf( "bIsSystemDrive     = " + obj.bIsSystemDrive );
       DFcgTrace.trPrintf( "bIsClusterDisk     = " + obj.bIsClusterDisk );
       DFcgTrace.trPrintf( "bIsFSCaseSensitive = " + obj.bIsFSCaseSensitive );
       DFcgTrace.trPrintf( "fsHsmState         = " + obj.fsHsmState );
       DFcgTrace.trPrintf( "isNAS              = " + obj.isNAS );

       DFcgTrace.trPrintf( "macHfsFsName       = " + obj.macHfsFsName );
       DFcgTrace.trPrintf( "bIsMacHfsFS        = " + obj.bIsMacHfsFS );

       // These basic file system types are expected to be case sensitive
       if (    (    obj.fsBasicType == 53
                  | obj.fsBasicType == 31
                  | obj.fsBasicType == 2
                  | obj.fsBasicType == 55
                  )
            )
       {
         // A mismatch with the expected case sensitivity is only traced. obj keeps the value the
         // verb carried, and rc stays 0.
         if ( obj.bIsFSCaseSensitive )
         {
           DFcgTrace.trPrintf( "Correct bIsFSCaseSensitive :" + obj.bIsFSCaseSensitive
         		               + "for fsType = "+obj.fsBasicType );
         }
         else
         {
           DFcgTrace.trPrintf( "ERROR: wrong bIsFSCaseSensitive :" + obj.bIsFSCaseSensitive
        		               + " for fsType = " + obj.fsBasicType );
         }
       }
       else
       {
         if ( !obj.bIsFSCaseSensitive )
         {
           DFcgTrace.trPrintf( "Correct bIsFSCaseSensitive :" + obj.bIsFSCaseSensitive
                               + " for fsType = "+obj.fsBasicType );
         }
         else
         {
           DFcgTrace.trPrintf( "ERROR: wrong bIsFSCaseSensitive :" + obj.bIsFSCaseSensitive
                               + " for fsType = "+obj.fsBasicType );
         }
       }
     }

     return rc;
   }


   //-----------------------------------------------------------------------
   // Method : getElements
   //-----------------------------------------------------------------------

   public short getElements( corrEntry_t obj )
   {
     // rc is never changed, so this overload always returns 0.
     short
        rc      = 0;

     VDate
        fsInfoInVDate = null;

     byte[]
        fsInfoInBytes = null;

     int
             version                = 0;

     // Extract all data elements :

     version         = ( (TwoByteInt)elementList.getElement( IX_verbVersion ) ).getInt();

     // This overload fills the corrEntry_t fields: fs id, fs info, and the backup, replication and
     // operation dates, which the corrCEntry_t overload does not read. It leaves out the drive,
     // occupancy and capacity fields.
     obj.nodeName    = (String)( elementList.getElement( IX_nodeName ) ).toString();
     obj.fileSpace   = (String)( elementList.getElement( IX_fsName ) ).toString();
     obj.fsID        = ( (FourByteInt)elementList.getElement( IX_fsID ) ).getInt();
     obj.fsType      = (String)( elementList.getElement( IX_fsType ) ).toString();
     // These are the raw bytes of the fs info element, which are expected to be exactly 8 long.
     fsInfoInBytes   = ( (VChar)elementList.getElement( IX_fsInfo ) ).getContent();

     // Only an 8-byte value is decoded. Null or any other length takes the fixed default below, so
     // obj.fsInfo is always set.
     if (    fsInfoInBytes != null
          && Array.getLength(fsInfoInBytes)==8
        )
     {
         // The whole 8-byte array goes to VDate, and byte 7 is also passed to FSInfo on its own.
         fsInfoInVDate       = new VDate( fsInfoInBytes );
         obj.fsInfo          = new FSInfo( fsInfoInVDate.toDate(), fsInfoInBytes[7] );
     }
     else
     {
         // GregorianCalendar months are zero-based, so (2001, 1, 1) is 1 February 2001 in the
         // local time zone. The second FSInfo value is 0 in this case.
         fsInfoInVDate = new VDate( (new GregorianCalendar( 2001, 1, 1 )).getTime() );
         obj.fsInfo          = new FSInfo( fsInfoInVDate.toDate(), (byte)0 );
     }

     obj.dirDelimiter = (char)( ( (OneByteInt)elementList.getElement( IX_dirDelimiter ) ).getInt() );
     obj.codePage     = (short)( ( (TwoByteInt)elementList.getElement( IX_codePage ) ).getInt() );

     // Dates come from VDate.toDate, so their form for an unset entry is whatever VDate yields.
     obj.backStartDate    = ( (VDate)elementList.getElement( IX_backStartDate ) ).toDate();
     obj.backCompleteDate = ( (VDate)elementList.getElement( IX_backCompleteDate ) ).toDate();

     obj.isNAS            = ( ( (OneByteInt)elementList.getElement( IX_isNAS ) ).getInt() != 0 );
     obj.bIsFSCaseSensitive = ( ( (OneByteInt)elementList.getElement( IX_fsBIsCaseSensitive ) ).getInt() != 0 );
     obj.macHfsFsName     = (String)( elementList.getElement( IX_macHfsFsName ) ).toString();
     obj.bIsMacHfsFS      = ( ( (OneByteInt)elementList.getElement( IX_bIsMacHfsFS ) ).getInt() != 0 );

     // Replication and most recent operation information

     obj.lastReplStartDate     = ( (VDate)elementList.getElement( IX_lastReplStartDate ) ).toDate();
     obj.lastReplCmpltDate     = ( (VDate)elementList.getElement( IX_lastReplCmpltDate ) ).toDate();
     obj.lastBackOpDateFromServer = ( (VDate)elementList.getElement( IX_lastBackOpDateFromServer ) ).toDate();
     obj.lastArchOpDateFromServer = ( (VDate)elementList.getElement( IX_lastArchOpDateFromServer ) ).toDate();
     obj.lastSpMgOpDateFromServer = ( (VDate)elementList.getElement( IX_lastSpMgOpDateFromServer ) ).toDate();
     obj.lastBackOpDateFromLocal  = ( (VDate)elementList.getElement( IX_lastBackOpDateFromLocal ) ).toDate();
     obj.lastArchOpDateFromLocal  = ( (VDate)elementList.getElement( IX_lastArchOpDateFromLocal ) ).toDate();
     obj.lastSpMgOpDateFromLocal  = ( (VDate)elementList.getElement( IX_lastSpMgOpDateFromLocal ) ).toDate();
     obj.failOverWriteDelay       = ( (FourByteInt)elementList.getElement( IX_failOverWriteDelay ) ).getInt();
     // Replication statuses stay raw ints. The codes they can hold are listed beside their IX_
     // constants.
     obj.replStatusBackOp         = ( (OneByteInt)elementList.getElement( IX_replStatusBackOp ) ).getInt();
     obj.replStatusArchOp         = ( (OneByteInt)elementList.getElement( IX_replStatusArchOp ) ).getInt();
     obj.replStatusSpMgOp         = ( (OneByteInt)elementList.getElement( IX_replStatusSpMgOp ) ).getInt();

     // Debug output :

     if ( DFcgTrace.trIsFlagEnabled( DSharedTraceIds.DEBUG_IM ) )
     {
       // Tracing runs after every field is set, so it shows exactly what the caller receives.
       DFcgTrace.trPrintf( "VerbDiCorrTableEntry.java: getElements(corrEntry_t)" );
       DFcgTrace.trPrintf( "version            = " + version );
       DFcgTrace.trPrintf( "nodeName           = " + obj.nodeName );
       DFcgTrace.trPrintf( "fileSpace          = " + obj.fileSpace );
       DFcgTrace.trPrintf( "fsID               = " + obj.fsID );
       DFcgTrace.trPrintf( "fsType             = " + obj.fsType );
       DFcgTrace.trPrintf( "dirDelimter        = " + obj.dirDelimiter );
       DFcgTrace.trPrintf( "codePage           = " + obj.codePage );
       DFcgTrace.trPrintf( "backStartDate      = " + obj.backStartDate );
       DFcgTrace.trPrintf( "backCompleteDate   = " + obj.backCompleteDate );
       DFcgTrace.trPrintf( "isNAS              = " + obj.isNAS );
       DFcgTrace.trPrintf( "bIsFSCaseSensitive = " + obj.bIsFSCaseSensitive );
       DFcgTrace.trPrintf( "macHfsFsName       = " + obj.macHfsFsName );
       DFcgTrace.trPrintf( "bIsMacHfsFS        = " + obj.bIsMacHfsFS );

       DFcgTrace.trPrintf( "lastReplStartDate  = " + obj.lastReplStartDate );
       DFcgTrace.trPrintf( "lastReplCmpltDate  = " + obj.lastReplCmpltDate );
       DFcgTrace.trPrintf( "lastBackOpDateFromServer     = " + obj.lastBackOpDateFromServer );
       DFcgTrace.trPrintf( "lastArchOpDateFromServer     = " + obj.lastArchOpDateFromServer );
       DFcgTrace.trPrintf( "lastSpMgOpDateFromServer     = " + obj.lastSpMgOpDateFromServer );
       DFcgTrace.trPrintf( "lastBackOpDateFromLocal     = " + obj.lastBackOpDateFromLocal );
       DFcgTrace.trPrintf( "lastArchOpDateFromLocal     = " + obj.lastArchOpDateFromLocal );
       DFcgTrace.trPrintf( "lastSpMgOpDateFromLocal     = " + obj.lastSpMgOpDateFromLocal );
       DFcgTrace.trPrintf( "failOverWriteDelay = " + obj.failOverWriteDelay );
       DFcgTrace.trPrintf( "replStatusBackOp   = " + obj.replStatusBackOp);
       DFcgTrace.trPrintf( "replStatusArchOp   = " + obj.replStatusArchOp);
       DFcgTrace.trPrintf( "replStatusSpMgOp   = " + obj.replStatusSpMgOp);
     }

     return rc;
   }
}
