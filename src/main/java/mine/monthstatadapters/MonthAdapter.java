package mine.monthstatadapters;

/**
 * Type of MonthStatActivity's month-list adapter field, which the screen declares but never creates or uses.
 */
public class MonthAdapter {
}
