/*
 * Chart point with float x and y and an attached object, all set by the constructor;
 * LineChartPanel later rewrites x and DefaultDataModel.updatePoints rewrites y.
 */
package nc.monitor.ui.graph;

public class DefaultPoint implements IPoint {
  private float x=-1;
  private float y=0;
  private Object obj;

  public Object getObj() {
    return obj;
  }
  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public DefaultPoint(float x,float y,Object o){
    this.x=x;
    this.y=y;
    this.obj=o;
  }

  public void setX(float X) {
    this.x=X;
  }

  public void setY(float Y) {
    this.y=Y;
  }

}
