/*
 * Manages customer reviews. A header compares the shop, service and product scores with their
 * averages, and a list shows either all reviews or only unreplied ones. Each mode has its own
 * list, page counter and last page response, and the adapter reads whichever list the current mode
 * selects, so switching mode only redraws. Pull to refresh and load more act on the current mode's
 * list, while both lists are loaded once on open. A reply posted from a row is written into both
 * lists, so the two modes stay consistent without refetching.
 */
package com.peltetec.mezone.b.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.PingjiaguanliAdapter;
import com.peltetec.mezone.b.bean.CommonScore;
import com.peltetec.mezone.b.bean.ListPingjia;
import com.peltetec.mezone.b.bean.Pingjia;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_pingjiaguanli)
public class PingjiaguanliActivity extends MeZone3BaseActivity {
	static final String[] TITLE = new String[]{"评价管理", "未回复"};

	enum MODE {ALL, UNREPLY}

	/**
	 * Changed by the title's right button; it selects the list the adapter shows and the list that
	 * pull actions load.
	 */
	MODE mode = MODE.ALL;
	/**
	 * Next page to request for each list; reset to 1 on refresh and raised by one after each
	 * successful page.
	 */
	int page = 1, pageUnreply = 1;

	@AbIocView(layout = R.layout.header_pingjiaguanli)
	View header_scores;

	@AbIocView(fromView = "header_scores")
	TextView tv_shopscore, tv_shopscore_avg, tv_shopstate;

	@AbIocView(fromView = "header_scores")
	TextView tv_servscore, tv_servscore_avg, tv_servstate;

	@AbIocView(fromView = "header_scores")
	TextView tv_goodsscore, tv_goodsscore_avg, tv_goodsstate;

	@AbIocView
	AbPullToRefreshView ptr_pull;

	@AbIocView
	ListView lv_list;

	CommonScore score;

	BaseAdapter adapter;

