/*
 * Chart point whose x and y can be reassigned, carrying an attached object.
 */
package nc.monitor.ui.graph;

public interface IPoint {
	public float getX() ;
	public void setX(float x) ;
	public float getY() ;
	public void setY(float y);
  public Object getObj();
}
