/*
 * Defines prioritized tasks whose natural order puts the higher priority first, so a priority
 * queue of them yields the largest priority at its head. The two nested subtypes tell the executor
 * which thread runs execute.
 */
package com.zentazo.edit_platform.thread;

public abstract class BaseGXTask implements Comparable<BaseGXTask>{

    private final int priority;

    public BaseGXTask(int priority){
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(BaseGXTask o) {
        // The arguments are swapped: with priorities 5 and 1, the 5 task compares as smaller and
        // is polled first.
        return Integer.compare(o.getPriority(), this.getPriority());
    }

    public abstract void execute();

    public static class GXMainThreadTask extends BaseGXTask{
        public GXMainThreadTask(int priority) {
            super(priority);
        }

        @Override
        public void execute() {

        }
    }

    public static class GXRunnableTask extends BaseGXTask{
        public GXRunnableTask(int priority) {
            super(priority);
        }

        @Override
        public void execute() {

        }
    }
}
