/*
 * Binds a list of service providers into selectable rows, one provider per row, each showing a
 * thumbnail, name, tags, a fixed price text, a rounded-up ETA and a rounded-up rating. The
 * selection lives in currentSelectedFleetId. A tap on a row or on its check box stores that row's
 * fleet id, sets isAgentSelected on the host activity and redraws every row, so onBindViewHolder
 * ticks only the rows whose fleet id equals the stored one. The host activity must be a
 * SelectAgentActivity, or the cast in either click handler fails.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivalio.R;
import com.mivalio.activity.SelectAgentActivity;
import com.mivalio.appdata.Keys;
import com.mivalio.models.getServiceProviders.Array;

import java.util.List;

public class AgentsAdapter extends RecyclerView.Adapter<AgentsAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {
    private Activity activity;
        /**
         * Fleet id of the chosen provider. It starts at 0, so no row shows a tick before the first
         * tap unless a provider's fleet id is 0. It is public, so the host can read the choice.
         */
        public Integer currentSelectedFleetId = 0;
        private List<Array> getServiceProviders;

        public AgentsAdapter(Activity activity, List<Array> getServiceProviders) {
            this.activity = activity;
            this.getServiceProviders = getServiceProviders;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_agents, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The position is read once at bind time and captured by both click handlers below, so
            // a tap selects the provider that was at this position when the row was bound.
            int adapterPosition = holder.getAdapterPosition();
            // A null or empty thumbnail URL falls back to the splash logo, so a recycled row never
            // keeps the previous provider's image.
            if (getServiceProviders.get(adapterPosition).getFleetThumbImage() == null || getServiceProviders.get(adapterPosition).getFleetThumbImage().equals("")) {
                Glide.with(activity).load(ContextCompat.getDrawable(activity, R.mipmap.logo_splash))
                        .into(holder.ivAgentName);
            } else {
                Glide.with(activity)
                        .load(getServiceProviders.get(adapterPosition)
                                .getFleetThumbImage())
                        .into(holder.ivAgentName);

            }
            holder.tvAgentName.setText(getServiceProviders.get(adapterPosition).getUsername());
            holder.tvAgentTag.setText(getServiceProviders.get(adapterPosition).getTags());
            holder.tvAgentPrice.setText("$10");
            // ETA is rounded up to whole minutes. 0.0 gives 0 and 1.0 gives 1, both shown with the
            // singular unit; 1.2 rounds up to 2 and takes the plural unit.
            int eta = (int) Math.ceil(getServiceProviders.get(adapterPosition).getEta());
            if (eta == 0 || eta == 1) {
                holder.tvEta.setText(activity.getString(R.string.eta) + " " + eta + " " + activity.getString(R.string.min));
            } else {
                holder.tvEta.setText(activity.getString(R.string.eta) + " " + eta + " " + activity.getString(R.string.mins));
            }
            // The rating is parsed from its string form, so a value that is not a number is shown
            // as it is. A numeric value is rounded up, so 4.2 shows as 5.
            String rating = String.valueOf(getServiceProviders.get(adapterPosition).getRatings());
            try {
                holder.tvRatings.setText("" + (int) Math.ceil(Double.parseDouble(rating)));

            } catch (NumberFormatException e) {
                holder.tvRatings.setText(rating);
            }
            // Each bind sets either the tick or the empty icon, so a recycled row does not keep a
            // stale tick.
            if (currentSelectedFleetId.equals(getServiceProviders.get(adapterPosition).getFleetId())) {
                holder.ibAgentSelect.setButtonDrawable(R.drawable.ic_green_tick);
            } else {
                holder.ibAgentSelect.setButtonDrawable(R.drawable.ic_option_empty);
            }
            holder.rlAgentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Both handlers do the same thing: they store the fleet id, flag the activity
                    // and rebind every row. The rebind is what clears the tick on the row chosen
                    // before.
                    currentSelectedFleetId = getServiceProviders.get(adapterPosition).getFleetId();
                    ((SelectAgentActivity) activity).isAgentSelected = true;
                    AgentsAdapter.this.notifyDataSetChanged();
                }
            });
            holder.ibAgentSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    currentSelectedFleetId = getServiceProviders.get(adapterPosition).getFleetId();
                    ((SelectAgentActivity) activity).isAgentSelected = true;
                    AgentsAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return getServiceProviders.size();
        }

        /**
         * Holds a row's views, looked up once when the row is inflated.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivAgentName;
            private TextView tvAgentName, tvAgentTag, tvAgentPrice, tvEta, tvRatings;
            private CheckBox ibAgentSelect;
            private RelativeLayout rlAgentView;

            ViewHolder(final View itemView) {
                super(itemView);
                ivAgentName = itemView.findViewById(R.id.ivAgentName);
                tvAgentName = itemView.findViewById(R.id.tvAgentName);
                tvAgentTag = itemView.findViewById(R.id.tvAgentTag);
                tvAgentPrice = itemView.findViewById(R.id.tvAgentPrice);
                ibAgentSelect = itemView.findViewById(R.id.ibAgentSelect);
                rlAgentView = itemView.findViewById(R.id.rlAgentView);
                tvEta=itemView.findViewById(R.id.tvEta);
                tvRatings=itemView.findViewById(R.id.tvRatings);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

    }
