/*
 * Turns an incoming broadcast into a BroadCastType and a result flag, and holds per-type success
 * and fail messages loaded from string resources. onReceive finds the enum constant whose action
 * string equals the intent's action and reads the result flag extra, and the getters then report
 * what the latest broadcast carried. initialize must run with a Context before the messages are
 * read, or they stay empty strings. The messages live on the enum constants, so every receiver and
 * every caller in the process shares them.
 */
package com.pelnorex.rcPhotoUploaderLibrary.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcPhotoUploader.R;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;

public class PhotoUploaderBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Type of the most recent broadcast, or null if its action matched no constant.
	 */
	private BroadCastType _curBroadcastType = null;
	/**
	 * Set from the result flag extra on each broadcast, and false when the intent lacks that
	 * extra.
	 */
	private boolean _isResultOK;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset first, so an action that matches no constant makes getBroadCastType return null
		// rather than the previous broadcast's type.
		_curBroadcastType = null;
		String action = intent.getAction();

		//match action to broadCastType
		BroadCastType[] types = BroadCastType.values();
		// Scans every constant, and the action strings are all distinct, so at most one can match.
		for (BroadCastType type : types) {
			if (type.getAction().equals(action))
				_curBroadcastType = type;
		}

		//get isOK status
		_isResultOK = intent.getBooleanExtra(
						PhotoUploaderEnum.INTENT_EXTRA_RESULT_IS_OK, false);

	}

	//enum BroadCastType
	public enum BroadCastType {
		/**
		 * Each constant carries the action string that broadcasts are sent with and matched
		 * against in onReceive.
		 */
		INI_PHOTOUPLOADER("BROADCAST_INI_PHOTOUPLOADER"),
		GET_IMAGEDESC("BROADCASTGET_GET_IMAGEDESC"),
		GET_POSTLIST("BROADCAST_GET_POSTLIST"),
		GET_POSTIMAGERESULT("BROADCAST_GET_POSTIMAGERESULT"),
		GET_POSTUPLOAD("BROADCASTGET_POSTUPLOAD"),

		TOKEN_RECEIVED("BROADCAST_TOKEN_RECEIVED"),
		IMAGEDESC_RECEIVED("BROADCAST_IMAGEDESC_RECEIVED"),
		POSTLIST_RECEIVED("BROADCAST_POSTLIST_RECEIVED"),
		CENBLDGCODE_RECEIVED("BROADCAST_CENBLDGCODE_RECEIVED"),
		IMAGE_UPLOADED("BROADCAST_IMAGE_UPLOADED"),
		IMAGE_POSTED("BROADCAST_IMAGE_POSTED");

		/**
		 * Mutable state on an enum constant, so a value set here is seen everywhere the constant
		 * is used; it stays empty until initialize sets it.
		 */
		String _successMsg = "";
		String _failMsg = "";
		String _action;

		//constructor
		BroadCastType(String action) {
			_action = action;
		}

		//get
		public String getSuccessMsg() {
			return _successMsg;
		}

		//set
		public void setSuccessMsg(String successMsg) {
			this._successMsg = successMsg;
		}

		//get
		public String getFailMsg() {
			return _failMsg;
		}

		//set
		public void setFailMsg(String failMsg) {
			this._failMsg = failMsg;
		}

		//get
		public String getAction() {
			return _action;
		}

	}

	//get
	public BroadCastType getBroadCastType() {
		return _curBroadcastType;
	}

	//get
	public boolean getIsResultOK() {
		return _isResultOK;
	}

	/**
	 * Copies resource strings into every constant's messages. Several constants share a pair:
	 * INI_PHOTOUPLOADER reuses the token strings, GET_IMAGEDESC and GET_POSTLIST reuse the strings
	 * of their RECEIVED counterparts, and GET_POSTIMAGERESULT reuses the posted-image strings.
	 */
	public static void initialize(Context context) {
		// Any exception stops loading at that point; messages set before it keep their new values
		// and the rest keep their earlier ones.
		try {
			BroadCastType.TOKEN_RECEIVED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_TOKEN_success));
			BroadCastType.TOKEN_RECEIVED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_TOKEN_fail));

			BroadCastType.POSTLIST_RECEIVED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_POSTLIST_success));
			BroadCastType.POSTLIST_RECEIVED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_POSTLIST_fail));

			BroadCastType.IMAGEDESC_RECEIVED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_IMAGEDESC_success));
			BroadCastType.IMAGEDESC_RECEIVED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_IMAGEDESC_fail));

			BroadCastType.CENBLDGCODE_RECEIVED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_CENBLDGCODE_success));
			BroadCastType.CENBLDGCODE_RECEIVED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_CENBLDGCODE_fail));

			BroadCastType.IMAGE_UPLOADED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_UPLOAD_IMAGE_success));
			BroadCastType.IMAGE_UPLOADED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_UPLOAD_IMAGE_fail));

			BroadCastType.IMAGE_POSTED.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_POST_IMAGE_success));
			BroadCastType.IMAGE_POSTED.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_POST_IMAGE_fail));


			BroadCastType.INI_PHOTOUPLOADER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_TOKEN_success));
			BroadCastType.INI_PHOTOUPLOADER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_TOKEN_fail));

			BroadCastType.GET_IMAGEDESC.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_IMAGEDESC_success));
			BroadCastType.GET_IMAGEDESC.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_IMAGEDESC_fail));

			BroadCastType.GET_POSTLIST.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_POSTLIST_success));
			BroadCastType.GET_POSTLIST.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_POSTLIST_fail));

			BroadCastType.GET_POSTIMAGERESULT.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_POST_IMAGE_success));
			BroadCastType.GET_POSTIMAGERESULT.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_POST_IMAGE_fail));

			BroadCastType.GET_POSTUPLOAD.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_UPLOAD_POST_success));
			BroadCastType.GET_POSTUPLOAD.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_UPLOAD_POST_fail));

		} catch (Exception ex) {
		}
	}
}
