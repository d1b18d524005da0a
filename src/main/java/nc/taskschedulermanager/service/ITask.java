/*
 * Contract for a schedulable unit of work; execut runs it once.
 */
package nc.taskschedulermanager.service;

public interface ITask {
	
	public void execut();
	
}
