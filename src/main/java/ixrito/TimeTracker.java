/*
 * Profiles each frame. startTime opens a "-frame-" task, and named tasks inside it are timed by
 * paired startTask/stopTask calls, with repeated calls summed. stopTime folds each frame's sums
 * into a smoothed average and a running maximum, and getTimeText reports both in milliseconds. The
 * statistics are cleared periodically so old maxima drop out.
 */
package ixrito;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class TimeTracker {
    private Map<String, Long> taskStarts = new TreeMap<>();
    private Map<String, Long> taskTimes = new TreeMap<>();
    private Map<String, Double> totalAvgTimes = new TreeMap<>();
    private Map<String, Long> totalMaxTimes = new TreeMap<>();
    private int resetMaxCounter = 0;

    public void startTask(String task) {
        assert !taskStarts.containsKey(task);
        taskStarts.put(task, System.nanoTime());
    }

    public void startTime() {
        // Because of the post-increment, the clear happens on the 5002nd call, and then the count
        // restarts at 0.
        if (resetMaxCounter++ > 5000) {
            resetMaxCounter = 0;
            totalAvgTimes.clear();
            totalMaxTimes.clear();
        }

        assert taskStarts.isEmpty();
        startTask("-frame-");
    }

    public void stopTask(String task) {
        assert taskStarts.containsKey(task);
        long time = System.nanoTime() - taskStarts.remove(task);
        taskTimes.put(task, time + taskTimes.getOrDefault(task, 0L));
    }

    public void stopTime() {
        stopTask("-frame-");

        //update the time averages and maxes
        for (Map.Entry<String, Long> entry : taskTimes.entrySet()) {
            String task = entry.getKey();
            long time = entry.getValue();
            // An exponential moving average seeded with the first sample: an average of 2.0 ms and
            // a 4.0 ms frame give 0.995*2.0 + 0.005*4.0 = 2.01 ms.
            totalAvgTimes.put(task, 0.995*totalAvgTimes.getOrDefault(task, (double)time) + 0.005*time);
            totalMaxTimes.put(task, Math.max(time, totalMaxTimes.getOrDefault(task, time)));
        }

        taskTimes.clear();
    }

    public String getTimeText() {
        StringBuilder sb = new StringBuilder("\ntime (max, avg)");
        if (!totalAvgTimes.isEmpty()) {
            List<String> sortedTasks = totalAvgTimes.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Map.Entry::getKey).collect(Collectors.toList());
            for (String task : sortedTasks) {
                sb.append(String.format("\n%s %.2f %.2f", task, totalMaxTimes.getOrDefault(task, (long) -1) * 1.0e-6, totalAvgTimes.getOrDefault(task, -1.0) * 1.0e-6));
            }
        }
        return sb.toString();
    }
}
