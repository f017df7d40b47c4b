/*
 * Shows a list of accounts as buttons, one per row. onCreateViewHolder inflates a row and builds
 * its binding by hand. onBindViewHolder fills the row at a position: it loads the image returned
 * by item.account.h() through Glide, center-cropped with rounded corners, into the button icon. It
 * sets the button text to "@" plus item.account.i(), and wires a click that hands this adapter,
 * the code 1 and the bound item to ItemClickListener.
 */
package today.unfollow.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Preconditions;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ItemClickListener;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.x.databinding.AdapterAccountSelectorBinding;

public class AccountSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list kept by reference to the caller's list, not copied. Every element must be a
     * BaseUser, or binding its position throws ClassCastException.
     */
    public final List items;
    /**
     * Overwritten with the parent's context each time a row is created, so it stays null until the
     * first onCreateViewHolder call.
     */
    public Context context;

    public static class AccountSelectorViewHolder extends RecyclerView.ViewHolder {
        /**
         * Assigned right after construction in onCreateViewHolder; it is null only between those
         * two steps.
         */
        public AdapterAccountSelectorBinding binding;

        public AccountSelectorViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AccountSelectorAdapter(List mDataset) {
        items = mDataset;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only AccountSelectorViewHolder,
        // whatever the viewType.
        AccountSelectorViewHolder vh = (AccountSelectorViewHolder) holder;
        BaseUser item = (BaseUser) items.get(position);
        Context itemContext = vh.itemView.getContext();
        // Throws NullPointerException with this message when the row view has no context, before
        // any Glide request is started.
        Preconditions.checkNotNull(itemContext, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        // The request goes through the request manager for the row's own context.
        // RoundedCorners(20) rounds the cropped image with a 20 pixel radius, applied after
        // CenterCrop has filled the target size.
        RequestBuilder builder = Glide.get(itemContext).getRequestManagerRetriever().get(itemContext).as(Drawable.class)
                .load(item.account.h())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(20)));
        // A custom target is used because the image goes into the button's icon, not into an
        // ImageView, so the drawable is set by hand when ready. onLoadCleared does nothing, so a
        // cleared load leaves the last icon in place.
        builder.into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        vh.binding.button.setIcon(resource);
                        // Multiplying by opaque white keeps each pixel's color and alpha, so the
                        // filter does not shade the image itself.
                        vh.binding.button.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }
                });
        // For example, when i() returns "alice", the button reads "@alice".
        vh.binding.button.setText("@" + item.account.i());
        // Each bind replaces the previous listener, so a recycled row reports the item it now
        // shows, not the one it showed before.
        vh.binding.button.setOnClickListener(new ItemClickListener(this, 1, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_account_selector, parent, false);
        MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(view, R.id.button_selector);
        // A layout without that child fails at once with an NullPointerException naming the
        // resource, for example "Missing required view with ID: <package>:id/button_selector".
        if (button == null) {
            String resourceName = view.getResources().getResourceName(R.id.button_selector);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout layout = (LinearLayout) view;
        AdapterAccountSelectorBinding binding = new AdapterAccountSelectorBinding(layout, button);
        AccountSelectorViewHolder holder = new AccountSelectorViewHolder(layout);
        holder.binding = binding;
        return holder;
    }

}
