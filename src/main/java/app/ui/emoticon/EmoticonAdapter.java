/*
 * Supplies emoticon images to an adapter view. Each item is an ImageView inflated from the
 * emoticon item layout. The touch listener is attached once, when a view is inflated. Every bind
 * sets the view's tag to its CachedImage, loads its bitmap and attaches the shared click listener,
 * so handlers can read the emoticon from the tag.
 */
package app.ui.emoticon;

import app.res.LayoutRes2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.skplanet.ec2sdk.data.CachedImage;

import java.util.List;

public class EmoticonAdapter extends BaseAdapter {

    private Context context;
    private List<CachedImage> emoticons;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public EmoticonAdapter(Context context, List<CachedImage> emoticons, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        this.context = context;
        this.emoticons = emoticons;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes2.layout_attach_emoticon_item, null);
            // Added only on inflation; recycled views keep the listener they already have.
            view.setOnTouchListener(touchListener);
        }

        this.bindView(view, position);

        return view;
    }

    private void bindView(View view, int position) {
        CachedImage emoticon = emoticons.get(position);
        // The tag is how the shared click and touch listeners find out which emoticon the view
        // shows.
        view.setTag(emoticon);

        // Loaded on every bind, so scrolling calls getBitmap again for each view that comes into
        // sight.
        Bitmap bitmap = emoticon.getBitmap(context);
        // This cast requires the item layout's root view to be an ImageView.
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(bitmap);

        view.setOnClickListener(clickListener);
    }
}
