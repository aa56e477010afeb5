/*
 * Holds a date label and formatted Wi-Fi, mobile and total usage strings.
 */
package app.model;

public class UsageEntry {
    public String date;
    public String wifi;
    public String mobile;
    public String total;
}
