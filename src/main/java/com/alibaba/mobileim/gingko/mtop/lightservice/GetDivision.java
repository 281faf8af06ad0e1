/*
 * Fetches the province, city and district hierarchy and parses it into a list of Province objects,
 * each holding City objects that hold District objects. If the fresh reply parses to at least one
 * province, its raw JSON is cached on the database handler's thread as a single row keyed by the
 * user id. If parsing yields nothing, the cached row for the current user is read back and parsed
 * the same way. A resultType other than 1 or a null api result returns an empty list and leaves
 * the cache untouched.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfo;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.City;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.District;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.Province;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONObject;

class GetDivision implements

MtopServiceManager.MTopBiz<List> {

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeDivisionRequest request = new MtopTaobaoIlifeDivisionRequest();
		return request;
	}

	@Override
	public List onApiResponse(int resultType, ApiResponse apiResult,
			MtopResponse response) {
		ArrayList<Province> list = new ArrayList<Province>();
		if (resultType == 1 && apiResult != null) {
			// Declared final because the Runnable below captures it and stores this exact string
			// in the cache.
			final String data = (String) apiResult.getData();

			try {
				// An exception part-way keeps the provinces already added, so a partly parsed list
				// still counts as non-empty below and triggers caching.
				JSONObject jsonobj = new JSONObject(data);
				JSONArray array = jsonobj.getJSONArray("dataList");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject o = array.getJSONObject(i);
					Province pro = new Province();
					pro.setName(o.optString("name"));
					pro.setDivisionId(o.optString("divisionId"));

					// The "children" key is optional at both province and city level; when it is
					// absent, no cities or districts are added.
					if (o.has("children")) {
						JSONArray array1 = o.getJSONArray("children");
						for (int j = 0; j < array1.length(); ++j) {
							JSONObject cityJson = array1.optJSONObject(j);
							City city = new City();
							city.setName(cityJson.optString("name"));
							city.setDivisionId(cityJson.optString("divisionId"));

							if (cityJson.has("children")) {
								JSONArray array2 = cityJson.getJSONArray("children");
								for (int k = 0; k < array2.length(); ++k) {
									JSONObject districtJson = array2.optJSONObject(k);
									District dis = new District();
									dis.setName(districtJson.optString("name"));
									dis.setDivisionId(districtJson
											.optString("divisionId"));
									city.getDistrictArrayList().add(dis);
								}
							}
							pro.getCityArrayList().add(city);
						}
					}
					list.add(pro);
				}
			} catch (Exception e) {
				WxLog.e("WXRuntimeException",e.getMessage(),e);
			}

			// A non-empty fresh result refreshes the cache. An empty one, from an empty "dataList"
			// or an early parse error, falls back to the cache.
			if (list.size() != 0) {
				// cache the fresh division data for offline use
				DataBaseUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							LightServiceManager lightServiceManager = WangXinApi
									.getInstance().getAccount()
									.getLightServiceManager();

							lsProvinceCityDistrictInfoDao ddao = lightServiceManager
									.getDaoSession()
									.getLsProvinceCityDistrictInfoDao();
							// deleteAll clears rows for every servant, so at most one cached row
							// remains after the insert.
							ddao.deleteAll();

							lsProvinceCityDistrictInfo entity = new lsProvinceCityDistrictInfo();
							// The user id is stored as a string, matching the string comparison
							// used in the fallback query.
							entity.setServantId(""
									+ lightServiceManager.getUserId());
							// The raw reply string is cached rather than the parsed objects, so
							// the fallback parses it again.
							entity.setDetail(data);
							ddao.insertOrReplace(entity);
						} catch (Exception e) {
							WxLog.e("WXRuntimeException",e.getMessage(),e);
						}
					}
				});
			} else {
				// fall back to the cached division data
				try {
					// Any failure in this fallback, whether in the lookup or in parsing, is
					// swallowed and leaves list as it stands at that moment.
					LightServiceManager lightServiceManager = WangXinApi
							.getInstance().getAccount()
							.getLightServiceManager();

					List<lsProvinceCityDistrictInfo> ps = lightServiceManager
							.getDaoSession()
							.getLsProvinceCityDistrictInfoDao()
							.queryBuilder()
							.where(lsProvinceCityDistrictInfoDao.Properties.ServantId
									.eq("" + lightServiceManager.getUserId()))
							.list();
					if (ps != null && ps.size() > 0) {

						list = new ArrayList<Province>();
						// Only the first matching row is used.
						String detail = ps.get(0).getDetail();
						JSONObject jsonobj = new JSONObject(detail);
						JSONArray array = jsonobj.getJSONArray("dataList");
						for (int i = 0; i < array.length(); ++i) {
							JSONObject o = array.getJSONObject(i);
							Province pro = new Province();
							pro.setName(o.optString("name"));
							pro.setDivisionId(o.optString("divisionId"));

							if (o.has("children")) {
								JSONArray array1 = o.getJSONArray("children");
								for (int j = 0; j < array1.length(); ++j) {
									JSONObject cityJson = array1.optJSONObject(j);
									City city = new City();
									city.setName(cityJson.optString("name"));
									city.setDivisionId(cityJson
											.optString("divisionId"));
									if (cityJson.has("children")) {
										JSONArray array2 = cityJson
												.getJSONArray("children");
										for (int k = 0; k < array2.length(); ++k) {
											JSONObject districtJson = array2
													.optJSONObject(k);
											District dis = new District();
											dis.setName(districtJson.optString("name"));
											dis.setDivisionId(districtJson
													.optString("divisionId"));
											city.getDistrictArrayList().add(dis);
										}
									}
									pro.getCityArrayList().add(city);
								}
							}
							list.add(pro);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

}
