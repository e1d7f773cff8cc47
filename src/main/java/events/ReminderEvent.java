/*
 * Wraps one ScheduleItem in a public field set by the constructor.
 */
package events;

import schedule.ScheduleItem;

public class ReminderEvent {
    public ScheduleItem task;

    public ReminderEvent(ScheduleItem task) {
        this.task = task;
    }
}
