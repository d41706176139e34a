// Stand-in for the device's contacts provider (authority com.android.contacts): raw contacts and
// their data rows, each raw contact its own contact, with the contacts, data/phones and
// data/emails views that ContactsContract queries.
package providers;

/**
 * Creates the contacts tables and views that the base class runs into its in-memory SQLite
 * database; a trigger makes each raw contact its own contact, unlike Android's provider, which may
 * merge several raw contacts into one.
 */
public class ContactsProvider extends TableProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    private static final String EMAIL = "'vnd.android.cursor.item/email_v2'";

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT)",
                "CREATE TRIGGER raw_contact_is_contact AFTER INSERT ON raw_contacts BEGIN"
                        + " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT)",
                "CREATE TRIGGER data_contact AFTER INSERT ON data BEGIN UPDATE data SET contact_id ="
                        + " (SELECT contact_id FROM raw_contacts WHERE _id = NEW.raw_contact_id)"
                        + " WHERE _id = NEW._id; END",
                "CREATE VIEW contacts AS SELECT contact_id AS _id,"
                        + " (SELECT data1 FROM data d WHERE d.contact_id = r.contact_id AND mimetype = " + NAME + ")"
                        + " AS display_name, EXISTS (SELECT 1 FROM data d WHERE d.contact_id = r.contact_id"
                        + " AND mimetype = " + PHONE + ") AS has_phone_number FROM raw_contacts r",
                "CREATE VIEW data_phones AS SELECT d.*, c.display_name FROM data d"
                        + " JOIN contacts c ON c._id = d.contact_id WHERE mimetype = " + PHONE,
                "CREATE VIEW data_emails AS SELECT d.*, c.display_name FROM data d"
                        + " JOIN contacts c ON c._id = d.contact_id WHERE mimetype = " + EMAIL};
    }
}
