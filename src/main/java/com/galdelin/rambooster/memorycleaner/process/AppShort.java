package com.galdelin.rambooster.memorycleaner.process;

import java.util.Comparator;

/**
 * Sorts the task list by memory, largest first.
 */
public class AppShort implements Comparator<TaskInfo> {

    @Override
    public int compare(TaskInfo first, TaskInfo second) {
        return Integer.compare(second.getMem(), first.getMem());
    }
}
