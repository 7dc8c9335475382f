package com.obrono.UI.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.Adapter.NotificationListAdapter;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.NotificationFeedActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.OnRecyclerItemListener;

import java.util.List;

/**
 * The notification centre's list: the messages stored in the notification table, newest first. A
 * tap marks the message read and opens it in full (FullNotificationFrag).
 */
public class NotificationFeedFragment extends BaseFragment implements OnRecyclerItemListener {

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private List<NotificationCenterItems> mItems;
    private DataBaseHandler mDataBaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_feed, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_notification_feed);
        mEmptyView = view.findViewById(R.id.tv_notification_feed_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mDataBaseHandler = new DataBaseHandler(mContext);
        mDataBaseHandler.openDBConnection();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void loadData() {
        mItems = mDataBaseHandler.selectNotification();
        mRecyclerView.setAdapter(new NotificationListAdapter(mItems, mContext, this));
        mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(View view) {
        int position = mRecyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        NotificationCenterItems item = mItems.get(position);
        item.setReadState("1");
        mDataBaseHandler.updateNotification(item);
        ((NotificationFeedActivity) mContext).replaceFragment(FullNotificationFrag.newInstance(item.getTitle(),
                item.getContent(), "1".equals(item.getHasImage()) ? item.getImgUrl() : "", item.getAction(),
                item.getActionData()), true);
    }
}
