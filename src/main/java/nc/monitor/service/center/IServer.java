/*
 * Lifecycle contract for monitor services: start, stop, refresh settings, and list exposed
 * resources for a service description.
 */
package nc.monitor.service.center;

public abstract interface IServer
{
  public abstract void startServer();

  public abstract void stopServer();

  public abstract ServiceResource[] getServerResouce(ServiceDesc serviceDesc);

  public abstract void refreshEnv();
}
