package com.pelnorex.rcCommunicator.conversation_list;

/**
 * One entry of the priority list on the conversation list page (unread or important messages of
 * all conversations), with its title, icon and unread badge count.
 */
public class StarredOption {

	public enum DisplayOptions {
		UNREAD, IMPORTANT
	}

	private DisplayOptions _displayOption;
	private String _title;
	private int _iconRes;
	private int _unread;

	public StarredOption(DisplayOptions displayOption, String title, int iconRes, int unread) {
		_displayOption = displayOption;
		_title = title;
		_iconRes = iconRes;
		_unread = unread;
	}

	public DisplayOptions getDisplayOption() {
		return _displayOption;
	}

	public String getTitle() {
		return _title;
	}

	public int getIconRes() {
		return _iconRes;
	}

	public int getUnread() {
		return _unread;
	}

	public void setUnread(int unread) {
		_unread = unread;
	}
}
