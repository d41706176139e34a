// Stand-in for the device's calendar provider (authority com.android.calendar): its calendars.
package providers;

public class CalendarProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT)"};
    }
}
