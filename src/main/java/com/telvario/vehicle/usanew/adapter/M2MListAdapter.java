/*
 * Lists SIM entries, each showing its SIM number, a balance text formatted from a string resource,
 * and underlined top-up, SMS and try-out links. Taps on those links are routed by view id to the
 * OnM2MItemClickListener with the row's adapter position. The try-out link is shown only for a
 * zero balance.
 */
package com.telvario.vehicle.usanew.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.M2MBean;

import java.util.List;

public class M2MListAdapter extends RecyclerView.Adapter<M2MListAdapter.M2MHolder> {

    private Context mContext;
    private OnM2MItemClickListener mListener;
    private List<M2MBean> mList;

    /**
     * The list is kept, not copied, and must be non-null because getItemCount reads its size
     * directly.
     */
    public M2MListAdapter(Context context,List<M2MBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnM2MItemListener(OnM2MItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    @NonNull
    public M2MHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new M2MHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_m2m_detail_item,parent,false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull M2MHolder holder, int position) {
        M2MBean bean = getItem(position);
        holder.mSim.setText(bean.getSIM());

        float balance = bean.getBalance();
        // The sim_balance2 resource must hold a format specifier that accepts a float.
        holder.mBalance.setText(String.format(mContext.getString(R.string.sim_balance2),balance));

        // Underline flags are set on every bind, so a reused row keeps them.
        holder.mTopUp.getPaint().setUnderlineText(true);
        holder.mSMS.getPaint().setUnderlineText(true);

        // Exact float comparison: only a balance of exactly 0 shows the try-out link; 0.01 hides
        // it.
        if (balance == 0) {
            holder.mTryOut.setVisibility(View.VISIBLE);
            holder.mTryOut.getPaint().setUnderlineText(true);
        }else {
            holder.mTryOut.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public M2MBean getItem(int position) {
        return mList.get(position);
    }

    public void replaceData(List<M2MBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Each callback receives the adapter position of the row whose link was tapped.
     */
    public  interface OnM2MItemClickListener {
         void onTopUp(int position);
         void onSendSMS(int position);
         void onTryOut(int position);
    }

    /**
     * Replaces the entry in the list the adapter holds, which is the caller's list, and rebinds
     * only that row; position must lie between 0 and size-1.
     */
    public void updateItemByPosition(int position, M2MBean bean) {
        mList.set(position, bean);
        this.notifyItemChanged(position);
    }


    class M2MHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mSim;
        private TextView mBalance;
        private TextView mTopUp;
        private TextView mSMS;
        private TextView mTryOut;

        M2MHolder(View itemView) {
            super(itemView);
            mSim = (TextView) itemView.findViewById(R.id.m2m_item_sim);
            mBalance = (TextView) itemView.findViewById(R.id.m2m_item_balance);
            mTopUp = (TextView) itemView.findViewById(R.id.m2m_item_top_up);
            mSMS = (TextView) itemView.findViewById(R.id.m2m_item_sms);
            mTryOut = (TextView) itemView.findViewById(R.id.m2m_item_try);

            mTopUp.setOnClickListener(this);
            mSMS.setOnClickListener(this);
            mTryOut.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnM2MItemListener must be called before any link is tapped, because mListener is
            // used without a null check.
            switch (v.getId()){
                case R.id.m2m_item_top_up:
                    mListener.onTopUp(getAdapterPosition());
                    break;
                case R.id.m2m_item_sms:
                    mListener.onSendSMS(getAdapterPosition());
                    break;
                case R.id.m2m_item_try:
                    mListener.onTryOut(getAdapterPosition());
                    break;
            }
        }
    }
}
