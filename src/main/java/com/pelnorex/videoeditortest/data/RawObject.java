package com.pelnorex.videoeditortest.data;

/**
 * Marker item for list rows that carry no video.
 */
public class RawObject {
}