	ArrayList<Pingjia> list, listUnReply;
	/**
	 * Last page response for each list; its has_next flag stops further load-more requests.
	 */
	ListPingjia lPingjia, lPingjiaUnreply;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Set at the start, so the caller receives RESULT_OK however this screen is closed.
		setResult(RESULT_OK);
		adapter = new PingjiaguanliAdapter(activity) {

			@Override
			public void onItemSubmit(final int position, final Pingjia item, final View view) {
				String id = item.getId();
				String content = item.getBcomment_content();
				// The reply text is read from the item itself, so the adapter must have stored the
				// typed text in it before calling this method.
				if(TextUtils.isEmpty(content)) {
					ContentUtils.showMsg(activity, "请输入回复内容");
				} else {
					RequestParams map = new RequestParams();
					map.put("id", id);
					map.put("content", content);
					// The answer is applied to the lists of the mode the reply was sent in, which the
					// title button may have switched meanwhile.
					final MODE replyMode = mode;
					api.post("/comment/comment/reply/", map, new MezoneResponseHandler<String>(activity) {
						@Override
						public void onStart() {
							super.onStart();
							// Disables the submit view while the request runs so the reply can't
							// be sent twice; onFinish enables it again.
							view.setEnabled(false);
						}
						@Override
						public void onSuccess(String result) {
							ContentUtils.showMsg(activity, "回复成功");
							if (replyMode==MODE.ALL) {
								item.setReplied(true);
								Pingjia p = null;
								// The two lists hold separate objects from separate requests, so
								// the matching unreplied item is found by id. If none matches, p
								// stays null and nothing is removed.
								int size = listUnReply.size();
								for (int i = 0; i < size; i++) {
									Pingjia candidate = listUnReply.get(i);
									if (candidate.getId().equals(item.getId())) {
										p = candidate;
										break;
									}
								}
								listUnReply.remove(p);
							} else if (replyMode == MODE.UNREPLY) {
								// In UNREPLY mode, copy the reply into the matching item of the
								// full list, then remove the item itself, which a refresh meanwhile
								// may have dropped already.
								Pingjia p;
								// Matches by id for the same reason, copying the text and the
								// replied flag into the full list's own object.
								int size = list.size();
								for (int i = 0; i < size; i++) {
									p = list.get(i);
									if (p.getId().equals(item.getId())) {
										p.setBcomment_content(item.getBcomment_content());
										p.setReplied(true);
										break;
									}
								}
								listUnReply.remove(item);
							}
							// Redraws whichever list the current mode selects.
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if(view!=null)
								view.setEnabled(true);
						}
					});
				}
			}

			@Override
			public List<? extends Pingjia> getList() {
				if (mode == MODE.UNREPLY) {
					return listUnReply;
				}
				return list;
			}
		};
		// Both lists exist before initView attaches the adapter and starts the fetches.
		list = new ArrayList<Pingjia>();
		listUnReply = new ArrayList<Pingjia>();
	}

	@Override
	protected void initView() {
		super.initView();
		initListView();
		initPullView();
		fetchHeader();
		// Both lists load on open, each as a refresh, so switching mode shows data without a
		// further request.
		fetchAllList(true);
		fetchUnreplyList(true);
	}

	private void initListView() {
		// Added before setAdapter, which ListView requires on older Android versions.
		lv_list.addHeaderView(header_scores);
		lv_list.setAdapter(adapter);
	}

	private void initPullView() {
		// 设置可以下拉刷新和上拉加载
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);
		ptr_pull.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fetchData(true);
			}
		});
		ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fetchData(false);
			}
		});
	}

	private void fetchData(boolean isRefreshing) {
		// A refresh also reloads the header scores; load more leaves them as they are.
		if (isRefreshing)
			fetchHeader();
		if (mode == MODE.ALL) {
			fetchAllList(isRefreshing);
		} else if (mode == MODE.UNREPLY) {
			fetchUnreplyList(isRefreshing);
		}
	}

	private void fetchHeader() {
		api.get("/comment/commentscore/", new RequestParams(), new MezoneResponseHandler<CommonScore>(activity) {

			@Override
			public boolean onCacheSuccess(CommonScore result) {
				// Cached scores are rendered exactly like a fresh response.
				onSuccess(result);
				return true;
			}

			@Override
			public void onSuccess(CommonScore result) {
				score = result;
				updateHeaderView();
			}

		});
	}

	private void fetchAllList(final boolean isRefreshing) {
		// Example: after pages 1 and 2 have loaded, page is 3. A load more asks for page 3, unless
		// the page-2 response said has_next is false; in that case only the footer animation is
		// stopped.
		if (isRefreshing)
			page = 1;
		else if (lPingjia != null && !lPingjia.isHas_next()) {
			hideFreshView(isRefreshing);
			return;
		}
		RequestParams rp = new RequestParams();
		rp.put("page", page);
		api.get("/comment/comment/", rp, new MezoneResponseHandler<ListPingjia>(activity) {

			@Override
			public void onSuccess(ListPingjia result) {
				lPingjia = result;
				// A refresh replaces the rows only once its first page arrives, so a failed
				// refresh keeps the old rows.
				if (isRefreshing)
					PingjiaguanliActivity.this.list.clear();
				page++;
				for (Pingjia p : result.getItems()) {
					// Reviews that already carry a shop reply are marked replied. Reviews with
					// blank text are left out of the list, though they still count toward the
					// page.
					if (p.getBcomment_content() != null)
						p.setReplied(true);
					if (!TextUtils.isEmpty(p.getContent().trim())) {
						PingjiaguanliActivity.this.list.add(p);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success and failure alike, so the header or footer animation always
				// stops.
				hideFreshView(isRefreshing);
			}

		}, false, false);
	}

	private void fetchUnreplyList(final boolean isRefreshing) {
		// Same paging as fetchAllList, kept separately for the unreplied list.
		if (isRefreshing)
			pageUnreply = 1;
		else if (lPingjiaUnreply != null && !lPingjiaUnreply.isHas_next()) {
			hideFreshView(isRefreshing);
			return;
		}
		RequestParams rp = new RequestParams();
		rp.put("page", pageUnreply);
		api.get("/comment/commentsnoreply/", rp, new MezoneResponseHandler<ListPingjia>(activity) {

			@Override
			public void onSuccess(ListPingjia result) {
				lPingjiaUnreply = result;
				if (isRefreshing)
					PingjiaguanliActivity.this.listUnReply.clear();
				pageUnreply++;
				for (Pingjia p : result.getItems()) {
					if (p.getBcomment_content() != null)
						p.setReplied(true);
					if (!TextUtils.isEmpty(p.getContent().trim())) {
						PingjiaguanliActivity.this.listUnReply.add(p);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideFreshView(isRefreshing);
			}

		}, false, false);
	}

	/**
	 * Does nothing until the scores have loaded at least once.
	 */
	private void updateHeaderView() {
		if (score != null) {
			tv_shopscore.setText(score.getBusiness_score() + "");
			tv_shopscore_avg.setText(score.getAvg_business_score() + "");
			tv_servscore.setText(score.getService_score() + "");
			tv_servscore_avg.setText(score.getAvg_service_score() + "");
			tv_goodsscore.setText(score.getProduct_score() + "");
			tv_goodsscore_avg.setText(score.getAvg_product_score() + "");
			setScore(score.getBusiness_score(), score.getAvg_business_score(), tv_shopscore, tv_shopstate);
			setScore(score.getService_score(), score.getAvg_service_score(), tv_servscore, tv_servstate);
			setScore(score.getProduct_score(), score.getAvg_product_score(), tv_goodsscore, tv_goodsstate);
		}
	}

	/**
	 * Compares a score with its average and sets the same color on both views, with a label for
	 * above, below or equal. Example: 4.5 against 4.2 gives "高于". If either value is NaN, no
	 * branch matches and the views keep their previous look.
	 */
	private void setScore(float score, float avgScore, TextView scoreView, TextView stateView) {
		if (score > avgScore) {// 高于
			scoreView.setTextColor(Color.parseColor("#91ce4c"));
			stateView.setTextColor(Color.parseColor("#91ce4c"));
			stateView.setText("高于");
		} else if (score < avgScore) {// 低于
			scoreView.setTextColor(Color.parseColor("#4a90e2"));
			stateView.setTextColor(Color.parseColor("#4a90e2"));
			stateView.setText("低于");
		} else if (score == avgScore) {// 持平
			scoreView.setTextColor(Color.parseColor("#d29228"));
			stateView.setTextColor(Color.parseColor("#d29228"));
			stateView.setText("持平");
		}
	}

	protected void hideFreshView(boolean isRefreshing) {
		// Stops the animation that started the request: the header one for a refresh, the footer
		// one for load more.
		if (isRefreshing)
			ptr_pull.onHeaderRefreshFinish();
		else
			ptr_pull.onFooterLoadFinish();
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// Switches mode and shows the other mode's name on the button. No request is made; the
		// list already loaded is shown.
		if (mode == MODE.ALL) {
			mode = MODE.UNREPLY;
			getTitlebar().getTv_right().setText("全部");
			adapter.notifyDataSetChanged();
		} else {
			mode = MODE.ALL;
			getTitlebar().getTv_right().setText("未回复");
			adapter.notifyDataSetChanged();
		}
	}

}
