/*
 * Binds CardBaoBeiEntity records to rows with a title, a date, one or two name-and-card lines, and
 * either an action button or a state label. Rows recycle through a holder kept in the view tag.
 * The owner fills the list with addItems, empties it with clear and changes a row's state with
 * setItemState, and each of these redraws the list. The list given to the constructor is held by
 * reference, so clear also empties the caller's list.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.CardBaoBeiEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds CardBaoBeiEntity rows and passes each row's button press to the listener set with
 * setOnButtonClickListener.
 */
public class CardBaoBeiAdapter extends BaseAdapter {
    private Context context;
    private CardBaoBeiViewHolder holder;
    private List<CardBaoBeiEntity> items = new ArrayList<CardBaoBeiEntity>();
    public SharedPreferences preferences = null;
    OnButtonClickListener buttonListener;

    public CardBaoBeiAdapter(Context context, List<CardBaoBeiEntity> items) {
        this.context = context;
        this.items = items;
        preferences = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }


    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Position must be a valid index into the current list, or get throws. The new state takes
     * effect on the redraw, where a change to or from 1 swaps the button and the state label.
     */
    public void setItemState(int position, int state) {
        items.get(position).state = state;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * A null page adds nothing but still triggers a redraw.
     */
    public void addItems(List<CardBaoBeiEntity> moreItems) {
        if (moreItems != null) {
            this.items.addAll(moreItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            holder = new CardBaoBeiViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_baobei_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.dateView = (TextView) view.findViewById(R.id.riqi);
            holder.cardView = (TextView) view.findViewById(R.id.card);
            holder.buttonView = (TextView) view.findViewById(R.id.btn);
            holder.stateView = (TextView) view.findViewById(R.id.state);
            view.setTag(holder);
        } else {
            holder = (CardBaoBeiViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(position).title);
        holder.dateView.setText(items.get(position).ruli);
        // Name and card number are joined by two tabs. A second person is added on a new line only
        // when realName1 is neither null nor empty.
        String personCard = items.get(position).realName + "\t\t" + items.get(position).cardNo;
        if (items.get(position).realName1 != null && !items.get(position).realName1.equals("")) {
            personCard += "\n" + items.get(position).realName1 + "\t\t" + items.get(position).cardNo1;
        }
        holder.cardView.setText(personCard);
        // The action button is shown only for items in state 1
        if (items.get(position).state == 1){
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.GONE);
        }else {
            holder.buttonView.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
        }


        // A new listener is attached on every bind and captures this call's position, so a
        // recycled view reports the row it shows now, not the row it first showed.
        // setOnButtonClickListener must be called before any button is pressed, because
        // buttonListener is called directly.
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onButtonClick(items.get(position),position);
            }
        });


        return view;
    }

    class CardBaoBeiViewHolder {

        TextView titleView, dateView, cardView, buttonView,stateView;

    }

    public interface OnButtonClickListener {
        void onButtonClick(CardBaoBeiEntity entity, int position);
    }

}
