/*
 * Maps a task name to an ITask: "patch" gives a PatchTask, any other name gives null.
 */
package nc.taskschedulermanager.service;

public class TaskFactory {
	
	public static ITask getTask(String type){
		if("patch".equals(type)){
			return new PatchTask();
		}
		return null;
	}
}
