/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.csv), which no registry
 * serves: the set-up of a data mover or mount proxy, answered to a verifying VerbDiQueryVMInfo.
 */
package COM.ibm.storage.adsm.shared.csv;

public class imQueryVMInfoResp {

	public String errorLogLocationWin = "";
	public String dmComputerNameWin = "";
	public String dmPlatformWin = "";
	public String iscsiInitiatorNameWin = "";
	public String iscsiStatusWin = "";
	public String errorLogLocationLnx = "";
	public String dmComputerNameLnx = "";
	public String dmPlatformLnx = "";
	public String dmverifyMessageLnx = "";
	public String dmverifyStatusLnx = "";
	public String iscsiInitiatorNameLnx = "";
	public String iscsiStatusLnx = "";
	public String errorMessage = "";
	public int iscsiRCWin;
	public int dmverifyRClnx;
	public int iscsiRCLnx;
}
