/*
 * Keeps named series of chart points, keyed by lowercased name, together with per-series colours,
 * a title, a scale maximum and a per-series point cap. Points arrive through addPoint or
 * addPoints: each call appends to its series, registers a new name in first-seen order, and drops
 * the oldest point once the cap is reached. updatePoints rescales stored y values in place. Point
 * changes end by calling dataChanged on each registered listener, synchronously and in
 * registration order; setting the colour, title, maximum value or cap notifies nobody.
 */
package nc.monitor.ui.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import nc.monitor.pub.Toolkit;

public class DefaultDataModel implements IDataModel {
  /**
   * Series by name; addPoint and addPoints store under the lowercased name, so "CPU" and "cpu"
   * share one series.
   */
  private final Hashtable<String,LinkedList<IPoint>> points=new Hashtable<String,LinkedList<IPoint>>();
  private String title=null;
  private float maxValue;
  private int maxcount=100;
  /**
   * Names in the order addPoint or addPoints first saw them; getIndNames hands out this list
   * itself, and setPoints never adds to it or removes from it.
   */
  private final ArrayList<String> alIndNames=new ArrayList<String>();
  ArrayList<IModelChangeListener> alListener=new ArrayList<IModelChangeListener>();
  private final Hashtable<String,Color> hColor=new Hashtable<String,Color>();

  public void setPoints(String indName,LinkedList<IPoint> pts){
    // When Toolkit reports the list empty, the series is removed rather than stored; listeners are
    // notified either way.
    if(Toolkit.isEmpty(pts)){
      points.remove(indName);
    }
    else{
      points.put(indName,pts);
    }
    firedChanged();
  }

  public void setMaxCount(int max){
    this.maxcount=max;
  }

  public int getMaxCount(){
    return maxcount;
  }

  public LinkedList<IPoint> getPoints(String indexName) {
    return points.get(indexName.toLowerCase());
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public float getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(float maxValue) {
    this.maxValue = maxValue;
  }

  public void addPoint(String indName,IPoint point) {
    LinkedList<IPoint> alPoint=points.get(indName.toLowerCase());

    if(alPoint==null){
      alPoint =new LinkedList<IPoint>();
      points.put(indName.toLowerCase(), alPoint);
      alIndNames.add(indName.toLowerCase());
    }
    // Only when the series already holds exactly maxcount points is its head dropped first. With
    // the default 100, a new point keeps the size at 100 and discards the oldest value.
    if(alPoint.size() == this.maxcount ){
    	alPoint.remove(0);
    }
      alPoint.add(point);
    firedChanged();
  }

  private void firedChanged(){
    for(int i=0;i<alListener.size();i++){
      alListener.get(i).dataChanged();
    }
  }

  public void addModelChangedListener(IModelChangeListener l){
    alListener.add(l);
  }

  public ArrayList<String> getIndNames(){
    return alIndNames;
  }

  public void setColor(String indName,Color color){
    hColor.put(indName.toLowerCase(),color);
  }

  public Color getColor(String indName){
    return hColor.get(indName.toLowerCase());
  }

  public void addPoints(Map<String,Double> ps) {
    for(Map.Entry<String,Double> entry:ps.entrySet()){
      String indName=entry.getKey();
      LinkedList<IPoint> alPoint=points.get(indName.toLowerCase());

      if(alPoint==null){
        alPoint =new LinkedList<IPoint>();
        points.put(indName.toLowerCase(), alPoint);
        alIndNames.add(indName.toLowerCase());
      }

      if(alPoint.size() == this.maxcount ){
      	alPoint.remove(0);
      }

        // x stays -1 until LineChartPanel.paint assigns a screen x; y is the Double narrowed to
        // float, and no object is attached.
        IPoint point=new DefaultPoint(-1,new Float(entry.getValue()),null);
        alPoint.add(point);
    }

    // One notification for the whole batch, not one per entry.
    firedChanged();
  }

  public void updatePoints(String[] indName) {
    if(Toolkit.isEmpty(indName)){
      return;
    }

    for(String name:indName){
      LinkedList<IPoint> Ipoints=points.get(name.toLowerCase());
      for(IPoint point:Ipoints){
        // Halves each y in place, so 30 becomes 15; setPoints then stores the same list back and
        // fires one change per name.
        point.setY(point.getY()/2);
      }
      this.setPoints(name.toLowerCase(), Ipoints);
    }
  }

  public void updatePoints(String[] indName, Map<String, Double> flactorMap) {
    if(Toolkit.isEmpty(indName)){
      return;
    }

    for(String name:indName){
      LinkedList<IPoint> Ipoints=points.get(name.toLowerCase());

      // The factor is looked up by the name as given, not lowercased, and defaults to 2.0. A y of
      // 80 with factor 4 becomes 20, and 40 without a factor.
      Double flactor=flactorMap.get(name);
      if(flactor==null){
        flactor=2.0d;
      }

      for(IPoint point:Ipoints){
        point.setY((float) (point.getY()/(flactor)));
      }
      this.setPoints(name.toLowerCase(), Ipoints);
    }
  }
}
