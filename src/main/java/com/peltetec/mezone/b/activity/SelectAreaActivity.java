/*
 * Lets the user pick a shop address as a city, then one of its districts, then up to three
 * business areas, and confirm it with a typed detail address. Cities and districts are read from a
 * bundled JSON asset and merged with entries fetched from "/area/hotcity/". Tapping a district
 * requests its areas from "/area/area/". An optional location fix preselects the city and
 * district. The click listeners, the location callback and the network callbacks all share the
 * cities, areas, selected_areas and selectedCount fields. On confirm, the marked areas are copied
 * into selected_areas and RESULT_OK is set.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Area;
import com.peltetec.mezone.b.bean.Children;
import com.peltetec.mezone.b.bean.City;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.https.RestTemplate;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.SideBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that drives a city list with expandable districts, a list of business areas, and a row of
 * chips for the chosen areas; currentParentPosition and currentChildPosition hold the expanded
 * group and tapped district, with -1 meaning none.
 */
@EActivity(R.layout.test_sidebar)
public class SelectAreaActivity extends MeZone3BaseActivity {

	@AbIocView
	SideBar test_sidebar;
	@AbIocView
	ExpandableListView commerce_cities_lst;
	@AbIocView
	ListView commerce_sub_cities_lst;
	/**
	 * Floating letter overlay added to the window in initView and handed to the sidebar; any
	 * change to its text discards the chosen areas.
	 */
	TextView mDialogText;
	private WindowManager mWindowManager;
	private ExpandableAdapter expAdapter;
	private SubCityAdapter subCityAdapter;
	@AbIocView
	LinearLayout commerce_selected_llt;
	/**
	 * City key and county key given to getArea after a location fix or after the city list loads;
	 * the city key may start with "#", which getArea strips.
	 */
	String cityPinYin = null;
	String subCityPinYin = null;
	private ArrayList<City> cities = new ArrayList<City>();
	/**
	 * Areas of the current district as last returned by the server; null until the first response,
	 * and the same list object the area adapter shows, so clearing it empties that list too.
	 */
	private ArrayList<Area> areas;
	/**
	 * Number of chips in commerce_selected_llt; the area click handler refuses new picks once it
	 * reaches 3.
	 */
	private int selectedCount = 0;
	private int currentParentPosition = -1;
	private int currentChildPosition = -1;
	@ActivityArg
	boolean needLocation;
	LocationClient locationClient;

	@ActivityArg
	String address_provice, address_city, address_district, address_detail;
	@ActivityArg
	String address_show;
	@AbIocView
	TextView tv_address1;
	@AbIocView
	EditText et_address2;
	@ActivityArg
	String region;
	
	/**
	 * Areas passed in by the caller; getArea re-marks matching areas by id, and confirming
	 * rebuilds the list from the marked areas.
	 */
	@ActivityArg
	ArrayList<Area> selected_areas;
	
	static final String[] TITLE = new String[] { "店铺地址", "确定" };

	@Override
	protected void initView() {
		super.initView();

		setAddress1();
		et_address2.setText(address_show);

		mDialogText = (TextView) View.inflate(this,
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		test_sidebar.setListView(commerce_cities_lst);

		// getCityData later assigns a new list to cities, so this adapter keeps the original empty
		// list until a getHotCity callback calls setData.
		expAdapter = new ExpandableAdapter(cities);
		commerce_cities_lst.setAdapter(expAdapter);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// The overlay is not touchable or focusable, so touches reach the lists under it;
		// onDestroy removes it again.
		mWindowManager.addView(mDialogText, lp);
		test_sidebar.setTextView(mDialogText);
		mDialogText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Runs whenever the overlay text changes, so the chosen areas and the address line are
			// cleared.
			public void afterTextChanged(Editable s) {
				if (selected_areas == null) {
					selected_areas = new ArrayList<Area>();
				}
				selected_areas.clear();
				tv_address1.setText("");
			}
		});

		subCityAdapter = new SubCityAdapter();
		commerce_sub_cities_lst.setAdapter(subCityAdapter);

		// Reads the asset synchronously, then starts the asynchronous request whose callbacks bind
		// and expand the list.
		getCityData();
		// 给expandLstCity 对象绑定一个子项被点击的监听事件
		commerce_cities_lst.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// 在区 框里面重新点击一次就会弹出商圈列表.
				if (currentParentPosition == groupPosition
						&& currentChildPosition == childPosition) {
					if (areas != null && areas.size() > 0) {
						commerce_sub_cities_lst.setVisibility(View.VISIBLE);
					} else {
						commerce_sub_cities_lst.setVisibility(View.GONE);
					}
					return false;
				}

