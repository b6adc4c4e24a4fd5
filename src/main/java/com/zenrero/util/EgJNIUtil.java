/*
 * Wraps a native performance-counter library for Windows and adds language detection, localized
 * counter-name lookup and instance discovery around it. Each instance keeps one open query handle
 * (l_qh) and a counter-handle array aligned with the last requested paths (monCounters). A read
 * builds the paths and compares them with the previous set; if they differ, stop() closes
 * everything, and init() plus getCounters or getCountersR reopen it. The native values then come
 * back in handle order, are mapped to the requested positions, and gaps are filled with -5.0. The
 * static part loads language settings once under syncString and caches localized names per node.
 * It also runs an external discovery executable, locally or on a remote host, and makes repeated
 * instance names unique with a "#n" suffix.
 */
package com.zenrero.util;

import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains util methods and native method declarations for JNI support.
 */
public class EgJNIUtil {
	
	/**
	 * Object name of the last local single-object read; that overload compares counter sets only
	 * after this has been set once.
	 */
	String myObject=null;
	/**
	 * True only after init() got a handle other than -1 or -2; stop() clears it.
	 */
	boolean isQueryValid = false;
	/**
	 * True once getCounters or getCountersR has filled counterHandles; stop() clears it, so the
	 * next read reopens the handles.
	 */
	boolean isCounterValid = false;
	/**
	 * Kept at -1 whenever no query is open; stop() closes the query only when this is 0 or more.
	 */
	long l_qh = -1;
	/**
	 * One slot per requested path, in path order; -1 marks a path whose handle could not be
	 * opened.
	 */
	long []counterHandles = null;
    /**
     * Paths of the last request; diffInstances compares new paths against these to decide whether
     * to reopen the handles.
     */
    String[] monCounters = null;
	private static long lastDiscTime=0;
	private static long discCacheTime=8000;
	public static String discString = new String("lockone");
	/**
	 * Lock for the one-time language setup and the localized-name cache; built with new String, so
	 * it is a distinct object and not a shared interned literal.
	 */
	public static String syncString = new String("locktwo");
	
	public static String egos;
	static {
		// Runs at class load; if the native library cannot be found, class initialization fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("EgJNIUtil");
	}
	static{
		// Sets is2000OrNt, which is declared further down; Java allows a static initializer to
		// assign a later field by its simple name, and that declaration has no initializer, so the
		// value set here is kept.
		egos=System.getProperty("os.name");
		// The first test lowercases the OS name; the second matches " 2000" case-sensitively on
		// the raw name.
		if(egos.toLowerCase().indexOf("windows nt") >=0 || egos.indexOf(" 2000")>=0 ){
			 is2000OrNt=true;
		}	else
			is2000OrNt=false;
	}
	public static native String[] discoverCounters(String object);
	public static native double getTotalPhysicalMemory();
	public static native String[] discoverInstancesJNI(String object);
	/**
	 * init() treats a return of -1 or -2 as failure.
	 */
	public static native long getQueryHandle();
	/**
	 * getCounters keeps a path only when this returns 0; any other status drops it.
	 */
	public static native long doesPerfmonExist(String counter);
	/**
	 * Returns one entry per path, in path order; callers count only entries greater than 1 as
	 * opened handles.
	 */
	public static native long[] getCounterHandle(long qh, String[] counters);
	
	/**
	 * Returns one value per handle, in handle order; callers turn a -6.0 entry into -5.0 and close
	 * the query afterwards.
	 */
	public static native double[] getCounterValue(long qh, long[] counters);
	//Same as getCounterValue above, used when the values are to be read with a delay.
	public static native double[] getCounterValueDelay(long qh, long[] counters); 
	/**
	 * The R variants are used by the remote-host readers and by getCountersR.
	 */
	public static native double[] getCounterValueR(long qh, long[] counters);
	public static native double[] getCounterValueRDelay(long qh, long[] counters);
	public static native void closeCounterHandle(long[] counters);
	public static native long getPidValue();
	public static native String[] getPerfValue(String []names);
	public static native void closeQueryHandle(long qh);
	public static native void setOutputFile(String fileName);
	
	public static native int getProcessors();
	public static native boolean isHostAvailableJNI(String host);
	public static native int[] isServiceRunning(String[] serviceNames, String host);
	public static native String[] makeCounterPath(String host, String object, String[] counters);
	public static native String[] makeCounterPathWithInstance(String host, String object, String[] counters, String[] instances);
	
	/**
	 * Used only for non-English languages by getAllCounterValues, which reads the flat result
	 * counter by counter, then instance by instance.
	 */
	public static native double[] getCounterValueInBulk(String host, String object, String[] instances, String[] counters, long lastGetAllCounterCollectionTime);
	public static native String[] getLocalizedPath(String object, String[] instances, String[] counters);
	
	private static boolean connect(String host) {
		return true;
	}
	
	/**
	 * Goes straight to the native check; the hosts and hostAvailability tables are not consulted
	 * here.
	 */
	public static boolean isHostAvailable(String host) {
		return isHostAvailableJNI(host);
	}

	/**
	 * Assigned in the static block above; when it is true, the delayed readers fall back to two
	 * plain reads with a sleep between them.
	 */
	public static boolean is2000OrNt;
	private static boolean isCp850=false;
	static{
		// With no file.encoding property the flag stays false.
		if(System.getProperty("file.encoding")==null){
			isCp850=false;
		}else 
		{
			// When true and the user language is Spanish, output from external tools is decoded as
			// ISO-8859-1.
			isCp850=System.getProperty("file.encoding").equalsIgnoreCase("cp850");
		}
	}
	
	/**
	 * discIntCheckDone and discIntCmd hold the local discovery command path, which is computed
	 * once under discIntSync.
	 */
	private static boolean discIntCheckDone=false;
	private static String discIntCmd="\\bin\\discintReal.exe";
	private static String discIntSync=new String("disc");
	/**
	 * Filled on the first call to discoverInstancesLocally and reused after that.
	 */
	private static String locale = null;
	
	public static Hashtable hosts=new Hashtable();
	public static Hashtable hostAvailability=new Hashtable();
	/**
	 * Maps node name to a Hashtable of counter name to localized name; every access goes through
	 * syncString.
	 */
	private static Hashtable localePerfmon = new Hashtable();

	/**
	 * Stays null until setUserLanguage runs; volatile, so the unlocked first check in
	 * setUserLanguage sees a value set by another thread.
	 */
	private static volatile String userLanguage = null;
	private static String osLanguage = null;
	private static boolean isEnglish = true;
	
