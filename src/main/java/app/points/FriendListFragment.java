/*
 * Lists friends invited by the current user in a pull-to-refresh, load-more list, fetching one
 * page at a time through the presenter. page holds the last requested page: refresh resets it to 1
 * and replaces the list, load-more increments it and appends. Loading more turns off once a
 * response has fewer than 19 friends or the list is empty. Tapping the placeholder's inviter view
 * shares the user's link through FBUrl, which also needs activity results passed on to it.
 */
package app.points;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class FriendListFragment extends CommonFragment<CommonPresenter> {
    public XRecyclerView listView;
    public FriendListAdapter adapter;
    /**
     * Last requested page, starting at 1; onSuccueesData uses it to choose between replacing and
     * appending.
     */
    public int page=1;
    public FBUrl fbUrl;

    @Override
    public int getLayoutViewId() {
        return R.layout.points_port_fragment;
    }

    @Override
    public void baseInit() {
        listView= rootView.findViewById(R.id.points_detail_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());

        // Starts with a null list, so the placeholder row shows until data arrives.
        adapter=new FriendListAdapter(getContext(),null);
        // Placeholder clicks are handled in this fragment's onClick.
        adapter.setClickListener(this);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setLoadingMoreEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so its response arrives with page above 1 and is
                // appended.
                page++;
                Map<String ,Object> params=new HashMap<>();
                params.put("page",page);
                presenter.friendList(params);
            }
            @Override
            public void onRefresh() {
                page=1;
                // Turned back on because a short last page may have turned loading more off.
                listView.setLoadingMoreEnabled(true);
                Map<String ,Object> params=new HashMap<>();
                params.put("page",page);
                presenter.friendList(params);
            }
        });

        // Only fetches on open when the caller passes a nonzero friendNumber; with 0 the
        // placeholder shows without any request.
        int friendNumber=getArguments().getInt("friendNumber");
        if (friendNumber!=0) {
            Map<String ,Object> params=new HashMap<>();
            params.put("page",page);
            presenter.friendList(params);
        }

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,getContext());
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Stops the pull-to-refresh indicator whenever the base class closes its loading dialog.
        listView.refreshComplete();
    }

    @Override
    public void openNetUpdateData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the share flow started in onClick receives its result.
        if (fbUrl!=null) {
            fbUrl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if (id==R.id.detail_inviter) { //邀请好友
            // One FBUrl is reused across taps, so onActivityResult reaches the instance that
            // started the share.
            if (fbUrl==null) {
                fbUrl=new FBUrl();
            }
            String shareLink=SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(getContext());
            fbUrl.shareContent(shareLink,getActivity(),0);
        }
    }

    @Override
    public void onCompleted(String tag) {
        super.onCompleted(tag);
        listView.refreshComplete();
    }

    @Override
    public void onSuccueesData(int code, String message, Object object, String tag) {
        super.onSuccueesData(code, message, object, tag);
        // Non-200 responses leave the list unchanged.
        if (code==200) {
            PointsInviterDetailBean inviterDetailBean=(PointsInviterDetailBean)object;
            if (inviterDetailBean==null) {
                return;
            }
            // page 1 means a first load or refresh, so the list is replaced; later pages are
            // appended.
            if (page==1) {
                adapter.setFriends(inviterDetailBean.getFriend_list());
            }else {
                adapter.addFriends(inviterDetailBean.getFriend_list());
            }
            listView.loadMoreComplete();
            if (inviterDetailBean.getFriend_list()!=null) {
                // A page with fewer than 19 entries, e.g. 12, is taken as the last and stops
                // load-more; 19 or more keeps it on.
                if (inviterDetailBean.getFriend_list().isEmpty() || inviterDetailBean.getFriend_list().size()<19) {
                    listView.setLoadingMoreEnabled(false);
                }
            }
            // With no friends at all, only the placeholder shows and loading more stays off.
            if (adapter.getFriends().isEmpty()){
                listView.loadMoreComplete();
                listView.setLoadingMoreEnabled(false);
            }
        }
    }

}
