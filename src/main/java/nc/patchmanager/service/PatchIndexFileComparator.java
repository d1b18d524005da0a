/*
 * Sorts index files newest first by the number that remains in each name after removing
 * INDEX_FILE_PRE and ".xml".
 */
package nc.patchmanager.service;

import java.io.File;
import java.util.Comparator;

public class PatchIndexFileComparator implements Comparator<File>{

	@Override
	public int compare(File o1, File o2) {
		String o1Name = o1.getName();
		String o2Name = o2.getName();
		String o1Seq = o1Name.replaceAll(RespositoryManager.INDEX_FILE_PRE, "").replaceAll(".xml", "");
		String o2Seq = o2Name.replaceAll(RespositoryManager.INDEX_FILE_PRE, "").replaceAll(".xml", "");
		// A name whose remainder is not numeric throws NumberFormatException; for example,
		// sequences 200 and 100 place 200 first.
		long o1Time = Long.valueOf(o1Seq);
		long o2Time = Long.valueOf(o2Seq);
		if(o1Time < o2Time){
			return 1;
		}else if(o1Time > o2Time){
			return -1;
		}else{
			return 0;
		}
	}

}
