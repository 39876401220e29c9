/*
 * Lists FaqEntry rows whose two flags drive the UI. An active entry uses the edit layout with an
 * EditMessageHolder; otherwise the text layout with a DeleteMessageHolder is used. A locked entry
 * is the selected one. setEditingPosition moves the active flag, selectItem moves the locked flag
 * and clears every active flag, and clearSelection clears both. The two selection methods refresh
 * the list and then report the index, or -1 after clearing, to the selection listener; holders
 * receive the adapter in setupViews, and onClick forwards to the item click listener.
 */
package app.chat.adapter;

import app.res.LayoutRes2;
import app.chat.edit.DeleteMessageHolder;
import app.chat.edit.EditMessageHolder;
import app.chat.edit.MessageHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

import java.util.ArrayList;

public class FavoriteAnswerAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<FaqEntry> items;
    private OnItemClickListener itemClickListener;
    private static int TYPE_TEXT = 0;
    private static int TYPE_EDIT = 1;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public FavoriteAnswerAdapter(Context context) {
        items = new ArrayList<FaqEntry>();
        this.context = context;
    }

    public void clearSelection() {
        for (int i = 0, len = getCount(); i < len; i++) {
            FaqEntry item = getItem(i);
            item.active = false;
            item.locked = false;
        }
        notifyDataSetChanged();

        notifySelected(-1);
    }

    @Override
    public FaqEntry getItem(int mPosition) {
        return items.get(mPosition);
    }

    /**
     * Returns the first locked entry's index, or -1 when none is locked.
     */
    public int getSelectedIndex() {
        for (int i = 0, len = getCount(); i < len; i++) {
            FaqEntry item = getItem(i);
            if (item.locked) {
                return i;
            }
        }
        return -1;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDataListener(DataListener listener) {
    }

    /**
     * Only the active flag changes. A position outside the list leaves every entry inactive.
     */
    public void setEditingPosition(int position) {
        for (int i = 0, len = getCount(); i < len; i++) {
            FaqEntry item = getItem(i);

            if (i == position) {
                item.active = true;
            } else {
                item.active = false;
            }
        }

        notifyDataSetChanged();
    }


    public static interface DataListener {
    }

    /**
     * The given list is kept by reference.
     */
    public void setItems(ArrayList<FaqEntry> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public static interface OnSelectionChangeListener {
        void onSelected(int index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FaqEntry item = getItem(position);
        // An entry switches layout as soon as its active flag changes. The list recycles views
        // only within one type, so the holder taken from a reused view's tag matches this row.
        return item.active ? TYPE_EDIT : TYPE_TEXT;
    }

    OnSelectionChangeListener selectionListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder = null;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (getItemViewType(position) == TYPE_TEXT) {
                convertView = infalInflater.inflate(LayoutRes2.favorite_answer_item_text, null);
                holder = new DeleteMessageHolder();
            } else {
                convertView = infalInflater.inflate(LayoutRes2.favorite_answer_item_edit, null);
                holder = new EditMessageHolder();
            }
            holder.setupViews(convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        FaqEntry item = getItem(position);
        holder.bindData(item);
        return convertView;
    }

    public void setSelectionListener(OnSelectionChangeListener e) {
        selectionListener = e;
    }

    private void notifySelected(int index) {
        if (selectionListener != null) {
            selectionListener.onSelected(index);
        }
    }

    /**
     * Locking one entry also ends editing on all entries, and the listener hears the position
     * after the refresh.
     */
    public void selectItem(int position) {
        for (int i = 0, len = getCount(); i < len; i++) {
            FaqEntry item = getItem(i);

            if (i == position) {
                item.locked = true;
            } else {
                item.locked = false;
            }
            item.active = false;
        }
        notifyDataSetChanged();

        notifySelected(position);
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onItemClick(view);
    }
}
