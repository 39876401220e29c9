/*
 * Runs enqueued runnables one after another on the main-thread Handler, in enqueue order. Each
 * scheduled task, after running, removes itself and schedules the new head, so one post is pending
 * at a time. Tasks not typed "newAck" stamp their type and start time into shared fields, which
 * pace a "chat" task that follows "typing".
 */
package app.chat.queue;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class DelayedTaskQueue {
    private String lastStatus = "";
    private long lastTime = 0;
    private final Queue<Task> queue;

    public DelayedTaskQueue() {
        queue = new LinkedList<>();
    }

    private class Task {
        String type;
        Runnable runnable;

        Task(Runnable runnable, String type){
            this.type = type;
            this.runnable = runnable;
        }

        public String getType() {
            return type;
        }

        void updateStatus() {
            String type = getType();
            lastStatus = type.equals("newAck") ? lastStatus : type;
        }

        void updateTime() {
            String type = getType();
            lastTime = type.equals("newAck") ? lastTime : System.currentTimeMillis();
        }

        /**
         * Time is stamped before the runnable and the status after it, and both skip "newAck", so
         * such tasks leave the pacing state untouched.
         */
        public void run() {
            updateTime();
            runnable.run();
            updateStatus();
        }
    }

    public static volatile Handler mainHandler;

    private Task peekTask() {
        synchronized (queue) {
            return queue.peek();
        }
    }

    /**
     * The head stays queued while it waits and runs, so it is only removed here, after running;
     * the result is the next head, or null when the queue is drained.
     */
    private Task pollTask() {
        synchronized (queue) {
            queue.remove();
            return queue.peek();
        }
    }

    private long getDelay() {
        if (lastTime == 0) lastTime = 0;
        // A flat 800 ms, not the remainder: 300 ms after the last stamp gives 800, while 900 ms
        // after gives 10.
        return (System.currentTimeMillis() - lastTime) >= 800L ? 10L : 800L;
    }

    private long delayFor(Task task) {
        String type = task.getType();
        boolean result = type.equals("chat") && lastStatus.equals("typing");
        return result ? getDelay() : 10L;
    }

    private void scheduleTask(final Task task){
        if (task == null) return;
        long delay = delayFor(task);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                scheduleTask(pollTask());
            }
        }, delay);
    }

    public void enqueue(Runnable runnable, String type) {
        if (runnable == null) return;

        synchronized (queue) {
            queue.add(new Task(runnable, type));

            // Size 1 means the queue had been empty and no chain is running; otherwise the running
            // chain will reach this task.
            if(queue.size() == 1) {
                scheduleTask(peekTask());
            }
        }
    }

    private static Handler getHandler() {
        synchronized (DelayedTaskQueue.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

}
