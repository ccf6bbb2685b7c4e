/*
 * Shows a RecyclerView list of cards, each with a title and a Glide-loaded, center-cropped image,
 * and opens the card's link with a view intent when the card is tapped. The row count comes from
 * the links list, and titles and image URLs are read at the same position, so all three must line
 * up. Creation and binding pass through createItemView and bindItem, and each holder sets its
 * click listener once, when it is built.
 */
package aldevan.antsonscreen.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import aldevan.antsonscreen.R;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> links = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    Context context;

    public ShareAdapter(Context context, ArrayList<String> links, ArrayList<String> imageUrls, ArrayList<String> titles){
        this.context = context;
        this.links = links;
        this.imageUrls = imageUrls;
        this.titles = titles;
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView is the only place holders are made, and it always
        // returns a ShareViewHolder.
        bindItem((ShareViewHolder) holder, position);
    }

    public void bindItem(ShareViewHolder holder, int position){
        holder.nameText.setText(titles.get(position));
        Glide.with(context).load(imageUrls.get(position)).placeholder(R.mipmap.ant_on_screen).centerCrop().into(holder.logoImage);
    }

    public ShareViewHolder createItemView(ViewGroup parent, int viewType){
        // Inflated against the parent with attachToRoot false, so the card gets the parent's
        // layout parameters while RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_for_share, parent, false);
        return new ShareViewHolder(view);
    }

    /**
     * Non-static, so its click listener can reach the adapter's links and context.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView logoImage;
        TextView nameText;

        public ShareViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            logoImage = (ImageView) itemView.findViewById(R.id.imgLogo);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            // The listener is set once per holder and reads getAdapterPosition at click time, so a
            // recycled holder opens the link of the item it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // opens the item's store link
                    Uri marketUri = Uri.parse(links.get(getAdapterPosition()));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try{
                        context.startActivity(marketIntent);
                    }catch(ActivityNotFoundException ex){
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
