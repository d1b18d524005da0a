/*
 * A thread that calls doRefresh on its target and then sleeps for interval seconds, 8 by default,
 * repeating while isRun is true. Exceptions are printed and the loop continues.
 */
package nc.monitor.ui.pub;

public class Refresher extends Thread {

	private int interval= 8;

	private INeedRefreshObj obj = null;
	
	private boolean isRun = true;
	
	public void setInterval(int ival){
		this.interval = ival;
	}
	
	public Refresher(INeedRefreshObj obj){
		this.obj = obj;		
	}

	public void run(){
		while(isRun){
			try {
				obj.doRefresh();
				// An interval of 5 gives 5000 ms. After setRun(false), the loop ends only once the
				// current sleep finishes.
				Thread.sleep(interval*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
	
	public boolean isRun() {
		return isRun;
	}
}
