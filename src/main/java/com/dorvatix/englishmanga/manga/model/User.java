/*
 * Plain account record with public, mutable fields that callers read and set directly or fill
 * through one of two constructors. The int fields default to 0 and the String fields to null
 * wherever a constructor leaves them unset.
 */
package com.dorvatix.englishmanga.manga.model;

@SuppressWarnings("all")
public class User {

    public String name;
    public String email;
    public String password;
    public int is_premium;
    public int package_id;
    public int package_id1;
    public int package_id2;
    public String expirty_date;
    public String expirty_date1;
    public String expirty_date2;
    public String id;

    public String deviceid;

    /**
     * Leaves every field at its default, so callers assign the fields afterwards.
     */
    public User() {

    }

    /**
     * The uid argument is stored in id, and the arguments follow this parameter order rather than
     * the field declaration order, so callers must pass them positionally as listed here.
     */
    public User(String uid, String name, String email, String password, int is_premium, int package_id, int package_id1, int package_id2,
                String expirty_date, String expirty_date1, String expirty_date2, String deviceid) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.is_premium = is_premium;
        this.package_id = package_id;
        this.package_id1 = package_id1;
        this.package_id2 = package_id2;
        this.expirty_date = expirty_date;
        this.expirty_date1 = expirty_date1;
        this.expirty_date2 = expirty_date2;
        this.id = uid;
        this.deviceid = deviceid;
    }

    /**
     * Sets only id, name, email and password, leaving is_premium and all package ids at 0 and the
     * expiry dates and deviceid at null.
     */
    public User(String uid, String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.id = uid;
    }
}
