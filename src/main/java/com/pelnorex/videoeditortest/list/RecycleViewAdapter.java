/*
 * Feeds a RecyclerView from a list of objects, turning each entry into a row with a description
 * label, a video thumbnail built from the entry's file path, and a close icon. A tap on the close
 * icon passes the row's position to the listener that the constructor casts from the target
 * fragment. Drag moves reorder the backing list in place through onItemMove. The list passed to
 * the constructor is stored by reference, so updateList and moves change the caller's list as
 * well.
 */
package com.pelnorex.videoeditortest.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.data.RawObject;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.enums.RecycleViewType;
import com.pelnorex.videoeditortest.helper.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class RecycleViewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context _context;
    /**
     * Backing list shared with the caller; every position the RecyclerView asks about indexes
     * straight into it.
     */
    private ArrayList<Object> _videoList;

    private class NodataViewHolder extends RecyclerView.ViewHolder {
        public ImageView nodata_iv;

        public NodataViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView videoTag_tv;
        public ImageView video_iv;
        public ImageView close_iv;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoTag_tv = (TextView)itemView.findViewById(R.id.video_tag);
            video_iv = (ImageView)itemView.findViewById(R.id.video_preview_iv);
            close_iv = (ImageView) itemView.findViewById(R.id.iv_close);
            // The listener is set once per holder, so it reads the holder's position at click time
            // rather than the position the holder was first bound to.
            close_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mListener.deleteItem(getItemRealPosition(getPosition()));
                }
            });
        }
    }

    /**
     * Receives delete requests; it is assigned only in the constructor.
     */
    public OnItemClickListener mListener;
    public interface OnItemClickListener {
        public void deleteItem(int position);
    }

    @Override
    public void onItemDismiss(int position) {
        ;
    }

    @Override
    public void onItemMove(int startPos, int endPos) {
        // Adjacent swaps shift the item one step at a time: moving from 1 to 3 swaps (1,2) then
        // (2,3), so the item ends at 3 and the old items at 2 and 3 move up to 1 and 2.
        if (startPos < endPos) {
            for (int i = startPos; i < endPos; i++) {
                Collections.swap(_videoList, i, i + 1);
            }
        } else {
            for (int i = startPos; i > endPos; i--) {
                Collections.swap(_videoList, i, i - 1);
            }
        }
        // Only the move is reported, so the RecyclerView animates one row instead of rebinding the
        // whole list.
        notifyItemMoved(startPos, endPos);
    }

    // 獲得新建緣起始位置
    private int getItemRealPosition(int position) {
        // Returns the adapter position unchanged, so deleteItem receives the same index the
        // backing list uses.
        return position;
    }


    public RecycleViewAdapter(Context context, ArrayList<Object> data, Object targetFragment) {
        this._context = context;
        this._videoList = data;
        try {
            // A target without the interface fails here, and the failure is rethrown with the
            // context's description in the message.
            mListener = (OnItemClickListener) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(_context.toString() + " must implement OnItemSelectedListener");
        }
    }

    public void updateList(ArrayList<Object> newList) {
        // A non-empty list is appended after the current entries, while null or empty input clears
        // everything. Nothing is notified here, so the caller must refresh the adapter afterwards.
        if (newList != null && newList.size()>0) {
            _videoList.addAll(newList);
        } else {
            _videoList.clear();
        }
    }

    @Override
    public int getItemCount() {
        return _videoList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Both branches return the VIDEO type, so every entry is laid out as a video row whatever
        // its class.
        Object item = _videoList.get(position);
        if (item.getClass().getName().equals(RawObject.class.getName())) {
            return RecycleViewType.VIDEO.getType();
        }

        return RecycleViewType.VIDEO.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Type 1 inflates the video row; any other value falls back to the no-data row.
        switch (viewType) {
            case 1:
                View videolist_item = layoutInflater.inflate(R.layout.videolist_item, parent, false);
                vh = new VideoViewHolder(videolist_item);
                break;
            default:
                View nodata_item = layoutInflater.inflate(R.layout.nodata_item, parent, false);
                vh = new NodataViewHolder(nodata_item);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = _videoList.get(position);
        // The holder's own type picks the branch, and type 1 needs the entry to be a VideoObject
        // or the cast throws.
        switch (holder.getItemViewType()) {
            case 1: {
                setVideoToView((VideoObject) item, (VideoViewHolder) holder);
                break;
            }
            default: {
                NodataViewHolder nodataViewHolder = (NodataViewHolder) holder;
                break;
            }
        }
    }

    private void setVideoToView(Object obj, VideoViewHolder viewHolder) {
        VideoObject videoObj = (VideoObject)obj;

        viewHolder.videoTag_tv.setText(videoObj.Description);

        // The thumbnail is decoded from the file path synchronously on every bind, at the
        // full-screen size.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoObj.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        viewHolder.video_iv.setImageBitmap(bMap);
    }

}
