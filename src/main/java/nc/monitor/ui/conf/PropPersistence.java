/*
 * Converts between the annotated properties format in the header comment and a flat list of
 * ItemVO. readFile carries the current process name, process description and pending item
 * description forward and attaches them to each key line. getPropString walks the list and
 * re-emits "#@" and "#!" headers only when the process name or process description changes.
 * writeFile is getPropString followed by a write in the platform default charset.
 */
package nc.monitor.ui.conf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 读写配置文件。
 * 
 * 行格式：
 * #@进程名字
 * #!进程说明
 * #属性说明
 * 属性=值
 */
public class PropPersistence {

	public List<ItemVO> readFile(String fileName) {

		BufferedReader bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedReader(
					new InputStreamReader(new FileInputStream(fileName)));
			String line = null;
			String key = null;
			String value = null;
			String processName = null;
			String parentMemo = null;
			String currentMemo = null;
			ItemVO itemVO = null;
			List<ItemVO> items = new ArrayList<ItemVO>();
			while ((line = bufferedInputStream.readLine()) != null) {
				if (line.length() <= 0) {
					continue;
				}

				// "#!" and "#@" must be tested before a plain "#" because both also start with
				// "#". A process header clears both descriptions; a process description clears the
				// pending item description.
				if (line.startsWith("#!")) {
					parentMemo = line.substring(2);
					currentMemo = null;
				} else if (line.startsWith("#@")) {
					processName = line.substring(2);
					parentMemo = null;
					currentMemo = null;
				} else if (line.startsWith("#")) {
					currentMemo = line.substring(1);
				} else {
					itemVO = new ItemVO();
					// The line splits at the first '='; for example "a=b=c" gives key "a" and
					// value "b=c". With no '=' the whole line becomes the key and the value stays
					// null; with '=' first the item gets neither.
					int pos = line.indexOf("=");
					if (pos > 0) {
						key = line.substring(0, pos);
						itemVO.setKey(key);
						value = line.substring(pos + 1);
						itemVO.setValue(value);
					} else if (pos == -1) {
						key = line;
						itemVO.setKey(key);
					}
				}

				// Only key lines get the carried context. Resetting currentMemo ties an item
				// description to the next key only: "#@svc", "#!group", "#port desc", "port=80",
				// "host=x" gives port the memo "port desc", while host gets memo null and the same
				// group and process.
				if (line.startsWith("#")) {
					continue;
				}
				itemVO.setMemo(currentMemo);
				itemVO.setParentMemo(parentMemo);
				itemVO.setProcessName(processName);
				currentMemo = null;
				items.add(itemVO);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedInputStream.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getPropString(List<ItemVO> data) {
		String processName=null;
		String parentMemo=null;
		ItemVO currentItem=null;
		StringBuffer result=new StringBuffer();
		for(int i=0;i<data.size();i++){
			currentItem=data.get(i);
			// Each item's process name must be non-null here. processName starts null, so the
			// first item always opens with a "#@" header.
			if(!currentItem.getProcessName().equals(processName)){
				processName=currentItem.getProcessName();
				parentMemo=currentItem.getParentMemo();
				result.append("#@"+processName+"\n");
				result.append(parentMemo!=null?"#!"+parentMemo+"\n":"");
				result.append(currentItem.getMemo()!=null?"#"+currentItem.getMemo()+"\n":"");
				// A null value is concatenated as "null", so a key read without '=' is written
				// back as "key=null".
				result.append(currentItem.getKey()+"="+currentItem.getValue()+"\n");
			}else{
				// True on any change of process description within the same process, including to
				// or from null. A change to null writes no "#!" line but still updates parentMemo.
				if((parentMemo==null&&currentItem.getParentMemo()!=null)||(parentMemo!=null&&currentItem.getParentMemo()==null)||(currentItem.getParentMemo()!=null&&!currentItem.getParentMemo().equals(parentMemo))){
					parentMemo=currentItem.getParentMemo();
					result.append(parentMemo!=null?"#!"+parentMemo+"\n":"");
					result.append(currentItem.getMemo()!=null?"#"+currentItem.getMemo()+"\n":"");
					result.append(currentItem.getKey()+"="+currentItem.getValue()+"\n");
				}else{
					result.append(currentItem.getMemo()!=null?"#"+currentItem.getMemo()+"\n":"");
					result.append(currentItem.getKey()+"="+currentItem.getValue()+"\n");
				}
				
			}
		}
		return result.toString();
	}
	
	public void writeFile(String fileName, List<ItemVO> data) {
		
		
		// The whole text is built in memory before the file is opened.
		String result=getPropString(data);
		
        BufferedWriter bufferedWriter = null;
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
        	outputStream = new FileOutputStream(fileName);
       	 	outputStreamWriter = new OutputStreamWriter(outputStream);
           	bufferedWriter = new BufferedWriter(outputStreamWriter);
         	bufferedWriter.write(result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closing the buffered writer flushes the text to the file. Each stream's close is
                // tried separately and any failure is ignored.
                bufferedWriter.close();
            } catch (Exception e) {

            }
            try {
                outputStream.close();
            } catch (Exception e) {

            }
            try {
                outputStreamWriter.close();
            } catch (Exception e) {
            	
            }
        }
	}

	public static void main(String[] args) {

	}
}
