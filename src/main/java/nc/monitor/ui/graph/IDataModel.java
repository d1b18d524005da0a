/*
 * Contract a line chart reads and feeds: named point series with colours, a title, a scale maximum
 * and a per-series cap, plus listener registration.
 */
package nc.monitor.ui.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

//数据模型接口
public interface IDataModel {
  //返回指定的名字的点的坐标
  public LinkedList<IPoint> getPoints(String indexName) ;
  //返回索引名称列表
  public ArrayList<String> getIndNames();
  //返回标题
  public String getTitle();
  //返回最大值
  public float getMaxValue();
  //返回一个索引显示的最大数据。超过最大数的数据将丢掉。
  public int getMaxCount();
  //把索引点添加到数据模型中
  public void addPoint(String indName,IPoint point);
  /**
   * DefaultDataModel calls each registered listener after every point change.
   */
  public void addModelChangedListener(IModelChangeListener l);
  //从数据模型中获取索引名称的颜色
  public Color getColor(String indName);
  //把索引点名称和其最新的数据值添加到模型中
  public void addPoints(Map<String, Double> ps);
  /**
   * Divides the stored y values of each named series by a factor kept per name.
   */
  public void updatePoints(String[] indName, Map<String, Double> flactorMap);
}
