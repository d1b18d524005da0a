/*
 * Shared pixel geometry for the global view drawing: canvas size, HTTP server box, connecting
 * arrow and line, host and server boxes, and title position. Defaults are chained in field
 * initializers, which Java runs in textual order, so each derived value uses the defaults declared
 * above it. Several getters recompute from their inputs on every call instead of returning the
 * stored field. As a result, setHttpServerX, setHttpWidth or setArrowwidth shift the arrow, the
 * line and the host start together.
 */
package nc.monitor.ui.jgraph.globalview;

public class Layout {
  private Layout(){

  }

  private static Layout inst=null;

  /**
   * Created on the first call and returned on every later one, so all callers read and change one
   * set of values.
   */
  public static Layout getInstance(){
    if(inst==null){
      inst=new Layout();
    }

    return inst;
  }

  //每行可以容纳几台服务器
  private int numInLine=1;

  //服务器排序顺序
  private boolean sorted=true;

//	画面高度
  private int graphHeight=600;
//	画面宽度
  private int graphWidth=800;

//	Http服务器相关。
  private int httpServerX=graphWidth/10;
  /**
   * With the 800 by 600 canvas, the HTTP box defaults to 80,100, the arrow to 160,120 and the line
   * to 230,150 with height 200.
   */
  private int httpServerY=graphHeight/6;
  private int httpWidth=80;
  private int httpHeight=80;
  //http连接应用服务器的箭头配置
  private int arrow1X=httpServerX+httpWidth;
  private int arrow1Y=httpServerY+20;
  private int arrowwidth=70;
  private int arrowheight=40;

  //连接应用服务器和第二条线，箭头配置
  private int line1X=arrow1X+arrowwidth;
  private int line1Y=graphHeight/4;
  private int lineWidth=2;
  private int lineHeight=graphHeight*1/3;

  //应用服务器相关
  private int lineInterval=18;
  /**
   * Hosts start at 248,150 by default, 18 pixels right of the line.
   */
  private int hostStartX=line1X+lineInterval;
  private int hostStartY=line1Y;
  private int hostWidth=147;
  private int hostHeight=68;
//	机器之间的间隔
  private int hostIntervalX=hostWidth;

  private int serverWidth=137;
  private int serverHeight=78;
  /**
   * Initially the text area is 124 by 54, the JVM bar width is 121 and servers are 80 apart
   * vertically.
   */
  private int serverTextWidth=serverWidth-13;
  private int serverTextHeight=serverHeight-24;
  private int serverJvmMaxWidth=serverTextWidth-3;
  private int serverinterval=serverHeight+2;
  private int serverBehind=10;
  private int serverLower=2;
  private int line2XBefore=15;

  //标题坐标
  private int titleX=graphWidth/3;

  public int getTitleX() {
    return titleX;
  }

  public void setTitleX(int titleX) {
    this.titleX = titleX;
  }

  public int getNumInLine() {
    return numInLine;
  }

  public void setNumInLine(int numInLine) {
    this.numInLine = numInLine;
  }

  public boolean isSorted() {
    return sorted;
  }

  public void setSorted(boolean sorted) {
    this.sorted = sorted;
  }

  public int getGraphHeight() {
    return graphHeight;
  }

  public int getGraphWidth() {
    return graphWidth;
  }

  public int getHttpServerX() {
    return httpServerX;
  }

  public void setHttpServerX(int httpServerX) {
    this.httpServerX = httpServerX;
  }

  public int getHttpServerY() {
    return httpServerY;
  }

  public void setHttpServerY(int httpServerY) {
    this.httpServerY = httpServerY;
  }

  public int getHttpWidth() {
    return httpWidth;
  }

  public void setHttpWidth(int httpWidth) {
    this.httpWidth = httpWidth;
  }

  public int getHttpHeight() {
    return httpHeight;
  }

  /**
   * Computed from the current httpServerX and httpWidth; the stored arrow1X is not read.
   */
  public int getArrow1X() {
    return getHttpServerX()+getHttpWidth();
  }

  /**
   * Recomputed and stored on each call, so it follows setHttpServerY.
   */
  public int getArrow1Y() {
    arrow1Y=getHttpServerY()+20;

    return arrow1Y;
  }

  public int getArrowwidth() {
    return arrowwidth;
  }

  public void setArrowwidth(int arrowwidth) {
    this.arrowwidth = arrowwidth;
  }

  public int getArrowheight() {
    return arrowheight;
  }

  public void setArrowheight(int arrowheight) {
    this.arrowheight = arrowheight;
  }

  /**
   * The defaults give 160+70=230; setHttpServerX(100) makes this 250 and the host start 268.
   */
  public int getLine1X() {
    return getArrow1X()+getArrowwidth();
  }

  /**
   * Returns hostStartY rather than the line1Y field, so the line top follows setHostStartY.
   */
  public int getLine1Y() {
    return getHostStartY();
  }

  public int getLineWidth() {
    return lineWidth;
  }

  public int getLineHeight() {
    return lineHeight;
  }

  public void setLineHeight(int lineHeight) {
    this.lineHeight = lineHeight;
  }

  public int getLineInterval() {
    return lineInterval;
  }

  public int getHostStartX() {
    this.hostStartX=getLine1X()+getLineInterval();

    return hostStartX;
  }

  public int getHostStartY() {
    return hostStartY;
  }

  public void setHostStartY(int hostStartY) {
    this.hostStartY = hostStartY;
  }

  public int getHostWidth() {
    return hostWidth;
  }

  public int getHostHeight() {
    return hostHeight;
  }

  public int getHostIntervalX() {
    return hostIntervalX;
  }

  public int getServerWidth() {
    return serverWidth;
  }

  public int getServerHeight() {
    return serverHeight;
  }

  public int getServerTextWidth() {
    return getServerWidth()-13;
  }

  /**
   * Derived from the server height minus 24 on each call, just as the text width is the server
   * width minus 13.
   */
  public int getServerTextHeight() {
    this.serverTextHeight=getServerHeight()-24;

    return serverTextHeight;
  }

  /**
   * Returns the value fixed when the instance was built.
   */
  public int getServerJvmMaxWidth() {
    return serverJvmMaxWidth;
  }

  public int getServerinterval() {
    return serverinterval;
  }

  public int getServerBehind() {
    return serverBehind;
  }

  public int getServerLower() {
    return serverLower;
  }

  public int getLine2XBefore() {
    return line2XBefore;
  }

}
