/*
 * List adapter that shows each ResultItem's file name and path in a row. It reads the list it is
 * given by reference, so callers change that list and then call reloadData to redraw. Row views
 * are recycled through a holder stored in each view's tag.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ScanResultsAdapter extends BaseAdapter{

    public ScanResultsAdapter(Context context, List<ResultItem> allResults) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAllResults = allResults;
    }

    /**
     * Releases the list, inflater and context; the adapter must be detached from its list first,
     * since getCount would then dereference a null list.
     */
    public void destroy() {
        mAllResults = null;
        mLayoutInflater = null;
        mContext = null;
    }

    public void reloadData(List<ResultItem> allResults) {
        mAllResults = allResults;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAllResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change whenever items shift within the list.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultItemViewHolder resultItemViewHolder = null;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder from its tag and skips findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.scan_result_item_normal, null);
            resultItemViewHolder = new ResultItemViewHolder();
            resultItemViewHolder.mFileName = convertView.findViewById(R.id.audio_file_name);
            resultItemViewHolder.mIcon = convertView.findViewById(R.id.item_icon);
            resultItemViewHolder.mMoreDetail = convertView.findViewById(R.id.more_detail);
            resultItemViewHolder.mFilePath = convertView.findViewById(R.id.audio_file_path);

            convertView.setTag(resultItemViewHolder);
        } else {
            resultItemViewHolder = (ResultItemViewHolder) convertView.getTag();
        }

        // A position past the end of the list shows the literal text "null" instead of throwing.
        if (position < mAllResults.size()) {
            ResultItem resultItem = mAllResults.get(position);
            resultItemViewHolder.mFileName.setText(resultItem.getAudioFileName());
            resultItemViewHolder.mFilePath.setText(resultItem.getAudioFilePath());


        } else {
            resultItemViewHolder.mFileName.setText("null");
            resultItemViewHolder.mFilePath.setText("null");
        }

        return convertView;
    }
    public static class ResultItemViewHolder {
        public ImageView mIcon;
        public TextView mFileName;
        public TextView mFilePath;
        public ImageView mMoreDetail;
    }
    private List<ResultItem> mAllResults = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
}
