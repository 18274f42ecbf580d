/*
 * Supplies KeyValuePair items to list views such as a spinner, showing each item's value on screen
 * while its key stays available to look up. Both view methods let ArrayAdapter build or recycle
 * the row first and then overwrite its text with the value, so the layout resource must yield a
 * TextView. getPosition maps a key back to its row index by a linear scan over the current items.
 */
package jp.bravovel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * キーと値をもつアダプター<br>
 * <p>
 * スピナーの表示を例にすると,値が画面に表示されるのに対し,選択したアイテムから値の取り出しが容易ではない.<br>
 * このアダプターはキーから値の取り出しができ<br>
 * スピナーで選択したアイテムから例えばID等の値の取り出しに利用します.
 * </p>
 */
public class KeyValuePairAdapter extends ArrayAdapter<KeyValuePair> {

    public KeyValuePairAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    public KeyValuePairAdapter(final Context context,
                               final int resource,
                               final List<KeyValuePair> objects) {
        super(context, resource, objects);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The cast throws ClassCastException if the resource does not produce a TextView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // Replaces the text ArrayAdapter set from the item's toString() with the item's value.
        textView.setText(getItem(position).getValue());
        return textView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        // The open drop-down list gets the same treatment, so its rows also show values rather
        // than Pair text.
        textView.setText(getItem(position).getValue());
        return textView;
    }

    /**
     * キーに合致する項目の位置情報を取り出す<br>
     * もしキーに対する項目が存在しない場合,-1を返す
     *
     * @param key Key
     * @return Key exists:項目位置 Key not exists:-1
     */
    public int getPosition(String key) {
        int position = -1;
        // Scans in index order, so with duplicate keys the first index wins. A null search key
        // matches nothing and gives -1, but an item whose key is null throws NullPointerException.
        for (int i = 0; i < this.getCount(); i++) {
            if (getItem(i).getKey().equals(key)) {
                position = i;
                break;
            }
        }
        return position;
    }
}
