// Stand-in for the platform's HR thread pool task type: the type a task is handed to the pool under.
// The stand-in pool runs every task alike, so it reads none of the type's settings.
package kd.bos.ext.hr.thread;

public interface IHRUnifiedTaskType {
}