				// A different district: update the address line, drop earlier picks, mark only
				// this child, then fetch its areas. For example, tapping child 2 of group 5 sets
				// the positions to 5 and 2.
				City city = cities.get(groupPosition);
				address_city = city.getCn();
				address_district = city.getChildren().get(childPosition).getCn();
				setAddress1();
				tv_address1.setTextColor(getResources().getColor(R.color.text_main));
				
				
				if (selected_areas == null) {
					selected_areas = new ArrayList<Area>();
				}
				selected_areas.clear();

				currentParentPosition = groupPosition;
				currentChildPosition = childPosition;

				// 清空之前的商圈数据和已选商圈
				if (areas != null) {
					areas.clear();
					subCityAdapter.notifyDataSetChanged();
					// Resets selectedCount to 0 and removes all chips, so the limit of three
					// starts over for the new district.
					clearAllSelectedCommerce();
				}

				// 设置父项下子项的选中状态
				ArrayList<Children> tempChildren = (ArrayList<Children>) cities
						.get(groupPosition).getChildren();
				Children childTemp = tempChildren.get(childPosition);
				for (Children child : tempChildren) {
					child.setSelected(false);
				}
				childTemp.setSelected(true);
				// getArea is sent the city and county keys, not the displayed names.
				address_district = childTemp.getCn();	
				// 更新选中 状态
				expAdapter.notifyDataSetChanged();
				// 获取该区下的商圈数据
				getArea(city.getCity(), city.getChildren().get(childPosition)
						.getCounty());
				return false;
			}
		});

		commerce_cities_lst.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Clearing the child position means the next district tap is never taken as a
				// repeat tap.
				currentChildPosition = -1;

				int count = cities.size();
				// At most one other selected city is handled (the loop breaks on the first one):
				// it is collapsed and unmarked, and its districts, areas, chips and province are
				// cleared.
				for (int i = 0; i < count; i++) {

					if (cities.get(i).isSelected() && i != groupPosition) {
						commerce_cities_lst.collapseGroup(i);
						cities.get(i).setSelected(false);
						address_provice = "";
                        if(selected_areas != null)
						     selected_areas.clear();
						// 设置子项选中状态
						ArrayList<Children> children = (ArrayList<Children>) cities
								.get(i).getChildren();
						if (children != null) {
							for (Children child : children) {
								child.setSelected(false);
							}
						}
						expAdapter.notifyDataSetChanged();
						commerce_sub_cities_lst.setVisibility(View.GONE);

						if (areas != null) {
							areas.clear();
						}
						clearAllSelectedCommerce();
						break;
					}
				}

				// Toggle: tapping the selected city collapses and clears it; any other city is
				// expanded, marked and scrolled to.
				if (cities.get(groupPosition).isSelected()) {
					commerce_cities_lst.collapseGroup(groupPosition);
					cities.get(groupPosition).setSelected(false);

					ArrayList<Children> children = (ArrayList<Children>) cities
							.get(groupPosition).getChildren();
					if (children != null) {
						for (Children child : children) {
							child.setSelected(false);
						}
					}
					if (areas != null) {
						areas.clear();
					}
					commerce_sub_cities_lst.setVisibility(View.GONE);
					clearAllSelectedCommerce();
					address_provice="";
					currentParentPosition = -1;
				} else {
					commerce_cities_lst.expandGroup(groupPosition);   //展开该城市下的所有区
					cities.get(groupPosition).setSelected(true);     //选中该城市
					currentParentPosition = groupPosition;
					commerce_cities_lst.setSelection(groupPosition);
				}
				refreshAddress();
				// Returning true consumes the click, so the list does not also run its own expand
				// or collapse.
				return true;
			}
		});

		commerce_sub_cities_lst
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// New picks stop at three; tapping an area that is already marked does
						// nothing, since deselecting is done by tapping its chip.
						if (selectedCount < 3) {
							Area area = areas.get(position);
							if (!area.isSelected()) {
								area.setSelected(true);
								addSelectedCommerce(area.getName());
								subCityAdapter.notifyDataSetChanged();
							}
						} else {
							ContentUtils.showMsg(activity, "最多选择3个商圈");
						}
					}
				});

        initLocate();

	}
	
	 /**
	  * Rebuilds the address line from the selection flags, using the first marked city and its
	  * first marked district. With no city it shows the grey prompt. Otherwise the district
	  * becomes "" when none is marked, and address_provice is left as it is; group clicks set it
	  * to "", so setAddress1 then prints only city and district.
	  */
	 private void refreshAddress() {
	        String cityName = "";
	        String subCityName = "";
	        // 只处理第一个选中的城市
	        for (City city : cities) {
	            if (city.isSelected()) {
	                cityName = city.getCn();
	                address_city = city.getCn();
	                ArrayList<Children> childrenArr = (ArrayList<Children>) city.getChildren();
	                for (Children children : childrenArr) {
	                    if (children.isSelected()) {
	                        subCityName = children.getCn();
	                        address_district = children.getCn();
	                        break;
	                    }
	                }
	                break;
	            }
	        }

	        if (TextUtils.isEmpty(cityName.trim())) {
	            tv_address1.setText("请在以下列表中选择");
	            tv_address1.setTextColor(0xff808080);
	        } else {
	            address_city = cityName;
	            address_district = subCityName;
	            setAddress1();
	            tv_address1.setTextColor(getResources().getColor(R.color.text_main));
	        }
	    }
	
	/**
	 * Composes address_detail from whichever parts are set. With a province, the province is
	 * dropped when it equals the city: province "X", city "X", district "Y" gives " X Y". Without
	 * a province it gives "city district", or just the city when there is no district. When all
	 * three are empty, address_detail keeps its previous value.
	 */
	protected void setAddress1() {

		if (!TextUtils.isEmpty(address_provice)) {
			address_detail = (address_provice.equals(address_city) ? "" : address_provice) + " " + address_city + " " + address_district;
		} else if( !TextUtils.isEmpty(address_district)) {
			address_detail = address_city + " " + address_district;
		}else if( !TextUtils.isEmpty(address_city)) {
			address_detail = address_city ;
		}

		if (TextUtils.isEmpty(address_detail)) {
			tv_address1.setText("请在以下列表中选择");
		} else {
			tv_address1.setText(address_detail);
		}
	}
	
	/**
	 * Only when the caller asked for location: requests a fix with addresses in bd09ll coordinates
	 * every 5000 ms; the listener stops the client on its first callback.
	 */
	private void initLocate() {
		if (needLocation) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new MezoneLocListener());

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			option.disableCache(false);
			option.setTimeOut(60);
			locationClient.setLocOption(option);
			locationClient.start();
			ContentUtils.showMsg(this, "正在定位中...");
		}
	}

	/**
	 * Shows the areas list. It starts with its own empty list until setData, whose cast requires
	 * an ArrayList.
	 */
	class SubCityAdapter extends BaseAdapter {

		ArrayList<Area> children = new ArrayList<Area>();

		public void setData(List<Area> list) {
			this.children = (ArrayList<Area>) list;
		}

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SelectAreaActivity.this,
						R.layout.adapter_commerce_child_city, null);
			}
			TextView tvCity = (TextView) convertView
					.findViewById(R.id.adapter_commerce_child_tv);
			Area child = children.get(position);
			// Marked areas are drawn in blue, others in grey.
			if (child.isSelected()) {
				tvCity.setTextColor(0xff6BB4FF);
			} else {
				tvCity.setTextColor(0xff8A8A8A);
			}
			tvCity.setText(child.getName());
			return convertView;
		}
	}

	/**
	 * Sends no request unless both keys are non-empty. A city key from the fetched entries loses
	 * its leading "#", so "#abc" is sent as "abc". The response replaces areas. Areas whose id
	 * matches one in selected_areas are marked and given a chip; this path does not check the
	 * limit of three. An empty result only hides the list.
	 */
	private void getArea(String city, String county) {
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(county)) {
			RequestParams params = new RequestParams();
			city = city.startsWith("#")?city.substring(1, city.length()):city;
			params.put("city", city);
			params.put("county", county);
			api.get("/area/area/", params, new MezoneResponseHandler<List<Area>>(activity) {
						@Override
						public void onSuccess(List<Area> result) {
							areas = (ArrayList<Area>) result;
							// 恢复选中状态
							if (areas != null && !areas.isEmpty()) {
								if (selected_areas != null &&selected_areas.size() > 0) {
									for (Area selectedArea : selected_areas) {
										for (Area area : areas) {
											if (area.getId().equals(
													selectedArea.getId())) {
												area.setSelected(true);
												addSelectedCommerce(area
														.getName());
											}
										}
									}
								}
								subCityAdapter.setData(areas);
								subCityAdapter.notifyDataSetChanged();
								commerce_sub_cities_lst
										.setVisibility(View.VISIBLE);
							} else {
								commerce_sub_cities_lst.setVisibility(View.GONE);
							}
						}
					});
		}
	}
	
	class MezoneLocListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The client is stopped and dropped on the first callback, whatever the fix type, so
			// locating happens once.
			if (locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
			// Only network fixes are used; any other fix type, or a null one, shows the failure
			// message.
			if (location != null
					&& location.getLocType() == BDLocation.TypeNetWorkLocation) {
				needLocation = false;
				address_provice = location.getProvince();
				address_city = location.getCity();
				address_district = location.getDistrict();
				
				setAddress1();

				// Sorting before the search keeps the found position equal to the adapter position
				// once setData rebinds the same list.
				Collections.sort(cities, new LetterComparater());
				int count = cities.size();
				int position=-1;
				for(int i = 0 ;i<count;i++){
					City city = cities.get(i);
					// Matches the city and then the district by Chinese name; the found keys feed
					// getArea below.
					if(city.getCn().equals(address_city)){
						city.setSelected(true);
						position = i;
						cityPinYin = city.getCity();
						// 设置子项选中状态
						ArrayList<Children> children = (ArrayList<Children>) city.getChildren();
						for(Children child : children){
							if(child.getCn().equals(address_district)){
								child.setSelected(true);
								subCityPinYin = child.getCounty();
								break;
							}
						}
						break;
					}
				}
				expAdapter.setData(cities);
				expAdapter.notifyDataSetChanged();
				if(position>=0){
					commerce_cities_lst.expandGroup(position);
					commerce_cities_lst.setSelection(position);
				}
				ContentUtils.showMsg(SelectAreaActivity.this, "定位成功");
				getArea(cityPinYin, subCityPinYin);
			} else {
				ContentUtils.showMsg(SelectAreaActivity.this, "定位失败");
			}
		}

		@Override
		public void onReceivePoi(BDLocation poilocation) {
		}
	}

	 
	/**
	 * Fetches extra city entries and appends them to cities with their key prefixed by "#". Then
	 * it sorts, rebinds the adapter, expands the first marked city and fetches areas for it. On
	 * failure the asset list is still sorted and bound, but no areas are fetched.
	 */
	private void getHotCity() {
		RestTemplate rt = new RestTemplate(SelectAreaActivity.this);

		rt.get("/area/hotcity/", new RequestParams(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							int status = -1;
							try {
								status = response.getInt("status");
								switch (status) {

								case 0: {

									JSONArray jResult = response
											.getJSONArray("result");
									JSONObject jCity = null;
									int len = jResult.length();
									String tempCityPY;
									
									for (int i = 0; i < len; i++) {
										City city = new City();
										jCity = jResult.getJSONObject(i);
										tempCityPY = jCity.getString("name_pinyin");
										city.setCity("#" + tempCityPY);
										city.setId(jCity.getString("id"));
										city.setCn(jCity.getString("name"));
										// When an asset city has the same Chinese name, its
										// districts are copied into new Children objects, keeping
										// their flags, so the two entries do not share selection
										// state.
										for(City tempCity : cities){
											if(tempCity.getCn().equals(city.getCn())){
												ArrayList<Children> tempChildren1 = new ArrayList<Children>();
												ArrayList<Children> tempChildren2 = (ArrayList<Children>) tempCity.getChildren();
												for(Children child:tempChildren2){
													Children children = new Children();
													children.setCn(child.getCn());
													children.setCounty(child.getCounty());
													children.setSelected(child.isSelected());
													tempChildren1.add(children);
												}
												city.setChildren(tempChildren1);
												break;
											}
										}
										
									
										cities.add(city);
									}

									
									// "#" sorts before letters, so these entries come first under
									// a single header.
									Collections.sort(cities,
											new LetterComparater());
									expAdapter.setData(cities);
									expAdapter.notifyDataSetChanged();
									// 获取商圈
									int count = cities.size();
									int position = 0;
									for(int i = 0 ;i< count;i++){
										City city = cities.get(i);
										if(city.isSelected()){
											cityPinYin = city.getCity();
											// 设置子项选中状态
											ArrayList<Children> children = (ArrayList<Children>) city.getChildren();
											// The loop does not break, so the last marked district
											// wins; cityPinYin stays null when no city is marked,
											// and getArea then sends nothing.
											for(Children child : children){
												if(child.isSelected()){
													subCityPinYin = child.getCounty();
												}
											}
											position = i;
											commerce_cities_lst.expandGroup(i);
											break;	
										}
									}
									commerce_cities_lst.setSelection(position);
									getArea(cityPinYin, subCityPinYin);
									

									break;

								}
								// Status 1004 shows the server's message; any other status is
								// ignored.
								case 1004: {
									final String message = response
											.getString("message");
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													SelectAreaActivity.this,
													message, Toast.LENGTH_SHORT)
													.show();
										}
									});

									break;
								}
					
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			
					
						
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					
		 			    Collections.sort(cities,new LetterComparater());
						expAdapter.setData(cities);
						expAdapter.notifyDataSetChanged();
						int count = cities.size();
						int position = 0;
						for(int i = 0 ;i< count;i++){
							City city = cities.get(i);
							if(city.isSelected()){
								position = i;
								commerce_cities_lst.expandGroup(i);
								break;	
							}
						}
						commerce_cities_lst.setSelection(position);
			    		
					
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
					
				});

	}

	/**
	 * Groups are cities and children are their districts. As a SectionIndexer it lets the sidebar
	 * jump by letter: getPositionForSection returns the first city whose key starts with that
	 * letter in upper case. For example, section 66 ('B') finds a key starting with "b", and -1 is
	 * returned when none matches.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter implements
			SectionIndexer {

		private ArrayList<City> cities;

		public ExpandableAdapter(ArrayList<City> cities) {
			this.cities = cities;

		}

		public void setData(ArrayList<City> cities) {
			this.cities = cities;
		}

		@Override
		public int getGroupCount() {
			return cities.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<Children> children = (ArrayList<Children>) cities.get(
					groupPosition).getChildren();
			return children != null ? children.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cities.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cities.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, and these shift whenever cities is sorted.
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SelectAreaActivity.this,
						R.layout.adapter_area_parent_item, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.adapter_area_sidebar_text);
			TextView tvSort = (TextView) convertView
					.findViewById(R.id.adapter_area_sort_key);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.adapter_area_selected);

			City city = (City) getGroup(groupPosition);
			if (city.isSelected()) {
				tv.setTextColor(0xff6BB4FF);
				img.setVisibility(View.VISIBLE);
			} else {
				tv.setTextColor(0xffB2B2B2);
				img.setVisibility(View.GONE);
			}

			tv.setText(city.getCn());
			// The letter header shows only where the first character of the key differs from the
			// previous group, which relies on the list being sorted with LetterComparater; "#"
			// gets the fixed label.
			String start = city.getCity().substring(0, 1);
			String lastCatalog = null;
			if (groupPosition > 0) {
				City parentLastTmp = (City) getGroup(groupPosition - 1);
				lastCatalog = parentLastTmp.getCity().substring(0, 1);
			}

			if (start.equals(lastCatalog)) {
				tvSort.setVisibility(View.GONE);
			} else {
				tvSort.setVisibility(View.VISIBLE);
				if (start.equals("#")) {
					tvSort.setText("热门城市");
				} else {
					tvSort.setText(start.toUpperCase());
				}
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SelectAreaActivity.this,
						R.layout.adapter_area_child_item, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.adapter_child_subcity);
			Children child = (Children) getChild(groupPosition, childPosition);
			tv.setText(child.getCn());
			if (child.isSelected()) {
				tv.setTextColor(0xff6BB4FF);
			} else {
				tv.setTextColor(0xffB2B2B2);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			int size = getGroupCount();
			for (int i = 0; i < size; i++) {
				City city = (City) getGroup(i);
				char curCatalog = city.getCity().toUpperCase().charAt(0);
				if (curCatalog == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position;
		}

	}

	/**
	 * Compares only the first character of the key, so "#" (35) comes before letters and cities
	 * sharing a letter compare equal; Collections.sort is stable, so they keep their asset order.
	 */
	class LetterComparater implements Comparator<City> {

		@Override
		public int compare(City lhs, City rhs) {
			String l = lhs.getCity().substring(0, 1);
			String r = rhs.getCity().substring(0, 1);
			return l.compareTo(r);
		}

	}

	/**
	 * Adds a chip for one area and increments selectedCount. The chip's width is a third of
	 * screenWidth minus the 16 + 16 margins, so three chips fit in one row. Tapping the chip
	 * unmarks every area with the same name, removes the chip and hides the row once the count
	 * reaches 0.
	 */
	private void addSelectedCommerce(final String areaName) {
		commerce_selected_llt.setVisibility(View.VISIBLE);
		selectedCount++;
		final TextView tv = (TextView) View.inflate(this,
				R.layout.commerce_selected_item, null);
		tv.setText(areaName);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				screenWidth / 3 - 32, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = 16;
		lp.rightMargin = 16;
		commerce_selected_llt.addView(tv, lp);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Area area : areas) {
					if (tv.getText().toString().equals(area.getName())) {
						area.setSelected(false);
						subCityAdapter.notifyDataSetChanged();
					}
				}
				commerce_selected_llt.removeView(tv);
				selectedCount--;
				if (selectedCount <= 0) {
					commerce_selected_llt.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only resets the chip row and count; the Area flags are left as they are, and callers clear
	 * the areas list instead.
	 */
	private void clearAllSelectedCommerce() {
		selectedCount = 0;
		commerce_selected_llt.setVisibility(View.GONE);
		commerce_selected_llt.removeAllViews();
	}

	/**
	 * Reads the asset as one JSON array of cities with city, cn and children (cn, county), joining
	 * lines without separators. The city matching address_city is marked, together with its first
	 * district matching address_district; the flag is reset after that match. After a complete
	 * parse it starts getHotCity. A read error leaves cities as it was, and a JSON error leaves a
	 * partial list and skips getHotCity.
	 */
	private void getCityData() {
		InputStream is;
		try {
			is = getResources().getAssets().open("city.txt");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(isr);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			cities = new ArrayList<City>();
			JSONArray jArray = new JSONArray(result);
			int jArrayLen = jArray.length();
			String tmpCityCn;
			String tmpCountyCn;
			boolean flag=false;
			for (int i = 0; i < jArrayLen; i++) {
				City city = new City();
				JSONObject jObj = jArray.getJSONObject(i);
				city.setCity(jObj.getString("city"));
				tmpCityCn = jObj.getString("cn");
				city.setCn(tmpCityCn);
				flag = tmpCityCn.equals(address_city);
				if(flag){
					city.setSelected(true);
				}
				JSONArray jChildArr = jObj.getJSONArray("children");
				int childLen = jChildArr.length();
				ArrayList<Children> children = new ArrayList<Children>();
				for (int j = 0; j < childLen; j++) {
					Children child = new Children();
					JSONObject jChidObj = jChildArr.getJSONObject(j);
					tmpCountyCn = jChidObj.getString("cn");
					child.setCn(tmpCountyCn);
					child.setCounty(jChidObj.getString("county"));
					if(flag && (tmpCountyCn!=null) && tmpCountyCn.equals(address_district)){
						child.setSelected(true);
						flag = false;
					}
					children.add(child);
				}
				city.setChildren(children);
				cities.add(city);
			}

			getHotCity();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onTitleRightClick() {
		// Requires a non-empty detail address, then at least one marked area from the current
		// district.
		address_show = et_address2.getText().toString();
		if(TextUtils.isEmpty(address_show)){
			ContentUtils.showMsg(activity, "请填写店铺详细地址");
		}else{
			if (selected_areas == null) {
				selected_areas = new ArrayList<Area>();
			}
			// selected_areas is rebuilt from the flags in areas, so picks restored only by id but
			// never shown are not kept.
			selected_areas.clear();
			if(areas != null){
				for (Area area : areas) {
					if (area.isSelected()) {
						selected_areas.add(area);
					}
				}
			}
			if(selected_areas.size()==0){
				ContentUtils.showMsg(activity, "请选择商圈");
			}else{
				// Sets RESULT_OK and leaves through the base back handling.
				setResult(Activity.RESULT_OK);
				super.onBackPressed();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWindowManager is set in initView right after mDialogText, so it is non-null here;
		// removing the overlay keeps it from staying in the window after the screen closes.
		if (mDialogText != null) {
			mWindowManager.removeViewImmediate(mDialogText);
		}
	}

	
}
