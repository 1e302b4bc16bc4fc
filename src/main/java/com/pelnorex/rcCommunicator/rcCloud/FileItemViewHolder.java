/*
 * Holds the views of one file-list row and fills them from a FileObject. The constructor looks the
 * views up once and fixes whether the info button is shown. Each call to setDataToView then sets
 * the name, the description, the icon and the lock. It also tags the info button with the
 * FileObject, so FileInfo_Activity.onActionButtonClick can get it back from the clicked view.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.DateFormatEnum;
import com.pelnorex.rcCommunicator.enums.MimeType;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

public class FileItemViewHolder {
	public ImageView icon;
	public TextView tv_Name;
	public TextView tv_Decription;
	public ImageView iv_lock;

	public ImageButton ib_Info;
	private boolean _enableShowInfo = false;
	private boolean _enableFolderOnly = false;

	/**
	 * All views are looked up once here, so the row-binding code does no further findViewById
	 * calls.
	 */
	FileItemViewHolder(View parentView, boolean enableShowInfo, boolean enableFolderOnly) {
		tv_Name = (TextView) parentView.findViewById(R.id.rcCloud_tv_FileName);
		tv_Decription = (TextView) parentView.findViewById(R.id.rcCloud_tv_Description);
		icon = (ImageView) parentView.findViewById(R.id.rcCloud_icon);
		iv_lock = (ImageView) parentView.findViewById(R.id.rcCloud_iv_lock);
		ib_Info = (ImageButton) parentView.findViewById(R.id.rcCloud_ib_Info);

		_enableShowInfo = enableShowInfo;
		_enableFolderOnly = enableFolderOnly;
	}

	public void setDataToView(FileObject fileObject) {
		// Both branches set the visibility explicitly, so the result never depends on the view's
		// earlier state.
		if (!_enableShowInfo) {
			ib_Info.setVisibility(View.GONE);
		} else {
			ib_Info.setVisibility(View.VISIBLE);
		}

		// Name
		tv_Name.setText(fileObject.name.trim());

		if (fileObject.isDir) {
			// hide the description
			tv_Decription.setVisibility(View.GONE);
		} else {
			// build the description: size, author and modified date
			String modDate = fileObject.modified != null ? DateFormatEnum.DATE_TIME.getFormat().format(fileObject.modified) : "";
			String modUser = fileObject.authorName != null ? fileObject.authorName : "";
			String fileSize = getFormattedFileSize(fileObject.size);
			// Produces size, author and date, with missing parts left as empty strings.
			String description = String.format("%s %s於%s更新", fileSize, modUser, modDate);

			// set value to holderView
			tv_Decription.setText(description);

			// display the description
			tv_Decription.setVisibility(View.VISIBLE);
		}

		// icon
		int imgResId = fileObject.isDir ? R.drawable.rccloud_folder : MimeType.getIcon(fileObject.extension, fileObject.mimeType);
		icon.setImageResource(imgResId);

		// lock
		int visibility = RcCloudRightEnum.getRight(fileObject.rights) == RcCloudRightEnum.All ? View.INVISIBLE : View.VISIBLE;
		iv_lock.setVisibility(visibility);

		// FileInfo_Activity.onActionButtonClick reads this tag back.
		ib_Info.setTag(R.id.TAG_KEY_FILEOBJECT, fileObject);
	}

	private String getFormattedFileSize(long length) {
		double fileLength = length;

		String SUFFIX = "BYTE";

		// Units step up only when strictly greater than 1, and the value is rounded up. For
		// example, 1536 becomes "2KB", exactly 1024 stays "1,024BYTE", and 5,000,000 gives M≈4.77,
		// which becomes "5MB".
		double k = fileLength / 1024;
		if (k > 1) {
			double M = k / 1024;
			if (M > 1) {
				SUFFIX = "MB";
				fileLength = M;
			} else {
				SUFFIX = "KB";
				fileLength = k;
			}
		}

		// The %,d format adds grouping separators according to the default locale.
		return String.format("%,d", (int) Math.ceil(fileLength)) + SUFFIX;
	}
}
