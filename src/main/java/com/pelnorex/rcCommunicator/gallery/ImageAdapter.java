/*
 * Backs a gallery view with thumbnails of message images. The constructor decodes one bitmap per
 * MessageObj, and getView binds the bitmap at a position to a reused list item. Each thumbnail
 * file is MSG_IMAGE_THUMBNAIL_PATH plus the last "/"-separated part of the message content. All
 * bitmaps are decoded up front on the calling thread, and update() decodes the whole list again
 * after the list it was given changes. Both the item and the id are the position itself.
 */
package com.pelnorex.rcCommunicator.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    public static final String MSG_IMAGE_THUMBNAIL_PATH = Feeds.MSG_IMAGE_THUMBNAIL_PATH;

    private Context _context;

    private LayoutInflater _mInflater;

    /**
     * One bitmap per entry of _mediaList as of the last setBitmaps. getCount uses this array's
     * length, so entries added to the list stay hidden until update() runs.
     */
    private Bitmap[] imageBitmaps;
    private Bitmap placeholder;

    private ArrayList<MessageObj> _mediaList;

    private String _local_thumbnail_image_path;

    public class ImageHolder {
        ImageView imageView;
    }

    int defaultItemBackground;

    public ImageAdapter(Context context, ArrayList<MessageObj> mediaList) {
        _context = context;
        _mInflater = LayoutInflater.from(context);
        _mediaList = mediaList;
        setBitmaps();

        placeholder = BitmapFactory.decodeResource(_context.getResources(),
                R.drawable.ic_launcher);

        // The item background is the first attribute of the PicGallery styleable, or 0 when the
        // theme does not set it.
        TypedArray typedArray = _context.obtainStyledAttributes(R.styleable.PicGallery);
        defaultItemBackground = typedArray.getResourceId(0, 0);
        typedArray.recycle();

    }

    private void setBitmaps() {
        // A new array is built each time, sized to the current list, and replaces the old one.
        imageBitmaps = new Bitmap[_mediaList.size()];

        for (int i = 0; i < imageBitmaps.length; i++) {

            _local_thumbnail_image_path = getThumbnailImagePath(_mediaList.get(i).getContent());
            // The file is decoded through BitmapHelper with a size argument of 100; the result is
            // stored as returned.
            Bitmap photoBitmap = BitmapHelper.decodeImageFileWithReqSize(new File(_local_thumbnail_image_path),
                    100);
            imageBitmaps[i] = photoBitmap;
        }
    }

    public void update() {
        setBitmaps();
        // Both notifications are sent after the bitmaps are rebuilt, so the gallery redraws from
        // the new array.
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public int getCount() {
        return imageBitmaps.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        // The bitmap is read by position before the view is chosen, so a reused view always shows
        // the current item.
        Bitmap bitmap = imageBitmaps[position];

        // A new view is inflated only when none is offered for reuse; an ImageHolder in the view's
        // tag saves looking up the ImageView again.
        if (convertView == null) {
            convertView = _mInflater.inflate(R.layout.media_list_item, null);
            holder = new ImageHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // The view id is set to its position, so the view that was tapped can be matched to its
        // item.
        convertView.setId(position);
        holder.imageView.setImageBitmap(bitmap);
        holder.imageView.setBackgroundResource(defaultItemBackground);
        return convertView;
    }

    private boolean checkIslocalPhoto(String str) {
        return (!str.contains("ImageStore/") || !str.contains("http://apps.chatserver.example"));
    }

    private boolean checkHaveThumbnailFile(String thumbnailPathFile) {
        File file = new File(thumbnailPathFile);
        boolean status = false;
        try {
            if (file.exists()) {
                if (file.length() > 0) {
                    status = true;
                } else {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            Log.d("FILE", "Thumbnail error: " + ex.getMessage());
        }
        return status;
    }

    private String getThumbnailImagePath(String content) {
        // For "a/b/pic.jpg" the result is MSG_IMAGE_THUMBNAIL_PATH + "pic.jpg". String.split
        // returns an empty array for content made only of slashes, such as "/", which gives the
        // "tmpImage.jpg" fallback. Empty content gives [""], so the bare directory path is
        // returned.
        String[] serverImagePathSplit = content.split("/");
        if (serverImagePathSplit.length != 0) {
            return MSG_IMAGE_THUMBNAIL_PATH + serverImagePathSplit[serverImagePathSplit.length - 1];
        } else {
            return MSG_IMAGE_THUMBNAIL_PATH + "tmpImage.jpg";
        }

    }

}
