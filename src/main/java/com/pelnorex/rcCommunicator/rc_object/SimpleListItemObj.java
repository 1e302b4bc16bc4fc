package com.pelnorex.rcCommunicator.rc_object;

/**
 * One row of a simple list: an id, a title, an optional content line and an icon resource.
 */
public class SimpleListItemObj {
    private int _id;
    private String _title;
    private String _content;
    private int _icon;

    public SimpleListItemObj(int id, String title, String content, int icon) {
        _id = id;
        _title = title;
        _content = content;
        _icon = icon;
    }

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getContent() {
        return _content;
    }

    public int getIcon() {
        return _icon;
    }
}
