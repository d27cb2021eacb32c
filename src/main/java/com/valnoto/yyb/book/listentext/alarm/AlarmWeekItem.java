package com.valnoto.yyb.book.listentext.alarm;

/**
 * One day of the week in the alarm editor: its name and whether it is picked.
 */
public class AlarmWeekItem {
    private String name;
    private boolean checked;

    public AlarmWeekItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
