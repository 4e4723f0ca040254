// Stand-in for the system contacts provider (authority "com.android.contacts"): one table of
// contacts under the legacy People column names the app queries and updates.
package host;

public class ContactsStandIn extends TableStandIn {

    public ContactsStandIn() {
        super("contacts", "display_name TEXT, custom_ringtone TEXT, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0");
    }
}
