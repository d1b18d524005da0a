/*
 * Declares per-server administrative actions on middleware servers chosen by name, such as
 * shutdown, startup, restart, dumps and pool queries, plus a stop that takes no name.
 */
package nc.monitor.service.process;

public abstract interface IMwAdmin {
  public abstract void shutdownImmediate(String serverName);

  public abstract void startup(String serverName);

  public abstract void restart(String serverName);

  public abstract void dumpThread(String serverName);

  public abstract Object generateHeadDump(String serverName);

  public abstract String getThreadPoolRange(String serverName);

  public abstract String getJDBCPool(String serverName);

  public abstract void stop();
}
