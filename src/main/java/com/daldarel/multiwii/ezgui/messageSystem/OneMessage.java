/*
 * Plain holder for one parsed server message; toString joins the title and text with a colon.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

public class OneMessage {
    public int id;
    public long timeStamp;
    public long duration;
    public int level;
    public int min_app_ver;
    public int max_app_ver;
    public String title;
    public String text;

    @Override
    public String toString() {
        return title+": "+text;
    }
}
