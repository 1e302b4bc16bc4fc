package com.pelnorex.videoeditortest.enums;

/**
 * Intent extra keys of the video pages; the key is the constant's name, so name() and toString()
 * give the same text.
 */
public enum IntentExtraEnum {
    IS_V_TYPE_USER,
    USERID,
    ADDRESS_ONE,
    ADDRESS_TWO,
    POSTID,
    VIDEO_OBJECT,
    EXTRA_VIDEO_PATH,
    VIDEO_TAG,
    POST_ADD_1,
    POST_ADD_2,
    VIDEO_UPLOAD_FORM_POST
}
