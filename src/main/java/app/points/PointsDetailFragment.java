/*
 * Shows the user's points history page by page in a pull-to-refresh list. Refresh and the first
 * load request page 1, while load-more raises the page number first. When the response arrives,
 * the page field decides whether rows are replaced or appended. A short page turns off further
 * loading until the next refresh. Tapping the empty state's inviter view shares a link through
 * FBUrl, whose activity results are forwarded here.
 */
package app.points;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsDetailFragment extends CommonFragment<CommonPresenter> {

	public XRecyclerView recyclerView;
	public PointsDetailAdapter adapter;
	/**
	 * Page of the latest request. onSuccueesData reads it, so it must be set before each scoreList
	 * call.
	 */
	public int page = 1;
	public FBUrl shareHelper;

	@Override
	public void baseInit() {
		recyclerView = rootView.findViewById(R.id.points_detail_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		adapter = new PointsDetailAdapter(getContext(), null);
		// The fragment itself handles clicks on the empty row; see onClick.
		adapter.setItemClickListener(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setPullRefreshEnabled(true);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// Load-more is switched back on because an earlier short page may have switched it
				// off.
				recyclerView.setLoadingMoreEnabled(true);
				Map<String, Object> params = new HashMap<>();
				params.put("page", page);
				presenter.scoreList(params);

			}

			@Override
			public void onLoadMore() {

				// Raised before the request, for example from 1 to 2, so that the response is
				// appended rather than replacing the list.
				page++;
				Map<String, Object> params = new HashMap<>();
				params.put("page", page);
				presenter.scoreList(params);
			}
		});

		loadFirstPage();
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		// Ends the pull-to-refresh indicator whenever the dialog closes; onCompleted does the
		// same.
		recyclerView.refreshComplete();
	}

	@Override
	public CommonPresenter createPresenter() {
		return new CommonPresenter(this, getContext());
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.points_port_fragment;
	}

	private void showEmptyState() {
	}

	@Override
	public void openNetUpdateData() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != shareHelper) {
			// Passes results on so FBUrl can finish a share it started.
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		if (v.getId() == R.id.detail_inviter) {
			if (shareHelper == null) {
				// Created on the first tap and kept, so onActivityResult reaches the same
				// instance.
				shareHelper = new FBUrl();
			}
			String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(getContext());
			shareHelper.shareContent(shareLink, getActivity(), 0);
		}
	}

	@Override
	public void onCompleted(String tag) {
		super.onCompleted(tag);
		recyclerView.refreshComplete();
	}

	@Override
	public void onSuccueesData(int code, String msg, Object data, String tag) {
		super.onSuccueesData(code, msg, data, tag);
		// Only code 200 is handled; other results leave the list unchanged.
		if (code == 200) {
			PointsDetailBean pointsDetailBean = (PointsDetailBean) data;
			if (pointsDetailBean == null) {
				showEmptyState();
				return;
			}
			if (page == 1) {
				adapter.setItems(pointsDetailBean.getScore_list());
			} else {
				adapter.appendItems(pointsDetailBean.getScore_list());
			}
			recyclerView.loadMoreComplete();
			// A page with fewer than 19 entries is treated as the last. For example, 12 rows turn
			// load-more off, while 19 or more keep it on. A null list leaves the setting
			// unchanged.
			if (pointsDetailBean.getScore_list() != null
					&& (pointsDetailBean.getScore_list().isEmpty()
					|| pointsDetailBean.getScore_list().size() < 19)) {
				recyclerView.setLoadingMoreEnabled(false);
			}
			if (adapter.getItems().isEmpty()) {
				showEmptyState();
			}
		}
	}
	public void loadFirstPage() {
		page = 1;
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		presenter.scoreList(params);
	}
}
