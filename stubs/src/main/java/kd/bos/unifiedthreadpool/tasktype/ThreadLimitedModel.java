// Stand-in for the platform's thread limit model of a task type (the limit is a number of threads).
package kd.bos.unifiedthreadpool.tasktype;

public enum ThreadLimitedModel {
    NUMBER
}
