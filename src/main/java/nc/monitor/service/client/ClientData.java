/*
 * Stores client records in one text file, keyed by their userid attribute, behind a singleton
 * created on first use. addData reads every stored record, replaces any record with the same
 * userid by the new one, and rewrites the whole file. getData returns what the file holds, or an
 * empty array when reading fails. The constructor creates the log directory so the first write has
 * a place to go.
 */
package nc.monitor.service.client;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.Text2HashVO;

public class ClientData
{
  public static final String logdir = "./logs/client/client.log";
  private static ClientData instance = null;

  public void addData(HashVO vo) {
    HashVO[] allvos;
    try {
      // On a read failure the new record is dropped, so an unreadable file is never overwritten
      // with just this one entry.
      allvos = readData();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    Map<String, HashVO> vos = new HashMap<String, HashVO>();

    if (allvos.length > 0) {
      for (int i = 0; i < allvos.length; i++) {
        HashVO vo1 = allvos[i];
        // Duplicate userids in the file collapse to the last one read; with u1 and u2 stored,
        // adding a new u1 still leaves two records.
        vos.put(vo1.getStringValue("userid"), vo1);
      }
    }
    String userid = vo.getStringValue("userid");
    vos.put(userid, vo);
    saveData(vos);
  }

  public HashVO[] getData() {
    return loadData();
  }

  private void saveData(Map<String, HashVO> vos) {
    // Records are written in HashMap iteration order, not in insertion order.
    HashVO[] allvos = new HashVO[vos.size()];
    int i = 0;
    for (HashVO vo : vos.values()) {
      allvos[(i++)] = vo;
    }

    // The "$$" separator must match the one readData passes to Text2HashVO.
    HashVO2Text.writeToFile("./logs/client/client.log", allvos, "$$");
  }

  private HashVO[] loadData() {
    HashVO[] allvos = new HashVO[0];
    try {
      allvos = readData();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return allvos;
  }

  private HashVO[] readData() throws Exception {
    File file = new File("./logs/client/client.log");
    // A missing file means no data yet rather than an error.
    if (!file.exists()) {
      return new HashVO[0];
    }
    if (!file.canRead()) {
      throw new IOException("cannot read " + file);
    }
    return new Text2HashVO().convertToVO(file.getCanonicalPath(), "$$");
  }

  public static ClientData getInstance() {
    if (instance == null) {
      instance = new ClientData();
    }
    return instance;
  }

  private ClientData() {
    // Only the parent directory is created; the file itself first appears on the first save.
    File file = new File("./logs/client/client.log").getParentFile();
    if (!file.exists())
      file.mkdirs();
  }

  public static void main(String[] args)
  {
  }
}
