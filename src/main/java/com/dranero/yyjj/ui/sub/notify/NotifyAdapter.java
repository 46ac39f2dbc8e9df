/*
 * Binds the rows of the notice list: the time as plain text, and the title and content rendered
 * from HTML with inline data-URI images through Base64ImageGetter. Tapping a row opens
 * NotifyDetailActivity with the whole NotifyVo as an extra under "NotifyVo", the key that screen
 * reads it back with.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.view.EllipsizingTextView;

import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.NotifyHolder> {

    private Context mContext;
    private List<NotifyVo> mList;


    /**
     * Keeps the list reference as passed; a null list shows zero rows.
     */
    public NotifyAdapter(Context mContext, List<NotifyVo> mList) {
        this.mContext = mContext;
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public NotifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotifyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notify, parent, false));
    }

    @Override
    public void onBindViewHolder(NotifyHolder holder, int position) {
        NotifyVo n = mList.get(position);
        holder.tv_time.setText(n.getCreateTime());
        holder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(mContext, NotifyDetailActivity.class);
                // The key must match the one NotifyDetailActivity reads with getSerializableExtra,
                // which casts the result back to NotifyVo.
                intent.putExtra("NotifyVo", n);
                mContext.startActivity(intent);
            }
        });

        // A new image getter for each call; legacy mode puts blank lines between block elements
        // such as paragraphs.
        Spanned titleHtml = HtmlCompat.fromHtml(n.getTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY, new Base64ImageGetter(), null);
        holder.tv_title.setText(titleHtml);

        Spanned html = HtmlCompat.fromHtml(n.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY, new Base64ImageGetter(), null);
        holder.tv_content.setText(html);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    protected static class NotifyHolder extends RecyclerView.ViewHolder {

        TextView tv_time, tv_title;
        EllipsizingTextView tv_content;


        public NotifyHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);


        }
    }
}