	/**
	 * Opens a query first; if that fails, later reads call init() again before they give up.
	 */
	public EgJNIUtil() { 
		init();
		setUserLanguage(); 
	}  
   
	/**
	 * Reads the user and OS languages once; later calls do nothing.
	 */
	public static void setUserLanguage(){
		// Double-checked locking: the outer test skips the lock once the value is set, and the
		// inner test stops a second thread from repeating the work.
		if (userLanguage == null) {
			synchronized (syncString) {
				if (userLanguage == null) {
					String language = getUserLanguage();
					// Any language code that does not start with "en" switches the readers to
					// native localized paths.
					if(!language.toLowerCase().startsWith("en")){
						isEnglish = false;
					}
					// published last, so a thread that sees it set also sees isEnglish
					userLanguage = language;
					// Must come after userLanguage is set, because getOSLanguage reads
					// userLanguage to choose the output charset and would fail on null. An empty
					// result becomes "ENU".
					osLanguage = getOSLanguage();
					if (osLanguage == null || osLanguage.length() == 0) {
						osLanguage = "ENU";
					}
				}
			}
		}
	}
	
	
	/**
	 * @return USER_LANGUANGE
	 */
	public static String getUserLanguage() {
		// Starts from the JVM's user.language. If the language ini file exists and has a non-empty
		// "UI Language code" in OS_INFO, that value wins; a missing file, an empty value or any
		// exception gives the JVM value.
		String USER_LANGUAGE = System.getProperty("user.language");
		
		String fLangInfo = EgInstallInfo.getInstallDir() + "/lib/" + "eg_lang_info.ini";
		try {
		    File f = new File(fLangInfo);
			if (!f.exists()) return USER_LANGUAGE;
			IniFile2 iniFile2 = new IniFile2(fLangInfo);
			USER_LANGUAGE = iniFile2.getValue("OS_INFO", "UI Language code");
			if (USER_LANGUAGE != null && USER_LANGUAGE.length() > 0) {
				return USER_LANGUAGE;
			}
			return System.getProperty("user.language");
		} catch (Exception e) {
			return System.getProperty("user.language");
		}
	}
	/**
	 * @return OS_LANGUANGE
	 */
	public static String getOSLanguage() {
		// First tries the cached "Language" value in the config ini. If that is absent, it runs
		// eg_osinfo.exe, taken from lib or else from bin, and reads the line starting "Primary
		// Language Code". If no value is found it returns "". For example, "Primary Language
		// Code=DEU" gives "DEU".
		String OS_LANG = "";
		String fConfig = EgInstallInfo.getInstallDir() + "/agent/config" + "/eg_osinfo.ini";
		try {
			File f = new File(fConfig);
			if (f.exists()) {
				IniFile2 iniF = new IniFile2(fConfig);
				String value = iniF.getValue("OSINFO", "Language");
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		} catch (Exception e) { }
		
		String f_osinfo = EgInstallInfo.getInstallDir() + "/lib/" + "eg_osinfo.exe";
		File f = new File(f_osinfo);
		if (!f.exists()) {
			f_osinfo = EgInstallInfo.getInstallDir() + "/bin/" + "eg_osinfo.exe";
			f = new File(f_osinfo);
		}
		
		if (f.exists()) {
			ArrayList arrayList = null;
			EgUtilities utilities = EgUtilities.createInstance();
			// The charset is chosen from userLanguage, so that field must already be non-null;
			// setUserLanguage makes sure of this before calling.
			if (isCp850 && (userLanguage.equalsIgnoreCase("es") ||
					userLanguage.equalsIgnoreCase("ESN") ||
					userLanguage.equalsIgnoreCase("ESM") ||
					userLanguage.equalsIgnoreCase("ESP"))) {
				arrayList = utilities.getExecOutputLines(f_osinfo, "ISO-8859-1");
			} else if (userLanguage.equalsIgnoreCase("DEU")) {
				 	arrayList = utilities.getExecOutputLines(f_osinfo, "ISO-8859-15");
			} else {
			    arrayList = utilities.getExecOutputLines(f_osinfo);
			}
			// Element 0 of the result is read as the list of output lines.
			ArrayList tmp = (ArrayList) arrayList.get(0);
			if (tmp != null && tmp.size() > 0) {
				String data = "";
				for (int i = 0; i < tmp.size(); i++) {
					data = (String) tmp.get(i);
					if (data.startsWith("Primary Language Code")) {
						// Keeps the text after the first '='. If several lines match, the last one
						// wins.
						OS_LANG = data.substring(data.indexOf("=") + 1, data.length());
					}
				}
			}
			// Writes the found value back to the config ini, so the next call reads it from there
			// instead of running the tool again.
			if (OS_LANG != null && OS_LANG.length() > 0) {
			    try {
			        String fOsInfo = EgInstallInfo.getInstallDir() + "/agent/config";
			        File fileObj = new File(fOsInfo);
			        // Checks only that the config directory exists; any failure while writing is
			        // ignored and the value is still returned.
			        if (fileObj.exists()) {
						IniFile2 iniFile2 = new IniFile2(fConfig, true);
						iniFile2.setValue("OSINFO", "Language", OS_LANG);
						iniFile2.saveFile();
			        }
			    } catch (Exception e) { }
			}
		}
		return OS_LANG;
	}
	/**
	 * A handle of -2 is changed to -1, so stop() and the other checks only need to test for -1 or
	 * for a value of 0 or more.
	 */
	private void init() {
		l_qh=getQueryHandle();
		if(l_qh==-1 ||l_qh==-2){
			 isQueryValid=false;
			 l_qh=-1;
		 }
		 else
			isQueryValid=true;
	}	
	/*
	Reads the given counters of an object on the local host.
	The open query is reused while the set of counters stays the same.
	*/
	public double[] getCounterValue(String object, String[] counters){
		// Reads counters that are not per instance on the local host. It returns null on empty
		// input, when the paths cannot be built, or when no handle can be opened.
		if(counters==null || counters.length==0)
			return null;
		double[] counterval;
		String[] names = null;
		// English paths have the form "\object\counter", for example "\Memory\Available Bytes";
		// other languages get their paths from the native localizer.
		if (isEnglish) {
			names = new String[counters.length]; 
			for(int i=0;i<counters.length;i++)
				names[i]="\\"+object+"\\"+counters[i];
		} else {
			names = getLocalizedPath(object, null, counters);
		}
		if (names == null) {
			System.out.println("nulll is coming");
			return null;
		}
		// A changed path set closes the query and the counter handles, so both are reopened below
		// for the new paths.
		if(myObject !=null){
			boolean needToChange=diffInstances(names,monCounters);
			if (needToChange)
				stop();
		}
		myObject= object;
		monCounters = names; 
		// Reopens a query that stop() closed or that init() failed to open; if that fails too, the
		// call returns null.
		if(!isQueryValid){
			init();
			if(!isQueryValid ) {
				return null;
			}
		}
		// Handles are opened only once per path set; later calls with the same paths reuse them.
		if(!isCounterValid)
			getCounters(names);
		if(!isCounterValid){
			return null;
		}
		/* SKIP all before this to reuse the query handle */
		
		/* at this point, query handle is valid.*/
		Vector hvec = new Vector();
		// Only opened handles go to the native read, so the returned values are packed, without
		// the -1 gaps.
		int vSize=counterHandles.length;
		for(int i=0;i<vSize ;i++){
			if(counterHandles[i] !=-1)
				hvec.add(new java.lang.Long ( counterHandles[i]));
		}
		
		int hsize = hvec.size();
		if(hsize == 0) {
			stop();
			return null;
		}
		long [] handles = new long[hsize];

		for(int i=0;i <hsize;i++ ){
			handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
		}
		// Reads through the instance's handle, then checks the result; an empty or missing result
		// closes everything so the next call starts fresh.
		counterval = getCounterValue(l_qh, handles);
		if(counterval ==null || counterval.length == 0 || counterHandles == null ) {
			stop();
			return null;
		}
		
		boolean isInvalid=false;
		int vcounter=0;
		// Spreads the packed values back over the requested positions. For example, handles
		// [h1,-1,h3] with values [10,30] give [10,-5,30]. Positions past the end of the returned
		// values get -5.0.
		double[] returnVal = new double[counterHandles.length];
		for(int h=0;h<returnVal.length;h++){
			if(counterHandles[h]==-1){
				returnVal[h]=-5.0;
				continue;
			}		
			if(vcounter < counterval.length) {
				// A -6.0 is reported as -5.0, and after the loop stop() closes everything so the
				// next call reopens the handles.
				if(counterval[vcounter] == -6.0) {
					counterval[vcounter] = -5.0;
					returnVal[h] = counterval[vcounter];
					isInvalid = true;
				} else {
					returnVal[h] = counterval[vcounter] ;
				}
			} else 
				returnVal[h]=-5.0;
			
			vcounter++;	
		}
		if(isInvalid)
			stop();
		return returnVal;
					
	}

	/**
	 * Returns false when both arrays are null or hold the same strings, compared case-sensitively
	 * and in any order. It returns true when only one is null, the lengths differ, or any entry is
	 * missing from the other array. For example, ["a","b"] and ["b","a"] give false.
	 */
	private boolean diffInstances(String []names, String[] monCounters2) {
		if (names == null && monCounters2 == null) return false;
		if ((names == null) && (monCounters2 != null)) return true;
		if ((monCounters2 == null) && (names != null )) return true;
		if ((names.length != monCounters2.length)) return true;
		boolean found = false;
		for (int i=0; i<names.length; i++) {
			found = false;
			for (int j=0; j<monCounters2.length; j++) {
				if (monCounters2[j].equals(names[i])) {
					found = true;
					break;
				}
			}
			if (!found) return true;
		}

		/* do the other way round */
		for (int i=0; i<monCounters2.length; i++) {
			found = false;
			for (int j=0; j<names.length; j++) {
				if (names[j].equals(monCounters2[i])) {
					found = true;
					break;
				}
			}
			if (!found) return true;
		}

		return false;
	}

	/* Helper methods to getCounterValue */
	/* This closes the query and stops the counters.
	   After this, initialize the query object
	   by setting l_qh to -1 to allow recollection,
	   after resetting the query handle. */
	public void stop(){
		// Closes the counter handles only if they were marked valid, and passes only the entries
		// that are not -1 to the native call. All state is then reset without conditions, so a
		// second call finds nothing to close.
		if(counterHandles != null && counterHandles.length > 0 ){
		  if(isCounterValid) {
			int numValidCounters=0;
			int cl = counterHandles.length;
			for(int i=0;i<cl;i++) {
				if ( counterHandles[i] != -1 ) {
					numValidCounters++;
				}
			}
			long vhandles[]=new long[numValidCounters];
			int vCounter = 0;
			for(int i=0;i<cl;i++) {
				if ( counterHandles[i] != -1 ) {
					vhandles[vCounter]=counterHandles[i];
					vCounter++;
				}
			}
			if (vhandles.length > 0)
			  closeCounterHandle(vhandles);
		  }
		  
		}
		
		counterHandles = null;
		isCounterValid=false;
		// The query handle is closed only if it is open; after that l_qh goes back to -1.
		if((l_qh>=0) && isQueryValid ) {
			closeQueryHandle(l_qh);
			
		}
		l_qh=-1;
		isQueryValid=false;

	}
	/**
	 * Opens handles for the paths that exist, checking each one with doesPerfmonExist first. It
	 * does one read to check the handles work, then builds counterHandles with one slot per
	 * requested path. On failure it calls stop() and leaves isCounterValid false.
	 */
	private void getCounters(String[] names) {
		double[] counterVal;
		ArrayList nList = new ArrayList();
		ArrayList unList = new ArrayList();
		long err=0;
		int countersLength=names.length;
		for(int i=0;i<countersLength ;i++) {
			err = doesPerfmonExist(names[i]);
			String errStr="";
			
			//adding to unList only if the counter exists.
			if(err==0){
				unList.add(names[i]);
			}
			else if(err==2147485649L){
				errStr="NO INSTANCE";
			}
			else if(err==3221228473L){
				errStr="NO COUNTER";
			}
			else if(err==3221228472L){
				errStr="NO OBJECT";
			}
			else if(err==2147485648L){
				errStr="NO MACHINE";
			} 
			else if(err==3221228480L){
				errStr="BAD COUNTERNAME";
			} 
			else if(err==3221228475L){
				errStr="MEMORY ALLOCATION FAILURE";
			} 
			else if(err==7){
				errStr="GENERIC ERROR";
			} else {
				errStr=Long.toHexString(err);
			}
			
		}

		int unListSize = unList.size();
		// No path exists, so the query is closed as well, and the caller returns null.
		if(unListSize == 0 ) {
			isCounterValid=false;
			stop();
			return;
		}
		String uNames[] = new String[unListSize];
		
		//Copying the values of unList ArrayList to uNames String Array
		for(int i=0;i<unListSize;i++){
			uNames[i] = (String) unList.get(i);
		}

		Vector counterHandleList = new Vector();
		long unCounterHandles[] = getCounterHandle(l_qh, uNames);
		// Returns with isCounterValid unchanged, which is false when called from the readers, so
		// the caller returns null.
		if (unCounterHandles == null) return;
		
		/* nList keeps the names whose handles could be opened */
		int clenUnHandles=unCounterHandles.length;
		for(int i=0;i<clenUnHandles;i++){
			// nList and counterHandleList grow together, so index j in nList matches tempList[j].
			if(unCounterHandles[i]> 1)  {
				counterHandleList.add( new java.lang.Long (unCounterHandles[i]));
				nList.add( uNames[i]);
			}
		}
		int valCounterHandle = counterHandleList.size();

		if(valCounterHandle == 0 ) { // NO valid handles 
			isCounterValid=false;
			stop();
			return;
		}
		long tempList[] = new long[valCounterHandle];
		for(int i=0;i<valCounterHandle ;i++)
			tempList[i]= ((java.lang.Long)counterHandleList.get(i)).longValue();
		// This read only has to succeed; its values are not used beyond the null check.
		counterVal = getCounterValue(l_qh, tempList);
		if(counterVal==null){
			isCounterValid=false;
			stop();
			return;
		} 

		/* map every requested name to its handle, -1 where none was opened */
		counterHandles = new long[countersLength];
		
		int clenHandles=counterHandles.length;
		
		for(int i=0;i<clenHandles;i++ ){
			counterHandles[i]=-1;
			// Tries an exact match first, then a case-insensitive one; a path found in neither way
			// keeps -1.
			int indx = nList.indexOf(names[i]);
			
			if(indx < 0) 	{
				int nListlen=nList.size();
				for(int j=0;j<nListlen;j++){
					if(((String)nList.get(j)).equalsIgnoreCase(names[i])){	// re-try
						counterHandles[i]=tempList[j];
						break;
					}
				}
			}	else {
				counterHandles[i]=tempList[indx];
			}
		}	

		isCounterValid=true;
		try { Thread.currentThread().sleep(20);} catch(Exception eee){}
		return ;
	
	}

	/**
	 * Remote variant of getCounters. It skips the existence check and opens handles for all paths
	 * at once. If every handle opened, tempList is used directly as counterHandles; otherwise it
	 * builds an array aligned with the paths, with -1 for the failures. It stops only when nothing
	 * opened.
	 */
	private void getCountersR(String[] names) {
		
		ArrayList uList = new ArrayList();

		Vector counterHandleList = new Vector();
		long unCounterHandles[] = getCounterHandle(l_qh, names);
		boolean isError=false;

		for(int i=0;i<unCounterHandles.length;i++){
			if(unCounterHandles[i]> 1) {
				counterHandleList.add( new java.lang.Long (unCounterHandles[i]));
				uList.add(names[i]);
			}
			else{
				isError=true;
			}
			
		}
		int valCounterHandle = counterHandleList.size();
		
		
		if(isError && valCounterHandle == 0 ) {
			isCounterValid=false;
			stop();
			return;
		}
		long tempList[] = new long[valCounterHandle];
		for(int i=0;i<valCounterHandle ;i++)
			tempList[i]= ((java.lang.Long)counterHandleList.get(i)).longValue();

		// One read through the remote variant whose result is not kept, done before counterHandles
		// is published.
		getCounterValueR(l_qh, tempList);
		
		if (!isError) {
			// With no failures, tempList has one entry per path in path order, so no remapping is
			// needed.
			counterHandles = tempList;
		} else {	
			counterHandles = new long[names.length];
			for(int i=0;i<counterHandles.length;i++ ){
				counterHandles[i]=-1;
				int indx = uList.indexOf(names[i]);
				
				if (indx <0) {
					for(int j=0;j<uList.size();j++){
						if(((String)uList.get(j)).equalsIgnoreCase(names[i])){	// re-try
							counterHandles[i]=tempList[j];
							break;
						}
					}
				}
				else {
					counterHandles[i]=tempList[indx];
				}
			}
		}
		isCounterValid=true;
		
		return ;
	
	}

	
	
	
	/**
	 * Same as the four-argument form with no delay between samples.
	 */
	public double[][] getCounterValue(String object, String []instances, String[] counters){
		return(getCounterValue(object, instances, counters, false));
	}
	/**
	 * Reads per-instance counters on the local host and returns values as [instance][counter]. It
	 * returns null if instances or counters are empty, or if no handle opens.
	 */
	public double[][] getCounterValue(String object, String []instances, String[] counters, boolean delayFlag){

		if(counters==null || counters.length==0)
			return null;

		if(instances==null || instances.length==0) 
			return null;

		String[] names = null;
		if (isEnglish) {
			// Paths are listed instance by instance. For instances [A,B] and counters [x,y] they
			// are \obj(A)\x, \obj(A)\y, \obj(B)\x, \obj(B)\y, which is the order the reassembly
			// loop walks.
			names = new String[counters.length* instances.length];
			int cl=counters.length;
			int il=instances.length;
			for (int i=0, n=0;i<il; i++) {
				for (int j=0; j<cl; j++) {
					names[n]= "\\"+object+ "("+instances[i]+")"+"\\"+counters[j];
					n++;
				}
			}
		} else {
			names = getLocalizedPath(object, instances, counters);
		}
		if (names == null) return null;
		// Unlike the single-object overload, this compares against monCounters whenever an object
		// is given and does not update myObject.
		if (object != null) {
			boolean needToChange=diffInstances(names,monCounters);
			if (needToChange)
				stop();
		}
		monCounters = names; 
		if(!isQueryValid){
			init();
			if(!isQueryValid ) return null;
		}
		if(!isCounterValid)
			getCounters(names);
		if(!isCounterValid)return null;
		/* SKIP all before this to reuse the query handle */
		Vector hvec = new Vector();
		int cl = counterHandles.length;
		for(int i=0;i<cl;i++){
			if(counterHandles[i] != -1)
				hvec.add(new java.lang.Long ( counterHandles[i]));
		}
		
		int hsize = hvec.size();
		if(hsize == 0 ) {
			stop();
			return null;
		}
		long [] handles = new long[hsize];
	
		for(int i=0;i <hsize;i++ ){
			handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
		}
			
		double dvals[] = null;
		// A delayed read uses the native delay variant, except on NT or 2000, where two plain
		// reads are taken 3 seconds apart and only the second is kept; a null first read skips the
		// second.
		if(delayFlag){
			if(is2000OrNt==false)
				dvals = getCounterValueDelay(l_qh, handles);
			else {
				dvals = getCounterValue(l_qh, handles);
				if(dvals != null) {
					try { Thread.currentThread().sleep(3000);}catch(Exception ek){}
					dvals = getCounterValue(l_qh, handles);
				}
			}
		}else
			dvals = getCounterValue(l_qh, handles);
		if(dvals==null || dvals.length == 0 ){ 
			stop();
			return null;
		}
		if(counterHandles == null ) {
			stop();
			return null;
		}
			
		boolean isInvalid=false;
		int vcounter=0;
		// ctr walks counterHandles in the same instance-by-instance order as the paths, while
		// vcounter walks only the packed values.
		double[][] returnVal=new double[instances.length][counters.length];
		int ctr=0;
		for(int i=0;i<instances.length;i++){
			
			for(int j=0;j<counters.length;j++,ctr++){
				if(counterHandles[ctr] == -1){
					returnVal[i][j]=-5.0;
					continue;
				}
			
				if(vcounter < dvals.length) {
					if(dvals[vcounter] == -6.0) {
						dvals[vcounter] = -5.0;
						returnVal[i][j] = dvals[vcounter];
						isInvalid = true;
					} else {
						returnVal[i][j] = dvals[vcounter];
					}
				} else {
					returnVal[i][j]=-5.0;
				}
				vcounter++;	
			}
		}
	
		if(isInvalid)
			stop();
		return returnVal;

	}

	/**
	 * Reads counters that are not per instance on the given machine. It returns null unless the
	 * category is "perfmon", ignoring case. Paths have the form "\\machine\object\counter", and
	 * all reads use the R natives.
	 */
	public double[] getCounterValue(String object, String []counters, String machine, String category){
		if(category==null || ! category.equalsIgnoreCase("perfmon") ) 
			return null;

		if(counters==null || counters.length==0)
			return null;


		String[] names = null;
		if (isEnglish) {
			int clen = counters.length;
			names = new String[clen]; 
			for(int i=0;i<clen;i++)
				names[i]="\\\\"+machine+"\\"+object+"\\"+counters[i];
		} else {
			names = makeCounterPath(machine, object, counters);
		}
		
		if (names == null) return null;
		boolean needToChange=diffInstances(names,monCounters);
		if(needToChange){
			stop();
		}
		monCounters = names; 
		
		if(!isQueryValid){
			init();
			if(!isQueryValid ) return null;
		}
		if(!isCounterValid)
			getCountersR(names);
		if(!isCounterValid)return null;

		/* SKIP all before this to reuse the query handle */
		Vector hvec = new Vector();
		int cl = counterHandles.length;
		for(int i=0;i<cl;i++){
			if(counterHandles[i] !=-1)
				hvec.add(new java.lang.Long ( counterHandles[i]));
		}
		int hsize = hvec.size();
		if(hsize == 0  ) {
			stop();
			return null;
		}
		long [] handles = new long[hsize];

		for(int i=0;i <hsize;i++ ){
			handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
		}
		
		double creval[] = getCounterValueR(l_qh, handles);
		// On a failed read it closes, reopens the query and handles, and reads once more; a second
		// failure returns null.
		if(creval==null || creval.length == 0 || counterHandles == null ){
			/* reopen the query and the counters, then read once more */
			stop();
			init();
			if(!isQueryValid ) return null;
			getCountersR(names);
			if(!isCounterValid)return null;
			
			hvec = new Vector();
			cl = counterHandles.length;
			for(int i=0;i<cl;i++){
				if(counterHandles[i] != -1)
					hvec.add(new java.lang.Long ( counterHandles[i]));
			}
			hsize = hvec.size();
			if(hsize == 0 ) {
				stop();
				return null;
			}
			handles = new long[hsize];
			for(int i=0;i <hsize;i++ ){
				handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
			}
			creval = getCounterValueR(l_qh, handles);
			if(creval==null ){
				stop();
				return null;
			}
			
		}
		// Same spreading of packed values as the local reader: -5.0 for unopened slots and for
		// short results, and a -6.0 value makes stop() run afterwards.
		double dvals[] = new double[counterHandles.length];
		int vcounter=0;
		boolean isInvalid=false;
		cl=dvals.length;
		for(int ctr=0;ctr<cl;ctr++){
			if(counterHandles[ctr]==-1){
				dvals[ctr]=-5.0;
				continue;
			}
			if (vcounter < creval.length) {
				if(creval[vcounter] == -6.0) {
					creval[vcounter] = -5.0;
					isInvalid = true;
					dvals[ctr] = creval[vcounter];
				} else {
					dvals[ctr] = creval[vcounter];
				}
			} else {
				dvals[ctr] = -5.0;
			}
			vcounter++;	
		}
		
		if(isInvalid) stop();
		return dvals;
	}


	public double[][] getCounterValue(String object, String []instances, String[] counters, String machine, String category){
		return(getCounterValue(object, instances, counters, machine, category, false));
	}
	
	/**
	 * Reads per-instance counters on the given machine and returns [instance][counter]. When
	 * isELMGettingData is true, it waits between two samples so rate counters have an interval to
	 * work with.
	 */
	public double[][] getCounterValue(String object, String []instances, String[] counters, String machine, String category, boolean isELMGettingData){
		if(category==null || ! category.equalsIgnoreCase("perfmon") ) {
			// Clearing monCounters makes diffInstances report a change on the next call, so that
			// call starts with stop().
			monCounters = null;
			return null;
		}
	 
		// Empty inputs also close any open query, besides clearing monCounters.
		if(counters==null || counters.length==0 || instances==null || instances.length==0) {	
			monCounters = null;
			stop();
			return null;
		}
		String[] names = null;
		if (isEnglish) {

			names = new String[counters.length * instances.length];

			for (int i=0, n=0; i<instances.length; i++) {
				for (int j=0; j<counters.length; j++) {
				   	// For example, machine "srv1", object "Process", instance "java" and counter
				   	// "Handle Count" give \\srv1\Process(java)\Handle Count.
				   	names[n]="\\\\"+machine+"\\"+object+"("+instances[i]+")"+"\\"+counters[j];
					n++;
				}
			}
		} else {
			names = makeCounterPathWithInstance(machine, object, counters, instances);
		}

		if (names == null) return null;
		boolean needToChange=diffInstances(names,monCounters);
		if(needToChange){
			stop();
		}
		monCounters = names; 
		
		if(!isQueryValid){
			init();
			if(!isQueryValid ) return null;
		}
		if(!isCounterValid)
			getCountersR(names);
		if(!isCounterValid)return null;

		/* SKIP all before this to reuse the query handle */
		Vector hvec = new Vector();
		for(int i=0;i<counterHandles.length;i++){
			if(counterHandles[i] != -1)
				hvec.add(new java.lang.Long ( counterHandles[i]));
		}
		int hsize = hvec.size();
		if(hsize == 0 ) {
			stop();
			return null;
		}
		long [] handles = new long[hsize];

		for(int i=0;i <hsize;i++ ){
			handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
		}
		double dvals[] = null;
		// Uses the native delay variant, or on NT or 2000 two reads 1 second apart, keeping the
		// second result.
		if(isELMGettingData){
			if(!is2000OrNt)
				dvals = getCounterValueRDelay(l_qh, handles);
			else {
				dvals = getCounterValueR(l_qh, handles);
				if(dvals != null) {
					try { Thread.currentThread().sleep(1000);}catch(Exception ek){}
					dvals = getCounterValueR(l_qh, handles);
				}
			}
		}else
			dvals = getCounterValueR(l_qh, handles);

		/* No values: reopen the query and the counters, then read once more */
		if(dvals==null){
			stop();
			
			init();
			if(!isQueryValid ) return null;
			getCountersR(names);

			if(!isCounterValid){ 
				stop();
				return null;
			}

			hvec = new Vector();
			for(int i=0;i<counterHandles.length;i++){
				if(counterHandles[i] !=-1)
					hvec.add(new java.lang.Long ( counterHandles[i]));
			}
			hsize = hvec.size();
			if(hsize == 0 ){
				stop();
				return null;
			}
			handles = new long[hsize];
			for(int i=0;i <hsize;i++ ){
				handles[i] = ((java.lang.Long)hvec.get(i)).longValue();
			}
			dvals = null;
			if(isELMGettingData){
				if(!is2000OrNt)
					dvals = getCounterValueRDelay(l_qh, handles);
				else {
					dvals = getCounterValueR(l_qh, handles);
					if(dvals != null) {
						try { Thread.currentThread().sleep(1000);}catch(Exception ek){}
						dvals = getCounterValueR(l_qh, handles);
					}
				}
			}else
				dvals = getCounterValueR(l_qh, handles);
			if(dvals==null ){
				stop();
				return null;
			}
		}

		double[][] returnVal= new double[instances.length][counters.length];
		int vcounter=0;
		boolean isInvalid=false;
		int cl=counterHandles.length ;
		// The localized path list can differ in length from instances times counters; this check
		// keeps ctr from running past counterHandles.
		if (cl != instances.length*counters.length) {
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			System.out.println("Invalid number of counterHandles found for " + machine);
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			stop();
			return null;
		}

		// Same reassembly as the local reader: -5.0 for unopened slots and missing values, and a
		// -6.0 value triggers stop().
		for(int i=0, ctr=0;i<instances.length;i++){
			for(int j=0;j<counters.length;j++,ctr++ ){
				if(counterHandles[ctr]==-1){
					returnVal[i][j]=-5.0;
					continue;
				}
	
				if( vcounter < dvals.length ) {
					if(dvals[vcounter] == -6.0) {
						isInvalid=true;
						dvals[vcounter] = -5.0;
						returnVal[i][j] = dvals[vcounter];
					} else {
						returnVal[i][j] = dvals[vcounter];
					}
				} else {
					returnVal[i][j]=-5.0;
				}
				vcounter++;	
			}
		}
		
		if(isInvalid) stop();
		
		return returnVal;

	}

	/**
	 * Discovers the instances of the specified performance object on a remote Windows host.
	 * Repeated instance names get a "#n" suffix; the _Total instance is skipped.
	 * @param object Type String. The performance object name
	 * @param machine Type String. The remote host
	 * @return Returns an array of instances discovered for the specified object, or null if none were found.
	 */
	public static String[] discoverPdhInstances(String object, String machine) {
		// Makes sure the discovery executable is on the remote host, copying it there if not, then
		// runs it with the object name in escaped quotes. Output lines are trimmed; empty lines,
		// lines containing "eG_Error" and "ok" lines are skipped, reading stops at a done marker,
		// and the localized _Total instance is left out.
		setUserLanguage();
		XCmdGeneric xcmdgen = new XCmdGeneric(machine);
		String localFile = EgInstallInfo.getInstallDir()+"/bin/discintreal.exe";
		
		if(!xcmdgen.checkForExeOnRemote("discintreal.exe")){
			xcmdgen.copyExeToRemote(localFile, true);
		}
		
		// The escaped quotes put \" around the object name in the command string, so object names
		// with spaces stay one argument.
		ArrayList out = xcmdgen.executeRemoteCommand("discintreal.exe \\\""+object+"\\\"");

		String data = null;
		Vector vect = new Vector();
		String instance = null;
		ArrayList temp = null;
		// Element 0 of the result is read as the list of output lines; a missing or empty list
		// returns null.
		if(out==null || out.size()<=0) {
			return null;
		} else {
			temp = (ArrayList) out.get(0);
		}

		if(temp==null) {
			return null;
		}

		int size = temp.size();
		if(size<=0) {
			return null;
		}

		for(int i=0;i<size;i++){
			data = (String) temp.get(i);
			data = data.trim();
			/* skip empty and error lines */
			if (data.length() == 0) continue;
			if ( (data.indexOf("eG_Error") >= 0) || (data.equalsIgnoreCase("ok"))) {
			  continue;
			}
			if(data.startsWith("eG_Done") || (data.startsWith("EgDone"))){
				break;
			}
			
			if(data.equalsIgnoreCase(EgLangInfo.getPerfmonInstance("_Total"))){
				continue;
			}
			
			// Counts earlier entries equal to this name, ignoring case, or starting with name +
			// "#". For example, three "svchost" lines give svchost, svchost#1, svchost#2.
			int charPos = 0;
			
			String dataStr = data + "#";
			for(int j=0;j<vect.size();j++){
				instance = (String) vect.get(j);
				if((instance.equalsIgnoreCase(data))||(instance.startsWith(dataStr))){
					charPos++;
				} 
			}
			/* Prepare the unique token */
			if(charPos>0 ) {
				data = data+"#"+charPos;
			}

			vect.addElement(data);
		}


		size = vect.size();
		if(size <= 0) return null;
		
		String tmpDt[] = new String[size];
		for(int i=0;i<size;i++){
			tmpDt[i] = (String)vect.get(i);
		}
		return tmpDt;

	}

	/**
	 * Discovers the instances of the specified performance object on a remote Windows host,
	 * including the _Total instance. Repeated instance names get a "#n" suffix.
	 * @param object Type String. The performance object name
	 * @param machine Type String. The remote host
	 * @return Returns an array of instances discovered for the specified object, or null if none were found.
	 */
	public static String[] discoverPdhInstancesWithTotal(String object, String machine) {
		// Same as discoverPdhInstances except that the _Total instance is kept.
		setUserLanguage();
		
		XCmdGeneric xcmdgen = new XCmdGeneric(machine);
		String localFile = EgInstallInfo.getInstallDir()+"/bin/discintreal.exe";
		
		if(!xcmdgen.checkForExeOnRemote("discintreal.exe")){
			xcmdgen.copyExeToRemote(localFile, true);
		}
		
		ArrayList out = xcmdgen.executeRemoteCommand("discintreal.exe \\\""+object+"\\\"");

		String data = null;
		Vector vect = new Vector();
		String instance = null;
		ArrayList temp = null;
		if(out==null || out.size()<=0) {
			return null;
		} else {
			temp = (ArrayList) out.get(0);
		}

		if(temp==null) {
			return null;
		}

		int size = temp.size();
		if(size<=0) {
			return null;
		}

		for(int i=0;i<size;i++){
			data = (String) temp.get(i);
			data = data.trim();
			/* skip empty and error lines */
			if (data.length() == 0) continue;
			if ( (data.indexOf("eG_Error") >= 0) || (data.equalsIgnoreCase("ok"))) {
			  continue;
			}
			if(data.startsWith("eG_Done") || (data.startsWith("EgDone"))){
				break;
			}
			
			int charPos = 0;
			
			String dataStr = data + "#";
			for(int j=0;j<vect.size();j++){
				instance = (String) vect.get(j);
				if((instance.equalsIgnoreCase(data))||(instance.startsWith(dataStr))){
					charPos++;
				} 
			}
			/* Prepare the unique token */
			if(charPos>0  ) {
				data = data+"#"+charPos;
			}
			vect.addElement(data);
		}

		size = vect.size();
		if(size <= 0) return null;
		
		String tmpDt[] = new String[size];
		for(int i=0;i<size;i++){
			tmpDt[i] = (String)vect.get(i);
		}
		return tmpDt;

	}

	/**
	 * Reads "User locale" from OS_INFO in the language ini; the result is cached in locale by
	 * discoverInstancesLocally.
	 */
	public static String getLocale() {
		String fLangInfo = EgInstallInfo.getInstallDir() + "/lib/eg_lang_info.ini";
		IniFile iniF = new IniFile(fLangInfo, false);
		return iniF.getValue("OS_INFO", "User locale");
	}

	/** 
	 * Performace Discovery for the specified object on locally running Windows operating system. Returns the list of
	 * instances as an array of Strings.
	 * @param object Type String. The performance object name
	 * @return An array of matching instances as specified by the object. discIntCmd stores the command to execute
	 * for discovery. This command is found only once for all calls to this function.
	 */
	public static String[] discoverInstancesLocally(String object) {
		// Builds the executable path once under discIntSync, runs it on the local host with the
		// object name in quotes, and decodes its output as UTF-8.
		String cmd = null;
		if(discIntCheckDone) {
			cmd = discIntCmd;
		} else {
			synchronized(discIntSync) {
				if(discIntCheckDone) {
					cmd = discIntCmd;
				} else {
					cmd=EgInstallInfo.getInstallDir()+"\\bin\\discintReal.exe";
					discIntCmd = cmd;
					discIntCheckDone = true;
				}
			}
		}
		cmd = cmd + " \"" + object + "\"";
		EgUtilities utilities = EgUtilities.createInstance();
		ArrayList out = new ArrayList();
		// Loaded on the first call only; later calls keep the first value.
		if(locale==null) locale = getLocale();
		out = utilities.getExecOutputLines(cmd,"UTF-8");
		ArrayList temp = null;
		Vector vect = new Vector();
		if(out==null || out.size()<=0) {
			return null;
		} else {
			temp = (ArrayList) out.get(0);
		}

		if(temp==null) {
			return null;
		}

		int size = temp.size();
		if(size<=0) {
			return null;
		}
		
		String data = null;
		String instance = null;

		for(int i=0;i<size;i++){
			data = (String) temp.get(i);
			data = data.trim();
			/* skip empty and error lines */
			if (data.length() == 0) continue;
			if ( (data.indexOf("eG_Error") >= 0) || (data.equalsIgnoreCase("ok"))) {
			  continue;
			}
			if(data.startsWith("eG_Done") || (data.startsWith("EgDone"))){
				break;
			}
			// Skips entries that equal the localized names returned for "discintReal" and
			// "discintL".
			if ( (data.equalsIgnoreCase(EgLangInfo.getPerfmonInstance("discintReal") )) || 		
					data.equalsIgnoreCase(EgLangInfo.getPerfmonInstance("discintL"))) continue;

			
			int charPos = 0;

			// Numbers repeated names the same way as the remote discovery, for example "svchost",
			// "svchost#1".
			String dataStr = data + "#";
			for(int j=0;j<vect.size();j++){
				instance = (String) vect.get(j);
				if((instance.equalsIgnoreCase(data))||(instance.startsWith(dataStr))){
					charPos++;
				} 
			}

			/* Prepare the unique token */
			if(charPos>0  ) {
				data = data+"#"+charPos;
			} 

			vect.addElement(data);
		}
		

		size = vect.size();
		if(size <= 0) return null;
		
		String tmpDt[] = new String[size];
		for(int i=0;i<size;i++){
			tmpDt[i] = (String)vect.get(i);
		}
		return tmpDt;

	}

	/** 
	 * Performace Discovery of object instances for the specified object on the local Windows host. Returns the list of
	 * instances as an array of Strings.
	 * @param object Type String. The performance object name
	 * @return An array of matching instances as specified by the object.
	 */
	public static String[] discoverInstances(String object) {
		return discoverInstances(object, true);
	}
	
	/**
	 * Both overloads load the language settings and then run local discovery.
	 */
	public static String[] discoverInstances(String object, boolean local) {
		setUserLanguage();
		return discoverInstancesLocally(object);
	}

	/**
	 * Replaces every space with '~'; null is returned as is.
	 */
	public static String replacePerfmonStrings(String inputStr) {
		if (inputStr != null && inputStr.length() >= 0) { 
			return inputStr.replace(' ','~');
		}
		return inputStr;
	}
	/**
	 * Changes the given array in place and returns that same array.
	 */
	public static String[] replacePerfmonStrings(String[] inputStrArr) {
		if(inputStrArr == null)  return inputStrArr;
		int arrLen = inputStrArr.length;
		for(int i=0;i<arrLen;i++){
			inputStrArr[i] = inputStrArr[i].replace(' ','~');
		}

		return inputStrArr;
	}

	public static String getLocalePerfmon(String counter) {
		synchronized(syncString) {
			// The lock is re-entrant, so the two-argument overload can take syncString again on
			// this thread.
			return getLocalePerfmon("localhost", counter);
		}
	}


	/* using userLanguage variable. Hoping it is  not externally modified */
	public static String getLocalePerfmon(String node, String counter) {
		
		// userLanguage must already be set by setUserLanguage; for "en" or "ENU" the counter name
		// is returned unchanged and no tool is run.
		synchronized(syncString){
			//if user language is default, then no need to query the native strings
			String cmd;
			if(userLanguage.equalsIgnoreCase("en") || userLanguage.equalsIgnoreCase("ENU")){
				return counter;
			}
			
			// A cached mapping for this node and counter is returned without running the mapping
			// tool.
			String res = getLocaleStringCache( node,  counter );
			if (res != null) {
				return res;
			}
			
			EgUtilities utilities = EgUtilities.createInstance();
			cmd = EgInstallInfo.getInstallDir()+"/bin/eGPerfMap.exe \""+counter+"\" "+node;
			ArrayList tempList = new ArrayList();
			// The charset used to decode the mapping tool's output depends on the user language;
			// other languages use the default decoding.
			if(isCp850 && (userLanguage.equalsIgnoreCase("es") ||
					userLanguage.equalsIgnoreCase("ESN") ||
					userLanguage.equalsIgnoreCase("ESM") ||
					userLanguage.equalsIgnoreCase("ESP"))){
				tempList = utilities.getExecOutputLines(cmd, "ISO-8859-1");
			}else if(userLanguage.equalsIgnoreCase("ITA") || userLanguage.equalsIgnoreCase("NLD")){
				tempList = utilities.getExecOutputLines(cmd, "ISO8859_3");	
			}else if(userLanguage.equalsIgnoreCase("RUS") ){
				tempList = utilities.getExecOutputLines(cmd, "Cp1251");
		 	}else if(userLanguage.equalsIgnoreCase("DEU")){
		 	    tempList = utilities.getExecOutputLines(cmd, "ISO-8859-15");
		 	} else { 
				tempList =utilities.getExecOutputLines(cmd);
			}
			
			ArrayList out=null;
			String data = null;
	
			if(tempList!=null && tempList.size()>0){
				out = (ArrayList) tempList.get(0);
	
				if(out!=null && out.size()>0)
					data = (String) out.get(0);
			}else{
				data = null;
			}
			
			// A first output line of "-1", or no output, gives null, which is not cached, so the
			// next call runs the tool again.
			if(data!=null && data.equalsIgnoreCase("-1"))
				data = null;
	
			if(data!=null) {
				mapLocalePerfmon(node, counter, data);
			}
			
			return data;
		}
	}

	private static String getLocaleStringCache(String node, String counter) {
		synchronized(syncString) {
			if ((localePerfmon == null) || (localePerfmon.size() == 0)) {
				return null;
			}
			// Returns null when no mapping was ever stored for this node or counter.
			Hashtable machineTable = (Hashtable) localePerfmon.get(node);
			if (machineTable == null)  return null;

			return  (String) machineTable.get(counter);
		}
	}

	public static void mapLocalePerfmon(String node, String counterOrg, String counterMap) {
		synchronized(syncString){
			Hashtable machineTable = (Hashtable) localePerfmon.get(node);
			// Creates the node's table on first use; mapping a counter again replaces its earlier
			// value.
			if (machineTable == null) {
				machineTable = new Hashtable();
			}
			machineTable.put(counterOrg, counterMap);
			localePerfmon.put(node, machineTable ) ;
		}
	}

	public static Hashtable getLocalePerfmonHash(String node) {
		synchronized(syncString) {
			// Returns the node's live cache table from the map, so changes by the caller show up
			// in later lookups.
			return  (Hashtable) localePerfmon.get(node);
		}
	}

	/**
	 * Wraps a single name in an array for the native lookup and returns the first result.
	 */
	public static String getNativeStrings(String counter){
		String ctrName[] = new String[1];

		ctrName[0] = counter;

		String NvalNames[] = getNativeStrings(ctrName);

		return NvalNames[0];
	}

	public static String[] getNativeStrings(String []ctrName){
		System.out.println(ctrName[0]);
		return getPerfValue(ctrName);
	}

	/**
	 * Returns values as [counter][instance]. English languages use the per-instance readers with
	 * the delay flag, local or remote depending on whether machine is "localhost", and transpose
	 * the result, so byInstance[1][0] lands in counterVals[0][1]. Other languages use the native
	 * bulk call, with errorOut passed as the last collection time.
	 */
	public double[][] getAllCounterValues(String machine, String object, String[] instances, String []counters, long errorOut){

		double[][] counterVals = new double[counters.length][instances.length];
		if (isEnglish) {
			double[][] byInstance;
			if(!machine.equalsIgnoreCase("localhost")) {
				byInstance = getCounterValue(object, instances, counters, machine,  "perfmon", true);
			} else {
				byInstance = getCounterValue(object, instances, counters, true);
			}
			if (byInstance == null) return null;
			for (int d1=0; d1<counters.length; d1++) {
				for (int d2=0; d2< instances.length; d2++) {
					counterVals[d1][d2] = byInstance[d2][d1];
				}
			}
		} else {
			double fret[] = getCounterValueInBulk(machine, object, instances, 
					counters, errorOut);
			if (fret == null) return null;
			int indx=0;
			// The bulk result is read counter by counter, then instance by instance: index =
			// counter * instances.length + instance.
			for (int d1=0; d1<counters.length; d1++) {
				for (int d2=0; d2< instances.length; d2++) {
					counterVals[d1][d2] = fret[indx++];
				}
			}
		}

		return counterVals;

	}
}
