/*
 * Supplies an AdapterView with one row per entry in the item list, each row showing a name and a
 * logo that Glide loads from a URL, with the app icon as placeholder. The three constructor lists
 * are read at the same position, so the name and URL lists must be at least as long as the item
 * list, which alone sets the row count. Rows are recycled through a view holder kept in each
 * view's tag.
 */
package aldevan.antsonscreen.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import aldevan.antsonscreen.R;

public class AppStoreAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int screenWidth;

    public AppStoreAdapter(Activity activity, ArrayList<String> itemList, ArrayList<String> imageUrls, ArrayList<String> nameList) {

        this.activity = activity;
        // The caller's lists are stored by reference, so changes made to them later are what the
        // adapter reads.
        items = itemList;
        names = nameList;
        this.imageUrls = imageUrls;
        selectedItems = new SparseBooleanArray(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than an item string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class AppStoreViewHolder {
        ImageView logoImage;
        TextView nameText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        AppStoreViewHolder holder;
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;

        // A new row inflates the layout once and keeps its child views in a tagged holder; a
        // recycled row reuses that holder and skips the lookups.
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_appstore, parent, false);
            holder = new AppStoreViewHolder();
            holder.logoImage = (ImageView) v.findViewById(R.id.imglogo);

            holder.nameText = (TextView) v.findViewById(R.id.txtname);

            v.setTag(holder);
        } else {
            holder = (AppStoreViewHolder) v.getTag();
        }

        holder.nameText.setText(names.get(position));

        // Glide shows the placeholder until the URL's image arrives, and binding the recycled
        // ImageView again replaces any earlier load for that view.
        Glide.with(activity)
                .load(imageUrls.get(position))
                .placeholder(R.mipmap.ant_on_screen)
                .into(holder.logoImage);

        System.gc();

        return v;
    }

}
