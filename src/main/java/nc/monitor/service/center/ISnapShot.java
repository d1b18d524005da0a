/*
 * Contract for producing a dump object from one service resource.
 */
package nc.monitor.service.center;

public abstract interface ISnapShot
{
  public abstract Object dump(ServiceResource serviceResource);
}
